/*
 * Builds a four-tab filter screen for experience, location, role and salary, reading and clearing
 * selections held in the static ChatSyncState so they outlive this activity. Each show method
 * clears the shared items list, fills it for its tab, re-ticks rows whose title is in that tab's
 * selection set, hands the list to FilterListAdapter and refreshes the empty message. Location and
 * role names come from the app defaults JSON stored in preferences, while experience and salary
 * bands are generated in code. A text watcher narrows the visible list and saves the typed text
 * per tab. The OK, Clear and openDrawer paths decide whether selections survive and which result
 * code the caller receives.
 */
package com.lorlavik.jobapp.activity;

import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.adapter.FilterListAdapter;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.FilterOptionsResponse;
import com.lorlavik.jobapp.model.SelectableItem;
import com.lorlavik.jobapp.state.ChatSyncState;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;
import com.lorlavik.jobapp.utils.StringUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Set;

public class FilterActivity extends BaseActivity {

    private TextView experienceTab;
    private TextView locationTab;
    private TextView roleTab;
    private TextView salaryTab;
    private RecyclerView filterList;
    private EditText filterSearchEdit;
    private TextView emptyMessage;
    private Button clearButton;
    private Button okButton;

    /**
     * Backing list for the tab on screen, handed to the adapter when it is built and cleared and
     * refilled by each show method that gets past its null check, so its rows belong to the tab
     * named by currentMode.
     */
    private ArrayList<SelectableItem> items;
    private FilterListAdapter adapter;

    /**
     * Starts on location because setupContent opens that tab first; compared against the
     * ChatSyncState mode constants to pick the selection set, the saved search text and the tab
     * Clear rebuilds.
     */
    private int currentMode = ChatSyncState.locationMode;
    /**
     * App defaults parsed once in setupContent; the location and role tabs do nothing while this
     * is null.
     */
    private CityResponse filterData;

    /**
     * Reused result list for a search, emptied at the start of every applySearch so matches from
     * earlier keystrokes never pile up.
     */
    ArrayList<SelectableItem> filteredItems = new ArrayList<>();

    private void showExperienceFilter() {
        resetTabSelection();
        currentMode = ChatSyncState.experienceMode;
        items.clear();
        filterSearchEdit.setVisibility(View.GONE);
        // Experience has no search, so the box is hidden and emptied; once listeners exist this
        // setText fires the watcher, which re-runs applySearch with empty text and gives the
        // adapter the full list.
        filterSearchEdit.setText("");

        // Ten five-year bands: i=0 gives "0 - 5" and sets start to 5, i=1 gives "6 - 10", and so
        // on up to "46 - 50". Later bands start one above the previous end so no two share an
        // endpoint.
        int start = 0;
        int end = 5;
        String title;
        for (int i = 0; i < 10; i++) {
            if (i == 0) {
                title = start + " - " + end;
                start = end;
                items.add(new SelectableItem(title));
            } else {
                title = (start + 1) + " - " + (end += 5);
                start = end;
                items.add(new SelectableItem(title));
            }
        }

        // Selection is restored only by exact title match against selectedExperiences, so changing the
        // range format drops earlier selections.
        for (final SelectableItem item : items) {
            if (ChatSyncState.selectedExperiences.contains(item.title)) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        // The adapter must get the list before updateEmptyState, which decides visibility from the
        // adapter's item count.
        adapter.setFilters(items, currentMode);

        updateEmptyState();

        experienceTab.setSelected(true);
    }

    private void showLocationFilter() {

        // Without parsed defaults the tab click is ignored entirely: the highlight, mode and list
        // all stay as they were.
        if (filterData == null) return;

        resetTabSelection();
        currentMode = ChatSyncState.locationMode;
        filterSearchEdit.setVisibility(View.VISIBLE);

        items.clear();

        ArrayList<String> cities = new ArrayList<>();
        for (CityResponse.City city : filterData.getCities()) {
            cities.add(city.getName());
        }

        //remove duplication
        Set<String> hs = new HashSet<>();
        // A HashSet drops repeated names but loses their order; the case-insensitive sort further
        // down restores a stable alphabetical order, e.g. "alpha" before "Beta".
        hs.addAll(cities);
        cities.clear();
        cities.addAll(hs);

        for (String city : cities) {
            items.add(new SelectableItem(city));
        }

        // Ticks cities already held in selectedLocations.
        for (final SelectableItem item : items) {
            if (ChatSyncState.selectedLocations.contains(item.title)) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        Collections.sort(items, new Comparator<SelectableItem>() {
            @Override
            public int compare(SelectableItem lhs, SelectableItem rhs) {
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });

        adapter.setFilters(items, currentMode);
        updateEmptyState();
        // Putting back the saved text fires the watcher when listeners are attached, so the full
        // list set just above is narrowed straight away to the earlier search.
        filterSearchEdit.setText(ChatSyncState.locationSearchText);
        locationTab.setSelected(true);
    }

    /**
     * Same flow as the location tab, using roles, selectedRoles and roleSearchText.
     */
    private void showRoleFilter() {

        if (filterData == null) return;

        resetTabSelection();
        currentMode = ChatSyncState.roleMode;
        filterSearchEdit.setVisibility(View.VISIBLE);

        items.clear();
        ArrayList<String> roles = new ArrayList<>();
        for (CityResponse.Role role : filterData.getRoles()) {
            roles.add(role.getName());
        }

        //remove duplication
        Set<String> hs = new HashSet<>();
        hs.addAll(roles);
        roles.clear();
        roles.addAll(hs);

        for (String role : roles) {
            items.add(new SelectableItem(role));
        }

        for (final SelectableItem item : items) {
            if (ChatSyncState.selectedRoles.contains(item.title)) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        Collections.sort(items, new Comparator<SelectableItem>() {
            @Override
            public int compare(SelectableItem lhs, SelectableItem rhs) {
                return lhs.title.compareToIgnoreCase(rhs.title);
            }
        });

        adapter.setFilters(items, currentMode);
        updateEmptyState();
        filterSearchEdit.setText(ChatSyncState.roleSearchText);
        roleTab.setSelected(true);
    }

    private void showSalaryFilter() {
        resetTabSelection();

        currentMode = ChatSyncState.salaryMode;
        filterSearchEdit.setVisibility(View.GONE);
        filterSearchEdit.setText("");
        items.clear();

        StringUtils.buildRange(10000, 175000, 5000);
        StringUtils.buildRange(20000, 250000, 5000);

        // Twenty bands 15000 wide: i=0 gives "10000 - 25000", each later band starts 1000 above
        // the previous end, so i=1 gives "26000 - 40000" and i=19 gives "296000 - 310000".
        int start = 10000;
        int end = 10000;
        String title;
        for (int i = 0; i < 20; i++) {
            if (i == 0) {
                title = start + " - " + (end += 15000);
                start = end;
                items.add(new SelectableItem(title));
            } else {
                title = (start + 1000) + " - " + (end += 15000);
                start = end;
                items.add(new SelectableItem(title));
            }
        }
        // Ticks bands already held in selectedSalaries. Matching is by exact title.
        for (final SelectableItem item : items) {
            if (ChatSyncState.selectedSalaries.contains(item.title)) {
                item.isSelected = true;
            } else {
                item.isSelected = false;
            }
        }

        adapter.setFilters(items, currentMode);
        updateEmptyState();
        salaryTab.setSelected(true);
    }

    /**
     * Keeps the items whose toString contains the lower-cased query as a plain substring; an empty
     * box hands the adapter the full items list instead of the filtered copy.
     */
    private void applySearch() {
        filteredItems.clear();

        if (filterSearchEdit.getText().length() > 0) {
            for (SelectableItem city : items) {
                if (city.toString().contains(filterSearchEdit.getText().toString().toLowerCase())) {
                    filteredItems.add(city);
                }
            }
            adapter.setFilters(filteredItems, currentMode);
        } else {
            adapter.setFilters(items, currentMode);
        }
        updateEmptyState();
    }

    private void setupContent() {
        showTitle("Filters");
        showMenuIcon(R.drawable.icons_back_white);

        // The same stored JSON feeds the location and role tabs; it is read once per activity
        // creation, so later changes to the stored defaults show only on the next launch of this
        // screen.
        filterData = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        FilterOptionsResponse language = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), FilterOptionsResponse.class);

        items = new ArrayList<>();
        adapter = new FilterListAdapter(this, items);
        filterList.setLayoutManager(new LinearLayoutManager(this));
        filterList.setAdapter(adapter);

        showLocationFilter();

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selections are kept and flagged as applied only when hasSelections reports some;
                // with nothing ticked the state is cleared and RESULT_CANCELED tells the caller no
                // filter was chosen.
                if (ChatSyncState.hasSelections()) {
                    ChatSyncState.isApplied = true;
                    setResult(RESULT_OK);
                } else {
                    ChatSyncState.clearSelections();
                    setResult(RESULT_CANCELED);
                }
                finish();
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatSyncState.clearSelections();
                if (adapter != null) {
                    // Each show method sets currentMode to its own mode, so at most one of these
                    // checks matches. Rebuilding the current tab re-reads the just-cleared
                    // selection sets and updates the ticks on screen.
                    if (currentMode == ChatSyncState.experienceMode)
                        showExperienceFilter();
                    if (currentMode == ChatSyncState.salaryMode)
                        showSalaryFilter();
                    if (currentMode == ChatSyncState.roleMode)
                        showRoleFilter();
                    if (currentMode == ChatSyncState.locationMode)
                        showLocationFilter();
                }
            }
        });

    }


    private void setupListeners() {
        filterSearchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Typed text is remembered per tab: location in locationSearchText, role in
                // roleSearchText. Experience and salary store nothing.
                if (currentMode == ChatSyncState.locationMode)
                    ChatSyncState.locationSearchText = s.toString();
                else if (currentMode == ChatSyncState.roleMode)
                    ChatSyncState.roleSearchText = s.toString();

                // Runs on every text change, including the setText calls made by the show methods,
                // so the list always follows the box contents.
                applySearch();
            }
        });

        salaryTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSalaryFilter();
            }
        });

        roleTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showRoleFilter();
            }
        });

        locationTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLocationFilter();
            }
        });

        experienceTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExperienceFilter();
            }
        });

    }

    /**
     * Called first by each show method so that only the tab just opened ends up highlighted.
     */
    private void resetTabSelection() {
        experienceTab.setSelected(false);
        locationTab.setSelected(false);
        roleTab.setSelected(false);
        salaryTab.setSelected(false);
    }

    /**
     * Shows the empty message in place of the list whenever the adapter has no rows, e.g. a search
     * with no match or app defaults with no cities.
     */
    private void updateEmptyState() {
        if (adapter.getItemCount() > 0) {
            emptyMessage.setVisibility(View.GONE);
            filterList.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.VISIBLE);
            filterList.setVisibility(View.GONE);
        }
    }

    private void bindViews() {
        experienceTab = findViewById(R.id.txt_exp);
        locationTab = findViewById(R.id.txt_location);
        roleTab = findViewById(R.id.txt_role);
        salaryTab = findViewById(R.id.txt_salary);
        filterList = findViewById(R.id.rv_filter_list);
        filterSearchEdit = findViewById(R.id.edt_search);
        emptyMessage = findViewById(R.id.txt_empty_msg);
        clearButton = findViewById(R.id.btnClear);
        okButton = findViewById(R.id.btnOk);
    }

    @Override
    public void openDrawer() {
        // Leaving through here discards the selections and reports RESULT_CANCELED, the same
        // outcome as pressing OK with nothing ticked.
        ChatSyncState.clearSelections();
        setResult(RESULT_CANCELED);
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_job_filter);

        // Views must be bound before setupContent uses them. Listeners are attached last, so the
        // first showLocationFilter runs without the text watcher; the saved search text it puts
        // back is applied here.
        bindViews();
        setupContent();
        setupListeners();
        applySearch();
    }

}
