/*
 * Fragment counterpart of BaseActivity. In onCreate it builds an ApiClient and a loading dialog
 * the user cannot dismiss, both tied to the host activity. It also gives access to the JobApp
 * singleton and to the host cast to BaseActivity.
 */
package com.lorlavik.jobapp.base;

import android.app.ProgressDialog;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.network.ApiClient;

public class BaseFragment extends Fragment {

    public static String TAG = BaseFragment.class.getName();
    public JobApp getJobApp() {
        return JobApp.getInstance();
    }

    public BaseActivity getBaseActivity(){
        // Throws ClassCastException unless getActivity() returns a BaseActivity.
        return (BaseActivity) getActivity();
    }

    public ProgressDialog progressDialog;

    public ApiClient dataManager;

    /**
     * Starts as an empty string rather than null.
     */
    public String searchQuery = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // dataManager and progressDialog stay null until onCreate runs.
        dataManager = new ApiClient(getBaseActivity());
        progressDialog  =   new ProgressDialog(getBaseActivity());
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }
}
