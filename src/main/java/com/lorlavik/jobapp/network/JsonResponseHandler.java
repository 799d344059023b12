/*
 * Maps the library's object, array and string callbacks onto two hooks: handleSuccess, which gets
 * the body text, and handleError, which gets a message and a code. A JSON object body is checked
 * for an in-body "meta" status before it counts as success. Each failure path picks the message
 * from the HTTP status. Apart from JSON object successes, each response body is also written to
 * AnalyticsLogger.
 */
package com.lorlavik.jobapp.network;

import com.loopj.android.http.JsonHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorlavik.jobapp.utils.AnalyticsLogger;

abstract class JsonResponseHandler extends JsonHttpResponseHandler {

    /**
     * The response text is never null from this class: it is a fixed message, an optString result,
     * a toString result or a string already checked against null.
     */
    public abstract void handleError(Throwable throwable, String response, int statusCode);

    public abstract void handleSuccess(String response);

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
        super.onSuccess(statusCode, headers, response);

        // A null object body on an HTTP success is reported as a connection failure, with the HTTP
        // status.
        if (response == null) {
            handleError(null, "Could not connect to server, please try again", statusCode);
            return;
        }

        try {
            // With no "meta" object, optJSONObject returns null and the optInt call below throws
            // the NullPointerException that is caught further down.
            final JSONObject meta = response.optJSONObject("meta");
            // A missing "code" reads as 0. For example, {"meta":{}} reports the generic message
            // with code 0, {"meta":{"code":1005}} succeeds, and
            // {"meta":{"code":200,"errorMessage":"x"}} reports "x" with 200.
            final int code = meta.optInt("code");

            // An "errorMessage" wins over any code and is reported with the meta code, not the
            // HTTP status. With no errorMessage and a code other than 200, 201 or 1005, the
            // generic message is reported with that code.
            if (meta.has("errorMessage")) {
                handleError(null, meta.optString("errorMessage"), code);
            } else if (code == 200 || code == 201 || code == 1005) {
                //Success Handler.
                handleSuccess(response.toString());
            } else {
                handleError(null, "Could not connect to server, please try again", code);
            }
        } catch (NullPointerException e) {
            // No "meta" object: pass the whole response on as success.
            handleSuccess(response.toString());
        }
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
        super.onSuccess(statusCode, headers, response);
        AnalyticsLogger.logScreen("SuccessResponse: " + response);

        if (response == null) {
            handleError(null, "Could not connect to server, please try again", statusCode);
            return;
        }

        // Arrays get no meta check: any non-null array counts as success.
        handleSuccess(response.toString());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        super.onSuccess(statusCode, headers, responseString);
        AnalyticsLogger.logScreen("SuccessResponse: " + responseString);

        if (responseString == null) {
            handleError(null, "Could not connect to server, please try again", statusCode);
            return;
        }

        // The string is passed through unchanged, with no JSON check.
        handleSuccess(responseString);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        AnalyticsLogger.logScreen("ErrorResponse: " + errorResponse);

        if (errorResponse == null) {
            // A failure with no body uses the generic message and the HTTP status.
            handleError(throwable, "Could not connect to server, please try again", statusCode);
        } else {
            // For these statuses the body's "message" field is shown, and it becomes an empty
            // string when the field is absent. For example, a 401 with {"message":"Token expired"}
            // gives handleError(throwable, "Token expired", 401).
            if (statusCode == 400 || statusCode == 401 || statusCode == 403 || statusCode == 500) {
                final String errorMessage = errorResponse.optString("message");
                handleError(throwable, errorMessage, statusCode);
            } else if (statusCode == 404 || statusCode == 500) {
                handleError(throwable, "Could not connect to server, please try again", statusCode);
            } else {
                // Any other status passes the whole JSON text as the message.
                handleError(throwable, errorResponse.toString(), statusCode);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        super.onFailure(statusCode, headers, responseString, throwable);
        AnalyticsLogger.logScreen("ErrorResponse: " + responseString);

        if (responseString == null) {
            handleError(throwable, "Could not connect to server, please try again", statusCode);
        } else {
            // A 404 or 500 hides the body behind the generic message; any other status passes the
            // raw text, such as an HTML error page.
            if (statusCode == 404 || statusCode == 500) {
                handleError(throwable, "Could not connect to server, please try again", statusCode);
            } else {
                handleError(throwable, responseString, statusCode);
            }
        }
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
        super.onFailure(statusCode, headers, throwable, errorResponse);
        AnalyticsLogger.logScreen("ErrorResponse: " + errorResponse);

        if (errorResponse == null) {
            handleError(throwable, "Could not connect to server, please try again", statusCode);
        } else {
            // The same rule as for string failures: a 404 or 500 gets the generic message, and
            // other statuses get the array text.
            if (statusCode == 404 || statusCode == 500) {
                handleError(throwable, "Could not connect to server, please try again", statusCode);
            } else {
                handleError(throwable, errorResponse.toString(), statusCode);
            }
        }
    }

    @Override
    public void onFinish() {
        super.onFinish();
    }

}
