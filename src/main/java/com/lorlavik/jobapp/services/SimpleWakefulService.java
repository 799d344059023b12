/*
 * Keeps a started service alive with a repeating timer whose only work is logging a counter that
 * rises by one each second, starting after a one-second delay. Both onCreate and onStartCommand
 * call startTimer, which cancels any earlier Timer before scheduling a fresh task. When destroyed,
 * the service sends an explicit broadcast to BootReceiver and then cancels the timer.
 */
package com.lorlavik.jobapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import java.util.Timer;
import java.util.TimerTask;

public class SimpleWakefulService extends Service {

    private Timer timer;
    private TimerTask timerTask;

    /**
     * Incremented on the Timer's own background thread, not on the main thread.
     */
    public int tickCount = 0;


    public void createTimerTask() {
        timerTask = new TimerTask() {
            public void run() {
                Log.i("in timer", "in timer ++++  " + (tickCount++));
            }
        };
    }

    public void startTimer() {
        try {
            // A timer from an earlier start is cancelled first, so only one ever runs.
            stopTimer();
            timer = new Timer();
            createTimerTask();
            timer.schedule(timerTask, 1000, 1000); // 1 second
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        startTimer();
    }

    @Override
    public void onDestroy() {
        Log.i("EXIT", "ondestroy!");
        try {
            sendBroadcast(new Intent(this, BootReceiver.class));
            stopTimer();
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startTimer();
        return START_STICKY;
    }
}
