/*
 * Shows the reviews for the stored user id, with a star breakdown. onCreate binds the views, and
 * then setupList creates the list and adapter and at once posts the review request. The reply is
 * parsed with Gson and copied into the list the adapter shares. It also fills the five rating bars
 * and the overall score. With no network, a dialog is shown and nothing is requested.
 */
package com.lorlavik.jobapp.activity.employer;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.adapter.ReviewAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.ReviewResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class ReviewListActivity extends BaseActivity {

    private RecyclerView reviewList;
    private ReviewAdapter reviewAdapter;
    private TextView emptyMessage;
    /**
     * The same list object is handed to the adapter, so it is cleared and refilled in place rather
     * than replaced.
     */
    private ArrayList<ReviewResponse.ReviewData> reviews;
    private LinearLayout overallRatingLayout;
    private ProgressBar progressPoor, progressAverage, progressBelowAverage, progressGood, progressExcellent;

    /**
     * Each bar's maximum is the total review count, and its progress is the count for one star
     * level, parsed from a string. With 10 reviews and rating5 equal to "4", the excellent bar is
     * drawn 40% full. ratingAvg must also parse as a float for the star widget.
     */
    private void showRatings(ReviewResponse response) {
        progressPoor.setMax(response.getTotalCount());
        progressPoor.setProgress(Integer.parseInt(response.rating1));

        progressBelowAverage.setMax(response.getTotalCount());
        progressBelowAverage.setProgress(Integer.parseInt(response.rating2));

        progressAverage.setMax(response.getTotalCount());
        progressAverage.setProgress(Integer.parseInt(response.rating3));

        progressGood.setMax(response.getTotalCount());
        progressGood.setProgress(Integer.parseInt(response.rating4));

        progressExcellent.setMax(response.getTotalCount());
        progressExcellent.setProgress(Integer.parseInt(response.rating5));

        ((TextView) findViewById(R.id.txtOverallRating)).setText("" + response.ratingAvg);
        ((AppCompatRatingBar) findViewById(R.id.overallRating)).setRating(Float.parseFloat(response.ratingAvg));
        ((TextView) findViewById(R.id.txtTotalReviews)).setText("Based on " + response.getTotalCount() + " reviews");
    }

    private void setupList() {
        showTitle("Reviews");
        showMenuIcon(R.drawable.icons_back_white);
        reviews = new ArrayList<>();
        reviewAdapter = new ReviewAdapter(this, reviews);
        reviewList.setLayoutManager(new LinearLayoutManager(this));
        reviewList.setAdapter(reviewAdapter);
        // Loading starts here, so the adapter and layout manager must already be attached before
        // the request goes out.
        loadReviews();
    }

    /**
     * Asks for reviews from offset 0 for the stored user id, with the stored access token. If
     * building the JSON or the entity throws, the stack trace is printed and null is returned as
     * the body.
     */
    private StringEntity buildRequestBody() {
        StringEntity requestEntity = null;
        try {
            final JSONObject requestPayload = new JSONObject();
            requestPayload.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            requestPayload.put("start", 0);
            requestPayload.put("empId", "" + getJobApp().getPreferences().getUserId());
            requestEntity = new StringEntity(requestPayload.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return requestEntity;
    }

    private void loadReviews() {
        if (NetworkUtils.isNetworkAvailable(this)) {
            // The dialog shown here is dismissed by both the error and success callbacks.
            progressDialog.show();
            dataManager.postJson(ApiUrls.GET_REVIEWS, buildRequestBody(), new ResponseCallback() {
                @Override
                public void onError(Throwable throwable, String json, int statusCode) {
                    Log.e(TAG, json);
                    progressDialog.dismiss();

                }

                @Override
                public void onSuccess(String json) {
                    Log.e(TAG, json);
                    ReviewResponse response = new Gson().fromJson(json, ReviewResponse.class);
                    // Only a status of 200 changes the screen; any other status leaves the views
                    // as they were and just closes the dialog.
                    if (response.getStatus() == 200) {
                        if (response.getData() != null && response.getData().size() > 0) {
                            reviews.clear();
                            reviews.addAll(response.getData());
                            reviewAdapter.setReviews(reviews);
                            emptyMessage.setVisibility(View.GONE);
                            reviewList.setVisibility(View.VISIBLE);
                            overallRatingLayout.setVisibility(View.VISIBLE);
                            showRatings(response);
                        } else {
                            overallRatingLayout.setVisibility(View.GONE);
                            emptyMessage.setVisibility(View.VISIBLE);
                            reviewList.setVisibility(View.GONE);
                        }
                    }
                    progressDialog.dismiss();

                }
            });

        } else {
            Dialogs.showNoInternetDialog(this);
        }
    }

    private void bindViews() {
        progressPoor = findViewById(R.id.proPoor);
        progressAverage = findViewById(R.id.proAvg);
        progressBelowAverage = findViewById(R.id.proBAvg);
        progressGood = findViewById(R.id.proGood);
        progressExcellent = findViewById(R.id.proExcellent);

        overallRatingLayout = findViewById(R.id.lnr_overall_rating);
        // setProgressTintList exists only from API 21, so older devices keep the default bar
        // colour. The five tints run from red for poor to the primary dark colour for excellent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            progressPoor.setProgressTintList(ColorStateList.valueOf(Color.RED));
            progressBelowAverage.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.orange_800)));
            progressAverage.setProgressTintList(ColorStateList.valueOf(Color.YELLOW));
            progressGood.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.green_300)));
            progressExcellent.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimaryDark)));


        }
        reviewList = findViewById(R.id.review_listview);
        emptyMessage = findViewById(R.id.txt_empty_msg);

    }

    /**
     * The menu slot shows a back arrow on this screen, so pressing it closes the screen.
     */
    @Override
    public void openDrawer() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reviews_list);
        // bindViews must run before setupList, because the request it starts writes into the bound
        // views when the reply arrives.
        bindViews();
        setupList();
        initListeners();


    }

    private void initListeners() {

    }

}
