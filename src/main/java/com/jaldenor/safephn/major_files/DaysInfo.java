/*
 * Holds one row of weekday repeat flags tied to a time entry. It is filled once through the
 * constructor and read through getters; no field has a setter.
 */
package com.jaldenor.safephn.major_files;

/**
 * A TimeRepeatMaster row: the owning time's id and one flag per weekday (1 = repeat that day).
 */
public class DaysInfo {
    private int id, timeId;
    /**
     * Each flag is an int, not a boolean, and 1 means the owning time repeats that weekday. The
     * class does not check the range itself.
     */
    private int mon, tue, wed, thu, fri, sat, sun;

    public DaysInfo(int id, int timeId, int mon, int tue, int wed, int thu, int fri, int sat, int sun) {
        this.id = id;
        this.timeId = timeId;
        this.mon = mon;
        this.tue = tue;
        this.wed = wed;
        this.thu = thu;
        this.fri = fri;
        this.sat = sat;
        this.sun = sun;
    }

    public int getId() {
        return id;
    }

    public int getTimeId() {
        return timeId;
    }

    public int getMon() {
        return mon;
    }

    public int getTue() {
        return tue;
    }

    public int getWed() {
        return wed;
    }

    public int getThu() {
        return thu;
    }

    public int getFri() {
        return fri;
    }

    public int getSat() {
        return sat;
    }

    public int getSun() {
        return sun;
    }
}
