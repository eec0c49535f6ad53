/*
 * Starts the app through AppHost and checks the phone start-up path. A granted start reaches
 * MainActivity with seven menu rows and writes equipment.db. A refused start stays on the welcome
 * screen and creates no database. A welcome screen that is paused and resumed still moves on to
 * MainActivity, and each menu row opens its own screen. A second start after newProcess, with a
 * stored device, waits until DevicesManager reports that device logged in. Every test begins with
 * AppHost.freshInstall.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.network.SCDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Start-up (the start's own path, AppHost.start) and the main menu. */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

	/**
	 * Builds the device database path under the data directory, data/<package>/equipment.db; the
	 * tests only check its size or whether it exists.
	 */
	private static File database(Activity a) {
		return new File(Environment.getDataDirectory(), "data/" + a.getPackageName() + "/equipment.db");
	}

	/**
	 * Flattens the visible texts of every adapter row into one list, in row order; each row is
	 * built fresh with a null convertView.
	 */
	private static List<String> menuRows(Activity main) {
		ListView menu = main.findViewById(R.id.mainmenulistview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			rows.addAll(AppHost.visibleTexts(menu.getAdapter().getView(i, null, menu)));
		}
		return rows;
	}

	@Test
	public void startUpOpensTheMainMenuAndLogsInStoredDevices() {
		AppHost.freshInstall();
		Activity main = AppHost.start(true);
		assertTrue(main instanceof MainActivity);
		assertEquals(List.of("Live View", "Remote Playback", "Recordings", "Snapshots", "Devices", "Alarm Push", "Help"), menuRows(main));
		// A non-empty database file shows that the granted start created it.
		assertTrue(database(main).length() > 0);

		// the next start, with a device the first run stored
		AppHost.newProcess();
		// The device is stored before the restart, and nothing in the test logs it in, so the
		// login below must come from start-up alone.
		AppHost.storedDevice("Gate", "127.0.0.1", 9000, "admin", "123456");
		main = AppHost.start(true);
		// main is reassigned above, so the lambda needs this effectively final copy.
		Activity screen = main;
		// Waits up to 10 s for the device array to exist and for its first device to report a
		// login; the null check comes first so indexing never runs on a missing array.
		assertTrue(AppHost.waitFor(() -> DevicesManager.getInstance(screen).getAllDevices() != null
				&& DevicesManager.getInstance(screen).getAllDevices()[0].isLogined(), 10000));
		EyeHomeDevice gate = DevicesManager.getInstance(main).getAllDevices()[0];
		assertEquals("Gate", gate.getDeviceName());
		// The channel count read back through SCDevice for the device's DVR id must be 4.
		assertEquals(4, SCDevice.getInstance().getChannelNum(gate.getDvrId()));
	}

	@Test
	public void refusedStoragePermissionKeepsTheWelcomeScreen() {
		AppHost.freshInstall();
		// With false, the checks below expect this start to open no next activity, to stay open
		// and to leave no database file.
		Activity startup = AppHost.start(false);
		// waitFor must return false here, so the full 4 s pass with no activity queued.
		assertFalse(AppHost.waitFor(() -> shadowOf(startup).peekNextStartedActivity() != null, 4000));
		assertFalse(startup.isFinishing());
		assertNull(shadowOf(startup).getNextStartedActivity());
		assertFalse(database(startup).exists());
	}

	@Test
	public void leavingTheWelcomeScreenAndComingBackStillOpensTheMenu() {
		AppHost.freshInstall();
		AppHost.start(true); // the first run, whose storage grant stays
		AppHost.newProcess();
		// This welcome screen is built directly rather than through AppHost.start, so it relies on
		// the grant from the first run lasting across newProcess.
		ActivityController<StartupActivity> welcome = Robolectric.buildActivity(StartupActivity.class).setup();
		welcome.pause().stop().restart().resume(); // left during the 2.5 s welcome and back
		// Allows up to 30 s for the welcome screen to queue its next activity despite the
		// interruption.
		assertTrue(AppHost.waitFor(() -> shadowOf(welcome.get()).peekNextStartedActivity() != null, 30000));
		assertEquals(MainActivity.class.getName(), shadowOf(welcome.get()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void mainMenuRowsOpenTheirScreens() {
		AppHost.freshInstall();
		Activity main = AppHost.start(true);
		Class<?>[] screens = {LiveActivity.class, PlaybackVideosActivity.class, RecordManagerActivity.class,
				SnapShotManagerActivity.class, DeviceManagerActivity.class, AlarmManagerActivity.class, AboutActivity.class};
		ListView menu = main.findViewById(R.id.mainmenulistview);
		// The row is kept across iterations and passed back as convertView.
		View row = null;
		for (int i = 0; i < screens.length; i++) {
			row = menu.getAdapter().getView(i, row, menu); // a row the list reuses, as it does when scrolled
			menu.performItemClick(row, i, i);
			// AppHost.next returns the screen the click started, so its class can be matched
			// against the same index in screens.
			Activity screen = AppHost.next(main);
			assertEquals(screens[i], screen.getClass());
			assertFalse(screen.isFinishing());
		}
	}
}
