/*
 * Shows the signed-in employer's job list, loaded by a JSON POST and narrowed by a search query.
 * onCreateView binds the views, installs the adapter over jobs and starts the first load; a
 * swipe-to-refresh or a resume after a pause loads again. Each successful load replaces jobs and
 * reruns applyFilter, which uses the inherited searchQuery to hand either jobs or filteredJobs to
 * the adapter and then switches between the list and the empty message. The size of jobs is also
 * written to EmployerProfileDetailActivity.activeJobCount.
 */
package com.lorlavik.jobapp.fragments.employer;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.activity.employer.EmployerProfileDetailActivity;
import com.lorlavik.jobapp.adapter.JobListAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.JobListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class JobListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private JobListAdapter adapter;
    private SwipeRefreshLayout refreshLayout;
    private TextView emptyMessageView;
    private ArrayList<JobListResponse.JobListing> jobs = new ArrayList<>();
    /**
     * Sent as the start value in every request; no code in this class changes it from 0.
     */
    private int start = 0;
    /**
     * A reused buffer for matching jobs, cleared at the start of every applyFilter call.
     */
    ArrayList<JobListResponse.JobListing> filteredJobs = new ArrayList<>();
    /**
     * Set in onPause and cleared in onResume, so a reload runs once per onPause followed by onResume, not on first
     * display.
     */
    boolean refreshPending = false;

    /**
     * Reads the adapter's count, so it follows whichever list applyFilter passed last, not jobs
     * itself.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            emptyMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    private void loadJobs() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            // No request is sent here, so the swipe spinner is stopped now; otherwise it would
            // keep spinning.
            refreshLayout.setRefreshing(false);
            return;
        }
        dataManager.postJson(ApiUrls.MY_JOB_LIST, buildRequestEntity(), new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String message, int statusCode) {
                Log.e(TAG, message);
                refreshLayout.setRefreshing(false);
                // The error text goes into the empty view, but that view only shows when the
                // adapter holds no jobs, so earlier results stay listed.
                emptyMessageView.setText(message);
                updateEmptyState();
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                // The response is dropped when isAdded() is false or getActivity() returns null, before any view
                // is touched.
                if (!isAdded() || getActivity() == null) {
                    return;
                }

                JobListResponse resp = new Gson().fromJson(response, JobListResponse.class);
                // A code other than 200 leaves jobs unchanged; the spinner still stops and the
                // count below is still written.
                if (resp.getCode() == 200) {
                    // An absent or empty list clears jobs, so applyFilter leaves the adapter empty
                    // and the empty message shows.
                    if (resp.getJobList() == null || resp.getJobList().size() <= 0) {
                        jobs.clear();
                        applyFilter();
                        updateEmptyState();
                    } else {
                        jobs.clear();
                        jobs.addAll(resp.getJobList());
                        applyFilter();
                        updateEmptyState();
                    }
                }
                refreshLayout.setRefreshing(false);
                // Written on every successful response, including non-200 codes, from the
                // unfiltered jobs list.
                EmployerProfileDetailActivity.activeJobCount = jobs.size();
            }
        });
    }

    /**
     * The "" + prefix turns the stored token and user id into strings, and a null value becomes
     * the text "null". The method returns null if building the entity throws.
     */
    private StringEntity buildRequestEntity() {
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("empId", "" + getJobApp().getPreferences().getUserId());
            json.put("start", start);
            return new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    private void bindViews(View view) {
        recyclerView = view.findViewById(R.id.my_job_listview);
        refreshLayout = view.findViewById(R.id.swipe_refresh);
        emptyMessageView = view.findViewById(R.id.txt_empty_msg);
    }

    private void applyFilter() {
        filteredJobs.clear();
        // This is a case-insensitive substring match against each job's toString(). For example,
        // the query "Dev" keeps a job whose toString() contains "developer". An empty query passes
        // all of jobs to the adapter.
        if (searchQuery.length() > 0) {
            for (JobListResponse.JobListing job : jobs
            ) {
                if (job.toString().toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredJobs.add(job);
                }
            }
            adapter.setJobs(filteredJobs);
        } else {
            adapter.setJobs(jobs);
        }
        updateEmptyState();
    }

    private void setupList() {
        // The adapter is created over jobs before loadJobs is called, so the response callbacks
        // always find it set.
        adapter = new JobListAdapter(getActivity(), jobs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        loadJobs();
    }

    private void setupRefresh() {
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadJobs();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();
        refreshPending = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (refreshPending) {
            refreshPending = false;
            loadJobs();
        }
    }

    public void setSearchQuery(String query) {
        searchQuery = query;
        // Before onCreateView the adapter is null; the query is still stored, and the first
        // applyFilter after a load uses it.
        if (adapter == null) {
            return;
        }
        applyFilter();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_myjob_list, container, false);
        bindViews(view);
        // setupList and setupRefresh both need the views found by bindViews, so that call comes
        // first.
        setupList();
        setupRefresh();
        return view;
    }
}
