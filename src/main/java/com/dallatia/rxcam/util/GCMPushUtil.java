package com.dallatia.rxcam.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * VV push: maps a device's push id to this phone's push token on the VV push server.
 * Request: GET <base>?cmd=add|remove&uid=<pushid>&token=<token>&udid=<phone id>, where base is
 * the system property rxcam.vvpush.url, or ApplicationAttr.HttpServerURL when that is unset.
 * A reply of status 200 whose text contains "ok" is success. The devices mapped are kept in
 * the preferences file "vvpush" (push id to device name) for syncVVPushDev.
 */
public class GCMPushUtil {

	private static final String TAG = "GCMPushUtil";

	private Context mContext;
	private SharedPreferences mPrefs;

	public GCMPushUtil(Context context) {
		mContext = context;
		mPrefs = context.getSharedPreferences("vvpush", Context.MODE_PRIVATE);
	}

	/** Maps the device in the bundle ("pushid", "devicename") and reports as the TK path does. */
	public void addPushDevice(Bundle bundle) {
		String pushId = bundle.getString("pushid");
		String deviceName = bundle.getString("devicename");
		String res = request("add", pushId);
		boolean ok = res != null && res.contains("ok");
		if (ok) {
			mPrefs.edit().putString(pushId, deviceName).commit();
		}
		sendResult(ok ? "com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL"
				: "com.dallatia.intent.action.DEVICE_BIND_FAIL", pushId, deviceName, res);
		mContext.sendBroadcast(new Intent("com.dallatia.intent.action.DEVICE_BIND_END"));
	}

	public void removePushDevice(Bundle bundle) {
		String pushId = bundle.getString("pushid");
		String deviceName = bundle.getString("devicename");
		String res = request("remove", pushId);
		boolean ok = res != null && res.contains("ok");
		if (ok) {
			mPrefs.edit().remove(pushId).commit();
		}
		sendResult(ok ? "com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL"
				: "com.dallatia.intent.action.DEVICE_UNBIND_FAIL", pushId, deviceName, res);
		mContext.sendBroadcast(new Intent("com.dallatia.intent.action.DEVICE_UNBIND_END"));
	}

	/**
	 * Maps every kept device again with the current token, off the calling thread.
	 */
	public void syncVVPushDev() {
		final Map<String, ?> devices = new HashMap<String, Object>(mPrefs.getAll());
		new Thread() {
			public void run() {
				for (String pushId : devices.keySet()) {
					request("add", pushId);
				}
			}
		}.start();
	}

	private void sendResult(String action, String pushId, String deviceName, String res) {
		Intent intent = new Intent(action);
		intent.putExtra("pushid", pushId);
		intent.putExtra("devicename", deviceName);
		intent.putExtra("retStr", res);
		mContext.sendBroadcast(intent);
	}

	/** Returns the reply text, "error" for a status other than 200, null when unreachable. */
	private String request(String cmd, String pushId) {
		String token = FirebaseInstanceId.getInstance().getToken();
		String udid = InstanceID.getInstance(mContext).getId();
		String base = System.getProperty("rxcam.vvpush.url", ApplicationAttr.HttpServerURL);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(base + "?cmd=" + cmd + "&uid=" + URLEncoder.encode(pushId, "UTF-8")
					+ "&token=" + URLEncoder.encode(token, "UTF-8") + "&udid=" + URLEncoder.encode(udid, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "error";
			}
			StringBuilder sb = new StringBuilder();
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				sb.append(line);
			}
			reader.close();
			return sb.toString().trim();
		} catch (Exception e) {
			Log.e(TAG, cmd + " " + pushId + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
