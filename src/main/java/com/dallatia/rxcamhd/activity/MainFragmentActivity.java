/*
 * Runs the app's main screen: a tab host whose six tabs each swap one fragment into a shared
 * content area, plus the handling of notification intents and of app exit. onCreate builds the tab
 * indicators in findTabView, registers a tab-change listener that detaches every known fragment
 * and attaches or adds the selected one, then sets up the shared handler, the one-time SDK init
 * and the image loader. onResume registers a broadcast receiver and replays extras from the launch
 * intent through playVideoByNotification, which switches tab and posts SHOW_ALARM_DIALOG to
 * ProcessHandler 1500 ms later. ProcessHandler also runs the confirmed-exit sequence: it stops
 * playback, cancels notifications, and tears down the SDK on a background thread before ending the
 * process. The public static fields let code outside this class read the screen size, the handler
 * and the lifecycle and tab state.
 */
package com.dallatia.rxcamhd.activity;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.owlhd.R;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcamhd.customwigdet.PromptDialog;
import com.dallatia.rxcamhd.customwigdet.VerticalTabWigdet;

import java.lang.ref.WeakReference;
import java.util.Calendar;

public class MainFragmentActivity extends FragmentActivity {
	private static final String TAG = MainFragmentActivity.class.getSimpleName();

	/**
	 * Screen size in pixels, read in onCreate before findTabView, which uses height to size the
	 * tab column.
	 */
	public static int width, height;

	private TabHost tabhost = null;
	private IntentFilter mIntentFilter;
	/**
	 * Created lazily in onResume and reused; it is registered there and unregistered in onStop,
	 * with isRegisterPushBroadcast tracking which state it is in.
	 */
	private LocalBroadcastReceiver mNotifyReceiver;

	private TextView mTitleBarTextView;

	private PromptDialog exitPromptDialog;
	private ProgressDialog progressDialog;

	private CrashApplication application;

	/**
	 * Replaced by a new ProcessHandler on every onCreate; the handler holds the activity only
	 * weakly.
	 */
	public static Handler mHandler;
	private DevicesManager mDevicesManager;

	/** 是否注册了推送消息广播接收器 */
	private boolean isRegisterPushBroadcast = false;
	/** 是否为推送消息显示的界面 */
	private boolean isPush = false;

	/**
	 * Set when the listener first creates the setting fragment, and set again by lookup in
	 * onActivityResult.
	 */
	private SettingFragment mSettingView;

	/**
	 * Message code ProcessHandler treats as a confirmed exit; exitPromptDialog is built with this
	 * code and mHandler.
	 */
	private static final int EXIT_DIALOG_CONFIRM = 0x008a;

	/**
	 * Posted by playVideoByNotification with a bundle naming the device, channel and target tab.
	 */
	protected static final int SHOW_ALARM_DIALOG = 0x0389;

	private static final int MSG_EXIT_APP_NO_ANIM = 0x3e8;

	private static final int MSG_GO_BACK = 0x3e9;

	/**
	 * isOnStart is true from onResume until onStop; isOnLive is true only while the listener has
	 * the live tab selected.
	 */
	public static boolean isOnStart = false;
	public static boolean isOnLive = false;

	public static boolean isUSBConn = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.main);

		application = (CrashApplication) getApplication();

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(this);
		}
		tabhost = (TabHost) findViewById(android.R.id.tabhost);
		// Needed before addTab when the TabHost comes from findViewById rather than from a
		// TabActivity.
		tabhost.setup();

		// Read before findTabView, which computes the tab height from height.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		width = dm.widthPixels;
		height = dm.heightPixels;

		mTitleBarTextView = (TextView) findViewById(R.id.navigationbar_module_title);

		findTabView();

		// Each switch detaches all six fragments, then attaches the chosen one, or adds it on its
		// first visit. Detach keeps the fragment in the manager under its tag, so later switches
		// reuse the instance. Example: live, then playback, then live again adds LiveFragment once
		// and only re-attaches it afterwards.
		tabhost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String arg0) {

				hideIME();
				FragmentManager fm = getSupportFragmentManager();
				LiveFragment liveView = (LiveFragment) fm
						.findFragmentByTag("live");
				PlaybackFragment playbackView = (PlaybackFragment) fm
						.findFragmentByTag("playback");

				LocalPlayFragment playView = (LocalPlayFragment) fm
						.findFragmentByTag("localplay");

				PictureFragment pictureView = (PictureFragment) fm
						.findFragmentByTag("picture");
				SettingFragment settingView = (SettingFragment) fm
				        .findFragmentByTag("setting");
				HelpFragment helpView = (HelpFragment) fm
						.findFragmentByTag("help");
				FragmentTransaction ft = fm.beginTransaction();
				// The target fragment is detached too; the attach later in the same transaction
				// brings it back.
				if (liveView != null)
					ft.detach(liveView);
				if (playbackView != null)
					ft.detach(playbackView);
				if (playView != null)
					ft.detach(playView);
				if (pictureView != null)
					ft.detach(pictureView);
				if (settingView != null)
					ft.detach(settingView);
				if (helpView != null)
					ft.detach(helpView);

				// Tags are compared case-insensitively; an unknown tag commits only the detaches
				// and leaves the title unchanged.
				if (arg0.equalsIgnoreCase("live")) {
					isOnLive = true;
					if (liveView == null)
						ft.add(R.id.realtabcontent, new LiveFragment(), "live");
					else
						ft.attach(liveView);
					mTitleBarTextView.setText(R.string.menu_live_title);
				} else if (arg0.equalsIgnoreCase("playback")) {
					isOnLive = false;
					if (playbackView == null)
						ft.add(R.id.realtabcontent, new PlaybackFragment(),
								"playback");
					else
						ft.attach(playbackView);
					mTitleBarTextView.setText(R.string.menu_playback_title);
				} else if (arg0.equalsIgnoreCase("localplay")) {
					isOnLive = false;
					if (playView == null)
						ft.add(R.id.realtabcontent, new LocalPlayFragment(),
								"localplay");
					else
						ft.attach(playView);
					mTitleBarTextView.setText(R.string.menu_localvideo_title);
				} else if (arg0.equalsIgnoreCase("picture")) {
					isOnLive = false;
					if (pictureView == null)
						ft.add(R.id.realtabcontent, new PictureFragment(),
								"picture");
					else
						ft.attach(pictureView);
					mTitleBarTextView.setText(R.string.menu_picture_title);
				} else if (arg0.equalsIgnoreCase("setting")) {
					isOnLive = false;
					if (settingView == null) {
						mSettingView = new SettingFragment();
						ft.add(R.id.realtabcontent, mSettingView, "setting");
					} else {
						ft.attach(settingView);
					}
					mTitleBarTextView
							.setText(R.string.menu_configuration_title);
				} else if (arg0.equalsIgnoreCase("help")) {
					isOnLive = false;
					if (helpView == null)
						ft.add(R.id.realtabcontent, new HelpFragment(), "help");
					else
						ft.attach(helpView);
					mTitleBarTextView.setText(R.string.menu_about_title);
				}
				// commit is asynchronous, so a findFragmentByTag call right after this may not yet
				// see a newly added fragment.
				ft.commit();
				// Clears every indicator icon's background, then highlights the current index;
				// each indicator must be a LinearLayout whose first child is an ImageView, as
				// findTabView builds it.
				for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
					LinearLayout layout = (LinearLayout) tabhost.getTabWidget()
							.getChildAt(i);
					layout.setMinimumHeight(50);
					ImageView imageView = (ImageView) layout.getChildAt(0);
					imageView.setBackgroundResource(R.color.transparent);
					if (tabhost.getCurrentTab() == i) {
						imageView
								.setBackgroundResource(R.drawable.maintab_selectedbg);
					}
				}
			}
		});

		// The listener is registered first, so this first addTab, which makes tab 0 current, runs
		// it and adds the live fragment; setCurrentTab(0) below then changes nothing.
		liveSpec = tabhost.newTabSpec("live").setIndicator(liveTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(liveSpec);

		playbackSpec = tabhost.newTabSpec("playback")
				.setIndicator(playTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(playbackSpec);

		localPlaySpec = tabhost.newTabSpec("localplay")
				.setIndicator(localPlayTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(localPlaySpec);

		pictureSpec = tabhost.newTabSpec("picture")
				.setIndicator(pictureTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(pictureSpec);

		setSpec = tabhost.newTabSpec("setting")
				.setIndicator(settingTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(setSpec);

		helpSpec = tabhost.newTabSpec("help").setIndicator(helpTabIndicator)
				.setContent(new DummyTabContent(getBaseContext()));
		tabhost.addTab(helpSpec);

		// Same highlighting as in the listener, applied once after all six indicators exist.
		for (int i = 0; i < tabhost.getTabWidget().getChildCount(); i++) {
			LinearLayout layout = (LinearLayout) tabhost.getTabWidget()
					.getChildAt(i);
			layout.setMinimumHeight(50);
			ImageView imageView = (ImageView) layout.getChildAt(0);
			imageView.setBackgroundResource(R.color.transparent);
			if (tabhost.getCurrentTab() == i) {
				imageView.setBackgroundResource(R.drawable.maintab_selectedbg);
			}
		}
		tabhost.setCurrentTab(0);

		mHandler = new ProcessHandler(this);

		// Static flag so activities created later skip SDK init and device loading;
		// playVideoByNotification applies the same guard.
		if (Intents.isInitLib == false) {
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(this);
			Intents.isInitLib = true;
		}

		// Built with mHandler and EXIT_DIALOG_CONFIRM, the code ProcessHandler handles as the
		// start of shutdown.
		exitPromptDialog = new PromptDialog(this, mHandler, R.string.exit_title,
				R.string.exit_msg, EXIT_DIALOG_CONFIRM);

		// ImageLoader
		ImageLoaderConfiguration sImageloaderConfig = new ImageLoaderConfiguration.Builder(
				MainFragmentActivity.this)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.diskCacheFileNameGenerator(new Md5FileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO).writeDebugLogs()
				.build();

		// LIFO order loads the most recently requested images first; loader threads run below
		// normal priority, and disk cache files get MD5-based names.
		ImageLoader.getInstance().init(sImageloaderConfig);
	}

	/** 测试用作模拟TUTK推送数据 */
	private void testTUTKPUSH() {
		new Thread() {
			public void run() {
				while (true) {
					try {
						Thread.sleep(30000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Intent intent = new Intent();
					intent.setAction("com.google.android.c2dm.intent.RECEIVE");
					Bundle bundle = new Bundle();
					bundle.putString("uid", "DEVICE_UID_PLACEHOLDER");
					bundle.putString("event_type", "0");
					bundle.putString("event_time", "1190536113");
					intent.putExtras(bundle);
					MainFragmentActivity.this.sendBroadcast(intent);
				}
			};

		}.start();
	}

	/**
	 * The superclass handles each broadcast first; only the two play actions are handled here,
	 * with the alarm action going to the playback tab and the live action to the live tab.
	 */
	class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			if (intent.getAction().equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
				playVideoByNotification(intent, false);
			} else if (intent.getAction().equals("com.dallatia.intent.action.PLAY_LIVE_VIDEO")) {
				playVideoByNotification(intent, true);
			}
		}
	}

	/**
	 * Live overload; returns quietly if the live fragment has not been added yet.
	 */
	private void playAlarmData(String deviceName, int channel) {
		LiveFragment lf = (LiveFragment) getSupportFragmentManager()
				.findFragmentByTag("live");
		if (lf != null) {
			lf.playVideoByNotification(deviceName, channel);
		}
	}

	/**
	 * Playback overload; also does nothing when the playback fragment is absent.
	 */
	private void playAlarmData(String deviceName, int channel, long startTime, int type) { 
		PlaybackFragment pf = (PlaybackFragment) getSupportFragmentManager()
				.findFragmentByTag("playback");
		if (pf != null) {
			pf.playVideoByNotification(deviceName, channel, startTime, type);
		}
	}

	/**
	 * Back finishes the activity directly and does not go through the exit prompt or SDK teardown.
	 */
	@Override
	public void onBackPressed() {
		finish();
	}

	/**
	 * Expects showExitProgressDialog to have run first, since that is the only place
	 * progressDialog is created.
	 */
	private void goback() {
		if (progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		super.onBackPressed();
	}

	/**
	 * Creates a new dialog on every call.
	 */
	private void showExitProgressDialog() {
		progressDialog = new ProgressDialog(MainFragmentActivity.this);
		progressDialog.setMsgText(R.string.exiting_msg);
		progressDialog.show();
	}

	private void finishView() {
		finish();
		overridePendingTransition(R.anim.zoom_enter, R.anim.zoom_exit);
	}

	/**
	 * 在退出之前，停止播放。
	 */
	private void saveData() {
		// The current tab is inferred from the title text, which the listener sets per tab; only
		// the live and playback fragments are stopped. Each cast relies on the matching fragment
		// having been added, which is true once its title is shown.
		if (mTitleBarTextView.getText().equals(
				getString(R.string.menu_live_title))) {
			((LiveFragment) getSupportFragmentManager().findFragmentByTag(
					"live")).progressStop(true);
		} else {
			if (mTitleBarTextView.getText().equals(
					getString(R.string.menu_playback_title))) {
				((PlaybackFragment) getSupportFragmentManager()
						.findFragmentByTag("playback")).progressStop(true);
			}
		}
	}

	protected void onResume() {
		super.onResume();

		// Pairs with removeActivity in onDestroy.
		application.addActivity(MainFragmentActivity.this);

		isOnStart = true;

		if (null == mNotifyReceiver) {
			mNotifyReceiver = new LocalBroadcastReceiver();
		}
		if (null == mIntentFilter) {
			mIntentFilter = new IntentFilter();
		}

		// Actions are re-added on every resume, but IntentFilter ignores an action it already
		// holds, so no duplicates build up.
		mIntentFilter.addAction("com.dallatia.intent.action.PLAY_LIVE_VIDEO");

		mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");

		mIntentFilter
				.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");

		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");

		mIntentFilter
				.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");

		mIntentFilter
				.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");

		mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");

		// The flag stops a second registration of the same receiver; onStop clears it.
		if (!isRegisterPushBroadcast) {
			// From Android 13 the export flag can be given; RECEIVER_NOT_EXPORTED limits delivery
			// to broadcasts sent by this app.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				registerReceiver(mNotifyReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				registerReceiver(mNotifyReceiver, mIntentFilter);
			}
			isRegisterPushBroadcast = true;
		}

		// Any extras are replayed, but playVideoByNotification acts only when "push" is true.
		// Removing "push" stops the same intent from replaying on a later resume, for example
		// after returning from another activity.
		Intent intent = getIntent();
		

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				boolean isPlayLive = bundle.getBoolean("isPlayLive");
				playVideoByNotification(intent, isPlayLive);
				intent.removeExtra("push");
			}
		}
	}

	@Override
	protected void onStop() {
		// Unregisters in onStop to balance the registration made in onResume.
		isOnStart = false;

		if ((mNotifyReceiver != null) && isRegisterPushBroadcast) {
			unregisterReceiver(mNotifyReceiver);
			isRegisterPushBroadcast = false;
		}

		super.onStop();
	}

	protected void onDestroy() {
		// Clears the static flag that Intents holds for the start-up sequence.
		Intents.isStartInit = false;
		application.removeActivity(MainFragmentActivity.this);
		super.onDestroy();
	}

	/** 由推送的消息启动播放视图 */
	private void playVideoByNotification(Intent intent, boolean isPlayLive) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// Missing key defaults to false, so intents without "push" are ignored.
			isPush = bundle.getBoolean("push", false);

			if (isPush) {
				AppUtil.startInit(getApplicationContext());

				if (Intents.isInitLib == false) {
					// 用于SDK初始化
					AppUtil.init(this);
					AppUtil.loadAllDevicesFromDB(this);
					Intents.isInitLib = true;
				}

				// Switching tab first makes the listener add or attach the fragment that
				// playAlarmData later finds by tag. The tab commit is asynchronous, and the
				// message is handled 1500 ms after it.
				if (isPlayLive) {
					tabhost.setCurrentTabByTag("live");
				} else {
					tabhost.setCurrentTabByTag("playback");
				}

				// Default -1 means no alarm index was sent, and notification cancelling is
				// skipped.
				int alarmIndex = bundle.getInt("alarmindex", -1);
				String keyword = bundle.getString("devicename");
				int channel = bundle.getInt("channel");
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = SHOW_ALARM_DIALOG;
					Bundle data = new Bundle();
					data.putString("devicename", keyword);
					data.putInt("channel", channel);
					data.putBoolean("isPlayLive", isPlayLive);
					if (!isPlayLive) {
						// The key "play_tiem" is spelled this way in the incoming bundle and in
						// ProcessHandler, so all three must match.
						data.putLong("play_tiem", bundle.getLong("play_tiem"));
						data.putInt("type", bundle.getInt("type"));
					}
					msg.setData(data);
					mHandler.sendMessageDelayed(msg, 1500);
				}

				// 清除通知栏
				if (alarmIndex != -1) {
					// Cancels every listed notification whose device name and channel match, using
					// the device name as tag and each entry's own alarmIndex as id, not the index
					// from the bundle.
					for (NotificationService.NotificationInfo mNInfo : NotificationService.mNotificationInfoList) {
						if (mNInfo.deviceName.equals(keyword)) {
							if (mNInfo.channel == channel) {
								NotificationManager notificationManager = (NotificationManager) this
										.getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancel(keyword,
										mNInfo.alarmIndex);
							}
						}
					}
				}

				isPush = false;
			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	/**
	 * Static with a weak reference, so a pending message such as the 1500 ms alarm message does
	 * not keep a finished activity alive; messages that arrive after the activity is collected are
	 * dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<MainFragmentActivity> mWeakReference;

		public ProcessHandler(MainFragmentActivity activity) {
			mWeakReference = new WeakReference<MainFragmentActivity>(activity);
		}

		@Override
		public void handleMessage(final Message msg) {
			final MainFragmentActivity mMainActivity = mWeakReference.get();
			if (mMainActivity == null) {
				return;
			}
			switch (msg.what) {
			case EXIT_DIALOG_CONFIRM:
				// The progress dialog is shown and playback stopped on the main thread before
				// teardown starts.
				mMainActivity.showExitProgressDialog();

				mMainActivity.saveData();

				EyeHomeDevice[] devices = mMainActivity.mDevicesManager.getAllDevices();

				if (devices != null) {
					for (EyeHomeDevice ed : devices) {
						// Each device is checked against each notification entry, so one device
						// can have several notifications cancelled.
						for (NotificationService.NotificationInfo mNInfo : NotificationService.mNotificationInfoList) {
							if (ed != null
									&& mNInfo.deviceName.equals(ed
											.getDeviceName())) {
								NotificationManager notificationManager = (NotificationManager) mMainActivity
										.getSystemService(Context.NOTIFICATION_SERVICE);
								notificationManager.cancel(ed.getDeviceName(),
										mNInfo.alarmIndex);
							}
						}
					}
				}

				// 在后台线程中释放SDK并销毁数据库
				new Thread() {
					public void run() {
						if (Intents.isDeInitLib == false) {
							SCDevice.getInstance().deInitP2P();
							DBhelper.getInstance(mMainActivity).destroy();
							SCDevice.destroyAll();

							mMainActivity.mDevicesManager.deleteAllDevices();
							Intents.isDeInitLib = true;
						}
						System.exit(0);
					};
				}.start();
				break;
			case SHOW_ALARM_DIALOG:
				Bundle bundle = msg.getData();
				String name = bundle.getString("devicename");
				int ch = bundle.getInt("channel");
				boolean isPlayLive = bundle.getBoolean("isPlayLive");
				if (isPlayLive) {
					// While LiveFragment.isLiveToStop is true, live playback from a notification
					// is skipped.
					if (LiveFragment.isLiveToStop == false) {
						mMainActivity.playAlarmData(name, ch);
					}
				} else {
					long st = bundle.getLong("play_tiem");
					int type = bundle.getInt("type");
					Calendar cal = Calendar.getInstance();
					if (st > 0) {
						cal.setTimeInMillis(st);
					}

					// The start time goes through unchanged, including zero or negative values.
					mMainActivity.playAlarmData(name, ch, st, type);
				}
				break;
			case MSG_GO_BACK: 
				mMainActivity.goback();
				break;
			case MSG_EXIT_APP_NO_ANIM:
				System.exit(0);
				break;
			}
		}
	}

	/**
	 * Called on every tab change; HIDE_NOT_ALWAYS leaves the keyboard up if the user explicitly
	 * forced it open.
	 */
	private void hideIME() {
		InputMethodManager inputMethodManager = (InputMethodManager) this
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (inputMethodManager.isActive()) {
			View focus = this.getCurrentFocus();
			if (focus != null) {
				IBinder windowTocken = focus.getApplicationWindowToken();
				// A view can hold focus with no window token, so the hide call is made only when a
				// token exists.
				if (windowTocken != null) {
					inputMethodManager.hideSoftInputFromWindow(windowTocken,
							InputMethodManager.HIDE_NOT_ALWAYS);
				}
			}
		}
	}

	/**
	 * Filled by findTabView and onCreate; each spec pairs a tag with one of the inflated
	 * indicators.
	 */
	TabHost.TabSpec liveSpec, playbackSpec, localPlaySpec, pictureSpec, setSpec, helpSpec;
	LinearLayout liveTabIndicator, playTabIndicator, localPlayTabIndicator,
			pictureTabIndicator, settingTabIndicator, helpTabIndicator;

	private void findTabView() {
		// Depends on the main layout nesting: the tab column is the second child of the TabHost's
		// first LinearLayout.
		VerticalTabWigdet layout = (VerticalTabWigdet) ((LinearLayout) tabhost
				.getChildAt(0)).getChildAt(1);
		// Inflated with the tab column as parent so layout params resolve, but not attached; each
		// indicator has an icon at child 0, a label at child 1, and an image at child 2 that is
		// hidden.
		liveTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, layout, false);
		((ImageView) liveTabIndicator.getChildAt(0))
				.setImageResource(R.drawable.maintab_livebutton);
		playTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, layout, false);
		((ImageView) playTabIndicator.getChildAt(0))
				.setImageResource(R.drawable.maintab_remoteplay);
		localPlayTabIndicator = (LinearLayout) LayoutInflater.from(this)
				.inflate(R.layout.tab_indicator, layout, false);
		((ImageView) localPlayTabIndicator.getChildAt(0))
				.setImageResource(R.drawable.maintab_localplay);
		pictureTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, layout, false);
		((ImageView) pictureTabIndicator.getChildAt(0))
				.setImageResource(R.drawable.maintab_picture);
		settingTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, layout, false);
		((ImageView) settingTabIndicator.getChildAt(0))
				.setImageResource(R.drawable.maintab_configbutton);
		helpTabIndicator = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.tab_indicator, layout, false);
		((ImageView) helpTabIndicator.getChildAt(0))
				.setImageResource(R.drawable.menu_help);

		TextView tvView = (TextView) liveTabIndicator.getChildAt(1);
		tvView.setVisibility(View.VISIBLE);
		tvView.setText(R.string.live_view_tab);
		((ImageView) liveTabIndicator.getChildAt(2)).setVisibility(View.INVISIBLE);

		tvView = (TextView) playTabIndicator.getChildAt(1);
		tvView.setVisibility(View.VISIBLE);
		tvView.setText(R.string.remote_playback_tab);
		((ImageView) playTabIndicator.getChildAt(2))
				.setVisibility(View.INVISIBLE);

		tvView = (TextView) localPlayTabIndicator.getChildAt(1);
		tvView.setVisibility(View.VISIBLE);
		tvView.setText(R.string.local_playback_tab);
		((ImageView) localPlayTabIndicator.getChildAt(2))
				.setVisibility(View.INVISIBLE);

		tvView = (TextView) pictureTabIndicator.getChildAt(1);
		tvView.setVisibility(View.VISIBLE);
		tvView.setText(R.string.image_view_tab);
		((ImageView) pictureTabIndicator.getChildAt(2))
				.setVisibility(View.INVISIBLE);

		tvView = (TextView) settingTabIndicator.getChildAt(1);
		tvView.setVisibility(View.VISIBLE);
		tvView.setText(R.string.configuration_tab);
		((ImageView) settingTabIndicator.getChildAt(2))
				.setVisibility(View.INVISIBLE);

		tvView = (TextView) helpTabIndicator.getChildAt(1);
		tvView.setVisibility(View.VISIBLE);
		tvView.setText(R.string.help_tab);
		((ImageView) helpTabIndicator.getChildAt(2)).setVisibility(View.INVISIBLE);

		ViewGroup.LayoutParams layouparams = tabhost.getTabWidget().getLayoutParams();
		// Integer division happens before multiplying. The title bar has not been laid out yet, so
		// getHeight returns 0: for height 1280, 1280 / 8 = 160, times 7 gives 1120 pixels.
		int tabHeight = (height - mTitleBarTextView.getHeight()) / 8 * 7;
		if (layouparams == null) {
			layouparams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, tabHeight);
			tabhost.getTabWidget().setLayoutParams(layouparams);

		} else {
			layouparams.height = tabHeight;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Acts on RESULT_OK for any request code and passes the "decode_content" string to the
		// setting fragment; this relies on that fragment already having been added.
		if (RESULT_OK == resultCode) {
			Bundle bundle = intent.getExtras();
			String result = bundle.getString("decode_content");
			mSettingView = (SettingFragment) getSupportFragmentManager().findFragmentByTag("setting");
			mSettingView.setDDNSID(result);
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
