/*
 * Forwards the data Uri of an intent, as text, to the Listener passed to the constructor.
 */
package com.lorlavik.jobapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Hands the link an activity was opened with (its intent data) to the listener. Intents without
 * a link are ignored.
 */
public class DeepLinkHandler {

    private Listener listener;

    public DeepLinkHandler(Activity activity, Listener listener) {
        this.listener = listener;
    }

    public void handleIntent(Activity activity, Intent intent) {
        // intent must not be null; an intent with no data makes no callback, so every received
        // intent can be passed in.
        Uri data = intent.getData();
        if (data != null)
            listener.onDeepLink(data.toString());
    }

    public interface Listener {
        void onDeepLink(String link);
    }

    public interface ConnectionListener {
        void onConnectionMessage(String code);
    }
}
