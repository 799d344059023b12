/*
 * Hosts three tabs, Jobs, Employer and Message, in a ViewPager linked to a TabLayout, and forwards
 * refresh and search calls to the child fragments it creates. onCreateView finds the views, builds
 * the pager adapter on the child fragment manager, then adds a page listener. By page index, that
 * listener shows or hides two toolbar icons of the hosting activity. The child references are kept
 * in fields so that refreshJobs and applySearch can reach them; both skip any child not yet
 * created.
 */
package com.lorlavik.jobapp.fragments.employer2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseFragment;

import java.util.ArrayList;
import java.util.List;

public class HomeFragment extends BaseFragment {

    //region Private Variables
    private TabLayout tabLayout;
    public ViewPager viewPager;

    private MyJobListFragment jobsFragment;
    private EmployerListFragment employerFragment;

    public MessageListFragment messageFragment;
    //endregion

    //region Private Functions
    private void initViews(View rootView){
        tabLayout = rootView.findViewById(R.id.tabs);
        viewPager = rootView.findViewById(R.id.viewpager);
    }

    private void setupTabs(){
        // The child fragment manager ties the pages to this fragment's lifecycle rather than to
        // the activity's.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager());

        jobsFragment = new MyJobListFragment();
        employerFragment = new EmployerListFragment();

        // The order of addFragment calls fixes the page indices, 0 Jobs, 1 Employer and 2 Message,
        // which onPageSelected relies on.
        adapter.addFragment(jobsFragment, "Jobs");
        adapter.addFragment(employerFragment, "Employer");

        messageFragment = new MessageListFragment();
        adapter.addFragment(messageFragment, "Message");

        viewPager.setAdapter(adapter);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    private void setupPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Page 0 shows both icons; page 1 and any later page show only the second.
                // ViewPager does not call onPageSelected for the initial page, so the icons keep
                // their earlier state until the first page change.
                if(position == 0)
                {
                    getBaseActivity().getRightSecondIcon().setVisibility(View.VISIBLE);
                    getBaseActivity().getRightFirstIcon().setVisibility(View.VISIBLE);
                }
                else if(position == 1)
                {
                    getBaseActivity().getRightSecondIcon().setVisibility(View.VISIBLE);
                    getBaseActivity().getRightFirstIcon().setVisibility(View.GONE);
                }
                else {
                    getBaseActivity().getRightSecondIcon().setVisibility(View.VISIBLE);
                    getBaseActivity().getRightFirstIcon().setVisibility(View.GONE);
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {}
        });
    }

    /**
     * Does nothing before onCreateView has built the tabs.
     */
    public void refreshJobs(){
        if(jobsFragment != null){
            jobsFragment.refresh();
        }
    }


    /**
     * The same query goes to all three lists, so switching tabs keeps the filter.
     */
    public void applySearch(String query)
    {
        if(jobsFragment != null)
        {
            jobsFragment.setSearchQuery(query);
        }
        if(employerFragment != null)
        {
            employerFragment.setSearchQuery(query);
        }
        if(messageFragment != null)
        {
            messageFragment.applySearch(query);
        }
    }
    //endregion

    //region Overridden Functions


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        initViews(rootView);
        setupTabs();
        setupPageListener();

        return rootView;
    }
    //endregion

    //region Adapter Code
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List<BaseFragment> fragments;
        private final List<String> titles;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList<>();
            titles = new ArrayList<>();
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        void addFragment(BaseFragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }
    }
    //endregion
}
