/*
 * Shows one company's location on an embedded Google map, with its name and address, and a button
 * that hands the coordinates to another app as a geo: URI. onCreate reads the employer id and, for
 * user type 1, up to two serialized employer objects from the arguments. onCreateView creates the
 * MapView, starts it and requests the map; onMapReady then picks the data source, fills the texts,
 * places a marker and zooms. For other user types the source is the registration JSON in
 * preferences instead. The shared field location is set only when coordinates are parsed, and the
 * direction button ignores taps while it is null.
 */
package com.lorlavik.jobapp.fragments.employer2;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.EmployerDetailsResponse;
import com.lorlavik.jobapp.model.EmployerListResponse;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import java.util.Locale;

import org.json.JSONObject;

public class EmployerMapFragment extends BaseFragment implements OnMapReadyCallback {


    /**
     * Filled from the "EMP_DETAILS" argument for user type 1 only; when it stays null, onMapReady
     * falls back to employerChatDetails.
     */
    private EmployerListResponse.Employer employerDetails;

    /**
     * Read from the "EMP_DETAILS_CHAT" argument; onMapReady consults it only when employerDetails
     * is null.
     */
    private EmployerDetailsResponse.EmployerDetails employerChatDetails;
    /**
     * Replaced in onCreate by the "EMP_ID" argument and sent as empId in the details request.
     */
    private String employerId = "";

    private MapView mapView;
    private GoogleMap googleMap;
    private TextView nameText;
    private TextView addressText;
    private FloatingActionButton directionButton;

    /**
     * Null until onMapReady parses coordinates; it is the only input of the direction intent.
     */
    LatLng location = null;

    //region API Code
    private StringEntity buildRequestBody() {
        // Builds the details request body from the access token, employerId and type "3". If
        // building fails, the exception is printed and null is returned, and the caller passes
        // that null on to postJson.
        StringEntity reqEntity = null;
        try {
            JSONObject json = new JSONObject();

            json.put("accessToken", getJobApp().getPreferences().getAccessToken());
            json.put("empId", employerId);
            json.put("type", "3");

            reqEntity = new StringEntity(json.toString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return reqEntity;
    }

    //endregion

    //region Private Functions
    private void initViews(View rootView){
        // onCreateView has already called mapView.onCreate, so the view can be started here before
        // the map is requested.
        mapView.onResume();

        try {
            // A failure here is only printed; the map is still requested below.
            MapsInitializer.initialize(getActivity().getApplicationContext());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The map arrives later through onMapReady, which fills the text views and the button
        // looked up below.
        mapView.getMapAsync(this);

        nameText = rootView.findViewById(R.id.txt_name);

        addressText = rootView.findViewById(R.id.txt_address);

        directionButton = rootView.findViewById(R.id.img_direction);

        // Only user type 1 asks the server for details; the response is logged and changes nothing
        // on screen.
        if(getJobApp().getPreferences().getUserType() == 1){
            loadEmployerDetails();
        }
    }

    private void setupDirectionClick(){
        directionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(location == null){
                    return;
                }

                // Locale.ENGLISH keeps '.' as the decimal separator, and %f prints six decimals,
                // so 12.5, 77.25 gives "geo:12.500000,77.250000".
                String uri = String.format(Locale.ENGLISH, "geo:%f,%f", location.latitude, location.longitude);
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
                startActivity(intent);
            }
        });

    }
    //endregion

    //region Load Details for Individual
    private void loadEmployerDetails(){
        // Without a network the request is skipped silently.
        if(!NetworkUtils.isNetworkAvailable(getBaseActivity())){
            return;
        }

        dataManager.postJson(ApiUrls.EMPLOYER_DETAILS, buildRequestBody(), new ResponseCallback() {
            @Override
            public void onError(Throwable error, String message, int code) {
                Log.e("Res", message);
            }

            @Override
            public void onSuccess(String jsonString) {
                Log.e("Res", jsonString);
            }
        });
    }

    //endregion

    //region Overridden Functions
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requires an arguments bundle; getArguments() returns null without one, and this line
        // would then throw.
        employerId = getArguments().getString("EMP_ID");
        if(getJobApp().getPreferences().getUserType() == 1) {
            try {
                // Each cast has its own try, so a missing or wrongly typed value leaves only that
                // field null.
                employerDetails = (EmployerListResponse.Employer) getArguments().getSerializable("EMP_DETAILS");
            }catch (Exception ex){
                ex.printStackTrace();
            }

            try{
                employerChatDetails = (EmployerDetailsResponse.EmployerDetails) getArguments().getSerializable("EMP_DETAILS_CHAT");
            }catch (Exception ex){
                ex.printStackTrace();
            }

        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // Hidden first; each branch shows it only after it accepts the coordinates.
        directionButton.setVisibility(View.GONE);
        if(employerDetails != null) {
            try {
                if(getJobApp().getPreferences().getUserType() == 1)
                {
                    // An empty latitude returns here, leaving the map blank, the texts unchanged
                    // and the button hidden.
                    if(StringUtils.isEmpty(employerDetails.getCompanyLatitude()))
                    {return;}
                    addressText.setText("" + employerDetails.getCompanyAddr());

                    nameText.setText("" + employerDetails.getCompanyName());

                    this.googleMap.clear();
                    // A value that is not a number makes parseDouble throw; the catch below prints
                    // it. The button stays hidden, because it is shown only after this line.
                    location = new LatLng(Double.parseDouble(employerDetails.getCompanyLatitude()),
                            Double.parseDouble(employerDetails.getCompanyLongitude()));
                    directionButton.setVisibility(View.VISIBLE);
                    this.googleMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title("" + employerDetails.getCompanyName()));
                }
                else {

                    // Other user types show their own company, taken from the registration JSON
                    // stored in preferences rather than from the arguments.
                    EmployerAuthResponse authUser = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
                    if(StringUtils.isEmpty(authUser.getEmployerDetails().getCompanyLongitude()))
                    {return;}
                    directionButton.setVisibility(View.VISIBLE);
                    addressText.setText("" + authUser.getEmployerDetails().getCompanyAddr());
                    nameText.setText("" + authUser.getEmployerDetails().getCompanyName());
                    this.googleMap.clear();

                    if(StringUtils.isEmpty(authUser.getEmployerDetails().getCompanyLongitude()))
                    {return;}
                    location = new LatLng(Double.parseDouble(authUser.getEmployerDetails().getCompanyLatitude()),
                                              Double.parseDouble(authUser.getEmployerDetails().getCompanyLongitude()));
                    this.googleMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title("" + authUser.getEmployerDetails().getCompanyName()));


                }
                // Jumps straight to zoom 17, then starts two animations; the timed zoomTo runs
                // last, over 2000 ms, so the view settles at level 17.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
                this.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            // Reached when no list employer was passed. For user type 1 a null employerChatDetails
            // makes its getter throw, and the catch below prints it.
            try {
                if(getJobApp().getPreferences().getUserType() == 1)
                {
                    if(StringUtils.isEmpty(employerChatDetails.getCompanyLatitude()))
                    {return;}
                    addressText.setText("" + employerChatDetails.getCompanyAddr());
                    nameText.setText("" + employerChatDetails.getCompanyName());
                    this.googleMap.clear();
                    location = new LatLng(Double.parseDouble(employerChatDetails.getCompanyLatitude()),
                            Double.parseDouble(employerChatDetails.getCompanyLongitude()));
                    directionButton.setVisibility(View.VISIBLE);
                    this.googleMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title("" + employerChatDetails.getCompanyName()));
                }

                else {

                    EmployerAuthResponse authUser = new Gson().fromJson(getJobApp().getPreferences().getRegister(), EmployerAuthResponse.class);
                    if(StringUtils.isEmpty(authUser.getEmployerDetails().getCompanyLongitude()))
                    {return;}
                    directionButton.setVisibility(View.VISIBLE);
                    addressText.setText("" + authUser.getEmployerDetails().getCompanyAddr());
                    nameText.setText("" + authUser.getEmployerDetails().getCompanyName());
                    this.googleMap.clear();

                    if(StringUtils.isEmpty(authUser.getEmployerDetails().getCompanyLongitude()))
                    {return;}
                    location = new LatLng(Double.parseDouble(authUser.getEmployerDetails().getCompanyLatitude()),
                            Double.parseDouble(authUser.getEmployerDetails().getCompanyLongitude()));
                    this.googleMap.addMarker(new MarkerOptions()
                            .position(location)
                            .title("" + authUser.getEmployerDetails().getCompanyName()));

                }

                // Same camera sequence as the first branch.
                this.googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, 17));
                this.googleMap.animateCamera(CameraUpdateFactory.zoomIn());
                this.googleMap.animateCamera(CameraUpdateFactory.zoomTo(17), 2000, null);
            } catch (Exception ex) {
                ex.printStackTrace();
            }


        }

    }

    private void setupPlaceholder(){
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_employer_map, container, false);

        mapView = rootView.findViewById(R.id.map);
        // Must run before initViews, which starts the view and requests the map.
        mapView.onCreate(savedInstanceState);

        initViews(rootView);
        setupPlaceholder();
        setupDirectionClick();
        return rootView;
    }

    // The map view follows the fragment: paused with it, resumed with it, destroyed with its view.
    @Override
    public void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        mapView.onDestroy();
        super.onDestroyView();
    }
    //endregion

}
