/*
 * Application class whose onCreate builds the preferences wrapper and the database and stores
 * itself in a static field for global access. Activities reach the stored user type, tokens and
 * flags through getPreferences.
 */
package com.lorlavik.jobapp;

import androidx.multidex.MultiDexApplication;

import com.lorlavik.jobapp.database.JobAppDatabase;
import com.lorlavik.jobapp.prefs.AppPreferences;

public class JobApp extends  MultiDexApplication {
    private AppPreferences preferences;
    private JobAppDatabase database;
    protected static JobApp instance = null;


    public static JobApp getInstance() {
        if (instance == null || !(instance instanceof JobApp)) {
            instance = new JobApp();
            instance.onCreate();
        }

        return instance;
    }

    private void initDatabase() {
        database = JobAppDatabase.getInstance(this);
    }

    public AppPreferences getPreferences() {
        return preferences;
    }

    public JobAppDatabase getDatabase() {
        return database;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is assigned before the fields are built, so getInstance returns this object
        // once onCreate has started.
        instance = this;
        preferences = new AppPreferences(this);
        initDatabase();
    }
}
