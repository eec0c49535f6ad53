/*
 * Drives the device screens end to end under Robolectric: each test resets the install through
 * AppHost, starts the main screen, follows the Devices menu row into the list, and moves on to
 * DeviceAddActivity, LiveActivity or UpdatePasswdActivity with AppHost.next. Each result is
 * checked in three places: what the screen shows or toasts, the in-memory EyeHomeDevice that
 * DevicesManager holds, and raw dvr_usr and channelinfo rows read through the rows helper. The
 * helpers share the main field, so openDeviceList or listWith must run before rows, device or
 * reopenDeviceList. AppHost.waitFor waits up to a time limit for the logins, and a condition that
 * is always false serves as a plain pause.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DdnsStandIn;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.network.SCDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/** The device list, adding (by IP, P2P id and DDNS id), editing, deleting and the password change, against the stand-in DVRs. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

	/**
	 * Main screen of the current run, set by openDeviceList and listWith. It is the context for
	 * the DBhelper and DevicesManager lookups, so it must be set before rows or device are called.
	 */
	private Activity main;

	/** Starts the app and opens the Devices row of the main menu. */
	private Activity openDeviceList() {
		// Resets the install before start, so the row checks later in a test see only what that
		// test added.
		AppHost.freshInstall();
		main = AppHost.start(true);
		return reopenDeviceList();
	}

	/**
	 * Clicks every main-menu row whose view id is the menu_device drawable id. It still works
	 * after an earlier list has finished, which the second half of the ID test relies on.
	 */
	private Activity reopenDeviceList() {
		ListView menu = main.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// Menu rows carry their icon's drawable id as their view id, so the Devices row is
			// found without reading its text.
			if (row.getId() == R.drawable.menu_device) {
				menu.performItemClick(row, i, i);
			}
		}
		// Returns the activity that the click started, which is the device list.
		return AppHost.next(main);
	}

	/** DeviceAddActivity from the list's Add button, with the login mode chosen (0 = ID, 1 = IP). */
	private static Activity openAdd(Activity list, int mode) {
		((HeadLayout) list.findViewById(R.id.devicemanager_head)).next_layout.performClick();
		// The list's head-bar next button is its Add action.
		Activity add = AppHost.next(list);
		((Spinner) add.findViewById(R.id.dev_login_mode_spinner)).setSelection(mode);
		// A 100 ms pause whose condition is never true, so the spinner selection has taken effect
		// before any field is typed.
		AppHost.waitFor(() -> false, 100);
		return add;
	}

	/**
	 * Replaces the field's whole text, so typing "" empties a field.
	 */
	private static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * On these screens the head bar's next button is Save, and headId picks the bar of the screen
	 * in hand.
	 */
	private static void save(Activity a, int headId) {
		((HeadLayout) a.findViewById(headId)).next_layout.performClick();
	}

	/** Fills the IP form and saves. */
	private static Activity addByIp(Activity list, String ip, String user, String pass) {
		// Returns the add screen without waiting, so each caller then waits for a login, a toast
		// or a status text.
		Activity add = openAdd(list, 1);
		type(add, R.id.dev_ip_text, ip);
		type(add, R.id.dev_username_text, user);
		type(add, R.id.dev_passwd_text, pass);
		save(add, R.id.deviceadd_head);
		return add;
	}

	/** Waits for the screen to open LiveActivity (after a successful login) and opens it. */
	private static Activity liveOpenedBy(Activity add) {
		// peekNextStartedActivity stays null until the screen starts another, so the wait ends at
		// the first start or fails after 10 s.
		assertTrue(AppHost.waitFor(() -> shadowOf(add).peekNextStartedActivity() != null, 10000));
		Activity live = AppHost.next(add);
		assertTrue(live instanceof LiveActivity);
		return live;
	}

	/** The system stops a screen that another covers: onPause, onStop, and its window lays out no more. */
	private static void cover(Activity screen) {
		AppHost.controller(screen).pause().stop();
		// setWindowStopped is hidden API on ViewRootImpl, so it is reached through
		// ReflectionHelpers, and the boolean.class parameter must match its signature.
		ReflectionHelpers.callInstanceMethod(screen.getWindow().getDecorView().getViewRootImpl(), "setWindowStopped",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
	}

	/** The system destroys the finished screens (their timers stop in onDestroy); AppHost.next destroys those it moved on from. */
	private static void destroyFinished(Activity... screens) {
		// Each screen passed in must already be finishing. One that is already destroyed is
		// skipped, so no lifecycle step is driven twice.
		for (Activity a : screens) {
			assertTrue(a.isFinishing());
			if (!a.isDestroyed()) {
				AppHost.controller(a).pause().stop().destroy();
			}
		}
	}

	/** The rows of a query, each row's columns joined with '|'. */
	private List<String> rows(String sql) {
		List<String> out = new ArrayList<String>();
		Cursor c = DBhelper.getInstance(main).getSqlDB().rawQuery(sql, null);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < c.getColumnCount(); i++) {
				sb.append(i == 0 ? "" : "|").append(c.getString(i));
			}
			out.add(sb.toString());
		}
		// Closed before returning, so the many queries in one test leave no cursor open.
		c.close();
		return out;
	}

	/**
	 * Null when no device has that name, which the delete test asserts.
	 */
	private EyeHomeDevice device(String name) {
		return DevicesManager.getInstance(main).getEyeHomeDeviceByDevName(name);
	}

	@Test
	public void addByIpLogsInAndOpensLiveView() {
		Activity list = openDeviceList();
		// No port is typed, so the form's default is stored, and the row check below shows it as
		// 9000.
		Activity add = addByIp(list, "127.0.0.1", "admin", "123456");
		Activity live = liveOpenedBy(add);
		// The device was named DVR1 without a name being typed.
		assertEquals("DVR1", live.getIntent().getStringExtra("name"));
		assertEquals(4, live.getIntent().getIntExtra("count", 0));
		// Both the add screen and the list finish once live view opens.
		assertTrue(add.isFinishing());
		assertTrue(list.isFinishing());
		EyeHomeDevice dev = device("DVR1");
		assertTrue(dev.isLogined());
		assertEquals(101, dev.getConnectStatus());
		// SCDevice keeps the channel count by dvr id, and it matches the 4 in the live intent.
		assertEquals(4, SCDevice.getInstance().getChannelNum(dev.getDvrId()));
		// An IP device is stored with useddnsid 0, while the ID test below stores 1.
		assertEquals(List.of("DVR1|127.0.0.1|9000|admin|123456|0"),
				rows("select devicename, deviceip, deviceport, usrname, usrpwd, useddnsid from dvr_usr"));
	}

	@Test
	public void addByIdLogsInByP2pAndThroughDdns() throws Exception {
		Properties p = new Properties();
		// The properties are changed only in memory, so the file stays as it is for the other
		// tests.
		try (FileInputStream in = new FileInputStream("stubs/host/dvr.properties")) {
			p.load(in);
		}
		p.setProperty("dvr.2.id", "sn2000000002");
		// Started before the app, and stopped in the finally block so a failed assertion still
		// stops it.
		DdnsStandIn ddns = DdnsStandIn.start();
		try {
			Activity list = openDeviceList();
			DvrRegistry.load(p);
			Activity add = openAdd(list, 0);
			type(add, R.id.dev_ddns_id_text, "CH1000000001");
			// With a CH-style id the port row stays and already holds 9000.
			assertEquals("9000", text(add, R.id.dev_port_text));
			type(add, R.id.dev_username_text, "admin");
			type(add, R.id.dev_passwd_text, "123456");
			save(add, R.id.deviceadd_head);
			assertEquals(4, liveOpenedBy(add).getIntent().getIntExtra("count", 0));
			// This first login by id records P2P type 3.
			assertEquals(3, device("DVR1").getP2pType());

			// The first list has finished by now, and a fresh one is opened from the main screen.
			add = openAdd(reopenDeviceList(), 0);
			type(add, R.id.dev_ddns_id_text, "sn2000000002");
			// With the sn-style id the port row is hidden, unlike with the CH id above.
			assertEquals(View.GONE, add.findViewById(R.id.dev_port_text_row).getVisibility());
			type(add, R.id.dev_username_text, "admin");
			type(add, R.id.dev_passwd_text, "admin");
			save(add, R.id.deviceadd_head);
			// 8 channels, from the second DVR whose id was set above.
			assertEquals(8, liveOpenedBy(add).getIntent().getIntExtra("count", 0));
			EyeHomeDevice nvr = device("DVR2");
			assertTrue(nvr.isLogined());
			assertEquals(0, nvr.getLoginType());
			// Ordering by id keeps the insert order, and both rows keep useddnsid 1.
			assertEquals(List.of("DVR1|CH1000000001|1", "DVR2|sn2000000002|1"),
					rows("select devicename, ddnsid, useddnsid from dvr_usr order by id"));
		} finally {
			ddns.stop();
		}
	}

	@Test
	public void addReportsWrongPasswordAndEmptyFields() {
		Activity list = openDeviceList();
		Activity add = addByIp(list, "127.0.0.1", "admin", "654321");
		// A wrong password leaves the add screen open, with the password error in its status line.
		assertTrue(AppHost.waitFor(() -> text(add, R.id.dev_connect_status_text).equals(add.getString(R.string.connect_password_err)), 10000));
		assertNull(shadowOf(add).peekNextStartedActivity());
		assertFalse(device("DVR1").isLogined());

		// A second add screen opened from the same list. Its saves are refused before any row is
		// stored.
		Activity empty = addByIp(list, "", "admin", "123456");
		// An empty IP is refused on save with a toast.
		assertEquals(empty.getString(R.string.device_ip_incorrect), ShadowToast.getTextOfLatestToast());
		type(empty, R.id.dev_ip_text, "127.0.0.1");
		type(empty, R.id.dev_username_text, "");
		save(empty, R.id.deviceadd_head);
		assertEquals(empty.getString(R.string.device_username_incorrect), ShadowToast.getTextOfLatestToast());
		type(empty, R.id.dev_port_text, "99999999999"); // past an int: a warning while typed, refused on save
		assertEquals(empty.getString(R.string.device_port_incorrect), ShadowToast.getTextOfLatestToast());
		// Clears the warning shown while typing, so the next check proves that the save itself
		// toasts again.
		ShadowToast.reset();
		save(empty, R.id.deviceadd_head);
		assertEquals(empty.getString(R.string.device_port_incorrect), ShadowToast.getTextOfLatestToast());
		// ID mode with nothing typed in the id field.
		Activity noId = openAdd(list, 0);
		save(noId, R.id.deviceadd_head);
		assertEquals(noId.getString(R.string.id_error_msg), ShadowToast.getTextOfLatestToast());
		// Only the first attempt's row exists, and it keeps the wrong password, so a failed login
		// still stores the device.
		assertEquals(List.of("DVR1|654321"), rows("select devicename, usrpwd from dvr_usr"));
	}

	/** The drawable of the status image on the list's laid-out row. */
	private static int statusOf(ListView lv, int position) {
		// getChildAt counts only laid-out rows, so the position must be on screen. The resource id
		// is read from the Robolectric shadow of the background drawable.
		return shadowOf(lv.getChildAt(position).findViewById(R.id.device_status_img).getBackground()).getCreatedFromResId();
	}

	/** Starts the app with DVR-1 stored as "Gate" and logged in; returns the device list. */
	private Activity listWithGate() {
		return listWith("Gate");
	}

	private Activity listWith(String name) {
		AppHost.freshInstall();
		// Stored before start, so the app logs in on its own at startup, and the wait below then
		// sees it logged in.
		AppHost.storedDevice(name, "127.0.0.1", 9000, "admin", "123456");
		main = AppHost.start(true);
		assertTrue(AppHost.waitFor(() -> device(name) != null && device(name).isLogined(), 10000));
		return reopenDeviceList();
	}

	@Test
	public void deviceListShowsRefreshedLoginStatus() {
		AppHost.freshInstall();
		AppHost.storedDevice("Gate", "127.0.0.1", 9000, "admin", "123456");
		// A second device on port 9001, with password nimda.
		AppHost.storedDevice("Yard", "127.0.0.1", 9001, "admin", "nimda");
		main = AppHost.start(true);
		ListView lv = reopenDeviceList().findViewById(R.id.devicelistview);
		// The wait's result is not asserted, because the row assertions below fail anyway if it
		// timed out.
		AppHost.waitFor(() -> lv.getChildCount() == 2, 10000);
		assertEquals(List.of("Gate", "127.0.0.1", "9000"), AppHost.visibleTexts(lv.getChildAt(0)));
		assertEquals(List.of("Yard", "127.0.0.1", "9001"), AppHost.visibleTexts(lv.getChildAt(1)));
		// The state image is refreshed after the first draw, so the on state is waited for, while
		// Yard's row is expected to stay off.
		assertTrue(AppHost.waitFor(() -> statusOf(lv, 0) == R.drawable.device_state_on, 10000));
		assertEquals(R.drawable.device_state_off, statusOf(lv, 1));
	}

	@Test
	public void editDeviceSavesItsChannelsAndLogsInAgain() {
		Activity list = listWithGate();
		// A favourite on channel 2, saved before the edit, to see what a save keeps.
		DBhelper.getInstance(main).saveFavorite("Gate", 2);
		ListView lv = list.findViewById(R.id.devicelistview);
		// A click on row 0 opens the edit form for Gate, filled from the stored device.
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		Activity edit = AppHost.next(list);
		assertEquals("Gate", text(edit, R.id.dev_name_text));
		assertEquals("127.0.0.1", text(edit, R.id.dev_ip_text));
		assertEquals("4", text(edit, R.id.dev_chnum_text));
		assertEquals(edit.getString(R.string.connect_success), text(edit, R.id.dev_connect_status_text));
		type(edit, R.id.dev_username_text, "guest");
		type(edit, R.id.dev_passwd_text, "guest");
		// Saving with new credentials logs in again and opens live view, as adding does.
		save(edit, R.id.deviceadd_head);
		liveOpenedBy(edit);
		// Both screens are destroyed before the database is read.
		destroyFinished(list, edit);
		assertEquals(List.of("Gate|guest|guest|4"), rows("select devicename, usrname, usrpwd, chnum from dvr_usr"));
		// The favourite on channel 2 survives the credential change.
		assertEquals(List.of("2|1"), rows("select chnum, favorite from channelinfo where devicename='Gate'"));
		assertTrue(device("Gate").isLogined());
		// Logged in as guest, UserSetRight reads 0.
		assertEquals(0, device("Gate").getUsrRight().UserSetRight);

		list = reopenDeviceList();
		lv = list.findViewById(R.id.devicelistview);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		edit = AppHost.next(list);
		// This time the list is covered while the rename is saved, so the save runs with the list
		// stopped.
		cover(list);
		type(edit, R.id.dev_name_text, "Front gate");
		save(edit, R.id.deviceadd_head);
		assertEquals("Front gate", liveOpenedBy(edit).getIntent().getStringExtra("name"));
		assertEquals(List.of("Front gate|4"), rows("select devicename, chnum from dvr_usr"));
		// After the rename, channelinfo holds one row per channel under the new name, with chid
		// equal to chnum, and the earlier favourite now reads 0.
		assertEquals(List.of("1|1|0", "2|2|0", "3|3|0", "4|4|0"), rows("select chnum, chid, favorite from channelinfo where devicename='Front gate'"));
	}

	@Test
	public void deleteDeviceRemovesItsRowsAndLogin() {
		Activity list = listWith("Pat's Barn"); // a quote in the name is escaped once
		DBhelper.getInstance(main).saveFavorite("Pat's Barn", 1);
		int dvrId = device("Pat's Barn").getDvrId();
		ListView lv = list.findViewById(R.id.devicelistview);
		// The listener is called directly with a fresh row view, and position 0 is the only
		// device.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(0, null, lv), 0, 0);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(list.getString(R.string.delete), shadowOf(confirm).getTitle().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A short pause so the delete has run before the checks.
		AppHost.waitFor(() -> false, 100);
		assertEquals(0, lv.getAdapter().getCount());
		assertNull(device("Pat's Barn"));
		// The device row and its channel rows are both gone.
		assertEquals(List.of(), rows("select * from dvr_usr"));
		assertEquals(List.of(), rows("select * from channelinfo"));
		// SCDevice reports -1 for the old dvr id only once the logout has gone through, hence the
		// wait.
		assertTrue(AppHost.waitFor(() -> SCDevice.getInstance().getChannelNum(dvrId) == -1, 10000));
	}

	/**
	 * The password change of the device screen: UpdatePasswordClickListener (the change-password
	 * button, shown by no screen of this build) opens UpdatePasswdActivity.
	 */
	@Test
	public void changePasswordResetsItOnTheDeviceAndStoresIt() {
		Activity list = listWithGate();
		ListView lv = list.findViewById(R.id.devicelistview);
		lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
		DeviceAddActivity edit = (DeviceAddActivity) AppHost.next(list);
		// The positive button with a null view, as the dialog's own click would pass them.
		new UpdatePasswordClickListener(edit).onClick(null, DialogInterface.BUTTON_POSITIVE);
		Activity change = AppHost.next(edit);
		type(change, R.id.update_password, "246810");
		type(change, R.id.update_check_password, "135790");
		save(change, R.id.change_password_head);
		// Mismatched entries show an error on the screen, and nothing is sent to the device.
		assertEquals(change.getString(R.string.password_not_match), text(change, R.id.show_error));
		type(change, R.id.update_check_password, "246810");
		save(change, R.id.change_password_head);
		assertTrue(AppHost.waitFor(change::isFinishing, 10000));
		// The DVR now holds the new password for admin.
		assertEquals("246810", DvrRegistry.device(1).user("admin").password);
		// The result goes back to the edit screen, and the stored password is checked only after
		// that.
		AppHost.returnResult(change, edit);
		assertEquals(List.of("246810"), rows("select usrpwd from dvr_usr"));
		// The edit screen logs in again with the new password and shows 4 channels once it has.
		assertTrue(AppHost.waitFor(() -> text(edit, R.id.dev_chnum_text).equals("4"), 10000));
		assertEquals(edit.getString(R.string.connect_success), text(edit, R.id.dev_connect_status_text));
		assertTrue(device("Gate").isLogined());
		// Unlike a save, the password change opens no live view.
		assertNull(shadowOf(edit).peekNextStartedActivity());
	}
}
