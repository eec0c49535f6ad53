/*
 * Drives LiveActivity under Robolectric and checks each step against ShadowMobileAPI, which
 * reports the live stream that each DVR channel runs (-1 after a stop) and the last frame drawn
 * for it. The static main and live fields are set by openLive and openLiveView and read by every
 * helper. pick and pickGroup go through channelSet, which opens ChannelSetActivity, stops live
 * while it is in front, applies the choice, hands the result back and resumes live, and the play
 * checks then wait because streams start after that. Window state is read from VideoViewerModule's
 * layouts: the spinner, the plus button and the parent page.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.mediamanager.VideoViewerModule;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.util.TimerTaskManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;
import java.util.Map;
import java.util.TimerTask;

/**
 * Live view through LiveActivity as the main menu opens it, against the stand-in DVR-1
 * (4 channels) of stubs/host/dvr.properties. The static helpers are shared with LiveToolsTest and
 * FavoriteTest.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveTest {

	/**
	 * Static so that the helpers and the other test classes see the same screens. Each openLive or
	 * openLiveView overwrites them.
	 */
	static Activity main, live;

	/** A fresh install with DVR-1 added for user/pass, then Live View from the main menu. */
	static EyeHomeDevice openLive(String user, String pass) {
		AppHost.freshInstall();
		main = AppHost.start(true);
		// DVR-1 is added before live view opens, with 4 channels.
		EyeHomeDevice dvr = AppHost.addDevice("DVR-1", "127.0.0.1", 9000, user, pass, 4);
		openLiveView();
		return dvr;
	}

	static void openLiveView() {
		ListView menu = main.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (row.getId() == R.drawable.menu_live) {
				menu.performItemClick(row, i, i);
			}
		}
		live = AppHost.next(main);
		// Drawing frames gives the pager and windows their sizes, which select, drag and the
		// full-screen checks depend on.
		AppHost.drawFrames(live, 200);
	}

	static VideoViewerLayout window(int i) {
		return VideoViewerModule.getInstance(live).getVideoViewsLayout()[i];
	}

	/** The window shows a stream: no spinner, no plus button. */
	static boolean showing(int i) {
		return !loading(i) && window(i).getVideoViewer().getmLivePlusImageBtn().getVisibility() != View.VISIBLE;
	}

	/**
	 * Only the first ProgressBar child counts, and a window without one is never loading.
	 */
	static boolean loading(int i) {
		ViewGroup viewer = window(i).getVideoViewer();
		for (int c = 0; c < viewer.getChildCount(); c++) {
			if (viewer.getChildAt(c) instanceof ProgressBar) {
				return viewer.getChildAt(c).getVisibility() == View.VISIBLE;
			}
		}
		return false;
	}

	/** DVR-1's channel plays in window i: the window shows it and the channel's frames are drawn. */
	static boolean plays(int i, int channel) {
		// The drawn frame must carry this channel number, so a frame left over from another
		// channel does not count.
		RecordFile.Frame f = ShadowMobileAPI.rendered(1, channel);
		return showing(i) && ShadowMobileAPI.liveStream(1, channel) >= 0 && f != null && f.channel == channel;
	}

	static boolean waitFor(java.util.function.BooleanSupplier condition) {
		return AppHost.waitFor(condition, 10000);
	}

	/**
	 * at is the event time, so two taps 150 ms apart at one spot make the double tap of the
	 * full-screen test.
	 */
	static void tap(View v, float x, float y, long at) {
		v.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, x, y, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, x, y, 0));
	}

	/** A finger drag across v from fromX to toX at half height. */
	static void drag(View v, int fromX, int toX) {
		// Ten MOVE steps 10 ms apart, then UP at 110 ms. For example, from 360 to 60 the finger
		// moves -300*k/10, which is 30 px per step. The frames drawn afterwards let the pager
		// settle.
		long t = SystemClock.uptimeMillis();
		int y = v.getHeight() / 2;
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int k = 1; k <= 10; k++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + k * 10, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * k / 10, y, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, toX, y, 0));
		AppHost.drawFrames(live, 1000);
	}

	static ViewPager pager() {
		// The ViewPager is the first child of pager_layout.
		return (ViewPager) ((ViewGroup) live.findViewById(R.id.pager_layout)).getChildAt(0);
	}

	/** The page that holds window i. */
	static MultiViewLayout pageOf(int i) {
		return (MultiViewLayout) window(i).getParent();
	}

	/** Opens ChannelSetActivity with opener, lets pick act on its list, and hands its result back. */
	static Activity channelSet(Runnable opener, java.util.function.Consumer<ExpandableListView> pick) {
		opener.run();
		Activity set = AppHost.next(live);
		// Live is paused and stopped while the channel screen is in front, as the system would do.
		AppHost.controller(live).pause().stop();
		ExpandableListView list = set.findViewById(R.id.playbacklistview);
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		pick.accept(list);
		// Only a finished screen has a result. When it stays open, for example when nothing can be
		// picked, live resumes with no change.
		if (set.isFinishing()) {
			AppHost.returnResult(set, live);
		}
		AppHost.controller(live).restart().start().resume();
		AppHost.drawFrames(live, 200);
		return set;
	}

	static void clickChild(ExpandableListView list, int group, int child) {
		// Expands the group and lays out again, so the child's row exists. The flat position is
		// the click position, and the child index is the id.
		list.expandGroup(group);
		list.layout(0, 0, 480, 1600);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, child);
	}

	/** The plus button of window i, then a channel of the ChannelSetActivity list. */
	static Activity pick(int i, int group, int channel) {
		return channelSet(() -> {
			View plus = window(i).getVideoViewer().getmLivePlusImageBtn();
			// A tap at 5,5 inside the plus button of window i.
			tap(plus, 5, 5, SystemClock.uptimeMillis());
		}, list -> clickChild(list, group, channel));
	}

	/** The list button, then a whole group (device or favourites) of the ChannelSetActivity list. */
	static Activity pickGroup(int group) {
		// The group is only expanded, and ChannelSetActivity takes that as a pick of the whole
		// group.
		return channelSet(() -> live.findViewById(R.id.liveplaylist_layout).performClick(), list -> list.expandGroup(group));
	}

	static void mode(int views) {
		// Finds the popup entry whose text is the window count and clicks it. A count with no
		// entry clicks nothing, and the 300 ms pause lets the relayout run.
		live.findViewById(R.id.viewsmode_layout).performClick();
		ViewGroup popup = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		for (int i = 0; i < popup.getChildCount(); i++) {
			if (((TextView) popup.getChildAt(i)).getText().toString().equals(String.valueOf(views))) {
				popup.getChildAt(i).performClick();
			}
		}
		AppHost.waitFor(() -> false, 300);
	}

	/** A tap on window i of a page of 4 windows (2 x 2). */
	static void select(int i) {
		View p = pageOf(i);
		// Column i % 2 and row i / 2 of the page, 10 px inside the window. For window 2: x is 10,
		// and y is half the height plus 10.
		tap(p, (i % 2) * p.getWidth() / 2 + 10, (i / 2) * p.getHeight() / 2 + 10, SystemClock.uptimeMillis());
		AppHost.waitFor(() -> false, 400);
	}

	static String toast() {
		// Null when no toast has been shown yet.
		return ShadowToast.getTextOfLatestToast() == null ? null : ShadowToast.getTextOfLatestToast().toString();
	}

	@Test
	public void pickedChannelPlaysInTheWindowThatAsked() {
		openLive("admin", "123456");
		pick(1, 0, 2);
		assertTrue(waitFor(() -> plays(1, 2)));
		// the default stream of this DVR type is the sub stream
		assertEquals(1, ShadowMobileAPI.liveStream(1, 2));
		assertFalse(showing(0));
		// Channel index 2 is shown as Channel 3, counted from 1.
		assertEquals("DVR-1-Channel 3", ((TextView) live.findViewById(R.id.liveplay_msg_textview)).getText().toString());
		int seq = ShadowMobileAPI.rendered(1, 2).seq;
		// Frames keep arriving, because the drawn frame's seq rises by more than 2.
		assertTrue(waitFor(() -> ShadowMobileAPI.rendered(1, 2).seq > seq + 2));
	}

	@Test
	public void listButtonPlaysTheWholeDeviceAndModesRelayout() {
		openLive("admin", "123456");
		pickGroup(0);
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1) && plays(2, 2) && plays(3, 3)));
		// 8 pages of 4 windows, which is 32 windows.
		assertEquals(8, pager().getAdapter().getCount());

		mode(9);
		// 32 windows in 9 per page need 4 pages.
		assertEquals(4, pager().getAdapter().getCount());
		assertEquals(9, pageOf(0).getChildCount());
		assertTrue(waitFor(() -> plays(0, 0) && plays(3, 3)));

		mode(1);
		assertEquals(32, pager().getAdapter().getCount());
		assertEquals(1, pageOf(0).getChildCount());
		assertTrue(plays(0, 0));
		for (int c = 1; c < 4; c++) {
			// In single mode only window 0 is on screen, so channels 1 to 3 are stopped.
			assertEquals(-1, ShadowMobileAPI.liveStream(1, c));
		}

		mode(16);
		assertEquals(2, pager().getAdapter().getCount());
		assertEquals(16, pageOf(0).getChildCount());
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1) && plays(2, 2) && plays(3, 3)));
	}

	@Test
	public void swipeToNextPageStopsTheOldPageAndPlaysTheNew() {
		openLive("admin", "123456");
		pickGroup(0);
		assertTrue(waitFor(() -> plays(0, 0)));
		mode(1);
		// Dragging left from 3/4 to 1/8 of the width turns to page 1, whose window plays channel
		// 1, and stops channel 0.
		drag(pager(), pager().getWidth() * 3 / 4, pager().getWidth() / 8);
		assertEquals(1, pager().getCurrentItem());
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 0));
		assertTrue(waitFor(() -> plays(1, 1)));
	}

	@Test
	public void doubleTapGoesFullScreenAndSwipeMovesToTheNextWindow() {
		openLive("admin", "123456");
		pickGroup(0);
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1)));
		long t = SystemClock.uptimeMillis();
		tap(pager(), 20, 20, t);
		tap(pager(), 20, 20, t + 150);
		AppHost.drawFrames(live, 300);
		// The double tap scales page 0 so that window 0 fills its width.
		assertTrue(pageOf(0).isScaledToFull());
		assertEquals(pageOf(0).getWidth(), window(0).getWidth());
		assertEquals(View.VISIBLE, live.findViewById(R.id.play_type_window).getVisibility());

		drag(pager(), pager().getWidth() * 3 / 4, pager().getWidth() / 8);
		// In full screen the swipe stays on page 0 and moves to window 1 instead.
		assertEquals(0, pager().getCurrentItem());
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 0));
		assertTrue(waitFor(() -> plays(1, 1)));
	}

	@Test
	public void stopOneAndStopAll() {
		openLive("admin", "123456");
		pickGroup(0);
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1) && plays(2, 2) && plays(3, 3)));
		select(2);
		live.findViewById(R.id.device_arrow_right_btn).performClick();
		// The stop button stops only the selected window, and a second click starts it again.
		live.findViewById(R.id.liveplaystop_layout).performClick();
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 2));
		assertFalse(showing(2));
		assertTrue(plays(1, 1) && plays(3, 3));
		live.findViewById(R.id.liveplaystop_layout).performClick();
		assertTrue(waitFor(() -> plays(2, 2)));

		// Stop-all works the same way: the first click stops every channel, and the second plays
		// them all again.
		live.findViewById(R.id.liveplayallstop_layout).performClick();
		for (int c = 0; c < 4; c++) {
			assertEquals(-1, ShadowMobileAPI.liveStream(1, c));
			assertFalse(showing(c));
		}
		live.findViewById(R.id.liveplayallstop_layout).performClick();
		assertTrue(waitFor(() -> plays(0, 0) && plays(1, 1) && plays(2, 2) && plays(3, 3)));
	}

	@Test
	public void stateSavedOnStopAndRestoredOnReturn() {
		openLive("admin", "123456");
		pick(2, 0, 3);
		assertTrue(waitFor(() -> plays(2, 3)));
		((HeadLayout) live.findViewById(R.id.live_head)).undo_layout.performClick();
		assertTrue(live.isFinishing());
		// Destroying live view stops its stream and saves the open windows under datalist.
		AppHost.controller(live).pause().stop().destroy();
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 3));
		assertEquals("3:DVR-1:true:2;", live.getSharedPreferences("live", 0).getString("datalist", ""));

		openLiveView();
		assertTrue(waitFor(() -> plays(2, 3)));
		assertFalse(showing(0));
		// The saved list is emptied once live view has restored it.
		assertEquals("", live.getSharedPreferences("live", 0).getString("datalist", ""));
	}

	/** A relayed connection (the P2P link reports relay) gets the 10-minute stop timer; when it fires, the device's windows stop. */
	@Test
	public void relayedStreamStopsWhenItsTimerFires() {
		AppHost.freshInstall();
		main = AppHost.start(true);
		EyeHomeDevice dvr = new EyeHomeDevice();
		dvr.setDeviceName("DVR-1");
		dvr.setUseDDNSid(true);
		dvr.setDdnsid("CH1000000001");
		dvr.setPushId("CH1000000001");
		dvr.setUsrName("admin");
		dvr.setUsrPassword("123456");
		// Stored by id alone, with no IP, so the login goes by id and records login type 1.
		DBhelper.getInstance(main).insertEyeHomeDevices(Collections.singletonList(dvr));
		assertTrue(waitFor(dvr::isLogined));
		assertEquals(1, dvr.getLoginType());
		// the P2P link library reports the link to the device as relayed
		DevicesManager.getInstance(main).onCreateCallBack("CH1000000001", 9000, 2);
		assertEquals(PlayInfo.NetTypeP2PRelay.getValue(), dvr.getP2pConnectStatus());
		openLiveView();
		pick(0, 0, 1);
		assertTrue(waitFor(() -> plays(0, 1)));
		assertTrue(waitFor(() -> live.getString(R.string.relay_mode_connection).equals(toast())));
		// The timer is keyed by the device id.
		assertTrue(TimerTaskManager.getInstance().isTimerTaskExist("CH1000000001"));
		assertTrue(((TextView) live.findViewById(R.id.liveplay_msg_textview)).getText().toString().endsWith("[RELAY]"));

		// ten minutes later the timer runs
		Map<String, TimerTask> tasks = ReflectionHelpers.getField(TimerTaskManager.getInstance(), "tasks");
		// The map is read by reflection and the task run at once, instead of waiting ten minutes.
		tasks.get("CH1000000001").run();
		assertTrue(waitFor(() -> ShadowMobileAPI.liveStream(1, 1) == -1));
		assertFalse(showing(0));
		// Once fired, the timer is removed.
		assertFalse(TimerTaskManager.getInstance().isTimerTaskExist("CH1000000001"));
	}

	@Test
	public void channelWithoutPreviewRightAndDeviceNotLoggedInGiveTheScreensMessages() {
		// guest may preview channels 0 and 1 only
		openLive("guest", "guest");
		pick(0, 0, 2);
		// Channel 2 is refused with a toast and no stream is opened.
		assertTrue(waitFor(() -> live.getString(R.string.channel_authority_limited).equals(toast())));
		assertFalse(showing(0));
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 2));
		pick(0, 0, 1);
		assertTrue(waitFor(() -> plays(0, 1)));
		// nor PTZ control
		live.findViewById(R.id.liveplaycloud_layout).performClick();
		View right = live.findViewById(R.id.cloud_arrow_right_btn);
		ShadowToast.reset();
		tap(right, 5, 5, SystemClock.uptimeMillis());
		assertTrue(waitFor(() -> live.getString(R.string.channel_authority_limited).equals(toast())));
		// The PTZ arrow is refused too, so the DVR reports no movement on either axis.
		assertEquals(0, DvrRegistry.device(1).ptzMoving[0]);
		assertEquals(0, DvrRegistry.device(1).ptzMoving[1]);

		// a stream the device cannot open (channel 0 has no sub stream video): its 203 leaves the
		// window that asked loading, and the other window plays on
		DvrRegistry.device(1).subVideo[0] = 0;
		pick(1, 0, 0);
		assertTrue(waitFor(() -> loading(1)));
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 0));
		assertTrue(plays(0, 1) && !loading(0));

		// a device whose login failed lists no channel and cannot be picked
		EyeHomeDevice nvr = new EyeHomeDevice();
		nvr.setDeviceName("NVR-2");
		nvr.setDeviceIP("127.0.0.1");
		nvr.setDevicePort(9001);
		nvr.setUsrName("admin");
		nvr.setUsrPassword("wrong");
		DBhelper.getInstance(main).insertEyeHomeDevices(Collections.singletonList(nvr));
		// The wrong password shows in the connect status, and the device stays logged out.
		assertTrue(waitFor(() -> nvr.getConnectStatus() == PlayInfo.NetMsgLoginPasswordError.getValue()));
		assertFalse(nvr.isLogined());
		Activity set = pickGroup(1);
		// Group 1 is NVR-2, and with nothing pickable the channel screen stays open.
		assertFalse(set.isFinishing());
		ExpandableListView list = set.findViewById(R.id.playbacklistview);
		assertEquals(0, list.getExpandableListAdapter().getChildrenCount(1));
		View row = list.getExpandableListAdapter().getGroupView(1, false, null, list);
		assertEquals(R.drawable.device_state_off, shadowOf(row.findViewById(R.id.device_status_img).getBackground()).getCreatedFromResId());
		assertTrue(plays(0, 1));
		// Nothing was ever drawn from device 2, while window 0 plays on.
		assertNull(ShadowMobileAPI.rendered(2, 0));
	}

}
