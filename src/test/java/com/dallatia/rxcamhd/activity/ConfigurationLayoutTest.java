/*
 * Drives the tablet settings tab through its configuration pages against the DVR registered as
 * device 1. It checks what each save writes into that DVR object's fields and what each refresh
 * reads back into the page. openConfiguration must run first in every test: it starts the tablet
 * layout, adds and logs in a device named after the test, and opens that device's configuration
 * menu. openPage and tapRow then move between pages by matching a row's visible text. The static
 * helpers read and set spinners, text fields and touches on whichever page is shown, while page
 * values are polled with AppHost.waitFor rather than read at once.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.cellview.ChannelLayout;
import com.dallatia.rxcam.cellview.HourLayout;
import com.dallatia.rxcam.cellview.HourView;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.StandInDvr;
import com.owlhd.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TestName;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The tablet's configuration layouts in the settings tab, against stand-in DVR-1. */
@RunWith(RobolectricTestRunner.class)
public class ConfigurationLayoutTest {

	/**
	 * Supplies the running test method's name, which makes devName unique.
	 */
	@Rule
	public TestName test = new TestName();

	private FragmentActivity main;
	private SettingFragment setting;
	private StandInDvr dvr;
	/** The app's name for stand-in DVR-1: one per test, as the app's process state lasts for the class. */
	private String devName;

	/**
	 * Starts the tablet app with DVR-1 logged in as admin, opens the settings tab and picks the
	 * configuration entry (the menu_channel row of the settings menu), then the device.
	 */
	private void openConfiguration() {
		// The qualifiers are set before AppHost.start, so the activity starts with the tablet
		// resources.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		AppHost.freshInstall();
		main = (FragmentActivity) AppHost.start(true);
		dvr = DvrRegistry.device(1);
		devName = "DVR " + test.getMethodName();
		EyeHomeDevice dev = AppHost.addDevice(devName, "127.0.0.1", 9000, "admin", "123456", 4);
		assertTrue(AppHost.waitFor(dev::isLogined, 10000));
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag("setting");
		// The fragment must be found by tag and also be resumed before its views and listener are
		// used.
		assertTrue(AppHost.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("setting") != null
				&& main.getSupportFragmentManager().findFragmentByTag("setting").isResumed(), 10000));
		setting = (SettingFragment) main.getSupportFragmentManager().findFragmentByTag("setting");
		ListView menu = main.findViewById(R.id.setting_itemlist);
		// A bare View carrying the menu_channel drawable id is passed to the listener as the
		// clicked row, with position and id 0; the listener is called directly rather than through
		// a list click.
		View row = new View(main);
		row.setId(R.drawable.menu_channel);
		setting.mItemListListener.onItemClick(menu, row, 0, 0);
		// The device picker is shown first; picking the row with devName must then open the
		// configuration menu.
		assertTrue(shown() instanceof ConfSelDeviceLayout);
		tapRow(R.id.devicelistview, devName);
		assertTrue(shown() instanceof ConfigurationLayout);
	}

	/** The layout shown in the settings content area. */
	private View shown() {
		// Only the first child of the content area is treated as the current page.
		return ((ViewGroup) main.findViewById(R.id.setting_items_content)).getChildAt(0);
	}

	/**
	 * Clicks the first adapter row, built fresh, whose visible texts include text, then idles. If
	 * no row matches, it fails with an AssertionError naming the text.
	 */
	private void tapRow(int listId, String text) {
		ListView list = shown().findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (AppHost.visibleTexts(row).contains(text)) {
				list.performItemClick(row, i, i);
				idle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	/** From a configuration page back to the device's configuration menu, then that menu's row. */
	private View openPage(String row) {
		// Any page other than the configuration menu is left through the head bar's back-to-device
		// button, so the row is looked up in the menu's list.
		if (!(shown() instanceof ConfigurationLayout)) {
			((com.dallatia.rxcamhd.customwigdet.SettingHeadLayout) main.findViewById(R.id.setting_head_bar)).gobackDeviceBtn.performClick();
		}
		tapRow(R.id.mainmenulistview, row);
		return shown();
	}

	/**
	 * The condition never holds, so this always spends the full 200 ms inside waitFor; the result
	 * is ignored.
	 */
	static void idle() {
		AppHost.waitFor(() -> false, 200);
	}

	static void tap(View v, float x, float y) {
		// Down and up share downTime t and the same point, with the up 50 ms later, so the view
		// receives one short tap.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	static int selected(View page, int id) {
		return ((Spinner) page.findViewById(id)).getSelectedItemPosition();
	}

	/**
	 * Idles after the selection, before the next step.
	 */
	static void select(View page, int id, int position) {
		((Spinner) page.findViewById(id)).setSelection(position);
		idle();
	}

	static String text(View page, int id) {
		return ((TextView) page.findViewById(id)).getText().toString();
	}

	@Test
	public void selDeviceInfoAndLiveLayouts() {
		openConfiguration();
		View info = openPage("Device Information");
		assertTrue(info instanceof ConfInfoLayout);
		assertTrue(AppHost.waitFor(() -> text(info, R.id.info_mac_addr_edittext).equals("00:1a:2b:3c:4d:01"), 10000));
		assertEquals("4CH H.264 DVR", text(info, R.id.info_device_type_edittext));

		View live = openPage("Live Settings");
		assertTrue(AppHost.waitFor(() -> text(live, R.id.live_name_edittext).equals("Gate"), 10000));
		select(live, R.id.live_position_spinner, 1);
		live.findViewById(R.id.live_save_channels_info).performClick();
		assertEquals(1, dvr.livePosition[0]);
	}

	@Test
	public void streamLayoutsReadSaveAndRefresh() {
		openConfiguration();
		View sub = openPage("Sub Stream");
		assertTrue(sub instanceof ConfSubStreamLayout);
		assertTrue(AppHost.waitFor(() -> selected(sub, R.id.substream_bitrate_spinner) == 2, 10000));
		select(sub, R.id.substream_bitrate_spinner, 4);
		sub.findViewById(R.id.substream_save_channels_info).performClick();
		assertEquals("Sub stream settings saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(4, dvr.subBitrate[0]);

		View ms = openPage("Main Stream");
		assertTrue(ms instanceof ConfMainStreamLayout);
		assertTrue(AppHost.waitFor(() -> selected(ms, R.id.mainstream_bitrate_spinner) == 5, 10000));
		assertEquals("25", ((Spinner) ms.findViewById(R.id.mainstream_fps_spinner)).getSelectedItem());
		select(ms, R.id.mainstream_fps_spinner, 14);
		select(ms, R.id.mainstream_bitrate_spinner, 7);
		ms.findViewById(R.id.mainstream_save_channels_info).performClick();
		assertEquals("Main stream settings saved.", ShadowToast.getTextOfLatestToast());
		assertEquals(15, dvr.mainFps[0]);
		assertEquals(7, dvr.mainBitrate[0]);
		select(ms, R.id.mainstream_bitrate_spinner, 0);
		ms.findViewById(R.id.mainstream_ref_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> selected(ms, R.id.mainstream_bitrate_spinner) == 7, 10000));
	}

	/**
	 * Thirty-two '0' characters, one flag per hour slot, none of them set.
	 */
	static final String NONE = "00000000000000000000000000000000";

	/**
	 * Builds a 32-character hour string with hours from..to set and each flip hour toggled. Hour h
	 * sits at index 31 - h, so hour 0 is the last character. For example, hours(12, 12) sets only
	 * index 19, and hours(8, 18) sets indexes 13 to 23.
	 */
	static String hours(int from, int to, int... flip) {
		char[] d = NONE.toCharArray();
		for (int h = from; h <= to; h++) {
			d[31 - h] = '1';
		}
		for (int h : flip) {
			d[31 - h] = d[31 - h] == '1' ? '0' : '1';
		}
		return new String(d);
	}

	/** Picks rows in the copy layout the button opened and saves them back to the page. */
	private void copyTo(View page, int buttonId, int... rows) {
		// The button must open ConfCopyChannelLayout. The given rows are clicked by adapter
		// position, then the head bar's action button must return to the same page object.
		page.findViewById(buttonId).performClick();
		idle();
		assertTrue(shown() instanceof ConfCopyChannelLayout);
		ListView list = shown().findViewById(R.id.conf_copy_channel_listview);
		for (int r : rows) {
			list.performItemClick(list.getAdapter().getView(r, null, list), r, r);
		}
		((com.dallatia.rxcamhd.customwigdet.SettingHeadLayout) main.findViewById(R.id.setting_head_bar)).actionBtn.performClick();
		idle();
		assertEquals(page, shown());
	}

	@Test
	public void scheduleLayoutWithCopyToDaysAndChannels() {
		openConfiguration();
		View sch = openPage("Record Schedule");
		// getNormalHourBytes stays null until the schedule has been read, which is what the wait
		// below polls.
		HourView hours = ((HourLayout) sch.findViewById(R.id.channel_layout)).getMainView();
		assertTrue(AppHost.waitFor(() -> hours.getNormalHourBytes() != null, 10000));
		// The motion row read from the DVR covers hours 8 to 18 inclusive.
		assertEquals(hours(8, 18), new String(hours.getMotionHourBytes()));
		copyTo(sch, R.id.schedule_copy_week_btn, 3); // Wednesday
		copyTo(sch, R.id.schedule_copy_channel_btn, 1); // channel 2
		// measure(0, 0) passes UNSPECIFIED for both sides, giving the grid a measured size from
		// which to place the tap.
		hours.measure(0, 0);
		// The width less 10 pixels is split into 24 hour columns, and the height less 5 pixels
		// into 4 rows. So x = 12.5 w is the middle of column 12, counting from 0, and y = 3.5 h is
		// the middle of the fourth row.
		float w = (hours.getMeasuredWidth() - 10) / 24f, h = (hours.getMeasuredHeight() - 5) / 4f;
		tap(hours, 12.5f * w, 3.5f * h); // alarm 12:00 on
		sch.findViewById(R.id.schedule_save_channels_info).performClick();
		assertEquals("Record schedule saved.", ShadowToast.getTextOfLatestToast());
		// Channels 0 and 1 must hold only hour 12 in schedule row 2 on day 0 and on the copied day
		// 3, with every other day empty. Channel index 2 was not picked in the channel copy, so
		// its day 0 stays empty.
		for (int c = 0; c < 2; c++) {
			for (int d = 0; d < 7; d++) {
				assertEquals(c + "/" + d, d == 0 || d == 3 ? hours(12, 12) : NONE, new String(dvr.schedule[c][2][d]));
			}
		}
		assertEquals(NONE, new String(dvr.schedule[2][2][0]));
	}

	@Test
	public void networkLayoutReadsSavesAndRefreshes() {
		openConfiguration();
		View net = openPage("Network");
		// The page counts as loaded once the IP field shows the device's address.
		assertTrue(AppHost.waitFor(() -> text(net, R.id.network_ip_addr_edittext).equals("127.0.0.1"), 10000));
		assertEquals("9000", text(net, R.id.network_mobile_port_edittext));
		((EditText) net.findViewById(R.id.network_mobile_port_edittext)).setText("9100");
		((EditText) net.findViewById(R.id.network_gateway_edittext)).setText("127.0.0.254");
		select(net, R.id.network_type_spinner, 0);
		net.findViewById(R.id.conf_network_save_channels_info).performClick();
		// The port is polled until the save reaches the DVR; gateway and type are checked once it
		// has.
		assertTrue(AppHost.waitFor(() -> dvr.mobilePort == 9100, 10000));
		assertEquals("127.0.0.254", dvr.gateway);
		assertEquals(0, dvr.netType);
		((EditText) net.findViewById(R.id.network_mobile_port_edittext)).setText("");
		net.findViewById(R.id.conf_network_ref_channels_info).performClick();
		assertTrue(AppHost.waitFor(() -> text(net, R.id.network_mobile_port_edittext).equals("9100"), 10000));
		assertEquals(0, selected(net, R.id.network_type_spinner));
	}

	@Test
	public void userAndUserEditLayoutsChangeRightsAndPassword() {
		openConfiguration();
		View users = openPage("Users");
		// The list has no adapter until the users have been loaded.
		assertTrue(AppHost.waitFor(() -> ((ListView) users.findViewById(R.id.conf_user_list)).getAdapter() != null, 10000));
		tapRow(R.id.conf_user_list, "guest");
		View edit = shown();
		assertTrue(edit instanceof ConfUserEditLayout);
		assertEquals("guest", text(edit, R.id.user_user_name_edittext));
		ViewGroup content = edit.findViewById(R.id.user_live_content_layout);
		ChannelLayout.ChannelView live = null;
		// If several children are ChannelLayouts, the last one supplies the live channel view.
		for (int i = 0; i < content.getChildCount(); i++) {
			if (content.getChildAt(i) instanceof ChannelLayout) {
				live = ((ChannelLayout) content.getChildAt(i)).getMainView();
			}
		}
		// The string ends with two set flags, binary 0011 or 0x3. After the tap below, the save
		// must leave PreviewChannel at 0x2, so only the second bit remains.
		assertTrue(new String(live.getChannelBytes()).endsWith("0011"));
		live.measure(0, 0);
		// Cells are taken as squares measuredHeight - 1 pixels on a side, so the tap at (0.5 cell,
		// cell / 2) lands in the middle of the first cell.
		float cell = live.getMeasuredHeight() - 1;
		tap(live, 0.5f * cell, cell / 2); // channel 1 off
		((CompoundButton) edit.findViewById(R.id.user_playback_switch)).performClick(); // playback off

		// the password row opens the dialog; OK hands the password to the edited user
		edit.findViewById(R.id.user_password_layout).performClick();
		// The dialog opened by the password row; both of its fields get the same new password
		// before OK.
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.update_password)).setText("111222");
		((EditText) dialog.findViewById(R.id.update_check_password)).setText("111222");
		dialog.findViewById(R.id.updatepasswd_ok).performClick();
		// OK has taken effect once the dialog is closed, and only then is the user saved.
		assertTrue(AppHost.waitFor(() -> !dialog.isShowing(), 10000));

		edit.findViewById(R.id.user_edit_save_user_info).performClick();
		assertEquals("User saved.", ShadowToast.getTextOfLatestToast());
		// These are the rights as the DVR stored them: preview mask 0x2, preview on, playback off,
		// and the new password.
		StandInDvr.User guest = dvr.user("guest");
		assertEquals(0x2, guest.rights.PreviewChannel);
		assertEquals(1, guest.rights.UserPreview);
		assertEquals(0, guest.rights.UserPlayBack);
		assertEquals("111222", guest.password);
	}
}
