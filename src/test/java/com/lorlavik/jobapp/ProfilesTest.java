/*
 * Drives the app's profile screens end to end under Robolectric. Each test signs in a fresh user
 * through the sign-in flow, walks the job-seeker or employer screens by tapping views, answering
 * dialogs and feeding camera, gallery and crop results, then reads what the stub API stored on
 * that user's account. Screens never chain by themselves here: a test waits for the intent the
 * current screen started and builds the next activity from it, so data passes between steps only
 * through those intent extras. Helpers open a later step directly with hand-built extras, so a
 * single rule can be checked without replaying the whole wizard. State comes from the base class
 * (app, api, prefs()), and tests read and sometimes overwrite its token, register data and profile
 * flag.
 */
package com.lorlavik.jobapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.gun0912.tedpermission.TedPermissionActivity;
import com.lorlavik.jobapp.activity.employer.EmployerIntroActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityThree;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityTwo;
import com.lorlavik.jobapp.activity.employer.NewEmpReviewActivity;
import com.lorlavik.jobapp.activity.job_seeker.CandidateProfileDetailActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepThree;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepTwo;
import com.lorlavik.jobapp.adapter.TagAdapter;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.model.SelectableItem2;
import com.lorlavik.jobapp.stubs.Accounts;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.soundcloud.android.crop.Crop;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds on AppTestBase, which supplies app, api, prefs() and the sign-in, typing and waiting
 * helpers used below. Each test uses its own mobile number, because accounts are found afterwards
 * by filtering the stub's user list on that number.
 */
public class ProfilesTest extends AppTestBase {

    /** A photo as the camera or gallery would give it. */
    private File photo(String name) throws Exception {
        // A reused name overwrites the earlier file, so each call yields a fresh file even when
        // tests repeat names such as picked.jpg.
        File file = new File(app.getCacheDir(), name);
        // The picture's content never matters; it only has to be a small valid image that the
        // decode and crop steps can read.
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Try-with-resources closes the stream, so the JPEG is fully written before the file
            // is handed to the app.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** Signs in a new user from the sign-in screen with the config Splash keeps. */
    private Accounts.User newUser(String name, String mobile, int checkbox, Class<?> intro) throws Exception {
        // Must run before signIn, because the sign-in screen is opened directly and skips the
        // screen that would otherwise store these defaults.
        prefs().setAppDefaults(api.appConfig().toString());
        // codeSentTo reads the code the stub issued for this mobile, so the verification step
        // completes without any real message being sent.
        enterCode(signIn(name, mobile, checkbox), codeSentTo(mobile));
        waitForStart(intro);
        // The checkbox id selects the account list: checkboxjob searches JOB_SEEKER and any other
        // id searches EMPLOYER. get() throws if no account has this mobile, so a failed sign-in
        // stops the test here.
        return api.accounts().users(checkbox == R.id.checkboxjob ? Accounts.JOB_SEEKER : Accounts.EMPLOYER)
                .stream().filter(u -> u.mobile.equals(mobile)).findFirst().get();
    }

    /** Taps the photo, picks the camera or the gallery, answers it with a photo and the crop screen with its output. */
    private void pickPhoto(Activity screen, int photoView, boolean camera) throws Exception {
        // The click may first start TedPermission's screen. The loop drains every started intent
        // and sets up each TedPermission activity so its request runs, which leaves the source
        // chooser showing.
        screen.findViewById(photoView).performClick();
        ShadowActivity shadow = shadowOf(screen);
        for (Intent asked = shadow.getNextStartedActivity(); asked != null; asked = shadow.getNextStartedActivity()) {
            if (asked.getComponent() != null && asked.getComponent().getClassName().equals(TedPermissionActivity.class.getName())) {
                Robolectric.buildActivity(TedPermissionActivity.class, asked).setup();
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, camera ? 0 : 1, 0);
        // The chooser starts the camera or gallery for a result, and the test takes that request
        // from the shadow so it can answer it.
        ShadowActivity.IntentForResult source = shadow.getNextStartedActivityForResult();
        Intent result = new Intent();
        if (camera) {
            // The camera writes into the file behind the content Uri it was handed (in the app's temp image folder).
            Uri output = source.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // renameTo returns false if the move fails, so the assert stops the test here instead
            // of later in cropping. The camera's result intent stays empty because the photo is
            // delivered through the file, not the intent.
            File target = new File(TempImageFiles.getLatestImageFile(app).getParentFile(), output.getLastPathSegment());
            assertTrue(photo("taken.jpg").renameTo(target));
        } else {
            // The gallery answer carries the picked file's Uri as its data, the way a picker
            // returns a selection.
            result.setData(Uri.fromFile(photo("picked.jpg")));
        }
        // Answering with RESULT_OK runs the app's onActivityResult, which must respond by starting
        // the crop screen.
        shadow.receiveResult(source.intent, Activity.RESULT_OK, result);
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        // Confirms the app sent the picture on to Crop rather than using it directly.
        assertEquals(Crop.REQUEST_CROP, crop.requestCode);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop result echoes the output Uri the app chose, so the app then loads the cropped
        // image from its own file.
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
    }

    /**
     * Finds a tag by its label among the flow layout's direct children and clicks the first match.
     * A child is either the TextView itself or a group whose first child is the label. If no label
     * matches, it throws an AssertionError naming the text.
     */
    private static void tapTag(ViewGroup tags, String text) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            View tag = tags.getChildAt(i);
            TextView label = tag instanceof TextView ? (TextView) tag : (TextView) ((ViewGroup) tag).getChildAt(0);
            if (label.getText().toString().equals(text)) {
                tag.performClick();
                return;
            }
        }
        throw new AssertionError("no tag " + text);
    }

    /**
     * Clicks a row in the latest dialog's list_selection list, which the experience and job-status
     * pickers use. The position is passed as both the position and the id.
     */
    private static void pickFromDialog(int position) {
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list_selection);
        list.performItemClick(null, position, position);
    }

    @Test
    public void seekerWizardStoresProfileAndGoesHome() throws Exception {
        Accounts.User user = newUser("Asha", "9876501001", R.id.checkboxjob, JobSeekerIntroActivity.class);
        // Step one starts the wizard and needs no extras, so it is built without an intent.
        JobSeekerProfileActivityStepOne s1 = Robolectric.buildActivity(JobSeekerProfileActivityStepOne.class).setup().get();
        // Each next tap with a field missing must stop with that field's own message, so the test
        // fills fields in the order the screen checks them: image, then industry.
        s1.findViewById(R.id.next_btn).performClick();
        assertEquals("Please Upload Profile Image", ShadowToast.getTextOfLatestToast());
        pickPhoto(s1, R.id.j_s_profile_pic, false);
        s1.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Industry", ShadowToast.getTextOfLatestToast());
        // Typing "re" must filter the industry tags down to exactly one child, the Retail tag
        // tapped next.
        type(s1.findViewById(R.id.edt_search_industry), "re");
        ViewGroup industries = s1.findViewById(R.id.id_flowlayout);
        assertEquals(1, industries.getChildCount());
        tapTag(industries, "Retail");
        // The role tags are tapped only after an industry is chosen.
        tapTag(s1.findViewById(R.id.id_flowlayout_role), "Cashier");
        s1.findViewById(R.id.next_btn).performClick();

        // Building step two from the intent step one started carries step one's values forward as
        // extras.
        JobSeekerProfileActivityStepTwo s2 = Robolectric.buildActivity(JobSeekerProfileActivityStepTwo.class,
                waitForStart(JobSeekerProfileActivityStepTwo.class)).setup().get();
        s2.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Designation", ShadowToast.getTextOfLatestToast());
        tapTag(s2.findViewById(R.id.id_flowlayout_desig), "Executive");
        s2.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Experience", ShadowToast.getTextOfLatestToast());
        s2.findViewById(R.id.spn_exp).performClick();
        // Row 3 of the experience picker is later stored as CandExperience "3".
        pickFromDialog(3);
        s2.findViewById(R.id.next_btn).performClick();
        // A missing qualification is reported as an error on the field, not as a toast.
        assertEquals("Select Highest Qualification", s2.<EditText>findViewById(R.id.spn_high_qualification).getError().toString());
        type(s2.findViewById(R.id.spn_high_qualification), "B.Com");
        type(s2.findViewById(R.id.edt_skill), "Billing");
        s2.findViewById(R.id.next_btn).performClick();

        JobSeekerProfileActivityStepThree s3 = Robolectric.buildActivity(JobSeekerProfileActivityStepThree.class,
                waitForStart(JobSeekerProfileActivityStepThree.class)).setup().get();
        s3.findViewById(R.id.next_btn).performClick();
        assertEquals("Please Enter Expected Salary", s3.<EditText>findViewById(R.id.edt_salary).getError().toString());
        type(s3.findViewById(R.id.edt_salary), "25000");
        s3.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Preferred Location", ShadowToast.getTextOfLatestToast());
        MultiAutoCompleteTextView location = s3.findViewById(R.id.edt_search_preferred_loc);
        location.requestFocus();
        // Focus plus a direct insert lets the field's watcher fetch suggestions. The wait ends at
        // exactly one suggestion, and clicking position 0 adds it; this is the Pune checked at the
        // end.
        location.getText().insert(0, "Pu");
        waitFor("suggestions", () -> location.getAdapter().getCount() == 1);
        location.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // Clearing the languages field leaves it empty, so the next tap must report the missing
        // languages.
        type(s3.findViewById(R.id.edt_search_preferred_lang), "");
        s3.findViewById(R.id.next_btn).performClick();
        assertEquals("Type/Select Known Languages", ShadowToast.getTextOfLatestToast());
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "English");
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "Hindi");
        s3.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Job Status", ShadowToast.getTextOfLatestToast());
        s3.findViewById(R.id.spn_jobstatus).performClick();
        // Row 2 of the job-status picker is stored as the notice period "1 Month".
        pickFromDialog(2);
        s3.findViewById(R.id.next_btn).performClick();
        // Submission is asynchronous, so the test waits until a dialog with a message appears.
        waitFor("reply", () -> dialogMessage() != null);
        assertEquals("Profile created successfully", dialogMessage());
        // The user object was fetched at sign-in and is read after submit, so these asserts hold
        // only if the stub updates that same object.
        JsonObject p = user.profile;
        assertEquals("Retail", p.get("CandIndustry").getAsString());
        assertEquals("Cashier", p.get("CandRole").getAsString());
        assertEquals("Executive", p.get("CandDesignation").getAsString());
        assertEquals("3", p.get("CandExperience").getAsString());
        assertEquals("B.Com", p.get("CandQualification").getAsString());
        assertEquals("Billing", p.get("CandKeySkills").getAsString());
        assertEquals("Pune", p.get("CandPrefLocation").getAsString());
        // Tags tapped in order are stored joined by ", ", with no trailing separator.
        assertEquals("English, Hindi", p.get("CandLanguages").getAsString());
        assertEquals("1 Month", p.get("CandNoticePeriod").getAsString());
        assertTrue(user.profileCompleted && prefs().isProfileUpdateStatus());
        // The image path the server saved must match the one in the register JSON kept in prefs,
        // which later screens use to show the photo.
        assertEquals(p.get("CandProfileImage").getAsString(), new Gson().fromJson(prefs().getRegister(),
                ProfileResponse.class).getData().getProfileImage());
        // button1 is the dialog's positive button, and it must lead to HomeActivity.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForStart(HomeActivity.class);
    }

    @Test
    public void stepOnePictureOpensWithStorageAndLocationRefused() throws Exception {
        newUser("Meena", "9876501005", R.id.checkboxjob, JobSeekerIntroActivity.class);
        JobSeekerProfileActivityStepOne s1 = Robolectric.buildActivity(JobSeekerProfileActivityStepOne.class).setup().get();
        // Storage and location are refused before the click, so TedPermission's request finds them
        // denied.
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        s1.findViewById(R.id.j_s_profile_pic).performClick();
        TedPermissionActivity ask = Robolectric.buildActivity(TedPermissionActivity.class,
                waitForStart(TedPermissionActivity.class)).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(ask).getLastRequestedPermission();
        // Each requested permission is answered with the app's actual check result, which is a
        // denial for the permissions refused above.
        int[] answers = new int[request.requestedPermissions.length];
        for (int i = 0; i < answers.length; i++) {
            answers[i] = app.checkSelfPermission(request.requestedPermissions[i]);
        }
        ask.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, answers);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling the main looper runs the denial callbacks before the test looks for the chooser.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
        // Even with the permissions refused, the picture source chooser must still open.
        assertTrue(choice.isShowing());
        assertEquals("Take Picture", choice.getListView().getAdapter().getItem(0));
        choice.getListView().performItemClick(null, 1, 0);
        ShadowActivity shadow = shadowOf(s1);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo("picked.jpg"))));
        ShadowActivity.IntentForResult crop = shadow.getNextStartedActivityForResult();
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadow.receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        // No search text was typed, so the full industry list is shown and Retail can be tapped
        // directly.
        tapTag(s1.findViewById(R.id.id_flowlayout), "Retail");
        s1.findViewById(R.id.next_btn).performClick();
        // The crop output's path, not the picked file's path, is what step one passes on as
        // JS_PROFILE_IMAGE.
        assertEquals(output.getPath(), waitForStart(JobSeekerProfileActivityStepTwo.class).getStringExtra("JS_PROFILE_IMAGE"));
    }

    /** A new job seeker's step three, filled in, with steps one and two's extras. */
    private JobSeekerProfileActivityStepThree filledStepThree(String mobile) throws Exception {
        // Trainee is the default designation, which the detail-page test later shows beside the
        // name.
        return filledStepThree(mobile, "Trainee");
    }

    /** The same, with this designation from step two (null: none). */
    private JobSeekerProfileActivityStepThree filledStepThree(String mobile, String designation) throws Exception {
        newUser("Ravi", mobile, R.id.checkboxjob, JobSeekerIntroActivity.class);
        // The extras carry the values steps one and two would pass on, including a designation
        // that may be null.
        Intent intent = new Intent(app, JobSeekerProfileActivityStepThree.class)
                .putExtra("JS_PROFILE_IMAGE", photo("p1.jpg").getPath()).putExtra("JS_INDUSTRY", "Logistics")
                .putExtra("JS_ROLE", "Delivery Executive").putExtra("JS_DESIGNATION", designation).putExtra("JS_EXP", "2 Years")
                .putExtra("JS_QUALIFICATION", "B.Sc").putExtra("JS_SKILL", "Driving");
        JobSeekerProfileActivityStepThree s3 = Robolectric.buildActivity(JobSeekerProfileActivityStepThree.class, intent).setup().get();
        type(s3.findViewById(R.id.edt_salary), "18000");
        MultiAutoCompleteTextView location = s3.findViewById(R.id.edt_search_preferred_loc);
        // "Su" must narrow the suggestions to one, stored and shown later as Surat.
        location.getText().insert(0, "Su");
        waitFor("suggestions", () -> location.getAdapter().getCount() == 1);
        location.getOnItemClickListener().onItemClick(null, null, 0, 0);
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "Gujarati");
        s3.findViewById(R.id.spn_jobstatus).performClick();
        // Row 0 of the job-status picker is later shown as "Immediately".
        pickFromDialog(0);
        return s3;
    }

    @Test
    public void stepThreeWithoutEarlierDesignationClosesUnsent() throws Exception {
        JobSeekerProfileActivityStepThree s3 = filledStepThree("9876501008", null);
        // With no designation from step two, next must report it, finish step three and send
        // nothing. The missing ProgressDialog shows no request was started.
        s3.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Designation", ShadowToast.getTextOfLatestToast());
        assertTrue(s3.isFinishing());
        assertFalse(ShadowDialog.getLatestDialog() instanceof android.app.ProgressDialog);
    }

    @Test
    public void stepThreeTakesAtMostThreeLocationsAndLanguages() throws Exception {
        JobSeekerProfileActivityStepThree s3 = filledStepThree("9876501004");
        MultiAutoCompleteTextView location = s3.findViewById(R.id.edt_search_preferred_loc);
        // Two more picks after Surat bring the locations to three, the limit.
        for (String prefix : new String[]{"Pu", "Mu"}) {
            location.getText().insert(0, prefix);
            waitFor("suggestions", () -> location.getAdapter().getCount() == 1);
            location.getOnItemClickListener().onItemClick(null, null, 0, 0);
        }
        // A fourth entry is refused at once: the typed text is cleared, a toast is shown and the
        // field stops taking focus.
        location.getText().insert(0, "A");
        assertEquals("You can select up to 3 locations", ShadowToast.getTextOfLatestToast());
        assertEquals("", location.getText().toString());
        assertFalse(location.isFocusable());
        RecyclerView chips = s3.findViewById(R.id.recyclerViewPreferredLocation);
        // A RecyclerView creates child views only after measure and layout, and nothing draws
        // under Robolectric, so both are called by hand.
        chips.measure(0, 0);
        chips.layout(0, 0, 1000, 1000);
        assertEquals(3, chips.getAdapter().getItemCount());
        // Tapping a chip removes its location, and the field takes focus again once fewer than
        // three remain.
        chips.getChildAt(0).findViewById(R.id.mainConstraintLayout).performClick();
        assertEquals(2, chips.getAdapter().getItemCount());
        assertTrue(location.isFocusable());

        EditText languages = s3.findViewById(R.id.edt_search_preferred_lang);
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "English");
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "Hindi");
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "Marathi");
        // Gujarati was already chosen, so English and Hindi make three and Marathi is refused. The
        // field keeps the trailing ", " separator after the last tag.
        assertEquals("Gujarati, English, Hindi, ", languages.getText().toString());
    }

    @Test
    public void stepThreeTakesLanguagesEndingInABareComma() throws Exception {
        JobSeekerProfileActivityStepThree s3 = filledStepThree("9876501006");
        EditText languages = s3.findViewById(R.id.edt_search_preferred_lang);
        // A tag tapped after text ending in a bare comma is appended after ", ", giving "Gujarati,
        // English, ".
        type(languages, "Gujarati,");
        tapTag(s3.findViewById(R.id.id_flowlayout_pref_lang), "English");
        assertEquals("Gujarati, English, ", languages.getText().toString());
        // The submitted text ends in a comma, and the stored value must have that trailing
        // separator trimmed.
        type(languages, "Gujarati, English, Hindi,");
        s3.findViewById(R.id.next_btn).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        Accounts.User user = api.accounts().users(Accounts.JOB_SEEKER).stream()
                .filter(u -> u.mobile.equals("9876501006")).findFirst().get();
        assertEquals("Gujarati, English, Hindi", user.profile.get("CandLanguages").getAsString());
    }

    @Test
    public void tagRowReboundToAnUnselectedTagLooksUnselected() throws Exception {
        // A row is first bound to a selected item and then rebound to an unselected one. After the
        // rebind, its background must switch from roundcorner_tags_bg2 to roundcorner_tags_bg.
        ArrayList<SelectableItem2> tags = new ArrayList<>(List.of(new SelectableItem2("Pune", true, 1, 3)));
        RecyclerView list = new RecyclerView(app);
        list.setLayoutManager(new LinearLayoutManager(app));
        // The selection listener does nothing here; only the binding is under test.
        list.setAdapter(new TagAdapter(app, tags, (position, selected) -> { }));
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 1) {
                tags.set(0, new SelectableItem2("Mumbai", false, 0, 3));
                // notifyDataSetChanged makes the adapter rebind the existing row view in place of
                // the replaced item.
                list.getAdapter().notifyDataSetChanged();
            }
            list.measure(0, 0);
            list.layout(0, 0, 1000, 1000);
            View row = list.getChildAt(0).findViewById(R.id.mainConstraintLayout);
            // getCreatedFromResId returns the drawable resource the row's background was loaded
            // from.
            assertEquals(pass == 0 ? R.drawable.roundcorner_tags_bg2 : R.drawable.roundcorner_tags_bg,
                    shadowOf(row.getBackground()).getCreatedFromResId());
        }
    }

    /** A job seeker signed in from the sign-in screen whose step three was submitted. */
    private Accounts.User registeredSeeker(String mobile) throws Exception {
        // Submits the filled step three and waits for the reply dialog, so the stub account
        // already holds the profile when it is returned.
        filledStepThree(mobile).findViewById(R.id.next_btn).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        return api.accounts().users(Accounts.JOB_SEEKER).stream().filter(u -> u.mobile.equals(mobile)).findFirst().get();
    }

    @Test
    public void seekerSubmitOfflineRefusedAndUnreachable() throws Exception {
        JobSeekerProfileActivityStepThree s3 = filledStepThree("9876501003");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the app must refuse to submit and show its offline dialog; the
        // saved network is restored afterwards.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        s3.findViewById(R.id.next_btn).performClick();
        assertEquals("No Internet Connection", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(online);

        String token = prefs().getAccessToken();
        // An unknown token must send the user back to sign-in. The real token is then restored so
        // the next attempt is authorized again.
        prefs().setAccessToken("ended-session");
        s3.findViewById(R.id.next_btn).performClick();
        waitForStart(SignInActivity.class);
        prefs().setAccessToken(token);

        withApiDown(() -> {
            // The toast is reset so only a toast raised while the API is down can end the wait.
            ShadowToast.reset();
            s3.findViewById(R.id.next_btn).performClick();
            waitFor("error", () -> ShadowToast.getTextOfLatestToast() != null);
        });
        // None of the three failed attempts may mark the profile as updated.
        assertFalse(prefs().isProfileUpdateStatus());
    }

    @Test
    public void signInAgainReturnsProfileShownAndEditedByItsOwner() throws Exception {
        Accounts.User user = registeredSeeker("9876501002");
        // Clearing the register data and profile flag means only the sign-in reply can restore
        // them, which the next asserts check.
        prefs().setRegister(null);
        prefs().setProfileUpdateStatus(false);
        enterCode(signIn("Ravi", "9876501002", R.id.checkboxjob), codeSentTo("9876501002"));
        waitForStart(JobSeekerIntroActivity.class);
        assertTrue(prefs().isProfileUpdateStatus());
        JobSeekerProfileActivityStepOne s1 = Robolectric.buildActivity(JobSeekerProfileActivityStepOne.class).setup().get();
        // Step one comes prefilled from the stored profile.
        assertEquals("Logistics", s1.<EditText>findViewById(R.id.edt_search_industry).getText().toString());
        s1.findViewById(R.id.next_btn).performClick();
        // Next goes straight to step two, carrying the stored image path without a new pick.
        assertEquals(user.profile.get("CandProfileImage").getAsString(),
                waitForStart(JobSeekerProfileActivityStepTwo.class).getStringExtra("JS_PROFILE_IMAGE"));
        CandidateProfileDetailActivity own = Robolectric.buildActivity(CandidateProfileDetailActivity.class).setup().get();
        // The page shows the name and designation joined by " - ".
        assertEquals("Ravi - Trainee", own.<TextView>findViewById(R.id.txt_name).getText().toString());
        // fields and shown are paired by index, so the two arrays must stay in the same order.
        int[] fields = {R.id.txt_industry, R.id.txt_job_status, R.id.txt_exp, R.id.txt_designation, R.id.txt_salary,
                R.id.txt_location, R.id.txt_languages, R.id.txt_qualification, R.id.txt_role, R.id.txt_skill};
        String[] shown = {"Logistics", "Immediately", "2", "Trainee", "18000", "Surat", "Gujarati", "B.Sc", "Delivery Executive", "Driving"};
        for (int i = 0; i < fields.length; i++) {
            assertEquals(shown[i], own.<TextView>findViewById(fields[i]).getText().toString());
        }
        ImageView photo = own.findViewById(R.id.img_profile);
        // The photo loads asynchronously, so the test waits until a bitmap drawable is set.
        waitFor("photo", () -> photo.getDrawable() instanceof BitmapDrawable);

        own.findViewById(R.id.btn_message).performClick();
        // On one's own detail page btn_message opens the edit form, and the intent carries the
        // FROM_MENU extra.
        Intent edit = waitForStart(JobSeekerProfileActivity.class);
        assertTrue(edit.hasExtra("com.lorlavik.jobapp.FROM_MENU"));
        JobSeekerProfileActivity form = Robolectric.buildActivity(JobSeekerProfileActivity.class, edit).setup().get();
        assertEquals("Surat", form.<EditText>findViewById(R.id.auto_location).getText().toString());
        assertEquals("Driving", form.<EditText>findViewById(R.id.edt_keyskills).getText().toString());
        type(form.findViewById(R.id.edt_keyskills), "");
        form.findViewById(R.id.btn_submit).performClick();
        // Empty key skills block the submit with an error on that field.
        assertEquals("Enter Key Skills", form.<EditText>findViewById(R.id.edt_keyskills).getError().toString());
        type(form.findViewById(R.id.edt_keyskills), "Driving, Loading");
        type(form.findViewById(R.id.edt_salary), "21000");
        // The old image path is recorded so the assert after submit can show that the new pick
        // replaced it.
        String before = user.profile.get("CandProfileImage").getAsString();
        pickPhoto(form, R.id.img_profile, false);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        assertEquals("Profile updated successfully", dialogMessage());
        assertEquals("Driving, Loading", user.profile.get("CandKeySkills").getAsString());
        assertEquals("21000", user.profile.get("CandExpectSalary").getAsString());
        assertFalse(before.equals(user.profile.get("CandProfileImage").getAsString()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        waitForStart(HomeActivity.class);
    }

    @Test
    public void profileEditSendsTheCategoryInItsField() throws Exception {
        Accounts.User user = registeredSeeker("9876501007");
        JobSeekerProfileActivity form = Robolectric.buildActivity(JobSeekerProfileActivity.class).setup().get();
        // Two values in turn, so the stored CandCategory has to follow each edit rather than only
        // the first.
        for (String category : new String[]{"Store Operations", "Warehouse"}) {
            type(form.findViewById(R.id.spn_category), category);
            form.findViewById(R.id.btn_submit).performClick();
            // Waits for the success message before the stored field is read.
            waitFor("reply", () -> "Profile updated successfully".equals(dialogMessage()));
            ShadowDialog.getLatestDialog().dismiss();
            assertEquals(category, user.profile.get("CandCategory").getAsString());
        }
    }

    @Test
    public void employerRegistersThroughThreeStepsAndAwaitsReview() throws Exception {
        Accounts.User user = newUser("Kiran", "9876502001", R.id.checkboxemp, EmployerIntroActivity.class);
        EmployerIntroActivity intro = Robolectric.buildActivity(EmployerIntroActivity.class).setup().get();
        // The slide timer is cancelled first, so automatic paging cannot move the pager away from
        // the page set before btnGo is tapped.
        intro.slideTimer.cancel();
        intro.<ViewPager>findViewById(R.id.pager).setCurrentItem(3);
        intro.findViewById(R.id.btnGo).performClick();
        EmployerProfileActivityOne one = Robolectric.buildActivity(EmployerProfileActivityOne.class,
                waitForStart(EmployerProfileActivityOne.class)).setup().get();
        one.findViewById(R.id.next_btn).performClick();
        assertEquals("Please Upload Profile Image", ShadowToast.getTextOfLatestToast());
        // The employer path picks through the camera, which exercises the file-output branch of
        // pickPhoto.
        pickPhoto(one, R.id.j_s_profile_pic, true);
        one.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Industry", ShadowToast.getTextOfLatestToast());
        // "ho" narrows the industry tags so Hospitality can be tapped.
        type(one.findViewById(R.id.edt_search_industry), "ho");
        tapTag(one.findViewById(R.id.id_flowlayout), "Hospitality");
        one.findViewById(R.id.next_btn).performClick();

        EmployerProfileActivityTwo two = Robolectric.buildActivity(EmployerProfileActivityTwo.class,
                waitForStart(EmployerProfileActivityTwo.class)).setup().get();
        // The recruiter name comes prefilled from the sign-in name.
        assertEquals("Kiran", two.<EditText>findViewById(R.id.edt_rec_name).getText().toString());
        EditText company = two.findViewById(R.id.edt_cmp_name);
        two.findViewById(R.id.next_btn).performClick();
        assertEquals("Enter Company Name", company.getError().toString());
        // Company name checks run in order: empty first, then a name containing a digit fails the
        // letters-only rule.
        type(company, "Sunrise Inn 2");
        two.findViewById(R.id.next_btn).performClick();
        assertEquals("Company Name: Only alphabets allowed", company.getError().toString());
        type(company, "Sunrise Inn");
        two.findViewById(R.id.next_btn).performClick();
        // The founded year is required after the company name passes; the employee count is filled
        // in the same pass.
        assertEquals("Enter Founded Year", two.<EditText>findViewById(R.id.edt_emp_founded_year).getError().toString());
        type(two.findViewById(R.id.edt_emp_founded_year), "2010");
        type(two.findViewById(R.id.edt_emp_count), "40");
        two.findViewById(R.id.next_btn).performClick();
        assertEquals("Select Designation", ShadowToast.getTextOfLatestToast());
        tapTag(two.findViewById(R.id.id_flowlayout_desig), "Manager");
        two.findViewById(R.id.next_btn).performClick();

        EmployerProfileActivityThree three = Robolectric.buildActivity(EmployerProfileActivityThree.class,
                waitForStart(EmployerProfileActivityThree.class)).setup().get();
        EditText email = three.findViewById(R.id.edt_rec_email);
        three.findViewById(R.id.next_btn).performClick();
        assertEquals("Enter Email ", email.getError().toString());
        // An address with no dot after the @ fails the email format check.
        type(email, "hr@sunrise");
        three.findViewById(R.id.next_btn).performClick();
        assertEquals("Enter Valid Email", email.getError().toString());
        type(email, "hr@sunriseinn.com");
        type(three.findViewById(R.id.edt_rec_web_url), "https://sunriseinn.com");
        three.findViewById(R.id.next_btn).performClick();
        // State is checked after email and web address pass.
        assertEquals("Enter State", three.<EditText>findViewById(R.id.spn_state).getError().toString());
        type(three.findViewById(R.id.spn_state), "Gujarat");
        type(three.findViewById(R.id.spn_city), "Ahmedabad");
        AutoCompleteTextView address = three.findViewById(R.id.edt_rec_map);
        type(address, "ashram ahmedabad");
        // Typing the address starts a place lookup; the test waits until its single suggestion is
        // in the adapter.
        waitFor("address suggestions", () -> address.getAdapter() != null && address.getAdapter().getCount() == 1);
        String place = String.valueOf(address.getAdapter().getItem(0));
        assertEquals("Ashram Road, Navrangpura, Ahmedabad, Gujarat, India", place);
        // The suggestion's text is typed in first, so the field holds the full place when the
        // click selects it.
        type(address, place);
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        // The geocoded position is kept, then the pin needs the map, which needs Play services (not here).
        NullPointerException noMap = assertThrows(NullPointerException.class, () -> waitFor("geocoding", () -> false));
        // The condition never holds, so waitFor keeps running queued work until it throws. A
        // NullPointerException naming googleMap shows that the geocoding reply arrived and reached
        // the map step.
        assertTrue(noMap.getMessage().contains("googleMap"));
        three.findViewById(R.id.next_btn).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        JsonObject p = user.profile;
        // The latitude comes from geocoding the chosen place and is stored as a string.
        assertEquals("23.0338", p.get("CompanyLatitude").getAsString());
        assertEquals("Sunrise Inn", p.get("CompanyName").getAsString());
        assertEquals("Hospitality", p.get("Industry").getAsString());
        assertEquals("Manager", p.get("CompanyRecruiterDesignation").getAsString());
        assertEquals(place, p.get("CompanyAddr").getAsString());
        // The camera photo must reach the profile as CompanyLogo.
        assertTrue(p.has("CompanyLogo"));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After the positive button a new employer lands on the review screen, and its customBtn
        // leads home.
        NewEmpReviewActivity review = Robolectric.buildActivity(NewEmpReviewActivity.class,
                waitForStart(NewEmpReviewActivity.class)).setup().get();
        review.findViewById(R.id.customBtn).performClick();
        waitForStart(HomeActivity.class);
    }

    @Test
    public void employerStepTwoDropsDesignationWhoseTextIsChanged() throws Exception {
        newUser("Kiran", "9876502004", R.id.checkboxemp, EmployerIntroActivity.class);
        Intent intent = new Intent(app, EmployerProfileActivityTwo.class)
                .putExtra("EMP_PROFILE_IMAGE", photo("logo.jpg").getPath()).putExtra("EMP_INDUSTRY", "Retail");
        EmployerProfileActivityTwo two = Robolectric.buildActivity(EmployerProfileActivityTwo.class, intent).setup().get();
        type(two.findViewById(R.id.edt_cmp_name), "Fresh Mart");
        type(two.findViewById(R.id.edt_emp_founded_year), "2001");
        type(two.findViewById(R.id.edt_emp_count), "120");
        EditText search = two.findViewById(R.id.edt_search_designation);
        tapTag(two.findViewById(R.id.id_flowlayout_desig), "Manager");
        // Tapping a designation tag writes its label into the search field.
        assertEquals("Manager", search.getText().toString());
        // Intents started so far are drained, so the assertNull checks below see only what the
        // next taps start.
        while (shadowOf(app).getNextStartedActivity() != null) {
        }
        // An empty field and a partial "Mana" both count as no designation: next shows the toast
        // and starts no screen.
        for (String text : new String[]{"", "Mana"}) {
            type(search, text);
            ShadowToast.reset();
            two.findViewById(R.id.next_btn).performClick();
            assertEquals("Select Designation", ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(app).getNextStartedActivity());
        }
        // Clearing the field and tapping the tag again restores the selection, and Manager passes
        // on as EMP_DESIGNATION.
        type(search, "");
        tapTag(two.findViewById(R.id.id_flowlayout_desig), "Manager");
        two.findViewById(R.id.next_btn).performClick();
        assertEquals("Manager", waitForStart(EmployerProfileActivityThree.class).getStringExtra("EMP_DESIGNATION"));
    }

    /** A new employer's step three, filled in, with steps one and two's extras. */
    private EmployerProfileActivityThree filledEmployerStepThree(String mobile) throws Exception {
        newUser("Nisha", mobile, R.id.checkboxemp, EmployerIntroActivity.class);
        // The extras carry step one and step two's values. The address is typed directly, which
        // starts its own suggestion lookup.
        Intent intent = new Intent(app, EmployerProfileActivityThree.class)
                .putExtra("EMP_PROFILE_IMAGE", photo("logo.jpg").getPath()).putExtra("EMP_INDUSTRY", "Retail")
                .putExtra("EMP_DESIGNATION", "Manager").putExtra("EMP_COMPANY_NAME", "Fresh Mart")
                .putExtra("EMP_RECRUITER_NAME", "Nisha").putExtra("EMP_FOUNDED_YEAR", "2001").putExtra("EMP_EMP_COUNT", "120");
        EmployerProfileActivityThree three = Robolectric.buildActivity(EmployerProfileActivityThree.class, intent).setup().get();
        type(three.findViewById(R.id.edt_rec_email), "jobs@freshmart.com");
        type(three.findViewById(R.id.edt_rec_web_url), "https://freshmart.com");
        type(three.findViewById(R.id.spn_state), "Maharashtra");
        type(three.findViewById(R.id.spn_city), "Pune");
        type(three.findViewById(R.id.edt_rec_map), "FC Road, Shivajinagar, Pune, Maharashtra, India");
        return three;
    }

    /** An employer signed in from the sign-in screen whose step three was submitted. */
    private Accounts.User registeredEmployer(String mobile) throws Exception {
        // Submits the filled form and waits for the reply dialog before looking up the employer
        // account.
        filledEmployerStepThree(mobile).findViewById(R.id.next_btn).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        return api.accounts().users(Accounts.EMPLOYER).stream().filter(u -> u.mobile.equals(mobile)).findFirst().get();
    }

    @Test
    public void employerSubmitOfflineAndWithEndedSession() throws Exception {
        EmployerProfileActivityThree three = filledEmployerStepThree("9876502003");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // Offline, the app must show its offline dialog and send nothing; the network is restored
        // before the next attempt.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        three.findViewById(R.id.next_btn).performClick();
        assertEquals("No Internet Connection", dialogMessage());
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(connectivity).setActiveNetworkInfo(online);

        prefs().setAccessToken("ended-session");
        three.findViewById(R.id.next_btn).performClick();
        waitForStart(SignInActivity.class);
        // After the offline and ended-session attempts, no employer account with this number may
        // be marked completed.
        assertFalse(api.accounts().users(Accounts.EMPLOYER).stream().anyMatch(u -> u.mobile.equals("9876502003") && u.profileCompleted));
    }

    @Test
    public void employerStepThreeTakesAnyValidEmailAndAnEarlierSuggestion() throws Exception {
        EmployerProfileActivityThree three = filledEmployerStepThree("9876502005");
        EditText email = three.findViewById(R.id.edt_rec_email);
        // Capitals, subdomains, a hyphen and digits are all accepted; the assert after submit
        // checks that no error was set.
        type(email, "Jobs@mail.fresh-mart24.co.in");
        AutoCompleteTextView address = three.findViewById(R.id.edt_rec_map);
        // The address typed by the helper has already produced a single suggestion, which is saved
        // for later.
        waitFor("address suggestions", () -> address.getAdapter() != null && address.getAdapter().getCount() == 1);
        String place = String.valueOf(address.getAdapter().getItem(0));
        // Typing on until no place matches: that reply brings no suggestions, and the one shown stays.
        type(address, "FC Road zq");
        // placeNames is private and is read by reflection, because the adapter keeps showing the
        // earlier suggestion and cannot signal that the empty reply was handled.
        java.lang.reflect.Field names = EmployerProfileActivityThree.class.getDeclaredField("placeNames");
        names.setAccessible(true);
        waitFor("the empty reply", () -> {
            try {
                // IllegalAccessException is checked, so the lambda rethrows it as an
                // AssertionError.
                return ((java.util.List<?>) names.get(three)).isEmpty();
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        // The earlier suggestion is still clickable after the empty reply and geocodes as before.
        type(address, place);
        address.getOnItemClickListener().onItemClick(null, null, 0, 0);
        NullPointerException noMap = assertThrows(NullPointerException.class, () -> waitFor("geocoding", () -> false));
        assertTrue(noMap.getMessage().contains("googleMap"));
        three.findViewById(R.id.next_btn).performClick();
        assertNull(email.getError());
        waitFor("reply", () -> dialogMessage() != null);
        JsonObject p = api.accounts().users(Accounts.EMPLOYER).stream().filter(u -> u.mobile.equals("9876502005")).findFirst().get().profile;
        assertEquals("Jobs@mail.fresh-mart24.co.in", p.get("CompanyRecruiterEmail").getAsString());
        // The latitude must come from the earlier suggestion, not from the unmatched text.
        assertEquals("18.5236", p.get("CompanyLatitude").getAsString());
    }

    /** TedPermission's screen as the user denies location and closes its notice; nothing asks again after. */
    private void denyLocation() throws Exception {
        Intent asked = waitForStart(TedPermissionActivity.class);
        TedPermissionActivity ted = Robolectric.buildActivity(TedPermissionActivity.class, asked).setup().get();
        // The request is answered with TedPermission's own request code and the permissions listed
        // in its intent.
        String[] permissions = asked.getStringArrayExtra(TedPermissionActivity.EXTRA_PERMISSIONS);
        ted.onRequestPermissionsResult(TedPermissionActivity.REQ_CODE_PERMISSION_REQUEST, permissions, new int[permissions.length]);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling runs the refusal callbacks, so any second prompt would be started before the
        // check below.
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent and fails if any is another TedPermission screen, so a
        // refusal must not trigger a second prompt.
        for (Intent next = shadowOf(app).getNextStartedActivity(); next != null; next = shadowOf(app).getNextStartedActivity()) {
            assertFalse(next.getComponent() != null && next.getComponent().getClassName().equals(TedPermissionActivity.class.getName()));
        }
    }

    @Test
    public void employerProfileScreensTakeNoForLocation() throws Exception {
        registeredEmployer("9876502006");
        // Location is refused before either screen opens. Both the edit form and step three ask on
        // setup, and each must accept one refusal.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Robolectric.buildActivity(EmployerProfileActivity.class).setup();
        denyLocation();
        Intent intent = new Intent(app, EmployerProfileActivityThree.class)
                .putExtra("EMP_PROFILE_IMAGE", photo("logo.jpg").getPath()).putExtra("EMP_INDUSTRY", "Retail")
                .putExtra("EMP_DESIGNATION", "Manager").putExtra("EMP_COMPANY_NAME", "Fresh Mart")
                .putExtra("EMP_RECRUITER_NAME", "Nisha").putExtra("EMP_FOUNDED_YEAR", "2001").putExtra("EMP_EMP_COUNT", "120");
        Robolectric.buildActivity(EmployerProfileActivityThree.class, intent).setup();
        denyLocation();
    }

    @Test
    public void ownCompanyPageShowsProfileAndItsEditUpdatesIt() throws Exception {
        Accounts.User user = registeredEmployer("9876502002");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Menu item 0 on the home screen opens the employer's own detail page.
        home.onMenuItemSelected(0);
        EmployerProfileDetailActivity page = Robolectric.buildActivity(EmployerProfileDetailActivity.class,
                waitForStart(EmployerProfileDetailActivity.class)).setup().get();
        assertEquals("Fresh Mart", page.<TextView>findViewById(R.id.txt_name).getText().toString());
        ImageView logo = page.findViewById(R.id.img_profile);
        waitFor("logo", () -> logo.getDrawable() instanceof BitmapDrawable);
        TabLayout tabs = page.findViewById(R.id.tabs);
        // The page has five tabs, and the counter line changes with the selected tab.
        assertEquals(5, tabs.getTabCount());
        TextView counter = page.findViewById(R.id.txt_visit_count);
        // Idling 600 ms lets the delayed counter update run before its text is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(600));
        assertEquals("Active Jobs: 0", counter.getText().toString());
        String[] lines = {"Profile Visit: 0", "Images: 0  Image Visit: 0", "Reviews: 0", "Map Views: 0"};
        for (int tab = 1; tab <= 4; tab++) {
            page.<ViewPager>findViewById(R.id.viewpager).setCurrentItem(tab);
            // Digits are replaced with 0 so only the label format is checked. For example,
            // "Images: 3  Image Visit: 12" becomes "Images: 0  Image Visit: 0".
            assertEquals(lines[tab - 1], counter.getText().toString().replaceAll("\\d+", "0"));
        }

        // The right toolbar action opens the edit form for the same company.
        page.onRightFirstClick();
        EmployerProfileActivity form = Robolectric.buildActivity(EmployerProfileActivity.class,
                waitForStart(EmployerProfileActivity.class)).setup().get();
        EditText company = form.findViewById(R.id.edt_cmp_name);
        assertEquals("Fresh Mart", company.getText().toString());
        // The edit form comes prefilled, including the full address typed at registration.
        assertEquals("FC Road, Shivajinagar, Pune, Maharashtra, India", form.<EditText>findViewById(R.id.edt_rec_map).getText().toString());
        type(form.findViewById(R.id.edt_rec_email), "");
        form.findViewById(R.id.btn_submit).performClick();
        // An empty email blocks the submit with the same message as in registration.
        assertEquals("Enter Email ", form.<EditText>findViewById(R.id.edt_rec_email).getError().toString());
        type(form.findViewById(R.id.edt_rec_email), "hr@freshmart.com");
        type(company, "Fresh Mart Stores");
        // The old logo path is recorded so the assert after submit can show that the new pick
        // replaced it.
        String before = user.profile.get("CompanyLogo").getAsString();
        pickPhoto(form, R.id.img_profile, false);
        form.findViewById(R.id.btn_submit).performClick();
        waitFor("reply", () -> dialogMessage() != null);
        assertEquals("Fresh Mart Stores", user.profile.get("CompanyName").getAsString());
        assertEquals("hr@freshmart.com", user.profile.get("CompanyRecruiterEmail").getAsString());
        assertFalse(before.equals(user.profile.get("CompanyLogo").getAsString()));
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // After the positive button the edited company goes back to the review screen, as a new
        // registration does.
        waitForStart(NewEmpReviewActivity.class);
    }
}
