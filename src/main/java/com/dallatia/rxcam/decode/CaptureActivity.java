/*
 * Polls a picture file for a QR code and returns the code's text to the caller. onResume posts
 * decodeFrame, which loads the file named by the system property, shows it and tries to decode it.
 * Any miss, whether no property, an unreadable file or no code found, reschedules decodeFrame 200
 * ms later; a hit beeps and finishes with the result. onPause removes the pending run, so polling
 * stops while the activity is not resumed.
 */
package com.dallatia.rxcam.decode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

/**
 * Scans a QR code and returns RESULT_OK with the caller's int "scan_id" and the String
 * "decode_content". Frames come from the picture file named by the system property
 * rxcam.scan.image (the camera is a device this build has not); the file is read again every
 * 200 ms and shown as the preview until a frame decodes or the user goes back.
 */
public class CaptureActivity extends Activity {

	public static final String IMAGE_SOURCE_PROPERTY = "rxcam.scan.image";
	private static final long FRAME_INTERVAL_MS = 200L;

	private final MultiFormatReader reader = new MultiFormatReader();
	private final Handler handler = new Handler();
	private BeepManager beepManager;
	private ImageView preview;

	private final Runnable decodeFrame = new Runnable() {
		public void run() {
			Bitmap frame = nextFrame();
			Result result = null;
			if (frame != null) {
				preview.setImageBitmap(frame);
				result = decode(frame);
			}
			if (result != null) {
				handleDecode(result);
			} else {
				handler.postDelayed(this, FRAME_INTERVAL_MS);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		preview = new ImageView(this);
		preview.setBackgroundColor(Color.BLACK);
		preview.setScaleType(ImageView.ScaleType.FIT_CENTER);
		setContentView(preview);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// Limiting the reader to QR_CODE keeps it from trying every other format on each frame.
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		reader.setHints(hints);
		beepManager = new BeepManager(this, true);
	}

	@Override
	protected void onResume() {
		super.onResume();
		beepManager.updatePrefs();
		handler.post(decodeFrame);
	}

	@Override
	protected void onPause() {
		handler.removeCallbacks(decodeFrame);
		super.onPause();
	}

	private Bitmap nextFrame() {
		String path = System.getProperty(IMAGE_SOURCE_PROPERTY);
		return path == null ? null : BitmapFactory.decodeFile(path);
	}

	private Result decode(Bitmap frame) {
		int width = frame.getWidth();
		int height = frame.getHeight();
		// One ARGB int per pixel, e.g. 640 x 480 gives 307200 ints, filled row by row with stride
		// width.
		int[] pixels = new int[width * height];
		frame.getPixels(pixels, 0, width, 0, 0, width, height);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
		try {
			// decodeWithState keeps the hints set in onCreate. A frame without a readable code
			// throws ReaderException, which becomes null, so the runnable polls again.
			return reader.decodeWithState(bitmap);
		} catch (ReaderException e) {
			return null;
		} finally {
			// Clears the reader's state after every attempt, whether it hit or missed.
			reader.reset();
		}
	}

	private void handleDecode(Result result) {
		beepManager.playBeepSoundAndVibrate();
		Intent data = new Intent();
		// Sends back the caller's scan_id, or 0 when the starting intent carried none.
		data.putExtra("scan_id", getIntent().getIntExtra("scan_id", 0));
		data.putExtra("decode_content", result.getText());
		setResult(RESULT_OK, data);
		finish();
	}
}
