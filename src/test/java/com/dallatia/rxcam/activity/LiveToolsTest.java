/*
 * Exercises the live screen's tool buttons under Robolectric and checks their effect through the
 * shadowed mobile API, the DVR registry's device state, toast text and the images and videos
 * tables. Each test opens the live screen with LiveTest's shared helpers, which keep the activity
 * in the static live field. It then calls pick and waits with waitFor until plays reports the
 * expected windows before touching any tool. The popup, rows and hold helpers return the latest
 * popup window, the device/channel/file triples of a media table, and a touch held for a set time.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.activity.LiveTest.live;
import static com.dallatia.rxcam.activity.LiveTest.openLive;
import static com.dallatia.rxcam.activity.LiveTest.pick;
import static com.dallatia.rxcam.activity.LiveTest.plays;
import static com.dallatia.rxcam.activity.LiveTest.select;
import static com.dallatia.rxcam.activity.LiveTest.toast;
import static com.dallatia.rxcam.activity.LiveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.host.StandInDvr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** The live tools on the focused window, against the stand-in DVR-1. */
@RunWith(RobolectricTestRunner.class)
public class LiveToolsTest {

	/**
	 * Returns whatever popup Robolectric recorded last for the application, so it only finds the
	 * snapshot or record menu if the click that opens it came just before.
	 */
	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/**
	 * Any table name other than "images" selects the videoname column, so only the two media
	 * tables fit. The tests expect the stored channel to be one above the channel given to pick:
	 * channel 1 is read back as "2", channel 3 as "4".
	 */
	static List<String[]> rows(String table) {
		List<String[]> rows = new ArrayList<String[]>();
		Cursor c = DBhelper.getInstance(live).getSqlDB().rawQuery("select devicename, channel, " + (table.equals("images") ? "imagename" : "videoname") + " from " + table, null);
		while (c.moveToNext()) {
			rows.add(new String[] {c.getString(0), c.getString(1), c.getString(2)});
		}
		// The cursor is closed before returning because rows is also polled repeatedly inside
		// waitFor.
		c.close();
		return rows;
	}

	/**
	 * The sleep is real time between DOWN and UP, so a movement that settlePtz measures against
	 * System.currentTimeMillis runs for about ms; hold(up, 200) below raises tilt above 5.
	 */
	static void hold(View button, long ms) throws InterruptedException {
		long t = SystemClock.uptimeMillis();
		button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
		Thread.sleep(ms);
		button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 5, 5, 0));
	}

	@Test
	public void streamQualitySwitchesBetweenMainAndSub() {
		openLive("admin", "123456");
		pick(0, 0, 0);
		assertTrue(waitFor(() -> plays(0, 0)));
		// Device 1 channel 0 is first asked for stream 1; the clear button switches it to 0 and
		// the balance button back to 1.
		assertEquals(1, ShadowMobileAPI.liveStream(1, 0));
		live.findViewById(R.id.playtype_layout).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.play_type_window).getVisibility());
		// this DVR has a main and a sub stream only
		assertEquals(View.GONE, live.findViewById(R.id.live_fluent_button).getVisibility());
		live.findViewById(R.id.live_clear_button).performClick();
		// The switch re-requests the stream and playing resumes asynchronously, so the stream
		// number and plays are polled together.
		assertTrue(waitFor(() -> ShadowMobileAPI.liveStream(1, 0) == 0 && plays(0, 0)));
		live.findViewById(R.id.live_balance_button).performClick();
		assertTrue(waitFor(() -> ShadowMobileAPI.liveStream(1, 0) == 1 && plays(0, 0)));

		// an NVR whose channels report main and sub stream abilities only (bits 0 and 1): its
		// buttons ask for streams 1 and 2, and stream 2 is refused
		DvrRegistry.device(2).abilities = 0x3;
		// The second device is added while the screen is open; it appears as dvr id 2 in the
		// liveStream checks, with its picked channel 5.
		AppHost.addDevice("NVR-2", "127.0.0.1", 9001, "admin", "admin", 8);
		pick(1, 1, 5);
		assertTrue(waitFor(() -> ShadowMobileAPI.liveStream(2, 5) == 1 && LiveTest.showing(1)));
		// The quality window may still be shown from the first device, and a click while it is
		// shown would hide it, so it is closed first to make the next click leave it visible.
		if (live.findViewById(R.id.play_type_window).getVisibility() == View.VISIBLE) {
			live.findViewById(R.id.playtype_layout).performClick();
		}
		live.findViewById(R.id.playtype_layout).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.play_type_window).getVisibility());
		live.findViewById(R.id.live_balance_button).performClick();
		// The refused request shows ids_stream_not_support and leaves channel 5 on stream 1.
		assertEquals(live.getString(R.string.ids_stream_not_support), toast());
		assertEquals(1, ShadowMobileAPI.liveStream(2, 5));
	}

	@Test
	public void audioFollowsTheSoundButtonAndTheFocusedWindow() {
		openLive("admin", "123456");
		pick(0, 0, 0);
		pick(1, 0, 1);
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1)));
		live.findViewById(R.id.liveplaysound_layout).performClick();
		// Window 1 was picked last, so sound is turned on for device 1 channel 1; selecting window
		// 0 moves the audio to channel 0 and stops channel 1, and a second click turns it off.
		assertTrue(ShadowMobileAPI.heard(1, 1));
		select(0);
		assertTrue(ShadowMobileAPI.heard(1, 0));
		assertFalse(ShadowMobileAPI.heard(1, 1));
		live.findViewById(R.id.liveplaysound_layout).performClick();
		assertFalse(ShadowMobileAPI.heard(1, 0));
	}

	@Test
	public void ptzMovesWhileHeldAtTheSetSpeedAndGoesToPresets() throws Exception {
		openLive("admin", "123456");
		pick(0, 0, 0);
		assertTrue(waitFor(() -> plays(0, 0)));
		StandInDvr dvr = DvrRegistry.device(1);
		live.findViewById(R.id.liveplaycloud_layout).performClick();
		assertEquals(View.VISIBLE, live.findViewById(R.id.liveplay_cloudtool).getVisibility());

		// the speed dialog's bar, dragged to its end
		live.findViewById(R.id.cloudspeex_btn).performClick();
		Dialog speed = ShadowDialog.getLatestDialog();
		SeekBar bar = speed.findViewById(R.id.ptzspeexseek);
		// The dialog's views get no size on their own here; measuring at 400 px wide and laying
		// out gives the bar a real width so touch x positions map to progress.
		bar.getRootView().measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
		bar.getRootView().layout(0, 0, 400, bar.getRootView().getMeasuredHeight());
		long t = SystemClock.uptimeMillis();
		int y = bar.getHeight() / 2;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getWidth() / 2, y, 0));
		// Moving 10 px past the right edge clamps progress at getMax, which the later press must
		// pass to the device as its speed.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, bar.getWidth() + 10, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, bar.getWidth() + 10, y, 0));
		assertEquals(bar.getMax(), bar.getProgress());

		// settlePtz(0, now) brings channel 0's head position up to now; index 0 is pan, taken as
		// the baseline before pressing.
		double pan = dvr.settlePtz(0, System.currentTimeMillis())[0];
		View right = live.findViewById(R.id.cloud_arrow_right_btn);
		long t0 = SystemClock.uptimeMillis();
		right.dispatchTouchEvent(MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		// While the right arrow is held, channel 0 reports direction 4; releasing sets it back to
		// 0.
		assertEquals(4, dvr.ptzMoving[0]);
		assertEquals(bar.getMax(), dvr.ptzSpeed[0]);
		Thread.sleep(300);
		right.dispatchTouchEvent(MotionEvent.obtain(t0, t0 + 300, MotionEvent.ACTION_UP, 5, 5, 0));
		assertEquals(0, dvr.ptzMoving[0]);
		double moved = dvr.settlePtz(0, System.currentTimeMillis())[0];
		// 300 ms at the maximum speed must carry pan more than 10 past the baseline.
		assertTrue(moved > pan + 10);

		// preset 5 stored here, the head moved on, then called back
		live.findViewById(R.id.cloudset_btn).performClick();
		Dialog set = ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.pointset_text)).setText("5");
		set.findViewById(R.id.ptzset_goto).performClick();
		// Preset 5 stores the pan reached by the move, within 0.5.
		assertEquals(moved, dvr.presets.get(0).get(5)[0], 0.5);
		hold(live.findViewById(R.id.cloud_arrow_up_btn), 200);
		// Index 1 is tilt; holding up for 200 ms raises it past 5 before the preset is called.
		assertTrue(dvr.settlePtz(0, System.currentTimeMillis())[1] > 5);
		live.findViewById(R.id.cloudset_btn).performClick();
		set = ShadowDialog.getLatestDialog();
		((EditText) set.findViewById(R.id.pointset_text)).setText("5");
		set.findViewById(R.id.ptzset_call).performClick();
		// Calling preset 5 brings pan back to the stored value and tilt back to 0, undoing the up
		// move.
		assertEquals(moved, dvr.ptz[0][0], 0.5);
		assertEquals(0, dvr.ptz[0][1], 0.5);
	}

	@Test
	public void snapshotOfOneWindowAndOfAllWindows() {
		openLive("admin", "123456");
		pick(0, 0, 0);
		pick(1, 0, 1);
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1)));
		live.findViewById(R.id.liveplayscreenshot_layout).performClick();
		// The view2 button snapshots only the focused window, which is window 1 on channel 1,
		// stored as "2".
		popup().getContentView().findViewById(R.id.live_snapshot_view2_btn).performClick();
		assertEquals(live.getString(R.string.snapshot_done), toast());
		List<String[]> rows = rows("images");
		assertEquals(1, rows.size());
		assertEquals("DVR-1", rows.get(0)[0]);
		assertEquals("2", rows.get(0)[1]);
		assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + rows.get(0)[2]).length() > 0);

		popup().getContentView().findViewById(R.id.live_snapshot_all_btn).performClick();
		// Snapshot-all writes one row per playing window asynchronously, ending with three rows;
		// the two new rows follow window order, channels "1" then "2".
		assertTrue(waitFor(() -> rows("images").size() == 3));
		rows = rows("images");
		assertEquals("1", rows.get(1)[1]);
		assertEquals("2", rows.get(2)[1]);
		for (String[] row : rows) {
			assertTrue(new File(ApplicationAttr.getSnapshotImageDir() + row[2]).length() > 0);
		}
	}

	@Test
	public void recordGrowsTheFileUntilStopped() throws Exception {
		openLive("admin", "123456");
		pick(0, 0, 3);
		assertTrue(waitFor(() -> plays(0, 3)));
		live.findViewById(R.id.liveplaysrecord_layout).performClick();
		View record = popup().getContentView().findViewById(R.id.live_record_view1_btn);
		// The videos row is inserted as soon as recording starts, before the file holds data.
		record.performClick();
		List<String[]> rows = rows("videos");
		assertEquals(1, rows.size());
		assertEquals("DVR-1", rows.get(0)[0]);
		assertEquals("4", rows.get(0)[1]);
		File file = new File(ApplicationAttr.getRecordVideoDir() + rows.get(0)[2]);
		// The file must pass 100 bytes and then keep growing, which shows frames are still being
		// written.
		assertTrue(waitFor(() -> file.length() > 100));
		long size = file.length();
		assertTrue(waitFor(() -> file.length() > size));

		// The second click stops recording: the length stays unchanged over 500 ms and no second
		// row appears.
		record.performClick();
		long stopped = file.length();
		Thread.sleep(500);
		assertEquals(stopped, file.length());
		assertEquals(1, rows("videos").size());
	}
}
