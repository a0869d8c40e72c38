/*
 * Lists the saved profiles, each with a radio mark, and lets the user change which profile is
 * active. getView marks a row active when its id equals the active profile read from the database.
 * A tap on the radio mark either deactivates that profile or makes it the active one and applies
 * its controls. The tap first needs notification policy access on Android M and later, is refused
 * on versions above P, and then checks auto-start, overlay and accessibility permissions in that
 * order.
 */
package com.jaldenor.safephn.frontedview.file_adapters;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;
import com.jaldenor.safephn.major_files.RemoteFeatures;

import java.util.ArrayList;

public class AdapterProfileList extends BaseAdapter {

    private Context context;
    /**
     * Profiles shown. The click handler edits each item's isActive flag in place, so the objects
     * the caller passed in change too.
     */
    private ArrayList<ProfileInformation> mProfileList;
    private LayoutInflater mInflater;

    public AdapterProfileList(Context context, ArrayList<ProfileInformation> list) {
        this.context = context;
        this.mProfileList = list;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return mProfileList.size();
    }

    @Override
    public Object getItem(int position) {
        return mProfileList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }


    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (view == null) {
            view = mInflater.inflate(R.layout.view_item_profile_list_new, null);
            holder = new ViewHolder();
            holder.textView = view.findViewById(R.id.textview_profilename);
            holder.mImageSelector = view.findViewById(R.id.imageview_selector);
            holder.mImageProfile = view.findViewById(R.id.imageview_profile);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        holder.textView.setText(mProfileList.get(position).getProfileName() + "");

        try {
            // getActiveProfile is called twice per row, once to rule out null and once to compare
            // ids. When no profile is active, or the lookup throws, the row shows the inactive
            // icons.
            if (DatabaseFunctions.getActiveProfile() != null && mProfileList.get(position).getId() == DatabaseFunctions.getActiveProfile().getId()) {
                holder.mImageSelector.setImageResource(R.drawable.radio_butt_on);
                holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic_active);
            } else {
                holder.mImageSelector.setImageResource(R.drawable.radio_butt_off);
                holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic);
            }
        } catch (Exception e) {
            holder.mImageSelector.setImageResource(R.drawable.radio_butt_off);
            holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic);
        }

        // Only the radio image takes taps, not the whole row. The listener is set again on each
        // bind so that it acts on the current position.
        holder.mImageSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                // On Android M and later without notification policy access, the tap only opens
                // the system settings screen for that access, and no profile state changes.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !notificationManager.isNotificationPolicyAccessGranted()) {
                    context.startActivity(new Intent(Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS));
                } else {
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        Toast.makeText(context, context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                    } else {
                        // When auto-start permission is missing, this tap does nothing further. A
                        // missing overlay or accessibility permission opens ActivityPermission
                        // naming that permission.
                        if (GlobleMethods.permissionOfAutoStart(context)) {
                            if (GlobleMethods.isHaveManageOverlayPermission(context)) {
                                if (GlobleMethods.isHaveAccessibilityPermission(context)) {
                                    // Deactivation follows the in-memory flag. A flag of 1 is
                                    // cleared and the profile is marked inactive in the database,
                                    // and the other rows are left alone.
                                    if (mProfileList.get(position).getIsActive() == 1) {
                                        mProfileList.get(position).setIsActive(0);
                                        DatabaseFunctions.inActiveProfile(mProfileList.get(position).getId());
                                        holder.mImageSelector.setImageResource(R.drawable.radio_butt_off);
                                        holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic);

                                    } else {
                                        holder.mImageSelector.setImageResource(R.drawable.radio_butt_on);
                                        holder.mImageProfile.setImageResource(R.drawable.profiles_list_ic_active);
                                        // The profile's controls and the in-memory flags change
                                        // only when the database update succeeds. The icons are
                                        // switched on regardless; the redraw below re-reads the
                                        // database state.
                                        if (DatabaseFunctions.updateActiveProfile(mProfileList.get(position).getId(), context)) {
                                            ProfileInformation profileInformation = DatabaseFunctions.getProfileDetails(mProfileList.get(position).getId());
                                            RemoteFeatures.setControls(context, profileInformation);
                                            // Clearing every flag before setting this one leaves
                                            // at most one profile flagged active in memory. For
                                            // example, tapping row 2 of three while row 0 was
                                            // active leaves flags 0, 0, 1.
                                            for (int i = 0; i < mProfileList.size(); i++) {
                                                mProfileList.get(i).setIsActive(0);
                                            }
                                            mProfileList.get(position).setIsActive(1);
                                        }
                                    }
                                    // Runs after either branch, so getView redraws every row from
                                    // the database's active profile rather than from the icons
                                    // just set.
                                    AdapterProfileList.this.notifyDataSetChanged();
                                } else {
                                    Intent intent1 = new Intent(context, ActivityPermission.class);
                                    intent1.putExtra("permission", CommanVar.ACCESSIBILITY);
                                    intent1.putExtra("where", CommanVar.PROFILE);
                                    context.startActivity(intent1);
                                }
                            } else {
                                Intent intent = new Intent(context, ActivityPermission.class);
                                intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                                intent.putExtra("where", CommanVar.PROFILE);
                                context.startActivity(intent);
                            }
                        }
                    }
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        TextView textView;
        ImageView mImageSelector, mImageProfile;
    }

}
