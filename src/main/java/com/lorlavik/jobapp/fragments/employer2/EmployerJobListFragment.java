/*
 * Shows the jobs of the employer named by the EMP_ID argument in a vertical list, fetched in a
 * single request from start 0 when the view is created and again on each swipe-to-refresh.
 * loadJobs posts the JSON from buildJobsRequest, and its callback replaces the jobs list, toggles
 * between the list and the empty message, and stores the job count in a static field of
 * EmployerProfileDetailActivity. The views must be bound before setupList, because setupList
 * starts the first load.
 */
package com.lorlavik.jobapp.fragments.employer2;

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

public class EmployerJobListFragment extends BaseFragment {

    private RecyclerView jobList;

    private JobListAdapter jobAdapter;
    /**
     * The adapter's backing list, cleared and refilled by each successful 200 reply.
     */
    private ArrayList<JobListResponse.JobListing> jobs;

    private TextView emptyMessage;

    private String employerId;
    private SwipeRefreshLayout swipeRefresh;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_myjob_list, container, false);

        // Read again each time the view is created, before the first load builds its request.
        employerId = getArguments().getString("EMP_ID");

        bindViews(v);
        setupList();
        setupRefresh();

        return v;
    }


    private void loadJobs() {
        // When offline it shows the dialog, stops the refresh spinner and sends nothing.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            swipeRefresh.setRefreshing(false);
            return;
        }

        dataManager.postJson(ApiUrls.EMPLOYER_JOBS,
                buildJobsRequest(), new ResponseCallback() {

                    @Override
                    public void onError(Throwable throwable, String responseMessage, int statusCode) {
                        Log.e(TAG, responseMessage);
                        swipeRefresh.setRefreshing(false);
                        // The server message replaces the empty text, and that text stays set, so
                        // a later empty 200 reply shows it too.
                        emptyMessage.setText(responseMessage);
                        emptyMessage.setVisibility(View.VISIBLE);
                        jobList.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(String res) {
                        Log.e(TAG, res);
                        // Skips everything once the fragment is no longer added, so a late reply
                        // leaves the views and the activity alone.
                        if (isAdded() && getActivity() != null) {
                            JobListResponse jobListResponse = new Gson().fromJson(res, JobListResponse.class);
                            if (jobListResponse.getCode().intValue() == 200)
                            {

                                // Each load replaces the whole list. A 200 with no jobs empties it
                                // and shows the empty message, while a non-200 status leaves both
                                // the list and the visibility unchanged.
                                if (jobListResponse.getJobList() != null && jobListResponse.getJobList().size() > 0)
                                {
                                    jobs.clear();
                                    jobs.addAll(jobListResponse.getJobList());
                                    jobAdapter.setJobs(jobs);

                                    emptyMessage.setVisibility(View.GONE);
                                    jobList.setVisibility(View.VISIBLE);
                                }
                                else{
                                    jobs.clear();
                                    jobAdapter.setJobs(jobs);
                                    emptyMessage.setVisibility(View.VISIBLE);
                                    jobList.setVisibility(View.GONE);
                                }
                            }
                            // Once the fragment is added, the refresh spinner stops whatever code
                            // the reply has.
                            swipeRefresh.setRefreshing(false);
                            // For a non-200 reply this stores the size of the list kept from the
                            // previous load.
                            EmployerProfileDetailActivity.activeJobCount = jobs.size();
                        }

                    }
                });
    }

    /**
     * start is always the number 0, so only the first page is requested. If building fails, null
     * is returned.
     */
    private StringEntity buildJobsRequest() {
        StringEntity stringEntity = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            jsonObject.put("start", 0);
            jsonObject.put("empId", ""+employerId);
            stringEntity = new StringEntity(jsonObject.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringEntity;
    }


    private void bindViews(View v) {
        jobList = v.findViewById(R.id.my_job_listview);
        swipeRefresh = v.findViewById(R.id.swipe_refresh);
        emptyMessage = v.findViewById(R.id.txt_empty_msg);
    }

    private void setupList() {
        jobs = new ArrayList<>();
        jobAdapter = new JobListAdapter(getActivity(), jobs);
        jobList.setLayoutManager(new LinearLayoutManager(getActivity()));
        jobList.setAdapter(jobAdapter);

        // Starts the first load once the adapter is attached.
        loadJobs();
    }

    private void setupRefresh() {
        swipeRefresh
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

                    @Override
                    public void onRefresh() {
                        // A refresh sends the same full request again, and its reply replaces the
                        // whole list.
                        loadJobs();
                    }
                });
    }

}
