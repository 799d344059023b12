/*
 * Turns the app-defaults JSON held in preferences into lists of category options, roles,
 * categories and cities, and wraps each in an adapter for the dialog_spinner_item layout. All the
 * work happens inside the constructor, so the lists are filled as soon as an instance exists.
 */
package com.lorlavik.jobapp.dialogs;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.google.gson.Gson;
import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.callback.Marker;
import com.lorlavik.jobapp.model.CityResponse;

import java.util.ArrayList;

/**
 * Parses the cached config JSON once, on construction, into four lists: category options, roles,
 * categories and cities.
 */
public class SpinnerDataLoader {
    private Context context;
    private CityResponse config;
    private ArrayList<CityResponse.CategoryOption> categoryOptions;
    private ArrayList<CityResponse.Role> roles;
    private ArrayList<CityResponse.Category> categories;
    private ArrayList<CityResponse.City> cities;

    public SpinnerDataLoader(Context context) {
        this.context = context;
        loadSpinnerData();
    }

    private void loadSpinnerData() {
        // The defaults must already be saved: Gson returns null for a null or empty string, and
        // the calls below would then throw.
        config = new Gson().fromJson(JobApp.getInstance().getPreferences().getAppDefaults(), CityResponse.class);

        categoryOptions = new ArrayList<>();
        // Each list is copied into a new ArrayList; addAll throws if the config lacks that list.
        categoryOptions.addAll(config.getCategoryOptions());
        roles = new ArrayList<>();
        roles.addAll(config.getRoles());
        categories = new ArrayList<>();
        categories.addAll(config.getCategories());
        cities = new ArrayList<>();
        cities.addAll(config.getCities());

        ArrayAdapter<CityResponse.CategoryOption> categoryOptionAdapter = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, categoryOptions);
        ArrayAdapter<CityResponse.Category> categoryAdapter = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, categories);
        ArrayAdapter<CityResponse.Role> roleAdapter = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, roles);
        ArrayAdapter<CityResponse.City> cityAdapter = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, cities);
    }

    public void onDataReceived(Marker marker) {

    }
}
