/*
 * A single callback that receives an integer result code and a string response.
 */
package com.lorlavik.jobapp.callback;

public interface ResultListener {

    void onResult(int resultcode, String response);
}
