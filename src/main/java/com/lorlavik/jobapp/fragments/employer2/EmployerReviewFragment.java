/*
 * Lists reviews for one employer, identified by the EMP_ID argument, and for user type 1 shows a
 * form to post a new review. onCreate reads empId, and onCreateView binds the views, builds the
 * adapter and loads. Swipe-to-refresh, a return from pause and each accepted submission reload the
 * same list. The rating bar listener keeps the chosen value in rating, which the submit button
 * checks and buildReviewRequest sends. Each load that reaches the end of onSuccess writes the held
 * review count to EmployerProfileDetailActivity.reviewCount.
 */
package com.lorlavik.jobapp.fragments.employer2;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.adapter.ReviewAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.ReviewResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.DateUtils;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import me.zhanghai.android.materialratingbar.MaterialRatingBar;

import org.json.JSONObject;

public class EmployerReviewFragment extends BaseFragment {

    private RecyclerView reviewList;
    private ReviewAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyMessage;
    private ArrayList<ReviewResponse.ReviewData> reviews;
    private LinearLayout addReviewLayout;
    private EditText messageInput;
    private MaterialRatingBar ratingBar;
    private Button submitButton;
    /**
     * Filled from the arguments in onCreate and sent with both the list and the submit requests.
     */
    private String empId = "";
    /**
     * Last value reported by the rating bar; 0 means nothing was chosen and blocks submission.
     */
    private float rating = 0;

    public EmployerReviewFragment() {
    }

    private void bindViews(View view) {
        reviewList = view.findViewById(R.id.msg_listview);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyMessage = view.findViewById(R.id.txt_empty_msg);

        addReviewLayout = view.findViewById(R.id.lnr_add_review);
        messageInput = view.findViewById(R.id.edt_message);
        ratingBar = view.findViewById(R.id.rating);
        submitButton = view.findViewById(R.id.btn_submit);
    }

    private void setupList() {
        reviews = new ArrayList<>();
        adapter = new ReviewAdapter(getActivity(), reviews);
        reviewList.setLayoutManager(new LinearLayoutManager(getActivity()));
        reviewList.setAdapter(adapter);

        // Only user type 1 sees the add-review form. The same check picks the list URL and adds
        // userId to both requests.
        if(getJobApp().getPreferences().getUserType() == 1) {
            addReviewLayout.setVisibility(View.VISIBLE);
        }
        loadReviews();
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadReviews();
            }
        });
        ratingBar.setOnRatingChangeListener(new MaterialRatingBar.OnRatingChangeListener() {
            @Override
            public void onRatingChanged(MaterialRatingBar ratingBar, float rating) {
                // Qualified with the outer class because the listener parameter of the same name
                // shadows the field.
                EmployerReviewFragment.this.rating = rating;
            }
        });
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The checks run in order: a blank message is flagged on the field first, and the
                // rating is checked only once a message is present.
                if(StringUtils.isEmpty(messageInput.getText().toString())) {
                    messageInput.setError("Enter Message");
                    messageInput.requestFocus();
                } else if(rating == 0 || rating == 0.0) {
                    Toast.makeText(getActivity(), "Please Select Rating", Toast.LENGTH_SHORT).show();
                } else {
                    submitReview();
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // Requires an arguments bundle, since a null from getArguments would throw here. A missing
        // EMP_ID key yields null, which is later sent as the text "null".
        empId = args.getString("EMP_ID");
    }

    /**
     * Set on the first pause and never reset, so every resume after a pause reloads. The first
     * resume does not reload, because onCreateView already started a load.
     */
    boolean paused = false;
    @Override
    public void onPause() {
        super.onPause();
        paused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if(paused){
            loadReviews();
        }
    }

    private void submitReview() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            return;
        }
        // Shown before posting and dismissed in both callbacks, so every outcome closes it.
        progressDialog.show();
        dataManager.postJson(ApiUrls.ADD_REVIEW, buildReviewRequest(), new ResponseCallback() {
            @Override
            public void onError(Throwable t, String message, int errorCode) {
                Log.e(TAG, message);
                progressDialog.dismiss();
            }

            @Override
            public void onSuccess(String response) {
                progressDialog.dismiss();
                // A reply whose code is not 200 was refused: its message is shown and the form
                // keeps the review.
                JSONObject reply = null;
                // A body that is not valid JSON leaves reply null and is handled like an accepted
                // review.
                try {
                    reply = new JSONObject(response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // optInt falls back to 200, so a reply without a code counts as accepted. For
                // example, {"code":400,"message":"Bad"} shows "Bad", while {"code":200} clears the
                // form.
                if (reply != null && reply.optInt("code", 200) != 200) {
                    Dialogs.showMessage(getActivity(), "" + reply.optString("message"));
                    return;
                }
                messageInput.setText("");
                ratingBar.setRating(0);
                loadReviews();
            }
        });
    }

    private StringEntity buildReviewRequest() {
        StringEntity se = null;
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("message", "" + messageInput.getText().toString());
            // Every value is sent as a string; a float rating of 3 becomes "3.0" and 4.5 becomes
            // "4.5".
            json.put("rating", "" + rating);
            json.put("reviewDate", "" + DateUtils.getCurrentDate());

            if (getJobApp().getPreferences().getUserType() == 1) {
                json.put("userId", "" + getJobApp().getPreferences().getUserId());
            }
            json.put("empId", "" + empId);

            se = new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Any exception while building returns null, which is passed on to postJson unchanged.
        return se;
    }

    private StringEntity buildReviewListRequest() {
        StringEntity se = null;
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            // Uses the same user-type rule as buildReviewRequest, and start is always 0.
            json.put("start", 0);

            if (getJobApp().getPreferences().getUserType() == 1) {
                json.put("userId", "" + getJobApp().getPreferences().getUserId());
            }
            json.put("empId", "" + empId);

            se = new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return se;
    }

    private void loadReviews() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            swipeRefresh.setRefreshing(false);
            return;
        }
        String url = ApiUrls.REVIEW_LIST;
        if (getJobApp().getPreferences().getUserType() == 1) {
            // User type 1 reads from a different endpoint than other users, with the same request
            // body.
            url = ApiUrls.USER_REVIEW_LIST;
        }
        dataManager.postJson(url, buildReviewListRequest(), new ResponseCallback() {
            @Override
            public void onError(Throwable t, String message, int errorCode) {
                Log.e(TAG, message);
                swipeRefresh.setRefreshing(false);
                emptyMessage.setText(message);
                // Every error hides the list and shows the error text in its place.
                emptyMessage.setVisibility(View.VISIBLE);
                reviewList.setVisibility(View.GONE);
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);

                // If the fragment has left its activity, nothing below runs, including stopping
                // the spinner.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                Gson gson = new Gson();
                ReviewResponse resp = gson.fromJson(response, ReviewResponse.class);

                // Unlike the employer list, the status here is numeric. A non-200 status changes
                // neither the list nor the empty message, but the spinner still stops below.
                if (resp.getStatus() == 200) {
                    if (resp.getData() != null && resp.getData().size() > 0) {
                        // reviews is the list the adapter was built with; it is refilled in place
                        // and passed again to setReviews.
                        reviews.clear();
                        reviews.addAll(resp.getData());
                        adapter.setReviews(reviews);

                        emptyMessage.setVisibility(View.GONE);
                        reviewList.setVisibility(View.VISIBLE);
                    } else {
                        // An empty reply shows the empty message but keeps the previous reviews in
                        // memory.
                        emptyMessage.setVisibility(View.VISIBLE);
                        reviewList.setVisibility(View.GONE);
                    }
                }
                swipeRefresh.setRefreshing(false);

                // Written after every reply that passes the attach check, including a non-200 one,
                // with the size of the held list; after an empty reply it keeps the earlier count.
                EmployerProfileDetailActivity.reviewCount = reviews.size();


            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_emp_review_list, container, false);
        // setupList and setupListeners both use the views found by bindViews, and setupList starts
        // the first load.
        bindViews(view);
        setupList();
        setupListeners();
        return view;
    }


}
