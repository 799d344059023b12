/*
 * Shows the user's chat allowance from an InsightResponse.Insight passed in the AVAIL_CHAT extra:
 * a circular gauge of available against total chats, plus the free, app-download and paid counts
 * as text.
 */
package com.lorlavik.jobapp.activity;

import android.os.Bundle;
import android.widget.TextView;

import at.grabner.circleprogress.CircleProgressView;

import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.base.BaseActivity;
import com.lorlavik.jobapp.model.InsightResponse;

public class AvailableChatActivity extends BaseActivity {

    /**
     * Closes the screen instead of opening a drawer, in line with the back icon set at the end of
     * onCreate.
     */
    @Override
    public void openDrawer() {
        finish();
    }

    private TextView chatDetailsText,freeChatText,appDownloadText,purchaseChatText,availChatText;
    private CircleProgressView progressView;
    private InsightResponse.Insight chatInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_available_chat);
        showTitle("Available Chat");
        // The extra is used without a null check, so callers must always supply it.
        chatInfo = (InsightResponse.Insight) getIntent().getSerializableExtra("AVAIL_CHAT");
        chatDetailsText = findViewById(R.id.txt_chat_details);
        freeChatText = findViewById(R.id.txt_free_chat);
        appDownloadText = findViewById(R.id.txt_app_download);
        purchaseChatText = findViewById(R.id.txt_purchase_chat);
        progressView = findViewById(R.id.chatProgress);
        availChatText = findViewById(R.id.txtAvailChat);
        // Counts arrive as strings and are parsed to floats: total chats sets the gauge maximum
        // and available chats its fill, e.g. 3 of 10 fills three tenths.
        progressView.setMaxValue(Float.parseFloat(chatInfo.getTotalChat()));
        progressView.setValue(Float.parseFloat(chatInfo.getAvailChat()));
        availChatText.setText(chatInfo.getAvailChat());
        purchaseChatText.setText(chatInfo.getPaidChatCounts());
        appDownloadText.setText(chatInfo.getAppDownloadChatCount());
        freeChatText.setText(chatInfo.getFreeChatCounts());
        // User type 1 shows the employee wording; every other type shows the job seeker wording.
        if(getJobApp().getPreferences().getUserType() == 1) {
            chatDetailsText.setText("Chat with Employees");
        } else {
            chatDetailsText.setText("Chat with Jobseekers");
        }
        showMenuIcon(R.drawable.icons_back_white);
    }

}
