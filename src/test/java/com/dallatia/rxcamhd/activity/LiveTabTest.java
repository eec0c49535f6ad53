package com.dallatia.rxcamhd.activity;

import static com.dallatia.rxcamhd.activity.TabScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.host.StandInDvr;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.owlhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The tablet's live tab (LiveFragment) against the stand-in DVR-1 of stubs/host/dvr.properties. */
@RunWith(RobolectricTestRunner.class)
public class LiveTabTest {

	@Test
	public void liveTab() throws Exception {
		TabScreen s = new TabScreen("admin", "123456");
		DragExpandableListView list = s.main.findViewById(R.id.device_list_expandble);
		StandInDvr dvr = DvrRegistry.byAddress("127.0.0.1", 9000);

		// the device tree from the database: tapping the device shows its channels
		s.until(() -> row(list, "DVR-1") != null, 10000);
		s.tap(list, row(list, "DVR-1"));
		s.until(() -> row(list, "Garage") != null, 10000);
		assertEquals("[DVR-1, Gate, Yard, Hall, Garage]", AppHost.visibleTexts(list).toString());

		// drag channel 2 (Yard) onto the top right window: it plays and its frames are drawn
		s.dragTo(list, row(list, "Yard"), 1);
		assertTrue(s.until(() -> ShadowMobileAPI.rendered(1, 1) != null, 10000));
		assertEquals(1, s.manager.getCurrPosition());
		assertEquals("[DVR-1 " + s.main.getString(R.string.channel) + " 2]", AppHost.visibleTexts(s.window(1)).toString());

		// layout popup: each layout shows its number of windows; the playing window goes on
		s.click(R.id.live_page_mode_btn);
		View modes = popup();
		int[] ids = {R.id.live_mode1_button, R.id.live_mode6_button, R.id.live_mode8_button, R.id.live_mode9_button,
				R.id.live_mode16_button, R.id.live_mode36_button, R.id.live_mode4_button};
		int[] counts = {1, 6, 8, 9, 16, 36, 4};
		for (int i = 0; i < ids.length; i++) {
			modes.findViewById(ids[i]).performClick();
			int n = counts[i];
			assertTrue(s.until(() -> s.page().getChildCount() == n && s.manager.getShowViews() == n, 5000));
		}
		s.click(R.id.live_page_mode_btn);
		int shown = s.frames(1, 1);
		assertTrue(s.until(() -> s.frames(1, 1) > shown + 3, 5000));

		// quality popup: "clear" reopens the window on the main stream (704 x 576)
		s.click(R.id.live_quality_btn);
		popup().findViewById(R.id.live_clear_button).performClick();
		assertTrue(s.until(() -> ShadowMobileAPI.rendered(1, 1).width == 704, 10000));

		// sound on: the window's stream is heard; off: silence
		s.click(R.id.live_sound_btn);
		assertTrue(s.until(() -> s.sound.get() > 0, 10000));
		s.click(R.id.live_sound_btn);
		s.pass(300);
		int heard = s.sound.get();
		s.pass(500);
		assertEquals(heard, s.sound.get());

		// snapshot of the selected window: a picture file and its images row; its preview goes away
		s.click(R.id.live_capture_btn);
		assertTrue(s.until(() -> ShadowToast.showedToast(s.main.getString(R.string.snapshot_done)), 5000));
		String[] image = s.lastRow("select devicename, channel, imagename from images");
		assertEquals("DVR-1", image[0]);
		assertEquals("2", image[1]);
		assertTrue(s.until(() -> new File(ApplicationAttr.getSnapshotImageDir() + image[2]).length() > 0, 5000));
		assertEquals(View.GONE, ((VideoViewerLayout) s.window(1)).getShowImageView().getVisibility());

		// record: a videos row, then the recording file fills with the stream's frames until stopped
		s.click(R.id.live_record_btn);
		String[] video = s.lastRow("select devicename, channel, videoname from videos");
		assertEquals("DVR-1", video[0]);
		assertEquals("2", video[1]);
		File videoFile = new File(ApplicationAttr.getRecordVideoDir() + video[2]);
		assertTrue(s.until(() -> RecordFile.read(videoFile.getPath()).size() > 3, 10000));
		s.pass(600);
		s.click(R.id.live_record_btn);
		int recorded = RecordFile.read(videoFile.getPath()).size();
		s.pass(500);
		assertEquals(recorded, RecordFile.read(videoFile.getPath()).size());

		// favourite toggle: the channel joins the favourites group at the top of the tree, then leaves it
		String favourites = s.main.getString(R.string.setting_favorites);
		s.click(R.id.live_favorite_btn);
		assertTrue(s.until(() -> row(list, favourites) != null, 5000));
		assertTrue(DBhelper.getInstance(s.main).isFavorite("DVR-1", 1));
		s.pass(600);
		s.click(R.id.live_favorite_btn);
		assertTrue(s.until(() -> row(list, favourites) == null, 5000));
		assertFalse(DBhelper.getInstance(s.main).isFavorite("DVR-1", 1));

		// the whole device dragged onto the page: its 4 channels fill the 4 windows
		s.dragTo(list, row(list, "DVR-1"), 0);
		for (int c = 0; c < 4; c++) {
			int channel = c;
			assertTrue(s.until(() -> ShadowMobileAPI.rendered(1, channel) != null, 10000));
		}

		// stop all: no more frames; again: the windows play again
		s.click(R.id.live_stop_all_btn);
		s.pass(300);
		int before = s.frames(1, 0), before3 = s.frames(1, 3);
		s.pass(600);
		assertEquals(before, s.frames(1, 0));
		s.pass(600);
		s.click(R.id.live_stop_all_btn);
		assertTrue(s.until(() -> s.frames(1, 0) > before + 3 && s.frames(1, 3) > before3 + 3, 10000));

		// pages: the next page selects its first window and stops the windows left behind; going
		// back plays them again
		s.click(R.id.live_next_page_btn);
		assertTrue(s.until(() -> s.manager.getCurrPosition() == 4 && !s.manager.getPlayVideoData(0).isUsed(), 5000));
		int left = s.frames(1, 0);
		s.pass(500);
		assertEquals(left, s.frames(1, 0));
		s.click(R.id.live_pre_page_btn);
		assertTrue(s.until(() -> s.manager.getCurrPosition() == 0 && s.frames(1, 0) > left + 3, 10000));

		// full screen hides the title bar, the tabs and the device list; leaving it shows them again
		s.click(R.id.in_fullplay_screen_btn);
		assertEquals(View.GONE, s.main.findViewById(R.id.rxcam_titlebar).getVisibility());
		assertEquals(View.GONE, s.main.findViewById(android.R.id.tabs).getVisibility());
		assertEquals(View.GONE, s.main.findViewById(R.id.live_devicelist_layout).getVisibility());
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.full_screen_live_tool_bar).getVisibility());
		s.click(R.id.out_fullplay_screen_btn);
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.rxcam_titlebar).getVisibility());
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.live_devicelist_layout).getVisibility());

		// layout restored after a pause: 9 windows, the four channels play again
		s.click(R.id.live_page_mode_btn);
		popup().findViewById(R.id.live_mode9_button).performClick();
		s.click(R.id.live_page_mode_btn);
		assertTrue(s.until(() -> s.page().getChildCount() == 9, 5000));
		s.pass(1000);
		AppHost.controller(s.main).pause().stop();
		int paused = s.frames(1, 2), paused0 = s.frames(1, 0);
		s.pass(500);
		assertEquals(paused, s.frames(1, 2));
		AppHost.controller(s.main).restart().resume();
		assertTrue(s.until(() -> s.frames(1, 2) > paused + 3 && s.frames(1, 0) > paused0 + 3, 10000));
		assertEquals(9, s.manager.getShowViews());
		assertEquals(9, s.page().getChildCount());

		// PTZ: window 0 (Gate) alone, the panel's right-down arrow held moves the head right and down
		s.tap(s.page(), 0);
		s.click(R.id.live_page_mode_btn);
		popup().findViewById(R.id.live_mode1_button).performClick();
		s.until(() -> s.page().getChildCount() == 1, 5000);
		s.click(R.id.live_show_ptz_btn);
		assertEquals(View.VISIBLE, s.main.findViewById(R.id.live_ptz_layout).getVisibility());
		double[] start = dvr.settlePtz(0, System.currentTimeMillis());
		View arrow = s.main.findViewById(R.id.ptz_tool_arrow_right_down);
		s.touch(arrow, MotionEvent.ACTION_DOWN, 5, 5, 0);
		assertEquals(View.VISIBLE, s.window(0).findViewById(R.id.arrow_right_down).getVisibility());
		s.pass(400);
		s.touch(arrow, MotionEvent.ACTION_UP, 5, 5, 400);
		assertEquals(View.GONE, s.window(0).findViewById(R.id.arrow_right_down).getVisibility());
		double[] moved = dvr.settlePtz(0, System.currentTimeMillis());
		assertTrue(moved[0] > start[0] && moved[0] < 180);
		assertTrue(moved[1] < start[1]);
		s.pass(300);
		assertEquals(moved[0], dvr.settlePtz(0, System.currentTimeMillis())[0], 0.001);
		// preset 1 called from the panel
		s.main.findViewById(R.id.ptz_tool_pointset_layout_show).performClick();
		((EditText) s.main.findViewById(R.id.pointset_text)).setText("1");
		s.main.findViewById(R.id.ptz_tool_call).performClick();
		assertEquals(90, dvr.settlePtz(0, System.currentTimeMillis())[0], 0.001);

		// the one-window layout restored after a pause: the pages are rebuilt for it and window 0 plays again
		AppHost.controller(s.main).pause().stop();
		s.pass(500);
		int stopped = s.frames(1, 0);
		AppHost.controller(s.main).restart().resume();
		assertTrue(s.until(() -> s.frames(1, 0) > stopped + 3, 10000));
		assertEquals(1, s.manager.getShowViews());
		assertEquals(1, s.page().getChildCount());
	}

	private static View popup() {
		PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(p.isShowing());
		return p.getContentView();
	}
}
