/*
 * Starts SimpleWakefulService for any broadcast it receives, without checking the action.
 */
package com.lorlavik.jobapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // Starts SimpleWakefulService again when it is destroyed (its onDestroy sends here) or
            // after boot.
            context.startService(new Intent(context, SimpleWakefulService.class));
        } catch (Exception e) {
            // A refused start, such as one Android blocks while the app is in the background, is
            // only logged, so the receiver does not crash.
            e.printStackTrace();
        }
    }
}
