/*
 * Starts a fresh install so the crash-log directory is set up, and checks that its path ends in
 * /Program/crashlog. It then saves a crash text and expects one file in that directory, named
 * crash-..., that contains the text.
 */
package com.dallatia.rxcam.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A crash text goes into the crash-log directory the start sets up. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

	@Test
	public void crashTextIsSavedInCrashLogDirectory() throws Exception {
		AppHost.freshInstall();
		AppHost.start(true);
		File dir = new File(ApplicationAttr.getCrashLogSaveDir());
		assertTrue(dir.getPath(), dir.getPath().endsWith("/Program/crashlog"));
		CrashHandler.saveCrashInfo2File("LiveActivity-888");
		// The expected count of 1 relies on freshInstall leaving the directory without earlier
		// crash files.
		File[] logs = dir.listFiles();
		assertEquals(1, logs.length);
		assertTrue(logs[0].getName().startsWith("crash-"));
		assertTrue(new String(Files.readAllBytes(logs[0].toPath()), StandardCharsets.UTF_8).contains("LiveActivity-888"));
	}
}
