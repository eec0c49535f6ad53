package com.dallatia.rxcam.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ConfMotionData;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

/** The app's SCDevice, SCMediaPlayer and PTZController driving the stand-in SDK and DVRs of stubs/host/dvr.properties. */
@RunWith(RobolectricTestRunner.class)
public class SdkStandInTest {
	private final LinkedBlockingQueue<long[]> infos = new LinkedBlockingQueue<long[]>();
	private final LinkedBlockingQueue<long[]> frames = new LinkedBlockingQueue<long[]>();
	private final DataObserver observer = new DataObserver() {
		public void viewUpdate(int dvrId, int channel, long flag) { frames.add(new long[] {dvrId, channel, flag}); }

		public void viewInfoUpdate(int type, int code, int status, int dvrId, int channel, long flag) { infos.add(new long[] {type, code, dvrId, channel, flag}); }
	};
	private SCDevice sc;

	@Before
	public void setUp() {
		sc = SCDevice.getInstance();
		sc.setDataUpdater(DataUpdater.getInstance());
		DataUpdater.getInstance().registerObserver(observer);
	}

	@After
	public void tearDown() {
		DataUpdater.getInstance().unRegisterObserver(observer);
	}

	/** The next message of that type: {type, code, dvrId, channel, flag}. */
	private long[] next(int type) throws InterruptedException {
		for (long[] m; (m = infos.poll(5, TimeUnit.SECONDS)) != null; ) {
			if (m[0] == type) {
				return m;
			}
		}
		throw new AssertionError("no message " + type);
	}

	private int login(String port, String user, String pass, int dvrId) throws InterruptedException {
		sc.loginDevice("127.0.0.1", port, user, pass, "", 0, dvrId, 0, 100 + dvrId);
		long[] m = next(0);
		assertEquals(dvrId, m[2]);
		assertEquals(100 + dvrId, m[4]);
		return (int) m[1];
	}

	@Test
	public void loginChecksAddressUserAndPassword() throws Exception {
		assertEquals(101, login("9000", "admin", "123456", 1));
		assertEquals(4, sc.getChannelNum(1));
		assertEquals("CH1000000001", new String(sc.getLoginRsp(1).getP2pId()));
		assertEquals(104, login("9000", "admin", "654321", 2));
		assertNull(sc.getLoginRsp(2));
		assertEquals(103, login("9000", "nobody", "x", 3));
		assertEquals(2, login("9005", "admin", "123456", 4));
		assertEquals(1, sc.resetUserPassword(1, "abc"));
		assertEquals(104, login("9000", "admin", "123456", 5));
		assertEquals(101, login("9000", "admin", "abc", 5));
		sc.initP2P("", 4);
		sc.loginDevice("CHA2000000002", "9001", "admin", "admin", "", 1, 6, 4, 9);
		assertEquals(101, next(0)[1]);
		assertEquals(8, sc.getChannelNum(6));
	}

	@Test
	public void liveFramesSnapshotRecordAndLocalPlay() throws Exception {
		assertEquals(101, login("9000", "guest", "guest", 1));
		sc.liveStart(1, 2, 1, 7);
		assertEquals(203, next(1)[1]);
		sc.liveStart(1, 1, 1, 8);
		assertEquals(202, next(1)[1]);
		assertEquals(8, frames.poll(5, TimeUnit.SECONDS)[2]);
		File png = File.createTempFile("snap", ".png");
		assertTrue(SCDevice.snapshot(1, 1, png.getPath(), 0) > 0);
		assertEquals(352, ImageIO.read(png).getWidth());
		File rec = File.createTempFile("rec", ".avi");
		assertEquals(0, sc.liveStartRecord(1, 1, rec.getPath()));
		Thread.sleep(600);
		sc.liveStopRecord(1, 1);
		sc.liveStop(1, 1);
		SCMediaPlayer player = SCMediaPlayer.getInstance();
		assertTrue(player.localStart(rec.getPath()) > 0);
		ArrayList<Long> range = player.getLocalRange();
		assertTrue(range.get(1) - range.get(0) > 300000);
		assertEquals(9999, next(9999)[0]);
		assertEquals(range.get(1).longValue(), player.getLocalTime());
		player.localStop();
	}

	@Test
	public void searchAndPlayback() throws Exception {
		assertEquals(101, login("9000", "admin", "123456", 1));
		Calendar now = Calendar.getInstance();
		int y = now.get(Calendar.YEAR), mo = now.get(Calendar.MONTH) + 1, d = now.get(Calendar.DAY_OF_MONTH);
		sc.searchMonth(1, 1 << 0, y, mo, 255, 11, 1);
		long[] m = next(1001);
		assertEquals(11, m[4]);
		assertTrue(((m[1] >> (d - 1)) & 1) == 1);
		sc.searchDay(1, 0, y, mo, d, 255, 12, 1);
		assertEquals(12, next(1002)[4]);
		ArrayList<SearchChannelObject> segs = sc.searchDayDetail(1, 0);
		assertEquals(2, segs.size());
		assertEquals(8, segs.get(0).startHour);
		assertEquals(4, segs.get(1).type);
		sc.playStart(1, 0, y, mo, d, 0, 0, 0, 23, 59, 59, false, 13, 1);
		assertEquals(304, next(2)[1]);
		assertEquals(13, frames.poll(5, TimeUnit.SECONDS)[2]);
		long t = sc.getPlayTime(1, 0) / 1000000 % 86400;
		assertTrue(t >= 8 * 3600 && t < 9 * 3600);
		sc.playStop(1, 0, false);
		assertEquals(-1, sc.getPlayTime(1, 0));
	}

	@Test
	public void ptzAndConfigurationChangeTheDevice() throws Exception {
		assertEquals(101, login("9000", "admin", "123456", 1));
		PTZController ptz = new PTZController(sc);
		ptz.presetPoint(1, 0, "CALL", 1, 0);
		assertEquals(90, DvrRegistry.device(1).ptz[0][0], 0.01);
		ptz.directionRight(1, 0, 50, 1);
		Thread.sleep(200);
		ptz.directionRight(1, 0, 50, 0);
		double pan = DvrRegistry.device(1).ptz[0][0];
		assertTrue(pan > 95 && pan < 120);
		assertTrue(sc.initMotionParameter(1, 4) > 0);
		ArrayList<ConfMotionData> motion = sc.getMotionParameter(1, 4);
		assertEquals(1, motion.get(0).getPushSwitch());
		motion.get(3).setPushSwitch(1);
		assertEquals(1, sc.setMotionParameter(1, motion, 4));
		assertEquals(1, sc.getMotionParameter(1, 4).get(3).getPushSwitch());
		assertEquals(1, sc.setNewChName(1, "Porch", 2));
		assertEquals("Porch", new String(sc.getDVRChName(1).get(2).getChannelName()));
	}
}
