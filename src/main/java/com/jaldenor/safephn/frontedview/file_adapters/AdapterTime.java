package com.jaldenor.safephn.frontedview.file_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.major_files.DaysInfo;
import com.jaldenor.safephn.major_files.TimeDB;

import java.util.ArrayList;

/**
 * This class responsible for list view of list of times which already saved by user.
 */

public class AdapterTime extends BaseAdapter {

    private Context context;
    private ArrayList<TimeDB> mTimeList;
    private LayoutInflater mInflater;

    /**
     * Shared by all rows and reset before each repeat text is built, so its value only means
     * anything within one getView call.
     */
    private String mRepeat = "";

    /**
     * Class constructor
     *
     * @param context        used to get values with specific function provide by system
     * @param timeList     list of times which is saved into database
     */
    public AdapterTime(Context context, ArrayList<TimeDB> timeList) {
        this.context = context;
        this.mTimeList = timeList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mTimeList.size();
    }

    @Override
    public Object getItem(int position) {
        return mTimeList.get(position);
    }

    private class ViewHolder {
        private TextView textTimeName;
        private TextView textTime;
        private TextView textRepeat;
        private ImageView imageTime;
    }

    @Override
    public long getItemId(int position) {
        // Position serves as id, so ids are not stable.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_time_list, null);
            holder = new ViewHolder();
            //the textview of list of time which user should be select to setup
            holder.textTimeName = convertView.findViewById(R.id.textview_time_name);

            //the textview of text of repeat in UI
            holder.textRepeat = convertView.findViewById(R.id.text_repeat);

            //the text view of text of time in UI
            holder.textTime = convertView.findViewById(R.id.text_time);

            //icon of list of item time
            holder.imageTime = convertView.findViewById(R.id.imageview_time);
            convertView.setTag(holder);
        } else {
            // Recycled rows reuse the holder stored in the tag.
            holder = (ViewHolder) convertView.getTag();
        }

        //in this part set the name of time which user saved from) in "add a time form" that shown on list of times
        holder.textTimeName.setText("" + mTimeList.get(position).getTimeName());

        //used to show time from (inside database) on list of times.
        holder.textTime.setText("" + mTimeList.get(position).getTimeFrom());

        //check this item can be repeated in other days or not
        if (mTimeList.get(position).getIsRepeat() == 1) {
            // with this database functions this object repeated days could be recognize.
            DaysInfo daysInfo = DatabaseFunctions.getSavedRepeatedTimeById(mTimeList.get(position).getId());
            // The saved days are read from the database on every bind of a repeating row. When
            // none are found, or none is ticked, the error text is shown instead.
            if (daysInfo != null) {
                mRepeat = "";
                // Monday adds two spaces and later days add a comma and space, then substring(1)
                // drops the first character. With day strings Mon and Wed this gives "  Mon, Wed",
                // shown as " Mon, Wed". Tue and Fri give ", Tue, Fri", shown as " Tue, Fri".
                if (daysInfo.getMon() == 1)
                    mRepeat += "  " + context.getResources().getString(R.string.Mon); // Monday
                if (daysInfo.getTue() == 1)
                    mRepeat += ", " + context.getResources().getString(R.string.Tue); // Tuesday
                if (daysInfo.getWed() == 1)
                    mRepeat += ", " + context.getResources().getString(R.string.Wen); // Wednesday
                if (daysInfo.getThu() == 1)
                    mRepeat += ", " + context.getResources().getString(R.string.Thr); // Thursday
                if (daysInfo.getFri() == 1)
                    mRepeat += ", " + context.getResources().getString(R.string.Fri); // Friday
                if (daysInfo.getSat() == 1)
                    mRepeat += ", " + context.getResources().getString(R.string.Sat); // Saturday
                if (daysInfo.getSun() == 1)
                    mRepeat += ", " + context.getResources().getString(R.string.Sun); // Sunday
                holder.textRepeat.setText(mRepeat.isEmpty() ? context.getString(R.string.repeat_list_error) : "" + mRepeat.substring(1));
            } else {
                holder.textRepeat.setText(context.getString(R.string.repeat_list_error));
            }

        } else {
            // Any isRepeat value other than 1 counts as never repeating.
            holder.textRepeat.setText(context.getString(R.string.never_repeat));
        }

        return convertView;
    }

}
