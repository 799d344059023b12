/*
 * Receives the result of an ApiClient request as body text, or as an error with a message and a
 * code.
 */
package com.lorlavik.jobapp.network;

public interface ResponseCallback {
    void onSuccess(String response);

    void onError(Throwable throwable, String response, int statusCode);
}
