/*
 * Runs the app under Robolectric and drives the local play tab against recordings that each test
 * writes itself. Every test starts from a fresh install and builds a recording with record, which
 * writes the video file, its cover PNG and a videos row. It then opens that device's day in the
 * grid through TabScreen, taps views, and polls the player position, the drawn frame, audio
 * output, files on disk and the database until the expected state shows. Player-button steps go
 * through tap, which first waits out each button's 500 ms lock.
 */
package com.dallatia.rxcamhd.activity;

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
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.owlhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

/** The tablet's local play tab plays, seeks, pauses, steps, snapshots, shares and deletes the app's recordings. */
@RunWith(RobolectricTestRunner.class)
public class LocalPlayTabTest {
	private static final long START = 1768032000000000L; // microseconds, the first frame's time
	private Activity main;

	@Before
	public void setUp() {
		// The xlarge-land qualifiers select the tablet layouts, which hold the view ids these
		// tests look up.
		RuntimeEnvironment.setQualifiers("xlarge-land");
		// Resetting before start keeps files and rows from earlier tests out of the grids and row
		// counts.
		AppHost.freshInstall();
		main = AppHost.start(true);
	}

	/** A 90 s recording of channel 0 at 5 frames/s as the SDK writes it, its cover picture and the app's videos row. */
	private void record(String device, String time) throws Exception {
		String video = time + ".avi", image = time + ".png";
		// The writer is created with a 320×240 channel-0 frame whose time is 0, and the loop then
		// appends the timed frames.
		RecordFile.Writer w = new RecordFile.Writer(ApplicationAttr.getRecordVideoDir() + video, new RecordFile.Frame(0, 320, 240, 0, 0, true));
		// The inclusive bound writes 451 frames, 200000 µs apart (5 frames/s). The last frame sits
		// at START + 450 × 200000 = START + 90000000 µs, which is the 00:01:30 duration the play
		// test expects.
		for (int i = 0; i <= 450; i++) {
			w.add(new RecordFile.Frame(0, 320, 240, i, START + i * 200000L, true));
		}
		w.close();
		// The cover picture is frame 0 at START, saved under the same time stem as the video. The
		// delete test checks that both files go.
		RecordFile.writePng(new RecordFile.Frame(0, 320, 240, 0, START, false), ApplicationAttr.getSnapshotImageDir() + image);
		// The grid lists this row, which ties the device and channel 0 to both file names.
		DBhelper.getInstance(main).saveRecord(device, 0, video, image);
	}


	/** Taps a player button half a second after the last tap (each tap locks its button for 500 ms). */
	private void tap(int id) {
		View v = main.findViewById(id);
		// Idling the main looper 500 ms lets the previous tap's lock expire. The assertion fails
		// at once if the button is still locked rather than letting the click be lost.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertTrue(v.isClickable());
		v.performClick();
		// The condition never holds, so this is a plain 100 ms wait that lets the click's work
		// run.
		AppHost.waitFor(() -> false, 100);
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private static long now() {
		// The position is in the same microseconds as the frame times, so the tests compare it
		// against START plus offsets.
		return SCMediaPlayer.getInstance().getLocalTime();
	}

	private int rows(String sql) {
		// Try-with-resources closes the cursor after counting the rows matching the query.
		try (Cursor c = DBhelper.getInstance(main).getSqlDB().rawQuery(sql, null)) {
			return c.getCount();
		}
	}

	@Test
	public void playSeekPauseStepSoundSnapshotAndSpeed() throws Exception {
		record("DVR-1", "2026_01_10_08_00_00");
		GridView grid = TabScreen.openDay(main, "localplay", "DVR-1");
		assertEquals("2026-01-10  08:00:00", AppHost.visibleTexts(grid).get(0));
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		// The duration matches the 90 s span of the frames written by record.
		assertEquals("00:01:30", text(R.id.localplay_durationtime_text));
		// Waits until play has passed half a second (500000 µs) and the progress text has left
		// zero.
		assertTrue(AppHost.waitFor(() -> now() > START + 500000 && !text(R.id.localplay_progresstime_text).equals("00:00:00"), 10000));
		// A drawn pts later than START shows that frames after the first reach the screen, not
		// just the player clock.
		assertTrue(AppHost.waitFor(() -> ShadowMobileAPI.rendered(0, 0) != null && ShadowMobileAPI.rendered(0, 0).pts > START, 10000));

		// drag the seek bar to the middle: the player goes on from 45 s
		SeekBar bar = main.findViewById(R.id.localplayseekbar);
		assertTrue(AppHost.waitFor(() -> bar.getWidth() > 0, 10000));
		// Aims at the middle of the track between the paddings. For example, width 500 with
		// padding 20 on each side gives 20 + 0.5 × 460 = 250.
		float x = bar.getPaddingLeft() + 0.5f * (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
		// Down and up at the same x, 50 ms apart, make a tap on the bar rather than a drag.
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
		// The middle is 45 s (45000000 µs). The 44–60 s window allows for the bar's step size and
		// for play going on after the seek.
		assertTrue(AppHost.waitFor(() -> now() >= START + 44000000 && now() < START + 60000000, 10000));
		// The prefix "00:00:4" matches any shown time from 40 to 49 s.
		assertTrue(AppHost.waitFor(() -> text(R.id.localplay_progresstime_text).startsWith("00:00:4"), 10000));

		// pause holds the picture; a step shows the next frame only
		tap(R.id.localplay_pause_btn);
		assertEquals(main.getString(R.string.pause_status), text(R.id.localplay_speed_text));
		long paused = now();
		AppHost.waitFor(() -> false, 400);
		// An unchanged position after 400 ms shows that pause stops the player clock, not only the
		// picture.
		assertEquals(paused, now());
		tap(R.id.localplay_next_frame_btn);
		assertEquals(main.getString(R.string.stepin), text(R.id.localplay_speed_text));
		// A step advances exactly one frame: 200000 µs at 5 frames/s.
		assertTrue(AppHost.waitFor(() -> now() == paused + 200000, 10000));
		assertTrue(AppHost.waitFor(() -> ShadowMobileAPI.rendered(0, 0).pts == paused + 200000, 10000)); // that frame is drawn
		AppHost.waitFor(() -> false, 300);
		// Still on the stepped frame 300 ms later, so a step does not resume play.
		assertEquals(paused + 200000, now());
		// Pause tapped while stepping resumes normal play at x1.
		tap(R.id.localplay_pause_btn);
		assertEquals("x1", text(R.id.localplay_speed_text));
		assertTrue(AppHost.waitFor(() -> now() > paused + 400000, 10000));

		// sound on: the recording's sound reaches the speaker; off: it stops
		AtomicLong heard = new AtomicLong();
		// Counts the bytes written to any AudioTrack, so the count rises only while sound is on.
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> heard.addAndGet(data.length));
		tap(R.id.localplay_sound_btn);
		assertTrue(AppHost.waitFor(() -> heard.get() > 8000, 10000));
		tap(R.id.localplay_sound_btn);
		// The 300 ms wait lets already-queued audio finish before taking the baseline. After that,
		// no bytes may arrive for 400 ms.
		AppHost.waitFor(() -> false, 300);
		long muted = heard.get();
		AppHost.waitFor(() -> false, 400);
		assertEquals(muted, heard.get());

		// snapshot: the shown frame as a picture file and a row of the images table
		File[] before = new File(ApplicationAttr.getSnapshotImageDir()).listFiles();
		tap(R.id.localplay_capture_btn);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.snapshot_done)));
		assertTrue(AppHost.waitFor(() -> new File(ApplicationAttr.getSnapshotImageDir()).listFiles().length == before.length + 1, 10000));
		assertEquals(1, rows("select * from images where devicename='DVR-1' and channel=1"));

		// x16: the remaining 45 s play in about 3 s; at the end the player stops and rewinds
		tap(R.id.localplay_flow_btn);
		assertEquals("x1/2", text(R.id.localplay_speed_text));
		for (String speed : new String[] {"x1", "x2", "x4", "x8", "x16"}) {
			tap(R.id.localplay_fast_btn);
			assertEquals(speed, text(R.id.localplay_speed_text));
		}
		// At x16 the remaining 45 s take about 45 / 16 ≈ 2.8 s. A null local range means the
		// player has stopped at the end.
		assertTrue(AppHost.waitFor(() -> SCMediaPlayer.getInstance().getLocalRange() == null, 10000));
		// Stopping at the end rewinds the bar to 0 and resets the speed label to x1.
		assertEquals(0, bar.getProgress());
		assertEquals("x1", text(R.id.localplay_speed_text));
	}

	@Test
	public void shareDeleteOneAndClearTheDay() throws Exception {
		// Two recordings of one device on one day, so the grid has two items and deleting one
		// leaves the other.
		record("NVR-2", "2026_01_11_08_00_00");
		record("NVR-2", "2026_01_11_09_30_00");
		GridView grid = TabScreen.openDay(main, "localplay", "NVR-2");
		assertEquals(2, grid.getChildCount());
		Button delete = main.findViewById(R.id.delete_picture);
		// With nothing selected, delete opens no dialog.
		delete.performClick(); // nothing selected yet
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		// The long press switches the grid to selection mode, so the following click selects item
		// 1 (the 09:30 recording) instead of playing it.
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(1), 1, 1);
		assertEquals(View.VISIBLE, main.findViewById(R.id.picture_tool).getVisibility());
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		// The delete label counts the selected items.
		assertEquals("Delete(1)", delete.getText().toString());

		main.findViewById(R.id.picture_send_btn).performClick();
		// Sharing starts a chooser whose EXTRA_INTENT is an ACTION_SEND holding the selected
		// video's file URI.
		Intent chooser = shadowOf(main).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.fromFile(new File(ApplicationAttr.getRecordVideoDir() + "2026_01_11_09_30_00.avi")),
				send.getParcelableExtra(Intent.EXTRA_STREAM));

		delete.performClick();
		// The 100 ms wait lets the dialog show before the latest one is read.
		AppHost.waitFor(() -> false, 100);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 1, 10000));
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + "2026_01_11_09_30_00.avi").exists());
		assertFalse(new File(ApplicationAttr.getSnapshotImageDir() + "2026_01_11_09_30_00.png").exists());
		// One videos row remains, for the unselected 08:00 recording.
		assertEquals(1, rows("select * from videos where devicename='NVR-2'"));

		// Clear removes the rest of the day, both the file and the row.
		main.findViewById(R.id.clear_picture).performClick();
		AppHost.waitFor(() -> false, 100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 0, 10000));
		assertEquals(0, rows("select * from videos where devicename='NVR-2'"));
		assertFalse(new File(ApplicationAttr.getRecordVideoDir() + "2026_01_11_08_00_00.avi").exists());
		// Once the device has no recordings left, its group disappears from the device list.
		ExpandableListView list = main.findViewById(R.id.picture_list_expandble);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			assertFalse(((GroupInfo) list.getExpandableListAdapter().getGroup(g)).getDeviceName().equals("NVR-2"));
		}
	}

	@Test
	public void aMissingFileIsNotPlayed() throws Exception {
		record("DVR-3", "2026_01_12_08_00_00");
		// Deleting the video after saving its row leaves a row that points at a missing file.
		new File(ApplicationAttr.getRecordVideoDir() + "2026_01_12_08_00_00.avi").delete();
		GridView grid = TabScreen.openDay(main, "localplay", "DVR-3");
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertTrue(ShadowToast.showedToast(main.getString(R.string.play_fail)));
		// The failed open leaves the player without a local range, which is what capture relies on
		// below.
		assertNull(SCMediaPlayer.getInstance().getLocalRange());
		tap(R.id.localplay_capture_btn); // nothing playing: no snapshot
		// A capture with nothing playing must not add an images row.
		assertEquals(0, rows("select * from images where devicename='DVR-3'"));
	}
}
