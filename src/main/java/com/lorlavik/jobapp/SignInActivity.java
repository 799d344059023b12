/*
 * Collects a name, a mobile number and a user type, checks them, and posts them as JSON to one of
 * two login endpoints chosen by that type. onCreate binds the views, hides the logo while the
 * keyboard is up, requests camera, storage and location permissions, and wires the click
 * listeners. validateInput stores the selected type in userType, and submitSignIn and its callback
 * read it to pick both the endpoint and the response model. On a 200 code the returned ids, token,
 * name and profile flag are written to the app preferences, and the verification screen replaces
 * the whole task.
 */
package com.lorlavik.jobapp;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.AnalyticsLogger;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.KeyboardVisibilityDetector;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {

    private Button submitButton;
    private EditText usernameField, phoneField;
    private CheckBox jobCheckBox, employerCheckBox;
    private LinearLayout logoLayout;
    /**
     * Stays 0 until validateInput succeeds, which sets it to 1 or 2; submitSignIn uses 2 to choose
     * EMPLOYER_LOGIN, and the success callback uses 1 to choose ProfileResponse over
     * EmployerAuthResponse.
     */
    private int userType = 0;

    /**
     * Must be assigned before requestPermissions runs, because that method hands this field to
     * TedPermission; initPermissionsAndKeyboard assigns it just before its first call.
     */
    PermissionListener permissionListener;

    /**
     * Asks for camera, external-storage write and both location permissions in one check, and
     * reports the outcome to permissionListener.
     */
    private void requestPermissions() {
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setRationaleTitle(R.string.app_name)
                .setRationaleMessage("")
                .setDeniedTitle("Permission denied")
                .setDeniedMessage("If you reject permission,you can not use this service" + "\n\nPlease turn on permissions at [Setting] > [Permission]")
                .setGotoSettingButtonText("")
                .setPermissions(android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
                .check();
    }

    /**
     * Returns null if anything in the try block throws, and that null is passed on to dataManager.postJson.
     */
    private StringEntity buildRequestBody() {
        StringEntity params = null;
        try {
            // The stored FCM token is preferred; the token from FirebaseInstanceId is used only
            // when the stored one is empty.
            String deviceToken = getJobApp().getPreferences().getFcmToken();
            if (StringUtils.isEmpty(deviceToken))
                deviceToken = FirebaseInstanceId.getInstance().getToken();
            JSONObject postParams = new JSONObject();
            postParams.put("name", usernameField.getText().toString());
            postParams.put("mobile", phoneField.getText().toString());
            postParams.put("platform", "1");
            // Appending "" turns a null id or token into the text "null", so the key is still
            // sent; org.json removes a key when put is given a null value.
            postParams.put("deviceId", NetworkUtils.getDeviceId(this) + "");
            postParams.put("deviceToken", deviceToken + "");
            postParams.put("appVersion", 55);
            // The StringEntity constructor can throw an encoding exception, which the catch below
            // absorbs.
            params = new StringEntity(postParams.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Has to run before initPermissionsAndKeyboard and setClickListeners, because both use these
     * fields.
     */
    private void bindViews() {
        submitButton = findViewById(R.id.buttonSubmit);
        phoneField = findViewById(R.id.editPhone);
        usernameField = findViewById(R.id.editUsername);
        jobCheckBox = findViewById(R.id.checkboxjob);
        employerCheckBox = findViewById(R.id.checkboxemp);
        logoLayout = findViewById(R.id.lnr_logo);
    }

    private void initPermissionsAndKeyboard() {
        // The logo layout is hidden while the soft keyboard is visible and shown again when it
        // closes.
        KeyboardVisibilityDetector.setListener(this, new KeyboardVisibilityDetector.KeyboardListener() {
            @Override
            public void onVisibilityChanged(boolean visible) {
                Log.d("keyboard", "keyboard visible: " + visible);
                if (visible)
                    logoLayout.setVisibility(View.GONE);
                else
                    logoLayout.setVisibility(View.VISIBLE);
            }
        });

        // Ask again whenever a permission is denied
        permissionListener =
                new PermissionListener() {

                    @Override
                    public void onPermissionDenied(List<String> arrayList) {
                        requestPermissions();
                    }

                    @Override
                    public void onPermissionGranted() {
                    }
                };

        // Runs on every onCreate, so the permission check repeats each time this screen is
        // created.
        requestPermissions();
    }

    private void setClickListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation must come first, because it also sets userType, which submitSignIn
                // reads.
                if (validateInput()) {
                    submitSignIn();
                }
            }
        });

        // Checking one box unchecks the other, so at most one is checked; unchecking a box does
        // not check the other, so both can be empty, which validateInput rejects.
        jobCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    employerCheckBox.setChecked(false);
            }
        });

        employerCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked)
                    jobCheckBox.setChecked(false);
            }
        });
    }

    private void openVerification() {
        startActivity(new Intent(this, VerificationActivity.class));
        // finishAffinity closes this activity and the ones below it in the task, so Back does not
        // return to sign-in.
        finishAffinity();
    }

    /**
     * Checks run in order and stop at the first failure, which sets an error on the field and
     * focuses it or shows a toast. The name and phone must be non-empty after trimming, and the
     * phone text must then be exactly 10 characters long. For example "12345" fails at the
     * under-10 check and "12345678901" at the over-10 check. The length checks use the untrimmed
     * text, so surrounding spaces count.
     */
    private boolean validateInput() {
        if (StringUtils.isEmpty(usernameField.getText().toString().trim())) {
            usernameField.setError("Please Enter Username");
            usernameField.requestFocus();
            return false;
        }
        if (StringUtils.isEmpty(phoneField.getText().toString().trim())) {
            phoneField.setError("Please Enter Mobile Number");
            phoneField.requestFocus();
            return false;
        }
        if (!StringUtils.isEmpty(phoneField.getText().toString().trim()) && phoneField.getText().toString().length() < 10) {
            phoneField.setError("Please Enter Valid Mobile Number");
            phoneField.requestFocus();
            return false;
        }
        if (!StringUtils.isEmpty(phoneField.getText().toString().trim()) && phoneField.getText().toString().length() > 10) {
            phoneField.setError("Please Enter Valid Mobile Number");
            phoneField.requestFocus();
            return false;
        }
        if (!jobCheckBox.isChecked() && !employerCheckBox.isChecked()) {
            Toast.makeText(SignInActivity.this, "Please select user type", Toast.LENGTH_SHORT).show();
            return false;
        }
        // Employer wins if both boxes were checked, though the checkbox listeners keep that from
        // happening.
        if (employerCheckBox.isChecked())
            userType = 2;
        else if (jobCheckBox.isChecked())
            userType = 1;
        return true;
    }

    private void submitSignIn() {
        // Offline, a dialog is shown and the request is not sent, so the progress dialog never
        // opens.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        progressDialog.show();

        String path = ApiUrls.JOB_SEEKER_LOGIN;
        if (userType == 2)
            path = ApiUrls.EMPLOYER_LOGIN;

        // May be null if building the body failed.
        StringEntity params = buildRequestBody();

        dataManager.postJson(path, params, new ResponseCallback() {
            @Override
            public void onError(Throwable t, String message, int code) {
                // Errors log the message, close the progress dialog and show the message in a
                // dialog.
                Log.e(TAG, message);
                progressDialog.dismiss();
                Dialogs.showMessage(SignInActivity.this, "" + message);
            }

            @Override
            public void onSuccess(String res) {
                // The raw response body is sent to the analytics logger under this activity's TAG.
                AnalyticsLogger.logEventWithValue(TAG, res);

                // A body that is neither a JSON object nor an array changes no preferences and
                // shows nothing; the progress dialog is still dismissed at the end.
                if (isValidJson(res)) {
                    if (userType == 1) {
                        ProfileResponse response = new Gson().fromJson(res, ProfileResponse.class);
                        // Only code 200 counts as success; any other code shows the server's
                        // message under the app name.
                        if (response != null && response.getCode() == 200) {

                            getJobApp().getPreferences().setMyInviteCode(response.getData().InviteCode);
                            getJobApp().getPreferences().setUserId(response.getData().getUserId());
                            getJobApp().getPreferences().setAccessToken(response.getData().getAccessToken());
                            getJobApp().getPreferences().setUserType(userType);
                            // The full raw response text is saved as well as the individual fields
                            // below.
                            getJobApp().getPreferences().setRegister(res);
                            getJobApp().getPreferences().setMobileNumber(response.getData().getMobile());
                            getJobApp().getPreferences().setUserName(response.getData().getName() + "");
                            getJobApp().getPreferences().setProfileUpdateStatus(response.getData().isProfileCompleted());

                            openVerification();
                        } else
                            Dialogs.showTitledMessage(SignInActivity.this, getString(R.string.app_name), response.message + "");
                    } else {
                        // The employer branch runs inside a try, so an exception while reading the
                        // response is only printed and the progress dialog is still dismissed
                        // afterwards.
                        EmployerAuthResponse response = new Gson().fromJson(res, EmployerAuthResponse.class);
                        try {
                            if (response != null && response.getCode() == 200) {

                                getJobApp().getPreferences().setMyInviteCode(response.getEmployerDetails().InviteCode);
                                // For employers the stored user id is the company id, and the
                                // mobile number and name are the recruiter's.
                                getJobApp().getPreferences().setUserId(response.getEmployerDetails().getCompanyId());
                                getJobApp().getPreferences().setAccessToken(response.getEmployerDetails().getAccessToken());
                                getJobApp().getPreferences().setUserType(userType);
                                getJobApp().getPreferences().setRegister(res);
                                getJobApp().getPreferences().setMobileNumber(response.getEmployerDetails().getCompanyRecruiterMobileNo());
                                getJobApp().getPreferences().setUserName(response.getEmployerDetails().getCompanyRecruiterName());
                                getJobApp().getPreferences().setProfileUpdateStatus(response.getEmployerDetails().isProfileCompleted());

                                openVerification();
                            } else
                                Dialogs.showTitledMessage(SignInActivity.this, getString(R.string.app_name), response.message + "");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Returns true if the text parses as a JSON object or, failing that, as a JSON array. For
     * example "[1]" fails the object parse but passes the array parse, giving true; "OK" fails
     * both and gives false.
     */
    public boolean isValidJson(String strJson) {
        try {
            new JSONObject(strJson);
        } catch (JSONException ex) {
            try {
                new JSONArray(strJson);
            } catch (JSONException ex1) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, since findViewById looks up views in it.
        setContentView(R.layout.login);

        bindViews();
        initPermissionsAndKeyboard();
        setClickListeners();
    }
}
