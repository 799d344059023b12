/*
 * Third step of employer registration: a screen that collects a recruiter email, a website, a
 * state, a city and an address picked from place-autocomplete suggestions, shows the company
 * location on a map, and posts the whole profile to the registration endpoint. Values from the
 * earlier steps arrive as intent extras in onCreate, and saved details are read back from
 * preferences as JSON to prefill the fields and the coordinates. The permission flow, the location
 * settings check and the map callback share locationEnabled and locationCallback, and location
 * updates start only once the map is ready and the settings check has passed. Choosing an address
 * geocodes it and overwrites latitude and longitude, which the submit request then sends. On a 200
 * reply the stored registration is replaced and the user goes to a review screen or home,
 * depending on the returned status.
 */
package com.lorlavik.jobapp.activity.employer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.gun0912.tedpermission.normal.TedPermission;
import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.GeocodeResponse;
import com.lorlavik.jobapp.model.PlacePrediction;
import com.lorlavik.jobapp.model.PlaceSearchResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreate hands the map to onMapReady once
 * it has loaded.
 */
public class EmployerProfileActivityThree extends BaseActivity implements OnMapReadyCallback {
    private EditText emailField,webUrlField;

    /**
     * Copy of the cities from the stored app defaults. It backs the city dropdown and is the
     * source of the distinct state names.
     */
    private ArrayList<CityResponse.City> cities;
    Activity activity;
    private AutoCompleteTextView addressField, stateField, cityField;
    private Button nextButton;
    /**
     * industry, profileImage, designation, companyName, recruiterName, employeeCount and
     * foundedYear come from intent extras. city, state and address are read again from the field
     * text in validateForm. latitude and longitude start from the saved details and are replaced
     * when a geocoded address is picked.
     */
    private String industry, profileImage, designation, companyName, recruiterName, city, employeeCount, foundedYear, state,latitude,longitude,address;
    /**
     * stateNames holds each state once, in first-seen order. placeNames and placeIds are rebuilt
     * for every autocomplete response and stay index-aligned.
     */
    private ArrayList<String> stateNames = new ArrayList<>(), placeNames = new ArrayList<>(),placeIds = new ArrayList<>();
    private CityResponse cityResponse;
    private GoogleMap googleMap;
    private TextView locationHint;
    private FusedLocationProviderClient fusedLocationClient;
    private SettingsClient settingsClient;
    private LocationRequest locationRequest;
    private LocationCallback locationCallback;
    /**
     * Last fix from the most recent location result. It positions the marker only when no saved
     * coordinates exist.
     */
    private Location currentLocation;

    /**
     * Set true on a permission grant or a successful settings check. onResume, onMapReady and
     * onPause read it to decide whether to restart or stop location updates.
     */
    private Boolean locationEnabled= false;
    com.gun0912.tedpermission.PermissionListener permissionListener;
    ArrayAdapter<CityResponse.City> cityAdapter;
    ArrayAdapter<String> stateAdapter;
    /**
     * Description of the suggestion the user tapped, which is sent as the address to the geocode
     * request.
     */
    private String selectedPlace;

    /**
     * Rasterizes a drawable at its intrinsic size onto an ARGB_8888 bitmap so it can serve as a
     * marker icon. setBounds must come before draw, or the drawable paints into empty bounds and
     * the icon comes out blank.
     */
    private BitmapDescriptor createMarkerIcon(Context context, int drawableResId) {

        Drawable drawable = ContextCompat.getDrawable(context, drawableResId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight());

        Bitmap bm = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bm);
        drawable.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bm);
    }

    /**
     * With fine location already granted this goes straight to the settings check. Otherwise
     * TedPermission asks for camera, storage and both location permissions in one request and
     * reports to permissionListener, so that listener must be assigned before this is called.
     */
    private void requestPermissions(){


        if(hasLocationPermission()){
            checkLocationSettings();
        }else{
            TedPermission.create()
                    .setPermissionListener(permissionListener)
                    .setRationaleTitle(R.string.app_name)
                    .setRationaleMessage("")
                    .setDeniedTitle("Permission denied")
                    .setDeniedMessage("If you reject permission,you can not use this service\n\nPlease turn on permissions at [Setting] > [Permission]")
                    .setGotoSettingButtonText("")
                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION).check();
        }


    }

    /**
     * Only fine location is checked, so a grant of coarse location alone counts as no permission
     * here.
     */
    private boolean hasLocationPermission(){
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (result == PackageManager.PERMISSION_GRANTED){

            return true;

        } else {

            return false;

        }
    }

    /**
     * Must run before setupForm, because the form setup and fillExistingData write into these
     * views.
     */
    private void bindViews() {
        nextButton = findViewById(R.id.next_btn);
        emailField = findViewById(R.id.edt_rec_email);
        webUrlField = findViewById(R.id.edt_rec_web_url);
        addressField = findViewById(R.id.edt_rec_map);
        cityField = findViewById(R.id.spn_city);
        locationHint = findViewById(R.id.tv_loc_map_hint);
        stateField = findViewById(R.id.spn_state);
    }

    /**
     * locationEnabled starts false, so nothing restarts location updates until a permission grant
     * or a passing settings check turns it on.
     */
    private void initLocationClients() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);
        locationEnabled=false;

    }

    /**
     * Parses the stored registration JSON and prefills the fields from its employer details.
     * State, city and address are set as plain text, so they count as values in validateForm even
     * if no dropdown item is picked.
     */
    private void fillExistingData() {

        EmployerAuthResponse signInResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);

        // Coordinates are kept as strings. onMapReady treats null, empty or the literal text
        // "null" as missing and falls back to the device location.
        latitude = signInResponse.getEmployerDetails().getCompanyLatitude();
        longitude = signInResponse.getEmployerDetails().getCompanyLongitude();

        webUrlField.setText(StringUtils.nullToEmpty(signInResponse.getEmployerDetails().getCompanyURL()));
        emailField.setText(StringUtils.nullToEmpty(signInResponse.getEmployerDetails().getCompanyRecruiterEmail()));
        stateField.setText(signInResponse.getEmployerDetails().getCompanyState());
        cityField.setText(signInResponse.getEmployerDetails().getCompanyCity());
        addressField.setText(signInResponse.getEmployerDetails().getCompanyAddr());

        // The map hint is hidden only when a non-empty address was prefilled.
        if (!(addressField.getText() == null || addressField.getText().toString().equalsIgnoreCase("")))
            locationHint.setVisibility(View.GONE);
    }

    /**
     * Wires the permission listener, starts the permission flow, fills the state and city
     * dropdowns from the stored defaults, prefills saved data, and then attaches the address
     * autocomplete watcher.
     */
    private void setupForm(){
        // Assigned before requestPermissions below, which passes this listener to TedPermission.
        permissionListener = new com.gun0912.tedpermission.PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // A grant turns the location flow on, which lets onResume and onMapReady restart
                // updates later.
                locationEnabled = true;
                checkLocationSettings();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {


                // With location granted (another permission denied) this goes on to the settings
                // check. A location denial is not asked again.
                if (hasLocationPermission())
                    requestPermissions();

            }
        };

        requestPermissions();

        // The app defaults JSON is read as a CityResponse, and its city list feeds both dropdowns.
        cityResponse = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);

        cities = new ArrayList<>();
        cities.addAll(cityResponse.getCities());

        stateNames.clear();

        // Collects each state name once. For example, cities A and B in state X and city C in
        // state Y give stateNames [X, Y]. contains is a linear scan, so the cost grows with cities
        // times states.
        for (CityResponse.City city : cities) {
            if (!stateNames.contains(city.getStateName())) {
                stateNames.add(city.getStateName());
            }
        }

        stateAdapter = new ArrayAdapter(getApplicationContext(), R.layout.dialog_spinner_item, stateNames);
        stateField.setAdapter(stateAdapter);
        // State suggestions appear after one typed character. City suggestions appear after two.
        stateField.setThreshold(1);

        // ArrayAdapter shows each City through its toString, and the click handler reads getName
        // from the chosen item.
        cityAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.dialog_spinner_item, cities);
        cityField.setAdapter(cityAdapter);
        cityField.setThreshold(2);

        // Prefilling runs before the TextWatcher is attached, so setting the saved address here
        // does not fire an autocomplete request.
        fillExistingData();

     addressField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Every text change checks the network first. Without a network, a dialog is shown
                // and no request is sent.
                if (!NetworkUtils.isNetworkAvailable(EmployerProfileActivityThree.this)) {
                    Dialogs.showNoInternetDialog(EmployerProfileActivityThree.this);
                    return;
                }

                // Place autocomplete suggestions for the typed address
                String input = s.toString().replace(" ", "%20");
                // Only spaces are escaped, to %20, and the rest of the typed text goes into the
                // query unchanged. One request goes out per edit, so typing "Main St" one letter
                // at a time sends seven.
                dataManager.get(ApiUrls.MAPS_URL + "maps/api/place/autocomplete/json?key=YOUR_MAPS_API_KEY&input=" + input, null, new ResponseCallback() {
                    @Override
                    public void onError(Throwable throwable, String error, int statusCode) {
                        // The error dialog offers two actions: one only dismisses it, and the
                        // other dismisses it and closes this screen.
                        Dialogs.showConfirmDialog(EmployerProfileActivityThree.this, getString(R.string.app_name), error + "", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        }, false);
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.e("TAG", response + "");
                        // New lists are created for each response. The item click handler reads
                        // the place from the adapter it was set with, which is the one shown.
                        placeIds = new ArrayList<>();
                        placeNames = new ArrayList<>();
                        PlaceSearchResponse placeSearchResponse = new Gson().fromJson(response, PlaceSearchResponse.class);
                        // The adapter is replaced only for status "OK" with at least one
                        // prediction. Any other reply leaves the previous suggestions in place.
                        if (placeSearchResponse.getStatus().equals("OK")) {
                            if (placeSearchResponse.getPredictions().size() > 0) {
                                for (PlacePrediction placePrediction : placeSearchResponse.getPredictions()) {
                                    // placeIds and placeNames are filled in the same order, so
                                    // index i in both refers to the same prediction. Only the
                                    // names are shown.
                                    placeIds.add(placePrediction.getPlaceId());
                                    placeNames.add(placePrediction.getDescription());
                                }

                                LocationSearchAdapter locationSearchAdapter = new LocationSearchAdapter(EmployerProfileActivityThree.this, R.layout.layout_inflater_location_search, placeNames);
                                addressField.setAdapter(locationSearchAdapter);

                                // The listener is set again for every response, so it always reads
                                // from the adapter created just above.
                                addressField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                                        NetworkUtils.hideKeyboard(EmployerProfileActivityThree.this, addressField);
                                        // The adapter item at the tapped position is the
                                        // prediction description that was displayed.
                                        selectedPlace = locationSearchAdapter.getItem(position);
                                        // Geocode the chosen place and move the map marker there
                                        dataManager.get(ApiUrls.MAPS_URL + "maps/api/geocode/json?key=YOUR_MAPS_API_KEY&address=" + selectedPlace.replace(" ", "%20"), null, new ResponseCallback() {
                                            @Override
                                            public void onSuccess(String response) {
                                                Log.e("TAG", response + "");
                                                GeocodeResponse geocodeResponse = new Gson().fromJson(response, GeocodeResponse.class);
                                                // Only the first geocode result is used, and an
                                                // empty result list leaves the coordinates and the
                                                // map unchanged.
                                                if (geocodeResponse.getStatus().equals("OK") && geocodeResponse.getResults().size() > 0) {

                                                    double latitude = geocodeResponse.getResults().get(0).getGeometry().getLocation().getLat();
                                                    double longitude = geocodeResponse.getResults().get(0).getGeometry().getLocation().getLng();

                                                    // The outer fields take the new coordinates as
                                                    // strings, replacing the saved ones.
                                                    // buildRequestParams sends these values.
                                                    EmployerProfileActivityThree.this.latitude = String.valueOf(latitude);
                                                    EmployerProfileActivityThree.this.longitude = String.valueOf(longitude);


                                                    googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);
                                                    MarkerOptions markerOptions = new MarkerOptions();

                                                    markerOptions.position(new LatLng(latitude, longitude));
                                                    // The map is cleared before the marker is added, so
                                                    // only one pin is ever shown.
                                                    googleMap.clear();
                                                    markerOptions.icon(createMarkerIcon(EmployerProfileActivityThree.this, R.drawable.ic_location_pin));
                                                    // Zoom level 17 frames the picked point closely. The
                                                    // same level is used in onMapReady.
                                                    googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latitude, longitude), 17));
                                                    googleMap.addMarker(markerOptions);

                                                }
                                            }

                                            // Geocode failures are ignored, so the previous
                                            // coordinates and marker stay as they were.
                                            @Override
                                            public void onError(Throwable throwable, String error, int statusCode) {
                                            }
                                        });
                                    }
                                });
                            }
                        }
                    }
                });

                s.length();
            }
        });

    }

    private void setupClickListeners() {

        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Submission happens only after every check in validateForm passes. A failed check
                // either marks a field or closes the screen.
                if (validateForm()) {
                    submitProfile();
                }
            }
        });

        cityField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Records the tapped city name. validateForm later overwrites city with whatever
                // text is in the field.
                city = cityAdapter.getItem(position).getName();
            }
        });

        stateField.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a state clears the city text, so a city from the previous state is not
                // left in the field.
                state = stateAdapter.getItem(position);
                cityField.setText("");
            }
        });
    }


    /**
     * A new request is built on every call. Callers are the permission grant, onResume, an
     * already-granted permission, a successful settings resolution and onMapReady.
     */
    private void  checkLocationSettings() {
        // Asks for high-accuracy fixes every 10 seconds, and no more often than every 5 seconds.
        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        final LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);


        // The check runs asynchronously. Listeners registered with the activity are removed when
        // it stops, so they do not fire into a stopped screen.
        Task<LocationSettingsResponse> task = settingsClient.checkLocationSettings(builder.build());

        task.addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
            @Override
            @SuppressLint("MissingPermission")
            public void onSuccess(LocationSettingsResponse locationSettingsResponse) {

                Log.i(TAG, "All location settings are satisfied.");
                locationEnabled = true;
                // Updates go to locationCallback, which exists only once onMapReady has run;
                // onMapReady checks again and starts them when the map comes later.
                if (locationCallback != null)
                    fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.myLooper());
            }
        });

        task.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(Exception e) {
                // The failure is cast to ApiException to read its status code.
                int statusCode = ((ApiException) e).getStatusCode();

                switch (statusCode) {
                    // Shows the system dialog for turning location on. The user's answer returns
                    // to onActivityResult with request code 100.
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade " +
                                "location settings ");

                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(EmployerProfileActivityThree.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    // Settings that cannot be resolved here are only logged, and no updates are
                    // requested.
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.";
                        Log.e(TAG, errorMessage);

                }
            }
        });
    }

    /**
     * Sends the completed profile after a network check and routes the user based on the reply.
     */
    private void submitProfile() {

        if (!NetworkUtils.isNetworkAvailable(EmployerProfileActivityThree.this)) {
            Dialogs.showNoInternetDialog(EmployerProfileActivityThree.this);
            return;
        }

        // The progress dialog is dismissed in both the success and the error callbacks.
        progressDialog.show();


        dataManager.post(ApiUrls.REC_REGISTER_URL, buildRequestParams(), new ResponseCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e(TAG, response + "");

                final EmployerAuthResponse authResponse = new Gson().fromJson(response, EmployerAuthResponse.class);
                // On code 200 the raw reply replaces the stored registration, OTP is marked
                // verified, and the returned invite code is saved. Any other code only shows a
                // toast.
                if (authResponse.getCode() == 200) {

                    getJobApp().getPreferences().setRegister(response);
                    getJobApp().getPreferences().setOtpVerified(true);
                    getJobApp().getPreferences().setMyInviteCode(authResponse.getEmployerDetails().InviteCode);

                    Dialogs.showMessageWithListener(EmployerProfileActivityThree.this, authResponse.message + "", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Status "0" leads to the review screen, and any other status leads to
                            // home. Both intents clear the task, so Back does not return to
                            // registration.
                            if (authResponse.getEmployerDetails().Status.equalsIgnoreCase("0")) {
                                Intent intent = new Intent(EmployerProfileActivityThree.this, NewEmpReviewActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(EmployerProfileActivityThree.this, HomeActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                                finish();
                            }

                        }
                    }, false);
                } else {

                    Toast.makeText(EmployerProfileActivityThree.this, "Error Occurred Please try again", Toast.LENGTH_SHORT).show();

                }

                progressDialog.dismiss();


            }

            @Override
            public void onError(Throwable throwable, String error, int statusCode) {
                Log.e(TAG, error + "");
                Toast.makeText(EmployerProfileActivityThree.this, error + "", Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
            }
        });

    }

    /**
     * Builds the form from field text, values from the earlier steps and stored preferences.
     * Appending "" turns a null value into the text "null". Any exception is caught, and the
     * params collected up to that point are still returned.
     */
    private RequestParams buildRequestParams() {

        RequestParams requestParams = new RequestParams();

        try {

            EmployerAuthResponse employerAuthResponse = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
            requestParams.put("accessToken", getJobApp().getPreferences().getAccessToken() + "");
            requestParams.put("mobile", employerAuthResponse.getEmployerDetails().getCompanyRecruiterMobileNo() + "");
            requestParams.put("recname", recruiterName + "");
            requestParams.put("recWebUrl", webUrlField.getText().toString() + "");
            requestParams.put("recCity", city + "");
            requestParams.put("recState", state + "");
            requestParams.put("recCmpName", companyName + "");
            requestParams.put("recindustry", industry + "");
            requestParams.put("recEmail", emailField.getText().toString() + "");
            // The category is always sent as "-".
            requestParams.put("reccategory", "-");
            requestParams.put("recdesignation", designation + "");
            requestParams.put("recAddress", address + "");
            requestParams.put("recLatitude", latitude + "");
            requestParams.put("recLongitude", longitude + "");

            // When profileImage is a valid URL, only the file name guessed from it is sent.
            // Otherwise an empty string is sent.
            if (URLUtil.isValidUrl(profileImage) && !URLUtil.guessFileName(profileImage, null, null).isEmpty()) {
                requestParams.put("profileImage", URLUtil.guessFileName(profileImage, null, null));
            } else {
                requestParams.put("profileImage", "");
            }

            requestParams.put("appVersion", 55);
            requestParams.put("foundedYear", foundedYear);
            requestParams.put("empCount", employeeCount);

            // When profileImage is a path to an existing local file, the file itself is attached
            // as userImage. Otherwise an empty string is sent.
            if (profileImage != null && profileImage.length() > 0 && new File(profileImage).isFile()) {
                requestParams.put("userImage", new File(profileImage));
            } else {
                requestParams.put("userImage", "");
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return requestParams;
    }

    /**
     * Copies the state, city and address text first, so typed values count even without a dropdown
     * pick. Checks run in order and the first failure stops them. The five checks on values from
     * the earlier steps show a toast and close this screen, while the checks on this screen's
     * fields set an error on the field and focus it.
     */
    private boolean validateForm() {
        state = stateField.getText().toString();
        city = cityField.getText().toString();
        address = addressField.getText().toString();

        if (StringUtils.isNullOrEmpty(profileImage)) {
            Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (companyName.length() == 0) {
            Toast.makeText(this, "Enter Company Name", Toast.LENGTH_SHORT).show();
            finish();
            return false;

        } else if (StringUtils.isNullOrEmpty(industry)) {
            Toast.makeText(this, "Select Industry", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (recruiterName.length() == 0) {
            Toast.makeText(this, "Enter Recruiter Name", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        }  else if (StringUtils.isNullOrEmpty(designation)) {
            Toast.makeText(this, "Select Designation", Toast.LENGTH_SHORT).show();
            finish();
            return false;
        } else if (emailField.getText().toString().length() == 0) {
            emailField.setError("Enter Email ");
            emailField.requestFocus();
            return false;
        } else if (!StringUtils.isValidEmail(emailField.getText().toString())) {
            emailField.setError("Enter Valid Email");
            emailField.requestFocus();
            return false;
        } else if (!emailField.getText().toString().matches("[a-zA-Z0-9._-]+@[a-zA-Z0-9-]+(\\.[a-zA-Z0-9-]+)+")) {
            emailField.setError("Invalid Email Address");
            emailField.requestFocus();
            return false;
        } else if (webUrlField.getText().toString().length() == 0) {
            webUrlField.setError("Enter Website Url");
            webUrlField.requestFocus();
            return false;
        } else if (!StringUtils.isValidUrl(webUrlField.getText().toString())) {
            webUrlField.setError("Enter Valid Website Url");
            webUrlField.requestFocus();
            return false;
        } else if (state.length() == 0) {
            stateField.setError("Enter State");
            stateField.requestFocus();
            return false;
        } else if (city.length() == 0) {
            cityField.setError("Enter City");
            cityField.requestFocus();
            return false;
        } else if (address.length() == 0) {
            addressField.setError("Enter Address");
            addressField.requestFocus();
            return false;
        }
        return true;
    }

    /**
     * Marks all three step segments as done and hides the skip link, since this is the last step.
     */
    public void setupStepBar() {
        LinearLayout llStepsViewBar = findViewById(R.id.ll_steps_view_bar);
        TextView stepHeadingText = llStepsViewBar.findViewById(R.id.step_heading_tv);
        TextView tvSkip = llStepsViewBar.findViewById(R.id.tv_skip);
        stepHeadingText.setText(getResources().getString(R.string.step3));
        View viewOne = llStepsViewBar.findViewById(R.id.v_step_one);
        View viewTwo = llStepsViewBar.findViewById(R.id.v_step_two);
        View viewThree = llStepsViewBar.findViewById(R.id.v_step_three);

        viewOne.setBackgroundResource(R.drawable.view_bg_done_left);
        viewTwo.setBackgroundResource(R.drawable.view_bg_done_center);
        viewThree.setBackgroundResource(R.drawable.view_bg_done_right);

        tvSkip.setVisibility(View.GONE);
    }

    /**
     * Removes updates from locationCallback. Callers must make sure the callback exists, as
     * onPause does.
     */
    public void stopLocationUpdates() {
        fusedLocationClient.removeLocationUpdates(locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Stores the map and creates the location callback. Each location result redraws a single
     * marker, and saved coordinates take precedence, so once coordinates exist the pin no longer
     * follows the device.
     */
    @Override
    public void onMapReady(GoogleMap map) {
        googleMap = map;
        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                // The latest fix is kept even when the saved coordinates decide where the marker
                // goes.
                currentLocation = locationResult.getLastLocation();

                googleMap.setMapType(GoogleMap.MAP_TYPE_TERRAIN);

                MarkerOptions markerOptions = new MarkerOptions();


                LatLng latLng;

                // Prefer the saved coordinates; fall back to the device location
                if (latitude == null || longitude==null||latitude.isEmpty()||longitude.isEmpty()||latitude.equals("null")||longitude.equals("null")) {
                     latLng = new LatLng(currentLocation.getLatitude(),currentLocation.getLongitude());
                }else {
                    latLng = new LatLng(Double.parseDouble(latitude),Double.parseDouble(longitude));
                }

                markerOptions.position(latLng);
                googleMap.clear();
                markerOptions.icon(createMarkerIcon(EmployerProfileActivityThree.this, R.drawable.ic_location_pin));
                googleMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 17));
                googleMap.addMarker(markerOptions);
            }
        };
        // If permission or settings already succeeded before the map arrived, updates start now,
        // because the earlier success found no callback to use.
        if (locationEnabled)
            checkLocationSettings();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 is the request code used to start the settings resolution. Declining it closes this
        // screen.
        if (requestCode == 100) {
            if (resultCode == Activity.RESULT_OK) {
                checkLocationSettings();
            } else {
                finish();
            }
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The map is requested asynchronously first. The extras are then read, and the views are
        // bound before setupForm fills them.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emp_reg_three);
        activity = EmployerProfileActivityThree.this;
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        // These extras come from the earlier registration steps, and a missing extra leaves its
        // field null.
        industry = getIntent().getStringExtra("EMP_INDUSTRY");
        profileImage = getIntent().getStringExtra("EMP_PROFILE_IMAGE");
        designation = getIntent().getStringExtra("EMP_DESIGNATION");
        companyName = getIntent().getStringExtra("EMP_COMPANY_NAME");
        recruiterName = getIntent().getStringExtra("EMP_RECRUITER_NAME");
        employeeCount = getIntent().getStringExtra("EMP_EMP_COUNT");
        foundedYear = getIntent().getStringExtra("EMP_FOUNDED_YEAR");
        bindViews();
        initLocationClients();
        setupForm();
        setupStepBar();
        setupClickListeners();

    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates are removed only when the location flow was enabled and the map has made the
        // callback. onResume restarts them through checkLocationSettings.
        if(locationEnabled && locationCallback != null) {
            // Updates are removed only when the flow is enabled and the callback exists.
            stopLocationUpdates();
        }
    }
    @Override
    public void onResume() {
        super.onResume();

        // Restarts the settings check, and with it the updates, only when the flow was enabled and
        // fine location is still granted. On the first resume locationEnabled is normally still
        // false.
        if(locationEnabled && hasLocationPermission()){
            checkLocationSettings();
        }

    }

}
