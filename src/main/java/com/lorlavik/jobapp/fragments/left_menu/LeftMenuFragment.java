/*
 * Builds the navigation drawer panel: a header with the signed-in user's name, photo or logo and
 * profile-visit count, above a list of menu rows chosen by user type. onCreate loads the title
 * arrays from resources. onCreateView then inflates the layout, fills the adapter with job-seeker
 * or employer rows and binds the header from the stored registration JSON. The host must call
 * setDrawerItemListener and setupDrawer before any row is tapped, because a tap forwards its
 * position to that listener and closes the drawer view that setupDrawer found. When the header
 * image fails to load, a prompt to complete the profile appears, at most once per 15 days after it
 * is dismissed.
 */
package com.lorlavik.jobapp.fragments.left_menu;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.NavMenuItem;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class LeftMenuFragment extends BaseFragment  {

    /**
     * Milliseconds in a day, 1000*60*60*24 = 86,400,000, which fits in int arithmetic before
     * widening to long; it turns the time since the popup was dismissed into whole days.
     */
    private static long oneDayMillis = 1000 * 60 * 60 * 24;
    /**
     * Filled from resources in onCreate and shared by every instance; it stays null until then, so
     * calling jobSeekerNavItems earlier throws.
     */
    private static String[] navTitles;
    /**
     * Icons for the job-seeker rows, matched by index to navTitles; the title array must have at
     * most these six entries or jobSeekerNavItems throws ArrayIndexOutOfBoundsException.
     */
    private static Integer[] navIcons = { R.drawable.ic_profile, R.drawable.ic_changenumber,
            R.drawable.ic_notification, R.drawable.ic_job_status, R.drawable.ic_invite,
            R.drawable.ic_help_about };
    public AppCompatImageView profileImageView;
    public ProgressBar progressBar;
    public NavDrawerAdapter adapter;
    public DrawerLayout drawerLayout;
    /**
     * Employer counterpart of navTitles, also set in onCreate.
     */
    private static String[] employerNavTitles;
    /**
     * Eight employer icons paired by index with employerNavTitles, under the same length rule.
     */
    private static Integer[] employerNavIcons = {R.drawable.ic_profile, R.drawable.ic_job_post,R.drawable.ic_image_upload,R.drawable.ic_changenumber, R.drawable.ic_notification,
            R.drawable.ic_review,R.drawable.ic_invite,R.drawable.ic_help_about};
    private ActionBarDrawerToggle drawerToggle;

    /**
     * Receives row taps; it must be set before the first tap, because onItemClick calls it without
     * a null check.
     */
    private DrawerItemListener drawerItemListener;
    /**
     * Drawer panel found by setupDrawer; closeDrawer needs this view to know which drawer to
     * close.
     */
    private View drawerView;
    /**
     * Host context saved in onAttach and used to build the dialogs and intents.
     */
    private Context context;
    private TextView userNameView, designationView, appVersionView, profileCountView;
    /**
     * Profile-visit count from the employer record; it stays empty for job seekers, which keeps
     * the count row hidden.
     */
    private String profileViews = "";



    public LeftMenuFragment() {
    }

    /**
     * Pairs each title with the icon at the same index, in resource order, to make visible and
     * unselected rows; a row's index here is the position DrawerItemListener receives.
     */
    public static List<NavMenuItem> jobSeekerNavItems() {
        List<NavMenuItem> data = new ArrayList<>();
        for (int i = 0; i < navTitles.length; i++) {
            NavMenuItem current = new NavMenuItem();
            current.setVisible(true);
            current.setTitle(navTitles[i]);
            current.setIcon(navIcons[i]);
            current.setSelected(false);
            data.add(current);
        }
        return data;
    }

    /**
     * Same pairing as jobSeekerNavItems, applied to the employer arrays.
     */
    private static List<NavMenuItem> employerNavItems() {
        List<NavMenuItem> data = new ArrayList<>();
        for (int i = 0; i < employerNavTitles.length; i++) {
            NavMenuItem current = new NavMenuItem();
            current.setVisible(true);
            current.setTitle(employerNavTitles[i]);
            current.setIcon(employerNavIcons[i]);
            current.setSelected(false);
            data.add(current);
        }
        return data;
    }

    /* fills the header from the stored profile */
    private void bindProfileHeader() {
        // Fallback passed to Picasso when the stored record has no non-empty image or logo; only
        // the onError path below can lead to the profile dialog.
        String profileImage = "URLError";
        String designation;
        String userName;

        // User type 1 reads the registration JSON as a job-seeker ProfileResponse, and any other
        // value reads it as an EmployerAuthResponse, so the stored JSON must match the stored
        // type.
        if (getJobApp().getPreferences().getUserType() == 1) {
            ProfileResponse response = new Gson().fromJson(
                    getJobApp().getPreferences().getRegister(), ProfileResponse.class);

            if (response.getData().getProfileImage() != null
                    && !response.getData().getProfileImage().isEmpty()) {
                profileImage = response.getData().getProfileImage();
            }
            designation = response.getData().getDesignation();
            userName = response.getData().getName();

        }
         else {
            EmployerAuthResponse response = new Gson().fromJson(getJobApp().getPreferences()
                    .getRegister(), EmployerAuthResponse.class);

            if (response.getEmployerDetails().getCompanyLogo() != null
                    && !response.getEmployerDetails().getCompanyLogo().isEmpty()) {
                profileImage = response.getEmployerDetails().getCompanyLogo();
            }
            designation = response.getEmployerDetails().getCompanyRecruiterDesignation();
            userName = response.getEmployerDetails().getCompanyRecruiterName();
            // Only the employer branch sets the visit count.
            profileViews = response.getEmployerDetails().ProfileViews;
        }

        RequestCreator creator = Picasso.get().load(profileImage);
        // The placeholder shows while the image loads and stays in place if loading fails.
        creator.placeholder(R.drawable.icons_profile);
        creator.into(profileImageView, new Callback() {
            @Override
            public void onError(Exception e) {

                // Ask again only when never asked or at least 15 days have passed.
                if (getJobApp().getPreferences().getPopUpTime() == 0) {
                    showCompleteProfileDialog();
                } else {
                    // Integer division floors to whole days: a dismissal 20 days ago gives 20 and
                    // the dialog shows, while one 14 days and 23 hours ago gives 14 and it stays
                    // hidden.
                    int day = (int) ((System.currentTimeMillis() - getJobApp().getPreferences().getPopUpTime()) / oneDayMillis);
                    if (day >= 15) {
                        showCompleteProfileDialog();
                    }
                }


            }

            @Override
            public void onSuccess() {
            }

        });
        designationView.setText(designation);
        // The designation text is set, but this view is always hidden here.
        designationView.setVisibility(View.GONE);
        userNameView.setText(StringUtils.formatName(userName));

        appVersionView.setText("App Version - 2.0.2.4");
        profileCountView.setText("Profile Visit: " + StringUtils.formatCount(profileViews));
        // The row starts GONE in onCreateView and becomes visible only for a non-empty count; its
        // label text is set either way.
        if(!StringUtils.isEmpty(profileViews))
        {
            profileCountView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Shows the same non-cancelable popup layout for both user types, which differ only in the
     * message and in the profile activity that submit opens; the user must tap close or submit to
     * leave it.
     */
    private void showCompleteProfileDialog() {
        if (getJobApp().getPreferences().getUserType() == 1) {
            final Dialog dialog = new Dialog(context, R.style.Theme_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.new_custom_popup);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
            textViewMessage.setText(getResources().getString(R.string.jobseekerProfileMessage));
            ImageView imgViewCancel = dialog.findViewById(R.id.appCompatImageViewClose);
            imgViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both buttons record the current time, which restarts the 15-day wait checked
                    // in bindProfileHeader.
                    getJobApp().getPreferences().setPopUpTime(System.currentTimeMillis());
                    dialog.dismiss();
                }
            });

            Button submitButton = dialog.findViewById(R.id.ButtonSubmit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getJobApp().getPreferences().setPopUpTime(System.currentTimeMillis());
                    // Opens the first job-seeker profile step, then dismisses the dialog.
                    startActivity(new Intent(context, JobSeekerProfileActivityStepOne.class));
                    dialog.dismiss();
                }
            });
            dialog.show();
        } else {
            final Dialog dialog = new Dialog(context, R.style.Theme_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.new_custom_popup);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            TextView textViewMessage = dialog.findViewById(R.id.textViewMessage);
            textViewMessage.setText(getResources().getString(R.string.empProfileMessage));
            ImageView imgViewCancel = dialog.findViewById(R.id.appCompatImageViewClose);
            imgViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getJobApp().getPreferences().setPopUpTime(System.currentTimeMillis());
                    dialog.dismiss();
                }
            });

            Button submitButton = dialog.findViewById(R.id.ButtonSubmit);
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getJobApp().getPreferences().setPopUpTime(System.currentTimeMillis());
                    // The employer path opens the first employer profile screen.
                    startActivity(new Intent(context, EmployerProfileActivityOne.class));
                    dialog.dismiss();
                }
            });


            dialog.show();
        }

    }

    /**
     * Attaches a click listener that does nothing, so taps on the photo are consumed without any
     * action.
     */
    private void setupProfileImageClick() {
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    public void setDrawerItemListener(DrawerItemListener drawerItemListener) {
        this.drawerItemListener = drawerItemListener;
    }

    /**
     * Call only while the fragment is attached, because getActivity() must be non-null. fragmentId must
     * identify the drawer view inside that host, because item taps pass this view to
     * drawerLayout.closeDrawer.
     */
    public void setupDrawer(int fragmentId, DrawerLayout drawerLayout,
                            Toolbar toolbar) {

        // Looked up in the host activity, not in this fragment's layout.
        drawerView = Objects.requireNonNull(getActivity()).findViewById(fragmentId);
        this.drawerLayout = drawerLayout;
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar,
                R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                // Rebinding every row on open and on close picks up any visibility, selection or
                // badge changes made in the meantime, and invalidateOptionsMenu lets the activity
                // rebuild its toolbar menu for the new drawer state.
                adapter.notifyDataSetChanged();
                Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                adapter.notifyDataSetChanged();
                Objects.requireNonNull(getActivity()).invalidateOptionsMenu();
            }
        };
        // setDrawerListener replaces any listener already registered, which leaves the toggle as
        // the only one.
        this.drawerLayout.setDrawerListener(drawerToggle);

        // syncState is posted so that it runs after the drawer has laid out and restored its open
        // state, which lets the toolbar icon match that state.
        this.drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Titles are loaded here, before onCreateView builds the rows that read them; getActivity
        // is non-null at this point because the fragment is attached.
        navTitles = Objects.requireNonNull(getActivity()).getResources().getStringArray(
                R.array.nav_item_activity_titles);
        employerNavTitles = getActivity().getResources().getStringArray(R.array.nav_item_emp_titles);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        View layout = inflater.inflate(R.layout.fragment_navigation_drawer,
                container, false);

        RecyclerView recyclerView = layout
                .findViewById(R.id.drawerList);

        userNameView = layout.findViewById(R.id.txtUserName);
        progressBar = layout.findViewById(R.id.progress_bar);
        profileImageView = layout
                .findViewById(R.id.imgProfile);
        designationView = layout
                .findViewById(R.id.txtUserDesignation);

        appVersionView = layout
                .findViewById(R.id.txt_app_version);
        profileCountView = layout
                .findViewById(R.id.txt_pofile_count);
        // Stays hidden until bindProfileHeader finds a visit count.
        profileCountView.setVisibility(View.GONE);

        // Uses the same user-type test as bindProfileHeader, so the list and the header describe
        // the same kind of account.
        if (getJobApp().getPreferences().getUserType() == 1) {
            adapter = new NavDrawerAdapter(getActivity(), jobSeekerNavItems());
        } else {
            adapter = new NavDrawerAdapter(getActivity(), employerNavItems());
        }

        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), recyclerView,

                new RecyclerClickListener() {

                    @Override
                    public void onItemClick(View view, int position) {
                        // The position is the adapter position from RecyclerTouchListener; closing
                        // the drawer afterwards fires onDrawerClosed, which rebinds the list.
                        drawerItemListener.onDrawerItemSelected(view, position);
                        drawerLayout.closeDrawer(drawerView);
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                    }
                }));

        // The adapter and header views must be assigned before bindProfileHeader runs, because it
        // writes to them and starts the image load.
        initRecyclerHooks();
        bindProfileHeader();
        setupProfileImageClick();
        return layout;
    }

    private void initRecyclerHooks() {
    }



    /**
     * Turns raw touches on the list into taps: it feeds each intercepted event to a
     * GestureDetector and reports the row under the finger.
     */
    public static class RecyclerTouchListener implements RecyclerView.OnItemTouchListener {

        private GestureDetector gestureDetector;
        private RecyclerClickListener clickListener;

        RecyclerTouchListener(Context context, final RecyclerView recyclerView,
                              final RecyclerClickListener clickListener) {
            this.clickListener = clickListener;
            gestureDetector = new GestureDetector(context,
                    new GestureDetector.SimpleOnGestureListener() {
                        @Override
                        public boolean onSingleTapUp(MotionEvent e) {
                            // Returning true marks the up event that ends a single tap, and that
                            // is the only event for which onInterceptTouchEvent reports a click.
                            return true;
                        }

                        @Override
                        public void onLongPress(MotionEvent e) {
                            // Long presses report the layout position while clicks report the
                            // adapter position; the two differ only while the list has adapter
                            // changes still pending.
                            View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                            if (child != null && clickListener != null) {
                                clickListener.onItemLongClick(child,
                                        recyclerView.getChildLayoutPosition(child));
                            }
                        }
                    });
        }

        @Override
        public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
            View child = rv.findChildViewUnder(e.getX(), e.getY());
            // The detector is consulted only when a row is under the event and a listener exists,
            // so touches over empty space never reach it.
            if (child != null && clickListener != null
                    && gestureDetector.onTouchEvent(e)) {
                clickListener.onItemClick(child, rv.getChildAdapterPosition(child));
            }
            // Never intercepts, so the list keeps scrolling and the row views still receive their
            // events.
            return false;
        }

        @Override
        public void onTouchEvent(RecyclerView rv, MotionEvent e) {
        }

        @Override
        public void onRequestDisallowInterceptTouchEvent(boolean b) {

        }
    }

    /**
     * Callbacks from RecyclerTouchListener, given the touched row view and its position.
     */
    public interface RecyclerClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    /**
     * Implemented by the host to react to a chosen menu row; the position indexes the list built
     * from the title arrays.
     */
    public interface DrawerItemListener {
        void onDrawerItemSelected(View view, int position);
    }

}
