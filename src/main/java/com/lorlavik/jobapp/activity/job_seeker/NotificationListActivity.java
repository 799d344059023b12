/*
 * Lists the user's notifications in a pull-to-refresh list and shows an empty message when there
 * are none. onCreate binds the views. setupList then builds the adapter over the shared
 * notifications list and starts the first load, and setupRefresh lets a swipe repeat that load.
 * loadNotifications posts a JSON request built from stored credentials; on a 200 response with
 * items, it replaces the list contents and updates the adapter. Tapping an item opens job or
 * employer details depending on its type, and openDrawer is overridden to close the screen.
 */
package com.lorlavik.jobapp.activity.job_seeker;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.EmployerDetailActivity;
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.adapter.NotificationAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.NotificationListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotificationListActivity extends BaseActivity {

    private RecyclerView notificationList;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyMessage;
    private NotificationAdapter notificationAdapter;
    /**
     * Passed to the adapter and refilled in place on each successful load. The click handler reads
     * the tapped item from it by position.
     */
    private ArrayList<NotificationListResponse.NotificationItem> notifications = new ArrayList<>();

    private void setupList() {
        showTitle("Notifications");
        showMenuIcon(R.drawable.icons_back_white);
        notificationAdapter = new NotificationAdapter(this, notifications, new NotificationAdapter.OnNotificationClickListener() {
            @Override
            public void onNotificationClick(int pos, String notificationType) {
                // The type is read from the list item, not from the notificationType argument.
                // Type "2" opens job details and "11" opens employer details, both with the item's
                // notificationId. Other types ignore the tap.
                String currentNotificationType = notifications.get(pos).getType();
                switch (currentNotificationType) {
                    case "2":
                        Intent jobIntent = new Intent(getApplicationContext(), JobDetailsActivity.class);
                        jobIntent.putExtra("JOB_ID", notifications.get(pos).getNotificationId());
                        startActivity(jobIntent);
                        break;
                    case "11":
                        Intent companyBrochureIntent = new Intent(getApplicationContext(), EmployerDetailActivity.class);
                        companyBrochureIntent.putExtra("EMP_ID", notifications.get(pos).getNotificationId());
                        startActivity(companyBrochureIntent);
                        break;
                }
            }
        });
        notificationList.setLayoutManager(new LinearLayoutManager(this));
        notificationList.setAdapter(notificationAdapter);
        loadNotifications();
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadNotifications();
            }
        });
    }

    /**
     * Chooses between the list and the empty message based on the adapter's current item count.
     */
    private void updateEmptyState() {
        if (notificationAdapter.getItemCount() > 0) {
            emptyMessage.setVisibility(View.GONE);
            notificationList.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            notificationList.setVisibility(View.GONE);
        }
    }

    /**
     * Without a network connection, this shows the no-internet dialog, stops the refresh spinner
     * and skips the server call. Otherwise it shows the progress dialog and posts the request, and
     * both callbacks dismiss the dialog and stop the spinner.
     */
    private void loadNotifications() {
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            swipeRefresh.setRefreshing(false);
            return;
        }
        progressDialog.show();
        dataManager.postJson(ApiUrls.NOTIFICATION_LIST, buildRequestBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String responseString, int statusCode) {
                Log.e(TAG, responseString);
                swipeRefresh.setRefreshing(false);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String responseString) {
                Log.e(TAG, responseString);
                NotificationListResponse responseObject = new Gson().fromJson(responseString, NotificationListResponse.class);
                // Only code 200 changes the screen. An empty list there only re-evaluates the
                // empty state, so previously loaded items stay visible, and any other code leaves
                // everything as it was.
                if (responseObject.getCode() == 200) {
                    if (null != responseObject.getNotificationList() && responseObject.getNotificationList().size() > 0) {
                        notifications.clear();
                        notifications.addAll(responseObject.getNotificationList());
                        notificationAdapter.setNotifications(notifications);
                        updateEmptyState();
                    } else {
                        updateEmptyState();
                    }
                }
                progressDialog.dismiss();
                swipeRefresh.setRefreshing(false);
            }
        });
    }

    /**
     * Builds the request JSON: the access token and user id as strings, start 0 and platform 1.
     * userType "C" is added only when the stored user type is 1. If building fails, the exception
     * is printed and null is returned as the body.
     */
    private StringEntity buildRequestBody() {
        StringEntity stringEntity = null;
        try {
            JSONObject requestObject = new JSONObject();
            requestObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            requestObject.put("start", 0);
            requestObject.put("platform", 1);
            requestObject.put("userId", "" + getJobApp().getPreferences().getUserId());
            if (getJobApp().getPreferences().getUserType() == 1) {
                requestObject.put("userType", "C");
            }
            stringEntity = new StringEntity(requestObject.toString());
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return stringEntity;
    }

    private void bindViews() {
        notificationList = findViewById(R.id.notification_listview);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        emptyMessage = findViewById(R.id.txt_empty_msg);
    }

    /**
     * The screen closes instead of opening a drawer.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_notification_list);
        bindViews();
        setupList();
        setupRefresh();
    }
}
