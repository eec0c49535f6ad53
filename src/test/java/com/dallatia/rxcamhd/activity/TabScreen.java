package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.TabHost;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcamhd.customwigdet.MultiViewLayout;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.owlhd.R;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAudioTrack;

import java.time.Duration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

/**
 * The tablet's screen as the live and playback tab tests use it: the main activity started with
 * DVR-1 added, touches on its views, the frames the SDK stand-in sends and the sound it plays.
 */
class TabScreen {

	final Activity main;
	final PlayVideoViewerManager manager = PlayVideoViewerManager.getInstance();
	private final Map<String, AtomicInteger> frames = new ConcurrentHashMap<String, AtomicInteger>();
	final AtomicInteger sound = new AtomicInteger();
	private long downTime;

	/** Starts the app as a tablet and adds DVR-1 with that user as the app's import does. */
	TabScreen(String user, String password) {
		RuntimeEnvironment.setQualifiers("xlarge-land");
		AppHost.freshInstall();
		main = AppHost.start(true);
		AppHost.addDevice("DVR-1", "127.0.0.1", 9000, user, password, 4);
		DataUpdater.getInstance().registerObserver(new DataObserver() {
			public void viewUpdate(int dvrId, int channel, long flag) {
				frames.computeIfAbsent(dvrId + ":" + channel, k -> new AtomicInteger()).incrementAndGet();
			}

			public void viewInfoUpdate(int type, int code, int status, int dvrId, int channel, long flag) {
			}
		});
		ShadowAudioTrack.addAudioDataListener((track, data, format) -> sound.addAndGet(data.length));
	}

	/** Frames the stand-in has sent for dvrId and channel. */
	int frames(int dvrId, int channel) {
		AtomicInteger n = frames.get(dvrId + ":" + channel);
		return n == null ? 0 : n.get();
	}

	/**
	 * Lets time pass for the app's threads and, as much, on the main looper's clock until the
	 * condition holds; each step is a display frame for the pager (its page scroll runs on frames).
	 */
	boolean until(BooleanSupplier condition, long timeoutMs) {
		long last = System.currentTimeMillis(), end = last + timeoutMs;
		while (!condition.getAsBoolean()) {
			if (last > end) {
				return false;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
			long now = System.currentTimeMillis();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
			last = now;
			View pager = main.findViewById(R.id.pager);
			if (pager != null) {
				pager.computeScroll();
			}
		}
		return true;
	}

	void pass(long ms) {
		until(() -> false, ms);
	}

	MultiViewLayout page() {
		return manager.getCurrMultiViewLayout();
	}

	View window(int position) {
		return manager.getVideoViewerLayout(position);
	}

	/** Clicks a button once it takes clicks again (the tabs lock a pressed button for 500 ms). */
	void click(int id) {
		View v = main.findViewById(id);
		until(v::isClickable, 1000);
		v.performClick();
		pass(100);
	}

	/** Opens the tab (local play or picture) as its tab-change handler does, and the device's first day. */
	static GridView openDay(Activity main, String tab, String device) {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(tab);
		AppHost.waitFor(() -> false, 300);
		ExpandableListView list = main.findViewById(R.id.picture_list_expandble);
		int g = 0;
		while (!((GroupInfo) list.getExpandableListAdapter().getGroup(g)).getDeviceName().equals(device)) {
			g++;
		}
		list.expandGroup(g);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, 0));
		AppHost.waitFor(() -> list.getLastVisiblePosition() >= flat, 10000);
		list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
		GridView grid = main.findViewById(R.id.picture_gridview);
		AppHost.waitFor(() -> grid.getChildCount() == grid.getAdapter().getCount(), 10000);
		return grid;
	}

	/** The row of a device tree showing text, or null. */
	static View row(ExpandableListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (AppHost.visibleTexts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		return null;
	}

	/** Taps a row of a list. */
	void tap(ExpandableListView list, View row) {
		tapAt(list, 20, row.getTop() + row.getHeight() / 2);
	}

	/** Taps window index of the current page, once the page has laid its windows out. */
	void tap(MultiViewLayout page, int index) {
		pass(300);
		View w = page.getChildAt(index);
		tapAt(page, w.getLeft() + 10, w.getTop() + 10);
	}

	void tapAt(View v, int x, int y) {
		touch(v, MotionEvent.ACTION_DOWN, x, y, 0);
		touch(v, MotionEvent.ACTION_UP, x, y, 50);
		pass(400);
	}

	/** Long-presses a device tree row and drags it onto window index of the current page. */
	void dragTo(ExpandableListView list, View row, int index) {
		pass(300);
		View target = page().getChildAt(index);
		int x = list.getRight() + target.getLeft() + target.getWidth() / 2, y = target.getTop() + target.getHeight() / 2;
		touch(list, MotionEvent.ACTION_DOWN, 20, row.getTop() + row.getHeight() / 2, 0);
		pass(1000);
		touch(list, MotionEvent.ACTION_MOVE, x, y, 1000);
		touch(list, MotionEvent.ACTION_UP, x, y, 1100);
		pass(300);
	}

	void touch(View v, int action, int x, int y, long after) {
		if (action == MotionEvent.ACTION_DOWN) {
			downTime = SystemClock.uptimeMillis();
		}
		MotionEvent e = MotionEvent.obtain(downTime, downTime + after, action, x, y, 0);
		v.dispatchTouchEvent(e);
		e.recycle();
	}

	/** The newest row of a query's table. */
	String[] lastRow(String sql) {
		Cursor c = DBhelper.getInstance(main).getSqlDB().rawQuery(sql + " order by id desc limit 1", null);
		assertTrue(c.moveToFirst());
		String[] row = new String[c.getColumnCount()];
		for (int i = 0; i < row.length; i++) {
			row[i] = c.getString(i);
		}
		c.close();
		return row;
	}
}
