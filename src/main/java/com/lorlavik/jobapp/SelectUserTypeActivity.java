/*
 * Lets the user pick a role and opens the home screen, passing the choice as an int extra under
 * USER_TYPE: 2 for employer, 1 for job seeker.
 */
package com.lorlavik.jobapp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

public class SelectUserTypeActivity extends AppCompatActivity {
    /**
     * Starts at 1, but each button sets the value before calling openHome, so the default is never
     * what gets sent.
     */
    private int userType = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_user_type);
        findViewById(R.id.btn_employer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = 2;
                openHome();
            }
        });

        findViewById(R.id.btn_job_seeker).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userType = 1;
                openHome();
            }
        });
    }

    private void openHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        intent.putExtra("com.lorlavik.jobapp.USER_TYPE", userType);
        // This screen is not finished here, so going back from home returns to it.
        startActivity(intent);
    }
}
