package com.dallatia.rxcamhd.activity;

import static com.dallatia.rxcamhd.activity.TabScreen.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TabHost;

import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.owlhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

/**
 * The rules the live and playback tabs rest on: the user's channel rights, at most 4 channels for
 * playback, no playback without a day, and a day without recordings (DVR-1 as guest, who may
 * preview channels 1 and 2, and NVR-2).
 */
@RunWith(RobolectricTestRunner.class)
public class TabRulesTest {

	@Test
	public void channelRightsChannelLimitAndDays() throws Exception {
		TabScreen s = new TabScreen("guest", "guest");
		AppHost.addDevice("NVR-2", "127.0.0.1", 9001, "admin", "admin", 8);

		// live: a channel the user may not preview is refused where it is dropped
		DragExpandableListView live = s.main.findViewById(R.id.device_list_expandble);
		s.until(() -> row(live, "DVR-1") != null, 10000);
		s.tap(live, row(live, "DVR-1"));
		s.until(() -> row(live, "Hall") != null, 10000);
		s.dragTo(live, row(live, "Hall"), 0);
		assertTrue(s.until(() -> toast(s, R.string.channel_authority_limited), 5000));
		assertFalse(s.manager.getPlayVideoData(0).isUsed());
		s.pass(500);
		assertEquals(0, s.frames(1, 2));

		// playback: four channels are picked, a fifth is refused
		((TabHost) s.main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		s.pass(500);
		DragExpandableListView list = s.main.findViewById(R.id.playback_devicelist_expandble);
		s.until(() -> row(list, "NVR-2") != null, 10000);
		s.tap(list, row(list, "DVR-1"));
		s.until(() -> row(list, "Garage") != null, 10000);
		for (String channel : new String[] {"Gate", "Yard", "Hall", "Garage"}) {
			s.tap(list, row(list, channel));
		}
		s.tap(list, row(list, "DVR-1"));
		s.tap(list, row(list, "NVR-2"));
		String first = s.main.getString(R.string.channel) + " 01";
		s.until(() -> row(list, first) != null, 10000);
		s.tap(list, row(list, first));
		assertTrue(toast(s, R.string.full_playback_channel));

		// a channel dropped on a window before a day is picked: asked for the day, nothing plays
		s.tap(list, row(list, "NVR-2"));
		s.tap(list, row(list, "DVR-1"));
		s.until(() -> row(list, "Gate") != null, 10000);
		s.dragTo(list, row(list, "Gate"), 0);
		assertTrue(s.until(() -> toast(s, R.string.not_select_date), 5000));
		assertFalse(s.manager.getPlayVideoData(0).isUsed());

		// a day without recordings: the search finds none
		CalendarView calendar = ((CalendarLayout) s.main.findViewById(R.id.mycalendar)).getMainView();
		Calendar today = Calendar.getInstance();
		int empty = 1;
		while (empty == today.get(Calendar.DAY_OF_MONTH) || empty == today.get(Calendar.DAY_OF_MONTH) - 1
				|| empty == today.get(Calendar.DAY_OF_MONTH) - 3) {
			empty++;
		}
		Calendar firstDay = Calendar.getInstance();
		firstDay.set(calendar.getYear(), calendar.getMonth() - 1, 1);
		int i = firstDay.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + empty - 1;
		int cw = calendar.getWidth() / 7, ch = calendar.getHeight() / 7;
		s.tapAt(calendar, (i % 7) * cw + cw / 2, (i / 7 + 1) * ch + ch / 2);
		assertEquals(empty, calendar.getmTouchedCell().getDayOfMonth());
		s.click(R.id.playback_search_channels_time);
		assertTrue(s.until(() -> toast(s, R.string.not_found_videos), 10000));
		assertFalse(s.manager.getPlayVideoData(0).isPlayed());
	}

	private static boolean toast(TabScreen s, int id) {
		return ShadowToast.showedToast(s.main.getString(id));
	}
}
