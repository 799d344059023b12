/*
 * Shows one candidate's profile to an employer and lets the employer start a chat with that
 * candidate. onCreate reads a USER_ID extra and an optional serialized Candidate under DETAILS.
 * When the candidate came in the intent, its fields fill the views directly; otherwise a JSON post
 * to the candidate details endpoint fetches them and the response fills the same views. The shared
 * userId field is read by the request body and by the message button at click time, so it must be
 * set before either is used.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.ChatListingActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CandidateDetailResponse;
import com.lorlavik.jobapp.model.CandidateListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class CandidateDetailActivity extends BaseActivity {

    private TextView nameView,roleView;
    private TextView industryView;
    private TextView jobStatusView;
    private TextView designationView;
    private TextView experienceView;
    private TextView salaryView;
    private TextView locationView;
    private TextView languagesView;
    private TextView qualificationView;
    private TextView skillView;
    private FloatingActionButton messageButton;
    private AppCompatImageView profileImageView;
    /**
     * Candidate passed in by the caller; null means the screen must fetch details from the server.
     */
    private CandidateListResponse.Candidate details;

    /**
     * Sent as the request's userId and passed on to the chat screen; replaced by the candidate's
     * own userId when details arrive in the intent.
     */
    private String userId="";

    /**
     * The progress dialog is shown only after the network check passes, so the early return never
     * leaves it open; both callbacks dismiss it. On error the views keep their layout defaults.
     */
    private void fetchCandidateDetails(){

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        progressDialog.show();

        dataManager.postJson(ApiUrls.CANDIDATE_DETAILS, buildRequestBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String message, int code) {
                Log.e(TAG,""+message);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG,""+response);

                // Parsed with Gson straight into CandidateDetailResponse; populateFromResponse
                // then reads every field through getDetails().
                CandidateDetailResponse detailResponse=new Gson().fromJson(response, CandidateDetailResponse.class);

                populateFromResponse(detailResponse);

                progressDialog.dismiss();

            }
        });
    }


    private void bindViews(){

        nameView=findViewById(R.id.txt_name);
        industryView=findViewById(R.id.txt_industry);
        jobStatusView=findViewById(R.id.txt_job_status);
        experienceView=findViewById(R.id.txt_exp);
        designationView=findViewById(R.id.txt_designation);
        salaryView=findViewById(R.id.txt_salary);
        locationView=findViewById(R.id.txt_location);
        languagesView=findViewById(R.id.txt_languages);
        qualificationView=findViewById(R.id.txt_qualification);
        skillView=findViewById(R.id.txt_skill);
        roleView=findViewById(R.id.txt_role);

        profileImageView=findViewById(R.id.img_profile);

        messageButton=findViewById(R.id.btn_message);

    }


    /**
     * Prefixing with "" turns each getter result into text, so a null field shows as the word
     * "null" rather than reaching setText as null; the name reads as "First - Last".
     */
    private void populateFromDetails(){

        nameView.setText(details.getFirstName()+" - "+details.getLastName());
        industryView.setText(""+details.getIndustry());
        jobStatusView.setText(""+details.getJobStatus());
        experienceView.setText(""+details.getExperience());
        designationView.setText(""+details.getTitle());
        salaryView.setText(""+details.getSalary());
        locationView.setText(""+details.getLocation());
        languagesView.setText(""+details.getLanguages());
        qualificationView.setText(""+details.getQualification());
        roleView.setText(""+details.getRole());
        skillView.setText(""+details.getSkill());

        // The image is requested only for a non-empty URL; Picasso shows the profile icon
        // placeholder until the download lands.
        if (!StringUtils.isEmpty(details.getImage())) {

            RequestCreator requestCreator = Picasso.get().load(details.getImage());
            requestCreator.placeholder(R.drawable.icons_profile);
            requestCreator.into(profileImageView);

        }

        // Keeps the id from the passed candidate so the message button opens a chat with this user
        // even if the USER_ID extra was absent.
        userId=details.getUserId();

    }

    /**
     * Mirrors populateFromDetails for the server response, except that userId is not touched here,
     * since the request already used it.
     */
    private void populateFromResponse(CandidateDetailResponse response){

        nameView.setText(response.getDetails().getFirstName()+" - "+response.getDetails().getLastName());
        industryView.setText(""+response.getDetails().getIndustry());
        jobStatusView.setText(""+response.getDetails().getJobStatus());
        experienceView.setText(""+response.getDetails().getExperience());
        designationView.setText(""+response.getDetails().getTitle());
        salaryView.setText(""+response.getDetails().getSalary());
        locationView.setText(""+response.getDetails().getLocation());
        languagesView.setText(""+response.getDetails().getLanguages());
        qualificationView.setText(""+response.getDetails().getQualification());
        roleView.setText(""+response.getDetails().getRole());
        skillView.setText(response.getDetails().getSkill());


        if (!StringUtils.isEmpty(response.getDetails().getImage())) {

            RequestCreator requestCreator = Picasso.get().load(response.getDetails().getImage());
            requestCreator.placeholder(R.drawable.icons_profile);
            requestCreator.into(profileImageView);

        }

    }


    private void setupToolbar(){

        showMenuIcon(R.drawable.icons_back_white);
        showTitle("");

    }


    /**
     * The listener reads userId when tapped, not when attached, so a later change to the field
     * reaches the chat screen; ChatListingActivity receives an empty CHAT_ID with a "Hello"
     * message.
     */
    private void setupMessageButton(){

        messageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent intent=new Intent(CandidateDetailActivity.this, ChatListingActivity.class);

                intent.putExtra("CHAT_ID"   ,"");
                intent.putExtra("MESSAGE"   ,"Hello");
                intent.putExtra("USER_ID",   ""+userId);

                startActivity(intent);

            }
        });



    }


    /**
     * setupToolbar puts a back icon in the menu slot, so this override closes the screen instead
     * of opening a drawer.
     */
    @Override
    public void openDrawer() {

        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_candidate_details);

        // Read before either branch below, because buildRequestBody sends it and
        // populateFromDetails may overwrite it.
        userId=getIntent().getStringExtra("USER_ID");

        if (getIntent().hasExtra("DETAILS")){

            details= (CandidateListResponse.Candidate) getIntent().getSerializableExtra("DETAILS");

        }

        // Views must be bound before populating or fetching, as both write into them.
        bindViews();

        setupToolbar();

        // Use the passed details when available, otherwise load them from the server
        if (details!=null){

            populateFromDetails();

        }else {

            fetchCandidateDetails();
        }


        setupMessageButton();


    }


    /**
     * Builds a JSON string entity holding accessToken and userId; if building throws, the trace is
     * printed and null is returned.
     */
    public StringEntity buildRequestBody() {

        StringEntity stringEntity = null;

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", getJobApp().getPreferences().getAccessToken());
            jsonObject.put("userId", userId);

            stringEntity = new StringEntity(jsonObject.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return stringEntity;

    }


}
