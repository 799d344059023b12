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
 * Parses the cached config JSON once, on construction, into four lists. The field names differ
 * from the element types: titles holds category options, categories holds roles, locations holds
 * categories, and skills holds cities.
 */
public class SpinnerDataLoader {
    private Context context;
    private CityResponse config;
    private ArrayList<CityResponse.CategoryOption> titles;
    private ArrayList<CityResponse.Role> categories;
    private ArrayList<CityResponse.Category> locations;
    private ArrayList<CityResponse.City> skills;

    public SpinnerDataLoader(Context context) {
        this.context = context;
        loadSpinnerData();
    }

    private void loadSpinnerData() {
        // If no config JSON is stored, fromJson returns null and the first addAll below throws
        // NullPointerException.
        config = new Gson().fromJson(JobApp.getInstance().getPreferences().getAppDefaults(), CityResponse.class);

        // addAll copies into new lists, so the adapters hold their own lists rather than the
        // parsed model's.
        titles = new ArrayList<>();
        titles.addAll(config.getCategoryOptions());
        categories = new ArrayList<>();
        categories.addAll(config.getRoles());
        locations = new ArrayList<>();
        locations.addAll(config.getCategories());
        skills = new ArrayList<>();
        skills.addAll(config.getCities());

        ArrayAdapter<CityResponse.CategoryOption> titlesAdp = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, titles);
        ArrayAdapter<CityResponse.Category> locAdp = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, locations);
        ArrayAdapter<CityResponse.Role> catAdp = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, categories);
        ArrayAdapter<CityResponse.City> skillsAdp = new ArrayAdapter<>(context, R.layout.dialog_spinner_item, skills);
    }

    public void onDataReceived(Marker marker) {

    }
}
