/*
 * Tests the remote configuration screens against DVR-1 from DvrRegistry. Each test resets and
 * starts the app, adds DVR-1 under a name of its own, opens ConfSelDeviceActivity by intent, taps
 * the device and then a menu row, and checks that values read from the device fill the widgets,
 * that saving writes them into the dvr object's fields, and that refresh reads them back. Helpers
 * drive the UI: tapRow clicks the row showing a label and returns what it started, select sets a
 * spinner, tap sends a down and up touch, copyTo works ConfCopyChannelActivity and returns its
 * result. hours builds day strings so schedules compare as text.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.cellview.ChannelLayout;
import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.cellview.HourView;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.StandInDvr;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** Remote configuration from ConfSelDeviceActivity (opened by intent) against stand-in DVR-1. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationTest {

	/**
	 * Supplies the running test's method name, from which devName is built.
	 */
	@Rule
	public TestName test = new TestName();

	/**
	 * main, conf and dvr are set by openSelDevice and openConf and read by later steps; conf keeps
	 * the configuration menu so a test can open a second row from it.
	 */
	private Activity main;
	private Activity conf;
	private StandInDvr dvr;
	/** The app's name for stand-in DVR-1: one per test, as the app's process state lasts for the class. */
	private String devName;

	/** Starts the app with DVR-1 added as user/pass and opens the device selection by intent. */
	private Activity openSelDevice(String user, String pass) {
		AppHost.freshInstall();
		main = AppHost.start(true);
		dvr = DvrRegistry.device(1);
		// For example "DVR infoShowsTheDeviceValues"; tapRow finds the device row by this text.
		devName = "DVR " + test.getMethodName();
		EyeHomeDevice dev = AppHost.addDevice(devName, "127.0.0.1", 9000, user, pass, 4);
		// Waits up to 10 s for the login; the last test shows a device that is not logged in opens
		// nothing from the selection list.
		assertTrue(AppHost.waitFor(dev::isLogined, 10000));
		main.startActivity(new Intent(main, ConfSelDeviceActivity.class));
		return AppHost.next(main);
	}

	/** Opens a row of DVR-1's configuration menu, logged in as admin. */
	private Activity openConf(String row) {
		// The device row opens DVR-1's configuration menu, kept in conf; the second tap opens the
		// named row from it.
		conf = tapRow(openSelDevice("admin", "123456"), R.id.devicelistview, devName);
		return tapRow(conf, R.id.mainmenulistview, row);
	}

	/** Taps the list row showing that text and opens the activity it starts (null if none). */
	static Activity tapRow(Activity a, int listId, String text) {
		ListView list = a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// Matches when any text the row shows equals the label, so the label need not be the
			// row's only text.
			if (AppHost.visibleTexts(row).contains(text)) {
				list.performItemClick(row, i, i);
				// The condition is never true, so this is a plain 100 ms pause that lets the
				// click's work run before next is asked for the started activity.
				AppHost.waitFor(() -> false, 100);
				return AppHost.next(a);
			}
		}
		throw new AssertionError("no row " + text);
	}

	static void tap(View v, float x, float y) {
		long t = SystemClock.uptimeMillis();
		// A down at time t and an up 50 ms later at the same point, both relative to v, form a
		// tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int selected(Activity a, int spinnerId) {
		return ((Spinner) a.findViewById(spinnerId)).getSelectedItemPosition();
	}

	static void select(Activity a, int spinnerId, int position) {
		((Spinner) a.findViewById(spinnerId)).setSelection(position);
		// Pauses 100 ms so work started by the new selection can run before the next read or
		// click.
		AppHost.waitFor(() -> false, 100);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Picks rows on ConfCopyChannelActivity (opened by the button) and hands the result back. */
	static void copyTo(Activity screen, int buttonId, int... rows) {
		screen.findViewById(buttonId).performClick();
		Activity copy = AppHost.next(screen);
		ListView list = copy.findViewById(R.id.conf_copy_channel_listview);
		for (int r : rows) {
			list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
		}
		((HeadLayout) copy.findViewById(R.id.conf_copy_channel_head)).next_layout.performClick();
		assertTrue(copy.isFinishing());
		AppHost.returnResult(copy, screen);
	}

	@Test
	public void infoShowsTheDeviceValues() {
		Activity info = openConf("Device Information");
		assertTrue(AppHost.waitFor(() -> text(info, R.id.info_mac_addr_edittext).length() > 0, 10000));
		assertEquals("DVR-1", text(info, R.id.info_device_name_edittext)); // the device's own name
		assertEquals("4CH H.264 DVR", text(info, R.id.info_device_type_edittext));
		assertEquals("V3.5.0 build 20261201", text(info, R.id.info_software_ver_edittext));
		assertEquals("00:1a:2b:3c:4d:01", text(info, R.id.info_mac_addr_edittext));
	}

	@Test
	public void liveOsdReadsSavesAndRefreshes() {
		Activity live = openConf("Live Settings");
		assertTrue(AppHost.waitFor(() -> text(live, R.id.live_name_edittext).equals("Gate"), 10000));
		assertEquals(0, selected(live, R.id.live_covert_spinner)); // preview 1 shows as "Off" covert
		select(live, R.id.live_position_spinner, 2);
		select(live, R.id.live_covert_spinner, 1);
		select(live, R.id.live_show_time_spinner, 0);
		live.findViewById(R.id.live_save_channels_info).performClick();
		assertEquals(2, dvr.livePosition[0]);
		assertEquals(0, dvr.livePreview[0]);
		assertEquals(0, dvr.osdPreviewTime);
		select(live, R.id.live_position_spinner, 0);
		live.findViewById(R.id.live_ref_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> selected(live, R.id.live_position_spinner) == 2, 10000));
		assertEquals(1, selected(live, R.id.live_covert_spinner));
	}

	@Test
	public void mainStreamReadsSavesAndRefreshes() {
		Activity ms = openConf("Main Stream");
		assertTrue(AppHost.waitFor(() -> selected(ms, R.id.mainstream_bitrate_spinner) == 5, 10000));
		assertEquals("25", ((Spinner) ms.findViewById(R.id.mainstream_fps_spinner)).getSelectedItem());
		assertEquals(1, selected(ms, R.id.mainstream_audio_spinner));
		select(ms, R.id.mainstream_fps_spinner, 11);
		select(ms, R.id.mainstream_bitrate_spinner, 3);
		select(ms, R.id.mainstream_audio_spinner, 0);
		ms.findViewById(R.id.mainstream_save_channels_info).performClick();
		assertEquals("Main stream settings saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(12, dvr.mainFps[0]);
		assertEquals(3, dvr.mainBitrate[0]);
		assertEquals(0, dvr.mainAudio[0]);
		assertEquals(25, dvr.mainFps[1]);
		select(ms, R.id.mainstream_bitrate_spinner, 0);
		ms.findViewById(R.id.mainstream_ref_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> selected(ms, R.id.mainstream_bitrate_spinner) == 3, 10000));
		assertEquals("12", ((Spinner) ms.findViewById(R.id.mainstream_fps_spinner)).getSelectedItem());
	}

	@Test
	public void subStreamReadsSavesAndRefreshes() {
		Activity ss = openConf("Sub Stream");
		assertTrue(AppHost.waitFor(() -> selected(ss, R.id.substream_bitrate_spinner) == 2, 10000));
		assertEquals("10", ((Spinner) ss.findViewById(R.id.substream_fps_spinner)).getSelectedItem());
		select(ss, R.id.substream_channel_spinner, 3);
		assertTrue(AppHost.waitFor(() -> selected(ss, R.id.substream_audio_spinner) == 0, 10000));
		select(ss, R.id.substream_bitrate_spinner, 6);
		select(ss, R.id.substream_video_spinner, 0);
		ss.findViewById(R.id.substream_save_channels_info).performClick();
		assertEquals("Sub stream settings saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(6, dvr.subBitrate[3]);
		assertEquals(0, dvr.subVideo[3]);
		assertEquals(2, dvr.subBitrate[0]);
		ss.findViewById(R.id.substream_ref_channels_info).performClick();
		AppHost.waitFor(() -> false, 300);
		select(ss, R.id.substream_channel_spinner, 3);
		assertTrue(AppHost.waitFor(() -> selected(ss, R.id.substream_bitrate_spinner) == 6, 10000));
		assertEquals(0, selected(ss, R.id.substream_video_spinner));
	}

	/** A day as the device keeps it: hours from..to on, the listed hours flipped. */
	static String hours(int from, int to, int... flip) {
		// Index 31 - h holds hour h, so hour 0 is the last character and hours 24 to 31 stay '0'.
		// For hours(8, 18) indices 13 to 23 become '1'; hours(0, 23, 3) sets indices 8 to 31 and
		// then turns index 28 back to '0'.
		char[] d = "00000000000000000000000000000000".toCharArray();
		for (int h = from; h <= to; h++) {
			d[31 - h] = '1';
		}
		for (int h : flip) {
			d[31 - h] = d[31 - h] == '1' ? '0' : '1';
		}
		return new String(d);
	}

	/** Normal and motion hours of the day shown. */
	static String shown(HourView v) {
		// Joined as normal/motion so one assertEquals against hours(...) + "/" + hours(...) checks
		// both rows.
		return new String(v.getNormalHourBytes()) + "/" + new String(v.getMotionHourBytes());
	}

	/** Taps the HourView cell of that row (1 normal, 2 motion, 3 alarm) and hour. */
	static void tapHour(HourView v, int row, int hour) {
		// The view is measured with unspecified specs; 10 is taken off the width shared by 24 hour
		// columns and 5 off the height shared by 4 rows, and the tap lands in the middle of the
		// cell. With a measured width of 250, w is 10 and hour 3 is tapped at x = 35.
		v.measure(0, 0);
		float w = (v.getMeasuredWidth() - 10) / 24f, h = (v.getMeasuredHeight() - 5) / 4f;
		tap(v, (hour + 0.5f) * w, (row + 0.5f) * h);
	}

	static HourView hourView(Activity sch) {
		HourView hours = ((HourLayout) sch.findViewById(R.id.channel_layout)).getMainView();
		// The hour bytes stay null until the device's schedule has been read, so callers get the
		// view only once data is shown.
		assertTrue(AppHost.waitFor(() -> hours.getNormalHourBytes() != null, 10000));
		return hours;
	}

	@Test
	public void scheduleReadsSavesAndRefreshes() {
		Activity sch = openConf("Record Schedule");
		HourView hours = hourView(sch);
		// As read: normal recording all day, motion from 8 to 18.
		assertEquals(hours(0, 23) + "/" + hours(8, 18), shown(hours));
		tapHour(hours, 1, 3); // normal 03:00 off
		select(sch, R.id.schedule_week_spinner, 2); // the edit is kept while another day is shown
		// The other day shows the device's values, unchanged by the tap on day 0.
		assertEquals(hours(0, 23) + "/" + hours(8, 18), shown(hours));
		select(sch, R.id.schedule_week_spinner, 0);
		tapHour(hours, 2, 20); // motion 20:00 on
		sch.findViewById(R.id.schedule_save_channels_info).performClick();
		assertEquals("Record schedule saved.", ShadowToast.getTextOfLatestToast());
		// dvr.schedule is indexed channel, then kind (0 normal, 1 motion), then weekday; both
		// edits land on channel 1, day 0.
		assertEquals(hours(0, 23, 3), new String(dvr.schedule[0][0][0]));
		assertEquals(hours(8, 18, 20), new String(dvr.schedule[0][1][0]));
		// Day 1 keeps all hours, so only the day that was shown and edited changed.
		assertEquals(hours(0, 23), new String(dvr.schedule[0][0][1]));
		// This tap is not saved; refresh replaces it with the device's values, so hour 3 shows off
		// again.
		tapHour(hours, 1, 3);
		sch.findViewById(R.id.schedule_ref_channels_info).performClick();
		AppHost.waitFor(() -> false, 300);
		assertEquals(hours(0, 23, 3) + "/" + hours(8, 18, 20), shown(hours));
	}

	@Test
	public void networkReadsSavesAndRefreshes() {
		Activity net = openConf("Network");
		assertTrue(AppHost.waitFor(() -> text(net, R.id.network_http_port_edittext).equals("80"), 10000));
		// Values here are as DVR-1 reports them; the test only checks what the screen shows.
		assertEquals(1, selected(net, R.id.network_type_spinner));
		assertEquals("255.0.0.0", text(net, R.id.network_subnet_mask_edittext));
		((EditText) net.findViewById(R.id.network_http_port_edittext)).setText("8080");
		((EditText) net.findViewById(R.id.network_dns2_edittext)).setText("127.0.0.2");
		select(net, R.id.network_upnp_spinner, 1);
		net.findViewById(R.id.conf_network_save_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> dvr.httpPort == 8080, 10000));
		assertEquals("127.0.0.2", dvr.dns2);
		assertEquals(1, dvr.upnp);
		// The client port field was left as read, so 9000 is sent back unchanged.
		assertEquals(9000, dvr.clientPort);
		((EditText) net.findViewById(R.id.network_http_port_edittext)).setText("1");
		net.findViewById(R.id.conf_network_ref_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> text(net, R.id.network_http_port_edittext).equals("8080"), 10000));
		assertEquals(1, selected(net, R.id.network_upnp_spinner));
	}

	/** The channel grid inside a rights section of the user edit screen. */
	static ChannelLayout.ChannelView grid(Activity edit, int contentId) {
		// Returns the first ChannelLayout child of that section, so a section with two grids
		// yields only the first.
		ViewGroup content = edit.findViewById(contentId);
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ChannelLayout) {
				return ((ChannelLayout) content.getChildAt(i)).getMainView();
			}
		}
		throw new AssertionError("no grid");
	}

	@Test
	public void usersListAndUserEditChangeRightsAndPassword() {
		Activity users = openConf("Users");
		// The adapter is set only once the user list has come from the device.
		assertTrue(AppHost.waitFor(() -> ((ListView) users.findViewById(R.id.conf_user_list)).getAdapter() != null, 10000));
		// admin may see every channel (all 32 mask bits): saving it unchanged works
		Activity admin = tapRow(users, R.id.conf_user_list, "admin");
		admin.findViewById(R.id.user_edit_save_user_info).performClick();
		assertEquals("User saved.", ShadowToast.getTextOfLatestToast());
		// Masking with 0xffffffffL reads the int as unsigned, so all 32 bits set compare as
		// 0xffffffff rather than -1.
		assertEquals(0xffffffffL, dvr.user("admin").rights.PreviewChannel & 0xffffffffL);

		Activity edit = tapRow(users, R.id.conf_user_list, "guest");
		assertEquals("guest", text(edit, R.id.user_user_name_edittext));
		assertTrue(((CompoundButton) edit.findViewById(R.id.user_live_switch)).isChecked());
		ChannelLayout.ChannelView live = grid(edit, R.id.user_live_content_layout);
		// As with the hours strings, the last character is channel 1, so "0011" means channels 1
		// and 2 are ticked.
		assertTrue(new String(live.getChannelBytes()).endsWith("0011")); // PreviewChannel 0x3
		live.measure(0, 0);
		// A cell is taken as the measured height less 1; x = 2.5 cells is the middle of the third
		// column, ticking channel 3 so the mask becomes 0x7, checked after saving.
		float cell = live.getMeasuredHeight() - 1;
		tap(live, 2.5f * cell, cell / 2); // channel 3
		((CompoundButton) edit.findViewById(R.id.user_backup_switch)).performClick();

		// the password row opens UpdatePasswdActivity (source 107), which hands the new one back
		edit.findViewById(R.id.user_password_layout).performClick();
		Activity pwd = AppHost.next(edit);
		((EditText) pwd.findViewById(R.id.update_password)).setText("654321");
		((EditText) pwd.findViewById(R.id.update_check_password)).setText("654321");
		((HeadLayout) pwd.findViewById(R.id.change_password_head)).next_layout.performClick();
		assertTrue(AppHost.waitFor(pwd::isFinishing, 10000));
		// Hands the finished password screen's result to edit, so the save below carries the new
		// password.
		AppHost.returnResult(pwd, edit);

		edit.findViewById(R.id.user_edit_save_user_info).performClick();
		assertEquals("User saved.", ShadowToast.getTextOfLatestToast());
		StandInDvr.User guest = dvr.user("guest");
		assertEquals(0x7, guest.rights.PreviewChannel);
		assertEquals(1, guest.rights.UserPreview);
		assertEquals(1, guest.rights.UserBackup);
		assertEquals("654321", guest.password);
		// Admin's password is untouched, so only the edited user changed.
		assertEquals("123456", dvr.user("admin").password);
	}

	@Test
	public void copyChannelCopiesToChosenChannelsAndWeekdays() {
		Activity live = openConf("Live Settings");
		assertTrue(AppHost.waitFor(() -> text(live, R.id.live_name_edittext).equals("Gate"), 10000));
		// Rows 1 and 3 are channels 2 and 4, so the saved position goes to channels 1, 2 and 4
		// while channel 3 keeps 0.
		copyTo(live, R.id.live_copy_channels_info, 1, 3);
		select(live, R.id.live_position_spinner, 3);
		live.findViewById(R.id.live_save_channels_info).performClick();
		assertEquals(3, dvr.livePosition[0]);
		assertEquals(3, dvr.livePosition[1]);
		assertEquals(0, dvr.livePosition[2]);
		assertEquals(3, dvr.livePosition[3]);

		// Opened again from the kept configuration menu, on the same device session.
		Activity sch = tapRow(conf, R.id.mainmenulistview, "Record Schedule");
		HourView hours = hourView(sch);
		copyTo(sch, R.id.schedule_copy_week_btn, 1, 6); // Monday, Saturday
		copyTo(sch, R.id.schedule_copy_channel_btn, 2); // channel 3
		// Turns normal hour 3 off on the shown day, Sunday, which the copies spread to Monday and
		// Saturday on channels 1 and 3.
		tapHour(hours, 1, 3);
		sch.findViewById(R.id.schedule_save_channels_info).performClick();
		for (int c : new int[] {0, 2}) {
			for (int w = 0; w < 7; w++) {
				// Index 0 is the shown day and 1 and 6 the copied weekdays; the other four days
				// keep all hours.
				String want = w == 0 || w == 1 || w == 6 ? hours(0, 23, 3) : hours(0, 23);
				assertEquals(c + "/" + w, want, new String(dvr.schedule[c][0][w]));
			}
		}
		// Channel 2 was not chosen, so its schedule is unchanged.
		assertEquals(hours(0, 23), new String(dvr.schedule[1][0][0]));
	}

	@Test
	public void onlyLoggedInDevicesOpenAndRefusedOrBadSavesFail() {
		// DVR-1 is logged in as guest, who has no parameter right on the device.
		Activity sel = openSelDevice("guest", "guest");
		EyeHomeDevice nvr = new EyeHomeDevice();
		nvr.setDeviceName("NVR-2");
		nvr.setDeviceIP("127.0.0.1");
		nvr.setDevicePort(9001);
		nvr.setUsrName("admin");
		nvr.setUsrPassword("wrong");
		// NVR-2 goes straight into the database with a wrong password, so its login cannot
		// succeed.
		DBhelper.getInstance(main).insertEyeHomeDevices(Collections.singletonList(nvr));
		// Pausing and resuming the selection screen makes it reload its device list, now with
		// NVR-2; the 2 s pause gives its login time to fail.
		AppHost.controller(sel).pause().resume();
		AppHost.waitFor(() -> false, 2000);
		assertFalse(nvr.isLogined());
		// A device that is not logged in starts no activity, so tapRow returns null.
		assertNull(tapRow(sel, R.id.devicelistview, "NVR-2"));

		// guest has no parameter right: the device refuses the write
		conf = tapRow(sel, R.id.devicelistview, devName);
		Activity ms = tapRow(conf, R.id.mainmenulistview, "Main Stream");
		assertTrue(AppHost.waitFor(() -> selected(ms, R.id.mainstream_bitrate_spinner) == 5, 10000));
		select(ms, R.id.mainstream_bitrate_spinner, 1);
		ms.findViewById(R.id.mainstream_save_channels_info).performClick();
		assertEquals("Could not save the main stream settings.", ShadowToast.getTextOfLatestToast());
		// The refused write leaves the device's bitrate as read.
		assertEquals(5, dvr.mainBitrate[0]);

		// an empty port is not sent
		Activity net = tapRow(conf, R.id.mainmenulistview, "Network");
		assertTrue(AppHost.waitFor(() -> text(net, R.id.network_http_port_edittext).equals("80"), 10000));
		((EditText) net.findViewById(R.id.network_clieat_port_edittext)).setText("");
		((EditText) net.findViewById(R.id.network_http_port_edittext)).setText("81");
		net.findViewById(R.id.conf_network_save_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> "Could not save the network settings.".equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(80, dvr.httpPort);

		// the device drops the session unseen by the app: nothing is read, and a save fails
		MobileAPI.getInstance().loginOut(DevicesManager.getInstance(main).getEyeHomeDeviceByDevName(devName).getDvrId());
		Activity lost = tapRow(conf, R.id.mainmenulistview, "Main Stream");
		// With the session gone the screen cannot read the main stream data and shows
		// get_mainstream_data_fail.
		assertTrue(AppHost.waitFor(() -> lost.getString(R.string.get_mainstream_data_fail).equals(ShadowToast.getTextOfLatestToast()), 10000));
		lost.findViewById(R.id.mainstream_save_channels_info).performClick();
		assertEquals("Could not save the main stream settings.", ShadowToast.getTextOfLatestToast());
	}
}
