/*
 * Reports this user as active to the server every 30 seconds and reads back an online flag and a
 * last-visit time into static fields that other code can read. onCreate builds a
 * StatusPollerThread, onStartCommand starts it once, and onDestroy interrupts it. The thread
 * itself only sleeps and posts: each loop posts a runnable to the main looper, and that runnable
 * fires the update-status and fetch-status requests.
 */
package com.lorlavik.jobapp.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;

import com.lorlavik.jobapp.JobApp;
import com.lorlavik.jobapp.network.ApiClient;
import com.lorlavik.jobapp.network.ApiUrls;
import com.lorlavik.jobapp.network.ResponseCallback;
import com.lorlavik.jobapp.utils.NetworkUtils;

import cz.msebera.android.httpclient.entity.StringEntity;

import org.json.JSONObject;

public class UpdateChatStatusService extends Service {

    public static boolean isOnline;
    public static String lastVisitDateTime = "";
    StatusPollerThread poller;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        poller = new StatusPollerThread();
        Log.d("CREATED>>>>", "Created");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Interrupting wakes the poller from its sleep, which sets running false and ends its
        // loop; the field is also cleared so the service no longer refers to the thread.
        if (poller.running) {
            poller.interrupt();
            poller.running = false;
            poller = null;
        }
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // running is set right after start, so a second start command that arrives before the
        // thread's loop begins does not call start twice, which Thread forbids.
        if (!poller.isRunning()) {
            poller.start();
            poller.running = true;
        }
        return super.onStartCommand(intent, flags, startId);
    }


    class StatusPollerThread extends Thread {


        public boolean running = false;
        /**
         * Bound to the main looper, so both requests are issued from the main thread rather than
         * from this poller thread.
         */
        Handler handler = new Handler(Looper.getMainLooper());


        private void fetchOnlineStatus() {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            ApiClient apiClient = new ApiClient(getApplicationContext());
            String url = ApiUrls.USER_STATUS;
            apiClient.postJson(url, buildStatusEntity(), new ResponseCallback() {
                @Override
                public void onError(Throwable throwable, String response, int statusCode) {
                    Log.e("", "" + response);
                }

                @Override
                public void onSuccess(String response) {
                    Log.e("", "" + response);
                    try {
                        JSONObject object = new JSONObject(response);
                        // A missing error key counts as an error and leaves both fields unchanged.
                        // If user_info is missing, isOnline is already updated when getJSONObject
                        // throws, so lastVisitDateTime keeps its old value.
                        if (!object.optBoolean("error", true)) {

                            isOnline = object.optBoolean("isOnline", false);
                            JSONObject userInfo = object.getJSONObject("user_info");
                            lastVisitDateTime = userInfo.getString("LastVisit_DateTime");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        /**
         * Builds the same body for both requests; user type 1 is sent as "C" and any other value
         * as "E". Returns null if building the entity fails.
         */
        private StringEntity buildStatusEntity() {
            StringEntity entity = null;
            JSONObject request = new JSONObject();
            try {
                request.put("userId", "" + JobApp.getInstance().getPreferences().getUserId());
                if (JobApp.getInstance().getPreferences().getUserType() == 1) {
                    request.put("userType", "C");
                } else {
                    request.put("userType", "E");
                }
                request.put("platform", "1");
                entity = new StringEntity(request.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
            return entity;

        }

        private void sendStatusUpdate() {
            if (!NetworkUtils.isNetworkAvailable(getApplicationContext())) {
                return;
            }
            ApiClient apiClient = new ApiClient(getApplicationContext());
            String url = ApiUrls.UPDATE_STATUS;
            apiClient.postJson(url, buildStatusEntity(), new ResponseCallback() {
                @Override
                public void onError(Throwable throwable, String response, int statusCode) {
                    Log.e("", "" + response);
                }

                @Override
                public void onSuccess(String response) {
                    Log.e("", "" + response);
                }
            });
        }

        public boolean isRunning() {
            return running;
        }

        private void scheduleUpdate() {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    sendStatusUpdate();
                    fetchOnlineStatus();
                }
            };
            handler.post(runnable);
        }

        @Override
        public void run() {
            super.run();
            loopRunnable.run();
        }

        /**
         * Sleep between posts. The requests run asynchronously, so the first round fires as soon
         * as the thread starts and later rounds follow roughly every 30 seconds.
         */
        public long intervalMs = 30000;

        Runnable loopRunnable = new Runnable() {
            public void run() {
                running = true;//action depends on running state
                while (running) {
                    try {
                        Log.d("HANDLER_RUNNABLE>>>>", "HANDLER");
                        scheduleUpdate();
                        Thread.sleep(intervalMs);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        running = false;
                    }
                }

            }
        };

    }

}
