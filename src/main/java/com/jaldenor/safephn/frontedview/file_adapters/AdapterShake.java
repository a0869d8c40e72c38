package com.jaldenor.safephn.frontedview.file_adapters;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.ArrayList;

/**
 * This class is used as a custom adapter for shake list viewing purpose.
 * For every item in shake list this class decide the main view of the single row.
 * When user try to change the current profile by selecting from shake list the on click listener of each row that explained here, take user work.
 */

public class AdapterShake extends BaseAdapter {

    private Context context;
    private ArrayList<ProfileInformation> mProfileList;
    private LayoutInflater mInflater;

    // constructor of class
    public AdapterShake(Context context, ArrayList<ProfileInformation> mProfileList) {
        this.context = context;
        this.mProfileList = mProfileList;
        this.mInflater = LayoutInflater.from(context);
    }

    // return the size of arraylist that hold data of all profiles
    @Override
    public int getCount() {
        return mProfileList.size();
    }

    // return item at specific position
    @Override
    public Object getItem(int position) {
        return mProfileList.get(position);
    }

    // this is view holder to use the objects of custom single row located in xml file.
    private class ViewHolder {
        private RelativeLayout relativeLayout;
        private TextView textView;
        private ImageView imageViewProfile;
        private ImageView imageSelector;
    }

    // return the id of row which is specified by position
    @Override
    public long getItemId(int position) {
        // Ids are positions, so they are not stable across list changes.
        return position;
    }

    // return the view of single row. also has the listener to selecting the specific row of shake profile list
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;


        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.view_item_shake_profile, null);
            holder = new ViewHolder();
            // text view that hold shake list single row
            holder.textView = convertView.findViewById(R.id.textview_profile_name);
            holder.relativeLayout = convertView.findViewById(R.id.layout_bg);
            // Icon of single shake row
            holder.imageViewProfile = convertView.findViewById(R.id.imageview_shake);

            // radio button image of single shake row
            holder.imageSelector = convertView.findViewById(R.id.imageview_selector);
            // The holder rides on the view so a recycled row skips the findViewById lookups.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Read once per bind. The click listener below captures this value, so a click acts on the
        // selection as it was when the row was last drawn. That is why notifyDataSetChanged
        // follows every change.
        final String shakeProfile = SharedData.getStringPrefs("ShakeProfile", context);

        // Icons are set only when a value is stored, and the name comparison is exact and case
        // sensitive.
        if (shakeProfile != null) {

            // Set the icon of single row on shake list to indicate this profile has shake to lock.
            // Each row determine with shared data if this row has selected to lock with shake or not
            // If it does, in UI use one color
            // If it doesn't, in UI use another color.
            if (shakeProfile.equals(mProfileList.get(position).getProfileName())) {
                // Selected profile color
                holder.imageViewProfile.setImageResource(R.drawable.shake_lock_list_ic_active);

                holder.imageSelector.setImageResource(R.drawable.radio_butt_on);
            } else {
                // Unselected profile color
                holder.imageViewProfile.setImageResource(R.drawable.shake_lock_list_ic);

                holder.imageSelector.setImageResource(R.drawable.radio_butt_off);
            }
        }

        // text of shake list of profiles
        holder.textView.setText("" + mProfileList.get(position).getProfileName());

        // This listener used to controlling row selecting of shake list
        // We must just consider one thing that shaking phone should be one profile which selected once time.
        // Change one profile and change all profiles to unselected. that is what we want.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A new listener is attached on every bind because recycled rows change position.
                // Each click checks permissions in order and stops at the first one missing, so
                // the user must tap again after granting it.
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

                //Note, in version of Android 6.0 on need Block Notifications Permission
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    // Opens the system screen for Do Not Disturb access; nothing is saved on this
                    // tap.
                    context.startActivity(new Intent(android.provider.Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    // Reached only when policy access is granted or not needed, so above API 28
                    // the selection is never changed. When permissionOfAutoStart returns false
                    // below, the tap likewise does nothing.
                    Toast.makeText(context, context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                } else if (GlobleMethods.permissionOfAutoStart(context)) {
                    // Check that system has provide all permission for application.
                    if (GlobleMethods.isHaveManageOverlayPermission(context)) {
                        if (GlobleMethods.isHaveAccessibilityPermission(context)) {
                            try {

                                // Only one name is kept under ShakeProfile, so choosing a row
                                // replaces any earlier choice. Tapping the selected row again
                                // clears it with the no_profile_selected text.
                                if (shakeProfile != null && shakeProfile.equals(mProfileList.get(position).getProfileName())) {
                                    // In this part, it means after this the shake status no longer alive.
                                    SharedData.setStringPrefs("ShakeProfile", context,
                                            context.getString(R.string.no_profile_selected));
                                } else {
                                    // In this part, the shared data accept new value.
                                    // the value bind to status of shaking of phone. if it will occur to the system
                                    SharedData.setStringPrefs("ShakeProfile", context,
                                            "" + mProfileList.get(position).getProfileName());
                                }
                            } catch (Exception ignore) {
                            }

                            // Redraws every row so the radio images follow the new stored value;
                            // this also runs if the write threw.
                            notifyDataSetChanged();
                        } else {// this part need user to give the permission to access this application be functional
                            Intent intent = new Intent(context, ActivityPermission.class);
                            // permission 2 is sent when accessibility access is missing and 1 when
                            // overlay access is missing; where is 1 in both.
                            intent.putExtra("permission", CommanVar.ACCESSIBILITY);
                            intent.putExtra("where", CommanVar.PROFILE);
                            context.startActivity(intent);
                        }
                    } else {// this part need user to give the permission to access this application be functional
                        Intent intent = new Intent(context, ActivityPermission.class);
                        intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                        intent.putExtra("where", CommanVar.PROFILE);
                        context.startActivity(intent);
                    }
                }
            }
        });

        return convertView;
    }

}
