/*
 * Shows one job posting fetched from the server and lets the viewer message its poster, edit it or
 * delete it. onCreate takes the job id from a serialized listing extra or, overriding it, a
 * "JOB_ID" string extra. It then binds views and calls setupToolbar, which starts loadJobDetails.
 * A parseable response with code 200 goes to showJobDetails, which fills the views, stores the
 * response in jobDetails and picks the toolbar icons by who is viewing. The message and edit
 * handlers then read the job and employer ids from that stored response.
 */
package com.lorlavik.jobapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.employer.PostNewJobActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;
import com.lorlavik.jobapp.model.JobDetailsResponse;
import com.lorlavik.jobapp.model.JobListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.entity.StringEntity;

import de.hdodenhof.circleimageview.CircleImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JobDetailsActivity extends BaseActivity {

    private CircleImageView employerImageView;
    private TextView jobTitleView, categoryView, roleView, locationView, skillsView;
    private TextView salaryView, experienceView, designationView, descriptionView;
    private TextView qualificationView, postedOnView, seekerVisitsView, jobRefView;
    private LinearLayout skillsLayout, designationLayout, descriptionLayout, qualificationLayout, describeProfileLayout;
    private EditText messageInput;
    private ImageView sendButton;
    private ImageView attachmentImage;
    /**
     * Set only by showJobDetails; the send listener and onRightFirstClick take the job id,
     * employer id and job object from it.
     */
    private JobDetailsResponse jobDetails;
    /**
     * Listing passed as the "JOB_DETAILS" extra. Only its company logo and job id are used, and it
     * stays null when the screen is opened with just a "JOB_ID".
     */
    private JobListResponse.JobListing jobDetailsExtra;
    /**
     * Sent in both the details and the delete request bodies.
     */
    private String jobId;
    private LinearLayout messageLayout;
    /**
     * Becomes true once an undergraduate qualification is shown and is never set back to false. It
     * alone decides whether the describe-profile section appears.
     */
    boolean hasQualification = false;

    private void showJobDetails(JobDetailsResponse jobDetails) {
        showTitle("Job Details");
        this.jobDetails = jobDetails;

        if (jobDetails.getJobDetails().getJobTitle() != null)
            jobTitleView.setText(jobDetails.getJobDetails().getJobTitle() + "");
        else
            jobTitleView.setText("");

        categoryView.setText(jobDetails.getJobDetails().getJobCategory() + "");
        roleView.setText(jobDetails.getJobDetails().getJobRole() + "");
        locationView.setText(jobDetails.getJobDetails().getJobLocation() + "");

        // With min 2 and max 5 this reads "2 - 5 Years".
        experienceView.setText(jobDetails.getJobDetails().getMinExperience() + " - " + jobDetails.getJobDetails().getMaxExperience() + " Years");
        // Salary type "0" means monthly ("p/m") and any other value means annual ("p/a").
        // getSalaryType must not be null here.
        String salaryPeriod = jobDetails.getJobDetails().getSalaryType().equalsIgnoreCase("0") ? "p/m" : "p/a";
        // extractNumber reduces each salary string to a number string for Long.parseLong. An empty
        // or out-of-range result makes parseLong throw.
        String minSalary = StringUtils.extractNumber(jobDetails.getJobDetails().getMinSalary());
        String maxSalary = StringUtils.extractNumber(jobDetails.getJobDetails().getMaxSalary());
        // Only the first space-separated token of the formatted minimum is kept, while the
        // formatted maximum is shown whole. Anything after a space in formatAmount's output
        // therefore appears once, after the maximum.
        String[] minAmount = StringUtils.formatAmount(Long.parseLong(minSalary)).split(" ");
        salaryView.setText(minAmount[0] + " - " + StringUtils.formatAmount(Long.parseLong(maxSalary + "")) + " " + salaryPeriod);

        // Any exception here, including the null listing when only a job id was passed, falls back
        // to the default profile icon.
        try {
            if (StringUtils.isEmpty(jobDetailsExtra.getCompanyLogo())) {
                employerImageView.setImageResource(R.drawable.icons_profile);
            } else {
                RequestCreator creator = Picasso.get().load(jobDetailsExtra.getCompanyLogo());
                creator.placeholder(R.drawable.icons_profile);
                creator.into(employerImageView);
            }
        } catch (Exception e) {
            employerImageView.setImageResource(R.drawable.icons_profile);
        }

        // All optional sections start hidden. Each one below is shown only when its field is
        // non-empty.
        qualificationLayout.setVisibility(View.GONE);
        skillsLayout.setVisibility(View.GONE);
        designationLayout.setVisibility(View.GONE);
        descriptionLayout.setVisibility(View.GONE);
        describeProfileLayout.setVisibility(View.GONE);

        StringUtils.isEmpty(jobDetails.getJobDetails().getJobPGQualification());
        if (!StringUtils.isEmpty(jobDetails.getJobDetails().getKeySkills())) {
            skillsView.setText(jobDetails.getJobDetails().getKeySkills() + "");
            skillsLayout.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(jobDetails.getJobDetails().getJobDesignation())) {
            designationView.setText(jobDetails.getJobDetails().getJobDesignation() + "");
            designationLayout.setVisibility(View.VISIBLE);
        }
        if (!StringUtils.isEmpty(jobDetails.getJobDetails().getJobDescription())) {
            descriptionView.setText(jobDetails.getJobDetails().getJobDescription() + "");
            descriptionLayout.setVisibility(View.VISIBLE);
        }

        // Reformats the server's "yyyy-MM-dd HH:mm:ss" timestamp to day/month/year. When the date
        // is empty, the view keeps the text from its layout.
        if (!StringUtils.isEmpty(jobDetails.getJobDetails().getPosteddate())) {
            postedOnView.setText("" + DateUtils.formatDate(jobDetails.getJobDetails().getPosteddate(), "yyyy-MM-dd HH:mm:ss", "dd/MM/yyyy"));
        }

        if (!StringUtils.isEmpty(jobDetails.getJobDetails().getJobUGQualification())) {
            qualificationView.setText("" + jobDetails.getJobDetails().getJobUGQualification());
            qualificationLayout.setVisibility(View.VISIBLE);
            hasQualification = true;
        }

        if (!StringUtils.isEmpty(jobDetails.getJobDetails().getJobRef())) {
            jobRefView.setText(jobDetails.getJobDetails().getJobRef());
        }

        if (hasQualification)
            describeProfileLayout.setVisibility(View.VISIBLE);

        // Messaging is shown by default and hidden just below when the viewer posted the job.
        messageLayout.setVisibility(View.VISIBLE);

        // The poster of the job may edit it but not message themselves
        if (jobDetails.getJobDetails().getEmployerID().equalsIgnoreCase(getJobApp().getPreferences().getUserId() + "")) {
            // The edit icon is handled by onRightFirstClick.
            showRightFirstIcon(R.drawable.icons_edit_white);
            messageLayout.setVisibility(View.GONE);
        }

        // User type 2 gets the delete icon, which is handled by onRightSecondClick.
        if (getJobApp().getPreferences().getUserType() == 2) {
            showRightSecondIcon(R.drawable.ic_delete);
        }
    }

    /**
     * The menu slot holds a back arrow, which openDrawer turns into finish(). Then the details
     * request is started.
     */
    private void setupToolbar() {
        showMenuIcon(R.drawable.icons_back_white);

        loadJobDetails();
    }

    private void setupSendListener() {
        sendButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a non-blank message is forwarded, and it is passed untrimmed. The chat
                // screen gets an empty chat id plus the job and poster ids, and the input is
                // cleared after the chat screen is launched.
                if (!messageInput.getText().toString().trim().isEmpty()) {
                    Intent intent = new Intent(JobDetailsActivity.this, ChatListingActivity.class);
                    intent.putExtra("JOB_ID", jobDetails.getJobDetails().getJobID() + "");
                    intent.putExtra("CHAT_ID", "");
                    intent.putExtra("MESSAGE", "" + messageInput.getText().toString());
                    intent.putExtra("USER_ID", jobDetails.getJobDetails().getEmployerID() + "");
                    startActivity(intent);
                    messageInput.setText("");
                }
            }
        });
    }

    /**
     * The toolbar menu icon acts as back here, so it closes the screen instead of opening a
     * drawer.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    @Override
    public void onRightFirstClick() {
        // Opens the editor with the loaded job. Request code 101 is matched in onActivityResult.
        Intent intent = new Intent(this, PostNewJobActivity.class);
        intent.putExtra("JOB_DETAILS", jobDetails.getJobDetails());
        startActivityForResult(intent, 101);
    }

    @Override
    public void onRightSecondClick() {
        deleteJob();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK for request 101 closes this screen. Any other result leaves the old
        // details on screen.
        if (requestCode == 101 && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Returns silently when offline, whereas loadJobDetails shows a dialog. Both callbacks dismiss
     * the progress dialog.
     */
    private void deleteJob() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        progressDialog.show();
        dataManager.postJson(ApiUrls.DELETE_JOB_URL, createDeleteBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String responseString, int statusCode) {
                Log.e("Res", responseString);
                progressDialog.dismiss();
                Dialogs.showMessage(JobDetailsActivity.this, responseString);
            }

            @Override
            public void onSuccess(String responseString) {
                // The screen closes unless the body's "code" reports an error, whose message is
                // then shown as for a failed request.
                Log.e("Res", responseString);
                progressDialog.dismiss();
                try {
                    JSONObject status = new JSONObject(responseString);
                    // A body without "code" counts as 200 and closes the screen. A body that is
                    // not JSON is caught below and also reaches finish().
                    if (status.optInt("code", 200) != 200) {
                        Dialogs.showMessage(JobDetailsActivity.this, status.optString("message"));
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finish();
            }

        });
    }

    /**
     * Builds {accessToken, empId, jobId} from preferences and jobId. If building fails, the method
     * returns null.
     */
    private StringEntity createDeleteBody() {
        StringEntity entity = null;
        try {
            JSONObject job = new JSONObject();
            job.put("accessToken", getJobApp().getPreferences().getAccessToken());
            job.put("empId", getJobApp().getPreferences().getUserId());
            job.put("jobId", jobId);
            entity = new StringEntity(job.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_job_seeker_screen);

        // A serialized listing supplies the logo and a job id. The "JOB_ID" string extra is
        // checked afterwards and replaces that id.
        if (getIntent().hasExtra("JOB_DETAILS")) {
            jobDetailsExtra = (JobListResponse.JobListing) getIntent().getSerializableExtra("JOB_DETAILS");
            jobId = jobDetailsExtra.getJobID() + "";
        }

        if (getIntent().hasExtra("JOB_ID"))
            jobId = getIntent().getStringExtra("JOB_ID");

        // Views are bound before setupToolbar, because the request it starts writes into them from
        // its callback.
        bindViews();
        setupToolbar();
        setupSendListener();
        JobIdStore.jobId = "";
    }

    private void loadJobDetails() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(JobDetailsActivity.this);
            return;
        }
        progressDialog.show();

        // User type 1 uses the company details endpoint, and every other type uses the default
        // one.
        String url = ApiUrls.JOB_DETAILS_URL;
        if (getJobApp().getPreferences().getUserType() == 1) {
            url = ApiUrls.JOB_DETAILS_COMPANY_URL;
        }
        dataManager.postJson(url, createJobDetailsBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String responseString, int statusCode) {
                Log.e(TAG, responseString + "");
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String responseString) {
                Log.e(TAG, responseString + "");

                if (progressDialog.isShowing())
                    progressDialog.dismiss();

                // Only a parseable JSON body whose code is 200 reaches showJobDetails. Other
                // successful responses leave the screen unfilled.
                if (isValidJson(responseString)) {
                    try {
                        JobDetailsResponse detailsResponse = new Gson().fromJson(responseString, JobDetailsResponse.class);
                        if(detailsResponse.getCode().intValue() == 200) {
                            showJobDetails(detailsResponse);
                        }
                    }catch (IllegalStateException exception) {
                        exception.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * The "" prefixes turn a null token or jobId into the text "null". Without them,
     * JSONObject.put would drop the key.
     */
    private StringEntity createJobDetailsBody() {
        StringEntity entity = null;
        try {
            JSONObject job = new JSONObject();
            job.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            job.put("jobId", "" + jobId);
            Log.e("Request Param", jobId);
            entity = new StringEntity(job.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Looks up the views that showJobDetails and the send listener use. The attachment image is
     * always hidden on this screen.
     */
    private void bindViews() {
        messageLayout = findViewById(R.id.lnr_message_view);
        jobTitleView = findViewById(R.id.txt_job_title);
        categoryView = findViewById(R.id.txt_category);
        roleView = findViewById(R.id.txt_role);
        locationView = findViewById(R.id.txt_location);
        salaryView = findViewById(R.id.txt_salary);
        experienceView = findViewById(R.id.txt_exp);
        postedOnView = findViewById(R.id.txt_posted_on);
        seekerVisitsView = findViewById(R.id.txt_job_seeker_visits);
        jobRefView = findViewById(R.id.txt_job_ref);
        employerImageView = findViewById(R.id.img_employer);
        attachmentImage = findViewById(R.id.img_attachment);
        attachmentImage.setVisibility(View.GONE);

        describeProfileLayout = findViewById(R.id.lnr_describe_profile);
        descriptionLayout = findViewById(R.id.lnr_job_description);
        designationLayout = findViewById(R.id.lnr_job_designation);
        skillsLayout = findViewById(R.id.lnr_skills);
        qualificationLayout = findViewById(R.id.lnr_ug);

        skillsView = findViewById(R.id.txt_job_skills);
        designationView = findViewById(R.id.txt_designation);
        descriptionView = findViewById(R.id.txt_description);
        qualificationView = findViewById(R.id.txt_ug);
        messageInput = findViewById(R.id.edt_message);
        sendButton = findViewById(R.id.img_send);
    }

    /**
     * Accepts text that parses as a JSON object or, failing that, as an array. For example, "{}"
     * and "[]" both return true, while plain text returns false.
     */
    public boolean isValidJson(String json) {
        try {
            new JSONObject(json);
        } catch (JSONException ex1) {
            try {
                new JSONArray(json);
            } catch (JSONException ex2) {
                return false;
            }
        }
        return true;
    }
}
