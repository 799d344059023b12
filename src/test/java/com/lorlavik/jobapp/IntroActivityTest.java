/*
 * Drives the two intro carousels through Robolectric. Each test builds an intro activity and
 * checks its four-page ViewPager. The Go button is hidden until the last page, and clicking it
 * starts the matching profile screen. One test measures and lays out the window by hand so the
 * first page's fragment has a view, then compares its title and picture before and after recreate.
 * Each intro activity owns a public slideTimer for auto-sliding, which the later tests cancel in
 * finally blocks so it stops ticking after the test.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.lorlavik.jobapp.activity.employer.EmployerIntroActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

public class IntroActivityTest extends AppTestBase {

    @Test
    public void jobSeekerCarouselAdvancesAndGoOpensProfileStepOne() throws Exception {
        // setup() runs create, start and resume, so the pager is live on page 0, where Go is still
        // hidden.
        JobSeekerIntroActivity intro = Robolectric.buildActivity(JobSeekerIntroActivity.class).setup().get();
        ViewPager pager = intro.findViewById(R.id.pager);
        View go = intro.findViewById(R.id.btnGo);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, go.getVisibility());

        // Waiting for the pager to reach page 1 by itself proves the auto-slide runs before the
        // test jumps to index 3, the last of the four pages.
        waitFor("the carousel to advance", () -> pager.getCurrentItem() == 1);
        pager.setCurrentItem(3);
        assertEquals(View.VISIBLE, go.getVisibility());
        go.performClick();
        waitForStart(JobSeekerProfileActivityStepOne.class);
    }

    /** The first intro page's title and picture, once the pager is laid out. */
    private static String firstPage(JobSeekerIntroActivity intro) {
        View root = intro.getWindow().getDecorView();
        // Forces an exact 480x800 measure and layout on the decor view, because the page fragments
        // are only attached after a layout pass. Without it, the fragment lookup below would find
        // nothing.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        // "android:switcher:<pager id>:<position>" is the tag FragmentPagerAdapter gives its page
        // fragments, so this finds page 0 by position.
        View page = intro.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView();
        ImageView picture = page.findViewById(R.id.img);
        // The result looks like "Search Jobs / <drawable id>". A missing drawable yields 0, which
        // fails the comparison instead of throwing.
        return ((TextView) page.findViewById(R.id.txt_title)).getText() + " / "
                + (picture.getDrawable() == null ? 0 : shadowOf(picture.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void introPageKeepsItsTextAndPictureWhenRecreated() throws Exception {
        ActivityController<JobSeekerIntroActivity> controller = Robolectric.buildActivity(JobSeekerIntroActivity.class).setup();
        JobSeekerIntroActivity before = controller.get();
        try {
            assertEquals("Search Jobs / " + R.drawable.jobseeker_intro_1, firstPage(before));
            // recreate() destroys and rebuilds the activity as a configuration change would, so
            // page 0 must come back with the same text and picture.
            controller.recreate();
            assertEquals("Search Jobs / " + R.drawable.jobseeker_intro_1, firstPage(controller.get()));
        } finally {
            // The destroyed instance and the new one each have their own timer, so both are
            // cancelled.
            before.slideTimer.cancel();
            controller.get().slideTimer.cancel();
        }
    }

    @Test
    public void employerAutoSlideKeepsTheLastPageSwipedTo() throws Exception {
        EmployerIntroActivity intro = Robolectric.buildActivity(EmployerIntroActivity.class).setup().get();
        try {
            ViewPager pager = intro.findViewById(R.id.pager);
            // Moves to the last page before the listener is added, so this jump itself is not
            // recorded in moves.
            pager.setCurrentItem(3);
            List<Integer> moves = new ArrayList<>();
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    moves.add(position);
                }
            });
            // About 3.5 s of wall time covers the next auto-slide tick. An empty moves list shows
            // the tick left the pager on the page it was swiped to.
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
            // Go only shows on the last page, so that page is selected before the click.
            pager.setCurrentItem(3);
            intro.findViewById(R.id.btnGo).performClick();
            waitForStart(EmployerProfileActivityOne.class);
        } finally {
            intro.slideTimer.cancel();
        }
    }
}
