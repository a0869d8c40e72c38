/*
 * Lists the saved time locks and lets the user create, open or delete them. onCreateView sets the
 * action bar title and calls initVariables, which finds the views, wires the listeners and starts
 * LoadTimesTask. That task reads the times off the main thread into the static timeDBArrayList,
 * and showTimes then puts a new AdapterTime over that list. Because the list and the adapter are
 * public static fields, every instance of this fragment shares them, and other classes can reach
 * them too. onResume redraws from the static list and invalidates the options menu.
 */
package com.jaldenor.safephn.frontedview.file_fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityTimer;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterTime;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.TimeDB;

import java.util.ArrayList;

public class FragmentTime extends Fragment {
    private ActionBar mActionbar;
    private View mView;
    private ListView mListViewTime;


    private LinearLayout mLayoutPB, mLayoutEmptyState;
    private FloatingActionButton mButtonCreateTime;
    private ProgressBar mProgressBar;
    /**
     * Static, so this adapter is shared by every FragmentTime and is replaced each time showTimes
     * runs or a load comes back empty.
     */
    public static AdapterTime adapterTime;
    /**
     * Static and shared. It can still hold rows from an earlier instance when a new fragment
     * resumes, before its own load finishes.
     */
    public static ArrayList<TimeDB> timeDBArrayList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates with no parent, so the root's layout params come from the container the
        // fragment is added to.
        mView = inflater.inflate(R.layout.fragment_time, null);
        mActionbar = getActionBar();
        // Overwrites the shared static title in CommanVar with the time-lock title.
        CommanVar.KEY_APP_NAME = getActivity().getString(R.string.time_lock);
        if (mActionbar != null) {
            mActionbar.setTitle(CommanVar.KEY_APP_NAME);
            mActionbar.setSubtitle(null);
        }

        setHasOptionsMenu(true);
        initVariables();
        return mView;
    }

    private ActionBar getActionBar() {
        // Casts the host to AppCompatActivity, so another kind of host activity would throw
        // ClassCastException.
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }
    //Use to initialize variable of this class
    public void initVariables() {
        mListViewTime = mView.findViewById(R.id.listview_time);
        mLayoutPB = mView.findViewById(R.id.alyout_pbp_view);
        mLayoutEmptyState = mView.findViewById(R.id.layout_empty_state_view);
        mProgressBar = mView.findViewById(R.id.progressss);

        // While there are no rows, or no adapter is set, the ListView shows the progress layout.
        mListViewTime.setEmptyView(mLayoutPB);

        mButtonCreateTime = mView.findViewById(R.id.fabbutton_create_time);

        mButtonCreateTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens ActivityTimer with no extras; the item click below sends TimeId, Position
                // and TimeName.
                Intent intent = new Intent(getActivity(), ActivityTimer.class);
                getActivity().startActivity(intent);
            }
        });

        //Use to show Time Detailed layout
        mListViewTime.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), ActivityTimer.class);
                // Every extra is sent as a String through "" + concatenation, including the list
                // position.
                intent.putExtra("TimeId", "" + timeDBArrayList.get(position).getId());
                intent.putExtra("Position",""+position);
                intent.putExtra("TimeName", "" + timeDBArrayList.get(position).getTimeName());
                startActivity(intent);
            }
        });

        //use to delete Time from this list
        mListViewTime.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                try {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
                    // Not cancelable, so the dialog only closes through OK or Cancel.
                    builder.setCancelable(false);
                    builder.setMessage("" + getActivity().getString(R.string.want_to_delete_lock));
                    builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            DatabaseFunctions.deleteTime(timeDBArrayList.get(position).getId());
                            // isRepeat is read here, before remove(position), because after the
                            // removal that index refers to another row. The repeat rows are only
                            // deleted when isRepeat is 1.
                            if (timeDBArrayList.get(position).getIsRepeat() == 1) {
                                DatabaseFunctions.deleteTimeRepeat(timeDBArrayList.get(position).getId());
                            }
                            timeDBArrayList.remove(position);
                            adapterTime.notifyDataSetChanged();
                            // Rebuilds the adapter. When the last row is removed, the empty-state
                            // layout is shown.
                            showTimes(getActivity());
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
                return true;
            }
        });
        new LoadTimesTask(getActivity()).execute();
    }

    //Use to show list of data which is loaded from the database
    public void showTimes(Context mContext) {
        try {
            // The null check lets this run before initVariables has found the progress layout.
            if (mLayoutPB != null)
                mLayoutPB.setVisibility(View.GONE);

            if (timeDBArrayList != null && timeDBArrayList.size() > 0) {
                // Creates a new adapter every time instead of notifying the current one.
                adapterTime = new AdapterTime(mContext, timeDBArrayList);
                mListViewTime.setAdapter(adapterTime);
                mLayoutEmptyState.setVisibility(View.GONE);
            } else {
                mLayoutEmptyState.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    //Use to create menu option for this class
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
    //Use to hide option depend on user type
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        if (GlobleMethods.isUserPremium(getContext())) {
            // Hides the upgrade item for premium users; refreshOptionsMenu makes this check run
            // again.
            menu.findItem(R.id.action_premium).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }

    //Use to refresh the this class ui
    private void refreshOptionsMenu() {
        getActivity().invalidateOptionsMenu();
    }

    //Use to take user on premium features page
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_premium) {
            startActivity(new Intent(getContext(), ActivityFeatures.class));
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public void onResume() {
        // Redraws from the shared static list, which may be null or may still hold rows from
        // earlier. In either case the task's result replaces it when the task finishes.
        showTimes(getActivity());
        refreshOptionsMenu();
        super.onResume();
    }

    //use to fetch list of time in the background
    public class LoadTimesTask extends AsyncTask<Void, Void, ArrayList<TimeDB>> {
        Context mContext;

        public LoadTimesTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            mProgressBar.setVisibility(View.VISIBLE);
            super.onPreExecute();
        }

        @Override
        protected ArrayList<TimeDB> doInBackground(Void... voids) {
            try {
                // Runs off the main thread. Any exception is swallowed and null is returned, which
                // leads to the empty branch below.
                return TimeDB.getTimeList(mContext);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<TimeDB> timeDBArrayList) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mLayoutPB.setVisibility(View.GONE);

                if (timeDBArrayList != null && timeDBArrayList.size() > 0) {
                    // The parameter hides the static field of the same name, so the class name is
                    // needed to assign the field.
                    FragmentTime.timeDBArrayList = timeDBArrayList;
                    showTimes(mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    // After an empty or failed load, the list and adapter are set to non-null
                    // empty objects, so later code that indexes the list or notifies the adapter
                    // does not meet null.
                    FragmentTime.timeDBArrayList = new ArrayList<>();
                    adapterTime = new AdapterTime(mContext, FragmentTime.timeDBArrayList);
                    mListViewTime.setAdapter(adapterTime);
                    // An empty adapter shows the list's empty view (the progress layout) again.
                    mLayoutPB.setVisibility(View.GONE);
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            super.onPostExecute(timeDBArrayList);
        }
    }
}
