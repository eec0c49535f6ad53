/*
 * Drives the tablet settings tab under Robolectric to check adding, editing and deleting devices,
 * the favourites menu and the alarm push settings. Each test does a fresh install through AppHost,
 * sometimes with the stored device "Gate", and starts the app. It then presses the head bar's
 * action button, types into the form and asserts on database rows, toasts and the device's login
 * state. All helpers read views from the `main` field, so they may only run after openSettings or
 * after the second alarm test has started the app itself. A constant-false condition passed to
 * AppHost.waitFor just lets a fixed time pass for the app's threads.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.PushServerStandIn;
import com.dallatia.rxcam.host.StandInDvr;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcamhd.customwigdet.SettingHeadLayout;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.owlhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/** The tablet's settings tab: device list, adding (by IP, by a scanned ID), editing, deleting, favourites, alarm push. */
@RunWith(RobolectricTestRunner.class)
public class SettingTabTest {
	/** The push id DVR-1 reports at login here: a 20-character P2P UID. */
	private static final String UID = "RXCAMUID000000000001";
	/**
	 * The started activity. It is null until openSettings runs or until the second alarm test
	 * assigns it.
	 */
	private Activity main;

	/** Starts the app as a tablet (devices stored by an earlier run already in its database) and opens the settings tab as its tab-change handler does. */
	private void openSettings(boolean stored) {
		// These qualifiers resolve resources as an extra-large landscape screen, which gives the
		// tablet layout with the settings tab. They must be set before the app starts.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		AppHost.freshInstall();
		if (stored) {
			// The device is stored before start so the app finds it in its database at startup.
			AppHost.storedDevice("Gate", "127.0.0.1", 9000, "admin", "123456");
		}
		main = AppHost.start(true);
		if (stored) {
			// Waits up to 10 s until the stored device exists and is logged in, so the edit form
			// later shows it as connected with its 4 channels.
			assertTrue(AppHost.waitFor(() -> device("Gate") != null && device("Gate").isLogined(), 10000));
		}
		tab("setting");
	}

	private void tab(String tag) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tag);
		// Switching tabs runs the tab-change handler. The 300 ms wait lets it build the tab's
		// views before callers look them up.
		AppHost.waitFor(() -> false, 300);
	}

	private SettingHeadLayout head() {
		return main.findViewById(R.id.setting_head_bar);
	}

	/** The list shown in the settings content (the device list). */
	private ListView deviceList() {
		// The device list is taken as the first child of the settings content layout.
		ListView list = (ListView) ((LinearLayout) main.findViewById(R.id.setting_items_content)).getChildAt(0);
		// Waits until there is one laid-out row per adapter item, so getChildAt(0) is a real row.
		// With an empty adapter this holds at once (0 == 0), and on timeout the list is returned
		// anyway.
		AppHost.waitFor(() -> list.getChildCount() == list.getAdapter().getCount(), 10000);
		return list;
	}

	/** Taps the settings menu row with that icon. */
	private void menu(int icon) {
		ListView menu = main.findViewById(R.id.setting_itemlist);
		// Rows are matched by a view id equal to the icon's drawable id. Only rows currently laid
		// out are searched, and every match is clicked.
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (menu.getChildAt(i).getId() == icon) {
				menu.performItemClick(menu.getChildAt(i), i, i);
			}
		}
		AppHost.waitFor(() -> false, 300);
	}

	private void type(int id, String text) {
		((EditText) main.findViewById(id)).setText(text);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** The form's login mode: 0 ID, 1 IP. */
	private void mode(int position) {
		((Spinner) main.findViewById(R.id.dev_login_mode_spinner)).setSelection(position);
		// 100 ms lets the spinner's selection listener switch the form between the ID and IP
		// fields.
		AppHost.waitFor(() -> false, 100);
	}

	/** The save runs after the old login is closed, on the app's thread: waits for its message. */
	private boolean toast(int id) {
		// Only the latest toast is compared, so a later toast with other text hides the expected
		// one. The method returns false after 10 s.
		return AppHost.waitFor(() -> main.getString(id).equals(ShadowToast.getTextOfLatestToast()), 10000);
	}

	private EyeHomeDevice device(String name) {
		// Returns null when no device has that name; the delete test waits for exactly that.
		return DevicesManager.getInstance(main).getEyeHomeDeviceByDevName(name);
	}

	private List<String> rows(String sql) {
		List<String> out = new ArrayList<String>();
		// try-with-resources closes the cursor once all rows are read.
		try (Cursor c = DBhelper.getInstance(main).getSqlDB().rawQuery(sql, null)) {
			while (c.moveToNext()) {
				StringBuilder sb = new StringBuilder();
				for (int i = 0; i < c.getColumnCount(); i++) {
					sb.append(i == 0 ? "" : "|").append(c.getString(i));
				}
				out.add(sb.toString());
			}
		}
		return out;
	}

	/** After a save the app logs the device in and asks the live tab to play it. */
	private void liveOpened() {
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		// Switching to the "live" tab is the sign that the save and login have finished.
		assertTrue(AppHost.waitFor(() -> "live".equals(tabs.getCurrentTabTag()), 10000));
	}

	@Test
	public void addByIpLogsInAndListsTheDevice() {
		openSettings(false);
		// After a fresh install without stored devices, the list is empty.
		assertEquals(0, deviceList().getAdapter().getCount());
		// On the list, the action button opens the add form; on the form, the same button saves.
		head().actionBtn.performClick(); // Add
		assertEquals("DVR1", text(R.id.dev_name_text));
		// Position 1 is IP login; the IP and password fields are filled only after the switch.
		mode(1);
		type(R.id.dev_ip_text, "127.0.0.1");
		type(R.id.dev_passwd_text, "123456");
		head().actionBtn.performClick(); // Save
		liveOpened();
		EyeHomeDevice dvr = device("DVR1");
		assertTrue(dvr.isLogined());
		assertEquals(4, dvr.getChannelNum());
		// An IP login is saved with port 9000, user admin and useddnsid 0; the ID login below
		// saves useddnsid 1.
		assertEquals(List.of("DVR1|127.0.0.1|9000|admin|123456|0"),
				rows("select devicename, deviceip, deviceport, usrname, usrpwd, useddnsid from dvr_usr"));

		tab("setting");
		ListView list = deviceList();
		// The row's second line combines IP, port and channel count.
		assertEquals(List.of("DVR1", "IP:127.0.0.1:9000,Channels:4"), AppHost.visibleTexts(list.getChildAt(0)));
		assertEquals(R.drawable.list_device, shadowOf(((ImageView) list.getChildAt(0).findViewById(R.id.item_img)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void addByScannedIdLogsInByP2p() throws Exception {
		// The device ID is encoded as a 240×240 QR code and written to a temporary PNG. The system
		// property then names that file to CaptureActivity as its image source.
		BitMatrix code = new QRCodeWriter().encode("CH1000000001", BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < 240; y++) {
			for (int x = 0; x < 240; x++) {
				// Set modules are drawn black (0) and the rest white (0xffffff).
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
			}
		}
		File picture = File.createTempFile("qrcode", ".png");
		ImageIO.write(image, "png", picture);
		System.setProperty(CaptureActivity.IMAGE_SOURCE_PROPERTY, picture.getPath());

		openSettings(false);
		head().actionBtn.performClick(); // Add: login by ID
		main.findViewById(R.id.openCameraBut).performClick();
		// The main activity is paused and stopped as it would be when the scanner covers it. Then
		// it is restarted, given the scanner's result and resumed, which is the order the app sees
		// on return.
		AppHost.controller(main).pause().stop(); // the scanner covers the app
		Activity scanner = AppHost.next(main);
		// The scanner finishes on its own once it has read the image.
		assertTrue(AppHost.waitFor(scanner::isFinishing, 10000));
		AppHost.controller(main).restart();
		AppHost.returnResult(scanner, main);
		AppHost.controller(main).resume();
		AppHost.waitFor(() -> false, 100);
		assertEquals("CH1000000001", text(R.id.dev_ddns_id_text)); // the form is still shown, with the scanned ID
		type(R.id.dev_passwd_text, "123456");
		head().actionBtn.performClick();
		liveOpened();
		assertEquals(3, device("DVR1").getP2pType());
		assertEquals(4, device("DVR1").getChannelNum());
		// An ID login stores the scanned ID in ddnsid and sets useddnsid to 1.
		assertEquals(List.of("DVR1|CH1000000001|1"), rows("select devicename, ddnsid, useddnsid from dvr_usr"));
	}

	@Test
	public void addReportsWrongPasswordAndEmptyFields() {
		openSettings(false);
		head().actionBtn.performClick();
		mode(1);
		// With the IP form empty, the IP check fails first. After the IP is set, the name "error"
		// is refused next.
		head().actionBtn.performClick();
		assertTrue(toast(R.string.device_ip_incorrect));
		type(R.id.dev_ip_text, "127.0.0.1");
		type(R.id.dev_name_text, "error");
		head().actionBtn.performClick();
		assertTrue(toast(R.string.device_name_incorrect));
		// Neither refusal writes a row.
		assertEquals(List.of(), rows("select * from dvr_usr"));

		type(R.id.dev_name_text, "DVR1");
		type(R.id.dev_passwd_text, "654321");
		// A wrong password keeps the settings tab open and shows connect_password_err. The device
		// is registered but not logged in, so device("DVR1") is not null.
		head().actionBtn.performClick();
		assertTrue(AppHost.waitFor(() -> text(R.id.dev_connect_status_text).equals(main.getString(R.string.connect_password_err)), 10000));
		assertFalse(device("DVR1").isLogined());
		assertEquals("setting", ((TabHost) main.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void editRenamesTheDeviceAndItsFiles() {
		openSettings(true);
		DBhelper db = DBhelper.getInstance(main);
		db.saveFavorite("Gate", 2);
		db.savePicture("Gate", 0, "2026_03_01_10_00_00.png");
		ListView list = deviceList();
		View row = list.getChildAt(0); // a tap on the row, as a finger gives it (the row's delete button blocks no item click)
		long t = SystemClock.uptimeMillis();
		// Down and up are 50 ms apart at x=20, at the row's middle height, so the list treats them
		// as a tap. idleFor(500) then runs the looper so the item click opens the edit form.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, row.getTop() + row.getHeight() / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, row.getTop() + row.getHeight() / 2, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(main.getString(R.string.edit_device), head().settingHeadTitle.getText().toString());
		assertEquals("Gate", text(R.id.dev_name_text));
		assertEquals("127.0.0.1", text(R.id.dev_ip_text));
		assertEquals("4", text(R.id.dev_chnum_text));
		assertEquals(main.getString(R.string.connect_success), text(R.id.dev_connect_status_text));
		// Stored after startup, "Yard" only exists in the database, which is enough for the
		// duplicate-name check.
		AppHost.storedDevice("Yard", "127.0.0.1", 9001, "admin", "nimda"); // another device's name is refused
		type(R.id.dev_name_text, "Yard");
		head().actionBtn.performClick();
		assertTrue(toast(R.string.duplicate_name));
		// Removing "Yard" frees the name check for the next save.
		db.delDevice("Yard");
		type(R.id.dev_name_text, "Front gate");
		type(R.id.dev_username_text, "guest");
		type(R.id.dev_passwd_text, "guest");
		head().actionBtn.performClick();
		liveOpened();
		assertEquals(List.of("Front gate|guest|guest"), rows("select devicename, usrname, usrpwd from dvr_usr"));
		// The rename carries the favourite row (channel 2) and the picture row over to the new
		// name.
		assertEquals(List.of("Front gate|2|1"), rows("select devicename, chnum, favorite from channelinfo"));
		assertEquals(List.of("Front gate"), rows("select devicename from images"));
		assertTrue(device("Front gate").isLogined());
		assertEquals(0, device("Front gate").getUsrRight().UserSetRight);
	}

	@Test
	public void deleteRemovesTheDeviceAndLogsOut() {
		openSettings(true);
		DBhelper db = DBhelper.getInstance(main);
		db.saveFavorite("Gate", 1);
		db.savePicture("Gate", 0, "2026_03_01_10_00_00.png");
		// The id is read now because device("Gate") is null after the delete.
		int dvrId = device("Gate").getDvrId();
		ListView list = deviceList();
		list.getChildAt(0).findViewById(R.id.item_del).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals(main.getString(R.string.del_device_info), ((TextView) confirm.findViewById(R.id.prompt_dialog_msg)).getText().toString());
		confirm.findViewById(R.id.delete_device_ok).performClick();
		// Waits until the manager no longer has "Gate" and SCDevice returns -1 channels for its
		// old id.
		assertTrue(AppHost.waitFor(() -> device("Gate") == null && SCDevice.getInstance().getChannelNum(dvrId) == -1, 10000));
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(List.of(), rows("select * from dvr_usr"));
		assertEquals(List.of(), rows("select * from channelinfo"));
		// The picture row is kept under the name "Deleted-00000001" instead of being dropped.
		assertEquals(List.of("Deleted-00000001"), rows("select devicename from images"));
	}

	@Test
	public void favouritesTickAndUntickChannels() {
		openSettings(true);
		menu(R.drawable.setting_myfavorites);
		assertEquals(main.getString(R.string.setting_favorites), head().settingHeadTitle.getText().toString());
		ExpandableListView list = main.findViewById(R.id.favorite_channel_listview);
		list.expandGroup(0);
		// Five children means the "Gate" group row plus its 4 channel rows.
		AppHost.waitFor(() -> list.getChildCount() == 5, 10000);
		assertEquals(List.of("Gate", "Gate", "Yard", "Hall", "Garage"), AppHost.visibleTexts(list));
		// Index 0 is the group, so index 3 is the third channel, "Hall", which is saved as chnum 2
		// (0-based).
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		assertTrue(((CheckBox) list.getChildAt(3).findViewById(R.id.favorite_channel_check)).isChecked());
		assertEquals(List.of("Gate|2|1"), rows("select devicename, chnum, favorite from channelinfo"));
		assertTrue(DBhelper.getInstance(main).isFavorite("Gate", 2));

		// A second tap on the same row unticks it and deletes its channelinfo row.
		list.performItemClick(list.getChildAt(3), 3, list.getItemIdAtPosition(3));
		assertFalse(((CheckBox) list.getChildAt(3).findViewById(R.id.favorite_channel_check)).isChecked());
		assertEquals(List.of(), rows("select * from channelinfo"));
	}

	/** The alarm list's rows as the screen lays them out. */
	private List<View> alarmRows() {
		ExpandableListView list = main.findViewById(R.id.alarmlistview);
		// The 50 ms wait lets the list lay out after the last change. Only rows currently laid out
		// are returned.
		AppHost.waitFor(() -> false, 50);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildAt(i));
		}
		return out;
	}

	/** A view of the n-th shown channel row. */
	private <T extends View> T inChannel(int n, int id) {
		List<View> channels = new ArrayList<View>();
		for (View row : alarmRows()) {
			// Channel rows are those with an alarm_channel_check, counted in display order across
			// all groups. If n is past the end, get throws.
			if (row.findViewById(R.id.alarm_channel_check) != null) {
				channels.add(row);
			}
		}
		return channels.get(n).findViewById(id);
	}

	private <T extends View> T inGroup(String device, int id) {
		for (View row : alarmRows()) {
			TextView name = row.findViewById(R.id.alarm_device_name_text);
			// Takes the first row whose device name matches. If none matches, an AssertionError
			// fails the test.
			if (name != null && name.getText().toString().equals(device)) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no row " + device);
	}

	/** Waits, running the services the app starts, until the wait dialog is gone and the condition holds. */
	private static boolean settle(BooleanSupplier condition) {
		// runServices is called first on each poll so the services the app started run before the
		// condition is checked. The wait also requires the latest dialog to be absent or hidden.
		return AppHost.waitFor(() -> AppHost.runServices() >= 0 && condition.getAsBoolean()
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()), 10000);
	}

	private int usedPush(String device) {
		// Reads usedpush (0 or 1 in these tests). get(0) throws if no row has that name.
		return Integer.parseInt(rows("select usedpush from dvr_usr where devicename='" + device + "'").get(0));
	}

	private void renameChannel(int n, String name) {
		inChannel(n, R.id.live_devicelist_edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		((EditText) shadowOf(dialog).getView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void alarmPushSwitchesTheDeviceSetsChannelsAndRenames() throws Exception {
		PushServerStandIn push = PushServerStandIn.start();
		try {
			// The p2pId is set before startup so DVR-1 reports UID at login.
			DvrRegistry.device(1).p2pId = UID;
			openSettings(true);
			StandInDvr dvr = DvrRegistry.device(1);
			// The switch is used only after the push id has arrived from the login.
			assertTrue(AppHost.waitFor(() -> UID.equals(device("Gate").getPushId()), 10000));
			menu(R.drawable.menu_alarm);
			assertEquals(List.of("Gate", "IP:127.0.0.1"), AppHost.visibleTexts(alarmRows().get(0)).subList(0, 2));
			CompoundButton pushSwitch = inGroup("Gate", R.id.alarm_push_switch);
			assertFalse(pushSwitch.isChecked());
			assertEquals(View.GONE, inGroup("Gate", R.id.alarm_setting_layout).getVisibility());

			// push on: the device is mapped to this tablet on the push server and saved on
			pushSwitch.performClick();
			// settle also waits for the wait dialog to close, so usedPush is read after the save.
			assertTrue(settle(() -> push.isMapped(UID) && usedPush("Gate") == 1));
			assertTrue(AppHost.waitFor(() -> inGroup("Gate", R.id.alarm_setting_layout).getVisibility() == View.VISIBLE, 10000));

			// the device answers with no alarm push settings: the channels show, a tick sends nothing
			dvr.channels = 0;
			inGroup("Gate", R.id.alarm_setting_layout).performClick();
			// The expected count is one group row plus 4 channel rows.
			assertTrue(settle(() -> alarmRows().size() == 1 + 4));
			inChannel(1, R.id.alarm_channel_check).performClick();
			assertTrue(settle(() -> !((CheckBox) inChannel(1, R.id.alarm_channel_check)).isChecked()));
			// Collapsing here means the next expand reads the device again, now with dvr.channels
			// back at 4.
			inGroup("Gate", R.id.alarm_setting_layout).performClick();
			dvr.channels = 4;

			// expanding reads the channels' names and alarm push switches from the device
			inGroup("Gate", R.id.alarm_setting_layout).performClick();
			assertTrue(settle(() -> alarmRows().size() == 1 + 4));
			assertEquals("Gate", ((TextView) inChannel(0, R.id.alarm_channel_name_text)).getText().toString());
			assertEquals("Garage", ((TextView) inChannel(3, R.id.alarm_channel_name_text)).getText().toString());
			assertTrue(((CheckBox) inChannel(0, R.id.alarm_channel_check)).isChecked());
			// Channel 1 is ticked and channel 2 unticked, as the device reports them.
			assertFalse(((CheckBox) inChannel(1, R.id.alarm_channel_check)).isChecked());

			// ticking channel 2 writes its alarm push to the device
			inChannel(1, R.id.alarm_channel_check).performClick();
			// motionPush[1] is channel 2, because the array is 0-based.
			assertTrue(settle(() -> dvr.motionPush[1] == 1));
			assertTrue(((CheckBox) inChannel(1, R.id.alarm_channel_check)).isChecked());

			// renaming channel 3 renames it on the device and in the list
			renameChannel(2, "Porch");
			assertTrue(AppHost.waitFor(() -> "Porch".equals(dvr.channelNames[2]), 10000));
			assertTrue(AppHost.waitFor(() -> "Porch".equals(((TextView) inChannel(2, R.id.alarm_channel_name_text)).getText().toString()), 10000));

			// the device drops the session unseen: a rename fails quietly
			MobileAPI.getInstance().loginOut(device("Gate").getDvrId());
			assertEquals(List.of(), AppHost.crashesDuring(() -> renameChannel(2, "Shed")));
			assertEquals("Porch", ((TextView) inChannel(2, R.id.alarm_channel_name_text)).getText().toString());

			// push off: the device is unmapped and saved off
			inGroup("Gate", R.id.alarm_push_switch).performClick();
			assertTrue(settle(() -> !push.isMapped(UID) && usedPush("Gate") == 0));
		} finally {
			push.stop();
		}
	}

	@Test
	public void alarmPushRefusesAShortPushIdAndAWriteWithoutRight() throws Exception {
		PushServerStandIn push = PushServerStandIn.start();
		try {
			DvrRegistry.device(1).p2pId = UID;
			// The openSettings steps are repeated by hand because two devices are stored: NVR as
			// admin and Gate as guest.
			RuntimeEnvironment.setQualifiers("xlarge-land");
			AppHost.freshInstall();
			AppHost.storedDevice("NVR", "127.0.0.1", 9001, "admin", "admin");
			AppHost.storedDevice("Gate", "127.0.0.1", 9000, "guest", "guest");
			main = AppHost.start(true);
			// Both devices must have reported their push ids before the switches are used.
			assertTrue(AppHost.waitFor(() -> device("NVR") != null && "CHA2000000002".equals(device("NVR").getPushId())
					&& UID.equals(device("Gate").getPushId()), 10000));
			tab("setting");
			menu(R.drawable.menu_alarm);

			// NVR-2's push id is not a 20-character UID: push stays off
			inGroup("NVR", R.id.alarm_push_switch).performClick();
			// A push id that is not 20 characters gives push_id_error_msg; nothing is mapped and
			// usedpush stays 0.
			assertTrue(settle(() -> ShadowToast.showedToast(main.getString(R.string.push_id_error_msg))));
			assertFalse(push.isMapped("CHA2000000002"));
			assertEquals(0, usedPush("NVR"));

			// as guest the device refuses the channel's alarm push: the tick goes back; Gate's own
			// channels open though NVR, listed before it, drops its session unseen
			inGroup("Gate", R.id.alarm_push_switch).performClick();
			assertTrue(settle(() -> push.isMapped(UID) && usedPush("Gate") == 1));
			MobileAPI.getInstance().loginOut(device("NVR").getDvrId());
			inGroup("Gate", R.id.alarm_setting_layout).performClick();
			// The list shows two group rows, and only Gate is expanded with 4 channels.
			assertTrue(settle(() -> alarmRows().size() == 2 + 4));
			inChannel(2, R.id.alarm_channel_check).performClick();
			// The wait dialog is captured right after the tick, so settle waits for that dialog
			// itself to close.
			Dialog wait = ShadowDialog.getLatestDialog();
			assertTrue(settle(() -> !wait.isShowing()));
			assertFalse(((CheckBox) inChannel(2, R.id.alarm_channel_check)).isChecked());
			// The device refused the write, so motionPush[2] (channel 3) stays 0.
			assertEquals(0, DvrRegistry.device(1).motionPush[2]);
		} finally {
			push.stop();
		}
	}
}
