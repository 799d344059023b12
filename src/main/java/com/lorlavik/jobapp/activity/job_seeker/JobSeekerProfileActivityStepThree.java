/*
 * Runs the third step of the job seeker profile. It collects expected salary, preferred locations,
 * known languages and a job status, adds the values passed in from earlier steps as intent extras,
 * and posts them all as one form. onCreate binds the views, then loads city and language options
 * from the stored app defaults, which also prefills fields from the stored profile, then builds
 * the location and language pickers. The languages string and the languageInput field stay in step
 * through a text watcher that refilters and rebuilds the language tags on every change, while
 * selectedLocations backs the grid of chosen locations. The next button runs validateInputs and,
 * if it passes, submitProfile, which on a 200 reply stores the returned profile and opens the home
 * screen.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.SignInActivity;
import com.lorlavik.jobapp.activity.employer.LocationSearchAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.dialogs.JobStatusDialog;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.model.SelectableItem2;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TagView.FlowLayout;
import com.lorlavik.jobapp.utils.TagView.TagAdapter;
import com.lorlavik.jobapp.utils.TagView.TagFlowLayout;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Job seeker profile screen 3
 */

public class JobSeekerProfileActivityStepThree extends BaseActivity {
    /**
     * Global Variable Declaration
     */
    Activity activity;
    /**
     * Values from the earlier steps, read from intent extras in onCreate after the pickers are
     * built. The empty defaults are replaced by whatever getStringExtra returns, and
     * validateInputs finishes the screen if industry, role, designation, experience or
     * qualification is blank.
     */
    private String industry = "";
    /**
     * Either a URL or a local file path. buildRegistrationParams sends the file name guessed from
     * a valid URL, and attaches the file itself when the path names an existing file.
     */
    private String profileImagePath;
    private String role = "";
    private String designation = "";
    private String qualification = "";
    private String experience = "";
    private String keySkills = "";
    /**
     * Rebuilt from selectedLocations at submit time, so the value prefillFields sets here is
     * overwritten before it is sent.
     */
    private String preferredLocations = "";
    /**
     * Comma-separated language text shown in languageInput, normally ending in ", " so the next
     * entry can be appended, e.g. "English, Hindi, ". The input's text watcher copies the field
     * back into it on every change.
     */
    private String languages = "";
    private TagFlowLayout languageTagLayout;

    /**
     * Parsed app defaults. cityItems and languageItems copy its lists, and locations and
     * languageOptions hold their names as arrays for the adapters.
     */
    private CityResponse optionsData;
    private ArrayList<CityResponse.City> cityItems;
    private ArrayList<CityResponse.LanguageOption> languageItems;
    private String[] locations;
    /**
     * Names shown as language tags. filterLanguages replaces it only when the filter matches at
     * least one name, so a filter with no match keeps the previous tags.
     */
    private String[] languageOptions;
    private RecyclerView locationRecyclerView;

    /**
     * Global Reference Declarations
     */
    Button nextButton;
    private EditText salaryInput;
    private MultiAutoCompleteTextView locationInput;
    private MultiAutoCompleteTextView languageInput;
    private EditText jobStatusInput;
    private LocationSearchAdapter locationAdapter;
    private Dialog selectionDialog;
    private com.lorlavik.jobapp.adapter.TagAdapter selectedLocationAdapter;
    /**
     * Other Global variables
     */
    private int locationLimit = 3;
    private TextView locationHint, languageHint;
    private ArrayList<String> cityNames = new ArrayList<>();

    private ListView selectionList;

    /**
     * Set from the stored profile or from the job status dialog, and sent as candnoticeperiod.
     */
    private String jobStatus;
    /**
     * Locations read from the stored profile; setupLocations sorts them and turns each into a
     * selected item.
     */
    private List<String> savedLocations = new ArrayList<>();
    /**
     * Chosen locations shown by selectedLocationAdapter. Each change here is followed by
     * notifyDataSetChanged in the click handlers, and its size is checked against locationLimit
     * while the user types.
     */
    private ArrayList<SelectableItem2> selectedLocations=new ArrayList<>();
    /**
     * Language names matching the current filter text. onSelected also uses it to tell a finished
     * last entry from a partly typed one.
     */
    private ArrayList<String> filteredLanguages=new ArrayList<>();
    private int locationSortOrder=0;
    /**
     * Builds the form for the profile endpoint from three sources: the stored registration JSON
     * (mobile and name), the values from earlier steps, and this screen's inputs. validateInputs
     * runs first, so languages is non-blank and selectedLocations is non-empty by the time the
     * last-character checks below run. Any exception is printed and reported to Crashlytics, and
     * the params filled in so far are still returned.
     */
    private RequestParams buildRegistrationParams() {
        RequestParams params = new RequestParams();
        try {
            ProfileResponse profResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
            params.put("mobile", "" + profResponse.getData().getMobile());
            params.put("candindustry","" + industry);
            params.put("candname",  "" + profResponse.getData().getName());
            params.put("candcategory",  "-");
            params.put("candrole",  "" + role);
            params.put("canddesignation",  "" + designation);
            params.put("candqualification",  "" + qualification);
            params.put("candexperience",  "" + StringUtils.extractNumber(experience));
            if (languages.trim().charAt(languages.trim().length() - 1) == ',') {
                // The trailing comma is cut from the trimmed text, whatever spacing follows it. For
                // example, "English, Hindi, " and "English, Hindi," both become "English, Hindi".
                params.put("candlanguages","" + languages.trim().substring(0, languages.trim().length() - 1));
            } else {
                params.put("candlanguages",  "" + languages.trim());
            }

            // Joins titles with a trailing separator, e.g. Pune and Delhi give "Pune, Delhi, ".
            // Trimmed, this is "Pune, Delhi,", and the check below cuts the comma to send "Pune,
            // Delhi".
            if (selectedLocations != null && selectedLocations.size() > 0) {
                preferredLocations="";
                for (SelectableItem2 selectedLocation : selectedLocations) {
                    preferredLocations += selectedLocation.getTitle() + ", ";
                }
            }else{
                preferredLocations ="";
            }

            if (preferredLocations.trim().charAt(preferredLocations.trim().length() - 1) == ',') {
                params.put("candpreflocation",  "" + preferredLocations.trim().substring(0, preferredLocations.trim().length() - 1));
            } else {
                params.put("candpreflocation", "" + preferredLocations.trim());
            }

            params.put("candexpectsalary", StringUtils.extractNumber(salaryInput.getText().toString()));
            params.put("candnoticeperiod", jobStatus);
            params.put("accessToken", getJobApp().getPreferences().getAccessToken());
            // For a valid URL only the file name guessed from it is sent; any other path sends an
            // empty profileImage.
            if (URLUtil.isValidUrl(profileImagePath) && !URLUtil.guessFileName(profileImagePath, null, null).isEmpty()) {
                params.put("profileImage",  "" + URLUtil.guessFileName(profileImagePath, null, null));
            } else {
                params.put("profileImage",  "");
            }
            params.put("keyskills", keySkills);
            params.put("dob", "-");
            params.put("appVersion", 55);
            // A path to an existing local file is attached as a file part. A URL fails isFile and
            // sends an empty userImage.
            if (profileImagePath != null && profileImagePath.length() > 0 && new File(profileImagePath).isFile()) {
                params.put("userImage", new File(profileImagePath));
            } else {
                params.put("userImage",  "");
            }

            params.put("Content-Type", "application/x-www-form-urlencoded");

        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return params;
    }

    /**
     * Fills salary, locations, languages and job status from the registration JSON stored in
     * preferences. With no stored profile, or no data inside it, the user is sent to sign-in and
     * this screen finishes. It needs the views bound in onCreate and runs from loadOptions, before
     * setupLocations reads savedLocations.
     */
    private void prefillFields() {
        ProfileResponse profileResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
        if (profileResponse != null && profileResponse.getData() != null) {
            salaryInput.setText(StringUtils.nullToEmpty(profileResponse.getData().getSalary()));
            if (profileResponse.getData().getPreferredLocations() != null) {
                 // Splitting on "," with the spaces around it, so "Pune, Delhi" yields "Pune" and
                 // "Delhi". The list from Arrays.asList is fixed-size, but sorting it in
                 // setupLocations is allowed.
                 savedLocations = Arrays.asList(profileResponse.getData().getPreferredLocations().split("\\s*,\\s*"));
                // The trailing ", " matches the form used for languages; buildRegistrationParams
                // rebuilds this value from selectedLocations anyway.
                preferredLocations = profileResponse.getData().getPreferredLocations() + ", ";
                if(locationInput.getText()!=null && !locationInput.getText().toString().equalsIgnoreCase("")){
                    locationHint.setVisibility(View.GONE);
                }
            }
            if (profileResponse.getData().getLanguages() != null) {
                // Adding ", " lets the next tag tap or typed entry start a new item: "English"
                // becomes "English, ". The setText below runs before onCreate adds the text
                // watcher, so languages is set here directly.
                languages = profileResponse.getData().getLanguages() + ", ";
                languageInput.setText(languages);
                if(languageInput.getText()!=null && !languageInput.getText().toString().equalsIgnoreCase("")){
                    languageHint.setVisibility(View.GONE);
                }
            }

            // nullToEmpty turns a missing status into an empty string, which validateInputs then
            // rejects as blank.
            jobStatus = StringUtils.nullToEmpty(profileResponse.getData().getJobStatus());
            if (jobStatus != null) {
                jobStatusInput.setText(jobStatus);
            }
        }else{
            startActivity(new Intent(JobSeekerProfileActivityStepThree.this, SignInActivity.class));
            finish();
        }
    }

    /**
     * Reads city and language options from the stored app defaults. City names become locations,
     * falling back to the locations_array resource when there are none. Language names seed both
     * filteredLanguages and languageOptions, and languageOptions stays unset if that list is
     * empty. Ends by calling prefillFields, so setupLocations and setupLanguageTags must run after
     * this.
     */
    private void loadOptions() {
        optionsData = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        cityItems = new ArrayList<>();
        cityItems.addAll(optionsData.getCities());
        languageItems = new ArrayList<>();
        languageItems.addAll(optionsData.getLanguageOptions());
        ArrayList<String> locationNames = new ArrayList<>();
        for (CityResponse.City city : cityItems) {
            locationNames.add(city.getName());
        }
        if(locationNames.size()>0){
            // Arrays.copyOf with String[].class turns the Object[] from toArray into a String[]
            // for sorting and the search adapter.
            locations = Arrays.copyOf(locationNames.toArray(), locationNames.toArray().length, String[].class);
        }else{
            locations = activity.getResources().getStringArray(R.array.locations_array);
        }
        for (CityResponse.LanguageOption item : languageItems
        ) {
            filteredLanguages.add(item.getName());
        }
        for (CityResponse.City city : cityItems) {
            cityNames.add(city.getName());
        }
        ArrayList<String> languageNames = new ArrayList<>();
        for (CityResponse.LanguageOption lang : languageItems) {
            languageNames.add(lang.getName());
        }
        if(languageNames.size()>0){
            languageOptions = Arrays.copyOf(languageNames.toArray(), languageNames.toArray().length, String[].class);
        }
        prefillFields();
    }

    /**
     * Function to send registration data to server
     */


    private void submitProfile() {
        // With no network a dialog is shown and nothing is sent.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        // The progress dialog is dismissed in both callbacks, so it stays up until the server
        // answers.
        progressDialog.show();
        dataManager.post(ApiUrls.JOB_SEEKER_PROFILE_URL, buildRegistrationParams(), new ResponseCallback() {
            @Override
            public void onError(Throwable e, String errorResponse, int errorCode) {
                Log.e(TAG, "" + errorResponse);
                Toast.makeText(JobSeekerProfileActivityStepThree.this, "" + errorResponse, Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, "" + response);
                ProfileResponse profResponse = new Gson().fromJson(response, ProfileResponse.class);
                // Only a body code of 200 counts as success. Any other code just shows a toast and
                // leaves the user on this screen to try again.
                if (profResponse.getCode() == 200) {
                    // The reply replaces the stored registration, so prefillFields and later reads
                    // get the updated profile.
                    getJobApp().getPreferences().setRegister(response);
                    getJobApp().getPreferences().setMyInviteCode(profResponse.getData().InviteCode);
                    getJobApp().getPreferences().setProfileUpdateStatus(true);
                    Dialogs.showMessageWithListener(JobSeekerProfileActivityStepThree.this, "" + profResponse.message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Intent intent = new Intent(JobSeekerProfileActivityStepThree.this, HomeActivity.class);
                            // CLEAR_TASK with NEW_TASK drops every screen in the task, including
                            // the earlier profile steps, so back does not return to them.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                                    Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(intent);
                            finish();
                        }
                    },false);
                } else {
                    Toast.makeText(JobSeekerProfileActivityStepThree.this, "Error Occurred Please try again", Toast.LENGTH_SHORT).show();
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, so only one message shows at
     * a time. Missing values from earlier steps (image, industry, role, designation, experience,
     * qualification) finish this screen rather than pointing at an input here, and experience and
     * qualification do so without a message. Fields on this screen get a toast or an inline error,
     * and most also get focus.
     */
    private boolean validateInputs() {
        if (StringUtils.isBlank(profileImagePath)) {
            Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (StringUtils.isBlank(industry)) {
            Toast.makeText(this, "Select Industry", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (StringUtils.isBlank(role)) {
            Toast.makeText(this, "Select Role", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (StringUtils.isBlank(designation)) {
            Toast.makeText(this, "Select Designation", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }
        if (StringUtils.isBlank(experience)) {
            finish();
            return false;
        }

        if (StringUtils.isBlank(qualification)) {
            finish();
            return false;
        }


        // The salary is sent as StringUtils.extractNumber of this text, so this check only
        // requires that something was typed.
        if (StringUtils.isBlank(salaryInput.getText().toString())) {
            salaryInput.setError("Please Enter Expected Salary");
            salaryInput.requestFocus();
            return false;
        }

        if (selectedLocations==null||selectedLocations.size()==0) {
            Toast.makeText(this, "Select Preferred Location", Toast.LENGTH_SHORT).show();
            return false;
        }

        if (StringUtils.isBlank(languages)) {
            Toast.makeText(this, "Type/Select Known Languages", Toast.LENGTH_SHORT).show();
            languageInput.requestFocus();
            return false;
        }

        if (StringUtils.isBlank(jobStatus)) {
            Toast.makeText(this, "Select Job Status", Toast.LENGTH_SHORT).show();
            jobStatusInput.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Case-insensitive prefix match over all language names using the default locale, e.g. "hi"
     * keeps "Hindi". Empty text keeps every name and shows the hint again. The tag layout is
     * rebuilt after each call.
     */
    public void filterLanguages(String text) {
         String lowercaseText = text.toLowerCase(Locale.getDefault());
         filteredLanguages.clear();
        if (lowercaseText.length() == 0) {
            for (CityResponse.LanguageOption item : languageItems
            ) {
                filteredLanguages.add(item.getName());
            }
            languageHint.setVisibility(View.VISIBLE);
        } else {
            for (CityResponse.LanguageOption item : languageItems
            ) {
                if (item.getName().toLowerCase(Locale.getDefault()).startsWith(lowercaseText)) {
                    filteredLanguages.add(item.getName());
                }
            }
            languageHint.setVisibility(View.GONE);
        }
        // With no match, languageOptions keeps its last value, so the previous tags stay on
        // screen.
        if(filteredLanguages.size()>0){
            languageOptions = Arrays.copyOf(filteredLanguages.toArray(), filteredLanguages.toArray().length, String[].class);
        }
        setupLanguageTags();
    }

    /**
     * Builds a new tag adapter over languageOptions each time it runs; the language text watcher
     * calls it through filterLanguages on every edit. A tag is drawn as selected when the input
     * text contains its name, so highlighting follows the text rather than the layout's own
     * selection state.
     */
    public void setupLanguageTags() {
        LayoutInflater mInflater = LayoutInflater.from(activity);
         languageTagLayout = findViewById(R.id.id_flowlayout_pref_lang);
        languageTagLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        languageTagLayout.setAdapter(new TagAdapter<String>(languageOptions) {
            @Override
            public View getView(FlowLayout parent, int position, String s) {
                TextView tv = (TextView) mInflater.inflate(R.layout.tv_tags, languageTagLayout, false);
                tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                tv.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                String typedLanguages = languageInput.getText().toString();
                // A substring test on the whole input, e.g. "English, " highlights the English
                // tag.
                if (typedLanguages.trim().contains(s.trim())) {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                    tv.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                    tv.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                }
                tv.setText(s);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                // Counts commas to cap the list at three: "English, Hindi, " has two and allows a
                // third, while "A, B, C, " has three and shows the limit toast.
                if (languages.replaceAll("[^,]", "").length() < 3) {
                    TextView tv = (TextView) view;
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                    tv.setTextColor(activity.getResources().getColor(R.color.white));
                    StringBuilder sb = new StringBuilder();
                    String currentLanguages = languageInput.getText().toString();
                    // Tapping a language already in the text removes it together with its ", "
                    // separator.
                    if (languages.contains(tv.getText().toString())) {
                        if (languages.contains(",")) {
                            languages = languages.replace(tv.getText().toString() + ", ", "");
                        } else {
                            languages = languages.replace(tv.getText().toString(), "");
                        }
                        // setText fires the text watcher, which copies the field back into
                        // languages and rebuilds the tags.
                        languageInput.setText(languages);
                    } else {
                        if (currentLanguages.length() > 0) {
                            if (currentLanguages.contains(",")) {
                                // What follows the last comma, trimmed, is the partly typed last
                                // entry (empty after a trailing comma). If that entry is not a
                                // known language, the tapped tag replaces it: "Hindi, Eng" plus a
                                // tap on English gives "Hindi, English, ".
                                String lastElement = currentLanguages.substring(currentLanguages.lastIndexOf(",") + 1).trim();
                                if (!filteredLanguages.contains(lastElement)) {
                                    sb.append(currentLanguages.substring(0, currentLanguages.lastIndexOf(",")) + ", " + tv.getText().toString() + ", ");
                                } else {
                                    sb.append(currentLanguages + ", " + tv.getText().toString() + ", ");
                                }
                            } else {
                                sb.append(tv.getText().toString() + ", ");
                            }
                        } else {
                            sb.append(tv.getText().toString() + ", ");
                        }
                        languages = sb.toString();
                        languageInput.setText(languages);
                    }
                } else {
                    Toast.makeText(activity, getResources().getString(R.string.language_limit), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onUnselected(int position, View view) {
                TextView tv = (TextView) view;
                tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                tv.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                if (languages.contains(tv.getText().toString())) {
                    if (languages.contains(",")) {
                        languages = languages.replace(tv.getText().toString() + ", ", "");
                    } else {
                        languages = languages.replace(tv.getText().toString(), "");
                    }
                }
                languageInput.setText(languages);
            }
        });
        // The layout itself also allows at most three selected tags, matching the comma count in
        // onSelected.
        languageTagLayout.setMaxSelectCount(3);
    }

    /**
     * Shows the chosen locations in a two-column grid and wires the autocomplete input. The saved
     * locations from prefillFields are sorted and added first. setupLocationAdapter runs before
     * the item click listener is set, since that listener notifies selectedLocationAdapter.
     */
    public void setupLocations() {
        locationRecyclerView = findViewById(R.id.recyclerViewPreferredLocation);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 2);
        locationRecyclerView.setLayoutManager(layoutManager);
        // Sorts the option names in natural String order before they go to the search adapter.
        Arrays.sort(locations);
        if(savedLocations!=null&&savedLocations.size()>0) {
            Collections.sort(savedLocations);
            for (String location:savedLocations
                 ) {
                selectedLocations.add(new SelectableItem2(location, true,locationSortOrder, 3));
            }
        }
        setupLocationAdapter();
        locationAdapter = new LocationSearchAdapter(JobSeekerProfileActivityStepThree.this, R.layout.layout_inflater_location_search, Arrays.asList(locations));
        locationInput.setAdapter(locationAdapter);
        locationInput.setOnItemClickListener((parent, view, position, id) -> {
            // handle item selection
             selectedLocations.add(new SelectableItem2(locationAdapter.getItem(position), true,locationSortOrder, 3));
            // notifyDataSetChanged shows the new item in the grid, and clearing the input readies
            // it for the next city.
            selectedLocationAdapter.notifyDataSetChanged();
            locationInput.setText("");
        });
        locationInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence text, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Once locationLimit locations are chosen, any typed character makes the input
                // non-focusable and clears it. The clear fires this method again with empty text,
                // which the first test skips. Removing a location in setupLocationAdapter makes
                // the input focusable again.
                if (!editable.toString().trim().isEmpty() && locationLimit <= selectedLocations.size()) {
                    locationInput.setFocusable(false);
                    locationInput.getText().clear();
                    Toast.makeText(JobSeekerProfileActivityStepThree.this, getResources().getString(R.string.location_limit), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Marks all three step segments as done and hides the skip button on this screen.
     */
    public void setupStepBar() {
        LinearLayout stepsBarLayout = findViewById(R.id.ll_steps_view_bar);
        TextView stepHeading = stepsBarLayout.findViewById(R.id.step_heading_tv);
        TextView skipBtn = stepsBarLayout.findViewById(R.id.tv_skip);
        stepHeading.setText(getResources().getString(R.string.step3));
        View step_line1 = stepsBarLayout.findViewById(R.id.v_step_one);
        View step_line2 = stepsBarLayout.findViewById(R.id.v_step_two);
        View step_line3 = stepsBarLayout.findViewById(R.id.v_step_three);
        step_line1.setBackgroundResource(R.drawable.view_bg_done_left);
        step_line2.setBackgroundResource(R.drawable.view_bg_done_center);
        step_line3.setBackgroundResource(R.drawable.view_bg_done_right);
        skipBtn.setVisibility(View.GONE);
    }

    /**
     * Function to show a list dialog for picking one of the given options.
     */
    public void showSelectionDialog(final int requestType, String title, List<String> options_array) {
        // Opens a single-choice list dialog with the search box hidden. requestType picks what a
        // choice updates; only 1 is handled, which sets jobStatusInput and jobStatus. The dialog
        // is dismissed before the value is applied, and empty values are ignored.
        try {
            selectionDialog = new Dialog(activity);
            selectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectionDialog.setContentView(R.layout.selection);
            TextView headerText = selectionDialog.findViewById(R.id.tv_selecion_header);
            selectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            EditText searchBox = selectionDialog.findViewById(R.id.et_search);
            searchBox.setVisibility(View.GONE);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            selectionList = selectionDialog.findViewById(R.id.list_selection);
            headerText.setText(title);
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity, R.layout.list_adapter, R.id.tv_list_adapetr, options_array);
            selectionList.setAdapter(adapter);
            selectionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // selectionList is reassigned on each call, so only the list of the most
                        // recently opened dialog passes this check.
                        if (parent == selectionList) {
                            String typeValue = parent.getItemAtPosition(position).toString();
                            if (1 == requestType) {
                                if (selectionDialog.isShowing()) {
                                    selectionDialog.dismiss();
                                }
                                if (typeValue != null && !typeValue.isEmpty()) {
                                    jobStatusInput.setText(typeValue);
                                    jobStatus = typeValue;
                                }
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

            selectionDialog.show();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }
    }
    /**
     * Binds the views first because loadOptions writes to them through prefillFields. loadOptions
     * must come before setupLocations and setupLanguageTags, which read the arrays it fills. The
     * language field listeners are added last, so the prefill text set earlier does not trigger
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_seeker_reg_three);
        activity = this;

        nextButton = findViewById(R.id.next_btn);
        salaryInput = findViewById(R.id.edt_salary);
        locationInput = findViewById(R.id.edt_search_preferred_loc);
        languageInput = findViewById(R.id.edt_search_preferred_lang);
        languageHint = findViewById(R.id.tv_search_lang_hint);
        locationHint = findViewById(R.id.tv_search_loc_hint);
        jobStatusInput = findViewById(R.id.spn_jobstatus);
        setupStepBar();
        loadOptions();
        setupLocations();
        setupLanguageTags();
        // A missing industry, role, designation, experience or qualification extra is null, which
        // makes validateInputs finish the screen.
        industry = getIntent().getStringExtra("JS_INDUSTRY");
        profileImagePath = getIntent().getStringExtra("JS_PROFILE_IMAGE");
        role = getIntent().getStringExtra("JS_ROLE");
        designation = getIntent().getStringExtra("JS_DESIGNATION");
        experience = getIntent().getStringExtra("JS_EXP");
        qualification = getIntent().getStringExtra("JS_QUALIFICATION");
        keySkills = getIntent().getStringExtra("JS_SKILL");

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateInputs()) {
                    submitProfile();
                }
            }
        });

        // Suggestions start after one typed character, and the comma tokenizer completes one
        // comma-separated entry at a time.
        locationInput.setThreshold(1);
        locationInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        languageInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        languageInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // On focus, a non-empty list without the ", " ending gets one, so typing continues
                // with a new entry: "English" becomes "English, ".
                if (hasFocus && languages.trim().length() > 0 && !languages.endsWith(", ")) {
                    languageInput.setText(languages+", ");
                }
            }
        });
        languageInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);

            }

            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // Typed text and tag taps both end up here, so languages follows the input.
                languages = s.toString();
                languageHint.setVisibility(View.GONE);
                // A trailing comma means the last entry is complete, so every language is offered
                // again.
                if (s.toString().trim().endsWith(",")) {
                    filterLanguages("");
                } else {

                    // keep only the last typed language as the filter text
                    StringTokenizer tokenizer = new StringTokenizer(s.toString(), ", ");
                    StringBuilder sb = new StringBuilder();
                    // Walks all tokens and keeps only the last. The delimiters are comma and
                    // space, so "Hindi, Eng" filters by "Eng".
                    while (tokenizer.hasMoreTokens()) {
                        if (sb.length() > 0) {
                            sb.replace(0, sb.length(), tokenizer.nextToken());
                        } else {
                            sb.append(tokenizer.nextToken());
                        }
                    }
                    filterLanguages(sb.toString());
                }
            }
        });

        jobStatusInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the job status list; request type 1 is the case showSelectionDialog
                // handles.
                showSelectionDialog(1, "Select", Arrays.asList(JobStatusDialog.JOB_STATUSES));
            }
        });


    }


     /**
      * Creates the grid adapter over selectedLocations. When an item reports unselected, it is
      * removed by position and the grid is refreshed. setFocusableInTouchMode(true) also makes the
      * view focusable, which undoes the lock set when the location limit is reached.
      */
     void setupLocationAdapter() {
        selectedLocationAdapter = new com.lorlavik.jobapp.adapter.TagAdapter(this, selectedLocations, (position, isSelected) -> {

            if (!isSelected) {
                selectedLocations.remove(position);
                selectedLocationAdapter.notifyDataSetChanged();
                locationInput.setFocusableInTouchMode(true);
            }
        });
        locationRecyclerView.setAdapter(selectedLocationAdapter);
    }
}
