/*
 * Second step of employer registration: it collects company name, founded year, employee count,
 * recruiter name and a recruiter designation, then forwards them to step three. Designations come
 * from the stored app defaults, and the employer's earlier values come from the stored
 * registration. Typing in the search box filters the designation tags, and picking a tag sets the
 * designation. The designation search box and the designation field are kept in step through the
 * text watcher and the tag callbacks. Industry and profile image arrive as extras from the
 * previous step and are passed on unchanged.
 */
package com.lorlavik.jobapp.activity.employer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TagView.FlowLayout;
import com.lorlavik.jobapp.utils.TagView.TagAdapter;
import com.lorlavik.jobapp.utils.TagView.TagFlowLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class EmployerProfileActivityTwo extends AppCompatActivity {

	TextView searchHint;
	Activity activity;
	Button nextButton;
	TagFlowLayout designationFlow;
	private EditText companyName, designationSearch, recruiterName, employeeCount, foundedYear;
	/**
	 * Names currently shown as tags; rebuilt on every filter pass and then copied into
	 * filteredDesignations for the adapter.
	 */
	private ArrayList<String> visibleDesignations = new ArrayList<>();
	private CityResponse designationData;
	private ArrayList<CityResponse.Designation> designations;
	/**
	 * Array handed to the tag adapter; it is replaced only when the latest filter produced at
	 * least one name.
	 */
	private String[] filteredDesignations;
	/**
	 * designation is the selected tag's text, with empty meaning none. Typing alone never sets it;
	 * only tag selection or the prefill does. Search text that differs from it clears it.
	 */
	private String industry = "", profileImage, designation = "";




	/**
	 * Prefills the form from the stored registration JSON. It runs inside loadDesignations, before
	 * bindListeners attaches the text watcher, so setting the search text here does not clear the
	 * designation read from storage.
	 */
	private void fillProfileFields() {
		EmployerAuthResponse authResponse = new com.google.gson.Gson().fromJson(JobApp.getInstance().getPreferences().getRegister(),EmployerAuthResponse.class);
		designation = StringUtils.nullToEmpty(authResponse.getEmployerDetails().getCompanyRecruiterDesignation());
		designationSearch.setText(designation);
		companyName.setText(StringUtils.nullToEmpty(authResponse.getEmployerDetails().getCompanyName()));
		recruiterName.setText(StringUtils.nullToEmpty(authResponse.getEmployerDetails().getCompanyRecruiterName()));
		// The hint is hidden only when a stored designation was actually written into the search
		// box.
		if (designationSearch.getText()!=null&&!designationSearch.getText().toString().equalsIgnoreCase(""))
			searchHint.setVisibility(View.GONE);
		employeeCount.setText(StringUtils.nullToEmpty(authResponse.getEmployerDetails().EmpCount));
		foundedYear.setText(StringUtils.nullToEmpty(authResponse.getEmployerDetails().FoundedYear));
	}

	/**
	 * Parses the stored app defaults and copies every designation name into both visible lists. If
	 * the defaults hold no designations, filteredDesignations stays unset. It then builds the tags
	 * and prefills the form, in that order.
	 */
	private void loadDesignations() {
		designationData=new com.google.gson.Gson().fromJson(JobApp.getInstance().getPreferences().getAppDefaults(), CityResponse.class);
		designations=new ArrayList<>();
		designations.addAll(designationData.getDesignations());
		ArrayList<String> designationNames=new ArrayList<>();
		for(CityResponse.Designation option:designations){
			designationNames.add(option.getName());
		}
		visibleDesignations.addAll(designationNames);
		if(designationNames.size()>0){
			Object[] objects=designationNames.toArray();
			filteredDesignations=Arrays.copyOf(objects, objects.length,String[].class);
		}
		setupDesignationTags();
		fillProfileFields();
	}

	/**
	 * Wires the Next button and the designation search box; it must run after loadDesignations so
	 * the prefill does not pass through the watcher.
	 */
	private void bindListeners() {
		nextButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (validateForm()) {
					// Step three receives every value as an extra, including industry and profile
					// image taken unchanged from this screen's own intent.
					startActivity(new Intent(activity, EmployerProfileActivityThree.class).putExtra("EMP_PROFILE_IMAGE", profileImage).putExtra("EMP_INDUSTRY", industry).putExtra("EMP_DESIGNATION", designation).putExtra("EMP_COMPANY_NAME", companyName.getText().toString()).putExtra("EMP_RECRUITER_NAME", recruiterName.getText().toString()).putExtra("EMP_FOUNDED_YEAR", foundedYear.getText().toString()).putExtra("EMP_EMP_COUNT", employeeCount.getText().toString()));
				}
			}
		});
		designationSearch.addTextChangedListener(new SimpleTextWatcher() {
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
				// The hint is hidden first; filterDesignations shows it again when the text is
				// empty. Any edit that makes the text differ from the chosen designation drops the
				// choice, so typing "Man" after choosing "Manager" clears it.
				super.afterTextChanged(s);
				searchHint.setVisibility(View.GONE);
				if (!s.toString().equals(designation))
					designation = "";
				filterDesignations(s.toString());
			}
		});
	}


	/**
	 * Checks run in a fixed order and stop at the first failure, which gets focus or a toast.
	 * Company name must be non-empty, pass isAlphabetic and be at most 75 characters. Founded
	 * year, employee count and recruiter name must be non-empty, and recruiter name gets the same
	 * alphabetic and length checks. Designation is checked last.
	 */
	private boolean validateForm() {
		if (StringUtils.isEmpty(profileImage)) {
			Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
			// A missing image or industry comes from the previous step, so this screen closes
			// instead of marking a field.
			finish();
			return false;
		}
		if (StringUtils.isEmpty(industry)) {
			Toast.makeText(this, "Select Industry", Toast.LENGTH_SHORT).show();
			finish();
			return false;
		}
		if (companyName.getText().toString().length() == 0) {
			companyName.setError("Enter Company Name");
			companyName.requestFocus();
			return false;
		}
		if (StringUtils.isAlphabetic(companyName.getText().toString()) == false) {
			this.companyName.setError("Company Name: Only alphabets allowed");
			companyName.requestFocus();
			return false;
		}

		if (companyName.getText().toString().length() > 75) {
			this.companyName.setError("Max 75 alphabets allowed");
			companyName.requestFocus();
			return false;
		} else if (foundedYear.getText().toString().length() == 0) {
			foundedYear.setError("Enter Founded Year");
			foundedYear.requestFocus();
			return false;
		} else if (employeeCount.getText().toString().length() == 0) {
			employeeCount.setError("Enter No. of Employee ");
			employeeCount.requestFocus();
			return false;
		} else if (recruiterName.getText().toString().length() == 0) {
			recruiterName.setError("Enter Recruiter Name");
			recruiterName.requestFocus();
			return false;
		}
		if (StringUtils.isAlphabetic(recruiterName.getText().toString()) == false) {
			this.recruiterName.setError("Recruiter Name: Only alphabets allowed");
			recruiterName.requestFocus();
			return false;
		}
		if (recruiterName.getText().toString().length() > 75) {
			this.recruiterName.setError("Recruiter Name: Max 75 alphabets allowed");
			recruiterName.requestFocus();
			return false;
		} else if (StringUtils.isEmpty(designation)) {
			Toast.makeText(activity, "Select Designation", Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	/**
	 * Case-insensitive prefix match on designation names. With names "Manager", "Marketing Head"
	 * and "HR", the filter "ma" keeps the first two. An empty filter shows all names and the hint.
	 * When nothing matches, filteredDesignations keeps its previous contents, so the last
	 * non-empty result stays on screen.
	 */
	public void filterDesignations(String filter) {
		String lowerFilter=filter.toLowerCase(Locale.getDefault());
		visibleDesignations.clear();
		if(lowerFilter.length()==0){
			for(CityResponse.Designation option:designations){
				visibleDesignations.add(option.getName());
			}
			searchHint.setVisibility(View.VISIBLE);
		}else{
			for(CityResponse.Designation option:designations){
				if(option.getName().toLowerCase(Locale.getDefault()).startsWith(lowerFilter)){
					visibleDesignations.add(option.getName());
				}
			}
			searchHint.setVisibility(View.GONE);
		}
		if(visibleDesignations.size()>0){
			Object[] objects=visibleDesignations.toArray();
			filteredDesignations=Arrays.copyOf(objects, objects.length,String[].class);
		}
		setupDesignationTags();
	}

	/**
	 * Builds a new adapter from filteredDesignations each time it is called. Selection is limited
	 * to one tag.
	 */
	public void setupDesignationTags() {
		LayoutInflater mInflater = LayoutInflater.from(activity);
		designationFlow = findViewById(R.id.id_flowlayout_desig);
		designationFlow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

			}
		});
		designationFlow.setAdapter(new TagAdapter<String>(filteredDesignations) {
			@Override
			public View getView(FlowLayout parent, int position, String name) {
				TextView tv = (TextView) mInflater.inflate(R.layout.tv_tags, designationFlow, false);
				tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
				// A tag is drawn as selected when its trimmed name equals the trimmed search text,
				// ignoring case. This is how the prefilled designation shows up highlighted.
				if (designationSearch.getText().toString().trim().equalsIgnoreCase(name.trim())) {
					tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
					tv.setTextColor(getResources().getColor(R.color.white));
				} else {
					tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
					tv.setTextColor(getResources().getColor(R.color.secondary_text));
				}
				tv.setText(name);
				return tv;
			}

			@Override
			public void onSelected(int position, View view) {
				TextView tv = (TextView) view;
				tv.setBackgroundResource(R.drawable.roundcorner_tags_bg2);
				tv.setTextColor(getResources().getColor(R.color.white));
				// Setting the search text fires the watcher. Because the text equals designation,
				// the choice is kept, and the list narrows to names starting with it.
				designation = tv.getText().toString();
				designationSearch.setText(designation);
			}

			@Override
			public void onUnselected(int position, View view) {
				TextView tv = (TextView) view;
				tv.setBackgroundResource(R.drawable.roundcorner_tags_bg);
				tv.setTextColor(getResources().getColor(R.color.secondary_text));
				// Clearing the text makes the watcher refilter with an empty string, which
				// restores every tag and the hint.
				designation = "";
				designationSearch.setText(designation);
			}
		});
		designationFlow.setMaxSelectCount(1);
	}


	/**
	 * Marks steps one and two as done and step three as pending, and hides the skip control.
	 */
	public void setupStepIndicator() {
		LinearLayout ll_steps_view_bar = this.findViewById(R.id.ll_steps_view_bar);
		TextView step_heading_tv = ll_steps_view_bar.findViewById(R.id.step_heading_tv);
		TextView skip = ll_steps_view_bar.findViewById(R.id.tv_skip);
		step_heading_tv.setText(getResources().getString(R.string.step2));
		View v1 = ll_steps_view_bar.findViewById(R.id.v_step_one);
		View v2 = ll_steps_view_bar.findViewById(R.id.v_step_two);
		View v3 = ll_steps_view_bar.findViewById(R.id.v_step_three);
		v1.setBackgroundResource(R.drawable.view_bg_done_left);
		v2.setBackgroundResource(R.drawable.view_bg_done_center);
		v3.setBackgroundResource(R.drawable.view_bg_todo_right);
		skip.setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_emp_reg_two);
		activity = this;
		nextButton = findViewById(R.id.next_btn);
		recruiterName = findViewById(R.id.edt_rec_name);
		companyName = findViewById(R.id.edt_cmp_name);
		designationSearch = findViewById(R.id.edt_search_designation);
		searchHint = findViewById(R.id.tv_search_hint);
		employeeCount = findViewById(R.id.edt_emp_count);
		foundedYear = findViewById(R.id.edt_emp_founded_year);
		industry = getIntent().getStringExtra("EMP_INDUSTRY");
		profileImage = getIntent().getStringExtra("EMP_PROFILE_IMAGE");
		setupStepIndicator();
		// loadDesignations already builds the tags once; the second build after bindListeners
		// redraws them with the prefilled search text in place.
		loadDesignations();
		bindListeners();
		setupDesignationTags();
	}
}
