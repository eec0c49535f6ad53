/*
 * Base for the app's activities. It caches the application object as CrashApplication. While an
 * activity is in the foreground, it registers a push broadcast receiver for device bind and unbind
 * results, alarm-dialog requests and system-dialog closing. The receiver is registered in onResume
 * and unregistered in onPause, so subclasses overriding these must call super to keep the pair
 * balanced.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;

import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.util.CrashApplication;

public class AppBaseActivity extends Activity {
    
    protected CrashApplication application;
    protected PushRegisterBroadcastReceiver mNotifyReceiver;
    protected IntentFilter mIntentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so subclasses can use application as soon as their own
        // onCreate call to super returns.
        application = (CrashApplication) getApplication();
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        // The receiver and filter are created lazily once and reused across later resumes.
        if (mNotifyReceiver == null) {
            mNotifyReceiver = new PushRegisterBroadcastReceiver();
        }
        if (mIntentFilter == null) {
            mIntentFilter = new IntentFilter();
        }
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
        mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
        mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
        mIntentFilter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS");
        // From Android 13 onward an export flag is passed; NOT_EXPORTED keeps other apps from
        // sending to this receiver.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(mNotifyReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mNotifyReceiver, mIntentFilter);
        }
        super.onResume();
    }
    
    @Override
    protected void onPause() {
    	// The null check guards against unregistering a receiver that was never created.
    	if(mNotifyReceiver != null){
    		unregisterReceiver(mNotifyReceiver);
    	}
    	super.onPause();
    }

}
