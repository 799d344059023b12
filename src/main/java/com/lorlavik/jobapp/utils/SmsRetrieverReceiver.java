/*
 * Reacts only to the SMS retrieved action: it reads the Status from the extras and, by its code,
 * calls one of the two SmsConsentListener methods. Every other action or status code is ignored.
 */
package com.lorlavik.jobapp.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

/**
 * Receives SMS User Consent broadcasts (SmsRetriever.SMS_RETRIEVED_ACTION). On success it hands
 * the consent intent to the listener, which starts it to ask the user; after five minutes
 * without a message it reports a timeout.
 */
public class SmsRetrieverReceiver extends BroadcastReceiver {

    /**
     * Must be set before a matching broadcast arrives, since onReceive calls it without a null
     * check.
     */
    public SmsConsentListener listener;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            // The extras and their Status are read without checks, so a matching broadcast must
            // carry EXTRA_STATUS.
            Status smsRetrieverStatus = (Status) extras.get(SmsRetriever.EXTRA_STATUS);
            switch (smsRetrieverStatus.getStatusCode()) {
                case CommonStatusCodes.SUCCESS:
                    Intent consentIntent = extras.getParcelable(SmsRetriever.EXTRA_CONSENT_INTENT);
                    listener.onConsentIntent(consentIntent);
                    break;
                case CommonStatusCodes.TIMEOUT:
                    listener.onTimeout();
                    break;
            }
        }
    }

    public interface SmsConsentListener {
        void onConsentIntent(Intent consentIntent);

        void onTimeout();
    }
}
