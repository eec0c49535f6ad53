// Stand-in for Google Play services' GooglePlayServicesUtil (play-services-base), which no
// registry serves. Here the services are the stand-ins built into the app, so they count as
// available (ConnectionResult.SUCCESS, 0) when the app declares a service for FCM messages
// (action com.google.firebase.MESSAGING_EVENT), and as missing (SERVICE_MISSING, 1) otherwise.
package com.google.android.gms.common;

import android.content.Context;
import android.content.Intent;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName());
		return context.getPackageManager().queryIntentServices(intent, 0).isEmpty() ? 1 : 0;
	}
}
