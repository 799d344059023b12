/*
 * createReferralLink must run before shareReferralLink, which sends whatever referralLink holds,
 * or "" if no link has been built yet.
 */
package com.lorlavik.jobapp.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Builds the invite link shared with friends and keeps the last one built in referralLink. The
 * link is the configured referral base URL with the inviter's code and user type ("C" job seeker,
 * "E" employer) as query parameters.
 */
public class ReferralLinkHelper {

    public static String referralLink = "";

    public static void createReferralLink(Activity activity, String baseLink, String inviteCode, String userType) {
        // Each value is joined with "", so a null becomes the text "null" instead of throwing;
        // appendQueryParameter encodes the values, giving base?invitecode=AB12&usertype=C.
        Uri uri = Uri.parse("" + baseLink).buildUpon()
                .appendQueryParameter("invitecode", "" + inviteCode)
                .appendQueryParameter("usertype", "" + userType)
                .build();
        referralLink = uri.toString();
    }

    /**
     * Opens the system share sheet with the last link built by createReferralLink.
     */
    public static void shareReferralLink(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, referralLink);
        activity.startActivity(Intent.createChooser(intent, "Invite via"));
    }
}
