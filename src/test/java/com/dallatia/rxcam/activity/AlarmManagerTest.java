package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.PushServerStandIn;
import com.dallatia.rxcam.host.StandInDvr;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The alarm manager (and its push switch on/off), main menu → alarm, against DVR-1 and the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class AlarmManagerTest {

	/** The push id DVR-1 reports at login here: a 20-character P2P UID. */
	public static final String UID = "RXCAMUID000000000001";

	private PushServerStandIn push;

	@After
	public void tearDown() {
		push.stop();
	}

	/** Starts the app with DVR-1 added under each of the names (user/password pairs follow); its login gives it push id UID. */
	public static Activity startWithDevices(String... nameUserPass) {
		DvrRegistry.device(1).p2pId = UID;
		AppHost.freshInstall();
		Activity main = AppHost.start(true);
		for (int i = 0; i < nameUserPass.length; i += 3) {
			addDevice(nameUserPass[i], 9000, nameUserPass[i + 1], nameUserPass[i + 2], 4);
		}
		return main;
	}

	static EyeHomeDevice addDevice(String name, int port, String user, String pass, int channels) {
		EyeHomeDevice dev = AppHost.addDevice(name, "127.0.0.1", port, user, pass, channels);
		assertTrue(AppHost.waitFor(() -> dev.getPushId().length() > 0, 10000));
		return dev;
	}

	public static Activity clickMenu(Activity main, int drawable) {
		ListView menu = main.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (row.getId() == drawable) {
				menu.performItemClick(row, i, i);
			}
		}
		return AppHost.next(main);
	}

	/** The list's rows as the screen lays them out. */
	static List<View> rows(Activity alarm) {
		ExpandableListView list = alarm.findViewById(R.id.alarmlistview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2400, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2400);
		List<View> out = new ArrayList<View>();
		for (int i = 0; i < list.getChildCount(); i++) {
			out.add(list.getChildAt(i));
		}
		return out;
	}

	/** A view of the device's row (group) in the list. */
	static <T extends View> T inGroup(Activity alarm, String device, int id) {
		for (View row : rows(alarm)) {
			TextView name = row.findViewById(R.id.alarm_device_name_text);
			if (name != null && name.getText().toString().equals(device)) {
				return row.findViewById(id);
			}
		}
		throw new AssertionError("no row " + device);
	}

	/** A view of a shown channel row (child), counting from 0. */
	static <T extends View> T inChannel(Activity alarm, int channel, int id) {
		List<View> children = new ArrayList<View>();
		for (View row : rows(alarm)) {
			if (row.findViewById(R.id.push_channel_switch) != null) {
				children.add(row);
			}
		}
		return children.get(channel).findViewById(id);
	}

	static boolean switchOn(Activity alarm, String device) {
		return AlarmManagerTest.<CompoundButton>inGroup(alarm, device, R.id.alarm_push_switch).isChecked();
	}

	static boolean ticked(Activity alarm, int channel) {
		return AlarmManagerTest.<CompoundButton>inChannel(alarm, channel, R.id.push_channel_switch).isChecked();
	}

	static String channelText(Activity alarm, int channel) {
		return AlarmManagerTest.<TextView>inChannel(alarm, channel, R.id.live_devicelist_channel_text).getText().toString();
	}

	public static int usedPush(Activity a, String device) {
		Cursor c = DBhelper.getInstance(a).getSqlDB().rawQuery("select usedpush from dvr_usr where devicename=?", new String[] {device});
		c.moveToFirst();
		int v = c.getInt(0);
		c.close();
		return v;
	}

	/** Waits, running the services the app starts, until the wait dialog is gone and the condition holds. */
	static boolean settle(java.util.function.BooleanSupplier condition) {
		return AppHost.waitFor(() -> AppHost.runServices() >= 0 && condition.getAsBoolean()
				&& (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()), 10000);
	}

	/** Turns push on for the device from the alarm manager (opened from the main menu) and goes back. */
	public static void pushOn(Activity main, String device, PushServerStandIn push) {
		Activity alarm = clickMenu(main, R.drawable.menu_alarm);
		inGroup(alarm, device, R.id.alarm_push_switch).performClick();
		assertTrue(settle(() -> push.isMapped(UID) && usedPush(alarm, device) == 1));
		alarm.finish();
		AppHost.controller(alarm).pause().stop().destroy();
	}

	static EditText findEdit(View v) {
		if (v instanceof EditText) {
			return (EditText) v;
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			EditText e = findEdit(((ViewGroup) v).getChildAt(i));
			if (e != null) {
				return e;
			}
		}
		return null;
	}

	static void rename(Activity alarm, int channel, String name) {
		inChannel(alarm, channel, R.id.live_devicelist_edit).performClick();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		findEdit(dialog.getWindow().getDecorView()).setText(name);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void alarmManagerSwitchesPushSetsChannelsAndRenames() throws Exception {
		push = PushServerStandIn.start();
		Activity main = startWithDevices("DVR-1", "admin", "123456", "DVR-1 guest", "guest", "guest");
		addDevice("NVR-2", 9001, "admin", "admin", 8);
		Activity alarm = clickMenu(main, R.drawable.menu_alarm);
		StandInDvr dvr = DvrRegistry.device(1);
		assertEquals(3, rows(alarm).size());
		assertFalse(switchOn(alarm, "DVR-1"));

		// NVR-2's push id (its P2P id CHA2000000002) is not a 20-character UID: push is refused
		inGroup(alarm, "NVR-2", R.id.alarm_push_switch).performClick();
		assertTrue(ShadowToast.showedToast(alarm.getString(R.string.push_id_error_msg)));
		assertEquals(0, usedPush(alarm, "NVR-2"));

		// the push server cannot be reached: the bind fails and the switch goes back off
		push.stop();
		inGroup(alarm, "DVR-1", R.id.alarm_push_switch).performClick();
		assertTrue(settle(() -> ShadowToast.showedToast(alarm.getString(R.string.registe_fail))));
		assertEquals(0, usedPush(alarm, "DVR-1"));
		assertTrue(AppHost.waitFor(() -> !switchOn(alarm, "DVR-1"), 3000));

		// with the server up the device is mapped to this phone and push is saved on
		push = PushServerStandIn.start();
		inGroup(alarm, "DVR-1", R.id.alarm_push_switch).performClick();
		assertTrue(settle(() -> push.isMapped(UID)));
		assertEquals(1, usedPush(alarm, "DVR-1"));

		// the list reuses DVR-1's row for the guest's (push off): DVR-1's push stays on
		ExpandableListView list = alarm.findViewById(R.id.alarmlistview);
		list.getExpandableListAdapter().getGroupView(1, false, rows(alarm).get(0), list);
		assertTrue(settle(() -> push.isMapped(UID) && usedPush(alarm, "DVR-1") == 1));

		// the device answers with no alarm push settings: the channels show, a tick sends nothing
		dvr.channels = 0;
		inGroup(alarm, "DVR-1", R.id.alarm_setting_layout).performClick();
		assertTrue(settle(() -> rows(alarm).size() == 3 + 4));
		inChannel(alarm, 1, R.id.push_channel_switch).performClick();
		assertTrue(settle(() -> !ticked(alarm, 1)));
		inGroup(alarm, "DVR-1", R.id.alarm_setting_layout).performClick();
		dvr.channels = 4;

		// expanding reads the channels' names and alarm push switches from the device
		inGroup(alarm, "DVR-1", R.id.alarm_setting_layout).performClick();
		assertTrue(settle(() -> rows(alarm).size() == 3 + 4));
		assertEquals("Gate", channelText(alarm, 0));
		assertEquals("Garage", channelText(alarm, 3));
		assertTrue(ticked(alarm, 0));
		assertFalse(ticked(alarm, 1));

		// ticking channel 2 writes its alarm push to the device
		inChannel(alarm, 1, R.id.push_channel_switch).performClick();
		assertTrue(settle(() -> dvr.motionPush[1] == 1));
		assertTrue(ticked(alarm, 1));

		// renaming channel 3 renames it on the device and in the list
		rename(alarm, 2, "Porch");
		assertTrue(AppHost.waitFor(() -> "Porch".equals(dvr.channelNames[2]), 5000));
		assertTrue(AppHost.waitFor(() -> "Porch".equals(channelText(alarm, 2)), 5000));

		// DVR-1 drops its session unseen: a rename fails quietly, and its names can't be read
		MobileAPI.getInstance().loginOut(DevicesManager.getInstance(alarm).getEyeHomeDeviceByDevName("DVR-1").getDvrId());
		assertEquals(List.of(), AppHost.crashesDuring(() -> rename(alarm, 2, "Shed")));
		assertEquals("Porch", channelText(alarm, 2));

		// the switch off unmaps the device, saves push off and folds the channels
		inGroup(alarm, "DVR-1", R.id.alarm_push_switch).performClick();
		assertTrue(settle(() -> !push.isMapped(UID) && usedPush(alarm, "DVR-1") == 0 && rows(alarm).size() == 3));

		// the same device under a guest account, listed after DVR-1 whose names can't be read: its
		// own channels open; the device refuses the write, the tick flips back
		inGroup(alarm, "DVR-1 guest", R.id.alarm_push_switch).performClick();
		assertTrue(settle(() -> push.isMapped(UID)));
		inGroup(alarm, "DVR-1 guest", R.id.alarm_setting_layout).performClick();
		assertTrue(settle(() -> rows(alarm).size() == 3 + 4));
		assertFalse(ticked(alarm, 2));
		inChannel(alarm, 2, R.id.push_channel_switch).performClick();
		Dialog wait = ShadowDialog.getLatestDialog();
		assertTrue(settle(() -> !wait.isShowing()));
		assertFalse(ticked(alarm, 2));
		assertEquals(0, dvr.motionPush[2]);
	}
}
