/*
 * Receives Firebase Cloud Messaging pushes. When a message carries a data payload, it turns the
 * data map into a JSON object, pulls an optional time string out of the notification's body
 * localization arguments, passes both to sendData and then schedules a dispatcher job. sendData
 * acts only while the app is not in the foreground: it copies uid, event_type and event_time into
 * a Bundle and starts NotificationService, as a foreground service on Android O and later. A
 * message with only a notification part is just logged.
 */
package com.dallatia.rxcam.service.firebaseservice;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.blankj.utilcode.util.AppUtils;
import com.firebase.jobdispatcher.FirebaseJobDispatcher;
import com.firebase.jobdispatcher.GooglePlayDriver;
import com.firebase.jobdispatcher.Job;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.dallatia.rxcam.service.NotificationService;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.e(TAG, "From: " + remoteMessage.getFrom());
        Log.e(TAG, "==============>>>>>>>>>>>>>>>>>>>>>> onMessageReceived");
        Log.e(TAG, "==============>>>>>>>>>>>>>>>>>>>>>> remoteMessage.getData().size()" + remoteMessage.getData().size());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message data payload: " + remoteMessage.getData());

            Map<String, String> data = remoteMessage.getData();
            JSONObject object = new JSONObject(data);
            Log.e(TAG, "=========>> object: " + object);
            // Stays empty when there is no notification part, no second localization arg, or no
            // " - " in that arg.
            String time_str = "";
            if (remoteMessage.getNotification() != null) {
                String[] args = remoteMessage.getNotification().getBodyLocalizationArgs();
                if (args != null && args.length > 1) {
                    if (args[1] != null) {
                        // Splitting on " - " turns a second argument such as "cam1 - 12:30" into
                        // ["cam1", "12:30"], so time_str becomes "12:30"; anything after a further
                        // " - " is dropped because only index 1 is read.
                        String[] time_split = args[1].split(" - ");
                        if (time_split != null && time_split.length > 1) {
                            time_str = time_split[1].substring(0, time_split[1].length());
                        }
                    }
                }
            }
            // sendData runs before scheduleJob, and the job is scheduled for every data message,
            // even when sendData returns early.
            sendData(object, time_str);
            scheduleJob();
        }


        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }
    }

    /**
     * Schedule a job using FirebaseJobDispatcher.
     */
    private void scheduleJob() {
        // A new dispatcher is built on each call, backed by the Google Play services driver.
        FirebaseJobDispatcher dispatcher = new FirebaseJobDispatcher(new GooglePlayDriver(this));
        Job myJob = dispatcher.newJobBuilder()
                .setService(MyJobService.class)
                .setTag("my-job-tag")
                .build();
        dispatcher.schedule(myJob);
    }

    /**
     * Logs that a short lived task is done.
     */
    private void handleNow() {
        Log.d(TAG, "Short lived task is done.");
    }

    /**
     * Forwards the push data to NotificationService while the app is in the background.
     */
    private void sendData(JSONObject data, String time_str) {
        if (data == null) {
            return;
        }
        // Returning while the app is in the foreground means NotificationService is started only
        // for background deliveries.
        if (AppUtils.isAppForeground()) {
            return;
        }

        try {
            String uid = "";
            int event_type = 0;
            String event_time = "";

            // isNull is true both for a missing key and for a JSON null, so absent fields keep
            // their defaults of "", 0 and "".
            if (!data.isNull("uid")) {
                uid = data.getString("uid");
            }
            if (!data.isNull("event_type")) {
                // Data values arrive as strings; org.json parses a numeric string such as "03" to
                // 3, and a non-numeric one throws and skips the service start.
                event_type = data.getInt("event_type");
            }
            if (!data.isNull("event_time")) {
                event_time = data.getString("event_time");
            }

            Intent msgIntent = new Intent(MyFirebaseMessagingService.this, NotificationService.class);
            msgIntent.setAction("com.google.android.c2dm.intent.RECEIVE");
            Bundle bundle = new Bundle();
            bundle.putString("uid", uid);
            // event_type is turned back into text, so "03" reaches NotificationService as "3" and
            // a missing value as "0".
            bundle.putString("event_type", String.valueOf(event_type));
            bundle.putString("event_time", event_time);
            Log.e(TAG, "=====>> data: " + bundle.toString());
            msgIntent.putExtras(bundle);

            // From Android O on, a background app must use startForegroundService, and the started
            // service then has to call startForeground promptly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(msgIntent);
            } else {
                startService(msgIntent);
            }
        } catch (JSONException e) {
            // On a parse failure only the stack trace is printed and no service is started.
            e.printStackTrace();
        }
    }

}
