package com.melvirex.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

/**
 * The push SDK's alarm channel service. Its push server cannot be had, so the channel is a
 * stand-in: while the service is started, an alarm arrives as a start of this service with
 * action ACTION_ALARM and the String extra EXTRA_ALARM "device|channel|type|time", and is
 * handed to the callback as {device, channel, type, time}.
 */
public class PushService extends Service {

	private static final String TAG = "PushService";
	public static final String ACTION_START = "com.melvirex.sdk.PushService.START";
	public static final String ACTION_STOP = "com.melvirex.sdk.PushService.STOP";
	public static final String ACTION_ALARM = "com.melvirex.sdk.PushService.ALARM";
	public static final String EXTRA_ALARM = "alarm";

	public static interface ServiceCallBack {
		public void alarmInfoCallBack(String[] infoArray);
	}

	private static ServiceCallBack mCallBack;
	private boolean started;

	public static void init(ServiceCallBack callBack) {
		mCallBack = callBack;
	}

	public static void actionStart(Context context) {
		context.startService(new Intent(context, PushService.class).setAction(ACTION_START));
	}

	public static void actionStop(Context context) {
		context.startService(new Intent(context, PushService.class).setAction(ACTION_STOP));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		String action = intent == null ? null : intent.getAction();
		if (ACTION_START.equals(action)) {
			started = true;
		} else if (ACTION_STOP.equals(action)) {
			started = false;
			stopSelf();
		} else if (ACTION_ALARM.equals(action) && started) {
			String alarm = intent.getStringExtra(EXTRA_ALARM);
			String[] info = alarm == null ? null : alarm.split("\\|", -1);
			if (info != null && info.length == 4 && mCallBack != null) {
				mCallBack.alarmInfoCallBack(info);
			} else {
				Log.e(TAG, "alarm dropped: " + alarm);
			}
		}
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
