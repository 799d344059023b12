/*
 * Fills a read-only employer profile screen from one of three sources, which loadDetails picks by
 * what the fragment was given. A serialized EmployerDetails under "EMP_DETAILS_CHAT" wins, then a
 * serialized Employer under "EMP_DETAILS". With neither key, the stored registration JSON is
 * parsed as the signed-in employer's own profile. onCreateView binds the seven text views before
 * loadDetails writes to them.
 */
package com.lorlavik.jobapp.fragments.employer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseFragment;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.EmployerDetailsResponse;
import com.lorlavik.jobapp.model.EmployerListResponse;
import com.lorlavik.jobapp.utils.StringUtils;

public class EmpDetailsFragment extends BaseFragment {

    private TextView city, state, designation, recruiterName,
            website, empCount, foundedYear;

    /**
     * Each call to loadDetails sets at most one of employerDetails and chatDetails, for whichever
     * argument key it finds first.
     */
    private EmployerListResponse.Employer employerDetails;
    private EmployerDetailsResponse.EmployerDetails chatDetails;


    private void bindViews(View v) {
        city = v.findViewById(R.id.txt_city);
        state = v.findViewById(R.id.txt_state);
        designation = v.findViewById(R.id.txt_desig);
        recruiterName = v.findViewById(R.id.txt_rec_name);
        website = v.findViewById(R.id.txt_website);
        empCount = v.findViewById(R.id.txt_emp_count);
        foundedYear = v.findViewById(R.id.txt_founded_year);

    }

    private void loadDetails() {
        // The chat key is checked first, so a bundle that carries both keys shows the chat
        // details.
        if (getArguments() != null && getArguments().containsKey("EMP_DETAILS_CHAT")) {
            chatDetails = (EmployerDetailsResponse.EmployerDetails) getArguments().getSerializable("EMP_DETAILS_CHAT");
            // Every value passes through StringUtils.orDefault before it reaches a TextView.
            website.setText(StringUtils.orDefault(chatDetails.getCompanyURL()));
            recruiterName.setText(StringUtils.orDefault(chatDetails.getCompanyRecruiterName()));
            designation.setText(StringUtils.orDefault(chatDetails.getCompanyRecruiterDesignation()));
            state.setText(StringUtils.orDefault(chatDetails.getCompanyState()));
            city.setText(StringUtils.orDefault(chatDetails.getCompanyCity()));
            empCount.setText(StringUtils.orDefault(chatDetails.EmpCount));
            foundedYear.setText(StringUtils.orDefault(chatDetails.FoundedYear));

        } else if (getArguments() != null && getArguments().containsKey("EMP_DETAILS")) {
            employerDetails = (EmployerListResponse.Employer) getArguments().getSerializable("EMP_DETAILS");
            website.setText(StringUtils.orDefault(employerDetails.getCompanyURL()));
            recruiterName.setText(StringUtils.orDefault(employerDetails.getCompanyRecruiterName()));
            designation.setText(StringUtils.orDefault(employerDetails.getCompanyRecruiterDesignation()));
            state.setText(StringUtils.orDefault(employerDetails.getCompanyState()));
            city.setText(StringUtils.orDefault(employerDetails.getCompanyCity()));
            empCount.setText(StringUtils.orDefault(employerDetails.getEmpCount()));
            foundedYear.setText(StringUtils.orDefault(employerDetails.getFoundedYear()));

        } else {
            // Only user type 2 reads the stored profile as an EmployerAuthResponse; for any other
            // type the fields keep whatever the layout inflated.
            if (getJobApp().getPreferences().getUserType() == 2) {
                // Parses the stored registration string again each time the view is created.
                EmployerAuthResponse profile = new
                        Gson().fromJson(getJobApp().getPreferences().getRegister(),
                        EmployerAuthResponse.class);

                website.setText(StringUtils.orDefault(profile.getEmployerDetails().getCompanyURL()));
                recruiterName.setText(StringUtils.orDefault(profile.getEmployerDetails().getCompanyRecruiterName()));
                designation.setText(StringUtils.orDefault(profile.getEmployerDetails().getCompanyRecruiterDesignation()));
                state.setText(StringUtils.orDefault(profile.getEmployerDetails().getCompanyState()));
                city.setText(StringUtils.orDefault(profile.getEmployerDetails().getCompanyCity()));
                empCount.setText(StringUtils.orDefault(profile.getEmployerDetails().EmpCount));
                foundedYear.setText(StringUtils.orDefault(profile.getEmployerDetails().FoundedYear));
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_emp_details, container, false);
        // Views must be bound before loadDetails, which writes straight into them.
        bindViews(v);
        loadDetails();
        onViewReady();
        return v;
    }

    private void onViewReady() {
    }
}
