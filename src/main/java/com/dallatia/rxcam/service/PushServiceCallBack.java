/*
 * Connects a push SDK's callbacks to the app's devices and broadcasts. The constructor initializes
 * the SDK, clears its last registration and registers the phone; once phone registration succeeds,
 * OnPhoneResCallBack starts the push service. Bind and unbind requests record or look up PushData
 * by push id in the static mPushDataList, then ask the SDK to subscribe (2) or unsubscribe (1).
 * OnPushSetCallBack maps the SDK's result states to bind/unbind broadcasts. Alarms for
 * push-enabled devices go to NotificationService unless live view is showing.
 */
package com.dallatia.rxcam.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.melvirex.sdk.PushService;
import com.melvirex.sdk.pushSet;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PushData;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class PushServiceCallBack implements pushSet.PushSetCallBack, PushService.ServiceCallBack {
	private static final String TAG = "PushServiceCallBack";
	private Context mContext;

	/**
	 * Shared by all instances; entries are removed after states 3, 4 and 5 in OnPushSetCallBack.
	 */
	public static List<PushData> mPushDataList = new ArrayList<PushData>();

	private DevicesManager mDevicesManager;

	public PushServiceCallBack(Context ctx) {
		this.mContext = ctx;
		// SDK exceptions are only logged, so the object is still built and mDevicesManager is
		// still set even if push setup failed.
		try {
			// 设置Push回调接口
			pushSet.initPush(ctx, this);
			// 删除上次注册的数据
			pushSet.removeLastPush();
			// 手机注册回调
			pushSet.mobileRegister();
		} catch (Exception e) {
			Log.i(TAG, "PushServiceCallBack init fail!");
		}

		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(ctx);
	}

	public void unRegisterPushService(String deviceName, String deviceId,
			String companyId, boolean delFlag) {
		// A push id never bound through this list is ignored: nothing is sent to the SDK and no
		// broadcast follows. delFlag is stored so the later callback can report it.
		PushData pushData = getPushData(deviceId);
		if (pushData == null)
			return;
		pushData.setmDelFlag(delFlag);
		pushSet.alsrmSet(1, deviceName, deviceId, companyId);
	}

	@Override
	public void OnPhoneResCallBack(boolean success) {
		if (success) {
			pushSet.setPushService(1, this);
		}
	}

	// 绑定灯峰推送设备,用于接收通知
	public void BingingPushService(String deviceName, String deviceId,
			String companyId) {
		// 将数据保存如list
		if (getPushData(deviceId) == null) {
			// An existing entry keeps its first name and company, but the subscribe request below
			// is still sent each time.
			PushData pushData = new PushData(deviceName, deviceId, companyId);
			mPushDataList.add(pushData);
		}

		pushSet.alsrmSet(2, deviceName, deviceId, companyId);
	}

	/**
	 * Callbacks for unknown push ids are dropped. States 1 and 2 keep the entry; 3, 4 and 5 remove
	 * it and tag flag_type 0, 1 or 2. Any other state reports a bind failure without flag_type and
	 * keeps the entry.
	 */
	@Override
	public void OnPushSetCallBack(String pushId, int state) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		PushData pushData = getPushData(pushId);

		if (pushData == null)
			return;

		bundle.putString("pushid", pushId);
		bundle.putString("devicename", pushData.getmDeviceName());
		bundle.putString("companyid", pushData.getmCompanyId());
		bundle.putBoolean("del_flag", pushData.ismDelFlag());

		switch (state) {
		case 1:// 启用订阅成功
		case 2:// 更新订阅成功

			intent.setAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
			break;

		case 3:// 订阅失败
				// 当启用订阅失败后，从mPushDataList中删除该设备的数据
			bundle.putInt("flag_type", 0);
			intent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
			mPushDataList.remove(pushData);
			break;

		case 4:// 注销推送成功
			// 当关闭推送成功后，从mPushDataList中删除该设备的数据
			bundle.putInt("flag_type", 1);
			intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
			mPushDataList.remove(pushData);
			break;

		case 5:// 注销推送失败
				// 当关闭推送失败后，从mPushDataList中删除该设备的数据
			bundle.putInt("flag_type", 2);
			intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
			mPushDataList.remove(pushData);
			break;

		default:
			intent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
			break;
		}

		intent.putExtras(bundle);
		mContext.sendBroadcast(intent);
	}

	@Override
	public void alarmInfoCallBack(String[] alarmInfo) {
		// alarmInfo holds device name, channel, event type and time string at indexes 0 to 3.
		// AppUtil.isTable picks which activity's isOnLive flag suppresses alarms. A message is
		// sent for every device matching the name with a non-empty pushId and push in use.
		if (!AppUtil.isTable) {
			if (!LiveActivity.isOnLive) {
				EyeHomeDevice[] allDevices = mDevicesManager.getAllDevices();
				if (allDevices != null && allDevices.length > 0) {
					for (EyeHomeDevice device : allDevices) {
						if (device.getPushId() != null
								&& !"".equals(device.getPushId())
								&& device.isUsedPush()
								&& alarmInfo[0].equals(device.getDeviceName())) {
							sendMsgBroadcast(alarmInfo);
						}
					}
				}
			}
		} else {
			if (!MainFragmentActivity.isOnLive) {
				EyeHomeDevice[] allDevices = mDevicesManager.getAllDevices();
				if (allDevices != null && allDevices.length > 0) {
					for (EyeHomeDevice device : allDevices) {
						if (device.getPushId() != null
								&& !"".equals(device.getPushId())
								&& device.isUsedPush()
								&& alarmInfo[0].equals(device.getDeviceName())) {
							sendMsgBroadcast(alarmInfo);
						}
					}
				}
			}
		}
	}

	private void sendMsgBroadcast(String[] alarmInfo) {
		// alarmInfo[3]需要换算成秒
		String alarmTime = null;
		try {
			// Milliseconds are divided by 1000 and truncated, so a parsed 12,345,678 ms becomes
			// "12345". An unparsable time falls back to the current time.
			alarmTime = String.valueOf(TimeBarUtil.mAlarmTimeFormat.parse(
					alarmInfo[3]).getTime() / 1000);
		} catch (ParseException e) {
			alarmTime = String.valueOf((System.currentTimeMillis() / 1000));
		}

		Intent tempIntent = new Intent(mContext, NotificationService.class);
		tempIntent.setAction("com.dallatia.intent.action.PROGRESS_LT_MSG");
		Bundle bundle = new Bundle();
		bundle.putString("device_name", alarmInfo[0]);
		bundle.putString("event_channel", alarmInfo[1]);
		bundle.putString("event_type", alarmInfo[2]);
		bundle.putString("event_time", alarmTime);
		tempIntent.putExtras(bundle);
		mContext.startService(tempIntent);
	}

	/**
	 * Linear scan returning the first match; deviceId must be non-null because equals is called on
	 * it.
	 */
	private PushData getPushData(String deviceId) {
		for (PushData pushData : mPushDataList) {
			if (deviceId.equals(pushData.getmPushId()))
				return pushData;
		}

		return null;
	}

}
