/*
 * Shows the user's notifications in a list activity with a back icon and opens a related screen
 * when an item is tapped. onCreate sets the layout, binds the views, builds the adapter and starts
 * the first load, and swipe-to-refresh calls loadNotifications again. Each load posts a request
 * built from stored preferences, refills the notifications list from the server's list and lets
 * updateEmptyState choose between the list and the empty message. The tap handler reads from the
 * same notifications list the adapter was given, so the index it receives must refer to that list.
 */
package com.lorlavik.jobapp.fragments.employer;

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
import com.lorlavik.jobapp.activity.JobDetailsActivity;
import com.lorlavik.jobapp.activity.employer.CandidateDetailActivity;
import com.lorlavik.jobapp.activity.employer.ReviewListActivity;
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

public class EmpNotificationListFragment extends BaseActivity {

    private RecyclerView recyclerView;
    private NotificationAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    /**
     * Shared with the adapter and the tap handler, so loads clear and refill it in place rather
     * than replace it.
     */
    private ArrayList<NotificationListResponse.NotificationItem> notifications = new ArrayList<>();

    private void bindViews() {
        recyclerView = findViewById(R.id.notification_listview);
        swipeRefresh = findViewById(R.id.swipe_refresh);
        emptyView = findViewById(R.id.txt_empty_msg);
    }

    private void setupList() {
        showTitle("Notifications");
        showMenuIcon(R.drawable.icons_back_white);

        // The handler switches on the item's type read from notifications and ignores the type
        // argument it is passed; types other than "2", "3" and "12" do nothing.
        adapter = new NotificationAdapter(this, notifications, (index, type) -> {
            switch (notifications.get(index).getType()) {
                case "2":

                    Intent intent = new Intent(getApplicationContext(), JobDetailsActivity.class);
                    // For a type 2 notification, the notification id itself is passed on as the
                    // job id.
                    intent.putExtra("JOB_ID", "" + notifications.get(index).getNotificationId());
                    startActivity(intent);
                    break;
                case "3":
                    Intent reviewsIntent = new Intent(getApplicationContext(), ReviewListActivity.class);
                    startActivity(reviewsIntent);
                    break;
                case "12":

                    // Falls back to the notification id when userId is empty.
                    String candidateID = notifications.get(index).getUserId().isEmpty() ? notifications.get(index).getNotificationId() : notifications.get(index).getUserId();
                    Intent candidateIntent = new Intent(getApplicationContext(), CandidateDetailActivity.class);
                    candidateIntent.putExtra("USER_ID", candidateID);
                    startActivity(candidateIntent);
                    break;
            }
        });

        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);

        loadNotifications();
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this::loadNotifications);
    }

    /**
     * Decides from the adapter's count, so the error text set in onError shows only when no items
     * remain.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadNotifications() {

        // Without a connection the swipe spinner is stopped here, because no callback will run to
        // stop it.
        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            swipeRefresh.setRefreshing(false);
            return;
        }
        // The progress dialog shows on every load, swipe refreshes included, and both handlers
        // dismiss it.
        progressDialog.show();
        dataManager.postJson(ApiUrls.NOTIFICATION_LIST, buildRequest(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {

                        Log.e(TAG, response);
                        NotificationListResponse resp = new Gson().fromJson(response, NotificationListResponse.class);
                        // A code other than 200 leaves the list untouched but still stops both
                        // spinners.
                        if (resp.getCode() == 200) {
                            // An empty or missing list clears the notifications loaded before, as
                            // the server no longer lists them.
                            if (resp.getNotificationList() != null && resp.getNotificationList().size() > 0) {
                                notifications.clear();
                                notifications.addAll(resp.getNotificationList());
                                adapter.setNotifications(notifications);

                            } else {
                                notifications.clear();
                                adapter.setNotifications(notifications);
                            }
                            updateEmptyState();
                        }
                        progressDialog.dismiss();
                        swipeRefresh.setRefreshing(false);
                    }

                    @Override
                    public void onError(Throwable throwable, String message, int statusCode) {
                        Log.e(TAG, message);
                        swipeRefresh.setRefreshing(false);
                        progressDialog.dismiss();
                        emptyView.setText(message);
                        updateEmptyState();

                    }
                });
    }

    @Override
    public void openDrawer() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews looks up its views.
        setContentView(R.layout.fragment_notification_list);

        bindViews();
        setupList();
        setupRefresh();
    }

    /**
     * Returns null if building the JSON throws, because the catch only prints the exception.
     */
    private StringEntity buildRequest() {
        StringEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("start", 0);
            json.put("platform", 1);
            json.put("userId", "" + getJobApp().getPreferences().getUserId());
            // Only user type 2 sends userType "E"; other types send no userType at all.
            if (getJobApp().getPreferences().getUserType() == 2) {
                json.put("userType", "E");
            }

            entity = new StringEntity(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }
}
