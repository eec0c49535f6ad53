package com.dallatia.rxcam.decode;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Vibrator;

/**
 * Plays a short beep (and vibrates where the app may) for a scan or a snapshot. The beep is a
 * generated tone; it is skipped while the phone's ringer is silent or on vibrate.
 */
public class BeepManager {

	private static final int BEEP_MS = 150;
	private static final long VIBRATE_MS = 200L;

	private final Activity activity;
	private final boolean beepEnabled;
	private boolean playBeep;
	private ToneGenerator toneGenerator;

	public BeepManager(Activity activity, boolean beepEnabled) {
		this.activity = activity;
		this.beepEnabled = beepEnabled;
		updatePrefs();
	}

	/** Re-reads the ringer mode; called when the screen comes back. */
	public void updatePrefs() {
		AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
		playBeep = beepEnabled && audio != null && audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
		if (playBeep && toneGenerator == null) {
			try {
				toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, 80);
			} catch (RuntimeException e) {
				toneGenerator = null;
			}
		}
	}

	public void playBeepSoundAndVibrate() {
		if (playBeep && toneGenerator != null) {
			toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MS);
		}
		if (activity.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED) {
			Vibrator vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
			if (vibrator != null) {
				vibrator.vibrate(VIBRATE_MS);
			}
		}
	}
}
