/*
 * Full-screen onboarding pager for employers that shows four pages and advances them every three
 * seconds. A Timer thread posts to a main-thread Handler on each tick. currentPage is shared by
 * that runnable and the page listener, which resyncs it after manual swipes. The go button appears
 * only on the last page and leads to the employer profile screen.
 */
package com.lorlavik.jobapp.activity.employer;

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

public class EmployerIntroActivity extends BaseActivity {

    IntroPagerAdapter pagerAdapter;
    ViewPager pager;
    InkPageIndicator indicator;
    Button goButton;
    public Timer slideTimer;
    private int currentPage=0;


    private void setupPages() {

        // titles, desc and the drawables are matched by index, so all three arrays must keep the
        // same length and order; with four pages, index 3 is the last.
        String titles[] = {"Post Jobs", "Upload Photos", "Google Location","Chat"};

        String desc[] = {"Post a job in less than a minute", "Add company photos to showcase your company to jobseekers",
                "Add your company google location help jobseekers locate your organization","Have Real time Conversation & Get in touch with jobseekers Instantly"};

        pagerAdapter.setItems(titles, desc, new int[]{R.drawable.emp_intro_1, R.drawable.emp_intro_2, R.drawable.emp_intro_3
                ,R.drawable.jobseeker_intro_3});
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window feature and fullscreen flags must be set before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_intro);

        goButton= findViewById(R.id.btnGo);
        pagerAdapter = new IntroPagerAdapter(getSupportFragmentManager());
        pager = findViewById(R.id.pager);
        pager.setAdapter(pagerAdapter);
        indicator = findViewById(R.id.indicator);
        indicator.setViewPager(pager);

        setupPages();

        // Created on the main thread in onCreate, so runnables posted from the Timer thread change
        // the pager on the UI thread.
        final Handler handler = new Handler();
        final Runnable advancePage=new Runnable() {
            public void run() {

                // Once currentPage reaches the page count, the timer is cancelled and no further
                // ticks run.
                if(currentPage == pagerAdapter.getCount() ){

                    slideTimer.cancel();

                }
                // Moves with animation to currentPage, then advances it; after page k is shown,
                // currentPage is k+1 both from this increment and from onPageSelected.
                pager.setCurrentItem(currentPage++, true);

            }
        };

        /**
         * auto Slide handler, if you wnt to stop auto slide just disable it
         * */
        slideTimer = new Timer();
        // First tick after 3000 ms, then every 3000 ms.
        slideTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(advancePage);
            }
        }, 3000, 3000);

        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

                // The next timer tick goes on from the page shown, also when the user swiped to it.
                currentPage = position + 1;

                // Index 3 is the fourth and last page set in setupPages.
                if (3==pager.getCurrentItem()){

                    goButton.setVisibility(View.VISIBLE);

                }else {

                    goButton.setVisibility(View.INVISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });




        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // finish removes the intro from the back stack.
                startActivity(new Intent(EmployerIntroActivity.this,EmployerProfileActivityOne.class));
                finish();
            }
        });


    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it no longer posts page changes after the screen is gone.
        slideTimer.cancel();
        super.onDestroy();
    }

}
