/*
 * Lists the current user's receipts. onCreate builds the adapter around a list that this activity
 * keeps, passing it a receipt URL read from the cached app defaults, then calls loadReceipts. The
 * request posts the user's id and type. On success the list is refilled in place, and either the
 * recycler or the "No Receipts" message is shown. On error the response text appears both in a
 * dialog and in the empty-state view.
 */
package com.lorlavik.jobapp.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.adapter.ReceiptAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.ReceiptResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReceiptListActivity extends BaseActivity {

    ProgressBar progressBar;
    RecyclerView receiptRecycler;
    /**
     * Given to the adapter at construction and then cleared and refilled in place, so the adapter
     * and this field keep referring to the same list.
     */
    ArrayList<ReceiptResponse.ReceiptItem> receipts;
    ReceiptAdapter receiptAdapter;
    TextView emptyMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_receipt_list);

        progressBar = findViewById(R.id.progressBar);
        emptyMessageView = findViewById(R.id.txt_empty_msg);
        receiptRecycler = findViewById(R.id.receiptList);
        receipts = new ArrayList<>();

        // The app defaults JSON cached in preferences supplies the receipt URL handed to the
        // adapter.
        CityResponse cityResponse = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        receiptAdapter = new ReceiptAdapter(this, receipts, cityResponse.receiptUrl);
        receiptRecycler.setLayoutManager(new LinearLayoutManager(this));
        receiptRecycler.setAdapter(receiptAdapter);

        showTitle("Receipts");
        showMenuIcon(R.drawable.icons_back_white);
        loadReceipts();
    }

    @Override
    public void openDrawer() {
        finish();
    }

    private void loadReceipts() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        // The progress bar is not shown here. Whichever callback runs hides it.
        dataManager.postJson(ApiUrls.RECEIPTS_URL, createReceiptsBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String responseString, int statusCode) {
                // The error text is shown twice: in a dialog and in the empty-state view that
                // replaces the list.
                Dialogs.showMessage(ReceiptListActivity.this, responseString);
                progressBar.setVisibility(View.GONE);
                receiptRecycler.setVisibility(View.GONE);
                emptyMessageView.setText(responseString);
                emptyMessageView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onSuccess(String responseString) {
                // receiptList must not be null for addAll below.
                ReceiptResponse receiptResponse = new Gson().fromJson(responseString, ReceiptResponse.class);

                receipts.clear();
                receipts.addAll(receiptResponse.receiptList);

                // An empty list hides the recycler and shows "No Receipts" in its place.
                if (receipts.size() > 0) {
                    receiptAdapter.setReceipts(receipts);
                    receiptAdapter.notifyDataSetChanged();
                    progressBar.setVisibility(View.GONE);
                    receiptRecycler.setVisibility(View.VISIBLE);
                    emptyMessageView.setVisibility(View.GONE);
                } else {
                    progressBar.setVisibility(View.GONE);
                    receiptRecycler.setVisibility(View.GONE);
                    emptyMessageView.setText("No Receipts");
                    emptyMessageView.setVisibility(View.VISIBLE);
                }
            }

        });
    }

    private StringEntity createReceiptsBody() {
        StringEntity entity = null;
        JSONObject body = new JSONObject();
        try {
            body.put("userId", getJobApp().getPreferences().getUserId() + "");
            // User type 1 is sent as "C" and every other type as "E". Platform "1" and version "2"
            // are fixed.
            if (getJobApp().getPreferences().getUserType() == 1) {
                body.put("userType", "C");
            } else {
                body.put("userType", "E");
            }
            body.put("platform", "1");
            body.put("version", "2");
            body.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            entity = new StringEntity(body.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }
}
