/*
 * Drives the playback screens through Robolectric against DVR-1 as AppHost.addDevice registers it.
 * The tests cover the month search and the days it marks, refusals for missing rights and empty
 * months, and remote play with its controls. startWith must run first: it installs fresh, adds
 * DVR-1 and registers a DataObserver that appends every channel-0 play time of that device to
 * frames, which nextFrames and lastFrame read under the same lock. openCalendar walks the main
 * menu into the channel chooser and back to the search screen, and tapDay then taps calendar cells
 * at computed coordinates. Expected values come from the recordings list of DvrRegistry.device(1),
 * which some tests edit directly.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.host.StandInDvr;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.util.DataObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/** Playback search (PlaybackVideosActivity) and remote playback (RemoteVideoPlayActivity) against stand-in DVR-1. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {

	/** Play times (device wall clock, seconds of the day) read at each playback frame of DVR-1 channel 0. */
	private final List<Double> frames = new ArrayList<Double>();

	/**
	 * Set by startWith; its dvr id filters observer callbacks and is the id passed to getPlayTime.
	 */
	private EyeHomeDevice dvr;
	private Activity main;

	/**
	 * Each test calls this first, since freshInstall and start build the app state and database
	 * that every helper below reads.
	 */
	private void startWith(String user, String password) {
		AppHost.freshInstall();
		main = AppHost.start(true);
		dvr = AppHost.addDevice("DVR-1", "127.0.0.1", 9000, user, password, 4);
		assertTrue(dvr.isLogined());
		// The observer runs off the test thread, so frames is only touched inside synchronized
		// (frames), both here and in the readers.
		DataUpdater.getInstance().registerObserver(new DataObserver() {
			public void viewUpdate(int dvrId, int channel, long flag) {
				long t = SCDevice.getInstance().getPlayTime(dvrId, channel);
				synchronized (frames) {
					if (dvrId == dvr.getDvrId() && channel == 0 && t > 0) {
						// Integer division by 1000, then the modulo, keeps the milliseconds within
						// one day, and dividing by 1000.0 gives seconds of the day with a
						// fraction. Example: t = 90061500000 gives 90061500, then 3661500 after
						// the modulo, then 3661.5 s. Non-positive times, such as the -1 seen after
						// a stop, are skipped.
						frames.add(t / 1000 % 86400000 / 1000.0);
					}
				}
			}

			public void viewInfoUpdate(int type, int code, int status, int dvrId, int channel, long flag) {
			}
		});
	}

	/** Main menu "Remote Playback", then the channel button and channel c of DVR-1 in ChannelSetActivity. */
	private Activity openCalendar(int c) {
		// Menu rows are matched by view id rather than position, because the adapter gives each
		// row the id of its icon drawable.
		ListView menu = main.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (row.getId() == R.drawable.menu_playback) {
				menu.performItemClick(row, i, i);
			}
		}
		Activity pb = AppHost.next(main);
		pb.findViewById(R.id.playback_deviceinfo_btn).performClick();
		Activity set = AppHost.next(pb);
		ExpandableListView list = set.findViewById(R.id.playbacklistview);
		list.expandGroup(0);
		// The list has no child views until it is measured and laid out, so getChildAt(flat) below
		// would return null without these two calls.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		// Group 0 is expanded above, so the child at index c maps to a flat position that is a
		// laid-out child.
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, c));
		list.performItemClick(list.getChildAt(flat), flat, c);
		// Choosing a channel must finish the chooser before its result can be handed back.
		assertTrue(set.isFinishing());
		// The search screen goes through pause and stop, gets the result, then restarts and
		// resumes. This mirrors a real return, where the result arrives before onResume.
		AppHost.controller(pb).pause().stop();
		AppHost.returnResult(set, pb);
		AppHost.controller(pb).restart().resume();
		// The button label numbers channels from 1, so index c shows as c + 1.
		assertEquals("DVR-1-" + pb.getString(R.string.channel) + (c + 1), ((TextView) pb.findViewById(R.id.playback_deviceinfo_btn)).getText().toString());
		// Returning with a channel starts a month search, so the screen is only handed back after
		// its progress dialog closes.
		searched();
		return pb;
	}

	private static CalendarView calendar(Activity pb) {
		return ((CalendarLayout) pb.findViewById(R.id.mycalendar)).getMainView();
	}

	/** Presses the calendar's "<" (-1) or ">" (1) month button and lets the search answer. */
	private static void changeMonth(Activity pb, int delta) {
		ViewGroup header = (ViewGroup) ((CalendarLayout) pb.findViewById(R.id.mycalendar)).getChildAt(0);
		// Header child 0 is taken as the previous-month button and child 2 as the next-month
		// button.
		header.getChildAt(delta < 0 ? 0 : 2).performClick();
		searched();
	}

	/** Waits for the month search's progress dialog to close (any reply closes it). */
	private static void searched() {
		// Fails the test if the dialog is still showing after 10 s.
		assertTrue(AppHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing(), 10000));
	}

	private static void touch(View v, int action, float x, float y, long time) {
		// Down time and event time are the same, so ACTION_UP gets its own later time from the
		// caller.
		v.dispatchTouchEvent(MotionEvent.obtain(time, time, action, x, y, 0));
	}

	/** Taps day d of the shown month; returns the intent it started, or null. */
	private static Intent tapDay(Activity pb, int d) {
		CalendarView cal = calendar(pb);
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(cal.getYear(), cal.getMonth() - 1, 1);
		// Cell index in a Sunday-first 7-column grid. Example: a month starting on Wednesday gives
		// DAY_OF_WEEK 4, an offset of 3, so day 10 is index 12: column 5, grid row 1.
		int i = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + d - 1;
		// The view is split into 7 rows: the first holds the weekday names, so day rows start one
		// row down (i / 7 + 1 below). The division is on ints, so a 480 px width gives 68 px
		// cells.
		float cw = cal.getWidth() / 7, ch = cal.getHeight() / 7;
		long t = SystemClock.uptimeMillis();
		touch(cal, MotionEvent.ACTION_DOWN, (i % 7) * cw + cw / 2, (i / 7 + 1) * ch + ch / 2, t);
		touch(cal, MotionEvent.ACTION_UP, (i % 7) * cw + cw / 2, (i / 7 + 1) * ch + ch / 2, t + 50);
		// A zero-timeout wait on a condition that is already true, placed before reading the
		// started intent.
		AppHost.waitFor(() -> true, 0);
		// getNextStartedActivity removes the intent it returns, so each tap sees only the activity
		// it started itself, and null if it started none.
		return shadowOf(pb).getNextStartedActivity();
	}

	/** The days of the shown month whose tap opens RemoteVideoPlayActivity. */
	private static Set<Integer> daysThatPlay(Activity pb) {
		CalendarView cal = calendar(pb);
		Calendar first = Calendar.getInstance();
		first.clear();
		first.set(cal.getYear(), cal.getMonth() - 1, 1);
		Set<Integer> days = new TreeSet<Integer>();
		// getActualMaximum gives the shown month's length, for example 28 or 29 for February.
		for (int d = 1; d <= first.getActualMaximum(Calendar.DAY_OF_MONTH); d++) {
			Intent started = tapDay(pb, d);
			if (started != null) {
				// Any tap that starts something must start remote playback; a day without
				// recordings must start nothing.
				assertEquals(RemoteVideoPlayActivity.class.getName(), started.getComponent().getClassName());
				days.add(d);
			}
		}
		return days;
	}

	/** The days on which DVR-1 holds recordings of channel c. */
	private static Set<Integer> recordedDays(int c, int year, int month) {
		Set<Integer> days = new TreeSet<Integer>();
		// Reads the device's own list, so expectations follow whatever the test added or removed.
		for (StandInDvr.Recording r : DvrRegistry.device(1).recordings) {
			if (r.channel == c && r.year == year && r.month == month) {
				days.add(r.day);
			}
		}
		return days;
	}

	/**
	 * start and end are seconds of the day, as the time bar check in the play test compares them
	 * with getStartSeconds and getEndSeconds.
	 */
	private static StandInDvr.Recording recording(Calendar day, int channel, int start, int end, int type) {
		StandInDvr.Recording r = new StandInDvr.Recording();
		r.year = day.get(Calendar.YEAR);
		// Calendar months count from 0, while the recording and the calendar view count from 1.
		r.month = day.get(Calendar.MONTH) + 1;
		r.day = day.get(Calendar.DAY_OF_MONTH);
		r.channel = channel;
		r.start = start;
		r.end = end;
		r.type = type;
		return r;
	}

	@Test
	public void playbackSearchMarksTheDaysWithRecordings() {
		startWith("admin", "123456");
		// Adds a recording on the 15th of last month before the first search, so the later month
		// change has one known day to find.
		Calendar prev = Calendar.getInstance();
		prev.add(Calendar.MONTH, -1);
		prev.set(Calendar.DAY_OF_MONTH, 15);
		DvrRegistry.device(1).recordings.add(recording(prev, 0, 3600, 7200, 1));
		Activity pb = openCalendar(0);
		CalendarView cal = calendar(pb);
		Calendar now = Calendar.getInstance();
		assertEquals(now.get(Calendar.MONTH) + 1, cal.getMonth());
		Set<Integer> days = recordedDays(0, cal.getYear(), cal.getMonth());
		// Relies on DVR-1 already holding a channel-0 recording for today.
		assertTrue(days.contains(now.get(Calendar.DAY_OF_MONTH)));
		// Every recorded day plays, and no other day does.
		assertEquals(days, daysThatPlay(pb));

		// The calendar object stays the same after the month change; only its shown year and month
		// move.
		changeMonth(pb, -1);
		assertEquals(prev.get(Calendar.MONTH) + 1, cal.getMonth());
		assertTrue(((TextView) pb.findViewById(R.id.month)).getText().toString().contains(String.valueOf(cal.getMonth())));
		assertEquals(recordedDays(0, cal.getYear(), cal.getMonth()), daysThatPlay(pb));
		assertTrue(daysThatPlay(pb).contains(15));

		changeMonth(pb, 1);
		// Back to the current month, so today's cell can be tapped again for its intent extras.
		Intent play = tapDay(pb, now.get(Calendar.DAY_OF_MONTH));
		assertNotNull(play);
		assertTrue(play.getBooleanExtra("isremote", false));
		assertEquals("DVR-1", play.getStringExtra("devicename"));
		assertEquals(0, play.getIntExtra("channel", -1));
		assertEquals(now.get(Calendar.YEAR), play.getIntExtra("year", 0));
		assertEquals(now.get(Calendar.MONTH) + 1, play.getIntExtra("month", 0));
		assertEquals(now.get(Calendar.DAY_OF_MONTH), play.getIntExtra("day", 0));
		// The type extra goes out as 255.
		assertEquals(255, play.getIntExtra("type", 0));
	}

	@Test
	public void playbackSearchRefusesChannelsWithoutRightAndEmptyMonths() {
		startWith("guest", "guest"); // playback right on channel 1 only (PlayBackChannel 0x1)
		// Child index 1 is opened, so the tap below is refused with the authority toast instead of
		// starting playback.
		Activity pb = openCalendar(1);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		assertNull(tapDay(pb, today));
		assertEquals(pb.getString(R.string.channel_authority_limited), ShadowToast.getTextOfLatestToast());

		// The previous month has no recordings for this channel, so its search ends with the
		// not-found toast and no day plays.
		changeMonth(pb, -1);
		assertEquals(pb.getString(R.string.not_found_videos), ShadowToast.getTextOfLatestToast());
		assertTrue(daysThatPlay(pb).isEmpty());
	}

	private double playTime() {
		// Same conversion as the observer in startWith, but read straight from SCDevice, so it may
		// be ahead of the last recorded frame.
		return SCDevice.getInstance().getPlayTime(dvr.getDvrId(), 0) / 1000 % 86400000 / 1000.0;
	}

	/** Waits for n more frames; returns the play time step between the last two (speed x 0.1 s). */
	private double nextFrames(int n) {
		// Snapshot of the count taken under the lock, so only frames that arrive after this call
		// are counted.
		int from;
		synchronized (frames) {
			from = frames.size();
		}
		// Fails the test if n more frames do not arrive within 10 s.
		assertTrue(AppHost.waitFor(() -> {
			synchronized (frames) {
				return frames.size() >= from + n;
			}
		}, 10000));
		synchronized (frames) {
			// Needs at least two frames; every caller asks for n of 2 or more. At x1 each frame
			// moves play time by 0.1 s, so x2 gives 0.2 and x1/2 gives 0.05.
			return frames.get(frames.size() - 1) - frames.get(frames.size() - 2);
		}
	}

	private double lastFrame() {
		synchronized (frames) {
			return frames.get(frames.size() - 1);
		}
	}

	private static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.waitFor(() -> true, 0);
	}

	private static String speedText(Activity play) {
		return ((TextView) play.findViewById(R.id.playback_Playff_text)).getText().toString();
	}

	/**
	 * Depth-first search from v for the first time bar, returning null if the tree holds none.
	 */
	private static TimeBarHorizontalScrollView timeBar(View v) {
		if (v instanceof TimeBarHorizontalScrollView) {
			return (TimeBarHorizontalScrollView) v;
		}
		// The loop condition makes leaf views fall straight through to the null return.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			TimeBarHorizontalScrollView found = timeBar(((ViewGroup) v).getChildAt(i));
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/**
	 * Joins the first three columns of each row with "|", so the query must select at least three
	 * columns.
	 */
	private static List<String> rows(Activity a, String sql) {
		List<String> out = new ArrayList<String>();
		Cursor c = DBhelper.getInstance(a).getSqlDB().rawQuery(sql, null);
		while (c.moveToNext()) {
			out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		c.close();
		return out;
	}

	@Test
	public void remotePlaybackPlaysTheDayWithItsControls() throws Exception {
		startWith("admin", "123456");
		Activity pb = openCalendar(0);
		Calendar now = Calendar.getInstance();
		RemoteVideoPlayActivity play = Robolectric.buildActivity(RemoteVideoPlayActivity.class,
				tapDay(pb, now.get(Calendar.DAY_OF_MONTH))).setup().get();
		assertEquals("DVR-1 " + play.getString(R.string.channel) + " 1",
				((TextView) play.findViewById(R.id.playback_channelinfo_text)).getText().toString());

		// the day's segments on the time bar, playing from the first one
		nextFrames(12);
		// Type 255 is the same type the calendar intent carries.
		List<StandInDvr.Recording> segments = DvrRegistry.device(1).recordings(0, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
				now.get(Calendar.DAY_OF_MONTH), 255);
		// The day view holds a single day's info, and its hour list matches the device segments
		// one to one and in order.
		assertEquals(1, play.getmVideoOneDayInfoList().size());
		List<VideoHourOfDayInfo> bar = play.getmVideoOneDayInfoList().get(0).getVideoHourOfDayInfoList();
		assertEquals(segments.size(), bar.size());
		for (int i = 0; i < bar.size(); i++) {
			assertEquals(segments.get(i).start, bar.get(i).getStartSeconds());
			assertEquals(segments.get(i).end, bar.get(i).getEndSeconds());
			assertEquals(segments.get(i).type, bar.get(i).getType());
		}
		double t = playTime();
		// Playback starts inside the first segment, within 10 s of its start.
		assertTrue(t >= segments.get(0).start && t < segments.get(0).start + 10);
		assertEquals(0.1, nextFrames(2), 0.001);
		assertEquals("x1", speedText(play));
		TimeBarHorizontalScrollView scroll = timeBar(play.getWindow().getDecorView());
		// The scrollable range maps to the whole 86400-second day, with scrollX 0 at midnight.
		// Example: 9040 px of content in a 400 px view gives 0.1 px/s, so 10:00:00 (36000 s) sits
		// at scrollX 3600.
		float pxPerSec = (scroll.getChildAt(0).getWidth() - scroll.getWidth()) / 86400f;
		// While playing, the time bar follows the play time to within 2 px.
		assertTrue(AppHost.waitFor(() -> Math.abs(scroll.getScrollX() - playTime() * pxPerSec) < 2, 10000));

		// pause and resume
		click(play, R.id.playback_pause_btn_layout);
		// Play time must not move over the 500 ms that follow the pause.
		double paused = playTime();
		// A plain 500 ms wait, since the condition is never true.
		AppHost.waitFor(() -> false, 500);
		assertEquals(paused, playTime(), 0.001);
		click(play, R.id.playback_pause_btn_layout);
		nextFrames(3);
		assertTrue(playTime() > paused);

		// speed: faster, slower, back to x1 through the pause button
		click(play, R.id.playback_play_fast_btn_layout);
		assertEquals("x2", speedText(play));
		assertEquals(0.2, nextFrames(3), 0.001);
		// Two slow presses go from x2 to x1 and then to x1/2.
		click(play, R.id.playback_play_slow_btn_layout);
		click(play, R.id.playback_play_slow_btn_layout);
		assertEquals("x1/2", speedText(play));
		assertEquals(0.05, nextFrames(3), 0.001);
		// While the speed is changed, the pause button returns to normal x1 play.
		click(play, R.id.playback_pause_btn_layout);
		assertEquals("x1", speedText(play));
		assertEquals(0.1, nextFrames(3), 0.001);

		// single frame: one frame on, then still
		click(play, R.id.playstep_btn_layout);
		assertEquals(play.getString(R.string.stepin), speedText(play));
		// Step mode waits until the shown frame matches the play time, then settles for 300 ms so
		// no late frame counts.
		assertTrue(AppHost.waitFor(() -> lastFrame() == playTime(), 10000));
		AppHost.waitFor(() -> false, 300);
		double stepped = playTime();
		int count = frames.size();
		click(play, R.id.playstep_btn_layout);
		// One more step moves exactly one frame, 0.1 s at x1.
		assertEquals(stepped + 0.1, playTime(), 0.001);
		assertTrue(AppHost.waitFor(() -> lastFrame() == playTime(), 10000));
		AppHost.waitFor(() -> false, 500);
		// Exactly one frame arrived after the step, and none during the 500 ms that followed.
		assertEquals(count + 1, frames.size());
		// The pause button leaves step mode and plays on.
		click(play, R.id.playback_pause_btn_layout);
		nextFrames(2);

		// sound on and off
		AtomicLong sound = new AtomicLong();
		// Adds up the bytes written to every shadowed AudioTrack, so any sound playback makes the
		// counter grow.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
		click(play, R.id.playback_sound_btn_layout);
		// Sound on must yield more than 8000 bytes within 10 s.
		assertTrue(AppHost.waitFor(() -> sound.get() > 8000, 10000));
		click(play, R.id.playback_sound_btn_layout);
		// Two frames go by before the baseline is taken, so audio already queued before the switch
		// does not count; after that, five frames must add no bytes.
		nextFrames(2);
		long heard = sound.get();
		nextFrames(5);
		assertEquals(heard, sound.get());

		// snapshot: a picture file and an images row
		click(play, R.id.playback_snapshot_btn_layout);
		// The channel is stored numbered from 1, so channel 0 shows as "1".
		List<String> images = rows(play, "select devicename, channel, imagename from images");
		assertEquals(1, images.size());
		String image = images.get(0).split("\\|")[2];
		assertEquals("DVR-1|1|" + image, images.get(0));
		// The saved picture is read back from the snapshot directory and must be 352 px wide.
		assertEquals(352, ImageIO.read(new File(ApplicationAttr.getSnapshotImageDir() + image)).getWidth());
		assertEquals(play.getString(R.string.snapshot_done), ShadowToast.getTextOfLatestToast());

		// record: a recording file growing while recording, and a videos row
		click(play, R.id.playback_record_btn_layout);
		nextFrames(10);
		click(play, R.id.playback_record_btn_layout);
		List<String> videos = rows(play, "select devicename, channel, videoname from videos");
		assertEquals(1, videos.size());
		String video = videos.get(0).split("\\|")[2];
		assertEquals("DVR-1|1|" + video, videos.get(0));
		// Recording across 10 frames must hold at least 9 frames in the file.
		List<RecordFile.Frame> recorded = RecordFile.read(ApplicationAttr.getRecordVideoDir() + video);
		assertTrue(recorded.size() >= 9);
		int kept = recorded.size();
		nextFrames(3);
		// After recording stops, three more played frames must not grow the file.
		assertEquals(kept, RecordFile.read(ApplicationAttr.getRecordVideoDir() + video).size());

		// dragging the time bar to the second segment seeks there, and playback goes on from it
		StandInDvr.Recording second = segments.get(1);
		// A zero-timeout wait before the drag starts, with a condition that is already true.
		AppHost.waitFor(() -> true, 0);
		long down = SystemClock.uptimeMillis();
		// The first 40 px move, half a second after the touch, makes the drag start before the
		// aimed move.
		touch(scroll, MotionEvent.ACTION_DOWN, 300, 20, down);
		touch(scroll, MotionEvent.ACTION_MOVE, 260, 20, down + 500);
		// Moving the finger left scrolls the content right. The second segment's midpoint lies mid
		// * pxPerSec - scrollX px right of the current view, so the finger moves that far left
		// from 260. Example: pxPerSec 0.1, segment 40000 to 44000 s, scrollX 3600: 4200 - 3600 =
		// 600, so x = -340.
		float x = 260 - ((second.start + second.end) / 2f * pxPerSec - scroll.getScrollX());
		touch(scroll, MotionEvent.ACTION_MOVE, x, 20, down + 1000);
		touch(scroll, MotionEvent.ACTION_UP, x, 20, down + 1500);
		// The scroll position turned back into seconds of the day must fall inside the second
		// segment.
		double dragged = scroll.getScrollX() / pxPerSec;
		assertTrue(dragged > second.start && dragged < second.end);
		// Advances the main looper clock by 100 ms, so anything the drag posted with a delay of up
		// to that runs now.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		// Playback jumps to within 3 s of the dragged point and then goes on past it.
		assertTrue(AppHost.waitFor(() -> Math.abs(playTime() - dragged) < 3, 10000));
		nextFrames(5);
		assertTrue(playTime() > dragged);
		assertTrue(AppHost.waitFor(() -> Math.abs(scroll.getScrollX() - playTime() * pxPerSec) < 2, 10000));

		// stop, then play again from the first segment
		click(play, R.id.playback_stop_btn_layout);
		// A stopped channel reports a play time of -1, and the time bar returns to midnight.
		assertEquals(-1, SCDevice.getInstance().getPlayTime(dvr.getDvrId(), 0));
		assertEquals(0, scroll.getScrollX());
		// After a stop, the pause button starts playback again from the first segment.
		click(play, R.id.playback_pause_btn_layout);
		nextFrames(3);
		assertTrue(playTime() >= segments.get(0).start && playTime() < segments.get(0).start + 10);
	}

	@Test
	public void remotePlaybackReportsAnEmptyDayAndATakenPlayback() {
		startWith("admin", "123456");
		Activity pb = openCalendar(0);
		int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
		// The intent is taken while today still has recordings, so the month search has already
		// marked the day as playable.
		Intent day = tapDay(pb, today);

		// the device dropped the day's recordings after the month search: nothing plays
		List<StandInDvr.Recording> kept = new ArrayList<StandInDvr.Recording>(DvrRegistry.device(1).recordings);
		// Matches on channel and day number only, so channel-0 recordings on that day number in
		// other months go too; kept restores all of them.
		DvrRegistry.device(1).recordings.removeIf(r -> r.channel == 0 && r.day == today);
		// The screen opens from the old intent, finds nothing for the day, shows the no-record
		// toast and never starts playing.
		Activity empty = Robolectric.buildActivity(RemoteVideoPlayActivity.class, day).setup().get();
		assertTrue(AppHost.waitFor(() -> empty.getString(R.string.playback_no_record).equals(ShadowToast.getTextOfLatestToast()), 10000));
		assertEquals(-1, SCDevice.getInstance().getPlayTime(dvr.getDvrId(), 0));
		empty.finish();

		// another client starts playback on the device: this one stops and says so
		DvrRegistry.device(1).recordings.clear();
		DvrRegistry.device(1).recordings.addAll(kept);
		// With the recordings back, the same intent plays normally.
		Activity play = Robolectric.buildActivity(RemoteVideoPlayActivity.class, day).setup().get();
		nextFrames(3);
		SCDevice other = SCDevice.getInstance();
		// A second session logs into the same address and port under id 99 and must answer the
		// login within 10 s.
		other.loginDevice("127.0.0.1", "9000", "admin", "123456", "", 0, 99, 0, 7);
		assertTrue(AppHost.waitFor(() -> other.getLoginRsp(99) != null, 10000));
		Calendar now = Calendar.getInstance();
		// Asks for today's playback from 00:00:00 to 23:59:59 on the second session.
		other.playStart(99, 1, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1, today, 0, 0, 0, 23, 59, 59, false, 8, 1);
		assertTrue(AppHost.waitFor(() -> play.getString(R.string.more_user_operation_playback).equals(ShadowToast.getTextOfLatestToast()), 10000));
		// The first session stops (play time -1) and shows the other-user toast, while session 99
		// plays.
		assertEquals(-1, SCDevice.getInstance().getPlayTime(dvr.getDvrId(), 0));
		assertTrue(SCDevice.getInstance().getPlayTime(99, 1) > 0);
	}
}
