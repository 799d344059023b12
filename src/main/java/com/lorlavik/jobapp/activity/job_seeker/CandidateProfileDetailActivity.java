/*
 * Shows the job seeker's own saved profile and offers two ways into editing it. The profile is not
 * fetched: populateProfile parses the registration JSON kept in preferences into a
 * ProfileResponse. It then copies that response's data fields into the text views bound earlier.
 * The floating button, given an edit icon, and the toolbar's right icon both open
 * JobSeekerProfileActivity.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class CandidateProfileDetailActivity extends BaseActivity {
    private TextView nameText;
    private TextView industryText;
    private TextView jobStatusText;
    private TextView experienceText;
    private TextView designationText;
    private TextView salaryText;
    private TextView locationText;
    private TextView languagesText;
    private TextView qualificationText;
    private TextView roleText;
    private TextView skillText;
    private AppCompatImageView profileImage;
    private FloatingActionButton messageButton;


    private void bindViews() {
        nameText = findViewById(R.id.txt_name);
        industryText = findViewById(R.id.txt_industry);
        jobStatusText = findViewById(R.id.txt_job_status);
        experienceText = findViewById(R.id.txt_exp);
        designationText = findViewById(R.id.txt_designation);
        salaryText = findViewById(R.id.txt_salary);
        locationText = findViewById(R.id.txt_location);
        languagesText = findViewById(R.id.txt_languages);
        qualificationText = findViewById(R.id.txt_qualification);
        roleText = findViewById(R.id.txt_role);
        skillText = findViewById(R.id.txt_skill);
        profileImage = findViewById(R.id.img_profile);
        messageButton = findViewById(R.id.btn_message);
        // The floating button is reused as an edit button, so its image is replaced with the edit
        // icon.
        messageButton.setImageResource(R.drawable.icons_edit_white);

    }

    private void populateProfile() {
        // The saved registration string must hold a ProfileResponse with a data object, since
        // every field below is read from that object.
        ProfileResponse response = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
        showMenuIcon(R.drawable.icons_back_white);
        showRightFirstIcon(R.drawable.icons_edit_white);
        showTitle("");
        // The heading joins name and designation with a spaced dash, so "Sam" and "Tester" give
        // "Sam - Tester".
        nameText.setText(response.getData().getName() + " - " + response.getData().getDesignation());
        industryText.setText(response.getData().getIndustry());
        jobStatusText.setText(response.getData().getJobStatus());
        experienceText.setText(response.getData().getExperience());
        designationText.setText(response.getData().getDesignation());
        salaryText.setText(response.getData().getSalary());
        locationText.setText(response.getData().getPreferredLocations());
        languagesText.setText(response.getData().getLanguages());
        qualificationText.setText(response.getData().getQualification());
        roleText.setText(response.getData().getRole());
        skillText.setText(response.getData().getKeySkills());
        // The image is requested only for a non-empty URL, and Picasso shows the profile icon
        // while it loads; with no URL the view keeps whatever the layout gave it.
        if (!StringUtils.isEmpty(response.getData().getProfileImage())) {
            RequestCreator requestCreator = Picasso.get().load(response.getData().getProfileImage());
            requestCreator.placeholder(R.drawable.icons_profile);
            requestCreator.into(profileImage);
        }


    }

    private void setupListeners() {
        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The FROM_MENU extra with value "MENU" is passed on both edit paths, so the
                // one-page edit screen receives the same input either way.
                startActivity(new Intent(CandidateProfileDetailActivity.this, JobSeekerProfileActivity.class).putExtra("com.lorlavik.jobapp.FROM_MENU", "MENU"));
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_details);
        // Views are bound before populateProfile fills them and before setupListeners attaches the
        // click handler.
        bindViews();
        populateProfile();
        setupListeners();

    }

    /**
     * The menu slot shows a back arrow on this screen, so tapping it finishes the activity.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    /**
     * This has the same destination and extra as the floating button, so both edit entries behave
     * alike.
     */
    @Override
    public void onRightFirstClick() {
        //Edit Profile
        startActivity(new Intent(this, JobSeekerProfileActivity.class).putExtra("com.lorlavik.jobapp.FROM_MENU", "MENU"));
    }
}
