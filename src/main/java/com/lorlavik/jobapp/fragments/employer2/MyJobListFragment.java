/*
 * Lists jobs in a refreshable list and filters them locally by a search query. onCreateView binds
 * the views, and setupList creates jobs and the adapter before the first loadJobs;
 * swipe-to-refresh and refresh() load again. loadJobs posts a plain job list body built from the
 * FileTypeUtils filters and the stored profile, or a search body built from the ChatSyncState
 * selections while ChatSyncState.isApplied is set. A successful response refills jobs, applyFilter
 * gives the adapter either jobs or the matches in filteredJobs, and updateEmptyState shows the
 * empty message when the adapter has nothing to show.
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
import com.lorlavik.jobapp.adapter.JobListAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.JobListResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.state.ChatSyncState;
import com.lorlavik.jobapp.state.FileTypeUtils;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Objects;

import org.json.JSONObject;

public class MyJobListFragment extends BaseFragment {

    private RecyclerView jobList;
    private JobListAdapter adapter;
    /**
     * Created in setupList, so it is null until onCreateView runs; setSearchQuery checks adapter,
     * which is created right after it, before it filters.
     */
    private ArrayList<JobListResponse.JobListing> jobs;

    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;
    /**
     * Set only by refresh() and reset by the response handlers, so the dialog appears for one load
     * at a time.
     */
    private boolean showDialog = false;

    /**
     * Holds the matches for the current search query and is rebuilt from jobs on every applyFilter call.
     */
    private ArrayList<JobListResponse.JobListing> filteredJobs = new ArrayList<>();


    /**
     * Uses the adapter's count, so a search with no matches also shows the empty message.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            emptyView.setVisibility(View.GONE);
            jobList.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.VISIBLE);
            jobList.setVisibility(View.GONE);
        }
    }

    private void bindViews(View view) {
        jobList = view.findViewById(R.id.my_job_listview);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyView = view.findViewById(R.id.txt_empty_msg);
    }


    private void setupList() {
        // jobs is created here and handed to the adapter, and later loads fill it in place.
        jobs = new ArrayList<>();
        adapter = new JobListAdapter(getActivity(), jobs);
        jobList.setLayoutManager(new LinearLayoutManager(getActivity()));
        jobList.setAdapter(adapter);

        loadJobs();
    }


    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this::loadJobs);
    }

    private void loadJobs() {

        // requireNonNull throws NullPointerException if the fragment has no activity at this
        // point.
        if (!NetworkUtils.isNetworkAvailable(Objects.requireNonNull(getActivity()))) {
            Dialogs.showNoInternetDialog(getActivity());
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Initial loads and swipe refreshes skip the dialog and show only the swipe spinner.
        if (showDialog) {
            progressDialog.show();
        }

        String url = ApiUrls.JOB_LIST;
        StringEntity body = buildJobRequest();

        // While ChatSyncState.isApplied is set, the search endpoint and its body replace the plain
        // list request. buildJobRequest still runs first either way.
        if (ChatSyncState.isApplied) {
            url = ApiUrls.SEARCH_JOB_LIST;
            body = buildSearchRequest();
        }
        dataManager.postJson(url, body, new ResponseCallback() {
            @Override
            public void onError(Throwable throwable, String message, int statusCode) {

                Log.e(TAG, message);
                // Views are touched only while the fragment is still added, because the reply can
                // arrive after it is detached.
                if (isAdded() && getActivity() != null) {
                    swipeRefresh.setRefreshing(false);
                    if (showDialog) {
                        progressDialog.dismiss();
                    }
                    showDialog = false;
                    emptyView.setText(message);
                    updateEmptyState();
                }

            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);

                if (isAdded() && getActivity() != null) {
                    // The dialog is dismissed before parsing, so a parse failure does not leave it
                    // on screen.
                    if (showDialog) {
                        progressDialog.dismiss();
                    }
                    JobListResponse resp = new Gson().fromJson(response, JobListResponse.class);
                    // Any code other than 200 keeps the current jobs but still stops the spinner.
                    if (resp.getCode() == 200) {
                        if (resp.getJobList() != null && resp.getJobList().size() > 0) {
                            jobs.clear();
                            jobs.addAll(resp.getJobList());
                            applyFilter();
                            updateEmptyState();
                        } else {
                            jobs.clear();
                            // An empty result bypasses applyFilter and gives the adapter the
                            // cleared jobs list directly.
                            adapter.setJobs(jobs);
                            updateEmptyState();
                        }
                    }
                    swipeRefresh.setRefreshing(false);
                    showDialog = false;
                }
            }
        });
    }

    /**
     * Returns null if anything throws, including the parse of the stored profile, because the
     * catch only prints the exception.
     */
    private StringEntity buildJobRequest() {
        StringEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("start", 0);
            // empId is sent empty in both job requests.
            json.put("empId", "");


            // Prefixing with an empty string turns each FileTypeUtils value into text, and a null
            // value becomes "null".
            json.put("minSalary", "" + FileTypeUtils.minSalary);
            json.put("maxSalary", "" + FileTypeUtils.maxSalary);
            json.put("minExp", "" + FileTypeUtils.minExp);
            json.put("maxExp", "" + FileTypeUtils.maxExp);
            json.put("title", "" + FileTypeUtils.title);
            json.put("location", "" + FileTypeUtils.location);
            json.put("category", "" + FileTypeUtils.category);

            // The stored registration JSON is parsed as a ProfileResponse to add the profile's
            // preferred locations, industry and role.
            ProfileResponse.Profile profile = new Gson().fromJson(getJobApp().getPreferences().getRegister(), ProfileResponse.class).getData();
            json.put("CandprefLocation", "" + profile.getPreferredLocations());
            json.put("CandIndustry", "" + profile.getIndustry());
            json.put("CandRole", "" + profile.getRole());

            entity = new StringEntity(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }

    private StringEntity buildSearchRequest() {
        StringEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("start", 0);
            json.put("empId", "");

            // Ranges are "min-max" strings: send the lowest min and the highest max
            ArrayList<Integer> min = new ArrayList<>();
            min.clear();
            // Example: selections "0-5" and "5-10" give minSalary "0" and maxSalary "10"; with
            // nothing selected both are sent as empty strings.
            for (String id : ChatSyncState.selectedSalaries) {
                min.add(Integer.parseInt(id.split("-")[0].trim()));
            }
            Collections.sort(min);

            json.put("minSalary", min.size() > 0 ? "" + min.get(0) : "");

            min.clear();
            for (String id : ChatSyncState.selectedSalaries) {
                // Index 1 fails for a value with no dash; that or a non-number ends in the catch
                // and a null body.
                min.add(Integer.parseInt(id.split("-")[1].trim()));
            }
            Collections.sort(min);
            json.put("maxSalary", min.size() > 0 ? "" + min.get(min.size() - 1) : "");


            min.clear();
            // Experience ranges use the same "min-max" form, read from selectedExperiences.
            for (String id : ChatSyncState.selectedExperiences) {
                min.add(Integer.parseInt(id.split("-")[0].trim()));
            }
            Collections.sort(min);
            json.put("minExp", min.size() > 0 ? "" + min.get(0) : "");


            min.clear();
            for (String id : ChatSyncState.selectedExperiences) {
                min.add(Integer.parseInt(id.split("-")[1].trim()));
            }
            Collections.sort(min);
            json.put("maxExp", min.size() > 0 ? "" + min.get(min.size() - 1) : "");
            json.put("title", "" + FileTypeUtils.title);



            // Selected locations and roles are each sent as one comma-joined string.
            json.put("location", "" + StringUtils.join(ChatSyncState.selectedLocations, ","));
            json.put("role", "" + StringUtils.join(ChatSyncState.selectedRoles, ","));

            entity = new StringEntity(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }


    /**
     * Matching is case-sensitive against each job's toString, so the query "dev" does not match
     * text that only contains "Dev".
     */
    private void applyFilter() {
        filteredJobs.clear();
        if (searchQuery.length() > 0) {
            for (JobListResponse.JobListing job : jobs) {
                if (job.toString().contains(searchQuery)) {
                    filteredJobs.add(job);
                }
            }
            adapter.setJobs(filteredJobs);
        } else {
            adapter.setJobs(jobs);
        }
        updateEmptyState();
    }

    /**
     * Forces the progress dialog for this one load.
     */
    public void refresh() {
        showDialog = true;
        loadJobs();
    }

    /**
     * searchQuery is stored before the adapter check, so a query set before the view exists is applied
     * once jobs load.
     */
    public void setSearchQuery(String newText) {
        searchQuery = newText;
        if (adapter == null) return;
        applyFilter();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Views must be bound before setupList, which creates the adapter that loadJobs and
        // applyFilter use.
        View view = inflater.inflate(R.layout.fragment_myjob_list, container, false);

        bindViews(view);
        setupList();
        setupRefresh();

        return view;
    }

}
