/*
 * Shows a scrollable list of employers fetched from the server and narrows it by the inherited
 * searchQuery text. onCreateView binds the views, builds the adapter over the employers list and
 * starts the first load, and swipe-to-refresh reloads. A successful load refills employers in
 * place and goes through applyFilter, which gives the adapter either the full list or the shared
 * filteredEmployers list. updateEmptyState then swaps between the list and the empty message by
 * adapter item count. setSearchQuery can arrive before the views exist; the query is then only
 * stored and takes effect on the next successful load.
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
import com.lorlavik.jobapp.adapter.EmployerListAdapter;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.EmployerListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.ArrayList;

import org.json.JSONObject;

public class EmployerListFragment extends BaseFragment {

    private RecyclerView employerList;
    private EmployerListAdapter employerAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private TextView emptyMessage;

    /**
     * Full result of the last successful load. The adapter is built over this same object, so it
     * is refilled with clear/addAll rather than reassigned.
     */
    private ArrayList<EmployerListResponse.Employer> employers;
    /**
     * Reused on every filter pass: it is cleared and refilled, never replaced, so the adapter may
     * hold this same list between calls.
     */
    ArrayList<EmployerListResponse.Employer> filteredEmployers = new ArrayList<>();

    public EmployerListFragment() {
    }

    private void bindViews(View view) {
        employerList = view.findViewById(R.id.employeer_listview);

        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyMessage = view.findViewById(R.id.txt_empty_msg);
    }

    /**
     * Creates the list before loadEmployers so the success callback has an object to fill; needs
     * bindViews to have run first.
     */
    private void setupList() {
        employers = new ArrayList<>();
        employerAdapter = new EmployerListAdapter(getActivity(), employers);
        employerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        employerList.setAdapter(employerAdapter);
        loadEmployers();
    }

    private void setupListeners() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadEmployers();
            }
        });
    }

    /**
     * searchQuery must be non-null here. Matching uses each employer's toString, case-insensitively, so
     * "ab" matches text containing "AB".
     */
    private void applyFilter(){
        filteredEmployers.clear();
        if(searchQuery.length()> 0){
            for(EmployerListResponse.Employer employer : employers){
                if(employer.toString().toLowerCase().contains(searchQuery.toLowerCase())){
                    filteredEmployers.add(employer);
                }
            }
            employerAdapter.setEmployers(filteredEmployers);

        } else {
            employerAdapter.setEmployers(employers);
        }
        // Runs after setEmployers so the count checked is the one just shown; for example, zero
        // matches hides the list and shows the empty message.
        updateEmptyState();
    }

    private void loadEmployers() {
        if (!NetworkUtils.isNetworkAvailable(getActivity())) {
            Dialogs.showNoInternetDialog(getActivity());
            // No callback will arrive on this path, so the refresh spinner has to be stopped here.
            swipeRefresh.setRefreshing(false);
            return;
        }
        dataManager.postJson(ApiUrls.EMPLOYER_LIST, buildEmployerListRequest(), new ResponseCallback() {
            @Override
            public void onError(Throwable t, String message, int errorCode) {
                Log.e(TAG, message);
                swipeRefresh.setRefreshing(false);
                // The error text replaces the empty message, and updateEmptyState shows it only if
                // the adapter currently has no items.
                emptyMessage.setText(message);
                updateEmptyState();
            }

            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response);
                // The reply can arrive after the fragment has left its activity; returning early
                // skips all work in that case.
                if (!isAdded() || getActivity() == null) {
                    return;
                }
                swipeRefresh.setRefreshing(false);

                Gson gson = new Gson();
                EmployerListResponse resp = gson.fromJson(response, EmployerListResponse.class);

                // The code is compared as text, so only "200" (in any case) passes; any other code
                // leaves the list and the empty state as they were.
                if (resp.getCode().equalsIgnoreCase("200")) {
                    if (resp.getEmployerList() != null && resp.getEmployerList().size() > 0) {
                        employers.clear();
                        employers.addAll(resp.getEmployerList());

                        // applyFilter re-applies the current query to the new data, so a search
                        // typed earlier survives a refresh.
                        applyFilter();
                        updateEmptyState();
                    } else {
                        // An empty or missing list leaves employers unchanged and only refreshes
                        // the empty state.
                        updateEmptyState();
                    }
                }
            }
        });
    }

    private StringEntity buildEmployerListRequest() {
        StringEntity se = null;
        try {
            JSONObject json = new JSONObject();
            // Prefixing with "" turns a null token into the text "null". Any exception while
            // building makes the method return null, which is passed straight to postJson.
            json.put("accessToken", "" + getJobApp().getPreferences().getAccessToken());
            // Every load, including a refresh, sends the same start value of 0.
            json.put("start", 0);

            se = new StringEntity(json.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return se;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_employeer_list, container, false);
        bindViews(view);
        setupList();
        setupListeners();
        return view;
    }

    public void setSearchQuery(String query) {
        this.searchQuery = query;
        // Before onCreateView the adapter is null, so the query is only stored; the first
        // successful load then filters with it.
        if (employerAdapter == null) {
            return;
        }
        applyFilter();
    }

    private void updateEmptyState() {
        if (employerAdapter.getItemCount() > 0) {
            emptyMessage.setVisibility(View.GONE);
            employerList.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            employerList.setVisibility(View.GONE);
        }
    }
}
