/*
 * Collects the second step of a job seeker's profile (designation, experience, highest
 * qualification and key skills) on top of the industry, role and profile image passed in from the
 * previous step. onCreate binds views and reads the intent extras. setupData then turns the cached
 * app defaults into designation and qualification choices, and loadSavedProfile fills the fields
 * from the cached registration profile, or sends the user to sign-in when that profile is missing.
 * Designation is picked from a tag cloud that filterDesignations narrows as the search box
 * changes, and experience is picked from a list dialog. The Next button runs validateInputs and,
 * on success, forwards all seven values as extras to step three.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.SignInActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.utils.TagView.FlowLayout;
import com.lorlavik.jobapp.utils.TagView.TagAdapter;
import com.lorlavik.jobapp.utils.TagView.TagFlowLayout;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JobSeekerProfileActivityStepTwo extends BaseActivity {

    EditText designationSearch, skillEdit, experienceEdit;
    TextView designationHint, skillHint;
    Button nextButton;
    TagFlowLayout designationTags;
    /**
     * Set to this in onCreate and used as the context for inflating views, dialogs and resources.
     */
    Activity activity;

    /**
     * A new dialog is built on each showSelectionDialog call, and its item click handler dismisses
     * it.
     */
    private Dialog selectionDialog;
    private ListView selectionList;
    /**
     * designationOptions holds the names the tag cloud shows. setupData seeds it, and
     * filterDesignations replaces it only when a filter yields at least one match.
     * experienceOptions holds the 26 fixed experience labels.
     */
    private String[] designationOptions, experienceOptions;
    private AutoCompleteTextView qualificationEdit;
    private CityResponse masterData;
    private ArrayList<CityResponse.Role> roles;
    private ArrayList<CityResponse.Designation> designations;
    ArrayAdapter <String> qualificationAdapter;
    /**
     * These values are forwarded to step three. industry, role and profileImage come from intent
     * extras and are null when an extra is absent; the others start empty and are filled from the
     * UI.
     */
    private String industry = "", role = "", qualification = "", experience = "", designation = "", profileImage, skill = "";
    /**
     * Scratch list that filterDesignations clears and refills on every call.
     */
    private ArrayList<String> filteredDesignations = new ArrayList<>();
    /**
     * Distinct qualification names that back the autocomplete adapter.
     */
    private ArrayList<String> qualifications = new ArrayList<>();

    /**
     * Reads the registration JSON cached in preferences and prefills designation, skills,
     * experience and qualification, turning null values into empty strings. It runs before
     * onCreate attaches the text watchers, so setting these fields here neither triggers filtering
     * nor clears designation.
     */
    private void loadSavedProfile() {
        ProfileResponse profileData = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
        if (profileData != null && profileData.getData() != null) {
            designation = StringUtils.nullToEmpty(profileData.getData().getDesignation());
            skillEdit.setText(StringUtils.nullToEmpty(profileData.getData().getKeySkills()));
            designationSearch.setText(designation);
            // The hints over the skill and designation fields are hidden only when those fields
            // received saved text.
            if (skillEdit.getText() != null && !skillEdit.getText().toString().equalsIgnoreCase("")) {
                skillHint.setVisibility(View.GONE);
            }
            if (designationSearch.getText() != null && !designationSearch.getText().toString().equalsIgnoreCase("")) {
                designationHint.setVisibility(View.GONE);
            }
            experience = StringUtils.nullToEmpty(profileData.getData().getExperience());
            qualification = StringUtils.nullToEmpty(profileData.getData().getQualification());
            experienceEdit.setText(experience);
            qualificationEdit.setText(qualification);
            // Repaints the tag cloud so that the tag matching the prefilled search text is drawn
            // as selected.
            refreshDesignationTags();
        } else {
            // Without a parsable profile, this step can't continue, so the user goes to sign-in
            // and this screen closes.
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
    }

    /**
     * Builds the choice lists from the cached app defaults, wires the qualification autocomplete,
     * seeds designationOptions and finally loads the saved profile. masterData and its role,
     * designation and qualification lists are dereferenced directly, so the cached defaults must
     * parse to non-null values.
     */
    private void setupData() {
        masterData = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        roles = new ArrayList<>();
        roles.addAll(masterData.getRoles());
        designations = new ArrayList<>();
        designations.addAll(masterData.getDesignations());
        // Index 0 becomes "0 Fresher" and every other index n becomes "n Years". For example, 3
        // gives "3 Years", and the last label is "25 Years".
        experienceOptions = new String[26];
        for (int index = 0; index < 26; index ++) {
            if (index != 0) {
                experienceOptions[index] = index + " Years";
            } else {
                experienceOptions[index] = index + " Fresher";
            }
        }

        // Each option adds up to three names (UG, PG and post-PG). The contains checks keep each
        // name once, so two options sharing a UG name add it a single time.
        qualifications.clear();
        for (CityResponse.QualificationOption option: masterData.getQualifications()) {
            if (!qualifications.contains(option.getUgQualification())) {
                qualifications.add(option.getUgQualification());
            }
            if (!qualifications.contains(option.getPgQualification())) {
                qualifications.add(option.getPgQualification());
            }
            if (!qualifications.contains(option.getPostPgQualification())) {
                qualifications.add(option.getPostPgQualification());
            }
        }
        qualificationAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, qualifications);
        qualificationEdit.setAdapter(qualificationAdapter);
        // Suggestions start after the first typed character.
        qualificationEdit.setThreshold(1);

        ArrayList<String> tempRoles = new ArrayList<>();
        for (CityResponse.Role role: roles) {
            tempRoles.add(role.getName());
        }
        if (tempRoles.size() > 0) {
            Object[] objectList = tempRoles.toArray();
            String[] roleOptions = Arrays.copyOf(objectList, objectList.length, String[].class);
        } else {
            activity.getResources().getStringArray(R.array.role_types_array);
        }

        ArrayList<String> tempDesignations = new ArrayList<>();
        for (CityResponse.Designation designation: designations) {
            tempDesignations.add(designation.getName());
        }
        if (tempDesignations.size() > 0) {
            Object[] objectList = tempDesignations.toArray();
            designationOptions = Arrays.copyOf(objectList, objectList.length, String[].class);
        } else {
            // The bundled designation array is used only when the master data has no designations.
            designationOptions = activity.getResources().getStringArray(R.array.desig_types_array);
        }
        // The tag cloud is built here first, and loadSavedProfile refreshes it again once the
        // search box holds the saved designation.
        refreshDesignationTags();
        loadSavedProfile();
    }

    /**
     * Copies the qualification and skill fields into their strings, then checks the values in a
     * fixed order and stops at the first empty one. A missing profile image or industry (both set
     * only from intent extras) closes this screen. A missing role, designation or experience shows
     * a toast. An empty qualification sets an error on its field, and empty skills only take
     * focus. Returns true only when no check fails.
     */
    private boolean validateInputs() {
        qualification = qualificationEdit.getText().toString();
        skill = skillEdit.getText().toString();
        if(StringUtils.isEmpty(profileImage)){
            finish();
            return false;
        }else if(StringUtils.isEmpty(industry)){
            finish();
            return false;
        }else if(StringUtils.isEmpty(role)){
            Toast.makeText(this, "Select Role", Toast.LENGTH_SHORT).show();
            return false;
        }else if(StringUtils.isEmpty(designation)){
            Toast.makeText(this, "Select Designation", Toast.LENGTH_SHORT).show();
            return false;
        }else if (StringUtils.isEmpty(experience)) {
            Toast.makeText(activity, "Select Experience", Toast.LENGTH_SHORT).show();
            experienceEdit.requestFocus();
            return  false;
        } else if (qualificationEdit.getText().toString().length() == 0 || StringUtils.isEmpty(qualification)) {
            qualificationEdit.setError("Select Highest Qualification");
            qualificationEdit.requestFocus();
            return false;
        } else if (StringUtils.isEmpty(skill)) {
            skillEdit.requestFocus();
            return  false;
        }
        return true;
    }

    /**
     * Narrows the tag cloud to designations whose name starts with the typed text, ignoring case
     * in the default locale. For example, "sa" keeps "Sales Executive" but not "Head of Sales".
     * Empty text lists every designation and shows the hint. When nothing matches,
     * designationOptions keeps the previous tags instead of becoming empty.
     */
    public void filterDesignations(String constraint) {
        constraint = constraint.toLowerCase(Locale.getDefault());
        filteredDesignations.clear();
        if (constraint.length() == 0) {
            for (CityResponse.Designation designation: designations) {
                filteredDesignations.add(designation.getName());
            }
            designationHint.setVisibility(View.VISIBLE);
        } else {
            for (CityResponse.Designation designation: designations) {
                if (designation.getName().toLowerCase(Locale.getDefault()).startsWith(constraint)) {
                    filteredDesignations.add(designation.getName());
                }
            }
            designationHint.setVisibility(View.GONE);
        }
        if (filteredDesignations.size() > 0) {
            Object[] objectList = filteredDesignations.toArray();
            designationOptions = Arrays.copyOf(objectList, objectList.length, String[].class);
        }
        refreshDesignationTags();
    }

    /**
     * Rebinds the tag cloud with a new adapter over the current designationOptions. A tag is drawn
     * as selected when its trimmed text equals the trimmed search box text, ignoring case.
     * Selecting a tag stores its text as designation and writes it into the search box;
     * unselecting clears both.
     */
    public void refreshDesignationTags() {
        final LayoutInflater inflater = LayoutInflater.from(activity);
        designationTags = findViewById(R.id.id_flowlayout_desig);
        designationTags.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

            }
        });
        designationTags.setAdapter(new TagAdapter <String>(designationOptions) {

            @Override
            public View getView(FlowLayout parent, int position, String name) {
                TextView tv = (TextView) inflater.inflate(R.layout.tv_tags, designationTags, false);
                tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                if (designationSearch.getText().toString().trim().equalsIgnoreCase(name.trim())) {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                    tv.setTextColor(activity.getResources().getColor(R.color.white));
                } else {
                    tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                    tv.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                }
                tv.setText(name);
                return tv;
            }

            @Override
            public void onSelected(int position, View view) {
                TextView tagView = (TextView) view;
                tagView.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
                tagView.setTextColor(activity.getResources().getColor(R.color.white));
                designation = tagView.getText().toString();
                // Writing the search box fires its watcher. The watcher keeps designation because
                // the text matches it, then filters the tags to names starting with it and
                // rebuilds the cloud.
                designationSearch.setText(designation);
            }

            @Override
            public void onUnselected(int position, View view) {
                TextView tagView = (TextView) view;
                tagView.setBackgroundResource(R.drawable.roundcorner_tags_bg);
                tagView.setTextColor(activity.getResources().getColor(R.color.secondary_text));
                designation = "";
                // Clearing the box fires the watcher with empty text, which lists all designations
                // again and shows the hint.
                designationSearch.setText(designation);
            }

        });
        designationTags.setMaxSelectCount(1);
    }

    /**
     * Marks steps one and two as done and step three as still to do in the progress bar, sets the
     * step-two heading and hides Skip.
     */
    public void setupStepBar() {
        LinearLayout stepBar = findViewById(R.id.ll_steps_view_bar);
        TextView stepHeading = stepBar.findViewById(R.id.step_heading_tv);
        TextView tvSkip = stepBar.findViewById(R.id.tv_skip);
        stepHeading.setText(getResources().getString(R.string.step2));
        View stepOneVw = stepBar.findViewById(R.id.v_step_one);
        View stepTwoVw = stepBar.findViewById(R.id.v_step_two);
        View stepThreeVw = stepBar.findViewById(R.id.v_step_three);
        stepOneVw.setBackgroundResource(R.drawable.view_bg_done_left);
        stepTwoVw.setBackgroundResource(R.drawable.view_bg_done_center);
        stepThreeVw.setBackgroundResource(R.drawable.view_bg_todo_right);
        tvSkip.setVisibility(View.INVISIBLE);
    }

    /**
     * Shows a titleless list dialog with the given header and items, and hides its search box and
     * the keyboard. Only requestType 1 is handled. A tap dismisses the dialog and stores a
     * non-empty pick in both experienceEdit and experience. For any other request type, a tap
     * leaves the dialog open. Exceptions thrown during setup or on a tap are printed, not
     * rethrown.
     */
    public void showSelectionDialog(int requestType, String header, List<String> list){
        try {
            selectionDialog = new Dialog(activity);
            selectionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            selectionDialog.setContentView(R.layout.selection);
            TextView selectionHeader = selectionDialog.findViewById(R.id.tv_selecion_header);
            selectionDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            EditText searchSelection = selectionDialog.findViewById(R.id.et_search);
            searchSelection.setVisibility(View.GONE);
            activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
            selectionList = selectionDialog.findViewById(R.id.list_selection);
            selectionHeader.setText(header);
            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.list_adapter, R.id.tv_list_adapetr,list);
            selectionList.setAdapter(dataAdapter);
            selectionList.setOnItemClickListener(new ListView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView <?> adapter, View arg1, int pos, long id) {
                    try {
                        // selectionList is reassigned on each call, so a tap is acted on only when
                        // it comes from the most recently built dialog's list.
                        if (adapter == selectionList) {
                            String selection = adapter.getItemAtPosition(pos).toString();
                            if (1 == requestType){
                                if(selectionDialog.isShowing() ) {
                                    selectionDialog.dismiss();
                                }
                                if (null != selection && !selection.isEmpty()) {
                                    experienceEdit.setText(selection);
                                    experience =selection;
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
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The order matters here. Views are bound and extras read before setupData, which fills the
     * fields. The text watchers are attached only afterwards, so prefilling runs no filtering and
     * doesn't clear the designation.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_seeker_reg_two);
        activity = this;
        nextButton = findViewById(R.id.next_btn);
        skillEdit = findViewById(R.id.edt_skill);
        experienceEdit = findViewById(R.id.spn_exp);
        qualificationEdit = findViewById(R.id.spn_high_qualification);
        designationSearch = findViewById(R.id.edt_search_designation);
        designationHint = findViewById(R.id.tv_search_hint);
        skillHint = findViewById(R.id.tv_search_role_hint);
        // These come from step one. An absent extra leaves the field null, and validateInputs then
        // closes this screen for a missing industry or image.
        industry = getIntent().getStringExtra("JS_INDUSTRY");
        profileImage = getIntent().getStringExtra("JS_PROFILE_IMAGE");
        role = getIntent().getStringExtra("JS_ROLE");
        setupStepBar();
        setupData();

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInputs()) {
                    Intent nextIntent = new Intent(activity, JobSeekerProfileActivityStepThree.class);
                    nextIntent.putExtra("JS_PROFILE_IMAGE", profileImage);
                    nextIntent.putExtra("JS_INDUSTRY", industry);
                    nextIntent.putExtra("JS_ROLE", role);
                    nextIntent.putExtra("JS_DESIGNATION", designation);
                    nextIntent.putExtra("JS_EXP", experience);
                    nextIntent.putExtra("JS_QUALIFICATION", qualification);
                    nextIntent.putExtra("JS_SKILL", skill);
                    startActivity(nextIntent);
                }
            }
        });

        experienceEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Experience can be chosen only from the 26 labels, through the dialog with
                // request type 1.
                showSelectionDialog(1,"Select", Arrays.asList(experienceOptions));
            }
        });

        designationSearch.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // filterDesignations below shows the hint again when the text is empty, so the
                // hint ends up visible only for an empty box.
                designationHint.setVisibility(View.GONE);
                // Text edited away from the selected tag's name drops that selection.
                if (!s.toString().equals(designation)) {
                    designation = "";
                }
                filterDesignations(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        });

        skillEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                super.afterTextChanged(s);
                // The skill hint is hidden on any edit and is not shown again here, even if the
                // field is emptied.
                skillHint.setVisibility(View.GONE);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                super.beforeTextChanged(s, start, count, after);
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                super.onTextChanged(s, start, before, count);
            }
        });
    }
}
