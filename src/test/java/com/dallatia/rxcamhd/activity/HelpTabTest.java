/*
 * Starts the tablet layout and switches to the settings tab, then to the help tab. It checks that
 * the navigation bar shows the about title and that the settings menu and head bar are hidden. A
 * shown WebView must have last loaded the English user guide asset, and that asset must open and
 * contain an html tag.
 */
package com.dallatia.rxcamhd.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.host.AppHost;
import com.owlhd.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/** The tablet's help tab shows the bundled user guide. */
@RunWith(RobolectricTestRunner.class)
public class HelpTabTest {

	@Test
	public void helpTabShowsTheUserGuide() throws Exception {
		RuntimeEnvironment.setQualifiers("xlarge-land");
		AppHost.freshInstall();
		Activity main = AppHost.start(true);
		TabHost tabs = main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTabByTag("setting"); // the help tab reuses the settings layout: its menu and head bar go
		// waitFor with a never-true condition just spends 300 ms after each tab switch; its result
		// is ignored.
		AppHost.waitFor(() -> false, 300);
		tabs.setCurrentTabByTag("help");
		AppHost.waitFor(() -> false, 300);

		assertEquals(main.getString(R.string.menu_about_title), ((TextView) main.findViewById(R.id.navigationbar_module_title)).getText().toString());
		assertEquals(View.GONE, main.findViewById(R.id.setting_itemlist).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.setting_head_bar).getVisibility());
		WebView page = main.findViewById(R.id.aboutdesc);
		assertTrue(page.isShown());
		String url = shadowOf(page).getLastLoadedUrl();
		assertEquals("file:///android_asset/help-hd/help-en/userguide.html", url);
		try (InputStream in = main.getAssets().open(url.substring("file:///android_asset/".length()))) {
			assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<html"));
		}
	}
}
