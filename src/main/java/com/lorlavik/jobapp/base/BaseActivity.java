/*
 * Shared base for the app's screens. onCreate prepares a loading dialog that cannot be dismissed
 * by the user, an ApiClient, and a broadcast receiver that turns a notification's JSON into a
 * PushMessageData and hands it to onChatMessageReceived. Header widgets (menu icon, two right
 * icons, title and search field) are looked up by the show/set methods only when called, and their
 * clicks go through one shared listener to overridable hooks. Subclasses must call super.onCreate
 * first and must call setContentView with a layout holding the header ids before using these
 * helpers.
 */
package com.lorlavik.jobapp.base;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.R;
import com.lorlavik.jobapp.model.PushMessageData;
import com.lorlavik.jobapp.network.ApiClient;
import com.lorlavik.jobapp.utils.NetworkUtils;
import com.lorlavik.jobapp.utils.SimpleTextWatcher;

import org.json.JSONObject;

public class BaseActivity extends AppCompatActivity {

    public static String TAG = BaseActivity.class.getName();
    /**
     * Built in onCreate and shared by subclasses, so it is null before super.onCreate runs.
     */
    public ProgressDialog progressDialog;

    public ApiClient dataManager;

    /**
     * Set by createNotificationReceiver during onCreate; nothing in this class registers it with a
     * broadcast source.
     */
    public BroadcastReceiver notificationReceiver;


      public TextView titleText;

    public EditText searchEdit;

   public ImageView rightFirstIcon;
   public ImageView rightSecondIcon;
    public ImageView menuIcon;

    /**
     * The cast only succeeds if the app's Application class is JobApp.
     */
    public JobApp getJobApp(){
        return (JobApp) getApplicationContext();
    }


    // get right fisrt icon view

    public ImageView getRightFirstIcon() {

        if (rightFirstIcon != null)
         return rightFirstIcon;
        else
          return null;
    }

    public ImageView getRightSecondIcon() {

        if (getRightFirstIcon() != null)
          return rightSecondIcon;
        else
            return null;
    }

    /**
     * Stays null until initSearchView has found the field.
     */
    public EditText getSearchEdit() {

        if (searchEdit != null)
          return searchEdit;
        else
            return null;
    }

    public TextView getTitleView() {

        if (titleText != null)
          return titleText;
        else
            return null;
    }

    // menu icon click, hides the keyboard by default
    public void openDrawer() {

        NetworkUtils.hideKeyboard(this);
    }

    // right first icon click
    public void onRightFirstClick() {

    }
    // right second icon click
    public void onRightSecondClick() {

    }


    // search text chnaged callback
    public void onSearchTextChanged(String str) {

    }



      /**
       * Empty hook that the notification receiver calls once per parsed broadcast; subclasses
       * override it to update the chat.
       */
      public void onChatMessageReceived(PushMessageData messageData) {

    }


    public void createNotificationReceiver(){

        notificationReceiver =new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Only this action is handled, and it needs a "jsondata" extra holding a JSON
                // object string.
                if (intent.getAction().equals("com.lorlavik.jobapp.FROM_NOTIFICATION")){

                    if (!intent.hasExtra("jsondata")){
                        return;
                    }

                    String notificationFrom       =     intent.getStringExtra("from");

                    String json                   =     intent.getStringExtra("jsondata");

                    try {
                        JSONObject notiObj      =     new JSONObject(json);

                        // "type" is read with getString, so a payload without it throws
                        // JSONException and the message is dropped in the catch. The other keys
                        // use optString and become "" when absent. For example,
                        // {"type":"chat","message":"hi"} yields type "chat", message "hi" and
                        // every other field "".
                        String pushType         =     notiObj.getString("type");
                        String empId            =     notiObj.optString("EmpId");
                        String userType         =     notiObj.optString("UserType");
                        String userId           =     notiObj.optString("UserId");

                        String message          =     notiObj.optString("message");

                        String chatRoomId       =     notiObj.optString("chatRoomId");

                        String msgId            =     notiObj.optString("msgId");

                        String mediaFile        =     notiObj.optString("media_file");

                        String createdAt        =     notiObj.optString("createdAt");

                        PushMessageData messageData= new PushMessageData();
                        messageData.empId          =  empId;
                        messageData.chatId         =  chatRoomId;
                        messageData.userType       =  userType;
                        messageData.userId         =  userId;
                        messageData.media_file     =  mediaFile;

                        messageData.message        =  message;
                        messageData.msgId          =  msgId;
                        messageData.datetime       =  createdAt;
                        messageData.type           =  pushType;

                        onChatMessageReceived(messageData);

                    }catch (Exception e){
                        e.printStackTrace();
                    }

                }
            }
        };

    }

    // hide menu icon
    public void setMenuVisibility(int visibility) {

        // Each call looks the view up again, so calling this before setContentView, or with a
        // layout lacking img_menu, does nothing.
        menuIcon = findViewById(R.id.img_menu);
        if (menuIcon !=null)
         menuIcon.setVisibility(visibility);

    }

    // show menu icon
    public void showMenuIcon(int drawable){

        menuIcon = findViewById(R.id.img_menu);
        if (menuIcon !=null){
              menuIcon.setVisibility(View.VISIBLE);
            // The icon only reaches openDrawer once this method has attached the shared listener;
            // setMenuVisibility alone never attaches it.
            menuIcon.setOnClickListener(headerClickListener);
            menuIcon.setImageResource(drawable);
        }
    }


    // show right Fisrt  icon
    public void showRightFirstIcon(int drawable){

        rightFirstIcon = findViewById(R.id.img_right_first);
        if (rightFirstIcon !=null){

              rightFirstIcon.setVisibility(View.VISIBLE);
            rightFirstIcon.setOnClickListener(headerClickListener);
            rightFirstIcon.setImageResource(drawable);
        }
    }



    // hide right first icon
    public void setRightFirstVisibility(int visibility) {

        rightFirstIcon = findViewById(R.id.img_right_first);
        if (rightFirstIcon !=null)
         rightFirstIcon.setVisibility(visibility);

    }

    // show right second icon
    public void showRightSecondIcon(int drawable){

        rightSecondIcon = findViewById(R.id.img_right_second);
        if (rightSecondIcon !=null){

              rightSecondIcon.setVisibility(View.VISIBLE);
            rightSecondIcon.setOnClickListener(headerClickListener);
            rightSecondIcon.setImageResource(drawable);
        }
    }

    // hide ringt second icon
    public void setRightSecondVisibility(int visibility) {

        rightSecondIcon = findViewById(R.id.img_right_second);
        if (rightSecondIcon !=null)
            rightSecondIcon.setVisibility(visibility);

    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog is created here, but each subclass decides when to show and dismiss it.
        progressDialog  =   new ProgressDialog(this);
        progressDialog.setMessage("Loading...");
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setCancelable(false);
        dataManager = new ApiClient(this);
        createNotificationReceiver();
    }

    // init search view
    public void initSearchView() {

        // The guard makes repeat calls no-ops, so only one text watcher is ever added.
        if (searchEdit != null)
            return;

        // This call needs a layout containing edt_search; otherwise searchEdit is null and the
        // next line throws.
        searchEdit = findViewById(R.id.edt_search);
        searchEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable editable) {
                super.afterTextChanged(editable);
                // Runs on every edit and passes the whole current text, not just the change.
                onSearchTextChanged(editable.toString());

            }
        });
    }


    // show header title
    public void showTitle(String str) {

        titleText = findViewById(R.id.txt_title);

        if (titleText !=null){
            titleText.setText(str);
        }
    }

    // header view click listener class
   private View.OnClickListener headerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Dispatch is by view id. A view with any other id that uses this listener is ignored.
            switch (v.getId()) {

                   case R.id.img_menu:

                    openDrawer();
                    break;

                case R.id.img_right_first:

                    onRightFirstClick();
                    break;

                case R.id.img_right_second:

                    onRightSecondClick();
                    break;

            }

        }
    };

}
