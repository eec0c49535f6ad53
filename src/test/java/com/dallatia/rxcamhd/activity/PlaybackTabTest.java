package com.dallatia.rxcamhd.activity;

import static com.dallatia.rxcamhd.activity.TabScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.MobileAPI;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.timebar.CalendarProgressBar;
import com.dallatia.rxcamhd.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcamhd.timebar.TimeBarsLayout;
import com.owlhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Calendar;
import java.util.TimeZone;

/**
 * The tablet's playback tab (PlaybackFragment) against the stand-in DVR-1 of
 * stubs/host/dvr.properties (today: channel 0 08:00-09:30 and 12:00-12:20, channel 1 10:15-11:00).
 * The tablet's time zone is set away from UTC: the device's play time (its wall clock read as UTC)
 * must show as that wall clock on the time bars.
 */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTabTest {

	private TabScreen s;

	@Test
	public void playbackTab() throws Exception {
		TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
		s = new TabScreen("admin", "123456");
		MobileAPI sdk = MobileAPI.getInstance();
		((TabHost) s.main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		s.pass(500);
		DragExpandableListView list = s.main.findViewById(R.id.playback_devicelist_expandble);
		CalendarView calendar = ((CalendarLayout) s.main.findViewById(R.id.mycalendar)).getMainView();
		TimeBarsLayout bars = s.main.findViewById(R.id.playback_progressbar);
		TextView speed = s.main.findViewById(R.id.playback_speed_text);
		Calendar today = Calendar.getInstance();

		// pick channels 1 and 2: the month search marks the days with recordings
		s.until(() -> row(list, "DVR-1") != null, 10000);
		s.tap(list, row(list, "DVR-1"));
		s.until(() -> row(list, "Garage") != null, 10000);
		assertEquals("[DVR-1, Gate, Yard, Hall, Garage]", AppHost.visibleTexts(list).toString());
		s.tap(list, row(list, "Gate"));
		s.tap(list, row(list, "Yard"));
		int empty = 1;
		while (empty == today.get(Calendar.DAY_OF_MONTH) || empty == today.get(Calendar.DAY_OF_MONTH) - 1
				|| empty == today.get(Calendar.DAY_OF_MONTH) - 3) {
			empty++;
		}
		tapDay(calendar, empty);
		assertFalse(calendar.getmTouchedCell().getFlag());
		tapDay(calendar, today.get(Calendar.DAY_OF_MONTH));
		assertTrue(s.until(() -> calendar.getmTouchedCell().getFlag(), 5000));

		// day search: each picked channel's time bar shows that day's recordings
		s.click(R.id.playback_search_channels_time);
		CalendarProgressBar bar0 = s.main.findViewById(R.id.playback_progress_bar_one);
		CalendarProgressBar bar1 = s.main.findViewById(R.id.playback_progress_bar_two);
		assertTrue(s.until(() -> bar1.getmVideoOneDayInfo() != null && bar0.getmVideoOneDayInfo() != null, 10000));
		assertEquals("08:00-09:30 12:00-12:20 ", segments(bar0));
		assertEquals("10:15-11:00 ", segments(bar1));

		// a window held and dropped on another swaps the two, time bars included; and back
		for (int swap = 0; swap < 2; swap++) {
			s.pass(300); // the page lays its windows out
			View from = s.page().getChildAt(swap), to = s.page().getChildAt(1 - swap);
			s.touch(s.page(), MotionEvent.ACTION_DOWN, from.getLeft() + 10, from.getTop() + 10, 0);
			s.pass(1000);
			s.touch(s.page(), MotionEvent.ACTION_MOVE, to.getLeft() + 10, to.getTop() + 10, 1000);
			s.touch(s.page(), MotionEvent.ACTION_UP, to.getLeft() + 10, to.getTop() + 10, 1100);
			assertEquals(swap == 0 ? "10:15-11:00 " : "08:00-09:30 12:00-12:20 ", segments(bar0));
			assertEquals(swap == 0 ? 1 : 0, s.manager.getPlayVideoData(0).getChannel());
		}

		// play window 0: frames of 08:00, and its time bar follows the play time
		s.tap(s.page(), 0);
		s.click(R.id.playback_start_btn);
		assertTrue(s.until(() -> ShadowMobileAPI.rendered(1, 0) != null, 10000));
		assertEquals("x1", speed.getText().toString());
		assertTrue(s.until(() -> bars.getTimeBarUtil(0).getSelectTime().get(Calendar.HOUR_OF_DAY) == 8, 10000));
		assertEquals(today.get(Calendar.DAY_OF_MONTH), bars.getTimeBarUtil(0).getSelectTime().get(Calendar.DAY_OF_MONTH));
		assertEquals(8, at(sdk.getPlayTime(1, 0)).get(Calendar.HOUR_OF_DAY));

		// sound on: the window is heard; off: silence
		s.click(R.id.playback_sound_btn);
		assertTrue(s.until(() -> s.sound.get() > 0, 10000));
		s.click(R.id.playback_sound_btn);
		s.pass(300);
		int heard = s.sound.get();
		s.pass(500);
		assertEquals(heard, s.sound.get());

		// pause holds the play time; play goes on
		s.click(R.id.playback_pause_btn);
		assertEquals(s.main.getString(R.string.pause_status), speed.getText().toString());
		long paused = sdk.getPlayTime(1, 0);
		s.pass(500);
		assertEquals(paused, sdk.getPlayTime(1, 0));
		s.click(R.id.playback_start_btn);
		assertTrue(s.until(() -> sdk.getPlayTime(1, 0) > paused + 300000, 5000));

		// speed: x2 plays faster than the clock, slow goes back to x1
		s.click(R.id.playback_fast_btn);
		assertEquals("x2", speed.getText().toString());
		long t0 = sdk.getPlayTime(1, 0), w0 = System.currentTimeMillis();
		s.pass(1500);
		assertTrue((sdk.getPlayTime(1, 0) - t0) / 1000 > 1.3 * (System.currentTimeMillis() - w0));
		s.click(R.id.playback_flow_btn);
		assertEquals("x1", speed.getText().toString());

		// single frame: one frame on (the sub stream's 10 fps: 1/10 s), then held
		s.click(R.id.playback_next_frame_btn);
		assertEquals(s.main.getString(R.string.stepin), speed.getText().toString());
		long stepped = sdk.getPlayTime(1, 0);
		s.pass(300);
		s.click(R.id.playback_next_frame_btn);
		assertEquals(stepped + 100000, sdk.getPlayTime(1, 0));
		s.click(R.id.playback_start_btn);

		// snapshot and record of the window
		s.click(R.id.playback_capture_btn);
		assertTrue(s.until(() -> ShadowToast.showedToast(s.main.getString(R.string.snapshot_done)), 5000));
		String[] image = s.lastRow("select devicename, channel, imagename from images");
		assertEquals("DVR-1", image[0]);
		assertEquals("1", image[1]);
		assertTrue(s.until(() -> new File(ApplicationAttr.getSnapshotImageDir() + image[2]).length() > 0, 5000));
		s.click(R.id.playback_record_btn);
		String[] video = s.lastRow("select devicename, channel, videoname from videos");
		assertEquals("1", video[1]);
		String videoPath = ApplicationAttr.getRecordVideoDir() + video[2];
		assertTrue(s.until(() -> RecordFile.read(videoPath).size() > 3, 10000));
		s.pass(600);
		s.click(R.id.playback_record_btn);
		int recorded = RecordFile.read(videoPath).size();
		s.pass(500);
		assertEquals(recorded, RecordFile.read(videoPath).size());

		// drag the time bar to seek: about 45 minutes on (less the touch slop), playback goes on from there
		TimeBarHorizontalScrollView scroll = s.main.findViewById(R.id.timebar_horizontalscrollview_one);
		int dx = (int) (50 * 60 * bars.getTimeBarUtil(0).getOneSecWidth());
		int y = scroll.getHeight() / 2, x = scroll.getWidth() / 2;
		s.touch(scroll, MotionEvent.ACTION_DOWN, x, y, 0);
		for (int i = 1; i <= 10; i++) {
			s.touch(scroll, MotionEvent.ACTION_MOVE, x - dx * i / 10, y, 20 * i);
		}
		s.touch(scroll, MotionEvent.ACTION_UP, x - dx, y, 1000);
		Calendar select = bars.getTimeBarUtil(0).getSelectTime();
		assertEquals(8, select.get(Calendar.HOUR_OF_DAY));
		assertTrue(select.get(Calendar.MINUTE) >= 30);
		long chosen = select.getTimeInMillis();
		assertTrue(s.until(() -> Math.abs(TimeBarUtil.getTimeInMillis(sdk.getPlayTime(1, 0)) - chosen) < 3000, 5000));

		// stop: the window's stream ends
		s.click(R.id.playback_stop_btn);
		assertEquals(-1, sdk.getPlayTime(1, 0));

		// sync: both picked channels start on one clock; their time bars show the same time
		((CheckBox) s.main.findViewById(R.id.playback_sync_checkbox)).performClick();
		assertTrue(s.until(() -> sdk.getPlayTimeSync() > 0 && !s.manager.getPlayVideoData(1).isPause(), 10000));
		long sync = sdk.getPlayTimeSync();
		assertTrue(s.until(() -> sdk.getPlayTimeSync() > sync + 300000, 5000));
		assertTrue(s.until(() -> bars.getTimeBarUtil(1).getSelectTime().equals(bars.getTimeBarUtil(0).getSelectTime())
				&& bars.getTimeBarUtil(0).getSelectTime().get(Calendar.HOUR_OF_DAY) == 8, 10000));
	}

	/** A device time (microseconds, wall clock read as UTC) as a local calendar. */
	private static Calendar at(long micros) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(TimeBarUtil.getTimeInMillis(micros));
		return c;
	}

	private static String segments(CalendarProgressBar bar) {
		StringBuilder b = new StringBuilder();
		for (VideoHourOfDayInfo i : bar.getmVideoOneDayInfo().getVideoHourOfDayInfoList()) {
			b.append(hm(i.getStartSeconds())).append('-').append(hm(i.getEndSeconds())).append(' ');
		}
		return b.toString();
	}

	private static String hm(int seconds) {
		return TimeBarUtil.pad(seconds / 3600) + ":" + TimeBarUtil.pad(seconds / 60 % 60);
	}

	/** Taps day d of the calendar's month, where the calendar draws it. */
	private void tapDay(CalendarView calendar, int d) {
		Calendar first = Calendar.getInstance();
		first.set(calendar.getYear(), calendar.getMonth() - 1, 1);
		int i = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + d - 1;
		int cw = calendar.getWidth() / 7, ch = calendar.getHeight() / 7;
		s.tapAt(calendar, (i % 7) * cw + cw / 2, (i / 7 + 1) * ch + ch / 2);
	}
}
