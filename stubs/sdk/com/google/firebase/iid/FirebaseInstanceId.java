// Stand-in for Firebase's FirebaseInstanceId (firebase-iid), which no registry serves. The first
// getToken issues a push token, which is then kept in the app's preferences and returned again.
package com.google.firebase.iid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseInstanceId {

	private static FirebaseInstanceId instance;

	private String token;

	public static synchronized FirebaseInstanceId getInstance() {
		if (instance == null) {
			instance = new FirebaseInstanceId();
		}
		return instance;
	}

	public synchronized String getToken() {
		SharedPreferences prefs = prefs();
		String issued = prefs != null ? prefs.getString("token", null) : token;
		if (issued == null) {
			issued = UUID.randomUUID().toString().replace("-", "").substring(0, 11) + ":"
					+ UUID.randomUUID().toString().replace("-", "") + UUID.randomUUID().toString().replace("-", "");
			if (prefs != null) {
				prefs.edit().putString("token", issued).commit();
			}
		}
		token = issued;
		return issued;
	}

	/** Firebase finds the app through the process's application, as here. */
	private static SharedPreferences prefs() {
		try {
			Context app = (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
			return app == null ? null : app.getSharedPreferences("com.google.firebase.iid", Context.MODE_PRIVATE);
		} catch (Exception e) {
			return null;
		}
	}
}
