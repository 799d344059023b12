/*
 * Opens two screens directly and presses their buttons. The type chooser passes 2 for employer and
 * 1 for job seeker to HomeActivity in the USER_TYPE extra. The register-complete button picks the
 * first profile step from the user type saved in prefs.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;

import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;

import org.junit.Test;
import org.robolectric.Robolectric;

/** SelectUserTypeActivity and RegisterCompleteActivity, which nothing in the sign-in flow starts. */
public class StartScreensTest extends AppTestBase {

    @Test
    public void selectUserTypeOpensHomeWithChosenType() throws Exception {
        SelectUserTypeActivity screen = Robolectric.buildActivity(SelectUserTypeActivity.class).setup().get();
        screen.findViewById(R.id.btn_employer).performClick();
        // waitForStart returns the started intent so its extra can be read; the default 0 would
        // fail both checks if the extra were missing.
        assertEquals(2, waitForStart(HomeActivity.class).getIntExtra("com.lorlavik.jobapp.USER_TYPE", 0));
        screen.findViewById(R.id.btn_job_seeker).performClick();
        assertEquals(1, waitForStart(HomeActivity.class).getIntExtra("com.lorlavik.jobapp.USER_TYPE", 0));
    }

    @Test
    public void registerCompleteOpensFirstProfileStepOfUserType() throws Exception {
        prefs().setUserType(1);
        Robolectric.buildActivity(RegisterCompleteActivity.class).setup().get().findViewById(R.id.btn_submit).performClick();
        waitForStart(JobSeekerProfileActivityStepOne.class);
        prefs().setUserType(2);
        Robolectric.buildActivity(RegisterCompleteActivity.class).setup().get().findViewById(R.id.btn_submit).performClick();
        waitForStart(EmployerProfileActivityOne.class);
    }
}
