package com.jaldenor.safephn.major_files;

import android.content.Context;

import com.jaldenor.safephn.dbobj.DatabaseFunctions;

import java.util.ArrayList;

/**
 * A TimeLockMaster row: a named time range on a date, the profile it applies and whether it
 * repeats on the days kept in TimeRepeatMaster.
 */
public class TimeDB {
    private int id;
    private String timeName, date, timeFrom, timeTo;
    private int profileId;
    private int isRepeat;

    public TimeDB(int id, String timeName, String date, String timeFrom, String timeTo, int profileId, int isRepeat) {
        this.id = id;
        this.timeName = timeName;
        this.date = date;
        this.timeFrom = timeFrom;
        this.timeTo = timeTo;
        this.profileId = profileId;
        this.isRepeat = isRepeat;
    }

    public int getId() {
        return id;
    }

    public String getTimeName() {
        return timeName;
    }

    public String getTimeFrom() {
        return timeFrom;
    }

    public String getTimeTo() {
        return timeTo;
    }

    public int getProfileId() {
        return profileId;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    /**
     * All saved times, read from TimeLockMaster.
     */
    public static ArrayList<TimeDB> getTimeList(Context context) {
        DatabaseFunctions.openDB(context);
        return DatabaseFunctions.getTimes();
    }
}
