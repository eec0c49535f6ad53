// Stand-in for Firebase's RemoteMessage (firebase-messaging), which no registry serves. Built
// from the extras of a delivered message as FCM lays them out: "from", the notification part
// under "gcm.notification.*" (body, body_loc_args as a JSON array), other "google."/"gcm."
// keys reserved, every other key a data entry.
package com.google.firebase.messaging;

import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

	private final Bundle bundle;
	private Map<String, String> data;

	public RemoteMessage(Bundle bundle) {
		this.bundle = bundle;
	}

	public String getFrom() {
		return bundle.getString("from");
	}

	public Map<String, String> getData() {
		if (data == null) {
			data = new HashMap<String, String>();
			for (String key : bundle.keySet()) {
				Object value = bundle.get(key);
				if (value instanceof String && !key.equals("from") && !key.startsWith("google.")
						&& !key.startsWith("gcm.")) {
					data.put(key, (String) value);
				}
			}
		}
		return data;
	}

	/** Null when the message has no notification part. */
	public Notification getNotification() {
		for (String key : bundle.keySet()) {
			if (key.startsWith("gcm.notification.")) {
				return new Notification(bundle);
			}
		}
		return null;
	}

	public static class Notification {

		private final Bundle bundle;

		Notification(Bundle bundle) {
			this.bundle = bundle;
		}

		public String getBody() {
			return bundle.getString("gcm.notification.body");
		}

		public String[] getBodyLocalizationArgs() {
			String json = bundle.getString("gcm.notification.body_loc_args");
			if (json == null) {
				return null;
			}
			try {
				JSONArray array = new JSONArray(json);
				String[] args = new String[array.length()];
				for (int i = 0; i < args.length; i++) {
					args[i] = array.optString(i);
				}
				return args;
			} catch (JSONException e) {
				return null;
			}
		}
	}
}
