/*
 * Shows the apps stored in the database in a list where the user can lock or unlock all of them at
 * once, search them and sort them by name. When the view is created, initializeGloble binds the
 * views and starts gettingApps, which reads the apps and the all-locked state off the UI thread
 * and then builds AdapterListApp over appProfileArrayList. The lock-all menu item and the lock-all
 * checkbox both pass through a version check and a chain of permission checks and show a confirm
 * dialog. They then either open pattern creation, whose result comes back in onActivityResult, or
 * run AppsLock with 1 to lock or 2 to unlock. The list, the adapter and the allLocked flag are
 * shared by these tasks and listeners, and a receiver registered between onResume and onPause
 * redraws the rows on each "LockIntent" broadcast.
 */
package com.jaldenor.safephn.frontedview.file_fragments;

import android.app.Activity;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.files_interfaces.NewPatternInterface;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityPermission;
import com.jaldenor.safephn.frontedview.file_activities.ActivitySavePassword;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterListApp;
import com.jaldenor.safephn.major_files.AppProfile;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.SharedData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import tallavo.prtnl.lckrpg.LockPatternActivity;

/**
 * Implements NewPatternInterface, whose presentpatternList opens the same pattern creation screen
 * that the lock-all flows use.
 */
public class FragmentApps extends Fragment implements NewPatternInterface {

    ActionBar mActionBar;
    private View mView;
    private ListView mListViewApp;
    private AdapterListApp mAdapter;
    private TextView mTextLoading;
    private ProgressBar mProgressBar;
    private EditText medittextsearch;
    private LinearLayout mLayoutBottomActionBar;
    private CheckBox mcheckboxalllock;
    private ProgressBar mProgressBarLocker;
    private ImageView mimageviewsearch;
    private InputMethodManager inputMethodManager;
    /**
     * True while the search field is shown in place of the lock-all checkbox and the sort icon;
     * each tap on the search icon flips it.
     */
    private boolean isSearched = false;
    /**
     * True after an ascending sort, so the next tap on the sort icon sorts descending and clears
     * it.
     */
    private boolean isSort = false;
    LinearLayout linearLayout;
    /**
     * Set in the background by gettingApps and after each AppsLock run; the menu handler reads it
     * again from the database before it picks the dialog text and the action.
     */
    private boolean allLocked = false;
    /**
     * The apps handed to the adapter; gettingApps replaces it with the loaded list, and the sort
     * handlers reorder it in place before notifying the adapter.
     */
    private ArrayList<AppProfile> appProfileArrayList = new ArrayList<>();
    /**
     * Holds the last pattern returned by the pattern creation screen.
     */
    private char[] savedpattern;
    /**
     * Request code that routes the pattern creation result to the REQ_PATTERN case in
     * onActivityResult.
     */
    private static final int REQ_PATTERN = 787;
    private ImageView mimageviewsort;
    /**
     * Runs once a search filter has published its results: an empty result replaces the spinner
     * with the "no match" text.
     */
    private final Filter.FilterListener mNoMatchListener = new Filter.FilterListener() {
        @Override
        public void onFilterComplete(int count) {
            if (count == 0) {
                mProgressBar.setVisibility(View.GONE);
                mTextLoading.setText(R.string.no_match_found);
            }
        }
    };
    /**
     * Listens for local "LockIntent" broadcasts only while the fragment is resumed; each one just
     * redraws the rows, and the null check covers broadcasts that arrive before the apps have
     * loaded.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (mAdapter != null) {
                mAdapter.notifyDataSetChanged();
            }
        }


    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // With a null parent, the layout_ attributes of the layout's root are not applied against
        // the container.
        mView = inflater.inflate(R.layout.fragment_apps, null);
        // Without this call, the options menu callbacks below are not invoked for this fragment.
        setHasOptionsMenu(true);
        initializeGloble();
        return mView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        try {


            // The inner and outer try blocks swallow failures, so a missing search item or
            // searchable info leaves the inflated menu in place without the search behaviour.
            inflater.inflate(R.menu.menu_lock, menu);

            try {


                SearchManager searchManager = (SearchManager) getActivity().getSystemService(Context.SEARCH_SERVICE);
                SearchView searchView = null;


                MenuItem searchItem = menu.findItem(R.id.action_search);
                searchView = (SearchView) searchItem.getActionView();

                // Ties the SearchView to the searchable configuration of the hosting activity.
                searchView.setSearchableInfo(searchManager.getSearchableInfo(getActivity().getComponentName()));
                searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        // Returning false leaves submit handling to the SearchView's default
                        // behaviour.
                        return false;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {


                        try {


                            // The adapter exists only after gettingApps has loaded a non-empty
                            // list, so typing before that filters nothing.
                            if (mAdapter != null) {
                                // The count is read once the filter has published its results.
                                mAdapter.getFilter().filter(newText, mNoMatchListener);
                            }
                        } catch (Exception e) {
                        }
                        return false;
                    }
                });
            } catch (Exception e) {
            }
        } catch (Exception e) {
        }
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onResume() {
        // Rebuilds the options menu, so onPrepareOptionsMenu runs again and the premium check is
        // repeated each time the fragment resumes.
        invalidateUI();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mReceiver, new IntentFilter("LockIntent"));
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with the registration in onResume, so no broadcast reaches the fragment while it
        // is paused.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mReceiver);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        boolean fin = GlobleMethods.isUserPremium(getContext());

        // Premium users don't see the item that opens the features screen.
        if (fin) {
            menu.findItem(R.id.action_premium).setVisible(false);
        }


        super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Does not return, so control falls through to the super call at the end.
        if (item.getItemId() == R.id.action_premium) {
            startActivity(new Intent(getContext(), ActivityFeatures.class));

        }
        if (item.getItemId() == R.id.action_lock_all) {


            // Lock-all is refused above Android 9 (P): a toast is shown and true is returned, so
            // the item counts as handled.
            if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                return true;
            }


            // The checks run in a fixed order: auto-start, overlay, accessibility, then a stored
            // pattern. A failed auto-start check does nothing here, while missing overlay or
            // accessibility permission opens ActivityPermission with that permission and PROFILE
            // as the origin.
            if (GlobleMethods.permissionOfAutoStart(getActivity())) {
                if (GlobleMethods.isHaveManageOverlayPermission(getActivity())) {
                    if (GlobleMethods.isHaveAccessibilityPermission(getActivity())) {

                        if (GlobleMethods.checkForPattern(getContext())) {


                            // Read fresh from the database rather than trusting the cached flag,
                            // so the message and the action below match the current lock state.
                            allLocked = DatabaseFunctions.isAllAppLocked(0);
                            String message;
                            if (allLocked)
                                message = getString(R.string.are_you_sure_unlock_all_apps);
                            else
                                message = getString(R.string.are_you_sure_lock_all_apps);


                            try {
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                                builder.setCancelable(false);
                                builder.setMessage(message);

                                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                        // When Type is 1 and no "backuppassword" string is stored,
                                        // pattern creation is opened instead of locking anything.
                                        String locker = SharedData.getStringPrefs("backuppassword", getActivity());
                                        int Type = SharedData.getIntPref("Type", getActivity());

                                        if (Type == 1 && locker == null) {
                                            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                                                    getActivity(), LockPatternActivity.class);
                                            // REQ_PATTERN brings the created pattern back through
                                            // onActivityResult's REQ_PATTERN case.
                                            startActivityForResult(intent, REQ_PATTERN);
                                        } else {
                                            // 1 locks every app; 2 unlocks them when all were
                                            // already locked, so the menu item acts as a toggle.
                                            int lockAction = 1;
                                            if (allLocked)
                                                lockAction = 2;
                                            new AppsLock(lockAction).execute();
                                        }

                                    }
                                });

                                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();

                                    }
                                });

                                builder.create().show();
                            } catch (Exception e) {
                            }

                        } else {
                            // No pattern is set, so the user is alerted instead of being shown the
                            // confirm dialog.
                            GlobleMethods.alerForAppLock(getContext());
                        }
                    } else {
                        Intent i = new Intent(getActivity(), ActivityPermission.class);
                        i.putExtra("permission", CommanVar.ACCESSIBILITY);
                        i.putExtra("where", CommanVar.PROFILE);
                        getActivity().startActivity(i);
                    }
                } else {
                    Intent i = new Intent(getActivity(), ActivityPermission.class);
                    i.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                    i.putExtra("where", CommanVar.PROFILE);
                    getActivity().startActivity(i);
                }
            }


        }
        // Handled items also reach the super call, which decides the returned value.
        return super.onOptionsItemSelected(item);
    }


    private void invalidateUI() {

        getActivity().invalidateOptionsMenu();

    }

    private ActionBar getActionBar() {
        // The cast requires the host activity to be an AppCompatActivity; any other host throws
        // ClassCastException.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    public void initializeGloble() {
        mimageviewsort = mView.findViewById(R.id.imageview_sort);
        medittextsearch = mView.findViewById(R.id.edittext_search);
        mcheckboxalllock = mView.findViewById(R.id.checkbox_locker_view);
        mimageviewsearch = mView.findViewById(R.id.image_search);
        inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        mListViewApp = mView.findViewById(R.id.listview_apps);
        // The checkbox starts unchecked whatever the database holds; only AppsLock sets it
        // afterwards.
        mcheckboxalllock.setChecked(false);
        mTextLoading = mView.findViewById(R.id.textview_progress_view);
        mProgressBar = mView.findViewById(R.id.progressss);
        mProgressBarLocker = mView.findViewById(R.id.progressbar_locker);
        linearLayout = mView.findViewById(R.id.alyout_pbp_view);
        mLayoutBottomActionBar = mView.findViewById(R.id.layout_actionbar);
        // The bottom bar starts hidden and stays hidden while loading or when no apps are found;
        // it shows once the apps have loaded.
        mLayoutBottomActionBar.setVisibility(View.GONE);

        // The list shows the progress and message layout while it has no adapter or no rows.
        mListViewApp.setEmptyView(linearLayout);
        mActionBar = getActionBar();
        // Stores the screen title in a shared static field before it is used as the action bar
        // title.
        CommanVar.KEY_APP_NAME = getActivity().getString(R.string.lock_app);
        if (mActionBar != null) {
            mActionBar.setTitle(CommanVar.KEY_APP_NAME);
            mActionBar.setSubtitle(null);
        }

        try {

            // Loading starts here, so every view the task touches must already be bound above; a
            // failure to start is swallowed and leaves the loading state showing.
            new gettingApps(getActivity()).execute();
        } catch (Exception e) {
        }

        mcheckboxalllock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // Same version gate and permission chain as the lock-all menu item.
                if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.P) {
                    Toast.makeText(getActivity(), getActivity().getResources().getText(R.string.feature_not_for_version), Toast.LENGTH_SHORT).show();
                    return;
                }

                if (GlobleMethods.permissionOfAutoStart(getActivity())) {

                    if (GlobleMethods.isHaveManageOverlayPermission(getActivity())) {
                        if (GlobleMethods.isHaveAccessibilityPermission(getActivity())) {

                            // The state after the click decides the request: checked asks to lock
                            // all, unchecked asks to unlock all.
                            if (mcheckboxalllock.isChecked()) {
                                String message = getString(R.string.are_you_sure_lock_all_apps);

                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(message);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {

                                        String locker = SharedData.getStringPrefs("backuppassword", getActivity());
                                        int Type = SharedData.getIntPref("Type", getActivity());

                                        // In this flow, pattern creation is opened when Type is 0
                                        // and no "backuppassword" string is stored; otherwise
                                        // every app is locked.
                                        if (Type == 0 && locker == null) {
                                            Intent intent = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null,
                                                    getActivity(), LockPatternActivity.class);
                                            startActivityForResult(intent, REQ_PATTERN);
                                        } else {
                                            new AppsLock(1).execute();
                                        }

                                    }
                                });

                                // A null listener means Cancel only dismisses the dialog.
                                builder.setNegativeButton("Cancel", null);
                                builder.show();
                            } else {

                                String message = getString(R.string.are_you_sure_unlock_all_apps);
                                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                                builder.setMessage(message);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        new AppsLock(2).execute();
                                    }
                                });
                                builder.setNegativeButton("Cancel", null);
                                builder.show();
                            }
                        } else {
                            Intent i = new Intent(getActivity(), ActivityPermission.class);
                            i.putExtra("permission", CommanVar.ACCESSIBILITY);
                            i.putExtra("where", CommanVar.PROFILE);
                            getActivity().startActivity(i);
                        }
                    } else {
                        Intent i = new Intent(getActivity(), ActivityPermission.class);
                        i.putExtra("permission", CommanVar.MANAGE_OVERLAY);
                        i.putExtra("where", CommanVar.PROFILE);
                        getActivity().startActivity(i);
                    }
                }

            }
        });

        mimageviewsearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Opening search hides the checkbox and the sort icon, attaches the filtering
                // watcher, forces the soft keyboard up and focuses the field.
                if (!isSearched) {
                    isSearched = true;
                    medittextsearch.setVisibility(View.VISIBLE);
                    mcheckboxalllock.setVisibility(View.GONE);
                    mimageviewsort.setVisibility(View.GONE);
                    medittextsearch.addTextChangedListener(textWatcher);
                    inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
                    medittextsearch.requestFocus();

                } else {
                    // Closing search only hides the field and restores the other controls; the
                    // text and any filter already applied stay as they are.
                    isSearched = false;
                    medittextsearch.setVisibility(View.GONE);
                    mcheckboxalllock.setVisibility(View.VISIBLE);
                    mimageviewsort.setVisibility(View.VISIBLE);
                }
            }
        });

        mimageviewsort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps alternate, starting with ascending: first tap A→Z, second Z→A, third A→Z
                // again.
                if (isSort) {
                    sortByNameDesc();
                    isSort = false;
                } else {
                    sortingByName();
                    isSort = true;
                }
                mAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the pattern request is handled; other request codes are passed to the super call
        // alone.
        switch (requestCode) {

            case REQ_PATTERN:
                if (resultCode == Activity.RESULT_OK) {

                    // The returned pattern chars are joined with a space after each one, so
                    // '1','2','3' become "1 2 3 ".
                    savedpattern = data.getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                    String pass = "";

                    for (int i = 0; i < savedpattern.length; i++) {
                        pass = pass + savedpattern[i] + " ";
                    }

                    // Stores the joined pattern as "locker" with Type 1, then opens
                    // ActivitySavePassword with CreatePassword set to true.
                    savePref(pass, 1);
                    Intent intent2 = new Intent(getActivity(), ActivitySavePassword.class);
                    intent2.putExtra("CreatePassword", true);
                    startActivity(intent2);
                }
                break;
        }
    }


    /**
     * Filters the adapter on every edit of the search field and shows the no-match text when
     * nothing is left.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

        }

        @Override
        public void onTextChanged(CharSequence s, int i, int i1, int i2) {

            if (mAdapter != null) {
                mAdapter.getFilter().filter(s, mNoMatchListener);

            }
        }

        @Override
        public void afterTextChanged(Editable editable) {

        }
    };

    public void sortingByName() {

        Collections.sort(appProfileArrayList, new Comparator<AppProfile>() {

            @Override
            public int compare(AppProfile currentValue, AppProfile nextValue) {
                // String.compareTo compares UTF-16 code units, so the order is case-sensitive:
                // "Zoom" ('Z' is 90) sorts before "camera" ('c' is 99).
                return currentValue.getAppName().compareTo(nextValue.getAppName());
            }
        });

    }


    public void sortByNameDesc() {

        Collections.sort(appProfileArrayList, new Comparator<AppProfile>() {

            @Override
            public int compare(AppProfile currentValue, AppProfile nextValue) {
                // Swapping the operands reverses the ascending order.
                return nextValue.getAppName().compareTo(currentValue.getAppName());
            }
        });

    }


    /**
     * Loads the apps off the UI thread; the pre and post steps run on the UI thread and update the
     * loading views.
     */
    public class gettingApps extends AsyncTask<Void, Void, ArrayList<AppProfile>> {

        Context mContext;

        public gettingApps(Context context) {
            mContext = context;
        }

        @Override
        protected void onPreExecute() {

            // The bottom bar stays hidden while loading and shows again only if apps are found.
            mLayoutBottomActionBar.setVisibility(View.GONE);
            mProgressBar.setVisibility(View.VISIBLE);
            mTextLoading.setText(getActivity().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected ArrayList<AppProfile> doInBackground(Void... voids) {

            ArrayList<AppProfile> applist;

            try {

                // Both database reads use argument 0; any exception turns into a null list, which
                // onPostExecute treats the same as no apps.
                allLocked = DatabaseFunctions.isAllAppLocked(0);
                applist = DatabaseFunctions.getApps(0);

            } catch (Exception e) {
                applist = null;
            }

            return applist;
        }


        @Override
        protected void onPostExecute(ArrayList<AppProfile> applist) {

            try {
                // A null or empty list shows the no-applications text and keeps the bottom bar
                // hidden.
                if (applist != null && applist.size() > 0) {

                    appProfileArrayList = new ArrayList<>();
                    appProfileArrayList = applist;

                    // Builds the adapter over the list just stored in appProfileArrayList.
                    loadApplicationList(mContext);
                    mLayoutBottomActionBar.setVisibility(View.VISIBLE);

                } else {

                    mLayoutBottomActionBar.setVisibility(View.GONE);
                    mProgressBar.setVisibility(View.GONE);
                    mTextLoading.setText(getActivity().getString(R.string.no_aaplications));
                }
            } catch (Exception e) {
            }
            super.onPostExecute(applist);
        }
    }

    /**
     * Called from AppsLock's background thread; saves a lock entry with value 1 for each app's
     * name and package. An exception ends the loop, so the remaining apps are skipped.
     */
    public void lockAllApps() {

        try {
            if (appProfileArrayList != null && appProfileArrayList.size() > 0) {
                for (int i = 0; i < appProfileArrayList.size(); i++) {
                    DatabaseFunctions.saveDefaultLock(appProfileArrayList.get(i).getAppName(), appProfileArrayList.get(i).getPackageName(), 1);
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Removes each app's package from the default lock entries; as in lockAllApps, an exception
     * stops the loop at that app.
     */
    public void unlockAllApps() {
        try {
            if (appProfileArrayList != null && appProfileArrayList.size() > 0) {
                for (int i = 0; i < appProfileArrayList.size(); i++) {
                    DatabaseFunctions.deletePackageFromDefaultApplication(appProfileArrayList.get(i).getPackageName());
                }
            }
        } catch (Exception e) {
        }


    }

    /**
     * Runs lockAllApps for type 1 or unlockAllApps for type 2 in the background; any other type
     * does nothing in the background but still restores the checkbox afterwards.
     */
    public class AppsLock extends AsyncTask<Integer, Void, String> {

        int lockerType;

        AppsLock(int type) {
            lockerType = type;
        }

        @Override
        protected void onPreExecute() {
            // Swaps the checkbox for a spinner so it can't be tapped while the database is being
            // updated.
            mProgressBarLocker.setVisibility(View.VISIBLE);
            mcheckboxalllock.setVisibility(View.GONE);
            super.onPreExecute();
        }

        @Override
        protected String doInBackground(Integer... integers) {


            if (lockerType == 1) {
                lockAllApps();
            } else if (lockerType == 2) {
                unlockAllApps();
            }

            return null;
        }


        @Override
        protected void onPostExecute(String string) {
            super.onPostExecute(string);
            mProgressBarLocker.setVisibility(View.GONE);
            mcheckboxalllock.setVisibility(View.VISIBLE);

            // After the work, the checkbox and allLocked match the action that ran, and the rows
            // are redrawn to show the new lock state.
            if (lockerType == 1) {
                mcheckboxalllock.setChecked(true);
                allLocked = true;

            } else if (lockerType == 2) {
                mcheckboxalllock.setChecked(false);
                allLocked = false;
            }
            if (mAdapter != null)
                mAdapter.notifyDataSetChanged();


        }
    }

    /**
     * Creates a new adapter on each call; an empty or null list shows the no-applications text
     * instead.
     */
    public void loadApplicationList(Context context) {
        try {


            if (appProfileArrayList != null && appProfileArrayList.size() > 0) {
                mAdapter = new AdapterListApp(context, appProfileArrayList);
                mListViewApp.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

            } else {
                mProgressBar.setVisibility(View.GONE);
                mTextLoading.setText(getActivity().getString(R.string.no_aaplications));
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void presentpatternList(Context context) {

        // Starts pattern creation with REQ_PATTERN, so the result is saved through
        // onActivityResult just like the lock-all flows.
        startActivityForResult(new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null, getActivity(), LockPatternActivity.class), REQ_PATTERN);
    }

    /**
     * Writes the password string under "locker" and the type under "Type"; the lock-all flows read
     * "Type" later to decide whether a pattern must be created first.
     */
    public void savePref(String password, int Type) {
        SharedData.setStringPrefs("locker", getActivity(), password);
        SharedData.setIntPref("Type", getActivity(), Type);
    }

}
