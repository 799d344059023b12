/*
 * Confirmation screen shown after registration. Its single button starts the first profile step
 * for the stored user type: type 1 goes to the job seeker form and any other type to the employer
 * form. It then finishes itself, so pressing back from the profile form does not return here.
 */
package com.lorlavik.jobapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.base.BaseActivity;

public class RegisterCompleteActivity extends BaseActivity {
    private Button submitButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_completed);
        submitButton = findViewById(R.id.btn_submit);
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(1==getJobApp().getPreferences().getUserType()) {
                    startActivity(new Intent(RegisterCompleteActivity.this, JobSeekerProfileActivityStepOne.class));
                } else {
                    startActivity(new Intent(RegisterCompleteActivity.this, EmployerProfileActivityOne.class));
                }
                finish();
            }
        });

    }
}
