package com.dallatia.rxcam.util;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The application object. Screens add themselves when they come to the front and remove
 * themselves when destroyed, so the list holds the screens still open.
 */
public class CrashApplication extends Application {

	private final List<Activity> activityList = new ArrayList<Activity>();

	public void addActivity(Activity activity) {
		if (!activityList.contains(activity)) {
			activityList.add(activity);
		}
	}

	public void removeActivity(Activity activity) {
		activityList.remove(activity);
	}
}
