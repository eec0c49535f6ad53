package com.dallatia.rxcam.util;

import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Resolves a DDNS id to the device's current address through the DDNS web service.
 * Request: GET <base>?id=<id>, where base is the system property rxcam.ddns.url, or
 * ApplicationAttr.HttpServerURL when that is unset. Reply: status 200 and text lines
 * "ip=<address>" and "port=<number>".
 */
public class DDNSHttpQuery {

	private static final String TAG = "DDNSHttpQuery";

	/**
	 * Returns [ip, port], or null when the service cannot be reached or does not know the id.
	 */
	public ArrayList<String> getQueryResult(String id) {
		String base = System.getProperty("rxcam.ddns.url", ApplicationAttr.HttpServerURL);
		HttpURLConnection conn = null;
		try {
			URL url = new URL(base + "?id=" + URLEncoder.encode(id, "UTF-8"));
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(5000);
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			String ip = null;
			String port = null;
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.startsWith("ip=")) {
					ip = line.substring(3);
				} else if (line.startsWith("port=")) {
					port = line.substring(5);
				}
			}
			reader.close();
			if (ip == null || port == null) {
				return null;
			}
			ArrayList<String> result = new ArrayList<String>();
			result.add(ip);
			result.add(port);
			return result;
		} catch (Exception e) {
			Log.e(TAG, "getQueryResult " + id + ": " + e.getMessage());
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
