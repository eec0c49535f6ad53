/*
 * Shows a splash screen and, on API 23 and above, asks for storage and camera permissions. Once
 * storage is granted it waits 2.5 seconds on a timer thread and runs AppUtil.startInit, then posts
 * message 100 to a handler on the main thread. The handler wires DataUpdater into SCDevice and
 * opens MainFragmentActivity when AppUtil.isTable is set, MainActivity otherwise, then finishes.
 * The alreadRequestOnResume flag is set in onResume and cleared in onStop only when a timer was
 * pending. onRequestPermissionsResult starts the timer only while that flag is set.
 */
package com.dallatia.rxcam.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Window;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.GCMPushUtil;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class StartupActivity extends Activity {

    private Handler mainHandler = null;
    private Timer completedTimer = null;
    private final String dbName = "equipment.db";
    private static final String TAG = "StartupActivity";
    private GCMPushUtil mGcmPushUtil;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.welcome);
        AppUtil.initTable(this);
        // isTable is filled in by initTable on the line above, so a tablet is locked to landscape
        // before anything else runs.
        if (AppUtil.isTable) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
        // The handler keeps only a weak reference, so a message still pending after the activity
        // is gone is dropped instead of keeping it alive.
        mainHandler = new ProcessHandler(this);
    }

    private void syncVVPushDev() {
        if (null == mGcmPushUtil) {
            mGcmPushUtil = new GCMPushUtil(getApplicationContext());
        }
        mGcmPushUtil.syncVVPushDev();
    }

    @Override
    protected void onResume() {

        // requestPermissions reads alreadRequestOnResume, so the flag must be set after the call;
        // setting it first would send requestPermissions down its else branch and start the timer
        // without asking.
        if (!alreadRequestOnResume) {
            requestPermissions();
            alreadRequestOnResume = true;
        }

        super.onResume();
    }

    public void startSkipTimer() {
        // When storage was refused no timer is started and the splash screen stays up.
        if (permissionDeniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            return;
        }
        completedTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // This runs on the Timer's own thread, so initialization happens off the UI thread
                // and navigation is handed back through the handler.
                AppUtil.startInit(getApplicationContext());
                if (mainHandler != null) {
                    mainHandler.sendEmptyMessage(100);
                }
            }
        };
        completedTimer.schedule(task, 2500);
    }

    /**
     * Both requestPermissions and onRequestPermissionsResult clear this list first, so it holds
     * only the latest check or dialog result.
     */
    List<String> permissionDeniedList = new ArrayList<>();
    String[] needPermision = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA};
    private boolean alreadRequestOnResume;

    public void requestPermissions() {
        permissionDeniedList.clear();
        if (Build.VERSION.SDK_INT >= 23 && !alreadRequestOnResume) {
            for (int i = 0; i < needPermision.length; i++) {
                // The request passes the whole needPermision array with request code 1, which
                // onRequestPermissionsResult matches.
                if (ContextCompat.checkSelfPermission(StartupActivity.this, needPermision[i])
                        != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(StartupActivity.this,
                            needPermision,
                            1);
                    permissionDeniedList.add(needPermision[i]);
                }
            }
            // The timer starts here only when both permissions were already granted; otherwise it
            // waits for the dialog result.
            if (permissionDeniedList.isEmpty()) {
                startSkipTimer();
            }
        } else {
            startSkipTimer();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,
                permissions,
                grantResults);
        permissionDeniedList.clear();
        if (requestCode == 1) {
            // grantResults and permissions are parallel arrays, so index i names the permission
            // whose result is being read.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    Log.e(TAG,
                            "onRequestPermissionsResult: " + permissions[i].toString());
                    permissionDeniedList.add(permissions[i]);
                    ActivityCompat.shouldShowRequestPermissionRationale(StartupActivity.this,
                            permissions[i]);
                }
            }
            if (alreadRequestOnResume) {
                // A refused camera permission alone still continues to the timer; only a refused
                // storage permission stops startup.
                if (permissionDeniedList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    return;
                }
                startSkipTimer();
            }
        }
    }

    static class ProcessHandler extends Handler {
        WeakReference<StartupActivity> mWeakReference;

        public ProcessHandler(StartupActivity mStartupActivity) {
            mWeakReference = new WeakReference<>(mStartupActivity);
        }

        @Override
        public void handleMessage(Message msg) {
            StartupActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 100: {
                    // Cancelling ends the timer thread that posted this message.
                    if (activity.completedTimer != null) {
                        activity.completedTimer.cancel();
                    }
                    SCDevice.getInstance().setDataUpdater(DataUpdater.getInstance());
                    Intent intent = new Intent();
                    if (AppUtil.isTable) {
                        intent.setClass(activity, MainFragmentActivity.class);
                    } else {
                        intent.setClass(activity, MainActivity.class);
                    }
                    activity.startActivity(intent);
                    // Finishing removes the splash screen from the back stack so Back from the
                    // main screen does not return here.
                    activity.finish();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // A pending timer is dropped here. Clearing alreadRequestOnResume lets a later onResume
        // schedule it again.
        if (completedTimer != null) {
            completedTimer.cancel();
            completedTimer = null;
            alreadRequestOnResume = false;
        }
        super.onStop();
    }
}
