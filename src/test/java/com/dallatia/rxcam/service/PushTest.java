package com.dallatia.rxcam.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.AlarmManagerTest;
import com.dallatia.rxcam.activity.RemoteVideoPlayActivity;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.host.AppHost;
import com.dallatia.rxcam.host.DvrRegistry;
import com.dallatia.rxcam.host.PushServerStandIn;
import com.dallatia.rxcam.service.firebaseservice.MyFirebaseMessagingService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** Push: a server change, a received alarm and the boot, against DVR-1 and the stand-in push server. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	private static final String UID = AlarmManagerTest.UID;
	/** A TUTK-style event time: 0, channel index (+50 from October), month's last digit, ddHHmm. */
	private static final String EVENT_TIME = "0023151430";

	private PushServerStandIn push;
	private Application app;

	@Before
	public void setUp() throws Exception {
		push = PushServerStandIn.start();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		push.stop();
	}

	/** The app started with DVR-1 added and its push turned on in the alarm manager. */
	private Activity startWithPushOn() {
		Activity main = AlarmManagerTest.startWithDevices("DVR-1", "admin", "123456");
		AlarmManagerTest.pushOn(main, "DVR-1", push);
		return main;
	}

	/** The notifications posted that open something (not a foreground service's). */
	private List<Notification> posted() {
		List<Notification> out = new ArrayList<Notification>();
		for (Notification n : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			if (n.contentIntent != null) {
				out.add(n);
			}
		}
		return out;
	}

	/** The texts the notification shows (its custom view). */
	private List<String> shown(Notification n) {
		View v = n.contentView.apply(app, new FrameLayout(app));
		return AppHost.visibleTexts(v);
	}

	/** The alarm time of EVENT_TIME this year, 30 s early, as the playback starts. */
	private static long alarmPlayTime() {
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), Calendar.MARCH, 15, 14, 29, 30);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** Taps the notification: its intent reaches NotificationService, which starts the playback screen. */
	private Intent tap(Notification n) throws Exception {
		n.contentIntent.send();
		AppHost.waitFor(() -> AppHost.runServices() >= 0 && shadowOf(app).peekNextStartedActivity() != null, 10000);
		return shadowOf(app).getNextStartedActivity();
	}

	@Test
	public void fcmAlarmPostsNotificationThatOpensPlayback() throws Exception {
		startWithPushOn();
		AppHost.home();
		Intent message = new Intent("com.google.firebase.MESSAGING_EVENT").setClass(app, MyFirebaseMessagingService.class);
		message.putExtra("from", "123456789012");
		message.putExtra("google.message_id", "0:1");
		message.putExtra("gcm.notification.body_loc_args", "[\"DVR-1\",\"Cam3 - 14:30\"]");
		message.putExtra("uid", UID);
		message.putExtra("event_type", "1");
		message.putExtra("event_time", EVENT_TIME);
		app.startService(message);
		assertTrue(AppHost.waitFor(() -> AppHost.runServices() >= 0 && posted().size() == 1, 10000));

		Notification n = posted().get(0);
		List<String> texts = shown(n);
		assertEquals("Motion Detection", texts.get(0));
		assertTrue(texts.get(1), texts.get(1).startsWith("Device:DVR-1 Channel:3 14:30 15/03"));

		Intent play = tap(n);
		assertEquals(RemoteVideoPlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals("DVR-1", play.getStringExtra("devicename"));
		assertEquals(2, play.getIntExtra("channel", -1));
		assertEquals(alarmPlayTime(), play.getLongExtra("play_tiem", 0));
		Activity playback = Robolectric.buildActivity(RemoteVideoPlayActivity.class, play).setup().get();
		assertEquals("DVR-1 Channel 3", ((TextView) playback.findViewById(R.id.playback_channelinfo_text)).getText().toString());
	}

	@Test
	public void c2dmAlarmOnTabletOpensPlaybackTab() throws Exception {
		RuntimeEnvironment.setQualifiers("xlarge-land");
		AlarmManagerTest.startWithDevices("DVR-1", "admin", "123456");
		// push on, as the tablet's alarm settings save it
		EyeHomeDevice dev = DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("DVR-1");
		dev.setUsedPush(true);
		AppUtil.saveDevicePushServiceStatus(app, 1, dev.getDvrId());
		Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE");
		message.putExtra("uid", UID);
		message.putExtra("event_type", "3");
		message.putExtra("event_time", EVENT_TIME);

		// while the app is in front the message is left to the open screens
		app.sendBroadcast(message);
		AppHost.waitFor(() -> AppHost.runServices() > 0, 2000);
		assertTrue(posted().isEmpty());

		AppHost.home();
		app.sendBroadcast(message);
		assertTrue(AppHost.waitFor(() -> AppHost.runServices() >= 0 && posted().size() == 1, 10000));
		assertEquals("I/O Alarm", shown(posted().get(0)).get(0));

		Intent play = tap(posted().get(0));
		assertEquals(MainFragmentActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(alarmPlayTime(), play.getLongExtra("play_tiem", 0));
		assertFalse(play.getBooleanExtra("isPlayLive", true));
		Activity tabs = Robolectric.buildActivity(MainFragmentActivity.class, play).setup().get();
		assertEquals("playback", ((TabHost) tabs.findViewById(android.R.id.tabhost)).getCurrentTabTag());
	}

	@Test
	public void bootLogsDevicesInAndReenablesPush() throws Exception {
		startWithPushOn();
		// the phone restarts; the push server has meanwhile lost its mappings
		AppHost.newProcess();
		push.stop();
		push = PushServerStandIn.start();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(AppHost.waitFor(() -> AppHost.runServices() >= 0 && push.isMapped(UID, false), 10000));
		EyeHomeDevice dev = DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("DVR-1");
		assertTrue(AppHost.waitFor(dev::isLogined, 10000));
	}

	@Test
	public void pushTypeChangeMovesMappingToNewServer() throws Exception {
		startWithPushOn();
		assertTrue(push.isMapped(UID, false));
		// the device now reports push type 2 (the new server); the next login, at boot, notices it
		DvrRegistry.device(1).pushType = 2;
		AppHost.newProcess();
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		assertTrue(AppHost.waitFor(() -> AppHost.runServices() >= 0 && push.isMapped(UID, true) && !push.isMapped(UID, false), 15000));
		assertEquals(2, DevicesManager.getInstance(app).getEyeHomeDeviceByDevName("DVR-1").getPushType());
	}
}
