/*
 * Shows, shares and copies the user's referral link. onCreate asks ReferralLinkHelper to build the
 * link from the stored app defaults, the stored invite code and a "C" or "E" code for the user
 * type, then reads the helper's static referralLink into the text view. The share and copy buttons
 * later use that same static field, and the wording below the link depends on whether the user
 * type is 1.
 */
package com.lorlavik.jobapp.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.CityResponse;
import com.lorlavik.jobapp.utils.ReferralLinkHelper;

public class InviteActivity extends BaseActivity {

    private TextView inviteUrlText;
    private TextView chatDetailsText;
    private Button inviteButton;
    private Button copyButton;

    @Override
    public void openDrawer() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invite);
        showTitle("Refer your friend");

        inviteUrlText = findViewById(R.id.txt_invite_url);
        chatDetailsText = findViewById(R.id.txt_chat_details);
        copyButton = findViewById(R.id.btnCopy);
        inviteButton = findViewById(R.id.btnInvite);

        // Needs the stored app config with at least one referral config. Only the first entry's value
        // is used.
        CityResponse appConfig = new Gson().fromJson(getJobApp().getPreferences().getAppDefaults(), CityResponse.class);

        ReferralLinkHelper.createReferralLink(InviteActivity.this,
                appConfig.getReferralConfigs().get(0).getValue(),
                getJobApp().getPreferences().getMyInviteCode(), getJobApp().getPreferences().getUserType() == 1 ? "C" : "E");
        // Read straight after createReferralLink, so the view shows whatever value referralLink
        // holds at this moment.
        inviteUrlText.setText(ReferralLinkHelper.referralLink);

        inviteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReferralLinkHelper.shareReferralLink(InviteActivity.this);
            }
        });

        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The clip text comes from referralLink at click time, not from the text view,
                // under the label "Invite Url".
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Invite Url", ReferralLinkHelper.referralLink);
                clipboard.setPrimaryClip(clip);
                Toast.makeText(InviteActivity.this, "Invite Url Copied", Toast.LENGTH_SHORT).show();
            }
        });

        // User type 1 sees the employer wording and every other type the jobseeker wording.
        if (getJobApp().getPreferences().getUserType() == 1) {
            chatDetailsText.setText(" For Each Download Get Access to Chat with One Employer ");
        } else {
            chatDetailsText.setText(" For Each Download Get Access to Chat with One Jobseeker ");
        }
        showMenuIcon(R.drawable.icons_back_white);
    }
}
