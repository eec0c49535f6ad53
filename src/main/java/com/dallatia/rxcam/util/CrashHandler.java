package com.dallatia.rxcam.util;

import android.util.Log;

import com.dallatia.rxcam.db.ApplicationAttr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes crash and marker texts into the crash-log directory, one file per call.
 */
public class CrashHandler {

	private static final String TAG = "CrashHandler";

	/**
	 * Nothing is written while the crash-log directory is unset (AppUtil.initProgramName sets it).
	 */
	public static void saveCrashInfo2File(String info) {
		String dir = ApplicationAttr.getCrashLogSaveDir();
		if (dir == null) {
			return;
		}
		long now = System.currentTimeMillis();
		String time = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date(now));
		File file = new File(dir, "crash-" + time + "-" + now + ".log");
		file.getParentFile().mkdirs();
		try (FileOutputStream fos = new FileOutputStream(file)) {
			fos.write((time + "\n" + info + "\n").getBytes("UTF-8"));
		} catch (IOException e) {
			Log.e(TAG, "saveCrashInfo2File: " + e.getMessage());
		}
	}
}
