/*
 * Displays one employer in a five-tab pager (jobs, details, images, reviews, map), with a header
 * showing the logo, the name and a count label for the current tab. onCreate reads the intent
 * extras. When a serialized employer is passed, the tabs are built from it at once; otherwise the
 * employer is fetched from the server by EMP_ID and the tabs are built from the response. Both
 * builders add the fragments in the same order, and updateVisitLabel and the "Popup" jump to the
 * reviews tab depend on that order. The label combines visit counts stored on this activity with
 * static counts held by EmployerProfileDetailActivity, and it is redrawn on each page change and
 * once after a short delay.
 */
package com.lorlavik.jobapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.fragments.employer.EmpDetailsFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerImagesFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerJobListFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerMapFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerReviewFragment;
import com.lorlavik.jobapp.model.EmployerDetailsResponse;
import com.lorlavik.jobapp.model.EmployerListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class EmployerDetailActivity extends BaseActivity {

    private TabLayout tabLayout;
    private ViewPager pager;
    private TabPagerAdapter tabAdapter;

    private ImageView profileImage;
    private TextView nameView;
    private FloatingActionButton chatButton;
    private TextView visitCountView;
    /**
     * Index of the page last reported by onPageSelected. It starts at 0, the jobs tab, and
     * refreshVisitLabel redraws the label for it.
     */
    Integer currentTab = 0;
    /**
     * profileVisits, imageVisits and mapVisits are copied from the employer's view counts by
     * whichever setup method runs, and updateVisitLabel shows them as text.
     */
    String profileVisits = "";
    String imageVisits = "";
    String mapVisits = "";

    /**
     * Set only from the "DETAILS" intent extra. The chat button's click handler reads the company
     * id from it.
     */
    private EmployerListResponse.Employer employer;
    /**
     * employerId is sent as empId in every request body. A fromSource of "Popup" opens the reviews
     * tab after setup.
     */
    private String employerId = "", fromSource = "";

    private void setupListeners() {
        // Opens the chat screen with an empty chat id, a default "Hello" message and the
        // employer's company id as the user id.
        chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EmployerDetailActivity.this, ChatListingActivity.class);
                intent.putExtra("CHAT_ID", "");
                intent.putExtra("MESSAGE", "Hello");
                intent.putExtra("USER_ID", "" + employer.getCompanyId());
                startActivity(intent);
            }
        });


        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The position is stored so that the delayed refresh and any later refresh redraw
                // the label for the page actually shown.
                currentTab = position;
                updateVisitLabel(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        // Redraws the label once, 500 ms after onCreate, using whatever tab and counts are current
        // then. setupFromResponse does not draw the label itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshVisitLabel();
            }
        }, 500);
    }

    /**
     * Posts the same body as the details request to the visit-count endpoint. It does nothing when
     * offline, and the reply and any error are only logged, so no label changes.
     */
    private void fetchVisitCounts() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        dataManager.postJson(ApiUrls.VISIT_COUNT, buildEmployerRequest(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String msg, int code) {
                Log.e("Res", msg);
            }

            @Override
            public void onSuccess(String response) {
                Log.e("Res", response);
            }
        });
    }

    /**
     * Sets the label text by tab index: 0 jobs, 1 details, 2 images, 3 reviews, 4 map, matching
     * the order in which fragments are added. The label is hidden first, so any other index leaves
     * it hidden. For example, index 0 with activeJobCount 0 stays hidden, while index 3 shows the
     * static review count.
     */
    private void updateVisitLabel(int position) {
        visitCountView.setVisibility(View.GONE);
        try {
            if (position == 0) {
                if (EmployerProfileDetailActivity.activeJobCount == 0) {
                    visitCountView.setVisibility(View.GONE);
                } else {
                    visitCountView.setText("Active Jobs: " + EmployerProfileDetailActivity.activeJobCount);
                    visitCountView.setVisibility(View.VISIBLE);
                }
            } else if (position == 1) {
                visitCountView.setText("Profile Visit: " + profileVisits);
                visitCountView.setVisibility(View.VISIBLE);
            } else if (position == 2) {
                visitCountView.setText("Images: " + EmployerProfileDetailActivity.imageCount + "  Image Visit: " + imageVisits);
                visitCountView.setVisibility(View.VISIBLE);
            } else if (position == 3) {
                visitCountView.setText("Reviews: " + EmployerProfileDetailActivity.reviewCount);
                visitCountView.setVisibility(View.VISIBLE);
            } else if (position == 4) {
                visitCountView.setText("Map Views: " + mapVisits);
                visitCountView.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Used when no employer came in the intent: fetches details by employerId and builds the tabs
     * in the callback. When offline it shows a dialog and returns, leaving the pager without an
     * adapter.
     */
    private void fetchEmployerDetails() {
        // Chat needs the employer passed in the intent; without one the button stays hidden.
        chatButton.setVisibility(View.GONE);
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        progressDialog.show();
        dataManager.postJson(ApiUrls.EMPLOYER_DETAILS, buildEmployerRequest(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String msg, int code) {
                Log.e("Res", msg);
                // On error the spinner closes but no tabs are built, so the pager stays empty.
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.e("Res", response);
                // The response is parsed with Gson, and the tabs are built before the spinner is
                // dismissed.
                EmployerDetailsResponse detailsResponse = new Gson().fromJson(response, EmployerDetailsResponse.class);
                setupFromResponse(detailsResponse);
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Request body shared by the details and visit-count calls; employerId must already be set. On
     * an exception the method returns null.
     */
    private StringEntity buildEmployerRequest() {
        StringEntity entity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", getJobApp().getPreferences().getAccessToken());
            jsonObject.put("empId", employerId);
            jsonObject.put("type", "1");
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Must run before either setup method, since both use these views.
     */
    private void bindViews() {
        tabLayout = findViewById(R.id.tabs);
        pager = findViewById(R.id.viewpager);
        nameView = findViewById(R.id.txt_name);
        profileImage = findViewById(R.id.img_profile);
        showMenuIcon(R.drawable.icons_back_white);
        chatButton = findViewById(R.id.btn_message);
        visitCountView = findViewById(R.id.txt_visit_count);
    }

    /**
     * Builds all five tabs from the intent's employer without a network call. Every fragment
     * receives the same Bundle, which holds the company id under "EMP_ID" and the employer under
     * "EMP_DETAILS".
     */
    private void setupFromEmployer() {
        Bundle args = new Bundle();
        args.putString("EMP_ID", employer.getCompanyId());
        args.putSerializable("EMP_DETAILS", employer);
        // employerId is assigned here, before fetchVisitCounts below builds its request body from
        // it.
        employerId = employer.getCompanyId();

        EmployerJobListFragment jobListFragment = new EmployerJobListFragment();
        jobListFragment.setArguments(args);
        tabAdapter.addFragment(jobListFragment, "Jobs");
        showTitle("" + employer.getCompanyName());

        if (!StringUtils.isEmpty(employer.getCompanyLogo())) {
            RequestCreator creator = Picasso.get()
                    .load(employer.getCompanyLogo());
            creator.placeholder(R.drawable.icons_profile);
            creator.into(profileImage);
        }
        nameView.setText(StringUtils.capitalize(employer.getCompanyName()));

        profileVisits = employer.totalViews;
        imageVisits = employer.ImageViews;
        mapVisits = employer.MapViews;


        EmpDetailsFragment detailsFragment = new EmpDetailsFragment();
        detailsFragment.setArguments(args);
        tabAdapter.addFragment(detailsFragment, "Details");

        EmployerImagesFragment imageFragment = new EmployerImagesFragment();
        imageFragment.setArguments(args);
        tabAdapter.addFragment(imageFragment, "Images");


        EmployerReviewFragment reviewFragment = new EmployerReviewFragment();
        reviewFragment.setArguments(args);
        tabAdapter.addFragment(reviewFragment, "Reviews");

        EmployerMapFragment mapFragment = new EmployerMapFragment();
        mapFragment.setArguments(args);
        tabAdapter.addFragment(mapFragment, "Map");

        pager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(pager);
        fetchVisitCounts();
        // Only this path draws the label at once. currentTab is still 0 here, so the label shows
        // the active job count or stays hidden.
        updateVisitLabel(currentTab);
        // Index 3 is the reviews tab, given the add order above.
        if (fromSource.equals("Popup"))
            tabLayout.getTabAt(3).select();
    }

    /**
     * Builds the same five tabs as setupFromEmployer, but from the server response. The employer
     * object goes into the shared Bundle under "EMP_DETAILS_CHAT" rather than "EMP_DETAILS", and
     * the chat button stays hidden.
     */
    private void setupFromResponse(EmployerDetailsResponse detailsResponse) {
        chatButton.setVisibility(View.GONE);
        Bundle args = new Bundle();
        args.putString("EMP_ID", detailsResponse.getEmployerDetails().getCompanyId());
        args.putSerializable("EMP_DETAILS_CHAT", detailsResponse.getEmployerDetails());

        EmployerJobListFragment jobListFragment = new EmployerJobListFragment();
        jobListFragment.setArguments(args);
        tabAdapter.addFragment(jobListFragment, "Jobs");
        showTitle("" + detailsResponse.getEmployerDetails().getCompanyName());

        if (!StringUtils.isEmpty(detailsResponse.getEmployerDetails().getCompanyLogo())) {
            RequestCreator creator = Picasso.get()
                    .load(detailsResponse.getEmployerDetails().getCompanyLogo());
            creator.placeholder(R.drawable.icons_profile);
            creator.into(profileImage);
        }
        profileVisits = detailsResponse.getEmployerDetails().totalViews;
        imageVisits = detailsResponse.getEmployerDetails().ImageViews;
        mapVisits = detailsResponse.getEmployerDetails().MapViews;

        nameView.setText(StringUtils.capitalize(detailsResponse.getEmployerDetails().getCompanyName()));
        EmpDetailsFragment detailsFragment = new EmpDetailsFragment();
        detailsFragment.setArguments(args);
        tabAdapter.addFragment(detailsFragment, "Details");
        EmployerImagesFragment imageFragment = new EmployerImagesFragment();
        imageFragment.setArguments(args);
        tabAdapter.addFragment(imageFragment, "Images");
        EmployerReviewFragment reviewFragment = new EmployerReviewFragment();
        reviewFragment.setArguments(args);
        tabAdapter.addFragment(reviewFragment, "Reviews");
        EmployerMapFragment mapFragment = new EmployerMapFragment();
        mapFragment.setArguments(args);
        tabAdapter.addFragment(mapFragment, "Map");

        // All five fragments are added before the adapter is attached, so the pager sees the full
        // count when it first reads it.
        pager.setAdapter(tabAdapter);
        tabLayout.setupWithViewPager(pager);
        fetchVisitCounts();
        if (fromSource.equals("Popup"))
            tabLayout.getTabAt(3).select();
    }

    /**
     * Creates the empty tab adapter on the support fragment manager. It must exist before either
     * setup method adds fragments.
     */
    private void setupAdapter() {
        showTitle("Employer Details");
        tabAdapter = new TabPagerAdapter(getSupportFragmentManager());
    }

    /**
     * Redraws the label for the current tab; the delayed runnable in setupListeners calls it.
     */
    public void refreshVisitLabel() {
        updateVisitLabel(currentTab);
    }

    /*
        OVERRIDDEN METHODS
    */
    @Override
    public void openDrawer() {
        // Finishes the activity; bindViews shows a back icon for this menu action.
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onCreate(Bundle in) {
        super.onCreate(in);
        setContentView(R.layout.activity_employer_details);

        // The extras are optional: "DETAILS" carries a serialized employer, "EMP_ID" the id to
        // fetch when no employer is passed, and "From" the source screen.
        if (getIntent().hasExtra("DETAILS"))
            employer = (EmployerListResponse.Employer) getIntent().getSerializableExtra("DETAILS");

        if (getIntent().hasExtra("EMP_ID"))
            employerId = getIntent().getStringExtra("EMP_ID");

        if (getIntent().hasExtra("From"))
            fromSource = getIntent().getStringExtra("From");

        // The order matters: views are bound and the adapter created before either setup path
        // runs, and the listeners are attached last.
        bindViews();
        setupAdapter();
        if (employer != null)
            setupFromEmployer();
        else
            fetchEmployerDetails();
        setupListeners();
    }

    /**
     * Fragment pager backed by two parallel lists, so index i in each list is the same page;
     * addFragment appends to both.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragmentList = new ArrayList<>();
        private final List<String> titleList = new ArrayList<>();

        public TabPagerAdapter(FragmentManager manager) {
            super(manager);
        }

        @Override
        public int getCount() {
            return fragmentList.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titleList.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the instance built by the setup methods rather than creating a new one.
            return fragmentList.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragmentList.add(fragment);
            titleList.add(title);
        }
    }
}
