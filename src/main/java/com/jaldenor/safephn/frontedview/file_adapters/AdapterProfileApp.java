/*
 * Shows apps for one profile in a RecyclerView, with each row holding a name, an icon and a
 * checkbox. The checkbox locks or unlocks the app for the profile id carried by its AppProfile.
 * appProfileArrayList keeps the full list and infoArrayList the rows shown, and the filter
 * publishes a name-matched copy of the first as the second. onBindViewHolder reads the lock state
 * from the database, and the checkbox listener writes it back only after the version, permission
 * and pattern checks pass.
 */
package com.jaldenor.safephn.frontedview.file_adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.ArrayList;

public class AdapterProfileApp extends RecyclerView.Adapter<AdapterProfileApp.ViewHolder> implements Filterable {

    private Context mContext;
    /**
     * Full list that every filter pass copies from.
     */
    private ArrayList<AppProfile> appProfileArrayList;
    /**
     * Rows shown. Bind positions and getItemCount index this list, and publishResults replaces it.
     */
    private ArrayList<AppProfile> infoArrayList;

    public AdapterProfileApp(Context mContext, ArrayList<AppProfile> applist) {
        this.mContext = mContext;
        this.infoArrayList = applist;
        this.appProfileArrayList = applist;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated against parent with attachToRoot false, so it gets the
        // RecyclerView's layout params and the RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_item_apps, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // The icon has its own try, so a null icon still leaves this row its lock state and
        // listener instead of the recycled row's.
        try {
            // The outer try covers the name, the lock lookup and the listener. If any of these
            // throws, the rest of this bind does not run.
            holder.textviewappname.setText(infoArrayList.get(position).getAppName() + "");
            try {
                Bitmap bitmap = BitmapFactory.decodeByteArray(infoArrayList.get(position).getIcon(), 0, infoArrayList.get(position).getIcon().length);
                holder.icon.setImageBitmap(bitmap);
            } catch (Exception ex) {
            }
            // Lock state is looked up by package name and profile id together. It is set on every
            // bind, replacing the recycled row's state.
            if (DatabaseFunctions.isApplicationSecureForProfile(infoArrayList.get(position).getPackageName(), infoArrayList.get(position).getProfileId())) {
                holder.checkLocker.setChecked(true);
            } else {
                holder.checkLocker.setChecked(false);
            }
            // The listener keeps the holder and the position from bind time. That position indexes
            // infoArrayList as it stood when the row was bound.
            holder.checkLocker.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Above Android P the tap is refused with a message, and the box, which the
                    // tap has already toggled, is unchecked.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                        Toast.makeText(mContext, mContext.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                        holder.checkLocker.setChecked(false);
                        return;
                    }
                    // The checks run in order: auto-start, overlay, accessibility, then pattern.
                    // Each failure unchecks the box, and a missing overlay or accessibility
                    // permission opens ActivityPermission with PROFILE as the caller.
                    if (GlobleMethods.permissionOfAutoStart(mContext)) {
                        if (GlobleMethods.isHaveManageOverlayPermission(mContext)) {
                            if (GlobleMethods.isHaveAccessibilityPermission(mContext)) {
                                if (GlobleMethods.checkForPattern(mContext)) {
                                    String password = SharedData.getStringPrefs("backuppassword", mContext);
                                    int type = SharedData.getIntPref("Type", mContext);
                                    // Locking is refused only when Type is 1 and the stored backup
                                    // password is null. Any non-null string, even an empty one,
                                    // passes on.
                                    if (type == 1 && password == null) {
                                        Toast.makeText(mContext, mContext.getString(R.string.setbackup_password), Toast.LENGTH_LONG).show();
                                        holder.checkLocker.setChecked(false);
                                    } else {
                                        // Checked after the tap means lock: lockApplication
                                        // records the name, package and profile id with value 1.
                                        // Unchecked deletes the package for this profile only.
                                        if (holder.checkLocker.isChecked()) {
                                            DatabaseFunctions.lockApplication(infoArrayList.get(position).getAppName(), infoArrayList.get(position).getPackageName(), infoArrayList.get(position).getProfileId(), 1);
                                            holder.checkLocker.setChecked(true);
                                        } else {
                                            DatabaseFunctions.deletePackageFromApplication(infoArrayList.get(position).getPackageName(), infoArrayList.get(position).getProfileId());
                                            holder.checkLocker.setChecked(false);
                                        }
                                    }

                                } else {
                                    holder.checkLocker.setChecked(false);
                                    GlobleMethods.alerForAppLock(mContext);
                                }
                            } else {
                                holder.checkLocker.setChecked(false);
                                Intent intent = new Intent(mContext, ActivityPermission.class);
                                intent.putExtra("permission", CommanVar.ACCESSIBILITY);
                                intent.putExtra("where", CommanVar.PROFILE);
                                mContext.startActivity(intent);
                            }
                        } else {
                            holder.checkLocker.setChecked(false);
                            Intent intent = new Intent(mContext, ActivityPermission.class);
                            intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                            intent.putExtra("where", CommanVar.PROFILE);
                            mContext.startActivity(intent);
                        }
                    } else {
                        // When auto-start permission is missing, this branch only unchecks the
                        // box.
                        holder.checkLocker.setChecked(false);
                    }

                }
            });
        } catch (Exception ex) {
        }


    }

    @Override
    public int getItemCount() {
        return infoArrayList.size();
    }

    /**
     * Finds the three child views once per created holder, and later binds reuse them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        TextView textviewappname;
        ImageView icon;
        CheckBox checkLocker;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.imageview_icon);
            checkLocker = itemView.findViewById(R.id.checkbox_locker_view);
            textviewappname = itemView.findViewById(R.id.textview_appname_view);
        }
    }

    @Override
    public Filter getFilter() {

        // performFiltering runs on a worker thread and publishResults on the UI thread.
        // notifyDataSetChanged redraws every row because the published list is a new list object.
        return new Filter() {
            @SuppressWarnings("unchecked")
            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                infoArrayList = (ArrayList<AppProfile>) results.values;
                notifyDataSetChanged();
            }

            @SuppressWarnings("unchecked")
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults oReturn = new FilterResults();

                // Each pass copies the full list, so clearing the query restores every row. The
                // shown list is left alone here, off the UI thread; publishResults replaces it.
                ArrayList<AppProfile> allItems = new ArrayList<AppProfile>(appProfileArrayList);
                // Example: "Cam" becomes "cam" and keeps "Camera" by prefix and "Webcam" by
                // contains. Results stay in the order of the full list.
                if (constraint != null && constraint.length() != 0) {
                    constraint = constraint.toString().toLowerCase();
                    ArrayList<AppProfile> filteredItems = new ArrayList<AppProfile>();
                    for (int i = 0; i < allItems.size(); i++) {
                        if (allItems.get(i).getAppName().toString().toLowerCase().startsWith(constraint.toString())) {
                            filteredItems.add(allItems.get(i));
                        } else if (allItems.get(i).getAppName().toString().toLowerCase().contains(constraint.toString())) {
                            filteredItems.add(allItems.get(i));
                        }
                    }
                    oReturn.count = filteredItems.size();
                    oReturn.values = filteredItems;
                } else {
                    oReturn.count = allItems.size();
                    oReturn.values = allItems;
                }

                return oReturn;
            }


        };

    }
}
