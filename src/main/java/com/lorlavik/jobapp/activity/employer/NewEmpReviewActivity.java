/*
 * Shows an informational screen after employer registration. Its single button opens the home
 * screen and finishes this activity.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;

public class NewEmpReviewActivity extends BaseActivity {
 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_employer_review_info);

		findViewById(R.id.customBtn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(NewEmpReviewActivity.this, HomeActivity.class));
				// Finishing keeps this screen out of the back stack once home is open.
				finish();
			}
		});
	}

	
}
