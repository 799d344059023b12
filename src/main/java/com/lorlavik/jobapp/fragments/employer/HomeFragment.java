/*
 * Hosts a three-tab employer home screen: a ViewPager backed by TabPagerAdapter shows
 * JobListFragment, CandidateListFragment and MessageListFragment, and a TabLayout mirrors its
 * pages. onCreateView binds the views, builds the tabs, and then attaches a page listener that
 * switches the host activity's two right toolbar icons for each page. The public child-fragment
 * fields let other code push a search query to all three lists or refresh the candidate list.
 */
package com.lorlavik.jobapp.fragments.employer;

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

    private TabLayout tabLayout;
    /**
     * Public so other code can reach the pager; it is only assigned in bindViews, during
     * onCreateView.
     */
    public ViewPager viewPager;
    private TabPagerAdapter pagerAdapter;

    /**
     * The three child fields are assigned in setupTabs and stay null until onCreateView runs,
     * which is why refreshCandidates and filterFragments check them for null.
     */
    public JobListFragment jobFragment;
    public CandidateListFragment candidateFragment;
    public MessageListFragment messageFragment;


    private void bindViews(View view) {
        tabLayout = view.findViewById(R.id.tabs);
        viewPager = view.findViewById(R.id.viewpager);
        // The first right icon starts hidden, which matches the Jobs page that is shown first.
        getBaseActivity().getRightFirstIcon().setVisibility(View.GONE);
    }


    private void setupTabs() {

        pagerAdapter = new TabPagerAdapter(getChildFragmentManager());
        jobFragment = new JobListFragment();
        // Insertion order fixes the tab positions: Jobs is 0, Candidate is 1 and Message is 2, and
        // onPageSelected relies on these numbers.
        pagerAdapter.addFragment(jobFragment, "Jobs");
        candidateFragment = new CandidateListFragment();
        pagerAdapter.addFragment(candidateFragment, "Candidate");
        messageFragment = new MessageListFragment();
        pagerAdapter.addFragment(messageFragment, "Message");
        viewPager.setAdapter(pagerAdapter);
        // This must follow setAdapter, because the tab layout takes its tabs and their titles from
        // the pager's adapter.
        tabLayout.setupWithViewPager(viewPager);


    }

    private void attachPageListener() {
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }


            // Toggles the toolbar icons for the given page
            @Override
            public void onPageSelected(int position) {
                // Only the Candidate page (position 1) shows both icons; positions 0 and 2 show
                // the second icon and hide the first.
                if (position == 0) {
                    try {
                        getBaseActivity().getRightSecondIcon().setVisibility(View.VISIBLE);
                        getBaseActivity().getRightFirstIcon().setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else if (position == 1) {
                    try {
                        getBaseActivity().getRightSecondIcon().setVisibility(View.VISIBLE);
                        getBaseActivity().getRightFirstIcon().setVisibility(View.VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        getBaseActivity().getRightSecondIcon().setVisibility(View.VISIBLE);
                        getBaseActivity().getRightFirstIcon().setVisibility(View.GONE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public void refreshCandidates() {
        if (candidateFragment != null) {
            candidateFragment.refresh();
        }
    }

    /**
     * Each existing child stores the query; a child whose list adapter does not exist yet keeps
     * the query and applies it the next time it filters its list.
     */
    public void filterFragments(String filter) {
        if (jobFragment != null)
            jobFragment.setSearchQuery(filter);
        if (candidateFragment != null) {
            candidateFragment.setSearchQuery(filter);
        }
        if (messageFragment != null)
            messageFragment.setSearchQuery(filter);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // bindViews must run first, because setupTabs and attachPageListener use viewPager and
        // tabLayout.
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        bindViews(view);
        setupTabs();
        attachPageListener();
        return view;
    }

    /**
     * fragments and titles are parallel lists that addFragment keeps aligned, so index n gives
     * both a page and its tab title, and getCount follows the fragments list.
     */
    class TabPagerAdapter extends FragmentPagerAdapter {

        private final List<Fragment> fragments = new ArrayList<>();
        private final List<String> titles = new ArrayList<>();

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }



        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        public void addFragment(Fragment fragment, String title) {
            fragments.add(fragment);
            titles.add(title);
        }


    }
}
