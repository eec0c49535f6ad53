package com.dallatia.rxcam.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatia.rxcam.activity.StartupActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the phone or tablet that hosts the app: starts StartupActivity as the launcher
 * does, answers its permission request as a user taps Allow (or Deny), lets the welcome timer
 * run, and opens the activities the app starts. Used by the start (StartApp) and the tests.
 */
public class AppHost {

	/** Runs the main looper until the condition holds, letting the app's own threads work. */
	public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			if (System.currentTimeMillis() > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
	}

	/** Empties the app's data directory (database, libraries), as a new install has it. */
	public static void freshInstall() {
		File dir = new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName());
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		dir.mkdirs();
	}

	/** Launches StartupActivity; allow = the user's answer to the storage/camera request. */
	public static Activity start(boolean allow) {
		Application app = RuntimeEnvironment.getApplication();
		Activity startup = Robolectric.buildActivity(StartupActivity.class).setup().get();
		String[] asked = shadowOf(startup).getLastRequestedPermission() == null ? new String[0]
				: shadowOf(startup).getLastRequestedPermission().requestedPermissions;
		if (asked.length > 0) {
			shadowOf(startup).getNextStartedActivity(); // the system's permission dialog
			int[] results = new int[asked.length];
			for (int i = 0; i < asked.length; i++) {
				results[i] = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
			}
			if (allow) {
				shadowOf(app).grantPermissions(asked);
			}
			startup.onRequestPermissionsResult(1, asked, results);
		}
		if (!allow) {
			return startup;
		}
		waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null, 10000);
		return next(startup);
	}

	/** Opens the activity that the given one started last, as the system would. */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The texts of the shown TextViews (buttons included) under a view, in screen order. */
	public static List<String> visibleTexts(View view) {
		List<String> out = new ArrayList<String>();
		collect(view, out);
		return out;
	}

	private static void collect(View v, List<String> out) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				collect(g.getChildAt(i), out);
			}
		}
	}
}
