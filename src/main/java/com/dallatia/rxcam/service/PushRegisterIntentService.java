/*
 * Handles push enable/disable requests for camera devices by sending HTTP GET commands to two push
 * servers, broadcasting start, result and end intents around each request. The pushType value
 * selects the server: 0 uses `server` and its reg_mapping/unreg_mapping commands, 2 uses `server2`
 * and its mapping/rm_mapping commands. Before any mapping, registerTKPush registers the Firebase
 * token with both servers and caches each reply in oldServerRes/newServerRes; a mapping is sent
 * only to a server whose reply is non-null. Every request goes through connTutkPushServer, which
 * replaces the shared httpClient on each call; onDestroy shuts the last client down.
 */
package com.dallatia.rxcam.service;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.google.firebase.iid.FirebaseInstanceId;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.GCMPushUtil;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.ParseException;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class PushRegisterIntentService extends IntentService {

	public final static String TAG = "PushRegisterIntentService";

	/**
	 * Static, so the token outlives a single service instance within the process; if getToken
	 * returns null it is asked for again on the next registration.
	 */
	private static String regID;

	private HttpClient httpClient;
	private HttpGet httpGet;
	private HttpResponse httpRes;

	/**
	 * Trimmed reply from client registration on `server`; null means no registration yet or a
	 * failed one, and gates pushType 0 mappings.
	 */
	private String oldServerRes;
	private String newServerRes;

	// tutk push server address (system property rxcam.tpns.server points both elsewhere)
	private String server = System.getProperty("rxcam.tpns.server", "203.0.113.10");
	/**
	 * Hosts the "client", "mapping" and "rm_mapping" commands used for pushType 2, while `server`
	 * takes reg_client, reg_mapping and unreg_mapping for pushType 0.
	 */
	private String server2 = System.getProperty("rxcam.tpns.server", "push-server.example");

	// gcm sender id
	private String senderID = "YOUR_SENDER_ID";
	private String packageName = "YOUR_APP_ID";

	/**
	 * Sent as "imei" to `server` and as "udid" to `server2`.
	 */
	private String UDID;

	private GCMPushUtil mGcmPushUtil;
	// company id
	private final String COMPANY_ID = "YOUR_COMPANY_ID";

	private DevicesManager mDevicesManager;

	public PushRegisterIntentService() {
		super("PushRegisterIntentService");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		InstanceID iid = InstanceID.getInstance(this);
		UDID = iid.getId();

		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(this);

		// The static flag makes the AppUtil setup and device load from the database run at most
		// once while the flag stays set, whichever component starts first.
		if (!Intents.isInitLib) {
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
		}
	}

	@Override
	public void onDestroy() {
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
			httpClient = null;
		}
		super.onDestroy();
	}

	/**
	 * Every handled intent must carry an action, because equals is called on getAction(). Enable
	 * needs a non-empty pushid and a device name known to DevicesManager. Disable needs only the
	 * pushid. Failed checks return without any broadcast.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		if (intent != null) {
			Bundle extras = intent.getExtras();
			if (intent.getAction().equals("com.dallatia.intent.action.ENABLE_DEVICE_PUSH")) {
				String pushId = extras.getString("pushid");
				String deviceName = extras.getString("devicename");
				if(pushId == null || pushId.equals("")){
					return;
				}
				if(mDevicesManager.getEyeHomeDeviceByDevName(deviceName) == null){
					return;
				}
				enableTKPush(extras);
			} else if (intent
					.getAction().equals("com.dallatia.intent.action.DISABLE_DEVICE_PUSH")) {
				String pushId = extras.getString("pushid");
				if(pushId == null || pushId.equals("")){
					return;
				}
				disableTKPush(extras);
			} else if (intent.getAction().equals(
					"com.dallatia.intent.action.REGISTER_GCM")) {
			} else if (intent.getAction().equals(
					"com.dallatia.intent.action.CHANGE_SERVER_ENABLE_DEVICE_PUSH")) {
				enableTKPushAfterChangeServer(extras);
			}
		}
	}

	@SuppressLint("LongLogTag")
	private void enableVVPush(Bundle bundle) {
		Log.e(TAG, "=========>> enableVVPush");

		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_BIND_START");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);

		if (bundle == null)
			return;

		if (mGcmPushUtil == null)
			mGcmPushUtil = new GCMPushUtil(getBaseContext());

		mGcmPushUtil.addPushDevice(bundle);
	}

	private void disableVVPush(Bundle bundle) {
		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		LocalBroadcastManager.getInstance(getApplicationContext())
				.sendBroadcast(intent);

		if (bundle == null)
			return;

		if (mGcmPushUtil == null)
			mGcmPushUtil = new GCMPushUtil(getBaseContext());

		mGcmPushUtil.removePushDevice(bundle);
	}

	/**
	 * Registration is attempted only while both cached replies are null. If one server registered
	 * and the other failed, the failed one is not retried until a new service instance starts.
	 */
	private void enableTKPush(Bundle bundle) {
		// 开始注册
		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_BIND_START");
		this.sendBroadcast(intent);

		if (oldServerRes == null && newServerRes == null) {
			registerTKPush();
		}

		processEnableTKPush(bundle);
	}

	// register the firebase token with the tutk push servers
	private void registerTKPush() {
		if (regID == null) {
			regID = FirebaseInstanceId.getInstance().getToken();
		}

		if (regID != null) {
			String oldServerUrl = "http://" + server + "/tpns/apns.php?cmd=" + "reg_client&token=" + regID + "&appid=" + packageName + "&dev=0&imei=" + UDID;
			String newServerUrl = "http://" + server2 + "/tpns/apns.php?cmd=client&os=android&token=" + regID + "&udid=" + UDID + "&appid=" + packageName + "&dev=0";

			// 连接server，注册push
			oldServerRes = connTutkPushServer(oldServerUrl);
			// A non-200 reply comes back as "error"; turning it into null makes
			// processEnableTKPush treat that server as unregistered, the same as a connection
			// failure.
			if ("error".equals(oldServerRes)) {
				oldServerRes = null;
			}
			newServerRes = connTutkPushServer(newServerUrl);
			if ("error".equals(newServerRes)) {
				newServerRes = null;
			}
		}
	}

	@SuppressLint("LongLogTag")
	private void processEnableTKPush(Bundle bundle) {
		String pushId = bundle.getString("pushid");
		String deviceName = bundle.getString("devicename");
		int pushType = bundle.getInt("pushtype");
		Long t1 = System.currentTimeMillis();

		String res = "error";
		if (oldServerRes != null || newServerRes != null) {
			String httpStr = null;
			if (pushType == 0 && oldServerRes != null) {
				httpStr = "http://" + server + "/tpns/apns.php?cmd=reg_mapping&token=" + regID + "&uid=" + pushId + "&appid=" + packageName + "&imei=" + UDID + "&interval=0";
			} else if (pushType == 2 && newServerRes != null) {
				httpStr = "http://" + server2 + "/tpns/apns.php?cmd=mapping&os=android&token=" + regID + "&uid=" + pushId + "&appid=" + packageName + "&udid=" + UDID + "&interval=0";
			}

			Log.d(TAG, "*******************mapping==" + httpStr);

			res = connTutkPushServer(httpStr);
		}

		Long t2 = System.currentTimeMillis();
		// Sleeps a full second rather than the remainder, so a 300 ms request finishes after about
		// 1300 ms.
		if (t2 - t1 < 1000) {// 1秒钟以内,至少等待1秒
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		Intent intent = new Intent();
		Bundle bundle2 = new Bundle();
		bundle2.putString("pushid", pushId);
		bundle2.putString("devicename", deviceName);
		// Success is matched by substrings, so any body containing "200" counts. A body that
		// matches neither branch leaves the result intent without an action.
		if (res != null
				&& (res.contains("registered") || res.contains("updated") || res.contains("200"))) {
			intent.setAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		} else if (res == null
				|| res.contains("Cannot found device or client")
				|| res.contains("error")) {
			bundle2.putString("retStr", res);
			intent.setAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
		}

		intent.putExtras(bundle2);
		// End register
		this.sendBroadcast(intent);

		Intent intent2 = new Intent();
		intent2.setAction("com.dallatia.intent.action.DEVICE_BIND_END");
		this.sendBroadcast(intent2);
	}

	/**
	 * Runs three steps on one bundle: enable with the old type, disable with the old type, then
	 * enable with the new type. For example, old 0 and new 2 gives reg_mapping and unreg_mapping
	 * on `server`, then mapping on `server2`. Only pushid and devicename are copied, and the
	 * pushid is not checked on this path.
	 */
	private void enableTKPushAfterChangeServer(Bundle bundle) {
		Bundle tempBundle = new Bundle();
		tempBundle.putString("pushid", bundle.getString("pushid"));
		tempBundle.putString("devicename", bundle.getString("devicename"));
		tempBundle.putInt("pushtype", bundle.getInt("oldpushtype"));
		enableTKPush(tempBundle);
		disableTKPush(tempBundle);
		tempBundle.putInt("pushtype", bundle.getInt("newpushtype"));
		enableTKPush(tempBundle);
	}

	@SuppressLint("LongLogTag")
	private void disableTKPush(Bundle bundle) {
		// 去注册
		Intent intent = new Intent();
		intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_START");
		this.sendBroadcast(intent);

		String pushId = bundle.getString("pushid");
		String deviceName = bundle.getString("devicename");
		int pushType = bundle.getInt("pushtype");
		String httpStr = null;
		if (pushType == 0) {
			httpStr = "http://" + server + "/tpns/apns.php?cmd=unreg_mapping&uid=" + pushId + "&token=" + regID
					+ "&appid=" + packageName + "&imei=" + UDID;
		} else if (pushType == 2) {
			httpStr = "http://" + server2 + "/tpns/apns.php?cmd=rm_mapping&os=android&uid=" + pushId + "&token=" + regID
					+ "&appid=" + packageName + "&udid=" + UDID;
		}

		Log.d(TAG, "*******************unreg_map==" + httpStr);

		String res = connTutkPushServer(httpStr);

		intent.setAction("com.dallatia.intent.action.DEVICE_UNBIND_END");
		this.sendBroadcast(intent);

		Intent intent2 = new Intent();
		Bundle bundle2 = new Bundle();
		bundle2.putString("pushid", pushId);
		bundle2.putString("devicename", deviceName);
		if (res != null
				&& (res.contains("unregistered successfully") || res
						.contains("200"))) {
			intent2.setAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		} else if (res == null
				|| res.contains("Cannot found device or client")
				|| res.contains("error")) {
			bundle2.putString("retStr", res);
			intent2.setAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
		}

		intent2.putExtras(bundle2);
		// End unregister
		this.sendBroadcast(intent2);
	}

	// 注册android设备到GCM
	private String regGcmClient() {
		// Returns the GCM registration id for senderID, or null when registration throws
		// IOException.
		String tutkGoogleRegId = null;
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		try {
			tutkGoogleRegId = gcm.register(senderID);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return tutkGoogleRegId;
	}

	@SuppressLint("LongLogTag")
	private String connTutkPushServer(String httpStr) {
		Log.d(TAG, "*****************httpStr=" + httpStr);

		if (httpStr == null) {
			return null;
		}

		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
		httpClient = new DefaultHttpClient();
		httpGet = new HttpGet(httpStr);
		try {
			httpRes = httpClient.execute(httpGet);
		} catch (ClientProtocolException e1) {
			e1.printStackTrace();
			httpRes = null;
		} catch (IOException e1) {
			e1.printStackTrace();
			httpRes = null;
		}

		if (httpRes == null) {
			return null;
		}

		StatusLine statusLine = httpRes.getStatusLine();
		if (statusLine == null) {
			return null;
		}

		String res = "error";
		if (statusLine.getStatusCode() == 200) {
			HttpEntity entity = httpRes.getEntity();
			if (entity == null) {
				return null;
			}
			try {
				res = EntityUtils.toString(entity);
				res = res.trim();
				Log.i(TAG, "@@@@reponse--->" + res);
			} catch (ParseException e1) {
				e1.printStackTrace();
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}

		Log.d(TAG, "************@@@@@@@res=" + res);
		return res;
	}

	// 注册灯峰设备推送
	private void enableLTPush(Bundle bundle) {
		// Hands binding to AppUtil.mPushServiceCallBack with the fixed COMPANY_ID; a null bundle
		// does nothing.
		if (bundle == null)
			return;
		String deviceName = bundle.getString("devicename");
		String pushId = bundle.getString("pushid");

		AppUtil.mPushServiceCallBack.BingingPushService(deviceName, pushId,
				COMPANY_ID);
	}

	private void disableLTPush(Bundle bundle) {
		if (bundle == null)
			return;
		// 注销灯峰
		String deviceName = bundle.getString("devicename");
		String pushId = bundle.getString("pushid");
		// Bundle.getBoolean gives false when "del_flag" is absent.
		boolean delFlag = bundle.getBoolean("del_flag");

		AppUtil.mPushServiceCallBack.unRegisterPushService(deviceName, pushId,
				COMPANY_ID, delFlag);
	}

}
