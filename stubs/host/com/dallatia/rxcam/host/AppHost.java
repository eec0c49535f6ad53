package com.dallatia.rxcam.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dallatia.rxcam.activity.StartupActivity;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.mediamanager.VideoViewerModule;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.BooleanSupplier;

/**
 * Stands in for the phone or tablet that hosts the app: starts StartupActivity as the launcher
 * does, answers its permission request as a user taps Allow (or Deny), lets the welcome timer
 * run, and opens the activities the app starts. Used by the start (StartApp) and the tests.
 */
public class AppHost {

	static {
		// each activity gets its own context, whose outer context is the activity, as on a phone
		System.setProperty("robolectric.createActivityContexts", "true");
	}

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

	/** Runs the step, then waits a second for the app's threads; returns what they threw meanwhile (a crash on a phone). */
	public static List<Throwable> crashesDuring(Runnable step) {
		List<Throwable> crashes = Collections.synchronizedList(new ArrayList<Throwable>());
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			step.run();
			waitFor(() -> !crashes.isEmpty(), 1000);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		return crashes;
	}

	/**
	 * Empties the app's data directory (database, libraries), as a new install has it, and starts
	 * the app's process state again (start flags, database and device singletons, SDK observers),
	 * as a new process has it: a test class's JVM keeps the app's static fields from one test to
	 * the next.
	 */
	public static void freshInstall() {
		File dir = new File(Environment.getDataDirectory(), "data/" + RuntimeEnvironment.getApplication().getPackageName());
		File[] files = dir.listFiles();
		for (File f : files == null ? new File[0] : files) {
			f.delete();
		}
		dir.mkdirs();
		newProcess();
	}

	/** The app's process state (start flags, database and device singletons, SDK observers, running services) as a new process has it, e.g. after a reboot. */
	public static void newProcess() {
		Intents.isStartInit = false;
		Intents.isInitLib = false;
		DBhelper db = ReflectionHelpers.getStaticField(DBhelper.class, "dbHelper");
		if (db != null) {
			db.destroy();
		}
		ReflectionHelpers.setStaticField(DevicesManager.class, "devicesManager", null);
		ReflectionHelpers.setStaticField(VideoViewerModule.class, "videoViewerManager", null);
		ReflectionHelpers.<List<?>>getField(DataUpdater.getInstance(), "observers").clear();
		synchronized (AppHost.class) {
			services.clear(); // no service of the old process runs on
			providersFor = null; // the new process creates its providers again
		}
		// utilcode's activity tracking (set up by its provider) starts empty in a new process
		Object tracker = ReflectionHelpers.getStaticField(ReflectionHelpers.loadClass(AppHost.class.getClassLoader(), "com.blankj.utilcode.util.UtilsActivityLifecycleImpl"), "INSTANCE");
		ReflectionHelpers.setField(tracker, "mForegroundCount", 0);
		ReflectionHelpers.setField(tracker, "mConfigCount", 0);
		ReflectionHelpers.setField(tracker, "mIsBackground", false);
		ReflectionHelpers.<List<?>>getField(tracker, "mActivityList").clear();
	}

	/**
	 * Leaves a device (by IP/port) in the app's database as an earlier run of the app stored it,
	 * before the app starts: the bundled database (res/raw/equipment) copied and a dvr_usr row.
	 */
	public static void storedDevice(String name, String host, int port, String user, String password) {
		Application app = RuntimeEnvironment.getApplication();
		File file = new File(Environment.getDataDirectory(), "data/" + app.getPackageName() + "/equipment.db");
		try (InputStream in = app.getResources().openRawResource(com.dallatia.rxcam.R.raw.equipment)) {
			if (!file.exists()) {
				Files.copy(in, file.toPath());
			}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		SQLiteDatabase db = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		db.execSQL("insert into dvr_usr (devicename, deviceip, deviceport, usrname, usrpwd, ddnsid) values (?, ?, ?, ?, ?, '')",
				new Object[] {name, host, port, user, password});
		db.close();
	}

	/** Launches StartupActivity; allow = the user's answer to the storage/camera request. */
	public static Activity start(boolean allow) {
		Application app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the device's storage, as a phone has it mounted
		installProviders(app);
		ActivityController<StartupActivity> launched = Robolectric.buildActivity(StartupActivity.class).setup();
		controllers.put(launched.get(), launched);
		Activity startup = launched.get();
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
		// the welcome timer (2.5 s) and AppUtil.startInit may take long on a loaded machine
		waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null, 30000);
		return next(startup);
	}

	private static Object providersFor;

	/** Creates the manifest's content providers, as the system does when the app's process starts. */
	private static void installProviders(Application app) {
		if (providersFor == app) {
			return;
		}
		providersFor = app;
		try {
			for (ProviderInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(),
					PackageManager.GET_PROVIDERS | PackageManager.GET_META_DATA).providers) {
				Robolectric.buildContentProvider(Class.forName(info.name).asSubclass(ContentProvider.class)).create(info);
			}
		} catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the activity that the given one started last, as the system would (a finishing one is then stopped and destroyed). */
	public static Activity next(Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			return null;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
			controllers.put(controller.get(), controller);
			ActivityController<? extends Activity> previous = controllers.get(from);
			if (from.isFinishing() && previous != null && !from.isDestroyed()) {
				previous.pause().stop().destroy();
			}
			return controller.get();
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	private static final Map<Activity, ActivityController<? extends Activity>> controllers = new WeakHashMap<Activity, ActivityController<? extends Activity>>();

	/** The lifecycle driver of an activity opened by next(), to pause/stop/resume/destroy it as the system would. */
	public static ActivityController<? extends Activity> controller(Activity activity) {
		return controllers.get(activity);
	}

	/** Lets ms of display frames pass: the main looper runs each 16 ms and the window is drawn, as the display does (scroll animations advance in draw). */
	public static void drawFrames(Activity activity, long ms) {
		View decor = activity.getWindow().getDecorView();
		Bitmap frame = Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888);
		for (long t = 0; t < ms; t += 16) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
			decor.draw(new Canvas(frame));
		}
	}

	/** Hands the result of a finished activity to the one that started it for a result, as the system does. */
	public static void returnResult(Activity finished, Activity caller) {
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
	}

	/**
	 * Adds a device by IP/port as the app's import does (DBhelper.insertEyeHomeDevices stores the
	 * dvr_usr row and logs it in) once the app has started, and waits up to 10 s for the login.
	 */
	public static EyeHomeDevice addDevice(String name, String host, int port, String user, String password, int channels) {
		EyeHomeDevice device = new EyeHomeDevice();
		device.setDeviceName(name);
		device.setDeviceIP(host);
		device.setDevicePort(port);
		device.setUsrName(user);
		device.setUsrPassword(password);
		device.setChannelNum(channels);
		DBhelper.getInstance(RuntimeEnvironment.getApplication()).insertEyeHomeDevices(Collections.singletonList(device));
		waitFor(device::isLogined, 10000);
		return device;
	}

	private static final Map<String, ServiceController<? extends Service>> services = new HashMap<String, ServiceController<? extends Service>>();
	private static Object servicesFor;
	private static int startId;

	/**
	 * Runs the services the app has started since the last call (startService,
	 * startForegroundService, startWakefulService), as the system does: a service still running
	 * gets the intent in onStartCommand, one not running (or stopped by itself) is created first.
	 * An IntentService does its work on its own thread. Returns how many intents were handed on.
	 */
	public static synchronized int runServices() {
		Application app = RuntimeEnvironment.getApplication();
		if (servicesFor != app) {
			services.clear();
			servicesFor = app;
		}
		int n = 0;
		for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; n++) {
			String name = intent.getComponent().getClassName();
			ServiceController<? extends Service> running = services.get(name);
			if (running == null || shadowOf(running.get()).isStoppedBySelf()) {
				if (running != null) {
					running.destroy();
				}
				try {
					running = Robolectric.buildService(Class.forName(name).asSubclass(Service.class), intent).create();
				} catch (ClassNotFoundException e) {
					throw new IllegalStateException(e);
				}
				services.put(name, running);
			}
			running.withIntent(intent).startCommand(0, ++startId);
		}
		return n;
	}

	/** Presses Home: the launcher comes to the front and the app's screens opened by next() are paused and stopped. */
	public static void home() {
		Application app = RuntimeEnvironment.getApplication();
		ActivityManager.RunningTaskInfo launcher = new ActivityManager.RunningTaskInfo();
		launcher.topActivity = new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(launcher));
		for (ActivityController<? extends Activity> c : new ArrayList<ActivityController<? extends Activity>>(controllers.values())) {
			if (c.get().getApplication() == app && !c.get().isFinishing()) {
				c.pause().stop();
			}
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
