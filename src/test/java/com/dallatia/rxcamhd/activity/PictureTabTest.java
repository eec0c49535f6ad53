/*
 * Drives the picture tab under Robolectric against snapshots the test writes: snapshots saves one
 * PNG per time stem plus an images row for each. One test opens a grid item in the ViewPager
 * gallery, checks the page index and decoded bitmap, and deletes the shown page. The other selects
 * grid items, shares them as one ACTION_SEND_MULTIPLE intent, deletes them and clears the day.
 * Deletions go through confirm, which clicks a button and then the positive button of the newest
 * dialog. Results are read back from the files, the images table and the adapters.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.RecordFile;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.owlhd.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The tablet's picture tab shows the app's snapshots in a grid and a gallery, shares and deletes them. */
@RunWith(RobolectricTestRunner.class)
public class PictureTabTest {
	private Activity main;

	@Before
	public void setUp() {
		RuntimeEnvironment.setQualifiers("xlarge-land");
		AppHost.freshInstall();
		main = AppHost.start(true);
	}

	/** Snapshots of the device's channel 0 as the SDK writes them (a PNG of the frame) and the app's images rows. */
	private void snapshots(String device, String... times) {
		for (int i = 0; i < times.length; i++) {
			// Width 320 + 16 × i gives each picture its own size (320, 336, 352), so a page's
			// bitmap width identifies its file.
			RecordFile.writePng(new RecordFile.Frame(0, 320 + 16 * i, 240, i, 0, false), ApplicationAttr.getSnapshotImageDir() + times[i] + ".png");
			// Each PNG gets a channel-0 images row, which is what the grid lists.
			DBhelper.getInstance(main).savePicture(device, 0, times[i] + ".png");
		}
	}


	private void confirm(int buttonId) {
		main.findViewById(buttonId).performClick();
		// The first wait lets the dialog appear before the newest one is fetched. The second lets
		// the deletion run before the caller checks.
		AppHost.waitFor(() -> false, 100);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.waitFor(() -> false, 100);
	}

	private int rows(String device) {
		// The device name is bound as a query argument and the matching rows are counted.
		try (Cursor c = DBhelper.getInstance(main).getSqlDB().rawQuery("select * from images where devicename=?", new String[] {device})) {
			return c.getCount();
		}
	}

	private static boolean exists(String time) {
		return new File(ApplicationAttr.getSnapshotImageDir() + time + ".png").exists();
	}

	@Test
	public void galleryShowsPagesAndDeletesTheShownOne() {
		snapshots("DVR-1", "2026_02_01_10_00_00", "2026_02_01_10_05_00", "2026_02_01_10_10_00");
		GridView grid = TabScreen.openDay(main, "picture", "DVR-1");
		// The grid labels come out in time order, each stem shown as a date and time.
		assertEquals(Arrays.asList("2026-02-01  10:00:00", "2026-02-01  10:05:00", "2026-02-01  10:10:00"), AppHost.visibleTexts(grid));

		// Clicking item 1 opens the gallery on that picture with a 1-based index and hides the
		// list.
		grid.performItemClick(grid.getChildAt(1), 1, 1);
		ViewPager pager = main.findViewById(R.id.image_viewpager);
		TextView index = main.findViewById(R.id.picture_index);
		assertEquals("2/3", index.getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.picture_list_layout).getVisibility());
		// the page shows the picture file: 336 pixels wide for the second one
		assertTrue(AppHost.waitFor(() -> {
			for (int i = 0; i < pager.getChildCount(); i++) {
				ImageView image = pager.getChildAt(i).findViewById(R.id.image);
				if (image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 336) {
					return true;
				}
			}
			return false;
		}, 10000));
		pager.setCurrentItem(2); // swipe to the next page
		assertEquals("3/3", index.getText().toString());

		// Deleting the shown last page leaves two pages, so the index becomes 2/2 and both the
		// file and its row are gone.
		confirm(R.id.delete_gallery_picture);
		assertEquals("2/2", index.getText().toString());
		assertFalse(exists("2026_02_01_10_10_00"));
		assertEquals(2, rows("DVR-1"));

		// Going back returns to the grid, which then holds only the two remaining pictures.
		main.findViewById(R.id.goback_btn).performClick();
		AppHost.waitFor(() -> grid.getChildCount() == 2, 10000);
		assertEquals(Arrays.asList("2026-02-01  10:00:00", "2026-02-01  10:05:00"), AppHost.visibleTexts(grid));
	}

	@Test
	public void gridSharesAndDeletesSelectedThenClears() {
		snapshots("NVR-2", "2026_02_02_10_00_00", "2026_02_02_11_00_00", "2026_02_02_12_00_00");
		GridView grid = TabScreen.openDay(main, "picture", "NVR-2");
		Button delete = main.findViewById(R.id.delete_picture);
		grid.getOnItemLongClickListener().onItemLongClick(grid, grid.getChildAt(0), 0, 0); // long press shows the tool bar
		// In selection mode these clicks select items 0 and 2 instead of opening the gallery.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertEquals("Delete(2)", delete.getText().toString());

		main.findViewById(R.id.picture_send_btn).performClick();
		// The shared intent is read from the chooser's EXTRA_INTENT.
		Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
		List<Uri> uris = new ArrayList<Uri>();
		for (String t : new String[] {"2026_02_02_10_00_00", "2026_02_02_12_00_00"}) {
			uris.add(Uri.fromFile(new File(ApplicationAttr.getSnapshotImageDir() + t + ".png")));
		}
		// The streams are the file URIs of the selected PNGs, in grid order.
		assertEquals(uris, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		confirm(R.id.delete_picture);
		// Only the unselected 11:00 picture survives the deletion.
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 1, 10000));
		assertFalse(exists("2026_02_02_10_00_00") || exists("2026_02_02_12_00_00"));
		assertTrue(exists("2026_02_02_11_00_00"));
		assertEquals(1, rows("NVR-2"));

		// Clearing removes the last file and row, and the device's group then leaves the list.
		confirm(R.id.clear_picture);
		assertTrue(AppHost.waitFor(() -> grid.getAdapter().getCount() == 0, 10000));
		assertFalse(exists("2026_02_02_11_00_00"));
		assertEquals(0, rows("NVR-2"));
		ExpandableListView list = main.findViewById(R.id.picture_list_expandble);
		for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
			assertFalse(((GroupInfo) list.getExpandableListAdapter().getGroup(g)).getDeviceName().equals("NVR-2"));
		}
	}
}
