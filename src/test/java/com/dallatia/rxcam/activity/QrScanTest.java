/*
 * Checks that scanning a QR label fills the device ID on the add-device screen. The test walks
 * from the main menu through the device list to the add screen. It writes a QR code PNG of the ID
 * and names it in the system property CaptureActivity reads its picture from, then presses the
 * scan button. It waits for the capture screen to finish, hands its result back, and checks the ID
 * text and the port row.
 */
package com.dallatia.rxcam.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.host.AppHost;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/** The device ID scanned from a QR code, the picture coming through the camera stand-in (rxcam.scan.image). */
@RunWith(RobolectricTestRunner.class)
public class QrScanTest {

	/** A QR code of the text, as the label on a device shows it, in a PNG file. */
	private static File qrPicture(String text) throws Exception {
		// Encodes the text as a 240 by 240 QR matrix, which is copied pixel by pixel into an RGB
		// image.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				// Set modules become black pixels and the rest white.
				img.setRGB(x, y, m.get(x, y) ? 0x000000 : 0xffffff);
			}
		}
		File f = File.createTempFile("label", ".png");
		// The temporary file is removed when the JVM exits.
		f.deleteOnExit();
		ImageIO.write(img, "png", f);
		return f;
	}

	@Test
	public void scanFillsTheDeviceId() throws Exception {
		AppHost.freshInstall();
		Activity main = AppHost.start(true);
		ListView menu = main.findViewById(R.id.mainmenulistview);
		// Row 4 is asserted to be the device menu before it is clicked.
		View row = menu.getAdapter().getView(4, null, menu);
		assertEquals(R.drawable.menu_device, row.getId());
		menu.performItemClick(row, 4, 4);
		Activity list = AppHost.next(main);
		((HeadLayout) list.findViewById(R.id.devicemanager_head)).next_layout.performClick();
		Activity add = AppHost.next(list);

		// Must be set before the scan button is pressed, so the capture screen reads this PNG
		// instead of a camera frame.
		System.setProperty(CaptureActivity.IMAGE_SOURCE_PROPERTY, qrPicture("CH1000000001").getPath());
		add.findViewById(R.id.ddns_id_opencamerabut).performClick();
		Activity capture = AppHost.next(add);
		assertTrue(capture instanceof CaptureActivity);
		// The capture screen is started with scan_id 10002 in its intent.
		assertEquals(10002, capture.getIntent().getIntExtra("scan_id", 0));
		// The capture screen finishes on its own once it decodes the picture, and fails the test
		// if that takes more than 10 s.
		assertTrue(AppHost.waitFor(capture::isFinishing, 10000));
		AppHost.returnResult(capture, add);
		assertEquals("CH1000000001", ((TextView) add.findViewById(R.id.dev_ddns_id_text)).getText().toString());
		// Filling an ID from a scan also shows the port row.
		assertEquals(View.VISIBLE, add.findViewById(R.id.dev_port_text_row).getVisibility());
	}
}
