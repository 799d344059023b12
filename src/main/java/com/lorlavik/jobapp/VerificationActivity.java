/*
 * Checks a four-digit one-time code for the registered user and then opens the job-seeker or
 * employer intro screen. onCreate shows the phone number, starts a 60-second countdown that hides
 * the resend link, and asks Play services for SMS user consent. Each resume registers a receiver
 * that launches the consent screen, and its result (request 200) passes the SMS text to
 * fillOtpFromSms, which fills the four fields and clicks submit. Submit gathers the fields into
 * otpCode, stops the countdown and posts otpCode with the access token. For both verify and
 * resend, user type 2 uses the employer endpoints and any other type uses the default ones.
 */
package com.lorlavik.jobapp;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.lorlavik.jobapp.activity.employer.EmployerIntroActivity;
import com.lorlavik.jobapp.activity.job_seeker.JobSeekerIntroActivity;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.AnalyticsLogger;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.SmsRetrieverReceiver;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class VerificationActivity extends BaseActivity {

    /**
     * One field per digit; their trimmed texts are joined in this order to form the code.
     */
    private EditText otpOne,otpTwo,otpThree,otpFour;
    private Button submitButton;
    private TextView mobileNumberText,timerText,resendOtpText;
    private LinearLayout timerLayout,resendOtpLayout;
    /**
     * Holds the last code assembled by validateOtp or isOtpComplete; buildOtpEntity sends whatever
     * it holds, so it must be refreshed before verifyOtp runs.
     */
    private String otpCode = "";
    private CountDownTimer countDownTimer;
    /**
     * Shown and then decremented on each tick, and reset to 60 whenever a countdown starts; the
     * timer's own millisTillFinished is not used for the display.
     */
    public int secondsRemaining = 60;
    /**
     * Countdown length in milliseconds; with the 1000 ms tick interval this gives about a minute
     * of ticks.
     */
    private int timerMillis = 60000;
    /**
     * Replaced on each resume, and unregistered after its first consent intent, on the next resume
     * and in onDestroy.
     */
    private SmsRetrieverReceiver smsReceiver;

    /**
     * With no network it only shows the no-internet dialog and never shows the progress dialog.
     */
    private void verifyOtp() {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        progressDialog.show();
        String apiUrl = ApiUrls.verifyOtpUrl;
        StringEntity params = buildOtpEntity();
        // User type 2 switches to the employer endpoint; every other value keeps the default URL.
        if(getJobApp().getPreferences().getUserType() == 2)
            apiUrl = ApiUrls.verifyOtpEmployerUrl;
        dataManager.postJson(apiUrl, params, new ResponseCallback() {

            // A failed request brings the resend link back, because submit has already stopped the
            // countdown.
            @Override
            public void onError(Throwable e, String errorMessage, int errorCode) {
                Log.e(TAG,errorMessage);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Dialogs.showMessage(VerificationActivity.this,""+errorMessage);
                timerLayout.setVisibility(View.GONE);
                resendOtpText.setVisibility(View.VISIBLE);
                resendOtpLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String response) {
                AnalyticsLogger.logEventWithValue(TAG, response);
                try {
                    final JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    // Only the string code 200 counts as verified; the flag is stored before
                    // leaving the screen.
                    if (code.equalsIgnoreCase("200")) {
                            getJobApp().getPreferences().setOtpVerified(true);
                            openNextScreen();
                    } else {
                        String message = responseJson.getString("message");
                        Dialogs.showMessage(VerificationActivity.this, ""+message);
                        timerLayout.setVisibility(View.GONE);
                        resendOtpText.setVisibility(View.VISIBLE);
                        resendOtpLayout.setVisibility(View.VISIBLE);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Runs after the try block, so the progress dialog also closes when the body is
                // not valid JSON or lacks code or message.
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Called with the consented SMS text; a message without four consecutive digits leaves the
     * fields untouched.
     */
    private void fillOtpFromSms(String message) {
        // The empty alternative in the group always matches, so group 0 is just the first four
        // consecutive digits, e.g. 'Code 4821 for login' fills 4, 8, 2, 1.
        Pattern pattern = Pattern.compile("(|^)\\d{4}");
        Matcher matcher = pattern.matcher(message);
        if (matcher.find()) {
            String displayOtp = matcher.group(0);
            otpOne.setText(String.valueOf(displayOtp.charAt(0)));
            otpTwo.setText(String.valueOf(displayOtp.charAt(1)));
            otpThree.setText(String.valueOf(displayOtp.charAt(2)));
            otpFour.setText(String.valueOf(displayOtp.charAt(3)));
            // The click sends the code through the same validation, timer stop and verifyOtp path
            // as manual entry.
            submitButton.performClick();
        }
    }

    /**
     * Body for the resend request; returns null if building the JSON or the entity throws.
     */
    private StringEntity buildUserIdEntity() {
        StringEntity params = null;
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("userId",""+getJobApp().getPreferences().getUserId());

            params = new StringEntity(jsonParams.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Body for verifyOtp; the empty-string prefix turns both values into strings, and null comes
     * back if building fails.
     */
    private StringEntity buildOtpEntity() {
        StringEntity params = null;
        try {
            JSONObject jsonParams = new JSONObject();
            jsonParams.put("accessToken",""+getJobApp().getPreferences().getAccessToken());
            jsonParams.put("otp",""+otpCode);

            params = new StringEntity(jsonParams.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Must run before showMobileNumber and setListeners, which use these views.
     */
    private void bindViews() {
        submitButton = findViewById(R.id.btn_submit);
        otpOne = findViewById(R.id.edt_one);
        otpTwo = findViewById(R.id.edt_two);
        otpThree = findViewById(R.id.edt_three);
        otpFour = findViewById(R.id.edt_four);
        mobileNumberText = findViewById(R.id.txt_mobile_number);
        timerLayout = findViewById(R.id.lnrTimer);
        resendOtpText = findViewById(R.id.txtResendOtp);
        timerText = findViewById(R.id.txtTimer);
        resendOtpLayout = findViewById(R.id.lnrResendOtp);

    }

    /**
     * User type 1 goes to the job seeker intro and any other value to the employer intro.
     */
    private void openNextScreen() {
        if(1 == getJobApp().getPreferences().getUserType())
            startActivity(new Intent(VerificationActivity.this, JobSeekerIntroActivity.class));
        else
            startActivity(new Intent(VerificationActivity.this, EmployerIntroActivity.class));
        // Finishing removes this screen from the back stack, so back does not return to code
        // entry.
        finish();
    }

    /**
     * Asks for a new code for the stored user id; on code 200 it restarts the countdown, whose
     * first tick hides the resend link again.
     */
    private void resendOtp() {
        if(!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }
        progressDialog.show();
        String apiUrl = ApiUrls.resendOtpUrl;
        StringEntity params = buildUserIdEntity();
        if(getJobApp().getPreferences().getUserType() == 2)
            apiUrl = ApiUrls.resendOtpEmployerUrl;
        dataManager.postJson(apiUrl, params, new ResponseCallback() {

            // Unlike verifyOtp, an error here leaves the timer and resend visibility as they were.
            @Override
            public void onError(Throwable e, String errorMessage, int errorCode) {
                Log.e(TAG,errorMessage);
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
                Dialogs.showMessage(VerificationActivity.this,""+errorMessage);

            }

            @Override
            public void onSuccess(String response) {
                AnalyticsLogger.logEventWithValue(TAG, response);
                try {
                    final JSONObject responseJson = new JSONObject(response);
                    String code = responseJson.getString("code");
                    if (code.equalsIgnoreCase("200")) {
                        startResendTimer();
                    } else {
                        String message = responseJson.getString("message");
                        Dialogs.showMessage(VerificationActivity.this, ""+message);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (progressDialog.isShowing())
                    progressDialog.dismiss();
            }
        });
    }

    /**
     * Reads the saved registration JSON with the model matching the user type, so the stored JSON
     * must have that model's shape.
     */
    private void showMobileNumber() {
        String phoneNumber = "";
        if(getJobApp().getPreferences().getUserType() == 2) {
            EmployerAuthResponse employerResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
            phoneNumber = "" + employerResponse.getEmployerDetails().getCompanyRecruiterMobileNo();
        } else {
            ProfileResponse profileResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class);
            phoneNumber = "" + profileResponse.getData().getMobile();
        }
        mobileNumberText.setText("Please Enter the Password\nsent to "+phoneNumber);
       // The first countdown starts here, so the resend link stays hidden for the first minute.
       startResendTimer();
    }

    private void setListeners() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               // finishTimer runs only once all four digits are present, so its onFinish hides the
               // timer and resend link while the request is out.
               if(validateOtp()) {
                   finishTimer();
                    verifyOtp();
               }
            }
        });
        // Each filled field moves focus to the next; the fourth field has no watcher, so focus
        // stays there.
        otpOne.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0) {
                    otpTwo.requestFocus();
                }
            }
        });
        otpTwo.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0)
                    otpThree.requestFocus();
            }
        });
        otpThree.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                if(editable.toString().length() > 0)
                    otpFour.requestFocus();
            }
        });
        resendOtpText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resendOtp();
            }
        });
    }

    /**
     * Started once in onCreate; the broadcasts it triggers are caught by the receiver registered
     * in onResume.
     */
    private void startSmsRetrieval() {
        // Start listening for SMS User Consent broadcasts from any sender.
        // The Task<Void> will be successful if SmsRetriever was able to start
        // SMS User Consent, and will error if there was an error starting.
        Task<Void> task = SmsRetriever.getClient(this).startSmsUserConsent(null);
        task.addOnSuccessListener(new OnSuccessListener<Void>() {
            @Override
            public void onSuccess(Void aVoid) {
                // Successfully started retriever, expect broadcast intent
                Log.e(VerificationActivity.class.getSimpleName(),"On Success");
            }
        });
        task.addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // Failed to start retriever
                Log.e(VerificationActivity.class.getSimpleName(),"On OnFailure");
            }
        });
    }
    /**
     * Resets the counter, shows the timer row and keeps the new timer in countDownTimer for
     * finishTimer.
     */
    private void startResendTimer() {
        secondsRemaining = 60;
        timerLayout.setVisibility(View.VISIBLE);
        // CountDownTimer calls onTick right after start, so the first value shown is 60 and it
        // drops by one each second.
        countDownTimer = new CountDownTimer(timerMillis, 1000) {
            @Override
            public void onTick(long millisTillFinished) {
                timerText.setText(String.valueOf(secondsRemaining));
                // Hides the resend link while the countdown runs, if it was left visible.
                if(timerText.getVisibility() == View.VISIBLE && resendOtpText.getVisibility() == View.VISIBLE) {
                    resendOtpText.setVisibility(View.GONE);
                    resendOtpLayout.setVisibility(View.GONE);
                }
                secondsRemaining--;
            }

            @Override
            public void onFinish() {
                // Time ran out with an incomplete code, so resend is offered; with all four digits
                // filled, the timer and resend rows are both hidden.
                if(!isOtpComplete()) {
                    timerLayout.setVisibility(View.GONE);
                    resendOtpText.setVisibility(View.VISIBLE);
                    resendOtpLayout.setVisibility(View.VISIBLE);
                } else {
                    timerLayout.setVisibility(View.GONE);
                    resendOtpText.setVisibility(View.GONE);
                    resendOtpLayout.setVisibility(View.GONE);
                }

            }
        }.start();
    }

    /**
     * Cancels the countdown and runs its onFinish at once, so the rows update now rather than at
     * the end of the minute; does nothing before the first timer exists.
     */
    private void finishTimer() {
        if(countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
        }
    }

    /**
     * Same assembly as isOtpComplete, but warns with a toast when fewer than four characters were
     * entered.
     */
    private boolean validateOtp() {
        otpCode = otpOne.getText().toString().trim()+otpTwo.getText().toString().trim()
                +otpThree.getText().toString().trim()+ otpFour.getText().toString().trim();
       if(otpCode.length() < 4) {
           Toast.makeText(this,"Enter Four Digit Verification Code",Toast.LENGTH_SHORT).show();
           return false;
       }
        return true;
    }

    /**
     * Silent check used by the timer's onFinish; it also overwrites otpCode.
     */
    private boolean isOtpComplete() {
        otpCode = otpOne.getText().toString().trim()+otpTwo.getText().toString().trim()
                +otpThree.getText().toString().trim()+ otpFour.getText().toString().trim();
        if(otpCode.length() < 4) {
            return false;
        }
        return true;
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Request code 200 matches the consent intent started from the receiver in onResume;
        // RESULT_OK means the user allowed the message to be read.
        if (requestCode == 200 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                String message = data.getStringExtra(SmsRetriever.EXTRA_SMS_MESSAGE);
                fillOtpFromSms(message);
            }
        }
    }

    /**
     * bindViews must run first; showMobileNumber then starts the countdown before listeners and
     * SMS retrieval are set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);
        bindViews();
       showMobileNumber();
        setListeners();
        startSmsRetrieval();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
         unregisterSmsReceiver();
    }

    /**
     * A fresh receiver is registered on every resume for SMS_RETRIEVED_ACTION, in place of the
     * previous one. It unregisters itself after the first consent intent, so only one message is
     * handled per registration. Only broadcasts from a sender holding SmsRetriever's
     * SEND_PERMISSION (Play services) reach it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (smsReceiver != null)
            unregisterSmsReceiver();
        smsReceiver = new SmsRetrieverReceiver();
        smsReceiver.listener = new SmsRetrieverReceiver.SmsConsentListener() {
            @Override
            public void onConsentIntent(Intent messageIntent) {
                // The consent screen's result comes back through onActivityResult with this
                // request code.
                startActivityForResult(messageIntent, 200);
                unregisterSmsReceiver();
            }

            @Override
            public void onTimeout() {

            }
        };
        IntentFilter intentFilter = new IntentFilter(SmsRetriever.SMS_RETRIEVED_ACTION);
        registerReceiver(smsReceiver, intentFilter, SmsRetriever.SEND_PERMISSION, null);
    }
    /**
     * Can run more than once, after the consent intent, on the next resume and in onDestroy.
     * Exceptions from unregistering are caught, so repeated calls do not crash.
     */
    void unregisterSmsReceiver() {
        // A second attempt and then LocalBroadcastManager are tried in turn.
        try {
            unregisterReceiver(smsReceiver);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                unregisterReceiver(smsReceiver);
            } catch (Exception ex) {
                ex.printStackTrace();
                LocalBroadcastManager.getInstance(this).unregisterReceiver(smsReceiver);
            }
        }
    }
}
