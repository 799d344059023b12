/*
 * Loads the app configuration from the server and then routes the user to the next screen.
 * onCreate starts fetchAppConfig and passes the launching intent to DeepLinkHandler. When online,
 * a response with non-null data is saved to preferences, Firebase Remote Config is configured and
 * fetched in the background, and navigateNext chooses a screen from the intent extras or the
 * stored login state before finishing. Errors and empty data show a dialog that retries or closes
 * the app, and when offline a bottom sheet appears whose dismissal retries the whole fetch.
 */
package com.lorlavik.jobapp;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.gson.Gson;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileActivityOne;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerProfileActivityStepOne;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.DeepLinkHandler;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import java.util.Objects;

@SuppressWarnings("deprecation")
public class Splash_Activity extends BaseActivity implements DeepLinkHandler.Listener {

    /**
     * A new sheet is built on every offline attempt; dismissing it calls fetchAppConfig again, so
     * if still offline another sheet appears.
     */
    BottomSheetDialog noInternetSheet;
    /**
     * Set only after a successful config response.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Passes the launch intent's data URI as text to JobIdStore.parseJobId; with no URI nothing
     * happens. navigateNext calls it only when the intent has no TYPE extra.
     */
    private void handleDeepLink() {

        Uri data = this.getIntent().getData();
        Log.e("link ", "" + data);

        if (data != null)
            JobIdStore.parseJobId(data.toString());
    }

    private void fetchAppConfig() {
        if (NetworkUtils.isNetworkAvailable(Splash_Activity.this)) {
            dataManager.get(ApiUrls.APP_CONFIG, null, new ResponseCallback() {
                @Override
                public void onError(Throwable t, String message, int code) {
                    // The first listener retries the fetch and the second closes this screen.
                    Dialogs.showConfirmDialog(Splash_Activity.this, getString(R.string.app_name), "" + message, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            fetchAppConfig();

                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    }, false);
                }

                @Override
                public void onSuccess(String res) {

                    Log.e("TAG", "" + res);

                    // The body is parsed as a CityResponse, and a missing data field is treated
                    // the same as an error.
                    CityResponse response = new Gson().fromJson(res, CityResponse.class);
                    if (response != null && response.getData() != null) {

                        // The raw JSON is stored as the app defaults, and the message-file and
                        // profile-image paths are also saved separately.
                        getJobApp().getPreferences().setAppDefaults(res);
                        getJobApp().getPreferences().setMessageFilePath(response.messageFilePath);
                        getJobApp().getPreferences().setProfileImagePath(response.profileImagePath);

                        remoteConfig = FirebaseRemoteConfig.getInstance();

                        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();

                        // With a 3600-second minimum interval, fetchAndActivate reuses cached
                        // values that are less than an hour old instead of fetching again.
                        configSettings.setMinimumFetchIntervalInSeconds(3600L);
                        FirebaseRemoteConfigSettings settings = configSettings.build();
                        remoteConfig.setConfigSettingsAsync(settings);
                        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

                        // The listener is tied to this activity, so the Tasks API removes it when
                        // the activity stops.
                        remoteConfig.fetchAndActivate().addOnCompleteListener(Splash_Activity.this,
                                new OnCompleteListener<Boolean>() {
                                    @Override
                                    public void onComplete(Task<Boolean> task) {
                                        if (task.isSuccessful()) {
                                            Log.d("Remote Config", "Config params updated: " + task.getResult());

                                        } else {
                                            Log.d("Remote Config", "Fetch failed");
                                        }
                                    }
                                });

                        // Called right after starting the Remote Config calls rather than in their
                        // completion listener, so routing does not wait for them.
                        navigateNext();
                    } else
                        Dialogs.showConfirmDialog(Splash_Activity.this, getString(R.string.app_name), "Error Occurred Please Try Again.", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                fetchAppConfig();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, false);
                }
            });
        } else {
            noInternetSheet = new BottomSheetDialog(this);
            noInternetSheet.setContentView(getLayoutInflater().inflate(R.layout.bottom_sheet_no_internet_connection, null));
            noInternetSheet.show();
            noInternetSheet.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialog.dismiss();
                    fetchAppConfig();
                }
            });
        }
    }

    /**
     * When the extras carry a non-null TYPE, only "2" starts JobDetailsActivity with the JOB_ID
     * extra; any other TYPE, such as "1", starts nothing, and the screen just finishes. Without
     * TYPE, the deep link is read and the stored state picks the screen.
     */
    private void navigateNext() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("TYPE") && bundle.getString("TYPE") != null) {
            if (Objects.equals(bundle.getString("TYPE"), "2")) {
                Intent jobDetails = new Intent(getApplicationContext(), JobDetailsActivity.class);
                jobDetails.putExtra("JOB_ID", bundle.getString("JOB_ID"));
                startActivity(jobDetails);
            }
        } else {
            handleDeepLink();
            // Sign-in is shown when there is no user id, the user is unverified, or the type is
            // unknown. Types 1 and 2 go Home if the profile is complete, otherwise to their own
            // first profile step (JobSeekerProfileActivityStepOne / EmployerProfileActivityOne).
            if (!StringUtils.isEmpty(getJobApp().getPreferences().getUserId())) {
                // A stored user id is not enough by itself; an unverified user returns to sign-in.
                if (!getJobApp().getPreferences().isOtpVerified())
                    startActivity(new Intent(Splash_Activity.this, SignInActivity.class));
                else if (getJobApp().getPreferences().getUserType() == 1) {
                    if (getJobApp().getPreferences().isProfileUpdateStatus())
                        startActivity(new Intent(Splash_Activity.this, HomeActivity.class));
                    else
                        startActivity(new Intent(Splash_Activity.this, JobSeekerProfileActivityStepOne.class));
                } else if (getJobApp().getPreferences().getUserType() == 2) {
                    if (getJobApp().getPreferences().isProfileUpdateStatus())
                        startActivity(new Intent(Splash_Activity.this, HomeActivity.class));
                    else
                        startActivity(new Intent(Splash_Activity.this, EmployerProfileActivityOne.class));
                } else
                    startActivity(new Intent(Splash_Activity.this, SignInActivity.class));
            } else
                startActivity(new Intent(Splash_Activity.this, SignInActivity.class));
        }
        // Runs on every branch, so the splash screen never stays in the back stack.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        // The config request starts first, but its callback runs later, after the DeepLinkHandler
        // call below has returned.
        fetchAppConfig();
        DeepLinkHandler handler = new DeepLinkHandler(this, this);
        handler.handleIntent(this, getIntent());
    }

    @Override
    public void onDeepLink(String link) {
    }
}
