/*
 * Stores the user's details, tokens, flags and cached strings in one private SharedPreferences
 * file, "app_job_pref", through one shared editor. Most setters commit, which writes to disk
 * before returning. The two popup-time setters use apply, which returns at once and writes later.
 * Getters fall back to fixed defaults when a key is absent: null for most strings, an empty string
 * for the invite code and FCM token, 0 for the times and user type, and false for flags.
 */
package com.lorlavik.jobapp.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class AppPreferences {

    private SharedPreferences pref;
    /**
     * A single editor is reused for every write, so each put reaches storage with the next commit
     * or apply made through it.
     */
    private SharedPreferences.Editor editor;

    public AppPreferences(Context context) {
        pref = context.getSharedPreferences("app_job_pref",
                Context.MODE_PRIVATE);
        editor = pref.edit();
    }

    public int getDefaultInt() {
        // The fallback used by getUserType when "user_type" has never been stored.
        return 0;
    }

    public String getRegister() {
        // Returns null until setRegister has stored a value.
        return pref.getString("register", null);
    }

    public void setRegister(String val) {
        editor.putString("register", val);
        editor.commit();
    }

    public String getAccessToken() {
        // Returns null when no token has been saved.
        return pref.getString("access_token", null);
    }

    public void setAccessToken(String access_token) {
        editor.putString("access_token", access_token);
        editor.commit();
    }

    public String getMobileNumber() {
        return pref.getString("mobile_number", null);
    }

    public void setMobileNumber(String mobile_number) {
        editor.putString("mobile_number", mobile_number);
        editor.commit();
    }

    public void setUserId(String user_id) {
        editor.putString("user_id", user_id);
        editor.commit();
    }

    public String getUserId() {
        return pref.getString("user_id", null);
    }

    public void setUserName(String user_name) {
        editor.putString("user_name", user_name);
        editor.commit();
    }

    public void setUserType(int user_type) {
        editor.putInt("user_type", user_type);
        editor.commit();
    }

    public long getPopUpTime() {
        // Returns 0 when no time has been stored.
        return pref.getLong("PopUpTime", 0);
    }

    public void setPopUpTime(long PopUpTime) {
        editor.putLong("PopUpTime", PopUpTime);
        // apply writes asynchronously, but later reads through pref see the new value at once.
        editor.apply();
    }

    public long getInvitePopUpTime() {
        return pref.getLong("InvitePopUpTime", 0);
    }

    public void setInvitePopUpTime(long InvitePopUpTime) {
        editor.putLong("InvitePopUpTime", InvitePopUpTime);
        editor.apply();
    }

    public int getUserType() {
        // Returns 0 until a user type has been stored.
        return pref.getInt("user_type", getDefaultInt());
    }

    public Boolean isFirstLaunch() {
        // The result is a boxed Boolean that is false until setFirstLaunch has run.
        return pref.getBoolean("is_first_launch", false);
    }

    public void setFirstLaunch(boolean val) {
        editor.putBoolean("is_first_launch", val);
        editor.commit();
    }

    public boolean isOtpVerified() {
        return pref.getBoolean("otp_verified", false);
    }

    public void setOtpVerified(boolean val) {
        editor.putBoolean("otp_verified", val);
        editor.commit();
    }

    public String getMyInviteCode() {
        // Returns an empty string rather than null when no code has been stored.
        return pref.getString("my_invitecode", "");
    }

    public void setMyInviteCode(String myInviteCode) {
        editor.putString("my_invitecode", myInviteCode);
        editor.commit();
    }

    public void setReferredInviteCode(String myInviteCode) {
        editor.putString("referred_invitecode", myInviteCode);
        editor.commit();
    }

    public String getFilterData() {
        // Returns null when nothing is stored under "filter_data".
        return pref.getString("filter_data", null);
    }

    /**
     * Saves the FCM token.
     */
    public void setFcmToken(String token) {
        editor.putString("fcm_token", token);
        editor.commit();
    }

    /**
     * Gets the saved FCM token, or an empty string if none is saved.
     */
    public String getFcmToken() {
        return pref.getString("fcm_token", "");
    }

    public String getAppDefaults() {
        // Returns null until setAppDefaults has stored a value.
        return pref.getString("app_defaults", null);
    }

    public void setAppDefaults(String val) {
        editor.putString("app_defaults", val);
        editor.commit();
    }

    public void setMessageFilePath(String val) {
        editor.putString("message_file_path", val);
        editor.commit();
    }

    public void setProfileImagePath(String val) {
        editor.putString("profile_image_path", val);
        editor.commit();
    }

    public boolean isProfileUpdateStatus() {
        // Returns false until a flag has been stored.
        return pref.getBoolean("profile_update_status", false);
    }

    public void setProfileUpdateStatus(boolean flag) {
        editor.putBoolean("profile_update_status", flag);
        editor.commit();
    }

}
