/*
 * Runs the main screen after sign-in: it shows one home fragment chosen by the stored user type (1
 * for job seekers, any other value for employers), a left drawer whose positions open screens or
 * dialogs for that type, and a toolbar whose filter and search forward to the shown fragment.
 * onCreate sets up the drawer first, because that step also loads the job status, and then the
 * toolbar and the helpers. After that it starts a 40-second online-status poll that onDestroy
 * cancels. On create it also registers the device with the server and, depending on a stored
 * launch flag, either subscribes to a messaging topic and asks for auto-start permission or checks
 * Play for an app update. userStatus is shared by the drawer, the status dialog and the server
 * post. The update manager and its install listener link the update check, the install snackbar
 * and onStop.
 */
package com.lorlavik.jobapp;

import android.app.Dialog;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallState;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.judemanutd.autostarter.AutoStartPermissionHelper;
import com.lorlavik.jobapp.activity.FilterActivity;
import com.lorlavik.jobapp.activity.InsightActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.EmpGalleryActivity;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.activity.employer.PostNewJobActivity;
import com.lorlavik.jobapp.activity.employer.ReviewListActivity;
import com.lorlavik.jobapp.activity.job_seeker.CandidateProfileDetailActivity;
import com.lorlavik.jobapp.activity.job_seeker.NotificationListActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.callback.Marker;
import com.lorlavik.jobapp.dialogs.ChangeNumberDialog;
import com.lorlavik.jobapp.dialogs.JobStatusDialog;
import com.lorlavik.jobapp.dialogs.SpinnerDataLoader;
import com.lorlavik.jobapp.fcm.MyFirebaseMessagingService;
import com.lorlavik.jobapp.fragments.HelpFragment;
import com.lorlavik.jobapp.fragments.employer2.HomeFragment;
import com.lorlavik.jobapp.fragments.employer.EmpNotificationListFragment;
import com.lorlavik.jobapp.fragments.left_menu.LeftMenuFragment;
import com.lorlavik.jobapp.image_slide.helper.JobIdStore;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.ChatMessageResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.model.PushMessageData;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.services.SimpleWakefulService;
import com.lorlavik.jobapp.services.SyncService;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.DeepLinkHandler;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.ReferralLinkHelper;
import com.lorlavik.jobapp.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity implements LeftMenuFragment.DrawerItemListener, Marker, ChangeNumberDialog.ChangeNumberListener, JobStatusDialog.JobStatusListener, DeepLinkHandler.ConnectionListener {
    private String tag = HomeActivity.class.getSimpleName();
    /**
     * Only the fragment matching the stored user type is created, by showHomeFragment, and the
     * other stays null. Search, chat pushes, filter results and notification intents test these
     * two fields to decide which fragment to forward to.
     */
    private HomeFragment jobSeekerFragment;
    private com.lorlavik.jobapp.fragments.employer.HomeFragment employerFragment;
    private LeftMenuFragment leftMenuFragment;
    /**
     * Set by the first back press and cleared by a runnable 3 seconds later. A second press while
     * it is true finishes the activity.
     */
    private boolean exitPressedOnce = false;
    private ChangeNumberDialog changeNumberDialog;
    private boolean searchMode;
    /**
     * The timer and task behind the online-status poll. Both are cancelled in onDestroy so that
     * ticks stop once the activity is gone.
     */
    private Timer pollTimer;
    private TimerTask pollTask;
    private SpinnerDataLoader spinnerDataLoader;
    private JobStatusDialog jobStatusDialog;
    /**
     * Job status of a job seeker. It is loaded from the stored registration JSON in
     * setupNavigationDrawer, replaced by onStatusSelected, sent by buildStatusParams and written
     * back to storage on success. For other user types it stays empty.
     */
    String userStatus = "";
    private FirebaseRemoteConfig remoteConfig;
    /**
     * Created in the onCreate update branch and created again in every onStart. The listener below
     * is registered only when an update is available, and removed on INSTALLED or in onStop.
     */
    private AppUpdateManager appUpdateManager;
    private InstallStateUpdatedListener installStateListener;
    /**
     * Request code handed to the Play update flow and matched in onActivityResult. It has to
     * differ from 101, the filter request code, so that the two results are told apart.
     */
    private int updateRequestCode = 108;

    /**
     * Send Device details to server
     */
    private void sendDeviceRegistration() {
        // Without a network the registration is skipped with no retry. It is sent again only when
        // initHelpers runs in a later onCreate.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }
        // Both outcomes are only logged, and nothing on screen depends on the result.
        dataManager.postJson(ApiUrls.DEVICE_INFO, buildDeviceInfoEntity(), new ResponseCallback() {
            @Override
            public void onError(Throwable e, String responseString, int statusCode) {
                Log.e(tag, "" + responseString);
            }

            @Override
            public void onSuccess(String response) {
                Log.e(tag, "" + response);
            }
        });
    }

    /**
     * Form parameters for the status update: user id, the current userStatus and the access token.
     * Each value is turned into text by concatenation, so a null value is sent as the word null.
     * Any exception is printed, and the parameters added so far are returned.
     */
    private RequestParams buildStatusParams() {
        RequestParams params = new RequestParams();
        try {
            params.put("userId", "" + getJobApp().getPreferences().getUserId());
            params.put("status", "" + userStatus);
            params.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return params;
    }

    /**
     * JSON body for device registration: user id, a user type letter (type 1 sends "C", any other
     * type "E"), fixed platform and version values, the access token and the stored messaging
     * token. If building the JSON or the entity throws, the exception is printed and null is
     * returned.
     */
    private StringEntity buildDeviceInfoEntity() {
        StringEntity entity = null;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1) {
                jsonObject.put("userType", "C");
            } else {
                jsonObject.put("userType", "E");
            }
            jsonObject.put("platform", "1");
            jsonObject.put("version", "2.0.2.4");
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            jsonObject.put("deviceToken", "" + getJobApp().getPreferences().getFcmToken());
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Same body as buildDeviceInfoEntity without the version and deviceToken fields. It is rebuilt on every poll,
     * so a changed token is picked up on the next tick.
     */
    private StringEntity buildUserInfoEntity() {
        StringEntity entity = null;
        JSONObject jsonObject = new JSONObject();

        try {
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1) {
                jsonObject.put("userType", "C");
            } else {
                jsonObject.put("userType", "E");
            }
            jsonObject.put("platform", "1");
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            entity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    /**
     * Looks up the drawer fragment declared in the layout, so it must run after setContentView.
     * openDrawer and onMenuItemSelected use the leftMenuFragment set here.
     */
    private void setupNavigationDrawer() {
        leftMenuFragment = (LeftMenuFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_navigation_drawer);
        // Set up the drawer.
        leftMenuFragment.setupDrawer(R.id.fragment_navigation_drawer, findViewById(R.id.drawer_layout), null);
        // Manage listener
        leftMenuFragment.setDrawerItemListener(this);
        // For job seekers the status is read from the stored registration JSON, which must hold a
        // data object. For other types userStatus keeps its empty default.
        if (getJobApp().getPreferences().getUserType() == 1) {
            ProfileResponse profileResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
            userStatus = profileResponse.getData().getJobStatus();
        }
    }

    /**
     * The first right icon opens the filter (onRightFirstClick), and the second toggles search
     * (onRightSecondClick).
     */
    private void setupToolbar() {
        showTitle(getString(R.string.app_name));
        initSearchView();
        showMenuIcon(R.drawable.icons_menu_green);
        showRightFirstIcon(R.drawable.icons_flter_green);
        showRightSecondIcon(R.drawable.icons_search_green);
    }

    @Override
    public void onRightFirstClick() {
        // Result code 101 is matched in onActivityResult to refresh the shown list.
        Intent filterIntent = new Intent(this, FilterActivity.class);
        startActivityForResult(filterIntent, 101);
    }

    /**
     * Swaps the title for the search field and the search icon for a clear icon, then shows the
     * keyboard.
     */
    @Override
    public void onRightSecondClick() {
        showRightSecondIcon(R.drawable.met_ic_clear);
        getTitleView().setVisibility(View.GONE);
        getSearchEdit().setVisibility(View.VISIBLE);
        getSearchEdit().requestFocus();
        NetworkUtils.showKeyboard(this, getSearchEdit());

        // Cancel button
        getRightSecondIcon().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkUtils.hideKeyboard(HomeActivity.this, getSearchEdit());
                getSearchEdit().setText("");
                searchMode = false;
                getRightSecondIcon().setVisibility(View.VISIBLE);
                showRightSecondIcon(R.drawable.icons_search_green);
                getTitleView().setVisibility(View.VISIBLE);
                getSearchEdit().setVisibility(View.GONE);
            }
        });
    }

    /**
     * Passes the query to whichever home fragment exists. Because the other fragment is null, only
     * the current user type's list is filtered.
     */
    @Override
    public void onSearchTextChanged(String text) {
        if (employerFragment != null) {
            employerFragment.filterFragments(text);
        }

        if (jobSeekerFragment != null) {
            jobSeekerFragment.applySearch(text);
        }
    }

    @Override
    public void openDrawer() {
        leftMenuFragment.drawerLayout.openDrawer(Gravity.START);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        // Order matters: the drawer and toolbar come before initHelpers, which shows the home
        // fragment and creates the dialogs that drawer selections use. Polling then starts, and
        // its first post is immediate.
        int userType = getJobApp().getPreferences().getUserType();
        setupNavigationDrawer();
        setupToolbar();
        initHelpers();
        startPolling();
        startService(new Intent(this, SimpleWakefulService.class));
        startService(new Intent(this, SyncService.class));
        FirebaseCrashlytics.getInstance().setUserId(getJobApp().getPreferences().getMobileNumber());
        // When the stored flag reads false it is flipped to true at once. So the topic
        // subscription and the auto-start prompt run only until the flag is set, and later creates
        // take the update-check branch instead. The two branches never run in the same create.
        if (!getJobApp().getPreferences().isFirstLaunch()) {
            getJobApp().getPreferences().setFirstLaunch(true);

            // Subscribe to a topic for user type
            String subscriptionTopic;
            if (getJobApp().getPreferences().getUserType() == 1) {
                subscriptionTopic = "JobSeeker";
            } else {
                subscriptionTopic = "Employer";
            }

            if (subscriptionTopic.length() > 0) {
                // The subscription result is only logged, with a success or failure string.
                FirebaseMessaging.getInstance().subscribeToTopic(subscriptionTopic)
                        .addOnCompleteListener(new OnCompleteListener<Void>() {
                            @Override
                            public void onComplete(Task<Void> task) {
                                String msg = getString(R.string.msg_subscribed);
                                if (!task.isSuccessful()) {
                                    msg = getString(R.string.msg_subscribe_failed);
                                }
                                Log.d(tag, msg);
                            }
                        });
            }

            // Non-cancelable prompt: it closes only through its submit button, which first opens
            // the device's auto-start settings through the helper library, or through the close
            // icon.
            final Dialog dialog = new Dialog(this, R.style.Theme_Alert);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.setContentView(R.layout.custom_popup_auto_start);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            dialog.findViewById(R.id.ButtonSubmit).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AutoStartPermissionHelper.getInstance().getAutoStartPermission(HomeActivity.this);
                    dialog.dismiss();

                }
            });
            dialog.findViewById(R.id.appCompatImageViewClose).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();

                }
            });
            dialog.show();
        } else {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
                @Override
                public void onSuccess(AppUpdateInfo appUpdateInfo) {
                    // With an update available, the install listener is registered first. The
                    // remote config flag forceUpdate then starts an immediate flow, and the flag
                    // update starts a flexible one, each only if Play allows that type. If neither
                    // flag is set, no flow starts. An update that has already downloaded shows the
                    // install snackbar instead.
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        appUpdateManager.registerListener(installStateListener);
                        try {
                            if (remoteConfig.getBoolean("forceUpdate") && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.IMMEDIATE, HomeActivity.this, updateRequestCode);
                            } else if (remoteConfig.getBoolean("update") && appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                appUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, HomeActivity.this, updateRequestCode);
                            }
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                        showUpdateSnackbar();
                    } else {
                        Log.e(tag, "checkForAppUpdateAvailability: something else");
                    }
                }
            });
            // A second getAppUpdateInfo call carries the failure handler, and failures are only
            // printed.
            appUpdateManager.getAppUpdateInfo().addOnFailureListener(new OnFailureListener() {
                @Override
                public void onFailure(Exception e) {
                    e.printStackTrace();
                }
            });
        }


        // A pending job id held in the static JobIdStore opens the job details screen on top of
        // home, with the id passed as text under JOB_ID.
        if (!StringUtils.isEmpty(JobIdStore.jobId)) {
            Intent intent = new Intent(this, JobDetailsActivity.class);
            intent.putExtra("JOB_ID", "" + JobIdStore.jobId);
            startActivity(intent);
        }
        CityResponse cityResponse = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        // Needs stored app defaults with at least one referral config, whose value is the link base
        // (as in InviteActivity). An empty list throws IndexOutOfBoundsException, and missing
        // defaults throw NullPointerException.
        ReferralLinkHelper.createReferralLink(this, cityResponse.getReferralConfigs().get(0).getValue(), getJobApp().getPreferences().getMyInviteCode(), getJobApp().getPreferences().getUserType() == 1 ? "C" : "E");

        // Tracks the progress of a flexible update. A finished download shows the install
        // snackbar, INSTALLED unregisters this listener so it is not kept any longer, and other
        // states are only logged.
        installStateListener = new InstallStateUpdatedListener() {
            @Override
            public void onStateUpdate(InstallState installState) {
                if (installState.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateSnackbar();
                } else if (installState.installStatus() == InstallStatus.INSTALLED) {
                    if (appUpdateManager != null) {
                        appUpdateManager.unregisterListener(installStateListener);
                    }
                } else {
                    Log.i(tag, "InstallStateUpdatedListener: state: " + installState.installStatus());
                }
            }
        };
    }

    /**
     * Indefinite snackbar whose Install action calls completeUpdate, which installs the downloaded
     * flexible update and restarts the app. The null check covers a tap made before
     * appUpdateManager exists.
     */
    private void showUpdateSnackbar() {
        Snackbar snackbar = Snackbar.make(findViewById(android.R.id.content), "New app is ready!", Snackbar.LENGTH_INDEFINITE);
        snackbar.setAction("Install", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (appUpdateManager != null) {
                    appUpdateManager.completeUpdate();
                }
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorPrimary));
        snackbar.show();
    }

    @Override
    protected void onDestroy() {
        // The poll is cancelled before super.onDestroy so that no tick posts from an activity
        // being torn down.
        cancelPollTimer();
        super.onDestroy();
    }

    /**
     * The null checks let this run even if startPolling was never reached.
     */
    private void cancelPollTimer() {
        if (pollTimer != null) {
            pollTimer.cancel();
        }

        if (pollTask != null) {
            pollTask.cancel();
        }
    }

    /**
     * Empties the static chat message list in FileTypeUtils, so each create starts with an empty
     * list. It then refreshes the messaging token, sends the device registration, shows the home
     * fragment, and builds the change-number, spinner-data and job-status helpers that the drawer
     * uses.
     */
    private void initHelpers() {
        if (!FileTypeUtils.chatMessages.isEmpty()) {
            FileTypeUtils.chatMessages.clear();
        }
        MyFirebaseMessagingService.updateToken(getJobApp());
        sendDeviceRegistration();
        showHomeFragment();
        changeNumberDialog = new ChangeNumberDialog(this, this);
        spinnerDataLoader = new SpinnerDataLoader(this);
        spinnerDataLoader.onDataReceived(this);
        jobStatusDialog = new JobStatusDialog(this, this);
    }

    /**
     * Schedules sendOnlineStatus with no initial delay and then every 40 * 1000 = 40000 ms, that
     * is every 40 seconds. The Timer runs on its own background thread, so each tick moves to the
     * UI thread before posting.
     */
    private void startPolling() {
        pollTimer = new Timer();
        pollTask = new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        sendOnlineStatus();
                    }
                });
            }
        };
        pollTimer.schedule(pollTask, 0, 40 * 1000);
    }

    /**
     * Replace Fragment
     */
    private void replaceBodyFragment(Fragment frag) {
        // A null fragment is ignored. commit() is asynchronous, so the fragment's views are not
        // ready when this returns, and it throws if called after the activity state has been
        // saved.
        if (frag != null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.replace(R.id.container_body, frag); // Add dynamic fragment
            ft.commit();
        }
    }

    /**
     * Creates a new fragment on each call, so the default drawer case rebuilds the home screen and
     * drops the previous fragment's state. The field is overwritten, so callers always reach the
     * fragment on screen.
     */
    private void showHomeFragment() {
        // Add initial fragment
        if (getJobApp().getPreferences().getUserType() == 1) {
            jobSeekerFragment = new HomeFragment();
            replaceBodyFragment(jobSeekerFragment);
        } else {
            employerFragment = new com.lorlavik.jobapp.fragments.employer.HomeFragment();
            replaceBodyFragment(employerFragment);

        }
    }

    /**
     * Posts userStatus to the status endpoint. On success it writes the
     * same status into the stored registration JSON, so the next launch reads it back.
     */
    private void updateJobStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        // The progress dialog is dismissed in both callbacks, so every request ends with it
        // closed.
        progressDialog.show();

        dataManager.post(ApiUrls.UPDATE_STATUS, buildStatusParams(), new ResponseCallback() {
            @Override
            public void onError(Throwable e, String responseString, int statusCode) {
                Log.e(tag, "" + responseString);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                Log.e(tag, "" + response);
                // Storage changes only after the server accepts the status. On error, userStatus
                // keeps the new value in memory while storage keeps the old one.
                ProfileResponse profile = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
                profile.getData().setJobStatus(userStatus);
                getJobApp().getPreferences().setRegister(new Gson().toJson(profile));
                progressDialog.dismiss();
            }
        });
    }

    /**
     * Heartbeat posted on every poll tick. Without a network the tick is skipped, and results are
     * only logged.
     */
    private void sendOnlineStatus() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            return;
        }

        dataManager.postJson(ApiUrls.ONLINE_STATUS, buildUserInfoEntity(), new ResponseCallback() {
            @Override
            public void onError(Throwable e, String responseString, int statusCode) {
                Log.e(tag, "" + responseString);
            }

            @Override
            public void onSuccess(String response) {
                Log.e(tag, "" + response);
            }
        });
    }

    /**
     * Positions mean different things per user type. Cases 5 and 7 test for type 2 and the other
     * cases test for type 1, so a job seeker's position 6 and 7 open nothing. For example,
     * position 3 opens the job status dialog for a job seeker but the change-number dialog for an
     * employer. A negative position or one above 7 reloads the home fragment.
     */
    public void onMenuItemSelected(int position) {
        Log.e("Home", "" + position);
        if (leftMenuFragment != null) leftMenuFragment.adapter.selectItem(position);
        switch (position) {
            case 0:
                if (getJobApp().getPreferences().getUserType() == 1) {
                    startActivity(new Intent(this, CandidateProfileDetailActivity.class));
                } else {
                    startActivity(new Intent(this, EmployerProfileDetailActivity.class).putExtra("com.lorlavik.jobapp.FROM_MENU", "MENU"));
                }
                break;
            case 1:
                if (getJobApp().getPreferences().getUserType() == 1) {
                    changeNumberDialog.showDialog();
                } else {
                    Intent i = new Intent(this, PostNewJobActivity.class);
                    startActivity(i);
                }

                break;
            case 2:
                if (getJobApp().getPreferences().getUserType() == 1) {
                    startActivity(new Intent(this, NotificationListActivity.class));
                } else {
                    startActivity(new Intent(this, EmpGalleryActivity.class));
                }
                break;
            case 3:
                if (getJobApp().getPreferences().getUserType() == 1) {
                    // Opens the dialog with the current status, and the user's choice comes back
                    // through onStatusSelected.
                    jobStatusDialog.show(userStatus);
                } else {
                    changeNumberDialog.showDialog();
                }
                break;
            case 4:
                if (getJobApp().getPreferences().getUserType() == 1) {
                    startActivity(new Intent(this, InsightActivity.class));
                } else {
                    startActivity(new Intent(this, EmpNotificationListFragment.class));
                }
                break;
            case 5:
                if (getJobApp().getPreferences().getUserType() == 2) {
                    startActivity(new Intent(this, ReviewListActivity.class));
                } else {
                    startActivity(new Intent(this, HelpFragment.class));
                }
                break;
            case 6:
                if (getJobApp().getPreferences().getUserType() == 1) {
                    // nothing to open for job seekers
                } else {
                    startActivity(new Intent(this, InsightActivity.class));
                }
                break;
            case 7:
                if (getJobApp().getPreferences().getUserType() == 2) {
                    startActivity(new Intent(this, HelpFragment.class));
                }
                break;
            default:
                showHomeFragment();
                break;
        }

        // After the action, the chosen item is redrawn, and for position 0 selectItem(0) is
        // applied again.
        if (leftMenuFragment != null) leftMenuFragment.adapter.notifyItemChanged(position);
        if (leftMenuFragment != null && position == 0) {
            leftMenuFragment.adapter.selectItem(0);
        }
    }

    /**
     * Acts only on pushes of type "1". chatId and msgId are parsed with Integer.parseInt, which
     * throws NumberFormatException on non-numeric text. The raw push data goes to the message page
     * of whichever home fragment exists, but only if that page is loaded.
     */
    @Override
    public void onChatMessageReceived(PushMessageData pushData) {
        if (pushData.type.equalsIgnoreCase("1")) {
            ChatMessageResponse messageResponse = new ChatMessageResponse();
            messageResponse.messageItem.setMessage(pushData.message);
            messageResponse.messageItem.setChatRoomId(Integer.parseInt(pushData.chatId));
            messageResponse.messageItem.setCreatedAt(pushData.datetime);
            messageResponse.messageItem.setEmpId(pushData.empId);
            messageResponse.messageItem.setUserId(pushData.userId);
            messageResponse.messageItem.setUserType(pushData.userType);
            messageResponse.messageItem.setMediaFile(pushData.media_file);
            messageResponse.messageItem.setMsgId(Integer.parseInt(pushData.msgId));
            if (employerFragment != null) {
                if (employerFragment.messageFragment != null) {
                    employerFragment.messageFragment.handleChatEvent(pushData);
                }
            }

            if (jobSeekerFragment != null) {
                if (jobSeekerFragment.messageFragment != null) {
                    jobSeekerFragment.messageFragment.onNewMessage(pushData);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 101 is the filter screen. Any result code refreshes the current home list,
        // checking the job seeker fragment first.
        if (requestCode == 101) {
            Log.e("Result", "Success");
            if (jobSeekerFragment != null) {
                jobSeekerFragment.refreshJobs();
            } else if (employerFragment != null) {
                employerFragment.refreshCandidates();
            }

        } else if (requestCode == updateRequestCode) {
            // For the update flow only an outcome other than RESULT_OK is logged.
            if (resultCode != RESULT_OK) {
                Log.e(tag, "onActivityResult: app download failed");
            }
        }

    }

    /**
     * After a number change the user has to verify again. VerificationActivity starts, and
     * finishAffinity closes this activity and the ones below it in the task.
     */
    @Override
    public void onNumberChanged() {
        Intent intent = new Intent(this, VerificationActivity.class);
        startActivity(intent);
        finishAffinity();
    }

    @Override
    public void onBackPressed() {
        // Two presses within 3 seconds exit. Example: a press at 0 s shows the toast and a press
        // at 2 s finishes. A press at 4 s instead finds the flag reset and shows the toast again.
        if (exitPressedOnce) {
            // Finish activity
            finish();
        } else {
            Toast.makeText(this, "Press Again to Exit", Toast.LENGTH_SHORT).show();
            exitPressedOnce = true;
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPressedOnce = false;
                }
            }, 3 * 1000);
        }
    }

    @Override
    public void onConnectionMessage(String code) {
        Log.e("Google Connect", code);
    }

    @Override
    public void onDrawerItemSelected(View view, int position) {
        onMenuItemSelected(position);
    }

    @Override
    public void onStatusSelected(String status) {
        // The in-memory status is set first because updateJobStatus sends userStatus.
        userStatus = status;
        updateJobStatus();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A notification tap delivered to this existing activity carries from=notification and a
        // JSON string under jsondata. Type "1" scrolls the home pager smoothly to page index 2,
        // trying the employer fragment first, and a missing type defaults to "0". Malformed JSON
        // is caught and printed.
        if (intent.hasExtra("from")) {
            String from = intent.getStringExtra("from");

            if (from.equalsIgnoreCase("notification")) {
                try {
                    JSONObject jsonObject = new JSONObject(intent.getStringExtra("jsondata"));
                    String type = jsonObject.optString("type", "0");
                    if (type.equalsIgnoreCase("1")) {
                        if (employerFragment != null) {
                            employerFragment.viewPager.setCurrentItem(2, true);
                        } else if (jobSeekerFragment != null) {
                            jobSeekerFragment.viewPager.setCurrentItem(2, true);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // notificationReceiver is registered in onResume and unregistered here, so it receives
        // FROM_NOTIFICATION broadcasts only while this screen is resumed. The pair must stay
        // balanced, because unregistering a receiver that is not registered throws.
        unregisterReceiver(notificationReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.lorlavik.jobapp.FROM_NOTIFICATION");
        registerReceiver(notificationReceiver, filter);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Each start replaces appUpdateManager. It only checks for an already downloaded update,
        // to offer the install snackbar, and never starts an update flow.
        appUpdateManager = AppUpdateManagerFactory.create(getApplicationContext());
        appUpdateManager.getAppUpdateInfo().addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    showUpdateSnackbar();
                } else {
                    Log.e(tag, "checkForAppUpdateAvailability: something else");
                }
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pairs with the registration made when the create-time check found an update.
        if (appUpdateManager != null) {
            appUpdateManager.unregisterListener(installStateListener);
        }
    }
}
