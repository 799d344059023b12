/*
 * Runs the employer profile screen: it fills a form from the stored registration JSON, lets the
 * user change it and posts it to the profile endpoint. onCreate binds the views, builds the
 * location request, loads pick lists from the stored app defaults JSON, fills the form and then
 * wires the listeners. A one-time location fix sets up a 20 km Places autocomplete box, and a
 * picked place fills latitude and longitude. Picking an image runs camera or gallery, then
 * compression, then cropping, which sets selectedImages and profileImageUrl. The String fields are
 * shared state: list listeners, populateProfile and validateInput write them, and
 * buildRequestParams reads them. A successful response replaces the stored registration and opens
 * the next screen.
 */
package com.lorlavik.jobapp.activity.employer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.PlaceBuffer;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.gson.Gson;
import com.google.maps.android.SphericalUtil;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;
import com.lorlavik.jobapp.HomeActivity;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.ui.DrawableClickListener;
import com.lorlavik.jobapp.ui.MyAutoCompleteTextView;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.FilePathResolver;
import com.lorlavik.jobapp.utils.ImageResizer;
import com.lorlavik.jobapp.utils.LocationHelper;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;
import com.lorlavik.jobapp.utils.TempImageFiles;
import com.loopj.android.http.RequestParams;
import com.rengwuxian.materialedittext.MaterialAutoCompleteTextView;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.soundcloud.android.crop.Crop;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the GoogleApiClient connection interfaces because setupPlacesAutocomplete passes this
 * activity as the failure listener and the connection callbacks of the Places client.
 */
public class EmployerProfileActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleApiClient.ConnectionCallbacks {

    private CircleImageView profileImageView;
    private MyAutoCompleteTextView addressView;
    private Button submitButton;
    private MaterialEditText recruiterNameEdit, companyNameEdit, emailEdit, websiteEdit;
    private MaterialAutoCompleteTextView stateView;
    private MaterialAutoCompleteTextView cityView;
    private MaterialBetterSpinner industrySpinner;
    private MaterialAutoCompleteTextView designationView;

    /**
     * Holds the distinct state names taken from the city list in loadData, in first-seen order. It
     * is cleared before each rebuild so names are not listed twice.
     */
    private ArrayList<String> stateNames = new ArrayList<>();
    private CityResponse masterData;
    /**
     * Set true once location permission is granted or the settings check passes. onPause stops
     * updates and onResume re-checks settings only while it is true. A declined settings dialog
     * (request 100 cancelled) clears it.
     */
    private Boolean locationRequested = false;
    /**
     * Guards setupPlacesAutocomplete so the LocationHelper callback builds the adapter and the
     * auto-managed API client only once, even if it delivers several fixes.
     */
    private boolean boundsSet = false;
    private FusedLocationProviderClient locationClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private SettingsClient settingsClient;
    private LocationSettingsRequest settingsRequest;
    /**
     * Replaced by each result that locationCallback receives while updates are running.
     */
    private Location lastLocation;
    /**
     * The values sent by buildRequestParams. populateProfile seeds them from the stored profile,
     * list listeners update them, and validateInput overwrites state, city, address, industry and
     * designation with the view text just before submit. latitude and longitude change only
     * through the stored profile or a picked place.
     */
    private String latitude, longitude, state, city, profileImageUrl, address, category, industry,designation;
    private GoogleApiClient apiClient;
    ArrayAdapter<CityResponse.City> cityAdapter;
    ArrayAdapter<CityResponse.CategoryOption> categoryAdapter;
    ArrayAdapter<CityResponse.Designation> designationAdapter;
    ArrayAdapter<String> stateAdapter;
    private PlacesAutoCompleteAdapter placesAdapter;
    /**
     * categoryItems is a second list holding the same options as categoryList. It backs
     * categoryAdapter.
     */
    private ArrayList<CityResponse.CategoryOption> categoryList, categoryItems;
    private ArrayList<CityResponse.Category> industryList;
    private ArrayList<CityResponse.Designation> designationList;
    private ArrayList<CityResponse.City> cityList;
    PermissionListener permissionListener;

    /**
     * Starts an asynchronous Places details lookup for the picked prediction. The address text is
     * captured at once, but latitude and longitude arrive later in placeResultCallback. Until that
     * callback succeeds, the previous coordinates stay in place.
     */
    private AdapterView.OnItemClickListener placeClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            final PlacesAutoCompleteAdapter.PlacePrediction place = placesAdapter.getItem(i);
            final String placeId = String.valueOf(place.placeId);
            Log.i("", "Selected: " + place.description);
            PendingResult<PlaceBuffer> placeResult = Places.GeoDataApi.getPlaceById(apiClient, placeId);
            placeResult.setResultCallback(placeResultCallback);
            address = addressView.getText().toString();
            Log.i("", "Fetching details for ID: " + place.placeId);
        }
    };

    private ResultCallback<PlaceBuffer> placeResultCallback = new ResultCallback<PlaceBuffer>() {
        @Override
        public void onResult(PlaceBuffer places) {
            // A failed query or an empty buffer returns early. latitude and longitude then keep
            // their earlier values, which may come from the stored profile.
            if (!places.getStatus().isSuccess()) {
                Log.e("", "Place query did not complete. Error: " + places.getStatus().toString());
                return;
            }

            if (places.getCount() <= 0) {
                Log.e("Connection", "Places empty");
                return;
            }

            // Only the first place is used. Each coordinate is stored as a string through
            // concatenation, so for example 12.5 becomes "12.5".
            final Place place = places.get(0);
            latitude = place.getLatLng().latitude + "";
            longitude = place.getLatLng().longitude + "";
        }
    };

    /**
     * Paths of the chosen image. Only index 0 is ever compressed, cropped or uploaded.
     */
    private String[] selectedImages = null;

    /**
     * The left menu icon is shown, with a back arrow, only when the intent carries the FROM_MENU
     * extra. Both right-hand icons are always hidden.
     */
    private void setupToolbar() {
        showTitle("Profile");

        if (getIntent().hasExtra("com.lorlavik.jobapp.FROM_MENU")) {
            showMenuIcon(R.drawable.icons_back_white);
            setMenuVisibility(View.VISIBLE);
        } else {
            setMenuVisibility(View.GONE);
        }

        setRightFirstVisibility(View.GONE);
        setRightSecondVisibility(View.GONE);
    }

    /**
     * If fine location is already granted, this goes straight to the settings check. Otherwise
     * camera, storage and both location permissions are asked for together. A denial with location
     * granted lands back here through permissionListener.
     */
    private void requestPermissions() {
        if (hasLocationPermission()) {
            checkLocationSettings();
        } else {
            TedPermission.create()
                    .setPermissionListener(permissionListener)
                    .setRationaleTitle(R.string.app_name)
                    .setRationaleMessage("")
                    .setDeniedTitle("Permission denied")
                    .setDeniedMessage(
                            "If you reject permission,you can not use this service\n\n" +
                                    "Please turn on permissions at [Setting] > [Permission]")
                    .setGotoSettingButtonText("")
                    .setPermissions(Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION)
                    .check();
        }
    }

    private boolean hasLocationPermission() {
        // Only fine location is checked, although coarse is requested too.
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Re-reads the stored registration JSON only to get the recruiter mobile number. Each value is
     * concatenated with "", so a null field is sent as the string "null". For example, latitude is
     * null when the stored profile had none and no place was picked.
     */
    private RequestParams buildRequestParams() {
        RequestParams params = new RequestParams();

        // Any exception is printed and swallowed. The params added before the failing line are
        // still returned and posted.
        try {
            EmployerAuthResponse response = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);

            params.put("accessToken", getJobApp().getPreferences().getAccessToken() + "");
            params.put("mobile", response.getEmployerDetails().getCompanyRecruiterMobileNo() + "");
            params.put("recname", recruiterNameEdit.getText().toString() + "");
            params.put("recWebUrl", websiteEdit.getText().toString() + "");
            params.put("recCity", city + "");
            params.put("recState", state + "");
            params.put("recCmpName", companyNameEdit.getText().toString() + "");
            params.put("recindustry", industry + "");
            params.put("recEmail", emailEdit.getText().toString() + "");
            params.put("reccategory", category + "");
            params.put("recdesignation", designation + "");
            params.put("recAddress", address + "");
            params.put("recLatitude", latitude + "");
            params.put("recLongitude", longitude + "");
            params.put("profileImage", profileImageUrl + "");
            params.put("appVersion", 55);
            params.put("foundedYear", foundedYearEdit.getText().toString());
            params.put("empCount", employeeCountEdit.getText().toString());

            // The image file is attached only when one was picked on this screen. Otherwise only
            // the profileImage file name derived in populateProfile is sent.
            if (selectedImages != null && selectedImages.length > 0)
                params.put("userImage", new File(selectedImages[0]));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return params;
    }

    /**
     * Runs for any crop result code. Because startCrop writes the crop back over its input file,
     * the output URI path is the same compressed file. Setting profileImageUrl to its name lets
     * validateInput's image check pass. A cancelled crop leaves profileImageUrl unchanged, while
     * selectedImages still holds the path set before cropping.
     */
    private void handleCropResult(int resultCode, Intent result) {
        if (resultCode == Activity.RESULT_OK && result != null) {
            final Uri resultUri = Crop.getOutput(result);
            selectedImages = new String[]{resultUri.getPath()};

            File file = new File(selectedImages[0]);

            if (file.exists()) {
                profileImageUrl = file.getName();
                RequestCreator picassoRequest = Picasso.get()
                        .load(file).placeholder(R.drawable.icons_profile);

                picassoRequest.into(profileImageView);
            }
        } else if (resultCode == Crop.RESULT_ERROR) {
            // Crop.RESULT_ERROR carries the failure inside the result intent, and its message is
            // shown as a toast.
            Toast.makeText(this, Crop.getError(result).getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Declared here but bound in bindViews together with the other form fields.
     */
    private MaterialEditText foundedYearEdit, employeeCountEdit;
    /**
     * Must run before any other setup step, because every later step reads or writes these views.
     */
    private void bindViews() {
        designationView = findViewById(R.id.spn_designation);
        industrySpinner = findViewById(R.id.spn_industry);
        profileImageView = findViewById(R.id.img_profile);
        submitButton = findViewById(R.id.btn_submit);
        recruiterNameEdit = findViewById(R.id.edt_rec_name);
        companyNameEdit = findViewById(R.id.edt_cmp_name);
        emailEdit = findViewById(R.id.edt_rec_email);
        websiteEdit = findViewById(R.id.edt_rec_web_url);
        addressView = findViewById(R.id.edt_rec_map);
        stateView = findViewById(R.id.spn_state);
        cityView = findViewById(R.id.spn_city);

        foundedYearEdit = findViewById(R.id.edt_founded_year);
        employeeCountEdit = findViewById(R.id.edt_emp_count);
    }

    /**
     * Builds the fused location client, a callback that keeps the latest fix, and a high-accuracy
     * request. The request asks for updates every 10 s and accepts them no more often than every 5
     * s. settingsRequest wraps the request for checkLocationSettings. This must run before
     * loadData, because requestPermissions can call checkLocationSettings straight away.
     */
    private void setupLocation() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        settingsClient = LocationServices.getSettingsClient(this);

        locationCallback = new LocationCallback() {
            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                lastLocation = locationResult.getLastLocation();
            }
        };

        locationRequested = false;

        locationRequest = new LocationRequest();
        locationRequest.setInterval(10000);
        locationRequest.setFastestInterval(5000);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(locationRequest);

        settingsRequest = builder.build();
    }

    /**
     * Builds the autocomplete adapter, biased to the given bounds, and a Places GeoData client.
     * enableAutoManage ties the client to this activity's lifecycle under id 0 and sends failures
     * to onConnectionFailed. The adapter gets the client only in onConnected. boundsSet stops a
     * second build, because auto-managing a second client with the same id throws
     * IllegalStateException.
     */
    private void setupPlacesAutocomplete(LatLngBounds bounds) {
        AutocompleteFilter.Builder filterBuilder = new AutocompleteFilter.Builder();
        filterBuilder.setTypeFilter(1005);
        AutocompleteFilter filter = filterBuilder.build();
        addressView.setOnItemClickListener(placeClickListener);
        placesAdapter = new PlacesAutoCompleteAdapter(this, android.R.layout.simple_list_item_1, bounds, filter);
        addressView.setAdapter(placesAdapter);
        GoogleApiClient.Builder builder = new GoogleApiClient.Builder(this);
        builder.addApi(Places.GEO_DATA_API);
        builder.enableAutoManage(this, 0, this);
        builder.addConnectionCallbacks(this);
        apiClient = builder.build();
        boundsSet = true;
    }

    /**
     * Creates a temp image file and passes it to the camera as the output target. Before Android N
     * it uses a file URI; from N on it uses a FileProvider URI whose authority is the package name
     * plus ".provider". Request code 201 is handled in onActivityResult, which finds the photo
     * again through TempImageFiles rather than through this path.
     */
    private void launchCamera() {
        String filePath = TempImageFiles.createImageFile(this)
                .getAbsolutePath();

        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Uri mImageUri = Uri.fromFile(new File(filePath));
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri);
        } else {

            File photoFile = new File(filePath);

            // Wrap File object into a content provider
            // required for API >= 24
            Uri photoURI = FileProvider.getUriForFile(getApplicationContext(),
                    getApplicationContext().getPackageName() + ".provider",
                    photoFile);

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
        }

        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivityForResult(cameraIntent, 201);
    }

    /**
     * Multiple selection is allowed, but onActivityResult later keeps only the first path. Request
     * code 200 matches the gallery case in onActivityResult.
     */
    private void openGallery() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(Intent.createChooser(intent, "Choose Image"), 200);
    }

    /**
     * Builds a list dialog whose row 0 gets the camera icon and every other row the photo icon,
     * each with 15 dp padding. This only lines up with showImagePicker because that method puts
     * "Take Picture" first.
     */
    private static void showOptionsDialog(final Context context, final String[] items,
                                          String title, final DialogInterface.OnClickListener listener) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(context,
                android.R.layout.select_dialog_item,
                items) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View v = super.getView(position, convertView, parent);
                TextView tv = v.findViewById(android.R.id.text1);
                tv.setText(getItem(position));
                tv.setTextSize(16);

                if (position == 0) {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_camera, 0, 0, 0);
                    tv.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));
                } else {
                    tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_photo, 0, 0, 0);
                    tv.setCompoundDrawablePadding(NetworkUtils.dpToPx(context, 15));
                }

                return v;
            }
        };

        AlertDialog.Builder builder = Dialogs.createDialogBuilder(context);

        builder.setTitle(title);
        builder.setAdapter(adapter, listener);

        final AlertDialog dialog = builder.create();

        dialog.show();
    }

    private void showImagePicker() {
        String[] items = new String[]{
                "Take Picture",
                "Choose Image"
        };

        showOptionsDialog(this, items, "Job App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // Index 0 opens the camera. Any other index opens the gallery.
                if (i == 0) {
                    launchCamera();
                } else {
                    openGallery();
                }
            }
        });
    }

    /**
     * Fills the form from the stored registration JSON. profileImageUrl is reset to "" and then
     * set to the last path segment of the logo URL, but only if that segment contains a dot. For
     * example, "a/b/logo_7.png" gives "logo_7.png", while "a/b/" gives "" so validateInput still
     * asks for an image.
     */
    private void populateProfile() {
        EmployerAuthResponse response = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);

        if (!StringUtils.isEmpty(response.getEmployerDetails().getCompanyLogo())) {
            RequestCreator picassoRequest = Picasso.get()
                    .load(response.getEmployerDetails().getCompanyLogo())
                    .placeholder(R.drawable.icons_profile);

            picassoRequest.into(profileImageView);
        }

        profileImageUrl = "";

        if (!StringUtils.isEmpty(response.getEmployerDetails().getCompanyLogo())) {
            String url = response.getEmployerDetails().getCompanyLogo();
            url = url.substring(url.lastIndexOf('/') + 1, url.length());

            if (url.contains(".")) {
                profileImageUrl = url;
            }
        }

        // These three are converted from null to empty. City, state and address are set on the
        // views as they come, and latitude and longitude may stay null.
        industry = StringUtils.nullToEmpty(response.getEmployerDetails().getIndustry());
        category = StringUtils.nullToEmpty(response.getEmployerDetails().getCategory());
        designation = StringUtils.nullToEmpty(response.getEmployerDetails().getCompanyRecruiterDesignation());

        designationView.setText(designation);
        industrySpinner.setText(industry);

        latitude = response.getEmployerDetails().getCompanyLatitude();
        longitude = response.getEmployerDetails().getCompanyLongitude();

        companyNameEdit.setText(StringUtils.nullToEmpty(response.getEmployerDetails().getCompanyName()));
        recruiterNameEdit.setText(StringUtils.nullToEmpty(response.getEmployerDetails().getCompanyRecruiterName()));
        websiteEdit.setText(StringUtils.nullToEmpty(response.getEmployerDetails().getCompanyURL()));
        emailEdit.setText(StringUtils.nullToEmpty(response.getEmployerDetails().getCompanyRecruiterEmail()));
        cityView.setText(response.getEmployerDetails().getCompanyCity());
        stateView.setText(response.getEmployerDetails().getCompanyState());
        addressView.setText(response.getEmployerDetails().getCompanyAddr());

        foundedYearEdit.setText(StringUtils.nullToEmpty(response.getEmployerDetails().FoundedYear));
        employeeCountEdit.setText(StringUtils.nullToEmpty(response.getEmployerDetails().EmpCount));

        // The title gets the recruiter name only when that name is non-empty. Otherwise it stays
        // "Profile" from setupToolbar.
        if (!StringUtils.isEmpty(response.getEmployerDetails().getCompanyRecruiterName())) {
            showTitle("Profile - " + response.getEmployerDetails().getCompanyRecruiterName());
        }
    }

    /**
     * The dropdown rows use a different layout from the closed item view.
     */
    private void setupCategoryAdapter() {
        categoryAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                R.layout.dialog_spinner_item,
                categoryItems);

        categoryAdapter.setDropDownViewResource(R.layout.dialog_spinner_dropdown_item);
    }

    /**
     * permissionListener must be assigned before requestPermissions, because TedPermission is
     * handed the field as it is at that moment.
     */
    private void loadData() {
        permissionListener = new PermissionListener() {
            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // With location granted (another permission denied) this goes on to the settings
                // check. A location denial is not asked again.
                if (hasLocationPermission())
                    requestPermissions();
            }

            @Override
            public void onPermissionGranted() {
                // Setting the flag first lets onResume re-check settings after the user returns
                // from elsewhere.
                locationRequested = true;
                checkLocationSettings();
            }
        };

        requestPermissions();

        // Reset so the first fix from LocationHelper builds the autocomplete box.
        boundsSet = false;

        new LocationHelper(this, LocationHelper.LocationMode.LOCATION,
                new LocationHelper.LocationCallback() {
                    @Override
                    public void onLocation(Location location) {
                        // The box comes from four points, each 20 km from the fix at headings 0,
                        // 90, 180 and 270 degrees. It is therefore about 40 km across in each
                        // direction, centred on the user. Later fixes are ignored once boundsSet
                        // is true.
                        if (location != null && !boundsSet) {
                            LatLng center = new LatLng(location.getLatitude(), location.getLongitude());

                            final double radiusMeters = 20000.0;
                            LatLngBounds.Builder builder = new LatLngBounds.Builder();
                            builder.include(SphericalUtil.computeOffset(center, radiusMeters, 0.0));
                            builder.include(SphericalUtil.computeOffset(center, radiusMeters, 90.0));
                            builder.include(SphericalUtil.computeOffset(center, radiusMeters, 180.0));
                            builder.include(SphericalUtil.computeOffset(center, radiusMeters, 270.0));

                            LatLngBounds bounds = builder.build();

                            setupPlacesAutocomplete(bounds);
                        }
                    }
                });

        // The app defaults JSON supplies the category, industry, designation and city lists.
        masterData = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);
        categoryList = new ArrayList<>();
        categoryItems = new ArrayList<>();
        categoryList.addAll(masterData.getCategoryOptions());

        for (CityResponse.CategoryOption category : categoryList) {
            categoryItems.add(category);
        }

        industryList = new ArrayList<>();
        industryList.addAll(masterData.getCategories());
        designationList = new ArrayList<>();
        designationList.addAll(masterData.getDesignations());

        cityList = new ArrayList<>();
        cityList.addAll(masterData.getCities());
        cityAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                R.layout.dialog_spinner_item,
                cityList);

        cityView.setAdapter(cityAdapter);
        // Suggestions appear once two characters are typed. The same threshold is used for the
        // state and designation fields.
        cityView.setThreshold(2);

        stateNames.clear();

        // State names are collected from the cities, keeping first-seen order and skipping
        // repeats. For example, cities in S1, S2, S1 give [S1, S2].
        for (CityResponse.City city1 : cityList) {
            if (!stateNames.contains(city1.getStateName())) {
                stateNames.add(city1.getStateName());
            }
        }

        stateAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                R.layout.dialog_spinner_item,
                stateNames);

        stateView.setAdapter(stateAdapter);
        stateView.setThreshold(2);

        ArrayAdapter<CityResponse.Category> industryAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                R.layout.dialog_spinner_item,
                industryList);
        industrySpinner.setAdapter(industryAdapter);

        designationAdapter = new ArrayAdapter<>(
                getApplicationContext(),
                R.layout.dialog_spinner_item,
                designationList);
        designationAdapter.setDropDownViewResource(R.layout.dialog_spinner_dropdown_item);
        designationView.setAdapter(designationAdapter);
        designationView.setThreshold(2);

        // Runs after the adapters are attached, so the stored values are written into fields that
        // already have their lists.
        populateProfile();
        setupCategoryAdapter();
    }

    /**
     * Wires the image picker, the location icon on the address field, submit, and the selection
     * listeners that set the shared String fields.
     */
    private void setupListeners() {
        profileImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showImagePicker();
            }
        });

        addressView.setDrawableClickListener(new DrawableClickListener() {
            @Override
            public void onClick(DrawablePosition target) {
                // Only a tap on the right-hand drawable re-runs the settings check and location
                // updates. This path does not check permission first.
                switch (target) {
                    case RIGHT:
                        checkLocationSettings();
                        break;

                    default:
                        break;
                }
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (validateInput()) {
                    submitProfile();
                }
            }
        });

        industrySpinner.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Stores the industry id from the full list. validateInput later replaces industry
                // with the spinner text before submit, so the text is what gets sent.
                industry = industryList.get(position).getIndustryId();
            }
        });
        designationView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Designation and city read from the adapter rather than the list, because the
                // position refers to the filtered suggestions currently shown.
                designation = designationAdapter.getItem(position).toString();
            }
        });

        cityView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                city = cityAdapter.getItem(position).getName();
            }
        });

        stateView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                state = stateAdapter.getItem(position);
                // A new state clears the city text. The city suggestions themselves are not
                // narrowed to that state.
                cityView.setText("");
            }
        });
    }

    /**
     * Source and destination are the same file, so the crop overwrites the compressed image in
     * place. Crop.start uses Crop.REQUEST_CROP, which onActivityResult routes to handleCropResult.
     */
    private void startCrop(String imagePath) {
        Crop.of(Uri.fromFile(new File(imagePath)), Uri.fromFile(new File(imagePath)))
                .start(this);
    }

    /**
     * Checks the device settings against settingsRequest. On success it starts updates on the
     * calling thread's looper. RESOLUTION_REQUIRED opens the system dialog with request code 100.
     * SETTINGS_CHANGE_UNAVAILABLE and any other code are only logged or ignored.
     * requestPermissions and onResume check fine location before calling this.
     */
    private void checkLocationSettings() {
        Task<LocationSettingsResponse> locationSettingsResponseTask = settingsClient
                .checkLocationSettings(settingsRequest);
        locationSettingsResponseTask.addOnSuccessListener(this,
                new OnSuccessListener<LocationSettingsResponse>() {
                    @SuppressLint("MissingPermission")
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Log.i(TAG, "All location settings are satisfied.");

                        locationRequested = true;
                        locationClient.requestLocationUpdates(locationRequest, locationCallback,
                                Looper.myLooper());
                    }
                });

        locationSettingsResponseTask.addOnFailureListener(this, new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // The failure is cast to ApiException to read its status code, before the switch
                // picks the case.
                int statusCode = ((ApiException) e).getStatusCode();
                switch (statusCode) {
                    case CommonStatusCodes.RESOLUTION_REQUIRED:
                        Log.i(TAG, "Location settings are not satisfied. Attempting to upgrade location settings ");
                        try {
                            ResolvableApiException rae = (ResolvableApiException) e;
                            rae.startResolutionForResult(EmployerProfileActivity.this, 100);
                        } catch (IntentSender.SendIntentException sie) {
                            Log.i(TAG, "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        String errorMessage = "Location settings are inadequate, and cannot be " +
                                "fixed here. Fix in Settings.";
                        Log.e(TAG, errorMessage);
                }
            }
        });
    }

    /**
     * Stops early with a dialog when offline. The progress dialog is dismissed in both callbacks,
     * after the message dialog or toast.
     */
    private void submitProfile() {

        if (!NetworkUtils.isNetworkAvailable(this)) {
            Dialogs.showNoInternetDialog(this);
            return;
        }

        progressDialog.show();

        dataManager.post(ApiUrls.EMPLOYER_PROFILE,
                buildRequestParams(), new ResponseCallback() {
                    @Override
                    public void onError(Throwable throwable, String error, int statusCode) {
                        Log.e(TAG, error + "");
                        Toast.makeText(EmployerProfileActivity.this, "" + error, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }

                    @Override
                    public void onSuccess(String response) {
                        Log.e(TAG, response + "");
                        // Only code 200 counts as success. It replaces the stored registration
                        // with this response, marks the profile as updated and saves the invite
                        // code. Any other code shows a toast and keeps the user on the form.
                        EmployerAuthResponse authResponse = new Gson().fromJson(response, EmployerAuthResponse.class);
                        if(authResponse.getCode()==200){
                            getJobApp().getPreferences().setRegister(response);
                            getJobApp().getPreferences().setProfileUpdateStatus(true);
                            getJobApp().getPreferences().setMyInviteCode(authResponse.getEmployerDetails().InviteCode);
                            Dialogs.showMessageWithListener(EmployerProfileActivity.this, authResponse.message + "", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // After OK, employer Status "0" goes to the review screen and
                                    // any other status goes to home. finish() removes this screen
                                    // from the back stack either way.
                                    if(authResponse.getEmployerDetails().Status.equalsIgnoreCase("0")){
                                        startActivity(new Intent(EmployerProfileActivity.this, NewEmpReviewActivity.class));
                                        finish();
                                    }
                                    else {
                                        startActivity(new Intent(EmployerProfileActivity.this, HomeActivity.class));
                                        finish();
                                    }
                                }
                            }, false);
                        }
                        else {
                            Toast.makeText(EmployerProfileActivity.this, "Error Occurred Please try again", Toast.LENGTH_SHORT).show();
                        }
                        progressDialog.dismiss();
                    }
                });
    }

    /**
     * First copies the current view text into the shared fields, so the text typed last wins over
     * earlier list selections. Checks then run in a fixed order and stop at the first failure,
     * setting an error and focusing that field. For example, with an invalid email and an empty
     * employee count, only the count error is shown, because the count is checked before the email
     * format.
     */
    private boolean validateInput() {
        state = stateView.getText().toString();
        city = cityView.getText().toString();
        address = addressView.getText().toString();
        industry = industrySpinner.getText().toString();
        designation = designationView.getText().toString();

        // The image check comes first. It passes with a logo file name from populateProfile or
        // with a cropped image from handleCropResult.
        if (StringUtils.isEmpty(profileImageUrl)) {
            Toast.makeText(this, "Please Upload Profile Image", Toast.LENGTH_SHORT).show();
            return false;
        }
        else if (companyNameEdit.getText().toString().length() == 0) {
            companyNameEdit.setError("Enter Company Name");
            companyNameEdit.requestFocus();
            return false;
        }
        else if (!StringUtils.isAlphabetic(companyNameEdit.getText().toString())) {
            companyNameEdit.setError("Company Name: Only alphabets allowed");
            companyNameEdit.requestFocus();
            return false;
        }
        else if (companyNameEdit.getText().toString().length() > 75) {
            companyNameEdit.setError("Max 75 alphabets allowed");
            companyNameEdit.requestFocus();
            return false;
        }
        else if (foundedYearEdit.getText().toString().length() == 0) {
            foundedYearEdit.setError("Enter Founded Year");
            foundedYearEdit.requestFocus();
            return false;
        }
        else if (industrySpinner.getText().toString().length() == 0 || StringUtils.isEmpty(industry)) {
            industrySpinner.setError("Select Industry");
            industrySpinner.requestFocus();
            return false;
        }
        else if (recruiterNameEdit.getText().toString().length() == 0) {
            recruiterNameEdit.setError("Enter Recruiter Name");
            recruiterNameEdit.requestFocus();
            return false;
        }
        else if (!StringUtils.isAlphabetic(recruiterNameEdit.getText().toString())) {
            recruiterNameEdit.setError("Recruiter Name: Only alphabets allowed");
            recruiterNameEdit.requestFocus();
            return false;
        }
        else if (recruiterNameEdit.getText().toString().length() > 75) {
            recruiterNameEdit.setError("Recruiter Name: Max 75 alphabets allowed");
            recruiterNameEdit.requestFocus();
            return false;
        }
        else if (designationView.getText().toString().length() == 0 || StringUtils.isEmpty(designation)) {
            designationView.setError("Enter Designation");
            designationView.requestFocus();
            return false;
        }
        else if (emailEdit.getText().toString().length() == 0) {
            emailEdit.setError("Enter Email ");
            emailEdit.requestFocus();
            return false;
        }
        else if (employeeCountEdit.getText().toString().length() == 0) {
            employeeCountEdit.setError("Enter No. of Employee ");
            employeeCountEdit.requestFocus();
            return false;
        }
        else if (!StringUtils.isValidEmail(emailEdit.getText().toString())) {
            emailEdit.setError("Enter Valid Email");
            emailEdit.requestFocus();
            return false;
        }
        else if (state.length() == 0) {
            stateView.setError("Enter State");
            stateView.requestFocus();
            return false;
        }
       // Validate city
        else if (city.length() == 0) {
            cityView.setError("Enter City");
            cityView.requestFocus();
            return false;
        }
        //Validate website url
        else if (websiteEdit.getText().toString().length() == 0) {
            websiteEdit.setError("Enter Website Url");
            websiteEdit.requestFocus();
            return false;
        }

        // Validate website url format
        else if (StringUtils.isInvalidUrl(websiteEdit.getText().toString())) {
            websiteEdit.setError("Enter Valid Website Url");
            websiteEdit.requestFocus();
            return false;
        }

        // Validate address
        else if (address.length() == 0) {
            addressView.setError("Enter Address");
            addressView.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Only logs. The autocomplete adapter then never receives a client, because onConnected is not
     * called.
     */
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.e("Connection", "Failed");
    }

    /**
     * Reads clip data first, which holds multiple picks, then the single data URI. Each URI is
     * turned into a file path by FilePathResolver. When the intent has neither, it returns a
     * zero-length array.
     */
    public String[] extractSelectedPaths(Context context, Intent intent, boolean multiple) {
        ClipData clipData = intent.getClipData();
        String[] paths = new String[]{};

        if (clipData != null) {
            paths = new String[clipData.getItemCount()];
            for (int i = 0; i < clipData.getItemCount(); i++) {
                ClipData.Item item = clipData.getItemAt(i);
                Uri uri = item.getUri();
                paths[i] = FilePathResolver.getPath(context, uri);
            }
        } else if (intent.getData() != null) {
            paths = new String[]{FilePathResolver.getPath(context, intent.getData())};
        }

        return paths;
    }

    /**
     * Finishing here makes the toolbar's menu action close the screen instead of opening a drawer.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    /**
     * Takes the client away from the adapter until onConnected hands it back.
     */
    @Override
    public void onConnectionSuspended(int i) {
        if (placesAdapter != null) {
            placesAdapter.setGoogleApiClient(null);
        }
        Log.e("Connection", "onConnectionSuspended");
    }

    /**
     * Removes the callback from the fused client. The completion listener does nothing with the
     * result.
     */
    public void stopLocationUpdates() {
        locationClient.removeLocationUpdates(
                locationCallback)
                .addOnCompleteListener(this, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(@NonNull Task<Void> task) {

                    }
                });
    }

    /**
     * Three independent blocks. Request 100 is the settings dialog. Requests 200 and 201 are
     * handled only on RESULT_OK. The crop block runs for every result code so handleCropResult can
     * report errors. For example, a gallery pick is compressed to a new path, cropped in place,
     * then handled under Crop.REQUEST_CROP.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) {
            switch (resultCode) {
                case Activity.RESULT_OK:
                    Log.e(TAG, "User agreed to make required location settings changes.");
                    break;
                case Activity.RESULT_CANCELED:
                    Log.e(TAG, "User chose not to make required location settings changes.");
                    // A declined settings change clears the flag, so onResume stops re-asking and
                    // onPause skips stopping updates.
                    locationRequested = false;
                    break;
            }
        }

        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 200: {
                    selectedImages = extractSelectedPaths(this, data, true);
                    ImageResizer resizer = new ImageResizer(this);
                    // compressImage returns the path of the compressed copy, which replaces index
                    // 0 and is what gets cropped and uploaded.
                    selectedImages[0] = resizer.compressImage(selectedImages[0]);

                    File file = new File(selectedImages[0]);

                    if (file.exists()) {
                        startCrop(selectedImages[0]);
                    }

                    break;
                }

                case 201: {
                    // Picks up the newest temp image file created by launchCamera, because no path
                    // is carried through the camera intent result.
                    File file = TempImageFiles.getLatestImageFile(this);

                    if (file != null) {
                        String filePath = file.getAbsolutePath();
                        ImageResizer resizer = new ImageResizer(this);
                        filePath = resizer.compressImage(filePath);

                        selectedImages = new String[]{filePath};

                        file = new File(selectedImages[0]);

                        if (file.exists()) {
                            startCrop(selectedImages[0]);
                        }
                    }

                    break;
                }
            }
        }

        if (requestCode == Crop.REQUEST_CROP) {
            handleCropResult(resultCode, data);
        }
    }

    /**
     * The order matters. Views are bound first, setupLocation must come before loadData because
     * requestPermissions may check settings at once, and listeners come last so they see filled
     * fields and adapters.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_employer_profile);

        bindViews();
        setupLocation();
        setupToolbar();
        loadData();
        setupListeners();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Updates are stopped only when they may have been started, which is what the flag tracks.
        if (locationRequested) {
            stopLocationUpdates();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Restarts updates through the settings check, but only when they were requested before
        // and fine location is still granted.
        if (locationRequested && hasLocationPermission()) {
            checkLocationSettings();
        }
    }

    /**
     * Hands the connected client to the autocomplete adapter. Until then the adapter has none.
     */
    @Override
    public void onConnected(Bundle bundle) {
        if (placesAdapter != null) {
            placesAdapter.setGoogleApiClient(apiClient);
        }
        Log.e("Connection", "onConnected");
    }
}
