/*
 * Backs a list of installed apps in which each row shows a name, an icon and a lock checkbox, and
 * a tap adds the app to or removes it from the default lock list. appProfileArrayList keeps the
 * full list and infoArrayList holds the rows shown. Both start as the list passed in, and the
 * filter swaps infoArrayList for a subset matched by name. getView reads each row's checked state
 * from the database, and the checkbox listener writes it back only after the version and
 * permission checks pass.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.ArrayList;

public class AdapterListApp extends BaseAdapter implements Filterable {

    private LayoutInflater inflater;
    /**
     * Full list. Every filter pass copies from this list, never from the rows shown.
     */
    private ArrayList<AppProfile> appProfileArrayList;
    /**
     * Rows shown. Every position given to getItem, getView and the click listener indexes this
     * list, and publishResults replaces it.
     */
    private ArrayList<AppProfile> infoArrayList;
    private Context context;

    public AdapterListApp(Context context, ArrayList<AppProfile> applist) {
        this.context = context;
        this.appProfileArrayList = applist;
        infoArrayList = applist;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Returns 0 when infoArrayList is null. That happens when a filter pass threw and
        // published results whose values were never set.
        try {
            return infoArrayList.size();
        } catch (Exception ex) {
            return 0;
        }
    }

    @Override
    public Object getItem(int i) {
        return infoArrayList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        // A row is inflated only when no recycled view is passed in. The holder keeps the three
        // child views in the view's tag, so recycled rows skip findViewById.
        if (view == null) {
            view = inflater.inflate(R.layout.view_item_apps, null);
            holder = new ViewHolder();
            holder.textView = view.findViewById(R.id.textview_appname_view);
            holder.imageView = view.findViewById(R.id.imageview_icon);
            holder.checkBox = view.findViewById(R.id.checkbox_locker_view);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listener is set again on every bind, so a recycled row's checkbox acts on its
        // current position i and not on the position it was built for.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On Android versions above P the toggle is refused. A message is shown, and the
                // box, which the tap has already flipped, is set back to unchecked.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
                    Toast.makeText(context, context.getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                    holder.checkBox.setChecked(false);
                    return;
                }
                // The checks run in this order: auto-start, overlay, accessibility, then lock
                // pattern. The first one that fails unchecks the box. A missing overlay or
                // accessibility permission opens ActivityPermission with that permission and
                // PROFILE as the caller.
                if (GlobleMethods.permissionOfAutoStart(context)) {
                    if (GlobleMethods.isHaveManageOverlayPermission(context)) {
                        if (GlobleMethods.isHaveAccessibilityPermission(context)) {
                            if (GlobleMethods.checkForPattern(context)) {
                                try {
                                    String password = SharedData.getStringPrefs("backuppassword", context);
                                    int type = SharedData.getIntPref("Type", context);
                                    // When Type is 1 and the backup password is empty, both
                                    // locking and unlocking are blocked and a prompt is shown
                                    // instead.
                                    if (type == 1 && password.isEmpty()) {
                                        Toast.makeText(context, context.getString(R.string.setbackup_password), Toast.LENGTH_LONG).show();
                                        holder.checkBox.setChecked(false);
                                    } else {
                                        // isChecked already reflects the tap. Checked means the
                                        // user just ticked the box, so the app is saved with lock
                                        // value 1. Unchecked removes its package from the default
                                        // list.
                                        if (holder.checkBox.isChecked()) {
                                            DatabaseFunctions.saveDefaultLock(infoArrayList.get(i).getAppName(), infoArrayList.get(i).getPackageName(), 1);
                                            holder.checkBox.setChecked(true);
                                        } else {
                                            DatabaseFunctions.deletePackageFromDefaultApplication(infoArrayList.get(i).getPackageName());
                                            holder.checkBox.setChecked(false);
                                        }
                                    }
                                } catch (Exception e) {
                                }

                            } else {
                                holder.checkBox.setChecked(false);
                                GlobleMethods.alerForAppLock(context);
                            }
                        } else {
                            holder.checkBox.setChecked(false);
                            Intent intent1 = new Intent(context, ActivityPermission.class);
                            intent1.putExtra("permission", CommanVar.ACCESSIBILITY);
                            intent1.putExtra("where", CommanVar.PROFILE);
                            context.startActivity(intent1);
                        }
                    } else {
                        holder.checkBox.setChecked(false);
                        Intent intent = new Intent(context, ActivityPermission.class);
                        intent.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                        intent.putExtra("where", CommanVar.PROFILE);
                        context.startActivity(intent);
                    }
                } else {
                    holder.checkBox.setChecked(false);
                }
            }
        });

        try {
            // The database sets the checkbox state on each bind, replacing whatever the recycled
            // view showed. If the lookup throws, the earlier state stays.
            if (DatabaseFunctions.isDefaultApplicationSecure(infoArrayList.get(i).getPackageName())) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
        } catch (Exception e) {
        }
        try {
            holder.textView.setText(infoArrayList.get(i).getAppName() + "");
            // The icon is stored as encoded bytes and decoded on every bind. If the icon is null,
            // the exception is caught and the row keeps the name already set and the image the
            // recycled view had.
            Bitmap bitmap = BitmapFactory.decodeByteArray(infoArrayList.get(i).getIcon(), 0, infoArrayList.get(i).getIcon().length);
            holder.imageView.setImageBitmap(bitmap);
        } catch (Exception e) {
        }
        return view;
    }

    private class ViewHolder {
        TextView textView;
        ImageView imageView;
        CheckBox checkBox;
    }

    @Override
    public Filter getFilter() {

        // A new Filter is built on each call. performFiltering runs on a worker thread, then
        // publishResults runs on the UI thread.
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
                try {
                    // Each pass starts from a fresh copy of the full list, so a shorter query can
                    // widen the results again. The shown list is left alone here, off the UI
                    // thread; publishResults replaces it.
                    ArrayList<AppProfile> allItems = new ArrayList<AppProfile>(appProfileArrayList);
                    // A null or empty query returns the whole copy. Otherwise the query and the
                    // names are lower-cased, and a name is kept when it starts with or contains
                    // the query. For example, "Ma" becomes "ma", which matches "Maps" by prefix
                    // and "Gmail" by contains.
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
                } catch (Exception e) {
                }

                return oReturn;
            }


        };

    }
}
