/*
 * Sends the app's HTTP requests with one AsyncHttpClient and turns each response into a
 * ResponseCallback call through JsonResponseHandler. get and post go through executeRequest, which
 * adds a "language" parameter, logs the URL and dispatches on HttpMethod. postJson sends a JSON
 * body straight to the client, so it carries no language parameter. For both POST methods, an
 * error text that contains "User not exists" starts SignInActivity instead of calling onError.
 */
package com.lorlavik.jobapp.network;

import android.content.Context;
import android.content.Intent;

import com.lorlavik.jobapp.SignInActivity;
import com.lorlavik.jobapp.utils.AnalyticsLogger;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * Entry point for the app's API requests.
 */
public class ApiClient {

    /**
     * Used as the event name when postJson logs its URL.
     */
    private static final String logTag = "a";
    private AsyncHttpClient client;
    /**
     * Used to tag each request and as the launcher for SignInActivity.
     */
    private Context context;

    public ApiClient(Context context) {
        this.context = context;

        this.client = new AsyncHttpClient();
        // Sets the request timeout to 30000 ms.
        this.client.setTimeout(30000);

        // Allows one retry, and sets the timeout to 30000 ms again.
        client.setMaxRetriesAndTimeout(1, 30000);
        client.setUserAgent("android-async-http-1.4.9");
    }

    private void executeRequest(String url, HttpMethod method, RequestParams requestParams, JsonHttpResponseHandler responseHandler) {
        // Null parameters are allowed; an empty set is made so that the language value can still
        // be attached.
        if (requestParams == null) {
            requestParams = new RequestParams();
        }

        requestParams.put("language", NetworkUtils.getLanguage());

        // Lets a redirect chain revisit an earlier URL without failing the request.
        client.getHttpClient().getParams().setParameter("http.protocol.allow-circular-redirects", true);

        // Logs the URL only: the parameters carry access tokens and personal data.
        AnalyticsLogger.logEvent("Request Url : " + url);

        // For DELETE, no parameters are passed, so the language value is dropped for that method.
        if (method == HttpMethod.GET) {
            client.get(context, url, requestParams, responseHandler);
        } else if (method == HttpMethod.POST) {
            client.post(context, url, requestParams, responseHandler);
        } else if (method == HttpMethod.PUT) {
            client.put(context, url, requestParams, responseHandler);
        } else if (method == HttpMethod.DELETE) {
            client.delete(context, url, responseHandler);
        } else {
            // Only a null method reaches here, because the four enum values are all handled above.
            throw new NoSuchMethodError("No such HTTP method available");
        }
    }

    public void get(String url, RequestParams requestParams, final ResponseCallback callback) {
        // get passes every error straight to the callback, with no sign-in redirect.
        executeRequest(url, HttpMethod.GET, requestParams, new JsonResponseHandler() {
            @Override
            public void handleError(Throwable throwable, String response, int statusCode) {
                callback.onError(throwable, response, statusCode);
            }

            @Override
            public void handleSuccess(String response) {
                callback.onSuccess(response);
            }
        });
    }

    public void postJson(final String url, StringEntity content, final ResponseCallback callback) {
        AnalyticsLogger.logEventWithValue(logTag, url);

        client.post(context, url, content, "application/json", new JsonResponseHandler() {

            @Override
            public void handleError(Throwable throwable, String response, int statusCode) {
                // When the text matches, the callback gets no call at all, so the caller never
                // learns that the request ended.
                if (response.contains("User not exists")) {
                    context.startActivity(new Intent(context, SignInActivity.class));
                } else {
                    callback.onError(throwable, response, statusCode);
                }
            }

            @Override
            public void handleSuccess(String response) {
                // A success with a null callback or a null body is dropped silently.
                if (callback != null && response != null) {
                    callback.onSuccess(response);
                }
            }
        });
    }

    public void post(String url, RequestParams requestParams, final ResponseCallback callback) {
        executeRequest(url, HttpMethod.POST, requestParams, new JsonResponseHandler() {
            @Override
            public void handleError(Throwable throwable, String response, int statusCode) {
                if (response.contains("User not exists")) {
                    context.startActivity(new Intent(context, SignInActivity.class));
                } else {
                    callback.onError(throwable, response, statusCode);
                }
            }

            @Override
            public void handleSuccess(String response) {
                // Unlike postJson, there is no null check here, so the callback must not be null.
                callback.onSuccess(response);
            }
        });
    }

    public enum HttpMethod {
        GET, POST, PUT, DELETE
    }

}
