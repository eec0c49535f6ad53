/*
 * Plays back one device channel's recordings for a single day, with a scrollable, zoomable time
 * bar and pause, stop, speed, single-frame, snapshot, record and sound controls. onResume passes
 * the launching intent to initReusltData. That method starts a thread which waits for the device
 * login, checks playback rights and asks SCDevice to search the day. Replies arrive as messages on
 * ProcessHandler, which leads through progressSearchDayResult and mediaStart to frame rendering
 * and time-bar refreshes. Button handlers, lifecycle callbacks and handler messages share the
 * playback flags, and device calls run only while isDeviceLogin is set. Incoming data is acted on
 * only when its dvrId, channel and playFlag match the current request.
 */
package com.dallatia.rxcam.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.ViewTreeObserver.OnGlobalLayoutListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.PlaybackVideoViewerManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.receiver.PushRegisterBroadcastReceiver;
import com.dallatia.rxcam.timebar.CalendarProgressBar;
import com.dallatia.rxcam.timebar.ShowTimeProgressBar;
import com.dallatia.rxcam.timebar.TimeBarHorizontalScrollView;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashApplication;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;

public class RemoteVideoPlayActivity extends Activity {
	private static final String TAG = "RemoteVideoPlayActivity";
	
	private LinearLayout.LayoutParams layoutParams;
	private LinearLayout playbackPause_btn_layout, playbackStop_btn_layout,
			playbackSnapshot_btn_layout, playbackRecord_btn_layout,
			playbackSound_btn_layout, playstep_btn_layout,
			playbackPlaySlow_btn_layout, playbackPlayFast_btn_layout;
	private LinearLayout playback_goback_btn_layout;
	private ImageView playbackPause_img, playbackSound_img, playbackRecord_img;
	private TextView showChannelInfoText, playbackSpeedText;
	/**
	 * Playback state shared by buttons, lifecycle callbacks and handler messages. isMediaPlaying
	 * becomes true only when a play-success message matches the current request. resetMediaStatus
	 * sets isMediaStoped, and mediaPause or single-frame stepping sets isMediaPaused.
	 */
	private boolean isMediaPlaying = false, isMediaStoped = false, isMediaRecording = false,isMediaPaused = false;
	/**
	 * Chooses mediaStart's path: true means a search returned segments and playback can start;
	 * false makes mediaStart search the day again instead.
	 */
	private boolean isSearchWithResultDone = false;

	private RelativeLayout playback_menu_layout_land;
	private LinearLayout playback_menu_top_land, playback_menu_bottom_land;
	private LinearLayout playstep_btn_layout_land;

	private LinearLayout progressbarLayout, progressbarLayout_land;
	private FrameLayout glViewlinearLayout, glViewlinearLayout_land;
	private LocalBroadcastReceiver mNotifyReceiver;
	private IntentFilter mIntentFilter;

	/**
	 * Set in onStop so the next onResume only resumes playback instead of re-reading the intent
	 * and rebuilding the time bar; cleared once playback is resumed with the screen on.
	 */
	private boolean isOnPauseBackground = false;

	/**
	 * The user's sound choice. The device is unmuted only when this is true and the speed is x1,
	 * so the choice is re-applied whenever speed returns to x1.
	 */
	private boolean AudioOpen = false;

	/**
	 * True while loadProgressGLView has paused mGLView, so startRender calls mGLView.onResume
	 * exactly once when the first matching frame arrives.
	 */
	private boolean isPauseGLView = false;

	/**
	 * -1 means no device or channel is selected, and startRender draws nothing while either is -1.
	 * playSpeedIndex indexes playSpeeds, where index 4 holds speed 1 (label "x1").
	 */
	private int playDvrId = -1, playChannel = -1, playSpeedIndex = 4;
	/**
	 * Timestamp stamped on each search or play request; data carrying a different flag belongs to
	 * an older request and is ignored.
	 */
	private long playFlag = 0x00L;
	private LayoutInflater mInflater;
	private LinearLayout progressLayout;

	private SCDevice scDevice;

	private DataUpdater mDataUpdater;
	private DevicesManager devManager;

	/**
	 * Requested play window, defaulting to the whole day 00:00:00 to 23:59:59;
	 * progressSearchDayResult overwrites it from the search result or the alarm time.
	 */
	private int playStartHour = 0, playStartMin = 0, playStartSec = 0,
			playEndHour = 23, playEndMin = 59, playEndSec = 59;
	private PlaybackVideoViewerManager mPlaybackVideoViewerManager;

	/**
	 * playMonth is 1-based: initReusltData adds 1 to Calendar.MONTH and initTimbar subtracts 1
	 * again.
	 */
	private int playYear, playMonth, playDay;

	public OpenGLSurfaceView mGLView;

	private LayoutEffectManager mLayoutEffectManager;

	private String deviceName = "";

	/**
	 * Measured width of the time bar frame, taken once per layout pass in initTimbar's listener
	 * and passed to every buildTimeBar call.
	 */
	private int mNormalScreenWidth;

	/**
	 * X position of the last ACTION_DOWN, compared with ACTION_UP to tell a tap from a horizontal
	 * drag.
	 */
	private float rawX;
	private CrashApplication application;
	private FrameLayout progressbarInnerFrameLayout;
	private TimeBarHorizontalScrollView mTimeBarHorizontalScrollView;
	private CalendarProgressBar mCalendarProgressBar;
	private ShowTimeProgressBar mShowTimeProgressBar;
	private TimeBarUtil mTimeBarUtil;
	private ImageButton mScaleBtn;
	private ImageButton mReduceBtn;
	/**
	 * A touch that moves less than this many pixels horizontally between down and up counts as a
	 * tap in dispatchTouchEvent.
	 */
	private final int FLING_MIN_DISTANCE = 5;
	private Calendar mStartDate;

	/**
	 * True when opened for an alarm push; playback then starts at the alarm time, and Back opens
	 * MainActivity if it has not been created.
	 */
	private boolean isPush = false;
	private int alarmPlayStartHour = 0,
			alarmPlayStartMin = 0, alarmPlayStartSec = 0;
	/**
	 * Record type passed to searchDay; replaced by the intent's "type" extra whenever one is read.
	 */
	private int recordPlayType = 255;

	/**
	 * Cleared whenever views are rebuilt so the time bar frame's layout listener measures the
	 * width again and rebuilds the bar once.
	 */
	private boolean isSetTimeBarWidth = false;
	/**
	 * Set to UTC in initTimbar; refreshSelectVideoTimeBar reads its date fields in UTC and copies
	 * them into a local Calendar.
	 */
	private Calendar mCurrCalendar = Calendar.getInstance();
	private Date mCurrDate = new Date();
	/**
	 * True while the user drags the time bar (message 1002). It stops automatic time-bar scrolling
	 * and is cleared by playVideoByDragTime or a matching play success.
	 */
	private boolean isDraging = false;
	private ArrayList<SearchChannelObject> searchRetDetail;

	private Handler mHandler = null;
	/**
	 * Counts refresh ticks on which the play time was 3000 ms or more ahead of the selection;
	 * reaching playCount forces one refresh and restarts the count.
	 */
	private int largeTimeCount;
	private String ddnsid;
	/**
	 * Number of far-ahead ticks tolerated before a forced refresh: mediaStart sets 10 and a seek
	 * sets 90.
	 */
	private int playCount=0;

	private TimerTaskManager timerTaskManager;
	/**
	 * One Timer for relay stop tasks, cancelled in onDestroy.
	 */
	private Timer relayStopTimer = new Timer();

	/**
	 * Set in onDestroy so late refresh messages do nothing.
	 */
	private boolean isClose = false;

	/**
	 * Set by the login thread once the device is logged in and the channel is allowed. Every
	 * SCDevice playback call checks it, so before login only local state and the UI change.
	 */
	private boolean isDeviceLogin = false;

	/**
	 * Read by the login thread on each poll; initReusltData and onStop set it to end any waiting
	 * thread.
	 */
	private volatile boolean isStopThread = true;

	/**
	 * The newest login thread. An older thread sees it is no longer referenced here and exits.
	 */
	private volatile Thread loginThread;

	/**
	 * Records in onStop that a login wait was cut short, so onResume starts a new wait with the
	 * previous device and channel.
	 */
	private boolean isLoginWaitStopped = false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must be called before setContentView, which follows below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		application = (CrashApplication) getApplication();
		
		// The static Intents.isInitLib flag ensures library set-up and loading devices from the
		// database run once per process, even if this activity is the first one started.
		if (!Intents.isInitLib) 
		{
			AppUtil.init(this);
			AppUtil.loadAllDevicesFromDB(getApplicationContext());
			
			Intents.isInitLib = true;
		}

		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		setContentView(R.layout.remotevideoplay);
		initPageView();

		// Created before initDevice so devManager, PlaybackVideoViewerManager and
		// LayoutEffectManager receive a non-null handler.
		mHandler = new ProcessHandler(this);

		if (isOrientationPort()) {
			initPortView();
		}

		if (isOrientationLand()) {
			initLandView();
		}

		// The intent is not read here: isOnPauseBackground is false, so onResume calls
		// initReusltData and initTimbar.
		initDevice();

		isOnPauseBackground = false;
	}

	/**
	 * Builds the views both orientations share: the GL surface, a frame holding the scrolling
	 * calendar bar with ShowTimeProgressBar drawn on top (added last), and the loading spinner
	 * layout. They are created once and moved between containers on rotation.
	 */
	private void initPageView() {
		mGLView = new OpenGLSurfaceView(this);

		progressbarInnerFrameLayout = new FrameLayout(this);
		progressbarInnerFrameLayout
				.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		
		progressbarInnerFrameLayout
				.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.playback_playbar_bg));

		mTimeBarHorizontalScrollView = new TimeBarHorizontalScrollView(this);
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		mTimeBarHorizontalScrollView.setLayoutParams(lp);

		LinearLayout timebarLayout = new LinearLayout(this);
		timebarLayout.setLayoutParams(new FrameLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mCalendarProgressBar = new CalendarProgressBar(this);
		// The 1500 px width is only a starting value; buildTimeBar replaces it with the width
		// TimeBarUtil computes.
		LinearLayout.LayoutParams lpCalendarPlayBar = new LinearLayout.LayoutParams(
				1500, LayoutParams.MATCH_PARENT);
		mCalendarProgressBar.setLayoutParams(lpCalendarPlayBar);
		timebarLayout.addView(mCalendarProgressBar);
		mTimeBarHorizontalScrollView.addView(timebarLayout);
		mTimeBarHorizontalScrollView.setHorizontalScrollBarEnabled(false);
		progressbarInnerFrameLayout.addView(mTimeBarHorizontalScrollView);

		mShowTimeProgressBar = new ShowTimeProgressBar(this);
		mShowTimeProgressBar.setLayoutParams(lp);
		progressbarInnerFrameLayout.addView(mShowTimeProgressBar);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		progressLayout = (LinearLayout) mInflater.inflate(
				R.layout.progress, null);
	}

	/**
	 * Wires the portrait layout. Clearing the landscape containers first detaches mGLView and the
	 * shared time bar frame, because Android throws when a view that already has a parent is added
	 * to another container.
	 */
	private void initPortView() {
		if (glViewlinearLayout_land != null) {
			glViewlinearLayout_land.removeAllViews();
		}
		if (progressbarLayout_land != null) {
			progressbarLayout_land.removeAllViews();
		}

		// Forces the time bar layout listener to measure the new container and rebuild once.
		isSetTimeBarWidth = false;

		initHeadListener();

		playback_menu_top_land = (LinearLayout) findViewById(R.id.playback_menu_top_land);

		progressbarLayout = (LinearLayout) findViewById(R.id.playback_progressbar_layout);
		progressbarLayout.addView(progressbarInnerFrameLayout);

		glViewlinearLayout = (FrameLayout) findViewById(R.id.remotevideoplay_view);
		// Records the container size on every layout pass.
		glViewlinearLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mViewWidthPort = glViewlinearLayout.getMeasuredWidth();
						mViewHeightPort = glViewlinearLayout
								.getMeasuredHeight();
					}
				});

		if (mGLView.getParent() == null) {
			glViewlinearLayout.addView(mGLView);
		}

		playbackPause_btn_layout = (LinearLayout) findViewById(R.id.playback_pause_btn_layout);
		playbackPause_btn_layout.setOnClickListener(onClickListener);
		playbackStop_btn_layout = (LinearLayout) findViewById(R.id.playback_stop_btn_layout);
		playbackStop_btn_layout.setOnClickListener(onClickListener);
		playbackSnapshot_btn_layout = (LinearLayout) findViewById(R.id.playback_snapshot_btn_layout);
		playbackSnapshot_btn_layout.setOnClickListener(onClickListener);
		playbackRecord_btn_layout = (LinearLayout) findViewById(R.id.playback_record_btn_layout);
		playbackRecord_btn_layout.setOnClickListener(onClickListener);
		playbackSound_btn_layout = (LinearLayout) findViewById(R.id.playback_sound_btn_layout);
		playbackSound_btn_layout.setOnClickListener(onClickListener);
		playbackPlaySlow_btn_layout = (LinearLayout) findViewById(R.id.playback_play_slow_btn_layout);
		playbackPlaySlow_btn_layout.setOnClickListener(onClickListener);
		playbackPlayFast_btn_layout = (LinearLayout) findViewById(R.id.playback_play_fast_btn_layout);
		playbackPlayFast_btn_layout.setOnClickListener(onClickListener);
		playstep_btn_layout = (LinearLayout) findViewById(R.id.playstep_btn_layout);
		playstep_btn_layout.setOnClickListener(onClickListener);

		showChannelInfoText = (TextView) findViewById(R.id.playback_channelinfo_text);

		playbackSpeedText = (TextView) findViewById(R.id.playback_Playff_text);

		playbackPause_img = (ImageView) findViewById(R.id.playback_pause_btn);
		playbackRecord_img = (ImageView) findViewById(R.id.playback_record_btn);
		playbackSound_img = (ImageView) findViewById(R.id.playback_sound_btn);

		mScaleBtn = (ImageButton) findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(mTimeBarBtnonClickListener);
		mReduceBtn = (ImageButton) findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(mTimeBarBtnonClickListener);

		// setContentView created fresh buttons, so their images are set again from the current
		// playback flags.
		restoreOrientationChangedStates();
	}

	/**
	 * Landscape counterpart of initPortView: moves the shared views into the landscape containers
	 * and also wires the back and landscape step buttons.
	 */
	private void initLandView() {
		if (glViewlinearLayout != null) {
			glViewlinearLayout.removeAllViews();
		}
		if (progressbarLayout != null) {
			progressbarLayout.removeAllViews();
		}

		isSetTimeBarWidth = false;

		// Same re-measure and re-parent steps as in portrait, using the landscape container ids.
		glViewlinearLayout_land = (FrameLayout) findViewById(R.id.remotevideoplay_view_land);
		glViewlinearLayout_land.getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						mViewWidthLand = glViewlinearLayout_land
								.getMeasuredWidth();
						mViewHeightLand = glViewlinearLayout_land
								.getMeasuredHeight();
					}
				});

		if (mGLView.getParent() == null)
			glViewlinearLayout_land.addView(mGLView);

		playback_menu_layout_land = (RelativeLayout) findViewById(R.id.playback_menu_layout_land);
		playback_menu_bottom_land = (LinearLayout) findViewById(R.id.playback_menu_bottom_land);
		playback_menu_top_land = (LinearLayout) findViewById(R.id.playback_menu_top_land);
		progressbarLayout_land = (LinearLayout) findViewById(R.id.playback_progressbar_layout_land);
		progressbarLayout_land.addView(progressbarInnerFrameLayout);

		playback_goback_btn_layout = (LinearLayout) findViewById(R.id.playback_goback_btn_layout);
		playback_goback_btn_layout.setOnClickListener(onClickListener);
		playbackPause_btn_layout = (LinearLayout) findViewById(R.id.playback_pause_btn_layout);
		playbackPause_btn_layout.setOnClickListener(onClickListener);
		playbackStop_btn_layout = (LinearLayout) findViewById(R.id.playback_stop_btn_layout);
		playbackStop_btn_layout.setOnClickListener(onClickListener);
		playbackSnapshot_btn_layout = (LinearLayout) findViewById(R.id.playback_snapshot_btn_layout);
		playbackSnapshot_btn_layout.setOnClickListener(onClickListener);
		playbackRecord_btn_layout = (LinearLayout) findViewById(R.id.playback_record_btn_layout);
		playbackRecord_btn_layout.setOnClickListener(onClickListener);
		playbackSound_btn_layout = (LinearLayout) findViewById(R.id.playback_sound_btn_layout);
		playbackSound_btn_layout.setOnClickListener(onClickListener);
		playbackPlaySlow_btn_layout = (LinearLayout) findViewById(R.id.playback_play_slow_btn_layout);
		playbackPlaySlow_btn_layout.setOnClickListener(onClickListener);
		playbackPlayFast_btn_layout = (LinearLayout) findViewById(R.id.playback_play_fast_btn_layout);
		playbackPlayFast_btn_layout.setOnClickListener(onClickListener);
		playstep_btn_layout_land = (LinearLayout) findViewById(R.id.playstep_btn_layout_land);
		playstep_btn_layout_land.setOnClickListener(onClickListener);

		playbackSpeedText = (TextView) findViewById(R.id.playback_Playff_text_land);
		playbackPause_img = (ImageView) findViewById(R.id.playback_pause_btn);
		playbackRecord_img = (ImageView) findViewById(R.id.playback_record_btn);
		playbackSound_img = (ImageView) findViewById(R.id.playback_sound_btn);

		mScaleBtn = (ImageButton) findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(mTimeBarBtnonClickListener);
		mReduceBtn = (ImageButton) findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(mTimeBarBtnonClickListener);

		restoreOrientationChangedStates();
	}

	/**
	 * In landscape a tap toggles the overlay menu: a tap outside both menu bars hides it, and a
	 * tap while it is hidden shows it. The event is always passed to super, so buttons and the
	 * time bar still get it.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			rawX = ev.getX();
			break;
		case MotionEvent.ACTION_UP:
			Rect menu_top_rect = new Rect();
			Rect menu_bottom_rect = new Rect();

			int x = (int) ev.getX();
			int y = (int) ev.getY();

			// Example: down at x=100 and up at x=103 gives 3 < 5, so it is a tap; up at x=140 is a
			// drag and leaves the menu alone.
			if (Math.abs(x - rawX) < FLING_MIN_DISTANCE && isOrientationLand()) {
				if (playback_menu_layout_land.isShown()) {
					playback_menu_top_land.getHitRect(menu_top_rect);
					playback_menu_bottom_land.getHitRect(menu_bottom_rect);

					if (!menu_top_rect.contains(x, y)
							&& !menu_bottom_rect.contains(x, y)) {
						playback_menu_layout_land.setVisibility(View.GONE);
					}
				} else
					playback_menu_layout_land.setVisibility(View.VISIBLE);
			}
			break;
		}

		return super.dispatchTouchEvent(ev);
	}

	private void restoreOrientationChangedStates() {
		// 更新按钮状态
		if (isMediaPlaying) {
			// The pause button shows the play icon when speed is not x1 or playback is paused,
			// because pressing it then returns to normal playback.
			if (playSpeedIndex != 4)
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
			else 
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);

			if (isMediaPaused)
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
			if (isMediaRecording)
				playbackRecord_img
						.setBackgroundResource(R.drawable.live_record_view_a2);
			if (AudioOpen)
				playbackSound_img.setBackgroundResource(R.drawable.sound_on);
			else
				playbackSound_img.setBackgroundResource(R.drawable.sound_off);

			playbackSpeedText.setText(getSpeedInfo(playSpeedIndex));
		}
		// Checked after the playing block so a stopped state always leaves the play icon.
		if (isMediaStoped)
			playbackPause_img.setBackgroundResource(R.drawable.play_play);
	}

	/**
	 * Returns the video container for the current orientation, or null for any other orientation;
	 * callers then skip view changes.
	 */
	private FrameLayout getglViewLayout() {
		if (isOrientationPort())
			return glViewlinearLayout;
		else if (isOrientationLand())
			return glViewlinearLayout_land;

		return null;
	}

	/**
	 * Pause-button toggle, chosen in this order: a non-x1 speed returns to x1 (resetPlaySpeed
	 * sends speed 1), a paused stream resumes, a stopped one restarts through mediaStart and
	 * redraws the time bar with recordings, and otherwise playback pauses.
	 */
	private void doStopPlaybackVideo() {
		if (scDevice != null) {
			if (playSpeedIndex != 4) {
				resetPlaySpeed();
				isMediaPaused = false;
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
			} else if (isMediaPaused) {
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);

				mediaResume();
				resetPlaySpeed();
			} else if (isMediaStoped) {
				isMediaStoped = false;
				mediaStart();
				playbackPause_img.setBackgroundResource(R.drawable.play_pause);
				resetPlaySpeed();
				buildTimeBar(mNormalScreenWidth, true);
			} else {
				playbackPause_img.setBackgroundResource(R.drawable.play_play);
				mediaPause();
			}
		}
	}

	// 快照
	private void doSnapShot() {
		// Snapshots only while playing. A positive result counts as success and stores a row with
		// the device name, 1-based channel and file name.
		if (isMediaPlaying && scDevice != null) {
			final String filename = AppUtil.getMediaFileName(
					"IMAGE", "");

			int result = SCDevice.snapshot(playDvrId,
					playChannel, ApplicationAttr.getSnapshotImageDir()
							+ filename, 0);
			if (result > 0) {
				DBhelper.getInstance(this)
						.getSqlDB()
						.execSQL(
								"insert into images values(null, '"
										+ AppUtil.sqliteEscape(deviceName)
										+ "', '" + (playChannel + 1) + "', '"
										+ filename + "')");

				Toast.makeText(this, R.string.snapshot_done, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Toggles recording of the played stream. The flag, the database row and the icon change even
	 * when the device is not logged in; only playRecordStart needs the login.
	 */
	private void doRecordPlaybackVideo() {
		if (isMediaPlaying && scDevice != null && !isMediaRecording) {
			isMediaRecording = true;
			final String filename = AppUtil.getMediaFileName(
					"VIDEO", "");

			if (isDeviceLogin)
				scDevice.playRecordStart(playDvrId, playChannel,
						ApplicationAttr.getRecordVideoDir() + filename);

			String rscVideo="insert into videos values(null, '" + AppUtil.sqliteEscape(deviceName) + "', '" + (playChannel + 1) + "', '"+ filename + "','"+"')";			
			DBhelper.getInstance(this).getSqlDB()
					.execSQL(rscVideo);

			playbackRecord_img
					.setBackgroundResource(R.drawable.live_record_view_a2);
		} else if (isMediaRecording) {
			mediaStopRecord();
		}
	}

	/**
	 * Dispatches playback buttons by view id. Every button, handled or not, ends with
	 * delayTimeAndHideIcon on the clicked view.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.playback_goback_btn_layout) {
				onBackPressed();
			} else if (v.getId() == R.id.playback_stop_btn_layout) {
				// Stop is only accepted while playing and not already stopped; the time bar is
				// then redrawn without recording marks.
				if (isMediaPlaying && !isMediaStoped && scDevice != null) {
					mediaStop();
					buildTimeBar(mNormalScreenWidth, false);
				}
			} else if (v.getId() == R.id.playback_pause_btn_layout) {
				doStopPlaybackVideo();
			} else if (v.getId() == R.id.playback_snapshot_btn_layout) {
				doSnapShot();
			} else if (v.getId() == R.id.playback_record_btn_layout) {
				doRecordPlaybackVideo();
			} else if (v.getId() == R.id.playback_sound_btn_layout) {
				if (scDevice != null) {
					// playMute takes 0 to unmute and 1 to mute. At speeds other than x1 only the
					// flag changes, and it is applied when speed returns to x1.
					if (!AudioOpen) {
						playbackSound_img
								.setBackgroundResource(R.drawable.sound_on);
						AudioOpen = true;
						if (isDeviceLogin && playSpeedIndex == 4)
							scDevice.playMute(playDvrId, playChannel, 0);
					} else {
						playbackSound_img
								.setBackgroundResource(R.drawable.sound_off);
						AudioOpen = false;
						if (isDeviceLogin && playSpeedIndex == 4)
							scDevice.playMute(playDvrId, playChannel, 1);
					}
				}

			} else if (v.getId() == R.id.playback_play_slow_btn_layout
					|| v.getId() == R.id.playback_play_fast_btn_layout) {
				if (isMediaPlaying && scDevice != null) {
					String speedInfo = "";
					if (v.getId() == R.id.playback_play_slow_btn_layout) {
						speedInfo = videoPlayFF(false);
					} else if (v.getId() == R.id.playback_play_fast_btn_layout) {
						speedInfo = videoPlayFF(true);
					}

					// Any non-x1 label means the stream is no longer at normal speed, so the pause
					// button offers play.
					if (!speedInfo.equals("x1"))
						playbackPause_img
								.setBackgroundResource(R.drawable.play_play);
					else
						playbackPause_img
								.setBackgroundResource(R.drawable.play_pause);

					playbackSpeedText.setText(speedInfo);
				}
			} else if (v.getId() == R.id.playstep_btn_layout
					|| v.getId() == R.id.playstep_btn_layout_land) {
				// Stepping one frame leaves the stream paused (mediaPlaySingleFrame sets
				// isMediaPaused), so the button offers play.
				if (isMediaPlaying && scDevice != null) {
					playbackPause_img.setBackgroundResource(R.drawable.play_play);
					mediaPlaySingleFrame();
					playbackSpeedText.setText(R.string.stepin);
				}
			}
			mLayoutEffectManager.delayTimeAndHideIcon(v);
		}
	};

	/**
	 * Zooms the time bar in or out by switching TimeBarUtil to the previous or next scale type,
	 * then rebuilds the bar and scrolls so the selected time stays at the same scroll position.
	 */
	OnClickListener mTimeBarBtnonClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.scale_button) {
				mTimeBarUtil.init(1, mTimeBarUtil.getPreviousType());
				buildTimeBar(mNormalScreenWidth, true);
			} else if (v.getId() == R.id.reduce_button) {
				mTimeBarUtil.init(1, mTimeBarUtil.getNextType());
				buildTimeBar(mNormalScreenWidth, true);
			}

			// Example: selected 01:00:00, start 00:00:00 gives 3600000 ms, so 3600 s times
			// getOneSecWidth() gives the offset. Integer division drops milliseconds before the
			// multiplication.
			long diff = mTimeBarUtil.getSelectTime().getTimeInMillis()
					- mTimeBarUtil.getStartTime().getTimeInMillis();
			mTimeBarHorizontalScrollView.setRefresh(true);
			mTimeBarHorizontalScrollView.scrollTo(
					(int) (diff / 1000 * mTimeBarUtil.getOneSecWidth()), 0);
		}
	};

	/**
	 * Stops current playback, loads device, channel, type and date from the intent extras, then
	 * starts a login-wait thread that searches the day. With a null intent or no extras the
	 * previous values are reused, which is how onResume restarts an interrupted wait.
	 */
	private void initReusltData(Intent intent) {
		isStopThread = true;
		mediaStop();

		if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
				isPush = bundle.getBoolean("push");

				if (isPush) {
					deviceName = bundle.getString("devicename");
					playChannel = bundle.getInt("channel");
					recordPlayType = bundle.getInt("type");
					// The extra key is read as spelled. A missing or non-positive time falls back
					// to the current date and time.
					long pushtime = bundle.getLong("play_tiem");
					Calendar cal = Calendar.getInstance();
					if (pushtime > 0) {
						cal.setTimeInMillis(pushtime);
					}

					playDay = cal.get(Calendar.DAY_OF_MONTH);
					playYear = cal.get(Calendar.YEAR);
					playMonth = cal.get(Calendar.MONTH) + 1;

					alarmPlayStartHour = cal.get(Calendar.HOUR_OF_DAY);
					alarmPlayStartMin = cal.get(Calendar.MINUTE);
					alarmPlayStartSec = cal.get(Calendar.SECOND);

				} else if (bundle.getBoolean("isremote")) {
					deviceName = bundle.getString("devicename");
					playChannel = bundle.getInt("channel");
					recordPlayType = bundle.getInt("type");

					playYear = bundle.getInt("year");
					playMonth = bundle.getInt("month");
					playDay = bundle.getInt("day");
				}
			}		
		}

		if (showChannelInfoText != null) {
			String channelInfo = deviceName + " "
					+ getString(R.string.channel) + " " + (playChannel + 1);

			showChannelInfoText.setText(channelInfo);
		}

		// When no device has this name, no thread starts and no search is made; only the spinner
		// is shown.
		final EyeHomeDevice dev = devManager
				.getEyeHomeDeviceByDevName(deviceName);
		if (dev != null) {
			loginThread = new Thread() {
				public void run() {
					isStopThread = false;
					// Polls every 500 ms until the device is logged in. An interrupt just keeps
					// polling. The loop ends on success, on a rights refusal, when a newer thread
					// replaces this one, or when isStopThread is set from outside.
					while (!isStopThread && loginThread == this) {
						if (!dev.isLogined()) {
							try {
								Thread.sleep(500);
							} catch (InterruptedException e) {
								continue;
							}
						} else {
							isDeviceLogin = true;

							// A failed rights query returns null and lets playback proceed; only
							// an explicit refusal posts message 106 (a toast) and ends the wait
							// without login.
							UserRightParam userRightParam = getUserRight(dev.getDvrId());
							if (userRightParam != null && !AppUtil.checkChannelRight(userRightParam.PlayBackChannel, playChannel)
									&& mHandler != null) {
								mHandler.sendEmptyMessage(106);
								isDeviceLogin = false;
								break;
							}

							playDvrId = dev.getDvrId();

							ddnsid = dev.getDdnsid();

							// A fresh flag makes replies to any earlier search or play request
							// stale; a reply with this flag arrives as message 208.
							playFlag = System.currentTimeMillis();

							int usesecond = 0;
							// Stream selector passed to the device: 1 when
							// AppUtil.checkHasSubStreamType reports a sub stream, otherwise 0.
							if (AppUtil.checkHasSubStreamType(dev)) {
								usesecond = 1;
							} else {
								usesecond = 0;
							}
							
							if (isDeviceLogin)
								scDevice.searchDay(playDvrId, playChannel,
										playYear, playMonth, playDay,
										recordPlayType, playFlag, usesecond);
							
							// Only the current thread marks the wait finished, so a thread that
							// was replaced does not stop its successor.
							if (loginThread == this)
								isStopThread = true;
							break;
						}
					}
				};
			};
			loginThread.start();
		}

		// Shows the spinner over the video area while the login and search are pending.
		loadProgressGLView();
	}

	/**
	 * Creates a new TimeBarUtil starting at local midnight of the play day and shares it with both
	 * bars and the scroll view. The bar is built only after layout, when the frame's width is
	 * known.
	 */
	private void initTimbar() {
		mCurrCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
		mTimeBarUtil = new TimeBarUtil(1, 2);
		mStartDate = Calendar.getInstance();
		mStartDate.set(playYear, playMonth - 1, playDay, 0, 0, 0);
		mTimeBarUtil.setStartDate(mStartDate);

		mCalendarProgressBar.setmTimeBarUtil(mTimeBarUtil);
		mShowTimeProgressBar.setMTimeBarUtil(mTimeBarUtil);
		mTimeBarHorizontalScrollView.init(mShowTimeProgressBar, mHandler,
				mTimeBarUtil);
		// Runs on every layout pass but builds only when isSetTimeBarWidth is false. Recording
		// marks are drawn unless playback is stopped.
		progressbarInnerFrameLayout.getViewTreeObserver()
				.addOnGlobalLayoutListener(new OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						if (!isSetTimeBarWidth) {
							mNormalScreenWidth = progressbarInnerFrameLayout
									.getMeasuredWidth();

							isSetTimeBarWidth = true;

							if (!isMediaStoped) {
								buildTimeBar(mNormalScreenWidth, true);
							} else {
								buildTimeBar(mNormalScreenWidth, false);
							}
						}
					}
				});
	}

	/**
	 * Container sizes recorded by the layout listeners in initPortView and initLandView.
	 */
	int mViewWidthPort = 0, mViewHeightPort = 0;
	int mViewWidthLand = 0, mViewHeightLand = 0;

	/**
	 * Fetches the device, data and timer singletons once and hands them the handler. The viewer
	 * manager is created fresh on each call and is registered in onResume and unregistered in
	 * onStop.
	 */
	private void initDevice() {
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}

		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
			devManager.setPlayHandler(mHandler);
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}

		mPlaybackVideoViewerManager = new PlaybackVideoViewerManager(mHandler);

		if (timerTaskManager == null) {
			timerTaskManager = TimerTaskManager.getInstance();
		}

		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mHandler, this);
		}

	}

	/**
	 * Returns the user's rights for the device, or null when the query returns a negative code or
	 * SCDevice is missing.
	 */
	private UserRightParam getUserRight(int dvrId) {

		if (scDevice != null) {
			UserRightParam userRight = new UserRightParam();

			if (scDevice.getUserRight(dvrId, userRight) < 0) {
				return null;
			}
			return userRight;
		}

		return null;
	}

	/**
	 * Sizes the calendar bar from the given width, scrolls to the selected time, then draws. With
	 * recording marks, their data is loaded on a background thread and message 202 invalidates
	 * both bars on the UI thread; without marks the bar is invalidated at once.
	 */
	private void buildTimeBar(int normalScreenMaxWidth, boolean hasTime) {
		ViewGroup.LayoutParams params = mCalendarProgressBar.getLayoutParams();
		
		mTimeBarUtil.setTimeBarWidth(normalScreenMaxWidth);
		params.width = (int) mTimeBarUtil.getmTimeBarWidth();

		mCalendarProgressBar.setLayoutParams(params);
		moveTo();
		mCalendarProgressBar.setHasVideoTime(hasTime);
		if (hasTime) {
			new Thread() {
				public void run() {
					mCalendarProgressBar.init(playDvrId, playChannel,getmVideoOneDayInfoList());
					if (mHandler != null) {
						mHandler.sendEmptyMessage(202);
					}
				};
			}.start();
		} else
			mCalendarProgressBar.invalidate();
	}

	/**
	 * Unbinding the render device with -1, -1 stops the surface from rendering this channel before
	 * GL is paused.
	 */
	protected void onPause() {
		mGLView.setRenderDevice(-1, -1);
		mGLView.onPause();
		super.onPause();
	}

	/**
	 * Marks the activity offline so startRender ignores frames, ends any login wait and records
	 * whether one was still running. It then pauses playback if playing, so it can resume later,
	 * and otherwise stops it fully.
	 */
	@Override
	protected void onStop() {
		isOnLine = false;

		// Must be read before isStopThread is set, because the thread exits soon after.
		isLoginWaitStopped = loginThread != null && loginThread.isAlive();
		isStopThread = true;

		if (mNotifyReceiver != null)
			unregisterReceiver(mNotifyReceiver);

		isOnPauseBackground = true;
		if (isMediaPlaying)
			mediaPause();
		else
			mediaStop();

		// Matches registerObserver in onResume so the viewer manager receives no data while the
		// activity is stopped.
		mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);

		super.onStop();
	}

	/**
	 * Static and shared by all instances: true between onResume and onStop, and checked by
	 * startRender before drawing.
	 */
	public static boolean isOnLine = false;

	/**
	 * Registers the receiver and observer, re-initialises or resumes playback, and rebinds the GL
	 * surface to the current device and channel.
	 */
	protected void onResume() {
		application.addActivity(this);

		super.onResume();

		isOnLine = true;

		// Registered on every resume and unregistered in onStop, so the two stay paired.
		initBroadcastReceiver();

		mDataUpdater.registerObserver(mPlaybackVideoViewerManager);

		// Full re-initialisation happens only on a fresh start. After onStop, the search and time
		// bar are kept and playback is only resumed; a login wait cut short by onStop is restarted.
		if (!isOnPauseBackground) {
			initReusltData(getIntent());

			initTimbar();
		} else if (isLoginWaitStopped) {
			isLoginWaitStopped = false;
			initReusltData(null);
		}

		mGLView.onResume();
		isPauseGLView = false;
		mGLView.setClearFlag(true);
		mGLView.setRenderDevice(playDvrId, playChannel);

		// With the screen off, resuming is left to the ACTION_SCREEN_ON branch of the receiver.
		if (AppUtil.isScreenOn(this) && isOnPauseBackground) {
			isOnPauseBackground = false;
			mediaResume();
			resetPlaySpeed();
		}
	}

	/**
	 * Listens for alarm playback, bind and unbind results, alarm dialogs, system dialog closing
	 * and screen on/off. On Android 13 and later the receiver is registered as not exported, so it
	 * takes only this app's and system broadcasts.
	 */
	private void initBroadcastReceiver() {
		if (mNotifyReceiver == null)
			mNotifyReceiver = new LocalBroadcastReceiver();

		if (mIntentFilter == null)
			mIntentFilter = new IntentFilter();

		mIntentFilter.addAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_BIND_FAIL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL");
		mIntentFilter.addAction("com.dallatia.intent.action.DEVICE_UNBIND_FAIL");
		mIntentFilter.addAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
		mIntentFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_OFF);
		mIntentFilter.addAction(Intent.ACTION_SCREEN_ON);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mNotifyReceiver, mIntentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mNotifyReceiver, mIntentFilter);
		}
	}

	/**
	 * Runs the base receiver's handling first, then reacts to alarm playback and screen-on.
	 */
	class LocalBroadcastReceiver extends PushRegisterBroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			super.onReceive(context, intent);

			final String action = intent.getAction();

			// Switches to the alarm recording in the new intent: stops playback, reads the new
			// extras, builds a new TimeBarUtil, draws the bar without marks and rebinds the GL
			// surface.
			if (action.equals("com.dallatia.intent.action.PLAY_ALARM_VIDEO")) {
				initReusltData(intent);
				initTimbar();
				buildTimeBar(mNormalScreenWidth, false);

				mGLView.onResume();
				isPauseGLView = false;
				mGLView.setClearFlag(true);
				mGLView.setRenderDevice(playDvrId, playChannel);
			} else if (Intent.ACTION_SCREEN_ON.equals(action)) {
				// Resumes playback paused by onStop once the screen is back on.
				if (isOnPauseBackground) {
					isOnPauseBackground = false;
					mediaResume();
					resetPlaySpeed();
				}
			} else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
			}
		}
	}

	/**
	 * A push-opened screen starts MainActivity first when MainActivity.isCreate is false. Playback
	 * is always stopped before finishing.
	 */
	@Override
	public void onBackPressed() {
		if (isPush && !MainActivity.isCreate) {
			Intent intent = new Intent();
			intent.setClass(this, MainActivity.class);
			startActivity(intent);
		}

		mediaStop();
		finish();
	}

	/**
	 * The header's undo button follows the same path as the Back key.
	 */
	private void initHeadListener() {
		HeadLayout navigationBar = (HeadLayout) findViewById(R.id.remoteplay_head);
		navigationBar.setTitle(R.string.undo, R.string.menu_playback_title, 0);
		navigationBar.undo_layout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
	}

	/**
	 * Resets the UI and flags to stopped: clears the GL surface, removes the spinner and GL view,
	 * scrolls the bar to the start and drops the relay timer task for the current ddnsid.
	 */
	private void resetMediaStatus() {
		mGLView.setClearFlag(true);
		unLoadProgressGLView();
		playbackPause_img.setBackgroundResource(R.drawable.play_play);
		isMediaStoped = true;
		isMediaPaused = false;
		isMediaPlaying = false;

		mTimeBarHorizontalScrollView.scrollTo(0, 0);

		stopRalayTimerTask(ddnsid);
	}

	/**
	 * Starts playback when a search has returned segments, otherwise searches the day again. That
	 * search's reply leads through message 208 and progressSearchDayResult to message 201, which
	 * calls this method again.
	 */
	private void mediaStart() {
		if (isSearchWithResultDone && scDevice != null) {
			// Clearing isMutex lets a later multi-user notice (message 28) be handled again.
			isMutex = false;
			loadProgressGLView();
			mGLView.setClearFlag(false);

			playCount = 10;

			if (isDeviceLogin) {
				mGLView.setRenderDevice(playDvrId, playChannel);
				// The new flag makes frames from the previous play request stale.
				playFlag = System.currentTimeMillis();
				EyeHomeDevice dev=devManager.getEyeHomeDeviceByDvrID(playDvrId);
		        int usesecond=0;
		        if(AppUtil.checkHasSubStreamType(dev)){
		            usesecond=1;
		        }else{
		            usesecond=0;
		        }		
				// Plays from the chosen start time to the end of the last segment.
				scDevice.playStart(playDvrId, playChannel, playYear,
						playMonth, playDay, playStartHour, playStartMin,
						playStartSec, playEndHour, playEndMin, playEndSec,
						false, playFlag,usesecond);
			}

			// Re-applies the sound choice to the new stream.
			if (AudioOpen){
				if (isDeviceLogin)
					scDevice.playMute(playDvrId, playChannel, 0);
			}else{
				if (isDeviceLogin)
					scDevice.playMute(playDvrId, playChannel, 1);
			}	
		} else {
			EyeHomeDevice dev=devManager.getEyeHomeDeviceByDvrID(playDvrId);
			int usesecond=0;
			if(AppUtil.checkHasSubStreamType(dev)){
			    usesecond=1;
			}else{
			    usesecond=0;
			}
			if (isDeviceLogin) {
				playFlag = System.currentTimeMillis();
				scDevice.searchDay(playDvrId, playChannel, playYear,
						playMonth, playDay, recordPlayType, playFlag,usesecond);

				loadProgressGLView();
			}
		}
	}

	/**
	 * Mutes before pausing when sound is on, so mediaResume can unmute. The paused flag is set
	 * even when the device is not logged in.
	 */
	private void mediaPause() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = true;
			if (isDeviceLogin) {

				if (AudioOpen)
					scDevice.playMute(playDvrId, playChannel, 1);

				scDevice.playPause(playDvrId, playChannel);
			}
		}
	}

	/**
	 * Like mediaPause but advances one frame; the stream is treated as paused afterwards.
	 */
	private void mediaPlaySingleFrame() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = true;
			if (isDeviceLogin) {

				if (AudioOpen)
					scDevice.playMute(playDvrId, playChannel, 1);

				scDevice.playSingleFrame(playDvrId, playChannel);
			}
		}
	}

	/**
	 * Unmutes if sound is on and resumes the stream at the device's current speed; callers reset
	 * the speed to x1 afterwards.
	 */
	private void mediaResume() {
		if (isMediaPlaying && scDevice != null) {
			isMediaPaused = false;
			if (isDeviceLogin) {
				if (AudioOpen)
					scDevice.playMute(playDvrId, playChannel, 0);

				scDevice.playResume(playDvrId, playChannel);
			}

			playbackPause_img.setBackgroundResource(R.drawable.play_pause);
		}
	}

	/**
	 * Full stop: recording ends before the stream, speed returns to x1, the device stops, the UI
	 * resets, and the selected time moves back to the start of the day.
	 */
	protected void mediaStop() {
		if (scDevice != null) {
			if (isMediaRecording)
				mediaStopRecord();
			resetPlaySpeed();
			
			if (isDeviceLogin)
				scDevice.playStop(playDvrId, playChannel, false);
			
			resetMediaStatus();

			if (mTimeBarUtil != null) {
				mTimeBarUtil.setSelectTime(mStartDate);
			}
		}
	}

	/**
	 * isAddProgressLayout tracks whether the spinner is in the container. isMutex is set once a
	 * multi-user stop is handled and cleared by mediaStart.
	 */
	private boolean isAddProgressLayout = false;
	private boolean isMutex = false;

	/**
	 * Puts the GL view (paused) and the spinner into the current container. Because the GL view is
	 * added first, the spinner is child 1, which removeProgress relies on.
	 */
	private void loadProgressGLView() {
		if (this.getglViewLayout() != null) {
			if (mGLView.getParent() == null) {
				if (!isPauseGLView) {
					isPauseGLView = true;
					mGLView.onPause();
				}

				this.getglViewLayout().addView(mGLView);
			}

			if (this.getglViewLayout() != null
					&& progressLayout.getParent() == null && !isAddProgressLayout) {
				this.getglViewLayout().addView(progressLayout);
				isAddProgressLayout = true;
			}
		}
	}

	/**
	 * Handles message 28 once per play request: stops playback, redraws the bar without marks and
	 * shows a toast. isMutex blocks repeats until mediaStart.
	 */
	private void progressManyOpteration(PlayVideoData viewerData) {
		if (!isMutex && viewerData.getDvrId() == playDvrId
				&& viewerData.getChannel() == playChannel && viewerData.getFlag() == playFlag) {
			isMutex = true;
			resetPlaySpeed();
			
			if (isDeviceLogin && scDevice != null)
				scDevice.playStop(playDvrId, playChannel, false);

			resetMediaStatus();
			buildTimeBar(mNormalScreenWidth, false);

			Toast.makeText(this, R.string.more_user_operation_playback,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Removes child 1, which loadProgressGLView adds as the spinner, only when the spinner is
	 * marked as added.
	 */
	private void removeProgress() {
		if (this.getglViewLayout() != null) {
			View view = this.getglViewLayout().getChildAt(1);
			if (view != null && isAddProgressLayout) {
				this.getglViewLayout().removeView(view);
				isAddProgressLayout = false;
			}
		}
	}

	/**
	 * Like removeProgress but also detaches the GL view, leaving the container empty.
	 */
	private void unLoadProgressGLView() {
		if (this.getglViewLayout() != null) {
			View view = this.getglViewLayout().getChildAt(1);
			if (view != null && isAddProgressLayout) {
				this.getglViewLayout().removeView(view);
				isAddProgressLayout = false;
			}

			if (mGLView.getParent() != null)
				this.getglViewLayout().removeView(mGLView);
		}
	}

	/**
	 * Draws each frame of message 109 that matches the current request while playing. The first
	 * frame undoes the loading state, and each frame posts 209 for a time-bar refresh unless the
	 * user is dragging.
	 */
	public void startRender(PlayVideoData viewerData) {
		if (!isOnLine || playDvrId == -1 || playChannel == -1)
			return;

		if (viewerData.getChannel() == playChannel
				&& viewerData.getDvrId() == playDvrId  && viewerData.getFlag() == playFlag && isMediaPlaying
				&& mGLView != null) {
			if (isPauseGLView) {
				isPauseGLView = false;
				mGLView.onResume();
			}

			if (this.getglViewLayout() != null) {
				if (mGLView.getParent() == null)
					this.getglViewLayout().addView(mGLView);

				if (progressLayout.getParent() != null) {
					this.getglViewLayout().removeView(progressLayout);
					isAddProgressLayout = false;
				}
			}

			if (!isDraging)
				mHandler.sendEmptyMessage(209);

			mGLView.DrawFrame();
		}
	}

	/**
	 * Resets the record icon and flag whether or not the device call can be made.
	 */
	private void mediaStopRecord() {
		playbackRecord_img.setBackgroundResource(R.drawable.liverecord);
		isMediaRecording = false;
		if (isDeviceLogin)
			scDevice.playRecordStop(playDvrId, playChannel);
	}

	/**
	 * For a device using ddnsid over a P2P relay connection, schedules a task keyed by that id
	 * unless one exists. After 600000 ms it posts message 204, which stops playback.
	 */
	private void startRelayTimerTask() {
		final EyeHomeDevice dev = devManager
				.getEyeHomeDeviceByDevName(deviceName);

		if (dev != null && dev.isUseDDNSid()
				&& dev.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
			if (!timerTaskManager.isTimerTaskExist(dev.getDdnsid())) {
				RalayStopTimerTask ralayStopTimerTask = new RalayStopTimerTask(
						dev.getDdnsid()) {
					@Override
					public void run() {
						String timerDdnsid = getDdnsid();
						if (mHandler != null) {
							Message msg = mHandler.obtainMessage();
							msg.what = 204;
							Bundle bundle = new Bundle();
							bundle.putString("ddnsid", timerDdnsid);
							msg.setData(bundle);

							mHandler.sendMessage(msg);
						}
					}
				};

				// 10分钟关闭
				relayStopTimer.schedule(ralayStopTimerTask, 600000);
				Toast.makeText(RemoteVideoPlayActivity.this,
						R.string.relay_mode_connection, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	/**
	 * Skips null or empty ids.
	 */
	private void stopRalayTimerTask(String ddnsid) {
		if (ddnsid != null && !"".equals(ddnsid))
			timerTaskManager.removeTimerTask(ddnsid);
	}

	public Handler getHandler() {
		return mHandler;
	}

	/**
	 * Moves one speed step up or down and returns the label. In range, the speed is sent and sound
	 * is only unmuted at x1. Past either end the index stays, and a paused stream gets the end
	 * speed again and is marked unpaused.
	 */
	private String videoPlayFF(boolean isFastStatus) {
		int speedIndex = playSpeedIndex;

		if (isFastStatus)
			speedIndex++;
		else
			speedIndex--;

		String playInfo = "";
		
		// Example: from index 4, slow gives 3, sending -2 and label "x1/2". From index 8, fast
		// gives 9, which is out of range, so the label stays "x16".
		if (-1 < speedIndex && speedIndex < playSpeeds.length) {
			playSpeedIndex = speedIndex;
			if (isDeviceLogin) {

				scDevice.playFF(playDvrId, playChannel,	playSpeeds[speedIndex]);
				if (AudioOpen && playSpeedIndex == 4)
					scDevice.playMute(playDvrId, playChannel, 0);
				else
					scDevice.playMute(playDvrId, playChannel, 1);
			}

			playInfo = getSpeedInfo(speedIndex);
		} else if (speedIndex >= playSpeeds.length) {
			playInfo = getSpeedInfo(playSpeeds.length - 1);
			if (isMediaPaused) {
				scDevice.playFF(playDvrId, playChannel, playSpeeds[playSpeeds.length - 1]);
				isMediaPaused = false;
			}
		} else if (speedIndex < 0) {
			playInfo = getSpeedInfo(0);
			if (isMediaPaused) {
				scDevice.playFF(playDvrId, playChannel,	playSpeeds[0]);
				isMediaPaused = false;
			}
		}

		return playInfo;
	}

	/**
	 * Returns to index 4, speed 1, and restores sound if it is on. It does not mute when sound is
	 * off.
	 */
	private void resetPlaySpeed() {
		playSpeedIndex = 4;
		if (isDeviceLogin)
			scDevice.playFF(playDvrId, playChannel, playSpeeds[playSpeedIndex]);
		if (AudioOpen && isDeviceLogin)
			scDevice.playMute(playDvrId, playChannel, 0);

		playbackSpeedText.setText(getSpeedInfo(playSpeedIndex));
	}

	/**
	 * 86,399,000 milliseconds, which is 23:59:59.
	 */
	private final int totalSeconds = 23 * 3600 * 1000 + 59 * 60 * 1000 + 59
			* 1000;

	/**
	 * Nine speeds; index 4 is normal speed 1. The negative values are shown as the fractional
	 * labels x1/16 to x1/2 by getSpeedInfo.
	 */
	private int[] playSpeeds = new int[] { -16, -8, -4, -2, 1, 2, 4, 8, 16 };

	/**
	 * Nulling mHandler stops background threads that check it from posting to a destroyed screen;
	 * the cached day data is cleared too.
	 */
	protected void onDestroy() {
		application.removeActivity(this);

		isClose = true;

		mediaStop();
		relayStopTimer.cancel();
		
		isMediaPlaying = false;
		isMediaRecording = false;
		isOnPauseBackground = false;
		playDvrId = -1;
		playChannel = -1;
		playSpeedIndex = 4;

		mHandler = null;
		mGLView = null;

		clearmVideoOneDayInfoList();

		super.onDestroy();
	}

	/**
	 * Cache of merged recording segments per device, channel and day; the calendar bar reads it
	 * through getmVideoOneDayInfoList.
	 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();

	/**
	 * Returns the cached day entry, or with isAdd builds one from searchRetDetail by merging
	 * consecutive segments. A new entry is cached only when searchRetDetail is non-null.
	 */
	public VideoOneDayInfo getVideoOneDayInfosList(boolean isAdd, int sI_dvrId,int sI_chnNo,int sI_year,int sI_month,int sI_day, int type) {
		VideoOneDayInfo videoOneDayInfo = getExistVideoOneDayInfosList(sI_dvrId, sI_chnNo, sI_year, sI_month, sI_day);
		
		if (videoOneDayInfo == null) 
		{
			if (isAdd) 
			{
				ArrayList<SearchChannelObject> searchRetDetails = searchRetDetail;

				videoOneDayInfo = new VideoOneDayInfo(sI_dvrId, sI_chnNo, sI_year, sI_month, sI_day);

				SearchChannelObject oldVideoItemInfo = new SearchChannelObject(); 

				if (searchRetDetails != null) 
				{
					int length = searchRetDetails.size();
					for (int i = 0; i < length; i++) 
					{
						SearchChannelObject videoItemInfo = searchRetDetails.get(i);

						// oldVideoItemInfo holds the pending segment. Each new item either extends
						// it or causes it to be stored and replaced by that item.
						boolean isAddItem = true; 
						if (i != 0) 
						{
							// Same-type items merge when the next starts at or before the pending
							// end or one unit after it. For example, 08:00:00 to 08:10:00 followed
							// by 08:10:01 to 08:20:00 becomes one segment; with different types
							// they stay two.
							int oldPlayTime = TimeBarUtil.getSecondes(oldVideoItemInfo.endHour,oldVideoItemInfo.endMin, oldVideoItemInfo.endSec); 
							int newPlayTime = TimeBarUtil.getSecondes(videoItemInfo.startHour,videoItemInfo.startMin,videoItemInfo.startSec); 
							// 相邻或重叠且类型相同的录像段合并
							if ((oldPlayTime >= newPlayTime || oldPlayTime + 1 == newPlayTime) && (oldVideoItemInfo.type == videoItemInfo.type)) 
							{
								isAddItem = false;

								oldVideoItemInfo.endHour = videoItemInfo.endHour;
								oldVideoItemInfo.endMin = videoItemInfo.endMin;
								oldVideoItemInfo.endSec = videoItemInfo.endSec;
							} 

							if (isAddItem) 
							{
								int st_sec = TimeBarUtil.getSecondes(oldVideoItemInfo.startHour, oldVideoItemInfo.startMin, oldVideoItemInfo.startSec);
								int et_sec = TimeBarUtil.getSecondes(oldVideoItemInfo.endHour, oldVideoItemInfo.endMin, oldVideoItemInfo.endSec);
								VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(oldVideoItemInfo.type,
										oldVideoItemInfo.startHour, oldVideoItemInfo.startMin,
										oldVideoItemInfo.startSec, oldVideoItemInfo.endHour,
										oldVideoItemInfo.endMin, oldVideoItemInfo.endSec, st_sec,
										et_sec);

								videoOneDayInfo.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);

								oldVideoItemInfo.type = videoItemInfo.type;
								oldVideoItemInfo.startHour = videoItemInfo.startHour;
								oldVideoItemInfo.startMin = videoItemInfo.startMin;
								oldVideoItemInfo.startSec = videoItemInfo.startSec;
								oldVideoItemInfo.endHour = videoItemInfo.endHour;
								oldVideoItemInfo.endMin = videoItemInfo.endMin;
								oldVideoItemInfo.endSec = videoItemInfo.endSec;
							}
						} 
						else 
						{
							oldVideoItemInfo.type = videoItemInfo.type;
							oldVideoItemInfo.startHour = videoItemInfo.startHour;
							oldVideoItemInfo.startMin = videoItemInfo.startMin;
							oldVideoItemInfo.startSec = videoItemInfo.startSec;
							oldVideoItemInfo.endHour = videoItemInfo.endHour;
							oldVideoItemInfo.endMin = videoItemInfo.endMin;
							oldVideoItemInfo.endSec = videoItemInfo.endSec;
						}

						// The last item stores whatever is still pending, so a one-item list
						// yields one segment.
						if (i == (length - 1)) 
						{
							int st_sec = TimeBarUtil.getSecondes(oldVideoItemInfo.startHour, oldVideoItemInfo.startMin, oldVideoItemInfo.startSec);
							int et_sec = TimeBarUtil.getSecondes(oldVideoItemInfo.endHour,oldVideoItemInfo.endMin,oldVideoItemInfo.endSec);
							VideoHourOfDayInfo videoHourOfDayInfo = new VideoHourOfDayInfo(oldVideoItemInfo.type,
									oldVideoItemInfo.startHour, oldVideoItemInfo.startMin,
									oldVideoItemInfo.startSec, oldVideoItemInfo.endHour,
									oldVideoItemInfo.endMin, oldVideoItemInfo.endSec, st_sec, et_sec);

							videoOneDayInfo.getVideoHourOfDayInfoList().add(videoHourOfDayInfo);
						}
					}
					// With an empty search list the entry has no segments;
					// getExistVideoOneDayInfosList skips such entries.
					mVideoOneDayInfoList.add(videoOneDayInfo);
				}
			}
		}
		return videoOneDayInfo;
	}

	/**
	 * Linear search of the cache. Entries with no segments never match, so an empty day is treated
	 * as not cached.
	 */
	public VideoOneDayInfo getExistVideoOneDayInfosList(int sI_dvrId,int sI_chnNo,int sI_year,int sI_month,int sI_day) {

		int size = mVideoOneDayInfoList.size();
		
		for (int i = 0; i < size; i++) 
		{
			VideoOneDayInfo videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0) 
			{
				if (videoOneDayInfo.getDvrId() == sI_dvrId
						&& videoOneDayInfo.getChannel() == sI_chnNo
						&& videoOneDayInfo.getYear() == sI_year
						&& videoOneDayInfo.getMonth() == sI_month
						&& videoOneDayInfo.getDay() == sI_day) 
				{
					return videoOneDayInfo;
				}
			}
		}
		return null;
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	public void clearmVideoOneDayInfoList() {
		mVideoOneDayInfoList.clear();
	}

	/**
	 * Handles the search reply: fetches the segment list, sets the play window (alarm time or
	 * first segment start, up to the last segment end), caches merged segments and posts 201 to
	 * start playback. A null list clears the search flag, removes the spinner and shows a toast.
	 */
	private void progressSearchDayResult() {
		if (isDeviceLogin)
			searchRetDetail = scDevice.searchDayDetail(playDvrId, playChannel);

		if (searchRetDetail != null) 
		{
			int totalSearchResult = searchRetDetail.size();
			if (isPush) 
			{
				playStartHour = alarmPlayStartHour;
				playStartMin = alarmPlayStartMin;
				playStartSec = alarmPlayStartSec;
			} 
			else 
			{
				playStartHour = searchRetDetail.get(0).startHour;
				playStartMin = searchRetDetail.get(0).startMin;
				playStartSec = searchRetDetail.get(0).startSec;
			}

			playEndHour = searchRetDetail.get(totalSearchResult - 1).endHour;
			playEndMin = searchRetDetail.get(totalSearchResult - 1).endMin;
			playEndSec = searchRetDetail.get(totalSearchResult - 1).endSec;

			isSearchWithResultDone = true;

			getVideoOneDayInfosList(true, playDvrId, playChannel, playYear,
					playMonth, playDay, 3);

			if (mHandler != null)
				mHandler.sendEmptyMessage(201);
		} 
		else 
		{
			isSearchWithResultDone = false;
			removeProgress();

			Toast.makeText(this, R.string.playback_no_record, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Handles rotation in place: reloads the layout and moves the shared GL view and time bar into
	 * the new containers, keeping playback running. Portrait also refills the channel label.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		if (isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.remotevideoplay);
			initPortView();

			String channelInfo = deviceName + " "
					+ getString(R.string.channel) + " " + (playChannel + 1);
			showChannelInfoText.setText(channelInfo);
		}

		if (isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setContentView(R.layout.remotevideoplay);
			initLandView();
		}

		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Orientation is read from the current resources, so it reflects the new orientation during
	 * onConfigurationChanged.
	 */
	private boolean isOrientationPort() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}

	private boolean isOrientationLand() {
		return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}

	/**
	 * Message 26 for the current request: marks playback running and removes the spinner. If the
	 * selection is already at or past the stop time, it scrolls back, runs the pause-button toggle
	 * and moves the selection to the start.
	 */
	private void progressPlaySuccessful(PlayVideoData viewerData) {
		if (viewerData.getDvrId() == playDvrId
				&& viewerData.getChannel() == playChannel && viewerData.getFlag() == playFlag) {
			this.isDraging = false;
			removeProgress();
			isMediaPlaying = true;

			if (mTimeBarUtil.getSelectTime().getTimeInMillis() >= mTimeBarUtil
					.getStopCalendar().getTimeInMillis()) 
			{
				mTimeBarHorizontalScrollView.scrollTo(0, 0);

				doStopPlaybackVideo();

				mTimeBarUtil.getSelectTime().setTimeInMillis(
						mTimeBarUtil.getStartTime().getTimeInMillis());
			}
		}
	}

	/**
	 * Message 27 for the current request: marks playback not running and shows the spinner again,
	 * unless a multi-user stop has been handled.
	 */
	private void progressPlayFail(PlayVideoData viewerData) {
		if (viewerData.getDvrId() == playDvrId
				&& viewerData.getChannel() == playChannel && viewerData.getFlag() == playFlag) {
			isMediaPlaying = false;
			
			if (!isMutex)
				loadProgressGLView();
		}
	}

	/**
	 * Start time with a flag for whether recordings exist.
	 */
	class PlayHourInfo {
		boolean hasTime = false;
		int startHour = 0, startMin = 0, startSec = 0;
	}

	/**
	 * Scrolls so the selected time sits at its offset from TimeBarUtil's first time, then redraws
	 * the time overlay.
	 */
	private void moveTo() {
		long diff = mTimeBarUtil.getSelectTime().getTimeInMillis()
				- mTimeBarUtil.getFirstTime().getTimeInMillis();
		mTimeBarHorizontalScrollView.setRefresh(true);
		int distance = (int) (diff / 1000 * mTimeBarUtil.getOneSecWidth());
		mTimeBarHorizontalScrollView.scrollTo(distance, 0);
		mShowTimeProgressBar.invalidate();
	}

	// 实时刷新
	// 时间轴不滑动 主要刷新时间线和回放时间
	public void startTimeBarRefresh() {
		// Runs on each rendered frame through message 209. It posts 205 to move the bar when the
		// device play time is more than 500 ms ahead of the selection. Jumps of 3000 ms or more
		// are applied only on every playCount-th such tick.
		if(isClose){
			return;
		}
		if(scDevice!=null){
			long playTime = 0;
			
			if (isDeviceLogin)
				playTime = scDevice.getPlayTime(playDvrId, playChannel);
			
			if (playTime < 0) 
				return;
	
			long playMills = TimeBarUtil.getTimeInMillis(playTime);
			long selectMills = mTimeBarUtil.getSelectTime().getTimeInMillis();
			long time = playMills - selectMills;

			// 判断播放时间大于当前点
			// 并且超前500毫秒以上
			boolean isRefre = false;
			// Example: 1200 ms ahead refreshes at once. With playCount 10, 5000 ms ahead refreshes
			// on the tenth such tick, then the count restarts.
			if (time < 3000) 
				isRefre = true;
			if (!isRefre) 
			{
				largeTimeCount++;
			}
			if (largeTimeCount == playCount) 
			{
				isRefre = true;
				largeTimeCount = 0;
			}
			if (mHandler != null && playMills > selectMills && time > 500 && isRefre) 
			{
				Message msg = mHandler.obtainMessage();
				msg.what = 205;
				Bundle bundle = new Bundle();
				bundle.putLong("timestamp", playTime);
				msg.setData(bundle);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Converts the device play time to a local calendar time and moves the selection and scroll
	 * there. Skipped while dragging or not playing, for gaps of 1 s or less or more than 23:59:59,
	 * and once the selection reaches the stop time.
	 */
	private void refreshSelectVideoTimeBar(long playtime) {
		if(!isDraging&&isMediaPlaying){
			mCurrDate.setTime(playtime / 1000);
			mCurrCalendar.setTime(mCurrDate);

			Calendar cal = Calendar.getInstance();
			cal.set(mCurrCalendar.get(Calendar.YEAR),
					mCurrCalendar.get(Calendar.MONTH),
					mCurrCalendar.get(Calendar.DAY_OF_MONTH),
					mCurrCalendar.get(Calendar.HOUR_OF_DAY),
					mCurrCalendar.get(Calendar.MINUTE),
					mCurrCalendar.get(Calendar.SECOND));
			long selectTime = cal.getTimeInMillis();
			long t = Math.abs(mTimeBarUtil.getSelectTime().getTimeInMillis()
					- selectTime);
	
			if (t <= 23 * 3600 * 1000 + 59 * 60 * 1000 + 59 * 1000 + 0
					&& t > 0 + 1 * 1000
					&& (mTimeBarUtil.getSelectTime().getTimeInMillis() < mTimeBarUtil
							.getStopCalendar().getTimeInMillis())) {
				mTimeBarUtil.getSelectTime().setTimeInMillis(selectTime);
				long diff = mTimeBarUtil.getSelectTime().getTimeInMillis()
						- mTimeBarUtil.getFirstTime().getTimeInMillis();
	
				mTimeBarHorizontalScrollView.setRefresh(true);
				int distance = (int) (diff / 1000 * mTimeBarUtil
						.getOneSecWidth());
	
				mTimeBarHorizontalScrollView.scrollTo(distance, 0);
				mShowTimeProgressBar.invalidate();
			}
		}
	}

	/**
	 * Message 1001 after a drag: seeks from the selected time to 23:59:59 on a background thread.
	 * playCount rises to 90 so larger lags are tolerated while the seek settles.
	 */
	private void playVideoByDragTime() {
		isDraging = false;

		if (!isMediaPlaying)
			return;
		
		Calendar date = Calendar.getInstance();
		date.setTimeInMillis(mTimeBarUtil.getSelectTime().getTimeInMillis());

		final int startHour = date.get(Calendar.HOUR_OF_DAY);
		final int startMinute = date.get(Calendar.MINUTE);
		final int startSecond = date.get(Calendar.SECOND);
		final int stopHour = 23;
		final int stopMiniute = 59;
		final int stopSecond = 59;

		largeTimeCount = 0;
		playCount=90;
		
		new Thread() {
			public void run() {
				if (isDeviceLogin)
					scDevice.playSeek(playDvrId, playChannel,
							playYear, playMonth, playDay, startHour, startMinute, startSecond,
							stopHour, stopMiniute, stopSecond, false);
			};
		}.start();
	}

	/**
	 * Static with a weak reference, so queued messages do not keep a destroyed activity alive.
	 * Messages arriving after the activity is gone are logged and dropped.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<RemoteVideoPlayActivity> mWeakReference;

		public ProcessHandler(RemoteVideoPlayActivity activity) {
			mWeakReference = new WeakReference<RemoteVideoPlayActivity>(activity);
		}

		public void handleMessage(Message msg) {

			if (mWeakReference != null) {
				RemoteVideoPlayActivity activity = mWeakReference.get();
				if (activity == null) 
				{
					CrashHandler.saveCrashInfo2File(TAG + "-888");
					return;
				}
				else 
				{
					switch (msg.what) 
					{
					// Stops playback if this device is the one named in arg1, then logs that
					// device out when arg1 is valid and a login happened.
					case 125:
						if (msg != null) {
							if (activity.playDvrId == msg.arg1)
								activity.mediaStop();
							if (msg.arg1 > -1 && activity.isDeviceLogin)
								activity.scDevice.logoutDevice(msg.arg1);
						}
						break;
					case 109:
						PlayVideoData vData = (PlayVideoData) msg.obj;
						if (vData != null)
							activity.startRender(vData);
						break;
					case 26:
						PlayVideoData videoDataSuc = (PlayVideoData) msg.obj;
						if (videoDataSuc != null)
							activity.progressPlaySuccessful(videoDataSuc);
						break;
					case 27:
						PlayVideoData videoDataError = (PlayVideoData) msg.obj;
						if (videoDataError != null)
							activity.progressPlayFail(videoDataError);
						break;
					case 209:
						activity.startTimeBarRefresh();
						break;
					case 205:
						long timestamp = msg.getData().getLong("timestamp");
						activity.refreshSelectVideoTimeBar(timestamp);
						break;
					// arg1 0 re-enables a button layout and shows its first child image; otherwise
					// sets image arg2 on the given ImageView.
					case 10004:
						if (msg.arg1 == 0) {
							LinearLayout v = (LinearLayout) msg.obj;
							v.setClickable(true);
							ImageView image = (ImageView) v.getChildAt(0);
							v.setBackgroundResource(R.drawable.imagebutton);
							image.setVisibility(View.VISIBLE);
						} else {
							ImageView image = (ImageView) msg.obj;
							image.setBackgroundResource(R.drawable.imagebutton);
							image.setImageResource(msg.arg2);
						}
						break;
					// Posted by the relay timer task: stops playback and draws the bar without
					// marks.
					case 204:
						activity.mediaStop();
						activity.buildTimeBar(activity.mNormalScreenWidth, false);
						break;
					// Search reply; handled only when it matches the current device, channel and
					// flag.
					case 208:
						PlayVideoData vdataRela = (PlayVideoData) msg.obj;
						if (vdataRela != null) {
							if (vdataRela.getDvrId() == activity.playDvrId
									&& vdataRela.getChannel() == activity.playChannel
									&& vdataRela.getFlag() == activity.playFlag)
								activity.progressSearchDayResult();
						}

						break;
					// Search found segments: start playback, show the pause icon, reset speed and
					// draw the bar with recording marks.
					case 201:

						activity.isMediaStoped = false;
						activity.mediaStart();
						activity.playbackPause_img
								.setBackgroundResource(R.drawable.play_pause);
						activity.resetPlaySpeed();
						activity.mediaStartSuccess();

						activity.buildTimeBar(activity.mNormalScreenWidth, true);
						break;
					case 202:
						activity.mCalendarProgressBar.invalidate();
						activity.mShowTimeProgressBar.invalidate();
						break;
					case 28:
						PlayVideoData vdataMany = (PlayVideoData) msg.obj;
						if (vdataMany != null) 
							activity.progressManyOpteration(vdataMany);
						break;
					case 1001:
						activity.playVideoByDragTime();
						break;
					case 1002:
						activity.isDraging = true;
						break;
					case 602:
						Toast.makeText(activity, R.string.connect_fail,Toast.LENGTH_SHORT).show();
						break;
					case 106:
						Toast.makeText(activity, R.string.channel_authority_limited,Toast.LENGTH_SHORT).show();
						break;
					default:
						break;
					}
				}
			} else {
				CrashHandler.saveCrashInfo2File(TAG + "-889");
			}
		}
	}

	private void mediaStartSuccess() {
	}

	/**
	 * Maps a playSpeeds index to its label; any index outside 0 to 8 gives "".
	 */
	private String getSpeedInfo(int speedIndex) {
		if (speedIndex == 0) {
			return "x1/16";
		} else if (speedIndex == 1) {
			return "x1/8";
		} else if (speedIndex == 2) {
			return "x1/4";
		} else if (speedIndex == 3) {
			return "x1/2";
		} else if (speedIndex == 4) {
			return "x1";
		} else if (speedIndex == 5) {
			return "x2";
		} else if (speedIndex == 6) {
			return "x4";
		} else if (speedIndex == 7) {
			return "x8";
		} else if (speedIndex == 8) {
			return "x16";
		}
		return "";
	}
}
