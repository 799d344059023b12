package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.lorlavik.jobapp.activity.employer.EmployerIntroActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

public class IntroActivityTest extends AppTestBase {

    @Test
    public void jobSeekerCarouselAdvancesAndGoOpensProfileStepOne() throws Exception {
        JobSeekerIntroActivity intro = Robolectric.buildActivity(JobSeekerIntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        View go = intro.findViewById(R.id.btnGo);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, go.getVisibility());

        waitFor("the carousel to advance", () -> pager.getCurrentItem() == 1);
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        waitForStart(JobSeekerProfileActivityStepOne.class);
    }

    @Test
    public void employerAutoSlideKeepsTheLastPageSwipedTo() throws Exception {
        EmployerIntroActivity intro = Robolectric.buildActivity(EmployerIntroActivity.class).setup().get();
        try {
            ViewPager pager = intro.findViewById(R.id.pager);
            pager.setCurrentItem(3);
            List<Integer> moves = new ArrayList<>();
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    moves.add(position);
                }
            });
            long ticked = System.currentTimeMillis() + 3500;
            waitFor("the next tick", () -> System.currentTimeMillis() > ticked);
            assertEquals(List.of(), moves);
            assertEquals(View.VISIBLE, intro.findViewById(R.id.btnGo).getVisibility());
        } finally {
            intro.slideTimer.cancel();
        }
    }

    @Test
    public void employerGoOnLastPageOpensEmployerProfile() throws Exception {
        EmployerIntroActivity intro = Robolectric.buildActivity(EmployerIntroActivity.class).setup().get();
        try {
            ViewPager pager = intro.findViewById(R.id.pager);
            pager.setCurrentItem(3);
            intro.findViewById(R.id.btnGo).performClick();
            waitForStart(EmployerProfileActivityOne.class);
        } finally {
            intro.slideTimer.cancel();
        }
    }
}
