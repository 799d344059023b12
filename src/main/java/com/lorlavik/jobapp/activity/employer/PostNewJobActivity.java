/*
 * Lets an employer fill in one form to post a new job or edit an existing one, then sends it to
 * the server. onCreate binds the views, then initScreen decides between new and edit mode from the
 * intent, loads the employer profile and the cached form options from preferences into suggestion
 * adapters, and prefills the form when editing. setupListeners then wires the suggestion lists,
 * the pick dialogs and the submit button. Choices and typed text collect in string fields that
 * several methods share. validateForm copies the text inputs into those fields and checks them,
 * and buildJobParams turns the fields into the request for either the post or the update endpoint.
 */
package com.lorlavik.jobapp.activity.employer;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.JobDetailsResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * Each value sent to the server lives in a plain field, not only in a view. Some fields are set by
 * typing, some by picking from a list, and some by prefill, so the method that last wrote a field
 * decides what gets sent.
 */
public class PostNewJobActivity extends BaseActivity {

    Activity mContext;
    ArrayAdapter<CityResponse.Role> roleAdapter;
    ArrayAdapter<String> educationAdapter;
    ArrayList<String> minSalaryOptions;
    ArrayList<String> maxSalaryOptions;
    ArrayList<String> minExpOptions;
    ArrayList<String> maxExpOptions;
    String salaryType;

    private CityResponse jobFormOptions;
    private EmployerAuthResponse employerProfile;
    private ArrayList<CityResponse.CategoryOption> industries;
    private ArrayList<CityResponse.Category> subCategories;
    private ArrayList<CityResponse.Role> roles;
    private ArrayList<CityResponse.Designation> designations;
    private ArrayList<CityResponse.City> locations;

    private AutoCompleteTextView roleInput;

    private AutoCompleteTextView educationInput;
    private MultiAutoCompleteTextView locationInput, skillsInput;
    private EditText minExpInput, maxExpInput, salaryTypeInput;

    private Button submitButton;

    private EditText titleInput, pgInput, ppgInput, descriptionInput;
    private AutoCompleteTextView designationInput;
    /**
     * roleName and categoryId come only from picking a role suggestion or from prefill.
     * validateForm does not re-read roleInput's text, so typing a role without picking it leaves
     * roleName empty and the form fails validation.
     */
    private String roleName, skillsText, titleText, pgText, ugText, ppgText, descriptionText, designationName, locationName, categoryId;
    /**
     * When this is non-null the screen is in edit mode. It picks the screen title, the prefill,
     * the update endpoint and the extra jobId parameter.
     */
    private JobDetailsResponse.JobDetails jobDetails;
    private EditText minSalaryInput, maxSalaryInput;
    ArrayAdapter<CityResponse.Designation> designationAdapter;
    ArrayAdapter<CityResponse.City> locationAdapter;
    ArrayList<String> salaryTypes = new ArrayList<>();
    ArrayList<String> educationOptions = new ArrayList<>();

    private Dialog dialog;
    private ListView selectionListView;
    /**
     * minExp and maxExp start empty and change only through the pick dialog or prefill, so
     * validation fails until both are chosen. The salary fields start empty and are overwritten
     * from the text inputs on every validation.
     */
    String minExp = "", maxExp = "", minSalary = "", maxSalary = "";
    private TextView characterCountView;

    /**
     * Checks the network first and returns early with a dialog if there is none, so no request is
     * made offline. Otherwise it shows the progress dialog, which both callbacks dismiss, and
     * posts the shared job parameters to the post endpoint.
     */
    private void submitNewJob() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        progressDialog.show();
        dataManager.post(ApiUrls.POST_JOB, buildJobParams(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String errorMessage, int responseCode) {
                Log.e(TAG, "" + errorMessage);
                progressDialog.dismiss();
                Dialogs.showMessage(PostNewJobActivity.this, "" + errorMessage);
            }

            @Override
            public void onSuccess(String response) {

                Log.e(TAG, "" + response);
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "error" key defaults to true. Only a response with an explicit
                    // false shows the server message and closes the screen. Any other response
                    // just dismisses the progress dialog.
                    boolean error = jsonObject.optBoolean("error", true);
                    if (!error) {
                        Dialogs.showMessageWithListener(PostNewJobActivity.this, "" + jsonObject.optString("message"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // The screen closes only after the user taps the success dialog's
                                // button, so the server message is seen before the form
                                // disappears.
                                finish();
                            }
                        }, false);
                    }

                } catch (Exception e) {
                    // A body that is not valid JSON lands here and is only logged, leaving the
                    // user on the form.
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Builds the request shared by the post and update calls from the fields set earlier. Each
     * value is concatenated onto "", so a field that was never set is sent as the text "null"
     * rather than being left out.
     */
    private RequestParams buildJobParams() {

        RequestParams jobParams = new RequestParams();
        jobParams.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
        // Needs employerProfile, which setupAdapters fills, so this must not run before
        // initScreen.
        jobParams.put("empId", "" + employerProfile.getEmployerDetails().getCompanyId());
        jobParams.put("industry", "");
        jobParams.put("category", "" + categoryId);
        jobParams.put("role", "" + roleName);
        jobParams.put("title", "" + titleText);
        jobParams.put("designation", "" + designationName);
        jobParams.put("location", "" + locationName);
        jobParams.put("minExp", "" + minExp);
        jobParams.put("maxExp", "" + maxExp);
        jobParams.put("skills", "" + skillsText);
        jobParams.put("jobType", "");
        // Sends the salary type as its index in salaryTypes rather than as text. For example, "Per
        // Annual" gives 1 and "Per Month" gives 0. Empty or unrecognised text gives -1 from
        // indexOf, which Math.max raises to 0.
        jobParams.put("salaryType", "" + Math.max(0, salaryTypes.indexOf(salaryTypeInput.getText().toString())));
        jobParams.put("minSalary", "" + minSalary);
        jobParams.put("maxSalary", "" + maxSalary);
        jobParams.put("description", "" + descriptionText);
        jobParams.put("ug", "" + ugText);
        jobParams.put("pg", "" + pgText);
        jobParams.put("ppg", "" + ppgText);

        // jobId is added only in edit mode, so a new post carries no job id.
        if (jobDetails != null) {

            jobParams.put("jobId", jobDetails.getJobID());
        }

        return jobParams;
    }

    /**
     * Must run before setupAdapters and setupListeners, because both use these view fields.
     * onCreate calls them in that order.
     */
    private void bindViews() {
        locationInput = findViewById(R.id.auto_location);
        skillsInput = findViewById(R.id.auto_skills);
        submitButton = findViewById(R.id.btn_submit);
        designationInput = findViewById(R.id.spn_designation);
        roleInput = findViewById(R.id.spn_role);
        descriptionInput = findViewById(R.id.edt_description);
        pgInput = findViewById(R.id.edt_pg);
        educationInput = findViewById(R.id.edt_ug);
        ppgInput = findViewById(R.id.edt_ppg);
        titleInput = findViewById(R.id.edt_title);
        minExpInput = findViewById(R.id.spn_min_exp);
        maxExpInput = findViewById(R.id.spn_max_exp);
        salaryTypeInput = findViewById(R.id.spn_salary_type);
        minSalaryInput = findViewById(R.id.edt_min_salary);
        maxSalaryInput = findViewById(R.id.edt_max_salary);
        characterCountView = findViewById(R.id.textViewCount);

        // The comma tokenizer lets the user enter several comma-separated locations or skills,
        // with suggestions offered for each entry rather than only the first.
        locationInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        skillsInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());

        descriptionInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Shows the current length against 500. For example, 120 characters displays
                // "120/500". The watcher only updates the counter text.
                characterCountView.setText(editable.toString().length() + "/500");
            }
        });
    }

    /**
     * Deserializes the stored employer profile and app defaults JSON with Gson. It then copies the
     * option lists into this activity's own lists, which the adapters, listeners and
     * selectIndustry index into, and attaches the suggestion adapters.
     */
    private void setupAdapters() {

        employerProfile = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);

        jobFormOptions = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);

        this.industries = new ArrayList<>();
        industries.addAll(jobFormOptions.getCategoryOptions());


        subCategories = new ArrayList<>();
        subCategories.addAll(jobFormOptions.getCategories());

        roles = new ArrayList<>();
        roles.addAll(jobFormOptions.getRoles());

        designations = new ArrayList<>();
        designations.addAll(jobFormOptions.getDesignations());

        locations = new ArrayList<>();
        locations.addAll(jobFormOptions.getCities());

        // Collect every distinct qualification name for the education suggestions
        for (CityResponse.QualificationOption option : jobFormOptions.getQualifications()) {

            // contains compares by equals, so a qualification name that appears in several
            // entries, or as both a UG and a PG name, is added only once. The list keeps
            // first-seen order.
            if (!educationOptions.contains(option.getUgQualification())) {
                educationOptions.add(option.getUgQualification());
            }

            if (!educationOptions.contains(option.getPgQualification())) {
                educationOptions.add(option.getPgQualification());
            }

            if (!educationOptions.contains(option.getPostPgQualification())) {
                educationOptions.add(option.getPostPgQualification());
            }
        }

        ArrayAdapter<CityResponse.CategoryOption> adapter = new ArrayAdapter<CityResponse.CategoryOption>(this, R.layout.dialog_spinner_item, industries);
        roleAdapter = new ArrayAdapter<CityResponse.Role>(this, R.layout.dialog_spinner_item, roles);
        designationAdapter = new ArrayAdapter<CityResponse.Designation>(this, R.layout.dialog_spinner_item, designations);
        locationAdapter = new ArrayAdapter<CityResponse.City>(getApplicationContext(), R.layout.dialog_spinner_item, locations);

        roleInput.setAdapter(roleAdapter);
        designationInput.setAdapter(designationAdapter);
        locationInput.setAdapter(locationAdapter);

        // Location suggestions appear after two typed characters. Designation and role suggestions
        // appear after one.
        locationInput.setThreshold(2);
        designationInput.setThreshold(1);
        roleInput.setThreshold(1);

        minSalaryOptions = new ArrayList<>();
        minSalaryOptions = StringUtils.getNumberRange(10000, 75000, 5000);

        maxSalaryOptions = new ArrayList<>();
        maxSalaryOptions = StringUtils.getNumberRange(50000, 150000, 5000);

        minExpOptions = new ArrayList<>();
        // These lists are what the minimum and maximum experience pick dialogs show when their
        // fields are tapped.
        minExpOptions = StringUtils.getNumberRange(0, 10, 1);

        maxExpOptions = new ArrayList<>();
        maxExpOptions = StringUtils.getNumberRange(1, 10, 1);

        ArrayAdapter<String> minSalaryAdapter = new ArrayAdapter<String>(this, R.layout.dialog_spinner_item, minSalaryOptions);
        ArrayAdapter<String> maxSalaryAdapter = new ArrayAdapter<String>(this, R.layout.dialog_spinner_item, maxSalaryOptions);

        ArrayAdapter<String> minExpAdapter = new ArrayAdapter<String>(this, R.layout.dialog_spinner_item, minExpOptions);
        ArrayAdapter<String> maxExpAdapter = new ArrayAdapter<String>(this, R.layout.dialog_spinner_item, maxExpOptions);

        educationAdapter = new ArrayAdapter<String>(this, R.layout.dialog_spinner_item, educationOptions);
        educationInput.setAdapter(educationAdapter);

        // The order matters. Index 0 ("Per Month") and index 1 ("Per Annual") are the codes
        // buildJobParams sends and fillFormFromJob maps back.
        salaryTypes.add("Per Month");
        salaryTypes.add("Per Annual");

        ArrayAdapter<String> salaryTypeAdapter = new ArrayAdapter<String>(this, R.layout.dialog_spinner_item, salaryTypes);
    }

    /**
     * Looks for the first industry option whose category id matches the picked role's category id,
     * ignoring case. It then stores that option's name in the categoryId field, which is sent as
     * "category". If nothing matches, the field keeps its previous value.
     */
    private void selectIndustry(String categoryId) {

        String industryId = "";

        for (int i = 0; i < industries.size(); i++) {

            if (categoryId.equalsIgnoreCase("" + industries.get(i).getCategoryId())) {

                industryId = industries.get(i).industryId;
                this.categoryId = industries.get(i).getName();
                break;
            }
        }

        for (int i = 0; i < subCategories.size(); i++) {

            if (industryId.equalsIgnoreCase(subCategories.get(i).getIndustryId())) {

                subCategories.get(i).getName();

                break;
            }
        }
    }

    private void fillFormFromJob() {

        // Fills the visible inputs first, then the fields that validateForm does not re-read from
        // text. Without the second part, roleName, minExp, maxExp and categoryId would stay empty
        // in edit mode.
        locationInput.setText(jobDetails.getJobLocation());
        designationInput.setText("" + jobDetails.getJobDesignation());
        roleInput.setText("" + jobDetails.getJobRole());
        descriptionInput.setText("" + jobDetails.getJobDescription());
        pgInput.setText("" + jobDetails.getJobPGQualification());
        educationInput.setText("" + jobDetails.getJobUGQualification());
        ppgInput.setText("" + jobDetails.getJobPostPgQualification());
        titleInput.setText("" + jobDetails.getJobTitle());
        minExpInput.setText("" + jobDetails.getMinExperience());
        maxExpInput.setText("" + jobDetails.getMaxExperience());
        minSalaryInput.setText("" + jobDetails.getMinSalary());
        maxSalaryInput.setText("" + jobDetails.getMaxSalary());
        skillsInput.setText("" + jobDetails.getKeySkills());

        // A stored type of "0" shows "Per Month", and any other value shows "Per Annual". This
        // depends on setupAdapters having filled salaryTypes first.
        if (jobDetails.getSalaryType().equalsIgnoreCase("0"))
            salaryTypeInput.setText(salaryTypes.get(0));
        else
            salaryTypeInput.setText(salaryTypes.get(1));

        minExp = jobDetails.getMinExperience();
        maxExp = jobDetails.getMaxExperience() + "";
        // Both salary values pass through StringUtils.extractNumber, and the results replace the
        // raw salary text set above. This way the inputs hold the same text that validateForm
        // later parses with Integer.parseInt.
        maxSalary = StringUtils.extractNumber(jobDetails.getMaxSalary());
        minSalary = StringUtils.extractNumber(jobDetails.getMinSalary());
        categoryId = jobDetails.getJobCategory();
        descriptionText = jobDetails.getJobDescription();
        designationName = jobDetails.getJobDesignation();
        locationName = jobDetails.getJobLocation();
        pgText = jobDetails.getJobPGQualification();
        ppgText = jobDetails.getJobPostPgQualification();
        ugText = jobDetails.getJobUGQualification();
        roleName = jobDetails.getJobRole();
        jobDetails.getSalaryType(); //0 for month 1 for annum
        skillsText = jobDetails.getKeySkills();
        titleText = jobDetails.getJobTitle();

        maxSalaryInput.setText(maxSalary);
        minSalaryInput.setText(minSalary);

    }

    /**
     * A Serializable "JOB_DETAILS" extra in the intent switches the screen to edit mode.
     * setupAdapters must run before fillFormFromJob, because the prefill reads salaryTypes.
     */
    private void initScreen() {

        if (getIntent().hasExtra("JOB_DETAILS")) {

            jobDetails = (JobDetailsResponse.JobDetails) getIntent().getSerializableExtra("JOB_DETAILS");
        }

        if (jobDetails == null) {

            showTitle("Post New Job");
        } else {

            showTitle("Edit Job Details");
        }
        showMenuIcon(R.drawable.icons_back_white);
        setupAdapters();

        if (jobDetails != null) {
            fillFormFromJob();
        }
    }

    /**
     * Role and designation take their values from suggestion clicks. Experience and salary type
     * open the shared pick dialog with type codes 1, 2 and 5. Submit runs validation and then
     * chooses post or update depending on whether a job was passed in.
     */
    private void setupListeners() {

        designationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // This value is overwritten by validateForm with whatever text is in the
                // designation input at submit time, so typed text wins over the clicked item.
                designationName = designations.get(position).getName();
            }
        });

        minExpInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showSelectionDialog(1, "Select", minExpOptions);
            }
        });

        maxExpInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showSelectionDialog(2, "Select", maxExpOptions);
            }
        });

        salaryTypeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                showSelectionDialog(5, "Select", salaryTypes);
            }
        });

        roleInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The item is read through the adapter, so the position refers to the filtered
                // suggestion list the user actually saw. The role's category id then sets the
                // category through selectIndustry.
                roleName = roleAdapter.getItem(position).toString();
                selectIndustry(roleAdapter.getItem(position).categoryId);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Nothing is sent unless every check in validateForm passes. Only then does
                // jobDetails decide which endpoint is called.
                if (validateForm()) {

                    if (jobDetails == null) {

                        submitNewJob();
                    } else {
                        updateJob();
                    }
                }
            }
        });
    }

    /**
     * Same flow as submitNewJob, but posts to the update endpoint. On confirmed success it also
     * returns RESULT_OK to the launching screen before finishing.
     */
    private void updateJob() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        progressDialog.show();
        dataManager.post(ApiUrls.UPDATE_JOB, buildJobParams(), new ResponseCallback() {

            @Override
            public void onError(Throwable throwable, String errorMessage, int responseCode) {
                Log.e(TAG, "" + errorMessage);
                progressDialog.dismiss();
                Dialogs.showMessage(PostNewJobActivity.this, "" + errorMessage);
            }

            @Override
            public void onSuccess(String response) {

                Log.e(TAG, "" + response);
                progressDialog.dismiss();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    boolean error = jsonObject.optBoolean("error", true);
                    if (!error) {
                        Dialogs.showMessageWithListener(PostNewJobActivity.this, "" + jsonObject.optString("message"), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                setResult(RESULT_OK);
                                finish();
                            }
                        }, false);


                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Overridden so that this hook closes the screen instead of opening a drawer.
     */
    @Override
    public void openDrawer() {

        finish();
    }

    /**
     * Copies the text inputs into the shared fields and then checks them in form order. It stops
     * at the first failure, marks or focuses that input and returns false. buildJobParams relies
     * on the fields this method just refreshed.
     */
    private boolean validateForm() {

        locationName = locationInput.getText().toString();
        skillsText = skillsInput.getText().toString();
        titleText = titleInput.getText().toString();
        pgText = pgInput.getText().toString();
        ugText = educationInput.getText().toString();
        ppgText = ppgInput.getText().toString();
        descriptionText = descriptionInput.getText().toString();
        designationName = designationInput.getText().toString();
        minSalary = minSalaryInput.getText().toString();
        maxSalary = maxSalaryInput.getText().toString();

        // roleName is not re-read from the input here, so only a picked suggestion or the edit
        // prefill can satisfy this check.
        if (StringUtils.isNullOrEmpty(roleName)) {
            roleInput.setError("Please Select Role From the List");
            roleInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(titleText)) {
            titleInput.setError("Please Enter Job Title");
            titleInput.requestFocus();
            return false;
        }

        if (!StringUtils.isAlphabetic(titleText)) {
            titleInput.setError("Job Title: allowed only alphabets");
            titleInput.requestFocus();
            return false;
        }

        // The limit is inclusive. A 75-character title passes and a 76-character title fails.
        if (titleText.length() > 75) {

            titleInput.setError("Job Title: only max 75 alphabets allowed");
            titleInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(designationName)) {
            designationInput.setError("Please Enter Designation");
            designationInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(locationName)) {
            locationInput.setError("Please Enter Location");
            locationInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(skillsText)) {
            skillsInput.setError("Please Enter Skills");
            skillsInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(minExp)) {
            minExpInput.setError("Min Exp Required");
            minExpInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(maxExp)) {
            Toast.makeText(mContext, "Max Exp Required", Toast.LENGTH_SHORT).show();
            maxExpInput.setError("Max Exp Required");
            maxExpInput.requestFocus();
            return false;
        }

        // The salary checks use a Toast plus focus rather than an inline error on the input. The
        // Toast uses mContext, which onCreate sets.
        if (StringUtils.isNullOrEmpty(minSalary)) {
            Toast.makeText(mContext, "Min Salary Required", Toast.LENGTH_SHORT).show();
            minSalaryInput.requestFocus();
            return false;
        }

        if (StringUtils.isNullOrEmpty(maxSalary)) {
            Toast.makeText(mContext, "Max Salary Required", Toast.LENGTH_SHORT).show();
            maxSalaryInput.requestFocus();
            return false;
        }

        // The values are compared as integers, not as text. For example, a minimum of 60000 and a
        // maximum of 50000 is rejected. A minimum of 9000 and a maximum of 10000 passes, although
        // "9000" sorts after "10000" as a string. Equal values pass.
        if (Integer.parseInt(minSalary) > Integer.parseInt(maxSalary)) {
            Toast.makeText(mContext, "Max Salary Must be greater than Min-Salary", Toast.LENGTH_SHORT).show();
            maxSalaryInput.requestFocus();
            return false;
        }
        if (StringUtils.isNullOrEmpty(descriptionText)) {
            descriptionInput.setError("Please Enter Description");
            descriptionInput.requestFocus();
            return false;
        }


        return true;
    }

    /**
     * The order of the three calls matters. Views must be bound before the adapters and prefill
     * use them, and listeners are attached last, to views that already hold their initial data.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_new_job);

        mContext = this;

        bindViews();
        initScreen();
        setupListeners();
    }

    // fromType: 1 = min experience, 2 = max experience, 5 = salary type
    public void showSelectionDialog(int fromType, String header, List<String> options) {
        // Each call builds a new dialog and stores it in the dialog field, replacing any earlier
        // one. The item listener below works through that field and through selectionListView, so
        // only the most recently built dialog responds.
        try {
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.selection);

            TextView tv = dialog.findViewById(R.id.tv_selecion_header);
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            EditText et_search = dialog.findViewById(R.id.et_search);
            // The search box in the shared selection layout is hidden, because these short lists
            // are picked from directly.
            et_search.setVisibility(View.GONE);
            // Sets the activity window's keyboard mode to always hidden, so the keyboard stays
            // down while the user picks from the list.
            mContext.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            selectionListView = dialog.findViewById(R.id.list_selection);
            tv.setText(header);
            ArrayAdapter<String> dataAdapter;

            dataAdapter = new ArrayAdapter<>(mContext, R.layout.list_adapter, R.id.tv_list_adapetr, options);

            selectionListView.setAdapter(dataAdapter);

            selectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                    try {

                        // selectionListView is reassigned for each dialog. This check makes a tap
                        // count only when it comes from the list that is currently stored.
                        if (parent == selectionListView) {
                            String txtValue = parent.getItemAtPosition(position).toString();

                            if (1 == fromType) {
                                if (dialog.isShowing()) {
                                    dialog.dismiss();
                                }

                                // The dialog closes before the value is applied. An empty item
                                // closes the dialog but leaves the input and its field unchanged.
                                if (txtValue != null && !txtValue.isEmpty()) {
                                    minExpInput.setText(txtValue);
                                    minExp = txtValue;
                                }
                            } else if (2 == fromType) {

                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }

                                if (txtValue != null && !txtValue.isEmpty()) {
                                    maxExpInput.setText(txtValue);
                                    maxExp = txtValue;
                                }
                            } else if (5 == fromType) {

                                if (dialog.isShowing()) {
                                    dialog.cancel();
                                }

                                if (txtValue != null && !txtValue.isEmpty()) {
                                    salaryTypeInput.setText(txtValue);
                                    // Only the input's text affects the request, because
                                    // buildJobParams derives the salary type from salaryTypeInput
                                    // rather than from this field.
                                    salaryType = txtValue;
                                }
                            }


                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // The dialog is shown only after its list and listener are in place, so the first tap
            // is always handled by the code above.
            dialog.show();
        } catch (Exception e) {
            try {
                e.printStackTrace();
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
