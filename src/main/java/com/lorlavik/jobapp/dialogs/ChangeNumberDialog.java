/*
 * Shows a dialog for changing the account's mobile number and sends the change to the server.
 * showDialog inflates the layout and wires the buttons. OK runs validateInputs, then
 * callChangeNumberApi, which builds a JSON body from the form and the stored access token and
 * posts it to one of two endpoints chosen by the stored user type. On success, the response is
 * parsed with the model that matches that user type, four preference values are written, and the
 * dialog closes before the listener is told. showDialog must run first, because the input fields
 * and the dialog are only assigned there.
 */
package com.lorlavik.jobapp.dialogs;

import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.google.gson.Gson;
import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.EmployerAuthResponse;
import com.lorlavik.jobapp.model.ProfileResponse;
import com.lorlavik.jobapp.network.ApiClient;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.Dialogs;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.StringUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class ChangeNumberDialog {

    public ApiClient apiClient;
    /**
     * Built once in the constructor and made non-cancelable, so the user cannot dismiss it while a
     * request is in flight; both callbacks dismiss it.
     */
    public ProgressDialog progressDialog;
    private Context context;
    private ChangeNumberListener listener;
    private EditText edtOldNumber, edtNewNumber, edtConfirmNumber;
    private Button btnCancel, btnOk;
    /**
     * Assigned only in showDialog; onNumberChangedDismiss and the cancel button both dereference
     * it.
     */
    AlertDialog dialog;

    public ChangeNumberDialog(Context context, ChangeNumberListener listener) {
        this.context = context;
        this.listener = listener;
        apiClient = new ApiClient(context);
        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
    }

    private void callChangeNumberApi() {
        // With no network the request is never made and the progress dialog is never shown, so
        // nothing needs dismissing.
        if (!NetworkUtils.isNetworkAvailable(context)) {
            Dialogs.showNoInternetDialog(context);
            return;
        }

        progressDialog.show();

        String url = ApiUrls.CHANGE_NUMBER_EMPLOYER;
        // User type 1 selects the employee endpoint; any other value falls back to the employer
        // endpoint.
        if(JobApp.getInstance().getPreferences().getUserType() == 1){
            url = ApiUrls.CHANGE_NUMBER_EMPLOYEE;
        }

        apiClient.postJson(
                url,
                buildRequestBody(),
                new ResponseCallback() {
                    @Override
                    public void onSuccess(String json) {

                        progressDialog.dismiss();

                        // The user type is read again when the response arrives and picks the
                        // response model: 1 parses a ProfileResponse, anything else an
                        // EmployerAuthResponse. Both branches store the access token, raw
                        // response, user id and mobile number, each taken from different fields.
                        if(JobApp.getInstance().getPreferences().getUserType() == 1) {
                            ProfileResponse profileResponse = new Gson()
                                    .fromJson(json, ProfileResponse.class);

                            // Gson returns null for empty input; in that case nothing is shown and
                            // the dialog stays open, with the progress dialog already dismissed.
                            if (profileResponse != null) {
                                // Only code 200 counts as success; any other code shows the
                                // server's message and leaves the dialog open so the user can
                                // retry.
                                if (profileResponse.getCode() == 200) {
                                    JobApp.getInstance().getPreferences().setAccessToken(profileResponse.getData().getAccessToken());
                                    JobApp.getInstance().getPreferences().setRegister(json);

                                    // Appending an empty string turns the user id into a String
                                    // before it is stored.
                                    JobApp.getInstance().getPreferences().setUserId(profileResponse.getData().getUserId() + "");
                                    JobApp.getInstance().getPreferences().setMobileNumber(profileResponse.getData().getMobile());

                                    // Runs only after the preferences are updated, so a listener
                                    // that reads them sees the new number.
                                    onNumberChangedDismiss();

                                } else {

                                    Dialogs.showTitledMessage(
                                            context,
                                            context.getString(R.string.app_name),
                                            profileResponse.message + ""
                                    );
                                }
                            }
                        }else{
                            EmployerAuthResponse registerResponse = new Gson()
                                    .fromJson(json, EmployerAuthResponse.class);
                            if (registerResponse != null) {
                                if (registerResponse.getCode() == 200) {
                                    JobApp.getInstance().getPreferences().setAccessToken(registerResponse.getEmployerDetails().getAccessToken());
                                    JobApp.getInstance().getPreferences().setRegister(json);

                                    JobApp.getInstance().getPreferences().setUserId(registerResponse.getEmployerDetails().getCompanyId());
                                    JobApp.getInstance().getPreferences().setMobileNumber(registerResponse.getEmployerDetails().getCompanyRecruiterMobileNo());

                                    onNumberChangedDismiss();

                                } else {

                                    Dialogs.showTitledMessage(
                                            context,
                                            context.getString(R.string.app_name),
                                            registerResponse.message + ""
                                    );
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t, String errorMessage, int statusCode) {

                        progressDialog.dismiss();

                        // Network or server errors show errorMessage as given and leave the change
                        // dialog open.
                        Dialogs.showMessage(
                                context,
                                errorMessage
                        );
                    }
                }
        );
    }

    private StringEntity buildRequestBody() {
        StringEntity entity = null;
        try {
            JSONObject params = new JSONObject();
            params.put("accessToken", "" + JobApp.getInstance().getPreferences().getAccessToken());
            params.put("oldNumber", "" + edtOldNumber.getText().toString());
            // newNumber is taken from the confirm field; validateInputs has already required it to
            // equal the new-number field, ignoring case.
            params.put("newNumber", "" + edtConfirmNumber.getText().toString());
            // If building the JSON or the entity throws, the stack trace is printed and null is
            // returned, and postJson receives that null as the body.
            entity = new StringEntity(params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;
    }

    private void onNumberChangedDismiss() {
        // The dialog is dismissed before the listener runs.
        dialog.dismiss();
        if (listener != null) listener.onNumberChanged();
    }

    /**
     * Checks run in order and stop at the first failure, which gets an error message and focus.
     * Example: old "111", new "222", confirm "333" passes the three emptiness checks and fails the
     * match check, which flags the confirm field.
     */
    private boolean validateInputs() {

        if (StringUtils.isEmpty(edtOldNumber.getText().toString())) {
            edtOldNumber.setError("Please Enter Old Number");
            edtOldNumber.requestFocus();
            return false;
        }

        if (StringUtils.isEmpty(edtNewNumber.getText().toString())) {
            edtNewNumber.setError("Please Enter New Number");
            edtNewNumber.requestFocus();
            return false;
        }

        if (StringUtils.isEmpty(edtConfirmNumber.getText().toString())) {
            edtConfirmNumber.setError("Please Enter Confirm Number");
            edtConfirmNumber.requestFocus();
            return false;
        }

        // Compares new and confirm ignoring case; for digits this is plain equality.
        if (!edtNewNumber.getText().toString().equalsIgnoreCase(edtConfirmNumber.getText().toString())) {
            edtConfirmNumber.setError("Confirm number not match");
            edtConfirmNumber.requestFocus();
            return false;
        }

        return true;
    }

    public void showDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.Theme_Alert);
        View dialog_layout = LayoutInflater.from(context).inflate(R.layout.dialog_change_number, null);

        btnCancel = dialog_layout.findViewById(R.id.btn_cancel);
        btnOk = dialog_layout.findViewById(R.id.btn_ok);
        edtOldNumber = dialog_layout.findViewById(R.id.edt_old_num);
        edtNewNumber = dialog_layout.findViewById(R.id.edt_new_num);
        edtConfirmNumber = dialog_layout.findViewById(R.id.edt_new_cnum);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The request is sent only when every field passes validation; the dialog stays
                // open until a success response or Cancel.
                if (validateInputs()) {
                    callChangeNumberApi();
                }

            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        builder.setView(dialog_layout);
        // Back press and touches outside also close the dialog, without calling the listener.
        builder.setCancelable(true);

        dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    public interface ChangeNumberListener {
        void onNumberChanged();
    }
}
