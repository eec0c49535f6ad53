/*
 * Handles connectivity-change broadcasts by clearing the shared GlobalUtil.LocalHost. When Wi-Fi
 * is connected, it starts a background thread that asks an HTTP service for this device's external
 * address. getAddress replays this handling by calling onReceive directly with a built intent, but
 * only before any lookup thread has finished or while LocalHost is empty. The isRegister flag is
 * static and shared by all instances, while mThread belongs to each instance.
 */
package com.obvaLia;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.State;
import android.util.Log;

import com.video.h264.GlobalUtil;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;

public class ConnectionChangeReceiver extends BroadcastReceiver
{
	private static final String TAG = ConnectionChangeReceiver.class.getSimpleName();
	private static final String ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
	private Thread mThread;
	private   static boolean isRegister = false;
	public void getAddress(Context context){
		// isRegister becomes true after the first lookup thread ends, whether or not it found an
		// address. After that, only a null or empty LocalHost starts a new lookup.
		if (!isRegister || GlobalUtil.LocalHost == null || GlobalUtil.LocalHost.equals("")) {
			Intent intent = new Intent();
			intent.setAction("android.net.conn.CONNECTIVITY_CHANGE");
			this.onReceive(context, intent);
		}
	}
	
	@Override
	public void onReceive(final Context context, final Intent intent) {
        final String action = intent.getAction();
        				
        if (action.equals(ACTION)) {  // network state changed
        	Log.e(TAG, "\u7f51\u7edc\u72b6\u6001\u6539\u53d8");
            NetworkInfo wifiInfo = ((ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE))
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            final State wifiState = wifiInfo != null ? wifiInfo.getState() : null;

            // Clearing LocalHost first drops the address from the previous network, even when
            // Wi-Fi stays connected.
            GlobalUtil.LocalHost = null;
            if (State.CONNECTED == wifiState) {
            	// A new lookup thread starts only when no earlier one is still running.
            	if(mThread == null || !mThread.isAlive()){
            		mThread = new Thread(){
        				public void run()
        				{
        					// retry fetching the external address up to 10 times
        					int i = 10;
        					// Each pass makes one HTTP request. Starting from i = 10, ten failures
        					// log 9 down to 0 and then stop, which leaves LocalHost null.
        					while ((getLocalHost() == false || GlobalUtil.LocalHost == null || GlobalUtil.LocalHost.equals(""))) {
        						--i;
        						Log.e("", "reConnect:" + String.valueOf(i));
        						if (i <= 0) {
        							break;
        						}
        					}
        					isRegister = true;
        				}
        			};
        			try {
        				mThread.start();
        			} catch(Exception e) {
        				
        			}
            	}
            } else {
            	GlobalUtil.LocalHost = null;
			}
    	}
    }
	
	private static boolean getLocalHost()
	{
		org.apache.http.client.HttpClient httpClient = new DefaultHttpClient();
		org.apache.http.client.methods.HttpGet httpGet;
		org.apache.http.params.HttpParams httpParams = httpClient.getParams();
		// connection timeout
		HttpConnectionParams.setConnectionTimeout(httpParams, 10000);
		// socket read timeout
		HttpConnectionParams.setSoTimeout(httpParams, 10000);
		httpGet = new org.apache.http.client.methods.HttpGet(System.getProperty("rxcam.ipquery.url", "http://iframe.ip138.com/ic.asp"));
		try {
			org.apache.http.HttpResponse response = httpClient.execute(httpGet);
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			String host = null;
			try {
				// the address is enclosed in square brackets in the response body
				host = org.apache.http.util.EntityUtils.toString(response.getEntity());
				// Without '[', begin becomes 0. Without ']', end is -1, substring throws, and the
				// generic catch returns false.
				int begin = host.indexOf("[") + 1;
				int end = host.indexOf("]", begin);
				GlobalUtil.LocalHost = host.substring(begin, end);
				Log.e("", "\u672c\u673a\u5730\u5740:" +GlobalUtil.LocalHost);
				return true;
			} catch (org.apache.http.ParseException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (Exception e) {
				return false;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// A new client is built on each call, and this shutdown in finally runs on every
			// return path.
			httpClient.getConnectionManager().shutdown();
		}
	}
}
