/*
 * Lets a job seeker view and edit their profile and send it to the server. onCreate binds the
 * views, fills the dropdown suggestions from the lookup JSON held in app preferences, prefills the
 * fields from the stored registration JSON, and then wires the listeners. Picking a photo runs the
 * camera or gallery, then compression, then cropping, and the cropped file becomes the upload
 * image. On submit, validateForm copies field texts into the shared string fields and
 * buildUpdateParams turns them into a multipart request. A success response replaces the stored
 * registration JSON before the home screen opens.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.SignInActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.dialogs.JobStatusDialog;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.FilePathResolver;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.lorlavik.jobapp.utils.datepicker.DatePickerListener;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.rengwuxian.materialedittext.MaterialMultiAutoCompleteTextView;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

public class JobSeekerProfileActivity extends BaseActivity {

    private MaterialAutoCompleteTextView designationInput;

    private MaterialAutoCompleteTextView categoryInput;

    private MaterialAutoCompleteTextView qualificationInput;

    private MaterialAutoCompleteTextView roleInput;

    private MaterialMultiAutoCompleteTextView languagesInput;

    private MaterialBetterSpinner experienceSpinner;

    private MaterialBetterSpinner jobStatusSpinner;

    private CircleImageView profileImageView;

    private Button submitButton;

    private MaterialEditText salaryInput, dobInput;

    private MaterialBetterSpinner industrySpinner;

    private MaterialMultiAutoCompleteTextView locationInput, keySkillsInput;

    /**
     * Lookup payload parsed in loadLookups; its lists are copied into the per-field lists below,
     * which back the adapters.
     */
    private CityResponse lookupData;

    /**
     * Values sent by buildUpdateParams. Most are refreshed from field text in validateForm just
     * before sending. industry is set only by populateProfile and the industry item click.
     * profileImageName is set only by populateProfile and handleCropResult.
     */
    private String noticePeriod, category, industry, role, experience, qualification, designation, profileImageName;

    private ArrayList<CityResponse.Category> industryList;

    private ArrayList<CityResponse.Designation> designationList;

    private ArrayList<CityResponse.City> locationList;

    private ArrayList<CityResponse.LanguageOption> languageList;
    private ArrayList<CityResponse.Role> roleList;
    private ArrayList<CityResponse.CategoryOption> categoryList;
    /**
     * Created here because loadLookups calls clear() on it before filling it.
     */
    private ArrayList<String> qualificationList = new ArrayList<>();
    /**
     * Filled in loadLookups as "0 Fresher", "1 Years", and so on up to "25 Years".
     */
    private String[] experienceOptions;
    /**
     * Path of the chosen picture; index 0 is the file that is compressed, cropped and attached. It
     * stays null until a picture is picked, and then no image file is attached to the request.
     */
    private String[] selectedImagePaths = null;
    ArrayAdapter<CityResponse.Designation> designationAdapter;
    ArrayAdapter<CityResponse.Role> roleAdapter;
    ArrayAdapter<String> qualificationAdapter;
    ArrayAdapter<CityResponse.CategoryOption> categoryAdapter;
    ArrayAdapter<CityResponse.LanguageOption> languageAdapter;
    ArrayAdapter<String> experienceAdapter;
    ArrayAdapter<CityResponse.City> locationAdapter;
    ArrayAdapter<String> jobStatusAdapter;

    private void setupToolbar() {
        showTitle("Profile");
        // The left icon is shown as a back arrow only when the starting intent carries this extra;
        // otherwise it is hidden.
        if (getIntent().hasExtra("com.lorlavik.jobapp.FROM_MENU")) {
            showMenuIcon(R.drawable.icons_back_white);
            setMenuVisibility(View.VISIBLE);
        } else {
            setMenuVisibility(View.GONE);
        }
        setRightFirstVisibility(View.GONE);
        setRightSecondVisibility(View.GONE);
    }


    /**
     * Builds the multipart form from the stored registration JSON (mobile and name) plus the
     * fields set by validateForm. Concatenating with "" turns a null value into the text "null"
     * rather than failing. Any exception, such as a missing registration, is printed and the
     * params built so far are returned, so the request can go out with fewer keys.
     */
    private RequestParams buildUpdateParams() {
        RequestParams params = new RequestParams();
        try {
            ProfileResponse response = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
            params.put("mobile", "" + response.getData().getMobile());
            params.put("candindustry", "" + industry);
            params.put("candname", "" + response.getData().getName());
            params.put("candcategory", "" + category);
            params.put("candrole", "" + role);
            params.put("canddesignation", "" + designation);
            params.put("candqualification", "" + qualification);
            // experience holds an option text such as "3 Years", and the salary field holds raw
            // text; both pass through StringUtils.extractNumber before they are sent.
            params.put("candexperience", "" + StringUtils.extractNumber(experience));
            params.put("candlanguages", "" + languagesInput.getText().toString());
            params.put("candpreflocation", "" + locationInput.getText().toString());
            params.put("candexpectsalary", "" + StringUtils.extractNumber(salaryInput.getText().toString()));
            params.put("candnoticeperiod", "" + noticePeriod);
            params.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            params.put("profileImage", "" + profileImageName);
            params.put("keyskills", "" + keySkillsInput.getText().toString());
            params.put("dob", "" + dobInput.getText().toString());
            params.put("appVersion", 55);

            // A file part is attached only after a pick or crop has set selectedImagePaths.
            // Otherwise only the profileImage name goes out, which for an unchanged photo is the
            // name taken from the stored URL.
            if (selectedImagePaths != null && selectedImagePaths.length > 0) {
                params.put("userImage", new File(selectedImagePaths[0]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Called for the crop request whatever the result code. On success the cropped file path
     * replaces the selection. Its file name becomes profileImageName, which satisfies the photo
     * check in validateForm, and Picasso shows the file. On Crop.RESULT_ERROR the crop library's
     * error message is toasted. Any other code leaves the earlier selection unchanged.
     */
    private void handleCropResult(int resultCode, Intent data) {
        if (resultCode == RESULT_OK && data != null) {
            selectedImagePaths = new String[1];
            selectedImagePaths[0] = Crop.getOutput(data).getPath();
            File imageFile = new File(selectedImagePaths[0]);
            if (imageFile.exists()) {
                this.profileImageName = imageFile.getName();
                RequestCreator rc = Picasso.get().load(imageFile);
                // The placeholder is shown until Picasso has loaded the file.
                rc.placeholder(R.drawable.icons_profile);
                rc.into(profileImageView);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            Toast.makeText(this, Crop.getError(data).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Looks up every field. It must run before the other setup steps, because they all use these
     * references. The DatePickerListener instance is not stored; it is created for its effect on
     * dobInput.
     */
    private void bindViews() {
        roleInput = findViewById(R.id.spn_role);
        designationInput = findViewById(R.id.spn_designation);
        jobStatusSpinner = findViewById(R.id.spn_jobstatus);
        profileImageView = findViewById(R.id.img_profile);
        submitButton = findViewById(R.id.btn_submit);
        industrySpinner = findViewById(R.id.spn_industry);
        categoryInput = findViewById(R.id.spn_category);
        qualificationInput = findViewById(R.id.spn_high_qualification);
        locationInput = findViewById(R.id.auto_location);
        salaryInput = findViewById(R.id.edt_salary);
        dobInput = findViewById(R.id.edt_dob);
        experienceSpinner = findViewById(R.id.spn_exp);
        keySkillsInput = findViewById(R.id.edt_keyskills);
        languagesInput = findViewById(R.id.multi_auto_lang);
        // Comma tokenizers let location, language and key-skill fields hold several
        // comma-separated entries, each completed on its own.
        locationInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        languagesInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        keySkillsInput.setTokenizer(new MultiAutoCompleteTextView.CommaTokenizer());
        new DatePickerListener(dobInput);

    }

    /**
     * Asks a camera app to write the photo into a new temp file. Below Android N a file Uri is
     * passed. From N on, sharing a file Uri with another app raises FileUriExposedException, so a
     * FileProvider content Uri is used. Its authority, the package name plus ".provider", must
     * match the provider declared in the manifest. The path is not kept; onActivityResult later
     * finds the photo with TempImageFiles.getLatestImageFile.
     */
    private void launchCamera() {
        File photoFile = null;
        String imagePath = TempImageFiles.createImageFile(this).getAbsolutePath();
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(imagePath)));
        } else {
            photoFile = new File(imagePath);
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    photoFile);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }
        // The read grant lets the receiving camera app use the content Uri.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        // Request code 201 is what onActivityResult matches as the camera result.
        startActivityForResult(intent, 201);
    }

    /**
     * Opens a chooser for image content. Several images may be selected, but onActivityResult uses
     * only the first. Request code 200 marks the gallery result.
     */
    private void launchGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Choose Image"), 200);
    }

    /**
     * Shows a dialog that lists items with a camera icon on row 0 and a photo icon on every other
     * row, so callers must list the camera option first. The click listener receives the tapped
     * row index.
     */
    private static void showPickerDialog(final Context context,
                                         String items[], String title, DialogInterface.OnClickListener clickListener) {

        ArrayAdapter<String> imagesOptionAdapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item,
                items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {

                // Reuses the platform row view and only changes its text, size 16 text, icon and
                // 15 dp icon padding.
                View view = super.getView(position, convertView, parent);
                TextView textView = view.findViewById(android.R.id.text1);
                textView.setText(getItem(position));
                textView.setTextSize(16);

                if (position == 0) {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
                    textView.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));

                } else {
                    textView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo, 0, 0, 0);
                    textView.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));
                }
                return view;
            }
        };


        AlertDialog.Builder dialog = Dialogs.createDialogBuilder(context);
        dialog.setTitle(title);
        dialog.setAdapter(imagesOptionAdapter, clickListener);
        dialog.create().show();

    }

    private void showImageSourceDialog() {
        String items[] = new String[]{"Take Picture", "Choose Image"};
        showPickerDialog(this, items, "Job App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                // Row 0 launches the camera and any other row the gallery, matching the order of
                // items.
                if (item == 0) {
                    launchCamera();
                } else {
                    launchGallery();
                }
            }
        });
    }


    /**
     * Fills the form from the registration JSON stored in preferences. When that JSON is absent or
     * has no data, the user is sent to sign-in and this activity finishes. The name title set here
     * replaces the plain "Profile" from setupToolbar, because onCreate runs that method first.
     */
    private void populateProfile() {
        ProfileResponse profileResponse = new Gson().fromJson(
                getJobApp().getPreferences().getRegister(),
                ProfileResponse.class);
        if (profileResponse != null && profileResponse.getData() != null) {
            if (!StringUtils.isNullOrEmpty(profileResponse.getData().getProfileImage())) {
                RequestCreator rc = Picasso.get().load(profileResponse.getData().getProfileImage());
                rc.placeholder(R.drawable.icons_profile);
                rc.into(profileImageView);
            }
            // Reset first, so a stored image URL without a usable file name leaves
            // profileImageName empty, and validateForm then asks for a new photo.
            profileImageName = "";
            if (!StringUtils.isNullOrEmpty(profileResponse.getData().getProfileImage())) {
                String imageUrl = profileResponse.getData().getProfileImage();
                // Takes the text after the last slash: "img/user/abc.jpg" gives "abc.jpg". A last
                // segment without a dot, such as "avatar", is not used.
                String imageName = imageUrl.substring(imageUrl.lastIndexOf('/') + 1, imageUrl.length());
                if (imageName.contains(".")) {
                    profileImageName = imageName;
                }
            }
            // The stored values become both the field texts and the backing strings. For industry
            // this is one of only two places the value is set, so an unchanged industry still
            // passes validation.
            industry = StringUtils.nullToEmpty(profileResponse.getData().getIndustry());
            category = StringUtils.nullToEmpty(profileResponse.getData().getCategory());
            role = StringUtils.nullToEmpty(profileResponse.getData().getRole());
            experience = StringUtils.nullToEmpty(profileResponse.getData().getExperience());
            qualification = StringUtils.nullToEmpty(profileResponse.getData().getQualification());
            designation = StringUtils.nullToEmpty(profileResponse.getData().getDesignation());
            roleInput.setText(role);
            categoryInput.setText(category);
            experienceSpinner.setText(experience);
            qualificationInput.setText(qualification);
            designationInput.setText(designation);
            industrySpinner.setText(industry);
            languagesInput.setText(StringUtils.nullToEmpty(profileResponse.getData().getLanguages()));
            locationInput.setText(StringUtils.nullToEmpty(profileResponse.getData().getPreferredLocations()));
            jobStatusSpinner.setText(StringUtils.nullToEmpty(profileResponse.getData().getJobStatus()));
            salaryInput.setText(StringUtils.nullToEmpty(profileResponse.getData().getSalary()));
            dobInput.setText(StringUtils.nullToEmpty(profileResponse.getData().CandDOB));
            keySkillsInput.setText(StringUtils.nullToEmpty(profileResponse.getData().getKeySkills()));
            if (!StringUtils.isNullOrEmpty(profileResponse.getData().getName())) {
                showTitle("Profile - " + profileResponse.getData().getName());
            }
        } else {
            startActivity(new Intent(this, SignInActivity.class));
            finish();
        }
    }

    /**
     * Builds every dropdown's suggestions. A count of 26 gives experience options from "0 Fresher"
     * through "25 Years". The lookup JSON from preferences supplies categories, roles, industries,
     * designations, qualifications, cities and languages, each copied into a list behind an
     * ArrayAdapter. populateProfile runs at the end, so the adapters are attached before the
     * fields are prefilled.
     */
    private void loadLookups() {
        int count = 26;
        experienceOptions = new String[count];
        for (int i = 0; i < count; i++) {
            experienceOptions[i] = i == 0 ? i + " Fresher" : i + " Years";
        }

        lookupData = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        categoryList = new ArrayList<>();
        categoryList.addAll(lookupData.getCategoryOptions());
        roleList = new ArrayList<>();
        roleList.addAll(lookupData.getRoles());
        industryList = new ArrayList<>();
        industryList.addAll(lookupData.getCategories());
        designationList = new ArrayList<>();
        designationList.addAll(lookupData.getDesignations());
        // Flattens each option's UG, PG and post-PG names into one list, each value once, in
        // first-seen order. Options (BSc, MSc, PhD) and (BSc, MBA, PhD) give BSc, MSc, PhD, MBA.
        qualificationList.clear();
        for (CityResponse.QualificationOption option : lookupData.getQualifications()) {
            if (!qualificationList.contains(option.getUgQualification())) {
                qualificationList.add(option.getUgQualification());
            }
            if (!qualificationList.contains(option.getPgQualification())) {
                qualificationList.add(option.getPgQualification());
            }
            if (!qualificationList.contains(option.getPostPgQualification())) {
                qualificationList.add(option.getPostPgQualification());
            }
        }
        locationList = new ArrayList<>();
        locationList.addAll(lookupData.getCities());
        languageList = new ArrayList<>();
        languageList.addAll(lookupData.getLanguageOptions());

        categoryAdapter = new ArrayAdapter<CityResponse.CategoryOption>(getApplicationContext(), R.layout.dialog_spinner_item, categoryList);
        categoryInput.setAdapter(categoryAdapter);
        // A threshold of 1 shows suggestions after one typed character. Role and designation keep
        // the platform default of two.
        categoryInput.setThreshold(1);
        qualificationAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, qualificationList);
        qualificationInput.setAdapter(qualificationAdapter);
        qualificationInput.setThreshold(1);
        roleAdapter = new ArrayAdapter<CityResponse.Role>(getApplicationContext(), R.layout.dialog_spinner_item, roleList);
        roleInput.setAdapter(roleAdapter);
        designationAdapter = new ArrayAdapter<CityResponse.Designation>(getApplicationContext(), R.layout.dialog_spinner_item, designationList);
        designationInput.setAdapter(designationAdapter);
        languageAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, languageList);
        experienceAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, experienceOptions);
        experienceSpinner.setAdapter(experienceAdapter);
        locationAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, locationList);
        locationInput.setAdapter(locationAdapter);
        locationInput.setThreshold(1);
        // Job status choices come from JobStatusDialog.JOB_STATUSES; validateForm sends the chosen
        // text as the notice period.
        jobStatusAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, JobStatusDialog.JOB_STATUSES);
        jobStatusSpinner.setAdapter(jobStatusAdapter);

        // This adapter is kept only locally. Its positions match industryList, which the industry
        // click listener indexes.
        ArrayAdapter<CityResponse.Category> industryAdapter = new ArrayAdapter<CityResponse.Category>(getApplicationContext(), R.layout.dialog_spinner_item, industryList);
        industrySpinner.setAdapter(industryAdapter);


        languagesInput.setAdapter(languageAdapter);
        languagesInput.setThreshold(1);
        populateProfile();
    }

    /**
     * Attached after populateProfile, so the prefill's setText calls trigger none of these
     * listeners. Role and designation clicks store the item text, but validateForm rereads both
     * from the field text anyway. The industry click is the only place besides populateProfile
     * that sets industry, which validateForm requires.
     */
    private void setupListeners() {

        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImageSourceDialog();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Submission goes ahead only when every check passes; the first failing field gets
                // an error and focus.
                if (validateForm()) {
                    submitProfile();
                }
            }
        });
        roleInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                role = roleAdapter.getItem(i).toString();
            }
        });
        designationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                designation = designationAdapter.getItem(i).toString();
            }
        });
        qualificationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        categoryInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        industrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Stores getName() of the list entry at the clicked position, not the displayed
                // text.
                industry = industryList.get(i).getName();
            }
        });

        jobStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Clears category when the text is shorter than 2 characters or has no space. Otherwise
        // category keeps its current value. Because this watcher is added after populateProfile,
        // the stored category survives the initial setText. validateForm then takes the field's
        // text as the category that is sent.
        categoryInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                if (editable.toString().length() < 2) {
                    category = "";
                } else if (!editable.toString().contains(" ")) {
                    category = "";
                }
            }
        });

        experienceSpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });
        locationInput.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

            }
        });

        locationInput.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }


    /**
     * Source and destination are the same path, so the crop result is written over the compressed
     * file. The crop library returns to onActivityResult with Crop.REQUEST_CROP.
     */
    private void cropImage(String source) {
        Uri destination = Uri.fromFile(new File(source));
        Uri sourceUri = Uri.fromFile(new File(source));
        Crop.of(sourceUri, destination).start(this);
    }

    /**
     * When offline, shows the no-internet dialog and stops. Otherwise it posts buildUpdateParams
     * to the update URL while the progress dialog is shown. Both callbacks dismiss that dialog.
     */
    private void submitProfile() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        progressDialog.show();
        dataManager.post(ApiUrls.UPDATE_PROFILE_URL,
                buildUpdateParams(),
                new ResponseCallback() {
                    @Override
                    public void onError(Throwable e, String message, int statusCode) {
                        Log.e(TAG, "" + message);
                        Toast.makeText(JobSeekerProfileActivity.this, "" + message, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String responseString) {
                        Log.e(TAG, "" + responseString);
                        ProfileResponse response = new Gson().fromJson(responseString, ProfileResponse.class);
                        // On code 200 the stored registration is replaced with the server
                        // response, so populateProfile shows the saved profile next time. The
                        // invite code and a profile-updated flag are also stored. Closing the
                        // message dialog opens HomeActivity and finishes this screen.
                        if (response.getCode() == 200) {
                            getJobApp().getPreferences().setRegister(responseString);
                            getJobApp().getPreferences().setMyInviteCode(response.getData().InviteCode);
                            getJobApp().getPreferences().setProfileUpdateStatus(true);
                            Dialogs.showMessageWithListener(JobSeekerProfileActivity.this, "" + response.message, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    startActivity(new Intent(JobSeekerProfileActivity.this, HomeActivity.class));
                                    finish();
                                }
                            }, false);

                        } else {
                            // Any other code shows a generic toast and keeps the form open for
                            // another try.
                            Toast.makeText(JobSeekerProfileActivity.this, "Error Occurred Please try again", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * Copies the current texts of job status, experience, designation, qualification, category and
     * role into their fields. It then checks, in fixed order, photo, industry, role, designation,
     * experience, date of birth, key skills, qualification, location, languages, salary and job
     * status, and returns false at the first failure. Industry is the only dropdown whose value is
     * not read from its text. It fails when the field is empty or when no industry was stored or
     * picked from the list.
     */
    private boolean validateForm() {
        noticePeriod = jobStatusSpinner.getText().toString();
        experience = experienceSpinner.getText().toString();
        designation = designationInput.getText().toString();
        qualification = qualificationInput.getText().toString();
        category = categoryInput.getText().toString();
        role = roleInput.getText().toString();
        if (StringUtils.isNullOrEmpty(profileImageName)) {
            Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
            return false;
        } else if (industrySpinner.getText().toString().length() == 0 || StringUtils.isNullOrEmpty(industry)) {
            industrySpinner.setError("Select Industry");
            industrySpinner.requestFocus();
            return false;
        } else if (roleInput.getText().toString().length() == 0 || StringUtils.isNullOrEmpty(role)) {
            roleInput.setError("Select Role");
            roleInput.requestFocus();
            return false;
        } else if (designationInput.getText().toString().length() == 0 || StringUtils.isNullOrEmpty(designation)) {
            designationInput.setError("Select Designation");
            designationInput.requestFocus();
            return false;
        } else if (experienceSpinner.getText().toString().length() == 0 || StringUtils.isNullOrEmpty(experience)) {
            experienceSpinner.setError("Select Experience");
            experienceSpinner.requestFocus();
            return false;
        } else if (dobInput.getText().toString().trim().length() == 0) {
            dobInput.setError("Enter Date of Birth");
            dobInput.requestFocus();
            return false;
        } else if (keySkillsInput.getText().toString().trim().length() == 0) {
            keySkillsInput.setError("Enter Key Skills");
            keySkillsInput.requestFocus();
            return false;
        } else if (qualificationInput.getText().toString().length() == 0 || StringUtils.isNullOrEmpty(qualification)) {
            qualificationInput.setError("Select Highest Qualification");
            qualificationInput.requestFocus();
            return false;
        } else if (StringUtils.isNullOrEmpty(locationInput.getText().toString())) {
            locationInput.setError("Please Enter Preferred Location");
            locationInput.requestFocus();
            return false;
        } else if (StringUtils.isNullOrEmpty(languagesInput.getText().toString())) {
            languagesInput.setError("Please Enter Known Languages");
            languagesInput.requestFocus();
            return false;
        } else if (StringUtils.isNullOrEmpty(salaryInput.getText().toString())) {
            salaryInput.setError("Please Enter Expected Salary");
            salaryInput.requestFocus();
            return false;
        } else if (StringUtils.isNullOrEmpty(noticePeriod)) {
            jobStatusSpinner.setError("Please Select Job Status");
            jobStatusSpinner.requestFocus();
            return false;
        }

        return true;
    }


    /**
     * Turns a picker result into file paths. A multi-select result arrives as ClipData and gives
     * one path per item. Otherwise the single data Uri is used. With neither, the method returns
     * an empty array. Each path comes from FilePathResolver.getPath. The local array shadows the
     * field; the caller stores the result.
     */
    public String[] getImagePathsFromIntent(Context context,
                                            Intent data, boolean allowMultiple) {
        ClipData clipdata = data.getClipData();
        String[] selectedImagePaths = new String[]{};
        if (clipdata != null) {
            selectedImagePaths = new String[clipdata.getItemCount()];
            for (int j = 0; j < clipdata.getItemCount(); j++) {
                Uri uri = clipdata.getItemAt(j).getUri();
                selectedImagePaths[j] = FilePathResolver.getPath(context, uri);
            }
        } else if (data.getData() != null) {
            Uri singleImageUri = data.getData();
            String imagePath = FilePathResolver.getPath(context, singleImageUri);
            selectedImagePaths = new String[]{imagePath};
        }
        return selectedImagePaths;
    }

    /**
     * Here this action finishes the activity, which returns to the previous screen.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    /**
     * Gallery (200) and camera (201) results are compressed by ImageResizer and, if the compressed
     * file exists, sent to cropping; only path index 0 is used. The crop result is checked outside
     * the RESULT_OK block so that crop errors still reach handleCropResult.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == RESULT_OK) {
            if (requestCode == 200) {

                // The picked path is replaced by the compressed file's path, so that file is the
                // one cropped and later uploaded.
                selectedImagePaths = getImagePathsFromIntent(this, data, true);
                ImageResizer resizer = new ImageResizer(this);
                selectedImagePaths[0] = resizer.compressImage(selectedImagePaths[0]);
                File imagefile = new File(selectedImagePaths[0]);
                if (imagefile.exists()) {
                    cropImage(selectedImagePaths[0]);
                }
            } else if (requestCode == 201) {
                // The photo is found as the latest temp image file, since launchCamera does not
                // keep the path it created.
                File cameraImageFile = TempImageFiles.getLatestImageFile(this);
                if (cameraImageFile != null) {
                    String imagePath = cameraImageFile.getAbsolutePath();
                    ImageResizer resizer = new ImageResizer(this);
                    selectedImagePaths = new String[]{resizer.compressImage(imagePath)};
                    File imagefile = new File(selectedImagePaths[0]);
                    if (imagefile.exists()) {
                        cropImage(selectedImagePaths[0]);
                    }
                }
            }
        }

        if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }

    /**
     * Order matters: views first, then the toolbar title before populateProfile can replace it,
     * then the lookups that prefill the form before the listeners, so the prefill triggers none of
     * them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jobseeker_profile);
        bindViews();
        setupToolbar();
        loadLookups();
        setupListeners();

    }
}
