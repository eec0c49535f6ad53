/*
 * Checks local recordings end to end under Robolectric. Recordings are made with
 * RemoteVideoPlayActivity's record button against DVR-1, then listed by device and by file, shared
 * through a chooser, deleted, and played in the local player. startWithRecordings installs the app
 * fresh and records one file per requested frame count. It then registers a DataUpdater observer
 * that appends each pts shown for dvr id 0 to shown, which nextShown reads to measure frame
 * spacing. The list helpers lay views out at fixed sizes so rows exist to click, and confirm
 * presses the latest alert's positive button.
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
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicLong;

import javax.imageio.ImageIO;

/** Local recordings: recordings made by remote playback record, listed, shared, deleted and played (VideoPlayActivity). */
@RunWith(RobolectricTestRunner.class)
public class LocalRecordTest {

	/** pts (microseconds) of the frames the local player shows */
	private final List<Long> shown = new ArrayList<Long>();
	/**
	 * Set by startWithRecordings; openRecordings starts the recordings screens from it.
	 */
	private Activity main;

	/** Opens RemoteVideoPlayActivity on DVR-1's channel 0 today, as the playback calendar does. */
	static Activity todaysPlayback(Activity main) {
		Calendar now = Calendar.getInstance();
		Intent intent = new Intent(main, RemoteVideoPlayActivity.class);
		intent.putExtra("isremote", true);
		intent.putExtra("devicename", "DVR-1");
		intent.putExtra("year", now.get(Calendar.YEAR));
		// Calendar.MONTH counts from 0, so the first month is passed as 1.
		intent.putExtra("month", now.get(Calendar.MONTH) + 1);
		intent.putExtra("day", now.get(Calendar.DAY_OF_MONTH));
		intent.putExtra("channel", 0);
		intent.putExtra("type", 255);
		// setup drives the activity through create, start and resume so its buttons are ready to
		// click.
		Activity play = Robolectric.buildActivity(RemoteVideoPlayActivity.class, intent).setup().get();
		return play;
	}

	/** Starts the app with DVR-1 and records n frames of today's channel 0 twice through RemoteVideoPlayActivity. */
	private List<String> startWithRecordings(int... counts) {
		AppHost.freshInstall();
		main = AppHost.start(true);
		EyeHomeDevice dvr = AppHost.addDevice("DVR-1", "127.0.0.1", 9000, "admin", "123456", 4);
		Activity play = todaysPlayback(main);
		List<String> names = new ArrayList<String>();
		for (int n : counts) {
			String last = names.isEmpty() ? "" : names.get(names.size() - 1);
			// Waits until the generated file name differs from the last recording's, so
			// back-to-back recordings cannot share a name.
			assertTrue(AppHost.waitFor(() -> !AppUtil.getMediaFileName("VIDEO", "").equals(last), 3000));
			// Recording starts only after device 1 has rendered a frame on channel 0, waiting up
			// to 10 s.
			assertTrue(AppHost.waitFor(() -> ShadowMobileAPI.rendered(dvr.getDvrId(), 0) != null, 10000));
			play.findViewById(R.id.playback_record_btn_layout).performClick();
			List<String> saved = rows(play);
			// The newest videos row is the recording just started; field 2 of its
			// "device|channel|name" form is the file name.
			String name = saved.get(saved.size() - 1).split("\\|")[2];
			// Recording continues until RecordFile parses at least n frames from the file, so
			// startWithRecordings(40) yields one file of 40 or more frames.
			assertTrue(AppHost.waitFor(() -> RecordFile.read(ApplicationAttr.getRecordVideoDir() + name).size() >= n, 10000));
			play.findViewById(R.id.playback_record_btn_layout).performClick();
			names.add(name);
		}
		play.finish();
		// The observer is registered after all recordings are made and the playback activity is
		// finished.
		DataUpdater.getInstance().registerObserver(new DataObserver() {
			public void viewUpdate(int dvrId, int channel, long pts) {
				if (dvrId == 0) {
					// shown is locked on every access because updates are added here while the
					// test thread reads it.
					synchronized (shown) {
						shown.add(pts);
					}
				}
			}

			public void viewInfoUpdate(int type, int code, int status, int dvrId, int channel, long flag) {
			}
		});
		return names;
	}

	/**
	 * Each videos row becomes "devicename|channel|videoname", the form startWithRecordings splits
	 * on "|".
	 */
	private static List<String> rows(Activity a) {
		List<String> out = new ArrayList<String>();
		Cursor c = DBhelper.getInstance(a).getSqlDB().rawQuery("select devicename, channel, videoname from videos", null);
		while (c.moveToNext()) {
			out.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		c.close();
		return out;
	}

	private static ListView list(Activity a) {
		ListView list = a.findViewById(R.id.recordmainlistview);
		// Without a measure and layout the ListView has no child views; 320 by 2000 px is tall
		// enough for every row these tests create, so getChildAt works.
		list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 320, 2000);
		return list;
	}

	private static void clickRow(Activity a, int position) {
		ListView list = list(a);
		// The position is passed as both the item position and its id.
		list.performItemClick(list.getChildAt(position), position, position);
	}

	private static Activity openRecordings(Activity main) {
		ListView menu = main.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			// The menu row for recordings is found by its view id, which equals the menu_record
			// drawable id; AppHost.next then returns the activity the click started.
			if (row.getId() == R.drawable.menu_record) {
				menu.performItemClick(row, i, i);
			}
		}
		return AppHost.next(main);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static void confirm() {
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> true, 0);
	}

	/**
	 * Formats whole seconds as minutes and seconds under a fixed "00" hour: 3,900,000 µs gives s =
	 * 3 and "00:00:03", while 125,000,000 µs gives "00:02:05".
	 */
	private static String duration(long micros) {
		long s = micros / 1000000;
		return String.format("00:%02d:%02d", s / 60, s % 60);
	}

	@Test
	public void recordingsAreListedSharedAndDeleted() {
		List<String> names = startWithRecordings(5, 5, 5);
		Activity manager = openRecordings(main);
		ListView devices = list(manager);
		// All three recordings are from DVR-1, so the device list has one row counting 3 videos.
		assertEquals(1, devices.getAdapter().getCount());
		assertEquals("[DVR-1,  127.0.0.1,  9000, 3 " + manager.getString(R.string.videos) + "]",
				AppHost.visibleTexts(devices.getChildAt(0)).toString());

		clickRow(manager, 0);
		Activity videos = AppHost.next(manager);
		ListView list = list(videos);
		assertEquals(3, list.getAdapter().getCount());
		// The recordings were made on channel 0, which the row labels as channel 1.
		assertEquals("[" + names.get(1) + ", DVR-1, " + videos.getString(R.string.channel) + "1]", AppHost.visibleTexts(list.getChildAt(1)).toString());

		// share the second one through the FileProvider
		HeadLayout head = videos.findViewById(R.id.remoteplayback_head);
		// next_layout switches the file list into edit mode, which shows the video_edit bar;
		// clicking it again switches back.
		head.next_layout.performClick();
		assertEquals(View.VISIBLE, videos.findViewById(R.id.video_edit).getVisibility());
		clickRow(videos, 1);
		videos.findViewById(R.id.video_send_btn).performClick();
		Intent chooser = shadowOf(videos).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals("content://com.owlhd/record/" + names.get(1), uri.toString());
		// The shared stream Uri names the selected file, and the grant flag lets the receiving app
		// read it.
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

		// delete the selected one
		videos.findViewById(R.id.video_del_btn).performClick();
		confirm();
		// A confirmed delete removes the list entry, the file and its videos row.
		assertEquals(2, list(videos).getAdapter().getCount());
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + names.get(1)).exists());
		assertEquals(2, rows(videos).size());
		assertFalse(rows(videos).toString().contains(names.get(1)));

		// clear the rest
		videos.findViewById(R.id.video_clear_btn).performClick();
		confirm();
		assertEquals(0, list(videos).getAdapter().getCount());
		// Clearing removes the database rows asynchronously, so they are polled for up to 10 s
		// while the files are already gone.
		assertTrue(AppHost.waitFor(() -> rows(videos).isEmpty(), 10000));
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + names.get(0)).exists());
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + names.get(2)).exists());
		videos.finish();
		// Coming back to the device list with no recordings left makes it finish.
		AppHost.controller(manager).pause().stop().restart().resume();
		assertTrue(manager.isFinishing());
	}

	private long localTime() {
		// The player's current position, in the same units as frame pts.
		return SCMediaPlayer.getInstance().getLocalTime();
	}

	/**
	 * Waits for n frames beyond those seen at the call, then returns the pts gap between the last
	 * two shown, so n of 2 or more always compares new frames.
	 */
	private long nextShown(int n) {
		int from;
		synchronized (shown) {
			from = shown.size();
		}
		assertTrue(AppHost.waitFor(() -> {
			synchronized (shown) {
				return shown.size() >= from + n;
			}
		}, 10000));
		synchronized (shown) {
			return shown.get(shown.size() - 1) - shown.get(shown.size() - 2);
		}
	}

	@Test
	public void videoPlayPlaysARecordingWithItsControls() throws Exception {
		String name = startWithRecordings(40).get(0);
		List<RecordFile.Frame> file = RecordFile.read(ApplicationAttr.getRecordVideoDir() + name);
		long first = file.get(0).pts, last = file.get(file.size() - 1).pts;
		Activity manager = openRecordings(main);
		clickRow(manager, 0);
		Activity videos = AppHost.next(manager);
		clickRow(videos, 0);
		Activity play = AppHost.next(videos);
		// The duration text is the span from the first to the last frame pts of the file.
		assertEquals(duration(last - first), text(play, R.id.localplay_duration_text));
		// At x1 consecutive shown frames are 100,000 apart, matching the recording's frame
		// spacing.
		assertEquals(100000, nextShown(3));
		assertEquals(play.getString(R.string.playing), text(play, R.id.localplay_state_text));

		// pause and resume
		play.findViewById(R.id.playplay_btn_layout).performClick();
		assertEquals(play.getString(R.string.pause), text(play, R.id.localplay_state_text));
		long paused = localTime();
		// A condition that never holds makes waitFor last its full timeout, here a 400 ms wait
		// during which the position must not move.
		AppHost.waitFor(() -> false, 400);
		assertEquals(paused, localTime());
		play.findViewById(R.id.playplay_btn_layout).performClick();
		assertEquals(play.getString(R.string.playing), text(play, R.id.localplay_state_text));
		nextShown(2);
		assertTrue(localTime() > paused);

		// x1/2, back to x1, pause, play: leaving the speed change plays on
		play.findViewById(R.id.playslow_btn_layout).performClick();
		play.findViewById(R.id.playplay_btn_layout).performClick();
		play.findViewById(R.id.playplay_btn_layout).performClick();
		AppHost.waitFor(() -> false, 300);
		// held is the position while paused after the speed change; the next click must resume
		// from it.
		long held = localTime();
		play.findViewById(R.id.playplay_btn_layout).performClick();
		assertEquals(play.getString(R.string.playing), text(play, R.id.localplay_state_text));
		nextShown(2);
		assertTrue(localTime() > held);

		// seek by dragging the bar to its middle
		SeekBar bar = play.findViewById(R.id.localplayseekbar);
		long t = SystemClock.uptimeMillis();
		float y = bar.getHeight() / 2f, x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) / 2f;
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
		// Progress runs 0 to 10,000 across first..last: with first 0, last 3,900,000 and progress
		// 5,000 the target is 1,950,000.
		long target = first + (last - first) * bar.getProgress() / 10000;
		assertTrue(bar.getProgress() > 2000 && bar.getProgress() < 8000);
		// After the seek the position must come within 300,000 of the target.
		assertTrue(AppHost.waitFor(() -> Math.abs(localTime() - target) < 300000, 10000));

		// single frame steps
		play.findViewById(R.id.playstep_btn_layout).performClick();
		// The first step click enters step mode; each further click advances exactly one frame,
		// 100,000.
		assertEquals(play.getString(R.string.stepin), text(play, R.id.localplay_state_text));
		AppHost.waitFor(() -> false, 300);
		long stepped = localTime();
		play.findViewById(R.id.playstep_btn_layout).performClick();
		assertTrue(AppHost.waitFor(() -> localTime() == stepped + 100000, 10000));
		AppHost.waitFor(() -> false, 300);
		// After another 300 ms the position has not moved on, so a step does not resume playing.
		assertEquals(stepped + 100000, localTime());
		play.findViewById(R.id.playplay_btn_layout).performClick();
		nextShown(2);

		// sound on
		AtomicLong sound = new AtomicLong();
		// Counts the bytes written to any AudioTrack, which becomes non-zero once sound is on.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
		play.findViewById(R.id.localplay_sound_btn_layout).performClick();
		assertTrue(AppHost.waitFor(() -> sound.get() > 0, 10000));

		// snapshot of the shown frame: a picture and an images row
		play.findViewById(R.id.snapshot_btn_layout).performClick();
		Cursor c = DBhelper.getInstance(play).getSqlDB().rawQuery("select devicename, channel, imagename from images", null);
		assertTrue(c.moveToNext());
		assertEquals("DVR-1", c.getString(0));
		// Channel 0 of the recording is stored as "1" in the images row.
		assertEquals("1", c.getString(1));
		// The snapshot is read back with ImageIO and must be 352 pixels wide.
		assertEquals(352, ImageIO.read(new File(ApplicationAttr.getSnapshotImageDir() + c.getString(2))).getWidth());
		c.close();

		// x16 to the end of the file, which ends playback
		int before = shown.size();
		// Four presses of the fast button from x1 end at x16.
		for (int i = 0; i < 4; i++) {
			play.findViewById(R.id.playfast_btn_layout).performClick();
		}
		assertEquals("x16", text(play, R.id.localplay_state_text));
		// The local range becomes null when playback reaches the end of the file.
		assertTrue(AppHost.waitFor(() -> SCMediaPlayer.getInstance().getLocalRange() == null, 10000));
		synchronized (shown) {
			assertEquals(last, shown.get(shown.size() - 1).longValue());
			long jump = 0;
			// At x16 the largest gap between shown frames is at least 400,000, four frame
			// spacings, so frames are skipped.
			for (int i = before + 1; i < shown.size(); i++) {
				jump = Math.max(jump, shown.get(i) - shown.get(i - 1));
			}
			assertTrue(jump >= 400000);
		}
		// After playback ends, the bar is back at 0 and the play button shows the play drawable
		// again.
		assertEquals(0, bar.getProgress());
		assertEquals(R.drawable.play_play, shadowOf(play.findViewById(R.id.playplay_btn).getBackground()).getCreatedFromResId());
	}

	@Test
	public void recordingListRulesAndAnUnplayableFile() throws Exception {
		List<String> names = startWithRecordings(5, 5);
		// The device is removed but its recordings stay, so the device list shows device_deleted
		// with an empty port and still counts 2 videos.
		DBhelper.getInstance(main).delDevice("DVR-1");
		Activity manager = openRecordings(main);
		assertEquals("[DVR-1,  " + manager.getString(R.string.device_deleted) + ",  , 2 " + manager.getString(R.string.videos) + "]",
				AppHost.visibleTexts(list(manager).getChildAt(0)).toString());
		clickRow(manager, 0);
		Activity videos = AppHost.next(manager);

		// nothing selected: no chooser, no delete dialog
		((HeadLayout) videos.findViewById(R.id.remoteplayback_head)).next_layout.performClick();
		videos.findViewById(R.id.video_send_btn).performClick();
		// With nothing selected in edit mode, send starts no chooser and delete opens no dialog.
		assertNull(shadowOf(videos).getNextStartedActivity());
		videos.findViewById(R.id.video_del_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestDialog());

		// a cancelled delete keeps the file
		clickRow(videos, 0);
		videos.findViewById(R.id.video_del_btn).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals(2, list(videos).getAdapter().getCount());
		assertTrue(new File(ApplicationAttr.getRecordVideoDir() + names.get(0)).exists());

		// out of edit mode a long press deletes one
		((HeadLayout) videos.findViewById(R.id.remoteplayback_head)).next_layout.performClick();
		// Leaving edit mode hides video_edit; a long press on a row then asks to delete that one
		// file.
		assertEquals(View.GONE, videos.findViewById(R.id.video_edit).getVisibility());
		list(videos).getChildAt(0).performLongClick();
		confirm();
		assertEquals(1, list(videos).getAdapter().getCount());
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + names.get(0)).exists());
		assertEquals(1, rows(videos).size());

		// a file that is not a recording does not play
		Files.write(new File(ApplicationAttr.getRecordVideoDir() + names.get(1)).toPath(), "broken".getBytes());
		clickRow(videos, 0);
		Activity play = AppHost.next(videos);
		assertEquals(play.getString(R.string.play_fail), ShadowToast.getTextOfLatestToast());
		assertNull(SCMediaPlayer.getInstance().getLocalRange());
	}
}
