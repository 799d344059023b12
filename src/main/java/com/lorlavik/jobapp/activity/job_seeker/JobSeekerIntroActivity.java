/*
 * Runs a full-screen, four-slide intro for job seekers that advances by itself and ends with a
 * button to the first profile step. A Timer fires every three seconds on its own thread and hands
 * each tick to a main-thread Handler. The Handler moves the ViewPager and stops the timer after
 * the last slide. A page listener shows the Go button only on the final slide.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.viewpager.widget.ViewPager;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.adapter.IntroPagerAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.pixelcan.inkpageindicator.InkPageIndicator;

import java.util.Timer;
import java.util.TimerTask;

public class JobSeekerIntroActivity extends BaseActivity {
    IntroPagerAdapter pagerAdapter;
    ViewPager viewPager;
    InkPageIndicator pageIndicator;
    Button goButton;
    public Timer slideTimer;
    /**
     * This is the index of the next page to select, and it is read and incremented only inside
     * advancePage on the main thread.
     */
    private int currentPage = 0;

    private void setupSlides() {
        // The three arrays are parallel, so entry i of each makes slide i, and all three must keep
        // the same length.
        String titles[] = {"Search Jobs", "Employer Image", "Google Location", "Chat"};
        String descriptions[] = {"Search Your Dream Job Based on Your Role & Location", "View Images of the Employee Before you go on a Job interview", "Locate Google Location of the Company before you go for interview","Have Real time Conversation Get in touch with Employers Instantly"};
        int resourceIds[] = {R.drawable.jobseeker_intro_1, R.drawable.jobseeker_intro_2, R.drawable.emp_intro_3,R.drawable.jobseeker_intro_3};
        pagerAdapter.setItems(titles, descriptions, resourceIds);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay ahead of it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_intro);
        goButton = findViewById(R.id.btnGo);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        viewPager = findViewById(R.id.pager);
        viewPager.setAdapter(pagerAdapter);
        pageIndicator = findViewById(R.id.indicator);
        pageIndicator.setViewPager(viewPager);
        setupSlides();
        // The Handler is bound to the main thread. The Timer runs on its own thread, so it posts
        // advancePage here before touching the ViewPager.
        final Handler handler = new Handler();
        final Runnable advancePage = new Runnable() {
            public void run() {

                // The first tick selects page 0, which is already shown, so visible advances begin
                // at 6 s. Ticks two to four select pages 1, 2 and 3, and once currentPage reaches
                // the adapter's count the timer is cancelled.
                if (currentPage == pagerAdapter.getCount()) {
                    slideTimer.cancel();
                }

                viewPager.setCurrentItem(currentPage++, true);
            }
        };
        // This will create a new Timer that executes every
        // 3000ms
        slideTimer = new Timer();
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(advancePage);
            }
        }, 3000, 3000);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Index 3 is the fourth and last slide set up above, so adding or removing slides
                // means changing this number.
                if (3 == viewPager.getCurrentItem()) {
                    goButton.setVisibility(View.VISIBLE);
                } else {
                    goButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(JobSeekerIntroActivity.this, JobSeekerProfileActivityStepOne.class));
                // The timer is cancelled here as well because the user can leave before it reaches
                // the end. Finishing keeps Back from returning to the intro.
                slideTimer.cancel();
                JobSeekerIntroActivity.this.finish();
            }
        });
    }
}
