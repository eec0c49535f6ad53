/*
 * Drives the app twice to the About screen, once from row 6 of the main menu and once from the
 * single row of HelpActivity, and checks each time that its WebView loaded the bundled user guide.
 * shownPage takes the URL the WebView shadow last recorded and reads that asset from the app, so
 * the page's text is checked without rendering it.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** About shows the help page; HelpActivity's one row opens About. */
@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	private static final String PAGE = "file:///android_asset/help-phone/help-en/userguide.html";

	/** The page the screen's WebView loaded, read from the app's assets as the WebView reads it. */
	private static String shownPage(Activity about) throws Exception {
		String url = shadowOf((WebView) about.findViewById(R.id.aboutdesc)).getLastLoadedUrl();
		assertEquals(PAGE, url);
		try (InputStream in = about.getAssets().open(url.substring("file:///android_asset/".length()))) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	@Test
	public void aboutShowsTheHelpPage() throws Exception {
		AppHost.freshInstall();
		Activity main = AppHost.start(true);
		ListView menu = main.findViewById(R.id.mainmenulistview);
		// The row's id is its menu drawable, so asserting menu_about proves position 6 is still
		// the About entry before it is clicked.
		View row = menu.getAdapter().getView(6, null, menu);
		assertEquals(R.drawable.menu_about, row.getId());
		menu.performItemClick(row, 6, 6);
		// next returns the activity that main started, the About screen.
		Activity about = AppHost.next(main);
		assertTrue(shownPage(about).contains("<title>User guide</title>"));

		main.startActivity(new Intent(main, HelpActivity.class)); // no screen opens it: its entry is an intent
		Activity help = AppHost.next(main);
		ListView rows = help.findViewById(R.id.helpmenulistview);
		assertEquals(1, rows.getAdapter().getCount());
		View aboutRow = rows.getAdapter().getView(0, null, rows);
		// visibleTexts lists each text the row shows; "[About]" means exactly one, reading About.
		assertEquals("[About]", AppHost.visibleTexts(aboutRow).toString());
		rows.performItemClick(aboutRow, 0, 0);
		assertTrue(shownPage(AppHost.next(help)).contains("<h1>User guide</h1>"));
	}
}
