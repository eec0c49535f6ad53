/*
 * Relays two broadcasts to NotificationService while holding a wake lock: the boot-completed
 * broadcast, and a cloud push message only when AppUtil reports the app in the background. The
 * received intent itself is retargeted at the service, so the service sees the original action and
 * extras.
 */
package com.dallatia.rxcam.receiver;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;
import android.util.Log;

import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;

public class NotificationBroadcastReceiver extends WakefulBroadcastReceiver {
	private static final String TAG = NotificationBroadcastReceiver.class
			.getSimpleName();

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null){
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BOOT_COMPLETED)) {
				ComponentName comp = new ComponentName(context.getPackageName(),
						NotificationService.class.getName());
				// NotificationService has no case for the boot action, so this start only runs its
				// onCreate setup.
				startWakefulService(context, (intent.setComponent(comp)));
				setResultCode(Activity.RESULT_OK);
			}else if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
	            // Pushes that arrive while AppUtil reports the app as not in the background are
	            // dropped here.
	            if (AppUtil.isApplicationBroughtToBackground(context)) {
	            	Log.d(TAG, "*******************Receive a tk push message!!!");
					ComponentName comp = new ComponentName(context.getPackageName(),
							NotificationService.class.getName());					
					startWakefulService(context, (intent.setComponent(comp)));					
					setResultCode(Activity.RESULT_OK);		         
	            }
			}			
		}
	}

}
