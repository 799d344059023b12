/*
 * Starts SyncService for any broadcast it receives, without checking the action; a failure to
 * start is only printed.
 */
package com.lorlavik.jobapp.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SyncReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            context.startService(new Intent(context, SyncService.class));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
