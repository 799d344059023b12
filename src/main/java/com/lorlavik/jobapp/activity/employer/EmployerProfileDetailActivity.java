/*
 * Shows the logged-in employer's own profile, read from the stored registration JSON: company
 * name, logo, and a five-tab pager. The tabs are Jobs, Details, Images, Reviews and Map, and every
 * tab except Jobs receives the company id as EMP_ID. A label above the pager shows a count for the
 * selected tab, chosen by tab position. It is refreshed on page changes and once, 500 ms after
 * setup, for the initial page. The toolbar back icon closes the screen, and the edit icon reopens
 * the profile form.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.fragments.employer.EmpDetailsFragment;
import com.lorlavik.jobapp.fragments.employer.JobListFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerImagesFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerMapFragment;
import com.lorlavik.jobapp.fragments.employer2.EmployerReviewFragment;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.util.ArrayList;
import java.util.List;

public class EmployerProfileDetailActivity extends BaseActivity {

    /**
     * Set to whichever fragment the adapter last created in getItem. Because the pager also
     * creates neighbouring pages, this is not necessarily the visible tab.
     */
    private  BaseFragment currentFragment;

    private TabLayout tabLayout;
    private ViewPager viewPager;
    private TextView nameText;
    private ImageView profileImageView;
    private FloatingActionButton messageButton;
    EmployerAuthResponse employerData;
    private TextView visitCountText;
    /**
     * Counts read when the label text is built; within this class they are only ever the initial
     * zero.
     */
    public static Integer activeJobCount=0, reviewCount=0, imageCount=0;
    private ProfilePagerAdapter pagerAdapter;
    /**
     * Index of the selected tab, kept so refreshVisitCount can redraw the label for it.
     */
    Integer currentPage=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_details);
        initViews();
        loadProfile();
        initExtras();
    }

    private void initViews() {
        showRightFirstIcon(R.drawable.icons_edit_white);
        showMenuIcon(R.drawable.icons_back_white);
        showTitle("Profile");

        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewpager);
        nameText = findViewById(R.id.txt_name);
        profileImageView = findViewById(R.id.img_profile);
        visitCountText = findViewById(R.id.txt_visit_count);
        messageButton = findViewById(R.id.btn_message);
        messageButton.setVisibility(View.GONE);
    }

    private void loadProfile() {
        employerData = new com.google.gson.Gson().fromJson(getJobApp()
                .getPreferences().getRegister(), EmployerAuthResponse.class);


        // String concatenation turns the company name into text even when the getter returns null.
        showTitle(""+employerData.getEmployerDetails().getCompanyName());

        if (!StringUtils.isEmpty(employerData.getEmployerDetails().getCompanyLogo())) {

            RequestCreator requestCreator = Picasso.get()
                    .load(employerData.getEmployerDetails().getCompanyLogo());
            requestCreator.placeholder(R.drawable.icons_profile);
            requestCreator.into(profileImageView);
        }
        nameText.setText(StringUtils.nullToEmpty(employerData.getEmployerDetails().getCompanyName()));


        // The order of addFragment calls fixes the tab positions 0 to 4 that showVisitCount relies
        // on.
        pagerAdapter = new ProfilePagerAdapter(getSupportFragmentManager());
        Bundle bundle = new Bundle();
        bundle.putString("EMP_ID", employerData.getEmployerDetails().getCompanyId());
        pagerAdapter.addFragment(new JobListFragment(), "Jobs");
        EmpDetailsFragment details = new EmpDetailsFragment();
        details.setArguments(bundle);
        pagerAdapter.addFragment(details, "Details");
        EmployerImagesFragment imagesFragment = new EmployerImagesFragment();
        imagesFragment.setArguments(bundle);
        pagerAdapter.addFragment(imagesFragment, "Images");
        EmployerReviewFragment reviewFragment = new EmployerReviewFragment();
        reviewFragment.setArguments(bundle);
        pagerAdapter.addFragment(reviewFragment, "Reviews");

        EmployerMapFragment mapFragment = new EmployerMapFragment();
        mapFragment.setArguments(bundle);
        pagerAdapter.addFragment(mapFragment, "Map");
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setupWithViewPager(viewPager);


        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage=position;
                showVisitCount(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // onPageSelected does not fire for the page shown first, so the label for page 0 is drawn
        // here after a short delay.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshVisitCount();
            }
        },500);
    }

    /**
     * The label is hidden first and made visible only for positions 0 to 4. Any other position, or
     * an exception while reading employer details, leaves it hidden.
     */
    private void showVisitCount(int position) {

        visitCountText.setVisibility(View.GONE);
        try {
            if(position == 0){
                visitCountText.setText("Active Jobs: "+activeJobCount);
                visitCountText.setVisibility(View.VISIBLE);
            }
            else if(position == 1){
                visitCountText.setText("Profile Visit: "+employerData.getEmployerDetails().ProfileViews);
                visitCountText.setVisibility(View.VISIBLE);
            }
            else if(position == 2){
                visitCountText.setText("Images: "+imageCount+"  Image Visit: "+employerData.getEmployerDetails().ImageViews);
                visitCountText.setVisibility(View.VISIBLE);
            }
            else if(position == 3){
                visitCountText.setText("Reviews: "+reviewCount);
                visitCountText.setVisibility(View.VISIBLE);
            }
            else if(position == 4){
                visitCountText.setText("Map Views: "+employerData.getEmployerDetails().MapViews);
                visitCountText.setVisibility(View.VISIBLE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }


    }

    @Override
    public void openDrawer() {
       finish();
    }

    @Override
    public void onRightFirstClick() {
        // The edit icon reopens the profile form with FROM_MENU set to "MENU".
        startActivity(new Intent(this, EmployerProfileActivity.class).putExtra("com.lorlavik.jobapp.FROM_MENU", "MENU"));
    }

    private void initExtras() {

    }

    /**
     * Holds fragments and titles in two parallel lists that addFragment keeps index-aligned, so
     * the title at position n belongs to the fragment at position n.
     */
    class ProfilePagerAdapter extends FragmentPagerAdapter{
        private final List<BaseFragment> fragments = new ArrayList<>();
        private final List<String> fragmentTitles = new ArrayList<>();

        public ProfilePagerAdapter(FragmentManager fm) {
            super(fm);

        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return fragmentTitles.get(position);
        }

        @Override
        public Fragment getItem(int position)
        {
            currentFragment=	fragments.get(position);
            return fragments.get(position);
        }

        public void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            fragmentTitles.add(title);
        }
    }

    public void refreshVisitCount() {
        showVisitCount(currentPage);

    }


}
