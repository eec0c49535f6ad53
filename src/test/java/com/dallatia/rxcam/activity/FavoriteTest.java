/*
 * Checks favourite channels across LiveActivity and the favourites screens, reusing LiveTest's
 * static helpers and its main and live fields, so openLive must run first in each test.
 * DBhelper.isFavorite is the record checked after each step, and the checkbox on the manager
 * list's rows shows the screen side. The three helpers measure and lay out an ExpandableListView
 * at 480 x 1600 before reading a child row, because rows exist as views only after layout.
 */
package com.dallatia.rxcam.activity;

import static com.dallatia.rxcam.activity.LiveTest.live;
import static com.dallatia.rxcam.activity.LiveTest.main;
import static com.dallatia.rxcam.activity.LiveTest.openLive;
import static com.dallatia.rxcam.activity.LiveTest.pick;
import static com.dallatia.rxcam.activity.LiveTest.pickGroup;
import static com.dallatia.rxcam.activity.LiveTest.plays;
import static com.dallatia.rxcam.activity.LiveTest.showing;
import static com.dallatia.rxcam.activity.LiveTest.toast;
import static com.dallatia.rxcam.activity.LiveTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.ShadowMobileAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Favourite channels: toggled in live, listed and changed by the favourites screens, played from the channel list. */
@RunWith(RobolectricTestRunner.class)
public class FavoriteTest {

	/**
	 * Lays out again on every call, so a group expanded since the last call has its rows. Example:
	 * with group 0 expanded at the top, child 2 has flat position 3 (the group header is 0), which
	 * is also its view index.
	 */
	static View child(ExpandableListView list, int group, int child) {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 1600);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		return list.getChildAt(flat - list.getFirstVisiblePosition());
	}

	static void click(ExpandableListView list, int group, int child) {
		View row = child(list, group, child);
		// The child index is passed as the item id.
		list.performItemClick(row, list.getPositionForView(row), child);
	}

	static boolean checked(ExpandableListView list, int group, int child) {
		return ((CheckBox) child(list, group, child).findViewById(R.id.favorite_channel_check)).isChecked();
	}

	@Test
	public void favouriteToggledInLiveIsListedAndChangedByTheFavouriteScreens() {
		openLive("admin", "123456");
		DBhelper db = DBhelper.getInstance(main);
		// Window 0, group 0 (the device), channel 1.
		pick(0, 0, 1);
		assertTrue(waitFor(() -> plays(0, 1)));
		live.findViewById(R.id.favorite_layout).performClick();
		// A pause so the toast is posted before it is read.
		AppHost.waitFor(() -> false, 100);
		assertEquals(live.getString(R.string.favorite_add), toast());
		assertTrue(db.isFavorite("DVR-1", 1));

		// FavoriteDeviceSelActivity has no menu row in this build: it is opened by its intent
		Activity sel = Robolectric.buildActivity(FavoriteDeviceSelActivity.class, new Intent(main, FavoriteDeviceSelActivity.class)).setup().get();
		ListView rows = sel.findViewById(R.id.helpmenulistview);
		// Row 1 of this screen is the favourites entry, as the text check confirms.
		View favorites = rows.getAdapter().getView(1, null, rows);
		assertEquals(sel.getString(R.string.setting_favorites), ((TextView) favorites.findViewById(R.id.text)).getText().toString());
		rows.performItemClick(favorites, 1, 1);
		Activity manager = AppHost.next(sel);
		assertTrue(manager instanceof FavoriteManagerActivity);
		ExpandableListView list = manager.findViewById(R.id.playbacklistview);
		list.expandGroup(0);
		// The device's 4 channels are listed, and the checkboxes mirror the database.
		assertEquals(4, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals("Yard", ((TextView) child(list, 0, 1).findViewById(R.id.live_devicelist_channel_text)).getText().toString());
		assertTrue(checked(list, 0, 1));
		assertFalse(checked(list, 0, 2));

		// A row click toggles the favourite in the database at once and flips its checkbox.
		click(list, 0, 2);
		assertTrue(db.isFavorite("DVR-1", 2));
		assertTrue(checked(list, 0, 2));
		click(list, 0, 1);
		assertFalse(db.isFavorite("DVR-1", 1));
		assertFalse(checked(list, 0, 1));

		// back in live, the star adds channel 1 again, then takes it off
		live.findViewById(R.id.favorite_layout).performClick();
		// No wait is needed here, because the star changes the database within the click.
		assertTrue(db.isFavorite("DVR-1", 1));
		live.findViewById(R.id.favorite_layout).performClick();
		AppHost.waitFor(() -> false, 100);
		assertEquals(live.getString(R.string.favorite_del), toast());
		assertFalse(db.isFavorite("DVR-1", 1));
		assertTrue(db.isFavorite("DVR-1", 2));
	}

	@Test
	public void playingFavouritesPlaysThoseChannels() {
		openLive("admin", "123456");
		DBhelper db = DBhelper.getInstance(main);
		db.saveFavorite("DVR-1", 3);
		// Saved in the order 3, then 0.
		db.saveFavorite("DVR-1", 0);
		// the channel list starts with the favourites (in the order saved): one picked into window 2
		pick(2, 0, 0);
		// Window 2 plays channel 3, the first favourite saved.
		assertTrue(waitFor(() -> plays(2, 3)));
		// the list button and the favourites group: every favourite channel plays
		pickGroup(0);
		// The favourites fill windows from 0 in saved order, so window 0 gets channel 3 and window
		// 1 gets channel 0, and window 2's earlier pick no longer shows.
		assertTrue(waitFor(() -> plays(0, 3) && plays(1, 0)));
		assertFalse(showing(2));
		// Channel 1 is no favourite, so it has no stream.
		assertEquals(-1, ShadowMobileAPI.liveStream(1, 1));
	}
}
