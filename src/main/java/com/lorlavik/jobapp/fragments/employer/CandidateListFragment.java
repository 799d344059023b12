/*
 * Lists candidates for the signed-in employer and filters them locally by a search query.
 * onCreateView binds the views, wires the adapter to the candidates list and starts the first
 * load, and swipe-to-refresh and refresh() call loadCandidates again. loadCandidates posts the
 * plain list body, or a search body built from the ChatSyncState and FileTypeUtils selections
 * while ChatSyncState.isApplied is set. A successful response replaces candidates, applyFilter
 * gives the adapter either that list or the query matches, and updateEmptyState swaps the list for
 * the empty message when nothing is shown.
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
import com.lorlavik.jobapp.adapter.CandidateListAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.CandidateListResponse;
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

import org.json.JSONObject;

public class CandidateListFragment extends BaseFragment {

    private RecyclerView recyclerView;
    private CandidateListAdapter adapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyView;

    /**
     * Holds the last server result in full and applyFilter never changes it, so clearing the query
     * restores every candidate without a new request.
     */
    private ArrayList<CandidateListResponse.Candidate> candidates =
            new ArrayList<>();

    /**
     * Sent as "start" in the plain list request only; the search body always sends 0.
     */
    private int start = 0;



    /**
     * Decides from the adapter's count rather than from candidates, so a query that matches
     * nothing also shows the empty message.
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



    private void loadCandidates() {

        // With no connection the swipe spinner is stopped here, because no callback will run to
        // stop it.
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            swipeRefresh.setRefreshing(false);
            return;
        }
        // Only refresh() sets showDialog, so the first load and swipe refreshes show just the
        // swipe spinner.
        if (showDialog) {
            progressDialog.show();
        }


        String url = ApiUrls.CANDIDATE_LIST;
        StringEntity body = buildRequest();

        // ChatSyncState.isApplied switches to the search endpoint and body. buildRequest still
        // runs first either way.
        if (ChatSyncState.isApplied) {
            url = ApiUrls.SEARCH_CANDIDATE_LIST;
            body = buildSearchRequest();
        }

        dataManager.postJson(url, body,
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String response) {
                        Log.e(TAG, response);

                        // The response can arrive after the fragment is detached, so views and
                        // getActivity are only touched while it is still added.
                        if (isAdded() && getActivity() != null) {
                            CandidateListResponse resp = new Gson().fromJson(response, CandidateListResponse.class);
                            // A code other than 200 leaves the current list as it was but still
                            // stops the spinners below.
                            if (resp.getCode() == 200) {
                                if (resp.getCandidateList() != null &&
                                        resp.getCandidateList().size() > 0) {
                                    candidates.clear();
                                    candidates.addAll(resp.getCandidateList());
                                    applyFilter();
                                    updateEmptyState();
                                } else {
                                    // An empty or missing list clears earlier results, so stale
                                    // candidates don't stay on screen.
                                    candidates.clear();
                                    applyFilter();
                                    updateEmptyState();
                                }
                            }
                            swipeRefresh.setRefreshing(false);
                            if (showDialog) {
                                progressDialog.dismiss();
                            }
                            // Reset so that the next swipe refresh does not show the dialog again.
                            showDialog = false;
                        }
                    }

                    @Override
                    public void onError(Throwable throwable, String message, int statusCode) {
                        Log.e(TAG, message);

                        swipeRefresh.setRefreshing(false);
                        if (showDialog) {
                            progressDialog.dismiss();
                        }
                        showDialog = false;
                        // The server message becomes the empty text, which is visible only if the
                        // adapter currently has no items.
                        emptyView.setText(message);
                        updateEmptyState();

                    }
                });
    }

    /**
     * Returns null if building the JSON throws, because the catch only prints the exception.
     */
    private StringEntity buildRequest() {
        StringEntity entity = null;
        try {
            JSONObject json = new JSONObject();
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            json.put("empId", "" + getJobApp().getPreferences().getUserId());


            json.put("start", start);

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
            json.put("empId", "" + getJobApp().getPreferences().getUserId());

            // Ranges are "min-max" strings: send the lowest min and the highest max
            ArrayList<Integer> min = new ArrayList<>();
            min.clear();
            // Example: selections "3-6" and "10-15" give minSalary "3" and maxSalary "15"; with
            // nothing selected both are sent as empty strings.
            for (String id : ChatSyncState.selectedSalaries) {
                min.add(Integer.parseInt(id.split("-")[0].trim()));
            }
            // After sorting, index 0 holds the smallest lower bound.
            Collections.sort(min);

            json.put("minSalary", min.size() > 0 ? "" + min.get(0) : "");

            min.clear();
            for (String id : ChatSyncState.selectedSalaries) {
                // Index 1 fails for a value with no dash; that or a non-number ends in the catch,
                // and the method returns null.
                min.add(Integer.parseInt(id.split("-")[1].trim()));
            }
            Collections.sort(min);
            json.put("maxSalary", min.size() > 0 ? "" + min.get(min.size() - 1) : "");


            // The same list is cleared and reused for each of the four bounds.
            min.clear();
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

            // Locations and roles are each sent as one comma-joined string.
            json.put("location", "" + StringUtils.join(ChatSyncState.selectedLocations, ","));
            json.put("role", "" + StringUtils.join(ChatSyncState.selectedRoles, ","));

            entity = new StringEntity(json.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }

        return entity;
    }



    private void bindViews(View v) {
        recyclerView = v.findViewById(R.id.candidate_list_view);
        swipeRefresh = v.findViewById(R.id.swipe_refresh);
        emptyView = v.findViewById(R.id.txt_empty_msg);
    }

    private void setupList() {


        // The adapter starts with the candidates list itself; applyFilter later hands it either
        // that list or filteredCandidates.
        adapter = new CandidateListAdapter(getActivity(), candidates);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);

        loadCandidates();
    }

    private void setupRefresh() {
        // Swipe refreshes leave showDialog as it is, so they normally show only the swipe spinner.
        swipeRefresh.setOnRefreshListener(this::loadCandidates);
    }

    /**
     * Forces the progress dialog for this one load; the response handlers clear the flag again.
     */
    public void refresh() {
        showDialog = true;
        loadCandidates();

    }
    /**
     * Rebuilt on every applyFilter call; the server response never fills it directly.
     */
    ArrayList<CandidateListResponse.Candidate> filteredCandidates
            = new ArrayList<>();

    /**
     * searchQuery is set before the adapter check, so a query given before onCreateView still applies
     * when the first load finishes.
     */
    public void setSearchQuery(String newText) {
        searchQuery = newText;
        if (adapter == null) return;
        applyFilter();
    }

    boolean showDialog = false;

    /**
     * Matching is case-insensitive against each candidate's toString, so the query "dev" matches a
     * candidate whose text contains "Developer".
     */
    private void applyFilter() {
        filteredCandidates.clear();

        if (searchQuery.length() > 0) {

            for (CandidateListResponse.Candidate c : candidates) {
                if (c.toString().toLowerCase().contains(searchQuery.toLowerCase())) {
                    filteredCandidates.add(c);
                }
            }

            adapter.setCandidates(filteredCandidates);

        } else {
            adapter.setCandidates(candidates);
        }
        updateEmptyState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Order matters: views must be bound before setupList uses them, and setupList creates the
        // adapter that applyFilter and updateEmptyState need.
        View v = inflater.inflate(R.layout.fragment_candidate_list, container, false);
        bindViews(v);
        setupList();
        setupRefresh();
        return v;
    }
}
