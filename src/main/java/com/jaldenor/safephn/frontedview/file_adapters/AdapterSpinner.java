package com.jaldenor.safephn.frontedview.file_adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.major_files.ProfileInformation;

import java.util.ArrayList;

/**
 * The custom adapter that binds the profile names to the spinner rows
 */

public class AdapterSpinner extends BaseAdapter {

    private ArrayList<ProfileInformation> profileInformationArrayList;
    private LayoutInflater mInflater;


    /**
     * Constructor of class to fill list with values and initialization.
     *
     * @param context                  the context of activity to use system functions.
     * @param profileInformationArrayList list of profiles to show.
     */
    public AdapterSpinner(Context context, ArrayList<ProfileInformation> profileInformationArrayList) {

        // The list is kept by reference, not copied, so changes to it show after
        // notifyDataSetChanged.
        this.profileInformationArrayList = profileInformationArrayList;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return profileInformationArrayList.size();
    }

    @Override
    public Object getItem(int position) {
        return profileInformationArrayList.get(position);
    }

    //Help class for UI objects which placed in xml
    private class ViewHolder {

        private TextView textView;
    }

    @Override
    public long getItemId(int position) {
        // Position doubles as id, so ids shift if the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        if (convertView == null) {
            // Inflated only when the spinner offers no recycled row; otherwise the holder stored
            // in the tag is reused.
            convertView = mInflater.inflate(R.layout.view_item_spinner_profile_list, null);
            holder = new ViewHolder();
            //The text view to show the list this view hold the list of profile which is created by user
            holder.textView = convertView.findViewById(R.id.text_profile_name);


            // The tag carries the holder so later binds find the text view without a lookup.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        //show the profile name of this row
        holder.textView.setText("" + profileInformationArrayList.get(position).getProfileName());

        return convertView;
    }

}
