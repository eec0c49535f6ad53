package com.dallatia.rxcam.updateversion;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Xml;

import com.dallatia.rxcam.R;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Update check. The version file is XML with the elements version (the versionCode on offer),
 * name (its versionName) and url (where to get it), e.g.
 * {@code <update><version>2</version><name>1.1</name><url>http://host/app.apk</url></update>}.
 */
public class UpdateManager {

	private Context mContext;
	private int serverVersion = -1;
	private String serverName;
	private String serverUrl;

	public UpdateManager(Context context) {
		mContext = context;
	}

	/**
	 * Downloads and reads the version file. Runs off the UI thread; any failure is thrown.
	 */
	public void versionFileDownload(String path) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(path).openConnection();
		conn.setConnectTimeout(5000);
		conn.setReadTimeout(5000);
		try {
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("version file: HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			int version = -1;
			String name = null;
			String url = null;
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event != XmlPullParser.START_TAG) {
					continue;
				}
				if ("version".equals(parser.getName())) {
					version = Integer.parseInt(parser.nextText().trim());
				} else if ("name".equals(parser.getName())) {
					name = parser.nextText().trim();
				} else if ("url".equals(parser.getName())) {
					url = parser.nextText().trim();
				}
			}
			in.close();
			serverVersion = version;
			serverName = name;
			serverUrl = url;
		} finally {
			conn.disconnect();
		}
	}

	/**
	 * Compares the downloaded version with the installed versionCode: a newer one is offered with
	 * a button that opens its url; otherwise the installed version is shown as current.
	 */
	public void checkUpdate() {
		int current = 0;
		String currentName = "";
		try {
			current = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionCode;
			currentName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext).setTitle(R.string.menu_update_title);
		if (serverVersion > current) {
			builder.setMessage(serverName + " (" + serverVersion + ") > " + currentName + " (" + current + ")")
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(serverUrl)));
						}
					})
					.setNegativeButton(R.string.cancel, null);
		} else {
			builder.setMessage(currentName + " (" + current + ")").setPositiveButton(R.string.confirm, null);
		}
		builder.show();
	}

	public void showUpdateDialog(int messageId) {
		new AlertDialog.Builder(mContext).setTitle(R.string.menu_update_title).setMessage(messageId)
				.setPositiveButton(R.string.confirm, null).show();
	}
}
