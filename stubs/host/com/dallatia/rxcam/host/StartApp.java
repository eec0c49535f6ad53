package com.dallatia.rxcam.host;

import android.app.Activity;
import android.widget.ListView;

import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: runs the app as a phone (or, with -Dtablet=true, a tablet: qualifiers xlarge-land)
 * runs it, with the stand-in SDK and DVRs of stubs/host configured. It launches StartupActivity,
 * allows the permissions, lets the welcome timer run, and prints the screen reached and its
 * texts, then the devices of the database and whether they logged in. The app's data stays in
 * target/android-data from one start to the next, as on a phone. Run: mvn -q test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false [-Dtablet=true]
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		if (Boolean.getBoolean("tablet")) {
			RuntimeEnvironment.setQualifiers("xlarge-land");
		}
		DdnsStandIn.start(); // devices stored by a DDNS id resolve on loopback
		Activity screen = AppHost.start(true);
		AppHost.waitFor(() -> false, 1000);
		System.out.println("Screen: " + screen.getClass().getName());
		ListView menu = screen.findViewById(com.dallatia.rxcam.R.id.mainmenulistview);
		if (menu != null) {
			menu.measure(0, 0);
			menu.layout(0, 0, 480, 1600);
		}
		for (String text : AppHost.visibleTexts(screen.getWindow().getDecorView())) {
			System.out.println("  " + text);
		}
		AppHost.waitFor(() -> false, 3000);
		EyeHomeDevice[] devices = DevicesManager.getInstance(screen).getAllDevices();
		for (EyeHomeDevice device : devices == null ? new EyeHomeDevice[0] : devices) {
			System.out.println("Device " + device.getDeviceName() + (device.isLogined() ? ": logged in" : ": not logged in"));
		}
	}
}
