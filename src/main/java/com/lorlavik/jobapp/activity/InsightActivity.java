/*
 * Fetches the user's chat and plan figures from the insight endpoint and shows them as a progress
 * circle, a chat count and the cheapest plan price. onCreate binds the views, starts loadInsight
 * and wires four cards and buttons to other screens. loadInsight posts the JSON body from
 * buildRequestEntity and, on success, stores the parsed InsightResponse in insightData before
 * showInsight fills the views. The content stays hidden behind the progress bar until a successful
 * response arrives.
 */
package com.lorlavik.jobapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import at.grabner.circleprogress.CircleProgressView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.InsightResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class InsightActivity extends BaseActivity {

    private ScrollView rootView;
    private ProgressBar progressBar;

    private TextView inviteDetailsText;
    private TextView chatCountText;
    private TextView chatDetailsText;
    private TextView purchaseText;
    private TextView purchaseDetailsText;
    private CircleProgressView chatProgress;

    private CardView inviteCard;
    private CardView availChatCard;
    private CardView purchaseCard;

    private Button receiptsButton;

    /**
     * Set only in onSuccess; the available-chat card reads it when tapped.
     */
    InsightResponse insightData;

    private void loadInsight() {

        // The spinner replaces the content first; with no network a dialog is shown and the method
        // returns before any request, leaving the spinner visible.
        progressBar.setVisibility(View.VISIBLE);
        rootView.setVisibility(View.GONE);

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        dataManager.postJson(ApiUrls.INSIGHT, buildRequestEntity(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String content, int errorCode) {
                // On failure only the response text is shown in a dialog; the spinner and hidden
                // content keep their loading state.
                Log.e(TAG, "" + content);
                Dialogs.showMessage(InsightActivity.this, content);
            }

            @Override
            public void onSuccess(String content) {

                Log.e(TAG, "" + content);

                insightData = new Gson().fromJson(content, InsightResponse.class);
                showInsight();
            }
        });
    }

    /**
     * Builds the request body from stored preferences: user type 1 maps to "C" and any other value
     * to "E", and platform and version are fixed strings. If building throws, the stack trace is
     * printed and null is returned to loadInsight.
     */
    private StringEntity buildRequestEntity() {
        JSONObject jsonObject = new JSONObject();
        StringEntity stringEntity;
        try {
            jsonObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1) {
                jsonObject.put("userType", "C");
            } else {
                jsonObject.put("userType", "E");
            }
            jsonObject.put("platform", "1");
            jsonObject.put("version", "2");
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            stringEntity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
            stringEntity = null;
        }
        return stringEntity;
    }

    private void showInsight() {
        progressBar.setVisibility(View.GONE);
        rootView.setVisibility(View.VISIBLE);

        // Both figures arrive as strings and go through Float.parseFloat, which throws
        // NumberFormatException on text that is not a number; e.g. total "10" and available "4"
        // fill four tenths of the circle.
        chatProgress.setMaxValue(Float.parseFloat(insightData.getInsight().getTotalChat()));
        chatProgress.setValue(Float.parseFloat(insightData.getInsight().getAvailChat()));

        chatCountText.setText(insightData.getInsight().getAvailChat());
        // User type 1 gets the employee wording and any other type the jobseeker wording, matching
        // the "C"/"E" split in the request body.
        if (getJobApp().getPreferences().getUserType() == 1) {
            chatDetailsText.setText("Chat With Employees");
        } else {
            chatDetailsText.setText("Chat With Jobseekers");
        }

        purchaseText.setText("Rs." + insightData.getInsight().getMinPlan().getPlanPrice());
        // The receipts button, hidden in onCreate, appears only after insight data has been shown.
        receiptsButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void openDrawer() {
        // Closes the screen without setting a result.
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_insight);
        showTitle("Insight");
        receiptsButton = findViewById(R.id.btnReceipts);
        receiptsButton.setVisibility(View.GONE);
        inviteCard = findViewById(R.id.cardInvite);
        availChatCard = findViewById(R.id.cardAvailChat);
        purchaseCard = findViewById(R.id.cardPurchase);
        rootView = findViewById(R.id.rootView);
        progressBar = findViewById(R.id.progress);

        chatCountText = findViewById(R.id.txt_chat_count);
        chatDetailsText = findViewById(R.id.txtChatDetails);
        inviteDetailsText = findViewById(R.id.txtInviteChatDetails);
        purchaseText = findViewById(R.id.txt_purchase);
        purchaseDetailsText = findViewById(R.id.txtPurchaseDetails);

        chatProgress = findViewById(R.id.chatProgress);
        showMenuIcon(R.drawable.icons_back_white);


        loadInsight();

        inviteCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InsightActivity.this, InviteActivity.class));
            }
        });

        availChatCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the insight object from the last successful response, so this tap relies
                // on onSuccess having set insightData.
                startActivity(new Intent(InsightActivity.this, AvailableChatActivity.class)
                        .putExtra("AVAIL_CHAT", insightData.getInsight()));
            }
        });

        purchaseCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InsightActivity.this, BuyActivity.class));
            }
        });

        receiptsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(InsightActivity.this, ReceiptListActivity.class));
            }
        });

    }
}
