/*
 * Covers the snapshot pictures of DVR-1 from taking them to deleting them. startWithSnapshots
 * takes n snapshots in today's remote playback. openGrid then goes through the image menu and the
 * one-row device list into the grid screen. The three tests go on to select, share and delete in
 * the grid, to slide, share and delete in the pager, and to check what happens with nothing
 * selected, after a cancelled delete, and once every picture is gone. The images table and the
 * snapshot directory are read directly to check each step.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.ShadowMobileAPI;
import com.dallatia.rxcam.util.AppUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** Snapshots: pictures taken in remote playback, listed per device, shown in a grid and a pager, shared and deleted. */
@RunWith(RobolectricTestRunner.class)
public class SnapshotTest {

	/**
	 * openGrid sets manager, and the last test returns to it to see it close once no pictures are
	 * left.
	 */
	private Activity main, manager;

	/** Starts the app with DVR-1 and takes n snapshots of today's channel 0 in RemoteVideoPlayActivity; returns the file names. */
	private List<String> startWithSnapshots(int n) {
		AppHost.freshInstall();
		main = AppHost.start(true);
		EyeHomeDevice dvr = AppHost.addDevice("DVR-1", "127.0.0.1", 9000, "admin", "123456", 4);
		Activity play = LocalRecordTest.todaysPlayback(main);
		// A channel-0 frame must be rendered before the first snapshot can be taken.
		assertTrue(AppHost.waitFor(() -> ShadowMobileAPI.rendered(dvr.getDvrId(), 0) != null, 10000));
		for (int i = 0; i < n; i++) {
			List<String> taken = images(play);
			String last = taken.isEmpty() ? "" : taken.get(taken.size() - 1);
			// Waits up to 3 s until the name getMediaFileName would give differs from the last
			// stored one, so each press saves a new file instead of reusing a name.
			assertTrue(AppHost.waitFor(() -> !AppUtil.getMediaFileName("IMAGE", "").equals(last), 3000));
			play.findViewById(R.id.playback_snapshot_btn_layout).performClick();
		}
		play.finish();
		// Read after the playback screen finishes; exactly n rows must be stored for DVR-1.
		List<String> names = images(play);
		assertEquals(n, names.size());
		return names;
	}

	private static List<String> images(Activity a) {
		List<String> out = new ArrayList<String>();
		Cursor c = DBhelper.getInstance(a).getSqlDB().rawQuery("select imagename from images where devicename='DVR-1'", null);
		while (c.moveToNext()) {
			out.add(c.getString(0));
		}
		c.close();
		return out;
	}

	private static File file(String name) {
		return new File(ApplicationAttr.getSnapshotImageDir() + name);
	}

	private static <T extends View> T laidOut(T v) {
		// A fixed 320 by 2000 px measure and layout, so list and grid children exist for
		// getChildAt.
		v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		v.layout(0, 0, 320, 2000);
		return v;
	}

	private Activity openGrid() {
		ListView menu = main.findViewById(R.id.mainmenulistview);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			View row = menu.getAdapter().getView(i, null, menu);
			if (row.getId() == R.drawable.menu_image) {
				menu.performItemClick(row, i, i);
			}
		}
		manager = AppHost.next(main);
		ListView devices = laidOut((ListView) manager.findViewById(R.id.recordmainlistview));
		assertEquals(1, devices.getAdapter().getCount());
		View row = devices.getChildAt(0);
		// The row shows the device name and the stored picture count, for example "[DVR-1, 4
		// images]" with the localized word.
		assertEquals("[DVR-1, " + images(manager).size() + " " + manager.getString(R.string.images) + "]", AppHost.visibleTexts(row).toString());
		// The row's thumbnail is 80 px wide.
		assertEquals(80, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.info_img)).getDrawable()).getBitmap().getWidth());
		devices.performItemClick(row, 0, 0);
		return AppHost.next(manager);
	}

	private static GridView grid(Activity a) {
		return laidOut((GridView) a.findViewById(R.id.snapshot_gridview));
	}

	private static void clickCell(Activity a, int position) {
		GridView grid = grid(a);
		grid.performItemClick(grid.getChildAt(position), position, position);
	}

	private static void confirm() {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// A zero-timeout wait after the positive button, with a condition that is already true.
		AppHost.waitFor(() -> true, 0);
	}

	private static Intent shared(Activity a) {
		// Removes and returns the next started intent, which must be a chooser wrapping an image
		// send that grants read access to its URIs.
		Intent chooser = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("image/*", send.getType());
		assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		return send;
	}

	@Test
	public void snapshotGridShowsSharesAndDeletes() {
		List<String> names = startWithSnapshots(4);
		Activity gridScreen = openGrid();
		assertEquals(4, grid(gridScreen).getAdapter().getCount());
		// The first cell's bitmap may load late, so the test waits up to 10 s for a 128 px wide
		// thumbnail.
		assertTrue(AppHost.waitFor(() -> {
			ImageView cell = (ImageView) grid(gridScreen).getChildAt(0);
			return cell.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) cell.getDrawable()).getBitmap().getWidth() == 128;
		}, 10000));

		// a long press selects; share the two selected
		grid(gridScreen).getChildAt(1).performLongClick();
		assertEquals(View.VISIBLE, gridScreen.findViewById(R.id.snapshot_del_bar).getVisibility());
		clickCell(gridScreen, 3);
		assertEquals(gridScreen.getString(R.string.delete) + "(2)", ((TextView) gridScreen.findViewById(R.id.image_del_btn)).getText().toString());
		gridScreen.findViewById(R.id.image_send_btn).performClick();
		Intent send = shared(gridScreen);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
		assertEquals(2, uris.size());
		// Each shared URI ends with the file name of a selected picture.
		assertTrue(uris.contains(Uri.parse("content://com.owlhd/images/" + names.get(1))));
		assertTrue(uris.contains(Uri.parse("content://com.owlhd/images/" + names.get(3))));

		// sharing ends the selection; delete a newly selected one
		AppHost.waitFor(() -> true, 0);
		// Sharing clears the selection, so the delete count reads 0.
		assertEquals(gridScreen.getString(R.string.delete) + "(0)", ((TextView) gridScreen.findViewById(R.id.image_del_btn)).getText().toString());
		clickCell(gridScreen, 1);
		gridScreen.findViewById(R.id.image_del_btn).performClick();
		confirm();
		// Deleting removes the picture from the adapter, the file and the images row, and leaves
		// the other pictures alone.
		assertEquals(3, grid(gridScreen).getAdapter().getCount());
		assertFalse(file(names.get(1)).exists());
		assertTrue(file(names.get(3)).exists());
		assertEquals(3, images(gridScreen).size());
		assertFalse(images(gridScreen).contains(names.get(1)));

		// clear
		gridScreen.findViewById(R.id.image_clear_btn).performClick();
		confirm();
		// Clearing may finish late, so the test waits until the table and the adapter are both
		// empty.
		assertTrue(AppHost.waitFor(() -> images(gridScreen).isEmpty() && grid(gridScreen).getAdapter().getCount() == 0, 10000));
		assertEquals(0, grid(gridScreen).getChildCount());
		for (String name : names) {
			assertFalse(file(name).exists());
		}
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void snapshotPagerSlidesDeletesAndShares() {
		List<String> names = startWithSnapshots(3);
		Activity gridScreen = openGrid();
		// Clicking cell 1 opens the pager at item 1; the position text counts from 1, so it reads
		// "2/3".
		clickCell(gridScreen, 1);
		Activity display = AppHost.next(gridScreen);
		ViewPager pager = display.findViewById(R.id.snapshot_viewpager);
		assertEquals(1, pager.getCurrentItem());
		assertEquals("2/3", text(display, R.id.image_position_text));
		assertEquals(names.get(1), text(display, R.id.image_name_text));
		assertEquals(display.getString(R.string.channel) + "1", text(display, R.id.image_channel_text));
		assertEquals("DVR-1", text(display, R.id.image_device_text));

		// slideshow: the next picture, then around to the first
		display.findViewById(R.id.image_play_btn_layout).performClick();
		// The slideshow moves to the next item, then wraps from the last back to item 0; pressing
		// the button again stops it on "1/3".
		assertTrue(AppHost.waitFor(() -> pager.getCurrentItem() == 2, 10000));
		assertEquals("3/3", text(display, R.id.image_position_text));
		assertEquals(names.get(2), text(display, R.id.image_name_text));
		assertTrue(AppHost.waitFor(() -> pager.getCurrentItem() == 0, 10000));
		display.findViewById(R.id.image_play_btn_layout).performClick();
		assertEquals("1/3", text(display, R.id.image_position_text));

		// share the shown one
		display.findViewById(R.id.image_send_btn_layout).performClick();
		Intent send = shared(display);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(Uri.parse("content://com.owlhd/images/" + names.get(0)), send.getParcelableExtra(Intent.EXTRA_STREAM));
		// The shared text names the device.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("DVR-1"));

		// swipe to the last one and delete it: the one before it shows, 2/2
		pager.setCurrentItem(2);
		// Deleting the last item shows the one before it, and the count drops to 2/2.
		display.findViewById(R.id.image_del_btn_layout).performClick();
		confirm();
		assertFalse(file(names.get(2)).exists());
		assertEquals(2, images(display).size());
		assertEquals("2/2", text(display, R.id.image_position_text));
		assertEquals(names.get(1), text(display, R.id.image_name_text));

		// delete the first: 1/1
		pager.setCurrentItem(0);
		display.findViewById(R.id.image_del_btn_layout).performClick();
		confirm();
		assertEquals("1/1", text(display, R.id.image_position_text));
		assertEquals(1, images(display).size());

		// delete the last picture: the pager closes
		display.findViewById(R.id.image_del_btn_layout).performClick();
		confirm();
		assertTrue(display.isFinishing());
		assertTrue(images(display).isEmpty());
	}

	@Test
	public void snapshotRulesWithoutSelectionAndAfterTheLastImage() {
		List<String> names = startWithSnapshots(2);
		Activity gridScreen = openGrid();
		HeadLayout head = gridScreen.findViewById(R.id.remoteplayback_head);

		// nothing selected: no chooser, no delete dialog
		head.next_layout.performClick();
		gridScreen.findViewById(R.id.image_send_btn).performClick();
		assertNull(shadowOf(gridScreen).getNextStartedActivity());
		gridScreen.findViewById(R.id.image_del_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestDialog());

		// leaving edit mode drops the selection
		clickCell(gridScreen, 0);
		head.next_layout.performClick();
		assertEquals(View.GONE, gridScreen.findViewById(R.id.snapshot_del_bar).getVisibility());
		head.next_layout.performClick();
		gridScreen.findViewById(R.id.image_del_btn).performClick();
		assertNull(ShadowAlertDialog.getLatestDialog());
		// Leaves edit mode so that the next cell click opens the pager instead of selecting.
		head.next_layout.performClick();

		// a cancelled delete in the pager keeps the picture
		clickCell(gridScreen, 0);
		Activity display = AppHost.next(gridScreen);
		display.findViewById(R.id.image_del_btn_layout).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		assertEquals("1/2", text(display, R.id.image_position_text));
		assertTrue(file(names.get(0)).exists());
		assertEquals(2, images(display).size());
		display.finish();

		// once every picture is gone the device list closes
		gridScreen.findViewById(R.id.image_clear_btn).performClick();
		confirm();
		assertTrue(AppHost.waitFor(() -> images(gridScreen).isEmpty(), 10000));
		gridScreen.finish();
		// Takes the device list through a return to the front, where finding no pictures makes it
		// finish.
		AppHost.controller(manager).pause().stop().restart().resume();
		assertTrue(manager.isFinishing());
	}
}
