/*
 * Shows the saved profiles in a list and lets the user add, open or delete them. onCreateView
 * inflates the layout and calls initGloble, which finds the views, wires the listeners and starts
 * LoadProfilesTask. That task reads the profiles off the main thread and stores them in
 * profileInformationArrayList, and loadProfileList then builds a new AdapterProfileList over that
 * list. The add dialog, the delete dialog and the task all change the same list and adapter
 * fields. onResume redraws from whatever the list holds at that moment and also invalidates the
 * options menu.
 */
package com.jaldenor.safephn.frontedview.file_fragments;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.jaldenor.safephn.R;
import com.jaldenor.safephn.dbobj.DatabaseFunctions;
import com.jaldenor.safephn.frontedview.file_activities.ActivityFeatures;
import com.jaldenor.safephn.frontedview.file_activities.ActivityProfile;
import com.jaldenor.safephn.frontedview.file_adapters.AdapterProfileList;
import com.jaldenor.safephn.major_files.CommanVar;
import com.jaldenor.safephn.major_files.GlobleMethods;
import com.jaldenor.safephn.major_files.ProfileInformation;

import java.util.ArrayList;

/**
 * Views are only found in initGloble, so every view field stays null until onCreateView has run.
 */
public class FragmentProfile extends Fragment {
    private ActionBar mActionbar;
    /**
     * Null until a load or an add fills it; the adapter is only created once this list has items.
     */
    private ArrayList<ProfileInformation> profileInformationArrayList;
    private AdapterProfileList adapterProfileList;
    private View mView;
    private TextView mTextViewLoading;
    private ProgressBar mProgressBar;
    private FloatingActionButton mButtonProfile;
    private ListView mListViewProfile;
    private LinearLayout mLayoutEmptyState,mlayoutpb;

    //Use to initialize variable of this class
    public void initGloble() {
        // Looks the views up in mView, so this must run after onCreateView has inflated the
        // layout.
        mTextViewLoading = mView.findViewById(R.id.textview_progress_view);
        mProgressBar = mView.findViewById(R.id.progressss);
        mListViewProfile = mView.findViewById(R.id.list_profile);
        mlayoutpb = mView.findViewById(R.id.alyout_pbp_view);
        mLayoutEmptyState = mView.findViewById(R.id.layout_empty_state_view);
        mButtonProfile = mView.findViewById(R.id.fabutton_view);

        // While the list has no adapter or no rows, the ListView shows the progress layout in its
        // place.
        mListViewProfile.setEmptyView(mlayoutpb);

        mButtonProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //Only allow adding a profile once the app lock pattern is set
                if (GlobleMethods.checkForPattern(getContext())) {
                    alertForName();
                }
                else{
                    GlobleMethods.alerForAppLock(getContext());
                }
            }
        });

        //Use to delete profile onItem Long click
        mListViewProfile.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setMessage(getString(R.string.want_to_delete_profile));
                builder.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Deletes the database row by the item's id before removing the item,
                        // because after remove(position) that index points to another profile.
                        DatabaseFunctions.deleteProfile(profileInformationArrayList.get(position).getId());
                        profileInformationArrayList.remove(position);
                        adapterProfileList.notifyDataSetChanged();
                        // Rebuilds the adapter from the shortened list; if the list is now empty,
                        // the empty-state layout is shown instead.
                        loadProfileList(getActivity());
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
                return true;
            }
        });

        //Use to show profile all data details on single profile data and details
        mListViewProfile.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(getActivity(), ActivityProfile.class);
                // The id is sent as a String, since "" + id turns the number into text.
                intent.putExtra("ProfileId", "" + profileInformationArrayList.get(position).getId());
                intent.putExtra("ProfileName", profileInformationArrayList.get(position).getProfileName());
                // An isActive value of 1 sends true; any other value sends false.
                if (profileInformationArrayList.get(position).getIsActive() == 1) {
                    intent.putExtra("isactive", true);
                } else {
                    intent.putExtra("isactive", false);
                }
                startActivity(intent);
            }
        });
        new LoadProfilesTask(getActivity()).execute();

    }

    /**
     * Casts the host to AppCompatActivity, so hosting this fragment in another kind of activity
     * would throw ClassCastException.
     */
    private ActionBar getActionBar() {
        return ((AppCompatActivity) getActivity()).getSupportActionBar();
    }

    //Use to add new profile
    public void alertForName()
    {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.MyAlertDialogStyle);
        builder.setTitle(getString(R.string.Add_newprofile));
        final EditText input = new EditText(getActivity());
        input.setHint(getString(R.string.profilename));
        input.setPadding(60, 40, 60, 40);
        builder.setView(input);

        builder.setPositiveButton(getActivity().getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Closes the dialog before the input is handled, so an empty name closes it as
                // well and the user must open it again.
                dialog.cancel();
                String name = input.getText().toString().trim();
                // The name is trimmed first, so a name made only of spaces counts as empty and
                // shows the toast.
                if (!name.equals("")) {
                    if (DatabaseFunctions.saveProfile(name, 0)) {
                        // Reads back the record for this name to get the id it was given. If that
                        // record cannot be found, nothing else happens after the save.
                        ProfileInformation prof = DatabaseFunctions.isProfileAlreadyCreated(name);
                        if (prof != null) {
                            // An empty or null list means no adapter exists yet, so the else
                            // branch creates the list and the adapter and attaches them instead of
                            // notifying.
                            if (profileInformationArrayList != null && profileInformationArrayList.size() > 0) {
                                profileInformationArrayList.add(prof);
                                adapterProfileList.notifyDataSetChanged();
                            } else {
                                profileInformationArrayList = new ArrayList<>();

                                profileInformationArrayList.add(prof);
                                adapterProfileList = new AdapterProfileList(getActivity(), profileInformationArrayList);
                                mListViewProfile.setAdapter(adapterProfileList);
                            }
                            mLayoutEmptyState.setVisibility(View.GONE);
                            mlayoutpb.setVisibility(View.GONE);
                            // Stores a starting details row for the new profile id, using the
                            // fixed values shown.
                            DatabaseFunctions.saveProfileDetails(prof.getId(), 0, 0, 0, "Normal");
                            Intent intent = new Intent(getActivity(), ActivityProfile.class);
                            intent.putExtra("ProfileId", "" + prof.getId());
                            intent.putExtra("ProfileName", prof.getProfileName());
                            // Unlike a tap on a list item, this sends no "isactive" extra.
                            getActivity().startActivity(intent);
                        }

                    }
                } else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.profile_name_required), Toast.LENGTH_SHORT).show();
                }
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        builder.create().show();

    }

    //Force to navigate user on features page
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_premium) {
            startActivity(new Intent(getContext(), ActivityFeatures.class));
        }

        // The premium item is still passed on to super after the features screen is started.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        //Reload list of data
        loadProfileList(getActivity());
        // Invalidating the menu makes onPrepareOptionsMenu check the premium status again each
        // time the fragment resumes.
        refreshUI();
        super.onResume();
    }

    //Use to create view of this class
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_profiles, null);
        mActionbar = getActionBar();
        // Writes the title into a shared static field in CommanVar, so other screens that read it
        // see "profiles" once this fragment has been created.
        CommanVar.KEY_APP_NAME = getActivity().getString(R.string.profiles);
        if (mActionbar != null) {
            mActionbar.setTitle(CommanVar.KEY_APP_NAME);
            mActionbar.setSubtitle(null);
        }

        //Set option menu for this fragment
        setHasOptionsMenu(true);
        //variable initialize
        initGloble();
        return mView;
    }

    //Load all profile list
    public void loadProfileList(Context mContext) {
        try {
            // The null check allows this to be called before initGloble has found the progress
            // layout.
            if (mlayoutpb != null)
                mlayoutpb.setVisibility(View.GONE);
            if (profileInformationArrayList != null && profileInformationArrayList.size() > 0) {
                // Creates a new adapter on every call rather than notifying the existing one, so
                // the list is redrawn from scratch.
                adapterProfileList = new AdapterProfileList(mContext, profileInformationArrayList);
                mListViewProfile.setAdapter(adapterProfileList);
                mLayoutEmptyState.setVisibility(View.GONE);
            } else {
                mLayoutEmptyState.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
        }
    }

    //Use to create menu option of this class
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_main, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    //use to hide unnecessary option of user
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        // Premium users do not see the upgrade item. The menu has to be invalidated for this check
        // to run again.
        if (GlobleMethods.isUserPremium(getContext())) {
            menu.findItem(R.id.action_premium).setVisible(false);
        }
        super.onPrepareOptionsMenu(menu);
    }
    @Override
    public void onPause() {
        super.onPause();
    }

    //Use to refresh ui and recreate all option menu
    private void refreshUI() {
        getActivity().invalidateOptionsMenu();
    }
    //Use to collect profile list in the background
    public class LoadProfilesTask extends AsyncTask<Void, Void, ArrayList<ProfileInformation>> {
        Context mContext;

        public LoadProfilesTask(Context mContext) {
            this.mContext = mContext;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the background work, so the view fields must already
            // be set.
            mProgressBar.setVisibility(View.VISIBLE);
            mTextViewLoading.setText("" + getActivity().getString(R.string.loading));
            super.onPreExecute();
        }

        @Override
        protected ArrayList<ProfileInformation> doInBackground(Void... voids) {
            try {
                // Runs off the main thread. If it throws, the task returns null, which
                // onPostExecute handles the same way as an empty result.
                return ProfileInformation.getProfileList(mContext);
            } catch (Exception e) {

            }
            return null;
        }

        @Override
        protected void onPostExecute(ArrayList<ProfileInformation> profileInformationArrayList) {
            try {
                mProgressBar.setVisibility(View.GONE);
                mlayoutpb.setVisibility(View.GONE);
                // An empty or null result leaves the fragment's current list unchanged and only
                // shows the empty state.
                if (profileInformationArrayList != null && profileInformationArrayList.size() > 0) {
                    // The parameter has the same name as the field, so the outer field has to be
                    // written through FragmentProfile.this.
                    FragmentProfile.this.profileInformationArrayList = profileInformationArrayList;
                    loadProfileList(mContext);
                    mLayoutEmptyState.setVisibility(View.GONE);
                } else {
                    mLayoutEmptyState.setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
            }
            super.onPostExecute(profileInformationArrayList);
        }
    }
}
