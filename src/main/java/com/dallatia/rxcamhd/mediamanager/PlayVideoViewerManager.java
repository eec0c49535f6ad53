/*
 * Coordinates the video windows of a live-preview screen (mPlayMode 0) or a recorded-playback
 * screen (mPlayMode 1). It keeps one PlayVideoData per window slot (36 slots in live mode, 4 in
 * playback), shows those slots as pages in a ViewPager, and turns user actions into SCDevice calls
 * that start, stop, pause, seek, record and mute streams. A play request goes from onViewStopDrag
 * to playVoide and then to startPlayVideo, which starts the stream on a worker thread. Device
 * callbacks come in through viewUpdate and viewInfoUpdate and go out again as Handler messages;
 * the handler later calls processPlayVideoViewSuccessful, processPlayVideoViewFail, startRender or
 * searchDayDetail, which find the slot by dvrId, channel and a per-start timestamp flag. Call
 * getInstance, then init, then initViewPager before any window operation. Shared fields such as
 * currPosition, currPageIndex, showViews and isSync steer almost every method.
 */
package com.dallatia.rxcamhd.mediamanager;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import com.owlhd.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.SearchChannelObject;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.timebar.TimeBarUtil;
import com.dallatia.rxcam.timebar.VideoHourOfDayInfo;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;
import com.dallatia.rxcamhd.activity.LiveFragment;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.MultiViewLayout;
import com.dallatia.rxcamhd.customwigdet.VideoViewPager;
import com.dallatia.rxcamhd.timebar.TimeBarsLayout;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.Timer;

/**
 * Acts as the DataObserver for device events: viewUpdate and viewInfoUpdate do no view work
 * themselves and only repackage each event as a Handler message.
 */
public class PlayVideoViewerManager implements DataObserver {
	
	private static final String TAG = "PlayVideoViewerManager";

	private SCDevice mScDevice;

	private Context mContext;

	private ExpandableListAdapter mExpandableListAdapter;

	private TimeBarsLayout mTimeBarsLayout;

	/**
	 * The single instance, created lazily by getInstance. initViewPager also hands it to every
	 * MultiViewLayout page so the pages can call back into this manager.
	 */
	public static PlayVideoViewerManager mLiveVideoViewerManager;

	// 中继播放自动停止的延时(毫秒)
	private static final int EXECUTE_TIME = 10 * 60 * 1000;

	private Timer relayStopTimer;// 中继播放停止定时器

	/**
	 * Registry of scheduled relay-stop tasks keyed by DDNS id. startRelayPlayTimerTask checks it
	 * so a device gets at most one pending task, and removeRelayPlayTimerTask cancels by the same
	 * key.
	 */
	private TimerTaskManager mTimerTaskManager;

	/**
	 * Slot table: the index of an entry is the window position used by every position-based
	 * method, the grid adapter and the message arguments. init appends 36 entries in live mode and
	 * 4 in playback mode.
	 */
	private List<PlayVideoData> mPlayVideoDataList = new LinkedList<PlayVideoData>();

	/**
	 * Month-search bookkeeping with at most one entry per dvrId (saveSearchDeviceDaysData updates
	 * in place). The searchMonth flag marks a month query still in flight, and days holds the
	 * result once the callback has arrived.
	 */
	private List<SearchDeviceDaysData> mSearchDeviceDaysDataList = new ArrayList<SearchDeviceDaysData>();

	/**
	 * showViews is the number of windows per page, pages the page count, currPosition the selected
	 * slot, and currPageIndex the first slot index of the visible page. currPage and oldPage let
	 * the page listener tell when the visible page really changed.
	 */
	private int showViews = 1, pages = 36, totalViews = 36, oldShowViews = 1, oldCurrPosition = 0, currPosition = 0,
			currPageIndex = 0, currPage = 0, oldPage = 0, mPlayMode = 0;

	/**
	 * isSync means the first four playback slots run as one synchronised group through the *Sync
	 * SDK calls. isPush is armed by setPushPlayTime and used once, by the next full start into
	 * slot 0. isOpenAudio is the playback sound toggle.
	 */
	private boolean isFullScreen = false, isSync = false, isPush = false, isOpenAudio = false;

	private long pushPlayTime = 0;

	/**
	 * countSyncPlay is how many slots a synchronised start waits for and countPlay how many have
	 * started so far; playSync fires when the two are equal. playSpeeds index 4 (value 1) is
	 * normal speed, and getSpeedInfo gives each index its label, so index 0 (-16) shows as "1/16"
	 * and index 8 shows as "x16".
	 */
	private int countSyncPlay = 0, countPlay = 0, playSpeeds[] = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };

	/**
	 * Cache of merged recording segments per dvrId, channel and date, filled by
	 * getVideoOneDayInfosList and emptied by destroyList.
	 */
	private List<VideoOneDayInfo> mVideoOneDayInfoList = new ArrayList<VideoOneDayInfo>();

	private DragGridViewAdapter mDragGridViewAdapter;

	private VideoViewPager mLiveViewPager;

	private LiveViewPageAdapter mLiveViewPageAdapter;

	/**
	 * One MultiViewLayout per page, created by the LiveViewPageAdapter constructor. The list
	 * outlives later initViewPager calls until cleanViewPagers empties it.
	 */
	private List<MultiViewLayout> pageViews = new ArrayList<MultiViewLayout>();

	private PTZController mPtzController = null;

	private DevicesManager mDevicesManager;

	private DBhelper mDBhelper;

	private Handler mHandler;

	/**
	 * Lazy creation with no locking, so the first call must not race a call on another thread.
	 */
	public static PlayVideoViewerManager getInstance() {
		if (null == mLiveVideoViewerManager)
			mLiveVideoViewerManager = new PlayVideoViewerManager();
		return mLiveVideoViewerManager;
	}

	/**
	 * Sets the mode-dependent defaults and creates the slots. Live mode starts at one window per
	 * page over 36 pages; playback mode starts at four windows on one page. initViewPager then
	 * switches live mode to four windows per page.
	 */
	public void init(Handler mHandler, Context mContext, int mPlayMode) {
		this.mHandler = mHandler;
		this.mContext = mContext;
		this.mPlayMode = mPlayMode;
		if (mPlayMode == 0) {
			showViews = 1;
			pages = 36;
			totalViews = 36;
			oldShowViews = 1;
			for (int i = 0; i < 36; i++) {
				mPlayVideoDataList.add(new PlayVideoData());
			}
		} else {
			showViews = 4;
			pages = 1;
			totalViews = 4;
			oldShowViews = 4;
			for (int i = 0; i < 4; i++) {
				mPlayVideoDataList.add(new PlayVideoData());
			}
		}
		// This Timer runs the relay-stop tasks that startRelayPlayTimerTask schedules, each
		// EXECUTE_TIME (10 minutes) after it is scheduled.
		relayStopTimer = new Timer();
		mTimerTaskManager = TimerTaskManager.getInstance();
		initDevice();
	}

	/**
	 * Each singleton is fetched only while its field is still null. DevicesManager also receives
	 * the UI handler through setPlayHandler, so it shares the handler this manager posts to.
	 */
	private void initDevice() {
		if (mPtzController == null) {
			mPtzController = new PTZController(SCDevice.getInstance());
		}
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
			mDevicesManager.setPlayHandler(mHandler);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
	}

	/**
	 * Binds the pager and the grid adapter. The first call (pageViews empty) creates the page
	 * adapter, which creates the pages. Later calls only re-initialise the existing pages with the
	 * current context, handler and slot list, and reuse the earlier adapter. Both modes then lay
	 * the pages out with four windows each.
	 */
	public void initViewPager(VideoViewPager mPlayViewPager, DragGridViewAdapter mDragGridViewAdapter) {
		this.mLiveViewPager = mPlayViewPager;
		// The pager gets the pageViews list before any page exists on the first call; the adapter
		// constructor fills that same list right after.
		mLiveViewPager.initVideoPageView(pageViews);
		this.mDragGridViewAdapter = mDragGridViewAdapter;
		if (pageViews.size() == 0) {
			mLiveViewPageAdapter = new LiveViewPageAdapter(mContext, this);
		} else {
			int viewSize = pageViews.size();
			for (int j = 0; j < viewSize; j++) {
				pageViews.get(j).init(mContext, mHandler, mPlayVideoDataList, mDragGridViewAdapter, mLiveVideoViewerManager);
			}
		}
		// Live-mode example: showViews 4 gives pages = ceil(32 / 4) = 8 and totalViews = 32;
		// currPosition is reset to 0, so currPage and currPageIndex are both 0. Playback keeps
		// pages 1 and totalViews 4 from init.
		if (mPlayMode == 0) {
			currPosition = 0;
			showViews = 4;
			pages = (int) Math.ceil(32.0F / showViews);
			totalViews = pages * showViews;
			oldPage = currPage = currPosition / showViews;
			currPageIndex = currPage * showViews;
			mLiveViewPageAdapter.resetViewPage(4);
		} else {
			mLiveViewPageAdapter.resetViewPage(4);
		}
		// The adapter is attached again and page 0 is shown before the listener is set, so this
		// jump does not reach onPageSelected.
		mLiveViewPager.setAdapter(mLiveViewPageAdapter);
		mLiveViewPager.setCurrentItem(0);
		mLiveViewPager.setOnPageChangeListener(new LivePageChangeListener());
	}

	/**
	 * Shows page 0, selects window 0, then plays either one channel into slot 0 or every channel
	 * of the device starting at the first slot of the page.
	 */
	public void playVideoByNotification(String devicename, int channelNumber) {
		mLiveViewPager.setCurrentItem(0);
		pageViews.get(0).videoViewClick(0);
		if (channelNumber >= 0) {
			onViewStopDrag(devicename, channelNumber, 1, 0, -1, true);
		} else {
			EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
			int channelNum = mEyeHomeDevice.getChannelNum();
			// Rounds the device's channel count up to a layout size: 0–4 channels give 4 windows,
			// 5–9 give 9, and more than 9 give 16. For example, a 6-channel device gets a 9-window
			// page. A negative count is left as it is.
			if (channelNum >= 0 && channelNum <= 4) {
				channelNum = 4;
			} else if (4 < channelNum && channelNum <= 9) {
				channelNum = 9;
			} else if (channelNum > 9) {
				channelNum = 16;
			}
			// Relayouts and restarts the visible page (isRefreshAll true) before the new channels
			// are requested.
			selectedModeAndRefreshViews(channelNum, true, false, false);
			mLiveViewPager.setCurrentItem(0);
			if (mEyeHomeDevice.getChannelNum() > 0) {
				// With windownumber above 1, onViewStopDrag puts channel i into slot currPageIndex
				// + i, so startWindownumber 0 is not used on this path.
				onViewStopDrag(devicename, 0, mEyeHomeDevice.getChannelNum(), 0, -1, true);
			}
		}
	}

	/**
	 * Restores the layout and the played channels that saveLiveStatus stored in the "live"
	 * preferences, then clears those preferences so the state is used once. Each entry of
	 * datalistStrings has the form channel:deviceName:played:position written by getAllPlayedInfo,
	 * so a device name containing ':' would shift the fields.
	 */
	public void restoreLiveStatus(String[] datalistStrings) {
		SharedPreferences toSaveFlagSharedPreferences = mContext.getSharedPreferences("live", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = toSaveFlagSharedPreferences.edit();
		currPosition = toSaveFlagSharedPreferences.getInt("currPosition", 0);
		// The pager has the layout of showViews as it stands (initViewPager puts back 4 windows).
		int layoutViews = showViews;
		// Defaults of 4 windows and 8 pages match the live layout that initViewPager builds.
		showViews = toSaveFlagSharedPreferences.getInt("showViews", 4);
		pages = toSaveFlagSharedPreferences.getInt("pages", 8);
		currPage = toSaveFlagSharedPreferences.getInt("currPage", 0);
		isFullScreen = toSaveFlagSharedPreferences.getBoolean("isFullScreen", false);
		oldShowViews = toSaveFlagSharedPreferences.getInt("oldShowViews", 4);
		// Clearing and committing before any parsing means a crash while restoring cannot replay
		// the same state again.
		editor.clear();
		editor.commit();
		// Example: 9 windows per page over 4 pages gives totalViews 36.
		totalViews = pages * showViews;
		if (layoutViews != showViews) {
			mLiveViewPageAdapter.resetViewPage(showViews);
		}
		oldPage = currPage;
		MultiViewLayout curr_mMultiViewLayout = pageViews.get(currPage);
		mLiveViewPager.setCurrentItem(currPage);
		// The first slot index of the page is read from the page layout itself, not computed as
		// currPage * showViews.
		currPageIndex = curr_mMultiViewLayout.getCurrPageIndex();
		for (String datalistString : datalistStrings) {
			String[] list = datalistString.split(":");
			PlayVideoData mPlayVideoData = mPlayVideoDataList.get(Integer.valueOf(list[3]));
			mPlayVideoData.setChannel(Integer.valueOf(list[0]));
			mPlayVideoData.setDeviceName(list[1]);
			mPlayVideoData.setPlayed(Boolean.valueOf(list[2]));
			mPlayVideoData.setPosition(Integer.valueOf(list[3]));
			// Played, stopped and not paused is the state that progressCurrPagePlayVideo and the
			// page-change listener look for when they restart slots. Slots outside the visible
			// page therefore start later, when their page comes into view.
			mPlayVideoData.setStop(true);
			mPlayVideoData.setPlayed(true);
			mPlayVideoData.setPause(false);
			mPlayVideoData.setSingleFrame(false);
			// Only slots within [currPageIndex, currPageIndex + showViews) start now. For example,
			// page index 4 with 4 windows covers slots 4 to 7.
			if (currPageIndex <= mPlayVideoData.getPosition() && mPlayVideoData.getPosition() < (currPageIndex + showViews)) {
				onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, mPlayVideoData.getPosition(),
						-1, true);
			}
		}
	}

	/**
	 * Writes only in live mode and only when at least one slot is in use. getAllPlayedInfo leaves
	 * paused slots out, and an empty result writes nothing.
	 */
	public void saveLiveStatus() {
		if (checkAllVideoViewIsUsed() && mPlayMode == 0) {
			String datastring = getAllPlayedInfo();
			if (!datastring.equalsIgnoreCase("")) {
				SharedPreferences toSaveFlagSharedPreferences = mContext.getSharedPreferences("live", Context.MODE_PRIVATE);
				SharedPreferences.Editor editor = toSaveFlagSharedPreferences.edit();
				editor.putString("datalist", datastring);
				editor.putInt("showViews", showViews);
				editor.putInt("pages", pages);
				// The page is taken from the pager, which can differ from the currPage field while
				// a swipe is still settling.
				editor.putInt("currPage", mLiveViewPager.getCurrentItem());
				editor.putInt("currPosition", currPosition);
				editor.putBoolean("isFullScreen", isFullScreen);
				editor.putInt("oldShowViews", oldShowViews);
				editor.commit();
			}
		}
	}

	/**
	 * winNum is used as an index into pageViews, i.e. a page number.
	 */
	public void refreshGridViewsAfterChangeWindowWidth(int winNum) {
		pageViews.get(winNum).requestLayout();
	}

	/**
	 * Snapshot of the selected slot, which must exist and be in use. The frame is grabbed on a
	 * worker thread while the database row is written at once, so the row does not wait for the
	 * file. The captured image is shown over the window and faded from alpha 1 to 0.1 over 300 ms,
	 * then hidden. Message 130 carrying currPosition follows one second later. Without an SD card
	 * only message 131 is posted.
	 */
	public void doSnapCapture(BeepManager mBeepManager) {
		final PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (mPlayVideoData == null || !mPlayVideoData.isUsed()) {
			return;
		}
		if (AppUtil.existSDCard()) {
			mBeepManager.playBeepSoundAndVibrate();
			final int dvrId = mPlayVideoData.getDvrId();
			final int channel = mPlayVideoData.getChannel();
			// The same generated name is used for the file path and the database row, which ties
			// the two together.
			String imagename = AppUtil.getMediaFileName("IMAGE", "");
			final String mCapturefilePath = ApplicationAttr.getSnapshotImageDir() + imagename;
			new Thread() {
				@Override
				public void run() {
					SCDevice.snapshot(dvrId, channel, mCapturefilePath, 0);
					super.run();
				}
			}.start();
			mDBhelper.savePicture(mPlayVideoData.getDeviceName(), channel, imagename);
			final VideoViewerLayout currViewDrager = getVideoViewerLayout(currPosition);
			currViewDrager.showImage();
			AlphaAnimation alphaAnimation = new AlphaAnimation(1.f, 0.1f);
			alphaAnimation.setAnimationListener(new Animation.AnimationListener() {

				@Override
				public void onAnimationStart(Animation arg0) {
				}

				@Override
				public void onAnimationRepeat(Animation arg0) {
				}

				@Override
				public void onAnimationEnd(Animation arg0) {
					currViewDrager.hideImage();
				}
			});
			alphaAnimation.setDuration(300);
			// The animation is attached to the overlay image view and started at once, and its end
			// listener hides the overlay again.
			currViewDrager.getShowImageView().setAnimation(alphaAnimation);
			alphaAnimation.start();
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 130;
				Bundle bundle = new Bundle();
				bundle.putInt("currPosition", currPosition);
				msg.setData(bundle);
				mHandler.sendMessageDelayed(msg, 1000);
			}
		} else {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(131);
			}
		}
	}

	/**
	 * Hides the snapshot overlay of the given slot.
	 */
	public void hideImageAfterSnapshot(int position) {
		VideoViewerLayout viewDrager = getVideoViewerLayout(position);
		viewDrager.hideImage();
	}

	/**
	 * Toggles recording on the selected slot, using its isRecording flag to choose start or stop.
	 * External storage must be mounted; otherwise only message 131 is posted. Unlike
	 * doSnapCapture, this method checks Environment state directly.
	 */
	public void doRecord() {
		final PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (!mPlayVideoData.isUsed() || mScDevice == null) {
			return;
		}
		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(131);
			}
		} else {
			if (!mPlayVideoData.isRecording()) {
				startRecord(mPlayVideoData);
			} else {
				stopRecord(mPlayVideoData);
			}
		}
	}

	/**
	 * The recording flag is set first, so stopRecord and itemPositionClick see it at once. Message
	 * 139 with arg1 1 and arg2 1 follows. A cover snapshot and the recording itself start on two
	 * separate threads: live mode uses liveStartRecord and playback uses playRecordStart. The
	 * database row links the video file name to the cover image name.
	 */
	private void startRecord(final PlayVideoData playVideoData) {
		playVideoData.setRecording(true);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = 1;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}
		String imagename = AppUtil.getMediaFileName("IMAGE", "");
		final String imagepath = ApplicationAttr.getSnapshotImageDir() + imagename;
		String videoname = AppUtil.getMediaFileName("VIDEO", "");
		final String videopath = ApplicationAttr.getRecordVideoDir() + videoname;
		new Thread() {
			@Override
			public void run() {
				SCDevice.snapshot(playVideoData.getDvrId(), playVideoData.getChannel(), imagepath, 0);
				super.run();
			}
		}.start();
		new Thread() {
			@Override
			public void run() {
				if (mPlayMode == 0) {
					mScDevice.liveStartRecord(playVideoData.getDvrId(), playVideoData.getChannel(), videopath);
				} else {
					mScDevice.playRecordStart(playVideoData.getDvrId(), playVideoData.getChannel(), videopath);
				}
				super.run();
			}
		}.start();
		mDBhelper.saveRecord(playVideoData.getDeviceName(), playVideoData.getChannel(),
				videoname, imagename);
	}

	/**
	 * Mirror of startRecord: clears the flag and posts message 139 with arg1 0 and arg2 1, then
	 * stops the recording on the calling thread through the mode-specific SDK call.
	 */
	public void stopRecord(PlayVideoData playVideoData) {
		playVideoData.setRecording(false);
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = 0;
			msg.arg2 = 1;
			mHandler.sendMessage(msg);
		}
		if (mPlayMode == 0) {
			mScDevice.liveStopRecord(playVideoData.getDvrId(), playVideoData.getChannel());
		} else {
			mScDevice.playRecordStop(playVideoData.getDvrId(), playVideoData.getChannel());
		}
	}

	/**
	 * Posts the same message 139 as the record methods, with the caller's arguments;
	 * itemPositionClick passes arg2 0.
	 */
	private void resetRecordBg(int isusing, int isUpdateCurr) {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 139;
			msg.arg1 = isusing;
			msg.arg2 = isUpdateCurr;
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Toggles the favourite entry for the device and channel of the selected slot: adding posts
	 * message 132 and removing posts message 149. An empty or missing slot does nothing.
	 */
	public void addViewToFavorite() {
		PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (mPlayVideoData == null || !mPlayVideoData.isUsed()) {
			return;
		}
		String devicename = mPlayVideoData.getDeviceName();
		int channelnumber = mPlayVideoData.getChannel();
		if (!mDBhelper.isFavorite(devicename, channelnumber)) {
			mDBhelper.saveFavorite(devicename, channelnumber);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(132);
			}
		} else {
			mDBhelper.deleteFavorite(devicename, channelnumber);
			if (mHandler != null) {
				mHandler.sendEmptyMessage(149);
			}
		}
	}

	/**
	 * If the selected slot is in use, stops its stream while keeping its device and channel, marks
	 * it paused and returns true. Otherwise it asks onViewStopDrag to play the device and channel
	 * still stored in the slot, and returns false.
	 */
	public boolean stopOrPlayOne() {
		com.dallatia.rxcam.viewdata.PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (mPlayVideoData.isUsed()) {
			stopPlayVideoView(currPosition, false, true, false);
			mPlayVideoData.setSingleFrame(false);
			mPlayVideoData.setPause(true);
			return true;
		} else {
			if (mPlayVideoData != null) {
				onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, currPosition, -1, true);
			}
		}
		return false;
	}

	/**
	 * Toggles the whole visible page. If no slot on the page is paused, every played and used slot
	 * on it is stopped (identity kept) and marked paused, and the method returns true. If any slot
	 * is paused, every played slot that is not in use is restarted, and the method returns false.
	 */
	public boolean stopOrPlayAll() {
		if (!isExistPauseVideoViewInCurrPage()) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (!(i >= currPageIndex && i < (currPageIndex + showViews))) {
					continue;
				}
				com.dallatia.rxcam.viewdata.PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPlayed() && mPlayVideoData.isUsed()) {
					stopPlayVideoView(i, false, true, false);
					mPlayVideoData.setSingleFrame(false);
					mPlayVideoData.setPause(true);
				}
			}
			return true;
		} else {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (!(i >= currPageIndex && i < (currPageIndex + showViews))) {
					continue;
				}
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (!mPlayVideoData.isUsed() && mPlayVideoData.isPlayed()) {
					onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, i, -1, true);
				}
			}
		}
		return false;
	}

	/**
	 * 停止所有回放:1)停止视频;2)重置data
	 */
	public void stopAllPlayVideoViews() {
		int winNum = 36;
		if (mPlayMode == 1) {
			winNum = 4;
		}
		// The synchronised group is stopped before any per-slot stop.
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		com.dallatia.rxcam.viewdata.PlayVideoData mPlayVideoData = null;
		for (int i = 0; i < winNum; i++) {
			mPlayVideoData = getPlayVideoData(i);
			if (mPlayVideoData.isUsed() || mPlayVideoData.isLoading() || mPlayVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);
			}
		}
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}

	/**
	 * Like stopAllPlayVideoViews but limited to slots whose dvrId matches. In playback mode every
	 * matching slot gets a default time bar, whether or not it was active.
	 */
	public void stopAllPlayVideoViewsInDev(int deviceId) {
		int winNum = 36;
		if (mPlayMode == 1) {
			winNum = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		}
		com.dallatia.rxcam.viewdata.PlayVideoData mPlayVideoData = null;
		for (int i = 0; i < winNum; i++) {
			mPlayVideoData = getPlayVideoData(i);
			if (deviceId != mPlayVideoData.getDvrId()) {
				continue;
			}
			if (mPlayVideoData.isUsed() || mPlayVideoData.isLoading() || mPlayVideoData.isPlayed()) {
				stopPlayVideoView(i, false, true, true);
			}
			if (mPlayMode == 1) {
				mTimeBarsLayout.buildDefaultTimeBarbyPos(i);
			}
		}
	}

	/**
	 * 停止所有视频,但不重置播放数据
	 */
	public void stopAllVideosNotResetData() {
		int winNum = 36;
		if (mPlayMode == 1) {
			winNum = 4;
			if (isSync) {
				mScDevice.stopPlaySync(true);
			}
		}
		com.dallatia.rxcam.viewdata.PlayVideoData mPlayVideoData = null;
		for (int i = 0; i < winNum; i++) {
			mPlayVideoData = getPlayVideoData(i);
			if (mPlayVideoData.isUsed() || mPlayVideoData.isLoading() || mPlayVideoData.isPlayed()) {
				// The arguments false, true, false stop the device stream (isResetVideo) without
				// wiping the slot data.
				stopPlayVideoView(i, false, true, false);
				mPlayVideoData.setSingleFrame(false);
				mPlayVideoData.setPause(true);
			}
			// In playback mode every one of the four time bars scrolls back, including inactive
			// ones.
			if (mPlayMode == 1) {
				mTimeBarsLayout.resetScollTo(i);
			}
		}
		if (mPlayMode == 1) {
			mTimeBarsLayout.setDateDefault();
			mTimeBarsLayout.buildTimeBar(-1, false);
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeAllUsingDatas();
		}
	}

	/**
	 * 回收所有通道
	 */
	public void exitStopAllPlayVideoViews() {
		int winNum = 36;
		if (mPlayMode == 1) {
			winNum = 4;
		}
		PlayVideoData mPlayVideoData = null;
		for (int i = 0; i < winNum; i++) {
			mPlayVideoData = getPlayVideoData(i);
			if (mPlayVideoData.isUsed() || mPlayVideoData.isLoading() || mPlayVideoData.isPlayed()) {
				if (mPlayMode == 0) {
					if (currPosition == i) {
						mScDevice.liveMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), -1);
					}
					mScDevice.liveStop(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel());
				} else {
					if (currPosition == i) {
						mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), -1);
					}
					if (isSync) {
						mScDevice.stopPlaySync(true);
					}
					mScDevice.playStop(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), isSync);
				}
			}
		}
	}

	/**
	 * 停止视频
	 */
	public boolean stopRelayPlayVideo(String devicename) {
		PlayVideoData mPlayVideoData_I = getPlayVideoData(currPosition);
		if (mPlayVideoData_I == null) {
			return false;
		}
		if (mPlayVideoData_I.isPlayed()) {
			mScDevice.playFF(mPlayVideoData_I.getDvrId(), mPlayVideoData_I.getChannel(), playSpeeds[4]);
			mPlayVideoData_I.setPlaySpeedIndex(4);
			mTimeBarsLayout.buildDefaultTimeBarbyPos(currPosition);
			stopPlayVideoView(currPosition, false, true, true);
			return true;
		}
		return false;
	}

	/**
	 * 停止视频
	 */
	public void stopPlayVideoView(int position, boolean isPush, boolean resetData, boolean isContinueComputRelay) {
		VideoViewerLayout viewDrager = getVideoViewerLayout(position);
		PlayVideoData mPlayVideoData = getPlayVideoData(position);
		// Rendering stops before any state changes, so the viewer stops drawing a stream that is
		// about to close.
		viewDrager.getVideoViewer().stopRefresh(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel());
		if (isPush) {
			viewDrager.pushVideoViewer();
		}
		resetLiveMiniView(position, resetData, isContinueComputRelay, false);
	}

	/**
	 * 停止这一路播放
	 */
	private void resetLiveMiniView(int position, boolean isResetVideo, boolean isResetData, boolean isContinueComputRelay) {
		PlayVideoData mPlayVideoData = getPlayVideoData(position);
		if (mPlayVideoData != null) {
			mPlayVideoData.setPlaySuccessful(false);
		}
		if (mPlayVideoData == null || !(mPlayVideoData.isUsed() || mPlayVideoData.isLoading() || mPlayVideoData.isPlayed())) {
			return;
		}
		if (currPosition == position) {
			if (mPlayMode == 0) {
				mScDevice.liveMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), -1);
			} else {
				mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), -1);
			}
		}
		// A count of 1 means this slot is the only one holding the device name, so the relay timer
		// is tied to it alone.
		if (getLiveMiniViewByName(mPlayVideoData.getDeviceName()) == 1) {
			EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(mPlayVideoData.getDeviceName());
			if (mEyeHomeDevice != null) {
				// 中继连接时移除停止定时器
				if (mEyeHomeDevice.isUseDDNSid() && mEyeHomeDevice.getLoginType() == 1) {
					if (mEyeHomeDevice.getConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
						removeRelayPlayTimerTask(mEyeHomeDevice.getDdnsid());
					}
				}
			}
		}
		if (mPlayVideoData.isRecording()) {
			stopRecord(mPlayVideoData);
		}
		// Playback stop passes isSync, so the SDK knows whether the channel belongs to the
		// synchronised group.
		if (isResetVideo && (mPlayVideoData.isUsed() || mPlayVideoData.isLoading() || mPlayVideoData.isPlayed())) {
			if (mPlayMode == 0) {
				mScDevice.liveStop(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel());
			} else {
				mScDevice.playStop(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), isSync);
			}
		}
		if (mExpandableListAdapter != null) {
			mExpandableListAdapter.removeInUsingData(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel());
		}

		// Wiping restores the defaults: name "", dvrId, channel, stream types and position -1,
		// dates 0, speed index 4. After that, the dvrId/channel/flag lookups no longer find this
		// slot.
		if (isResetData) {
			mPlayVideoData.setDeviceName("");
			mPlayVideoData.setDvrId(-1);
			mPlayVideoData.setChannel(-1);
			mPlayVideoData.setOldDvrId(-1);
			mPlayVideoData.setOldChannel(-1);
			mPlayVideoData.setStop(true);
			mPlayVideoData.setPlayed(false);
			mPlayVideoData.setUsed(false);
			mPlayVideoData.setLoading(false);
			mPlayVideoData.setRecording(false);
			mPlayVideoData.setPause(false);
			mPlayVideoData.setSingleFrame(false);
			mPlayVideoData.setYear(0);
			mPlayVideoData.setMonth(0);
			mPlayVideoData.setDay(0);
			mPlayVideoData.setOldYear(0);
			mPlayVideoData.setOldMonth(0);
			mPlayVideoData.setOldDay(0);
			mPlayVideoData.setSearchChannelObjects(null);
			mPlayVideoData.setStreamType(-1);
			mPlayVideoData.setOldStreamType(-1);
			mPlayVideoData.setPosition(-1);
			mPlayVideoData.setProgressDrag(false);
			mPlayVideoData.setPlaySpeedIndex(4);
			mPlayVideoData.setPush(false);
		} else {
			// With isContinueComputRelay true the used, loading and stopped flags stay as they
			// were, which processPlayVideoViewFail uses to keep a slot loading while it retries.
			if (!isContinueComputRelay) {
				mPlayVideoData.setStop(true);
				mPlayVideoData.setUsed(false);
				mPlayVideoData.setLoading(false);
			}
			mPlayVideoData.setRecording(false);
			mPlayVideoData.setPlaySpeedIndex(4);
			mPlayVideoData.setPush(false);
		}

		mPlayVideoData.setPlaySuccessful(false);
		mPlayVideoData.setNotOnlyShowTime(true);
		if (mPlayVideoData.isReopen()) {
			mPlayVideoData.setReopen(false);
		}
	}

	/**
	 * Restarts the selected slot with the same device and channel but the requested stream type.
	 * oldStreamType is written only after the restart has been requested.
	 */
	public void selectPlayVideoType(int streamType) {
		PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
		if (mPlayVideoData != null && mPlayVideoData.isUsed()) {
			onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, currPosition, streamType, true);
			mPlayVideoData.setOldStreamType(streamType);
		}
	}

	/**
	 * 刷新界面
	 */
	public void selectedModeAndRefreshViews(int windowNumber, boolean isRefreshAll, boolean isFullScreen,
			boolean isImmedia) {
		boolean prev_isFullScreen = this.isFullScreen;
		// Already at a single window and asked for one again immediately: only the full-screen
		// flag changes and the visible slots are refreshed, with no relayout.
		if (isImmedia && showViews == 1 && windowNumber == 1) {
			oldShowViews = showViews;
			this.isFullScreen = isFullScreen;
			stopNotCurrPageVideoViews(isImmedia, prev_isFullScreen);
			return;
		}
		oldShowViews = showViews;
		showViews = windowNumber;
		// A full refresh back to a single non-full-screen window also makes oldShowViews 1, so
		// getOldShowViews reports no earlier layout.
		if (isRefreshAll && !isFullScreen && windowNumber == 1) {
			oldShowViews = showViews;
		}
		this.isFullScreen = isFullScreen;
		if (mPlayMode == 0) {
			if (windowNumber == 1) {
				pages = (int) Math.ceil(36.0F / windowNumber);
			} else {
				pages = (int) Math.ceil(32.0F / getOnePageWindowNum(windowNumber));
			}
			totalViews = pages * windowNumber;
			oldPage = currPage = currPosition / windowNumber;
			currPageIndex = currPage * windowNumber;
		} else {
			if (windowNumber == 1) {
				pages = 4;
			} else {
				pages = 1;
			}
			totalViews = 4;
			oldPage = currPage = currPosition / windowNumber;
			currPageIndex = currPage * windowNumber;
		}

		// The pages are rebuilt for the new count before setCurrentItem, so the target page exists
		// when the pager jumps to it.
		mLiveViewPageAdapter.resetViewPage(windowNumber);
		mLiveViewPageAdapter.notifyDataSetChanged();

		/**** 跳转当前界面 ****/
		mLiveViewPager.setCurrentItem(currPage);

		// With isRefreshAll false, streams are left alone; the resume and replay paths pass false
		// and then start their own slots.
		if (isRefreshAll) {
			stopNotCurrPageVideoViews(isImmedia, prev_isFullScreen);
		}
	}

	// 处理非当前视频播放
	private void stopNotCurrPageVideoViews(boolean isImmedia, boolean prev_isFullScreen) {
		if (mPlayMode == 0) {
			progressCurrPagePlayVideo(isImmedia, prev_isFullScreen);
		} else {
			progressCurrPagePlayVideo(isImmedia, prev_isFullScreen);
		}
	}

	/**
	 * Visits slot indexes 0 to 35. Visible slots that hold a channel but were stopped without a
	 * user pause (played, stopped, not used, not paused) restart with their last stream type.
	 * Slots off the visible page that are still in use stop with their identity kept, so only the
	 * visible page streams.
	 */
	private void progressCurrPagePlayVideo(boolean isImmedia, boolean prev_isFullScreen) {
		for (int i = 0; i < 36; i++) {
			// 刷新显示当前屏幕下的视频
			if (i >= currPageIndex && i < (currPageIndex + showViews)) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (!mPlayVideoData.isUsed() && !mPlayVideoData.isPause() && mPlayVideoData.isStop()
						&& mPlayVideoData.isPlayed()) {
					int streamType = mPlayVideoData.getStreamType();
					onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, i, streamType, true);
				}
			}
			// 停止不是当前屏幕下的视频
			if (i < currPageIndex || i >= (currPageIndex + showViews)) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isUsed()) {
					stopPlayVideoView(i, false, true, false);
				}
			}
		}
	}

	/**
	 * Stops every playback slot while keeping its data, then restarts only the selected slot
	 * through the synchronised path. Full screen forces stream type 0.
	 */
	private void progressCurrPagePlaybackPlayVideo() {
		stopAllVideosNotResetData();
		PlayVideoData mPlayVideoData_I = mPlayVideoDataList.get(currPosition);
		if (!mPlayVideoData_I.isUsed() && mPlayVideoData_I.isPlayed()) {
			int streamType = mPlayVideoData_I.getStreamType();
			if (isFullScreen) {
				streamType = 0;
			}
			onViewStopDragSync(mPlayVideoData_I.getDeviceName(), mPlayVideoData_I.getChannel(), 1, currPosition,
					streamType, true);
		}
	}

	/**
	 * Moves one page forward only if the next page exists and differs from currPage. currPageIndex
	 * is then read from that page's layout; the page listener reacts to the same change.
	 */
	public void gotoNextPage() {
		int tmp = mLiveViewPager.getCurrentItem() + 1;
		if (tmp < pages && currPage != tmp) {
			mLiveViewPager.setCurrentItem(tmp);
			MultiViewLayout currMultiViewLayout = pageViews.get(tmp);
			currPageIndex = currMultiViewLayout.getCurrPageIndex();
			currPage = tmp;
		}
	}

	/**
	 * Mirror of gotoNextPage that moves one page back, stopping at page 0.
	 */
	public void gotoPrePage() {
		int tmp = mLiveViewPager.getCurrentItem() - 1;
		if (tmp >= 0 && currPage != tmp) {
			mLiveViewPager.setCurrentItem(tmp);
			MultiViewLayout currMultiViewLayout = pageViews.get(tmp);
			currPageIndex = currMultiViewLayout.getCurrPageIndex();
			currPage = tmp;
		}
	}

	/**
	 * True when the selected slot currently has a live or playing stream.
	 */
	public boolean isUseCurrVideoView() {
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
			if (mPlayVideoData != null && mPlayVideoData.isUsed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any slot on the visible page is paused; stopOrPlayAll uses it to decide between
	 * stopping and resuming.
	 */
	public boolean isExistPauseVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (!(i >= currPageIndex && i < (currPageIndex + showViews))) {
					continue;
				}
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData != null && mPlayVideoData.isPause()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * True when the selected slot holds a channel, even if that channel is stopped.
	 */
	public boolean isPlayedCurrVideoView() {
		if (mPlayVideoDataList != null && mPlayVideoDataList.size() > 0) {
			PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
			if (mPlayVideoData != null && mPlayVideoData.isPlayed()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True if any slot on the visible page holds a channel.
	 */
	public boolean isExistPlayedVideoViewInCurrPage() {
		if (mPlayVideoDataList != null) {
			int size = mPlayVideoDataList.size();
			for (int i = 0; i < size; i++) {
				if (!(i >= currPageIndex && i < (currPageIndex + showViews))) {
					continue;
				}
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData != null && mPlayVideoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * 点击grid播放一路
	 * 
	 * @param currPosition
	 */
	public void itemPositionClick(int currPosition) {
		currPage = mLiveViewPager.getCurrentItem();
		MultiViewLayout curr_mMultiViewLayout = pageViews.get(currPage);
		oldCurrPosition = this.currPosition;
		currPageIndex = curr_mMultiViewLayout.getCurrPageIndex();
		this.currPosition = currPosition;
		setSelectedVideoViewsBGColor();
		if (oldCurrPosition != this.currPosition) {
			PlayVideoData mPlayVideoData = mPlayVideoDataList.get(oldCurrPosition);
			if (mPlayVideoData.isUsed() && mPlayVideoData.isPlayed()) {
				if (mPlayMode == 0) {
					mScDevice.liveMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), -1);
				} else {
					if (isOpenAudio) {
						mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), -1);
					}
				}
			}
			mPlayVideoData = mPlayVideoDataList.get(this.currPosition);
			if (mPlayVideoData.isRecording()) {
				resetRecordBg(1, 0);
			} else {
				resetRecordBg(0, 0);
			}
			if (mPlayVideoData.isUsed()) {
				if (mPlayMode == 0) {
					int isQuiet = LiveFragment.isOpenAudio ? 0 : -1;
					mScDevice.liveMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), isQuiet);
				} else {
					if (isOpenAudio) {
						mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 0);
					}
				}
			}
		}
		// The device-list highlight and the selection message are sent even when the same slot is
		// clicked again: 216 in playback, 145 in live mode, with the slot index in arg1.
		PlayVideoData mPlayVideoData = mPlayVideoDataList.get(this.currPosition);
		if (mPlayVideoData.isUsed()) {
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.setSelectPosition(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel());
			}
		}
		if (mPlayMode == 1) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(216, this.currPosition, 0);
				mHandler.sendMessage(msg);
			}
		} else {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage(145, this.currPosition, 0);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * The old window gets setBgColor(true) and the new one setBgColor(false). If both are the same
	 * slot, the later false call wins and the slot stays marked as current.
	 */
	public void setSelectedVideoViewsBGColor() {
		VideoViewerLayout oldViewDrager = (VideoViewerLayout) mDragGridViewAdapter.getItem(oldCurrPosition);
		oldViewDrager.setBgColor(true);
		VideoViewerLayout currViewDrager = (VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition);
		currViewDrager.setBgColor(false);
	}

	/**
	 * Selects the first in-use slot that shows this device name and channel; if none matches, the
	 * selection stays as it is.
	 */
	public void selectDeviceItemBGColor(String devicename, int channelnumber) {
		int size = mPlayVideoDataList.size();
		for (int i = 0; i < size; i++) {
			PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
			if (mPlayVideoData.isUsed() && devicename.equals(mPlayVideoData.getDeviceName())
					&& channelnumber == mPlayVideoData.getChannel()) {
				itemPositionClick(i);
				break;
			}
		}
	}

	/**
	 * 拖动刷新
	 * 
	 * @param isExchange
	 * @param count
	 * @return
	 */
	public int onViewDragging(boolean isExchange, int count) {
		if (isExchange) {
			int newNums = 4;
			if (mPlayMode == 0) {
				if (0 <= count && count <= 4) {
					newNums = 4;
				} else if (4 < count && count <= 9) {
					newNums = 9;
				} else if (count > 9) {
					newNums = 16;
				} else {
					newNums = 1;
				}
			}
			if (showViews != newNums) {
				selectedModeAndRefreshViews(newNums, true, false, false);
			}
		} else {
			int empty_count = getUsedMiniViewCounts();
			// Growth steps in live mode: 4 becomes 9, 9 becomes 16, and any other count (such as
			// 16) becomes 1. A single window becomes 4, and playback always goes to 4. For
			// example, 4 windows all in use switch to 9.
			if (showViews != 36 && showViews == empty_count) {
				int newNums = 4;
				if (mPlayMode == 0 && showViews != 1) {
					if (showViews == 4) {
						newNums = 9;
					} else if (showViews == 9) {
						newNums = 16;
					} else {
						newNums = 1;
					}
				}
				if (showViews != newNums) {
					selectedModeAndRefreshViews(newNums, true, false, false);
				}
			}
		}
		return showViews;
	}

	/**
	 * 同步回放
	 * 
	 * @param devicename
	 * @param channelNumber
	 * @param windownumber
	 * @param startWindownumber
	 * @param pushType
	 * @param isNotOnlyShowTime
	 */
	public void onViewStopDragSync(String devicename, int channelNumber, int windownumber, int startWindownumber,
			int pushType, boolean isNotOnlyShowTime) {
		EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		if (!mEyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (windownumber == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = startWindownumber;
					mHandler.sendMessage(msg);
				} else if (windownumber > 1) {
					for (int i = 0; i < windownumber; i++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 147;
						// For several windows the failure targets are currPageIndex + i, not
						// startWindownumber.
						msg.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg);
					}
				}
			}
			return;
		}

		/**** 同步回放 ****/
		if (isSync && windownumber == 1) {
			// Frees any other slot already showing this channel before it is assigned here.
			stopExistLiveMiniView(devicename, channelNumber, startWindownumber);
			setPlayVideoData(devicename, mEyeHomeDevice.getDvrId(), channelNumber, startWindownumber, isNotOnlyShowTime);
			setCountSyncPlay(getAllVideoViewPlayedCount());
			// stopPlayVideo(false) under isSync stops all four slots, keeps their identity and
			// marks them paused; the loop below clears pause again before restarting.
			stopPlayVideo(false);
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.removeAllUsingDatas();
			}
			int windowNumber = 4;
			for (int i = 0; i < windowNumber; i++) {
				PlayVideoData playVideoData2 = mPlayVideoDataList.get(i);
				if (playVideoData2.isPlayed()) {
					playVideoData2.setPause(false);
					playVideoData2.setProgressDrag(false);
					playVideoData2.setProgressDragRun(false);
					onViewStopDrag(playVideoData2.getDeviceName(), playVideoData2.getChannel(), 1, i, -1, isNotOnlyShowTime);
				}
			}
		}
	}

	/**
	 * Main entry for starting channels in windows. An unknown or logged-out device only produces
	 * message 147 for each target slot. Full requests (isNotOnlyShowTime) prepare each target
	 * slot: loading, drag flags cleared, playCount 10, a "request start play" tip. Time-only
	 * requests skip that step. Both go on to playVoide.
	 */
	public void onViewStopDrag(String devicename, int channelNumber, int windownumber, int startWindownumber,
			int streamType, boolean isNotOnlyShowTime) {
		EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		if (mEyeHomeDevice == null || !mEyeHomeDevice.isLogined()) {
			if (mHandler != null) {
				if (windownumber == 1) {
					Message msg = mHandler.obtainMessage();
					msg.what = 147;
					msg.arg1 = startWindownumber;
					mHandler.sendMessage(msg);
				} else if (windownumber > 1) {
					for (int i = 0; i < windownumber; i++) {
						Message msg = mHandler.obtainMessage();
						msg.what = 147;
						msg.arg1 = currPageIndex + i;
						mHandler.sendMessage(msg);
					}
				}
			}
			return;
		}

		if (isNotOnlyShowTime) {
			int winNum = windownumber;
			if (mPlayMode == 0) {
				// The window count is capped at the slot count of the mode: 36 in live mode, 4 in
				// playback.
				if (winNum > 36) {
					winNum = 36;
				}
			} else {
				if (winNum > 4) {
					winNum = 4;
				}
			}
			PlayVideoData mPlayVideoData = null;
			for (int i = 0; i < winNum; i++) {
				int position;
				int channel;
				if (winNum == 1) {
					mPlayVideoData = getPlayVideoData(startWindownumber);

					// Before reuse, any other slot showing this device and channel is stopped,
					// except when the target is reopening or previously held a time-only request.
					if (mPlayVideoData != null && !mPlayVideoData.isReopen() && mPlayVideoData.isNotOnlyShowTime()
							&& winNum == 1) {
						stopExistLiveMiniView(devicename, channelNumber, startWindownumber);
					}
					position = startWindownumber;
					channel = channelNumber;
				} else {
					position = currPageIndex + i;
					mPlayVideoData = getPlayVideoData(position);
					// In multi-window mode slot currPageIndex + i always gets channel i, so
					// channelNumber is not used on this path.
					channel = i;
				}
				mPlayVideoData.setPush(false);
				// playCount 10 is the number of large time jumps refreshTimeBarsTimeForEachSec
				// tolerates before it accepts the jump as the new play time.
				mPlayVideoData.setPlayCount(10);
				mPlayVideoData.setLoading(true);
				mPlayVideoData.setDragingTimeBar(false);
				mPlayVideoData.setProgressDrag(false);
				mPlayVideoData.setProgressDragRun(false);
				mPlayVideoData.setPlaySuccessful(false);
				// The channel is shown 1-based: channel index 2 appears as "... 3 ..." between the
				// channel and request-start-play resource strings.
				String tip = devicename + " " + mContext.getString(R.string.channel) + " " + (channel + 1) + " "
						+ mContext.getString(R.string.request_start_play);
				VideoViewerLayout viewDrager = getVideoViewerLayout(position);
				viewDrager.getVideoViewer().loadingRefresh(-1, -1, tip);
			}

			if (windownumber > 1) {
				if (isSync) {
					mScDevice.stopPlaySync(true);
				}
				// Multi-window requests stop and wipe played, full-play slots from index
				// windownumber up to 35, and clear the device list's in-use marks.
				for (int k = windownumber; k < 36; k++) {
					PlayVideoData mTmpPlayVideoData_I = getPlayVideoData(k);
					if (mTmpPlayVideoData_I != null && mTmpPlayVideoData_I.isPlayed()
							&& mTmpPlayVideoData_I.isNotOnlyShowTime()) {
						stopPlayVideoView(k, false, true, true);
					}
				}
				if (mExpandableListAdapter != null) {
					mExpandableListAdapter.removeAllUsingDatas();
				}
			}

			// The capped count is passed on, so playVoide never starts more channels than the mode
			// has slots.
			playVoide(devicename, channelNumber, winNum, startWindownumber, streamType, isNotOnlyShowTime);
		} else {
			playVoide(devicename, channelNumber, windownumber, startWindownumber, streamType, isNotOnlyShowTime);
		}
	}

	/**
	 * Jumps to page 0 unless currPage already is 0.
	 */
	public void resetCurrViewPage() {
		if (currPage != 0) {
			mLiveViewPager.setCurrentItem(0);
		}
	}

	/**
	 * PTZ permission check for the selected slot, made only while its page is scaled to a single
	 * window. User rights are re-read from the device: UserPreview 0 posts 106 and returns false.
	 * Otherwise the stored rights decide through AppUtil.checkChannelRight on PreviewChannel; a
	 * denied channel posts 107. An unused slot or a page that is not full screen returns false
	 * with no message.
	 */
	public boolean checkChannelAuthorizedInPTZ() {
		PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
		if (!mPlayVideoData.isUsed())
			return false;

		MultiViewLayout curr_mMultiViewLayout = getCurrMultiViewLayout();
		if (curr_mMultiViewLayout != null && curr_mMultiViewLayout.isScaledToFull && currPosition != -1) {

			EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(mPlayVideoData.getDeviceName());
			UserRightParam rightParam = getUsrRight(mPlayVideoData.getDvrId());
			if (rightParam != null) {
				mEyeHomeDevice.setUsrRight(rightParam);
				if (rightParam.UserPreview == 0) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(106);
					}
					return false;
				}
			}
			if (mEyeHomeDevice.getUsrRight() != null
					&& AppUtil.checkChannelRight(mEyeHomeDevice.getUsrRight().PreviewChannel, mPlayVideoData.getChannel())) {
				return true;
			}
			if (mHandler != null) {
				mHandler.sendEmptyMessage(107);
			}
		}
		return false;
	}

	/**
	 * Forwards a PTZ button to the controller for the selected slot's dvrId and channel, with
	 * value1 and value2 passed through unchanged. Button ids not listed here do nothing.
	 */
	public void operateDirection(int buttonid, int value1, int value2) {
		PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (mPlayVideoData == null || !mPlayVideoData.isUsed()) {
			return;
		}
		int id = mPlayVideoData.getDvrId();
		int channelNumber = mPlayVideoData.getChannel();
		if (buttonid == R.id.ptz_tool_zoom_down) {
			mPtzController.cameraZoomout(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_zoom_up) {
			mPtzController.cameraZoomin(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_focus_down) {
			mPtzController.cameraFocusFar(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_focus_up) {
			mPtzController.cameraFocusNear(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_iris_down) {
			mPtzController.cameraIrisClose(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_iris_up) {
			mPtzController.cameraIrisOpen(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_right) {
			mPtzController.directionRight(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_right_down) {
			mPtzController.directionRightDown(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_right_up) {
			mPtzController.directionRightUp(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_left) {
			mPtzController.directionLeft(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_left_down) {
			mPtzController.directionLeftDown(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_left_up) {
			mPtzController.directionLeftUp(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_down) {
			mPtzController.directionDown(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_arrow_up) {
			mPtzController.directionUp(id, channelNumber, value1, value2);
		} else if (buttonid == R.id.ptz_tool_revolve_imageview) {
			mPtzController.directionAutoScan(id, channelNumber, value1, value2);
		}
	}

	public void operatePrePoint(int buttonid, String string, int value1, int value2) {
		PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (mPlayVideoData == null || !mPlayVideoData.isUsed()) {
			return;
		}
		int id = mPlayVideoData.getDvrId();
		int channelNumber = mPlayVideoData.getChannel();
		// The set and call buttons make the same presetPoint call; the button id itself is not
		// forwarded.
		if (buttonid == R.id.ptz_tool_set || buttonid == R.id.ptz_tool_call) {
			mPtzController.presetPoint(id, channelNumber, string, value1, value2);
		}
	}

	/**
	 * Returns a fresh UserRightParam filled by the device, or null when the SDK reports a negative
	 * result or when mScDevice has not been set.
	 */
	public UserRightParam getUsrRight(int dvrId) {
		UserRightParam rightParam = null;
		if (mScDevice != null) {
			rightParam = new UserRightParam();
			if (mScDevice.getUserRight(dvrId, rightParam) < 0) {
				return null;
			}
		}
		return rightParam;
	}

	// 播放视频
	private void playVoide(String devicename, int channelNumber, int count, int startwindow, int streamType,
			boolean isNotOnlyShowTime) {
		EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		int dvrId = mEyeHomeDevice.getDvrId();
		if (dvrId <= 0) {
			return;
		}
		if (checkUpdataPasswd(devicename, channelNumber, count, startwindow, mEyeHomeDevice, dvrId, isNotOnlyShowTime)) {
			return;
		}
		/**** 单屏播放一个视频 ****/
		if (count == 1) {
			startPlayVideo(devicename, channelNumber, startwindow, dvrId, mEyeHomeDevice, streamType,
					isNotOnlyShowTime);
		} else if (count > 1) {
			for (int i = 0; i < count; i++) {
				startPlayVideo(devicename, i, i + currPageIndex, dvrId, mEyeHomeDevice, streamType, isNotOnlyShowTime);
			}
		}
	}

	/**
	 * Rounds a window count up to a supported page layout: 0–1 gives 1, 2–4 give 4, 5–6 give 6,
	 * 7–8 give 8, 9 gives 9, 10–16 give 16, and above 16 gives 36. For example, 5 becomes 6.
	 * Negative values pass through unchanged.
	 */
	private int getOnePageWindowNum(int winTotalNum) {
		if (winTotalNum >= 0 && winTotalNum < 2) {
			winTotalNum = 1;
		} else if (1 < winTotalNum && winTotalNum < 5) {
			winTotalNum = 4;
		} else if (4 < winTotalNum && winTotalNum < 7) {
			winTotalNum = 6;
		} else if (6 < winTotalNum && winTotalNum <= 8) {
			winTotalNum = 8;
		} else if (8 < winTotalNum && winTotalNum <= 9) {
			winTotalNum = 9;
		} else if (winTotalNum > 9 && winTotalNum <= 16) {
			winTotalNum = 16;
		} else if (winTotalNum > 16) {
			winTotalNum = 36;
		}
		return winTotalNum;
	}

	private boolean checkUpdataPasswd(String devicename, int channelNumber, int count, int startwindow,
			EyeHomeDevice mEyeHomeDevice, int dvrId, boolean isNotOnlyShowTime) {
		return false;
	}

	/**
	 * Starts one channel in slot liveminiview. The slot's old device-list mark is dropped, and the
	 * user rights are read up to ten times while they come back null. Without preview rights (106)
	 * or without rights to this channel (107), the slot is cleared without a device stop call and
	 * one fewer synchronised slot is expected.
	 */
	private void startPlayVideo(String devicename, int channelNumber, int liveminiview, int dvrId,
			final EyeHomeDevice mEyeHomeDevice, int streamType, boolean isNotOnlyShowTime) {
		final PlayVideoData mPlayVideoData = getPlayVideoData(liveminiview);
		if (mPlayVideoData.isUsed() && mExpandableListAdapter != null) {
			mExpandableListAdapter.removeInUsingData(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel());
		}
		UserRightParam rightParam = getUsrRight(dvrId);
		for (int i = 0; i != 10; i++) {
			if (rightParam != null) {
				mEyeHomeDevice.setUsrRight(rightParam);
				int isRight = (rightParam.UserPreview == 0) ? 0 : 1;
				if (isRight == 0) {
					stopPlayVideoView(liveminiview, false, false, true);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(106);
					}
					if (isSync) {
						countSyncPlay--;
					}
					// Counting a refused slot out and calling playSync lets the remaining
					// synchronised slots start without waiting for this one.
					playSync(isNotOnlyShowTime);
					return;
				} else {

					if (!AppUtil.checkChannelRight(mEyeHomeDevice.getUsrRight().PreviewChannel, channelNumber)) {
						stopPlayVideoView(liveminiview, false, false, true);
						if (mHandler != null) {
							mHandler.sendEmptyMessage(107);
						}
						if (isSync) {
							countSyncPlay--;
						}
						playSync(isNotOnlyShowTime);
						return;
					}
				}
				// A full start into the selected slot first ends its recording, then closes the
				// stream the slot had before, so one slot never feeds two streams.
				if (isNotOnlyShowTime && currPosition == liveminiview && mPlayVideoData.isRecording()) {
					stopRecord(mPlayVideoData);
				}
				if (isNotOnlyShowTime && mPlayVideoData.isUsed()) {
					if (mPlayMode == 0) {
						mScDevice.liveStop(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel());
					} else {
						mScDevice.playStop(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), isSync);
					}
				}
				setPlayVideoData(devicename, dvrId, channelNumber, liveminiview, isNotOnlyShowTime);
				// A pending push applies only to a full start into slot 0; isPush is cleared here
				// so it is used once, and searchDayDetail later reads the slot's push flag for the
				// start time.
				if (isNotOnlyShowTime && liveminiview == 0 && isPush) {
					mPlayVideoData.setPush(true);
					isPush = false;
				}

				final int dvrID = dvrId;
				final int chan = channelNumber;
				final int pos = liveminiview;
				final boolean isNotOnlyShowTime_I = isNotOnlyShowTime;
				final int streamType_I = streamType;
				new Thread() {

					@Override
					public void run() {
						int type = -1;
						LoginRsp mLoginRsp = mEyeHomeDevice.getLoginRsp();
						if (mLoginRsp != null) {
							type = AppUtil.getDeviceType(mEyeHomeDevice);
						}
						int reTryCount = 0;
						// Up to ten attempts. If the device is logged in and in live mode, the
						// stream starts with a new flag; types 1 and 6 with an empty
						// channel-status list use up an attempt at once without waiting. In
						// playback, message 214 for the slot is posted after one second. If the
						// device is not logged in but the slot is still used, the thread waits 500
						// ms, so a device that never logs in fails after about 5 s with message
						// 147.
						while (true) {
							if (reTryCount == 10) {
								// 重试次数用完,通知播放失败
								if (isNotOnlyShowTime_I && mHandler != null) {
									Message msg0_I = mHandler.obtainMessage();
									msg0_I.what = 147;
									msg0_I.arg1 = pos;
									mHandler.sendMessage(msg0_I);
									if (isSync) {
										countSyncPlay--;
									}
									playSync(isNotOnlyShowTime_I);
								}
								break;
							}
							reTryCount++;
							if (mEyeHomeDevice.isLogined()) {
								if (mPlayMode == 0) {
									if (type == -1) {
										type = AppUtil.getDeviceType(mEyeHomeDevice);
									}
									if ((type == 6 || type == 1) && mEyeHomeDevice.getChnStatusList().size() <= 0) {
										continue;
									}
									// The new flag goes into the slot before liveStart, so the
									// callbacks of this start match the slot, and callbacks of any
									// earlier start of the same channel no longer do.
									mPlayVideoData.setFlag(System.currentTimeMillis());
									int streamType_II = streamType_I;// 预览的码流
									// -1 means no stream type was requested, so
									// getDefaultSupportStream picks one for the device type and
									// channel.
									if (streamType_II == -1) {
										streamType_II = getDefaultSupportStream(mEyeHomeDevice, chan);
									}
									mScDevice.liveStart(dvrID, chan, streamType_II, mPlayVideoData.getFlag());
									mPlayVideoData.setStreamType(streamType_II);
								} else {
									if (mHandler != null) {
										Message msg = mHandler.obtainMessage();
										msg.what = 214;
										msg.arg1 = pos;
										mHandler.sendMessageDelayed(msg, 1000);
									}
								}
							} else if (mPlayVideoData.isUsed()) {
								// 等待设备登录后重试
								try {
									Thread.sleep(500);
								} catch (InterruptedException e) {
								}
								continue;
							}
							break;
						}
						super.run();
					}

				}.start();
				return;
			} else {
				// Rights were not readable this time, so they are read again for the next attempt.
				rightParam = getUsrRight(dvrId);
			}
		}
		// 多次获取用户权限失败
		if (isNotOnlyShowTime && mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 147;
			msg.arg1 = liveminiview;
			mHandler.sendMessage(msg);
		}
		if (isSync) {
			countSyncPlay--;
		}
		playSync(isNotOnlyShowTime);
	}

	/**
	 * Moves the slot to a new date: the current date goes into the old* fields, the new date is
	 * set, and a new flag is stamped before the day search is sent. The later day-search callback
	 * carries this flag, and searchDayDetail compares it with the slot. 255 is passed unchanged,
	 * and the sub-stream argument is 1 when AppUtil reports a sub stream.
	 */
	public void searchDay(int pos, int year, int month, int day) {
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		mPlayVideoData.setOldYear(mPlayVideoData.getYear());
		mPlayVideoData.setOldMonth(mPlayVideoData.getMonth());
		mPlayVideoData.setOldDay(mPlayVideoData.getDay());
		mPlayVideoData.setYear(year);
		mPlayVideoData.setMonth(month);
		mPlayVideoData.setDay(day);
		mPlayVideoData.setFlag(System.currentTimeMillis());
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(mPlayVideoData.getDvrId());
		boolean isSubStream = AppUtil.checkHasSubStreamType(eyeHomeDevice);
		mScDevice.searchDay(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), year, month, day,
				255, mPlayVideoData.getFlag(), isSubStream ? 1 : 0);
	}

	/**
	 * Handles a failed start. The slot is found by dvrId, channel and flag, so failures from an
	 * older start are ignored. The request tip is shown again, loading is set to isContinus, and
	 * the slot is reset without a device stop and without a wipe. With isContinus true its used,
	 * loading and stopped flags are kept, so it stays in the loading state; with false it becomes
	 * stopped and unused.
	 */
	public void processPlayVideoViewFail(com.dallatia.rxcam.viewdata.PlayVideoData playVideoData, boolean isContinus) {
		int selpos = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
		if (selpos == -1) {
			return;
		}
		com.dallatia.rxcam.viewdata.PlayVideoData getPlayVideoData = getPlayVideoData(selpos);
		VideoViewerLayout viewDrager = getVideoViewerLayout(selpos);
		String devicename = getPlayVideoData.getDeviceName();
		String tip = devicename + " " + mContext.getString(R.string.channel) + " "
				+ (playVideoData.getChannel() + 1) + " "
				+ mContext.getString(R.string.request_start_play);
		getPlayVideoData.setLoading(isContinus);
		viewDrager.getVideoViewer().loadingRefresh(playVideoData.getDvrId(), playVideoData.getChannel(), tip);
		resetLiveMiniView(selpos, false, false, isContinus);
	}

	/**
	 * Acts only on the first success of a used slot, so repeated success callbacks do not redraw
	 * it. The selected window gets audio 0 or -1, following isOpenAudio in playback (playMute) and
	 * LiveFragment.isOpenAudio in live mode (liveMute).
	 */
	public void processPlayVideoViewSuccessful(PlayVideoData _playVideoData) {
		int selpos = getPlayVideoDataPos(_playVideoData.getDvrId(), _playVideoData.getChannel(), _playVideoData.getFlag());
		if (selpos == -1) {
			return;
		}
		PlayVideoData mPlayVideoData = getPlayVideoData(selpos);
		if (mPlayVideoData.isUsed() && !mPlayVideoData.isPlaySuccessful()) {
			VideoViewerLayout viewDrager = null;
			mPlayVideoData.setPlaySuccessful(true);
			if (mPlayVideoData != null) {
				viewDrager = getVideoViewerLayout(selpos);
				if (selpos == currPosition) {
					int isQuiet = (mPlayMode != 0 ? isOpenAudio : LiveFragment.isOpenAudio) ? 0 : -1;
					if (mPlayMode == 0) {
						mScDevice.liveMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), isQuiet);
					} else {
						mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), isQuiet);
					}
					if (mExpandableListAdapter != null) {
						mExpandableListAdapter.setSelectPosition(mPlayVideoData.getDeviceName(),
								mPlayVideoData.getChannel());
					}
				}
				String tip = mPlayVideoData.getDeviceName() + " "
						+ mContext.getString(R.string.channel) + " "
						+ (mPlayVideoData.getChannel() + 1);

				mDevicesManager.getEyeHomeDeviceByDvrID(_playVideoData.getDvrId());
				viewDrager.getVideoViewer().playRefresh(_playVideoData.getDvrId(), _playVideoData.getChannel(), tip);
			}
			// After the first success the slot is neither loading nor stopped, and the device list
			// marks the channel as in use.
			if (mPlayVideoData.isLoading())
				mPlayVideoData.setLoading(false);
			if (mPlayVideoData.isStop())
				mPlayVideoData.setStop(false);
			if (mExpandableListAdapter != null) {
				mExpandableListAdapter.addInUsingData(mPlayVideoData.getDeviceName(),
						_playVideoData.getChannel());
			}
		}
	}

	/**
	 * The previous dvrId and channel move into the old* fields, so the playback startPlayVideo can
	 * tell whether message 211 is needed. Played is always set. Used and unpaused are set only for
	 * full plays, so a time-only request leaves the slot's used flag as it was.
	 */
	private void setPlayVideoData(String devicename, int dvrId, int channelNumber, int liveminiview,
			boolean isNotOnlyShowTime) {
		PlayVideoData mPlayVideoData = mPlayVideoDataList.get(liveminiview);
		mPlayVideoData.setOldChannel(mPlayVideoData.getChannel());
		mPlayVideoData.setOldDvrId(mPlayVideoData.getDvrId());
		if (isNotOnlyShowTime)
			mPlayVideoData.setUsed(true);
		mPlayVideoData.setPlayed(true);
		mPlayVideoData.setDvrId(dvrId);
		mPlayVideoData.setDeviceName(devicename);
		mPlayVideoData.setChannel(channelNumber);
		mPlayVideoData.setSingleFrame(false);
		if (isNotOnlyShowTime)
			mPlayVideoData.setPause(false);
		mPlayVideoData.setNotOnlyShowTime(isNotOnlyShowTime);
	}

	/**
	 * 停止其他窗口中相同设备、相同通道的视频
	 * 
	 * @param devicename
	 * @param channelNumber
	 * @param liveminiview
	 */
	private void stopExistLiveMiniView(String devicename, int channelNumber, int liveminiview) {
		PlayVideoData mPlayVideoData = null;
		int temp = 0, size = mPlayVideoDataList.size();
		if (isSync) {
			mScDevice.stopPlaySync(true);
		}
		while (temp < size) {
			mPlayVideoData = mPlayVideoDataList.get(temp);
			if (!(liveminiview != temp && devicename.equals(mPlayVideoData.getDeviceName())
					&& channelNumber == mPlayVideoData.getChannel())) {
				temp++;
				continue;
			}
			stopPlayVideoView(temp, false, true, true);
			if (mPlayMode == 1) {
				mTimeBarsLayout.buildDefaultTimeBarbyPos(temp);
			}
			break;
		}
	}

	/**
	 * Counts used slots among indexes 0 to 35.
	 */
	public int getUsedMiniViewCounts() {
		int numbers = 0, i = 0;
		for (; i < 36; i++) {
			PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
			if (mPlayVideoData.isUsed())
				numbers++;
		}
		return numbers;
	}

	/**
	 * Stops and wipes every played slot among the first 36 whose device has this DDNS id, then
	 * drops the relay timer entry for that id.
	 */
	public void stopRelayPlayVideoInTask(String ddnsid) {
		PlayVideoData mPlayVideoData = null;
		int temp = 0;
		EyeHomeDevice mEyeHomeDevice = null;
		while (temp < 36) {
			mPlayVideoData = getPlayVideoData(temp);
			if (mPlayVideoData != null && mPlayVideoData.isPlayed()) {
				mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(mPlayVideoData.getDeviceName());
				if (mEyeHomeDevice.getDdnsid().equals(ddnsid)) {
					stopPlayVideoView(temp, false, true, true);
				}
			}
			temp++;
		}
		removeRelayPlayTimerTask(ddnsid);
	}

	/**
	 * Drops every relay-stop task the TimerTaskManager holds.
	 */
	public void clearRelayPlayTimerTaskList() {
		mTimerTaskManager.clearTimerTask();
	}

	/**
	 * Counts slots whose device name matches case-insensitively. Stopped slots that still hold the
	 * name count too; wiped slots hold "" and do not.
	 */
	public int getLiveMiniViewByName(String devicename) {
		int count = 0;
		int _i = 0, size = mPlayVideoDataList.size();
		while (_i < size) {
			if (devicename.equalsIgnoreCase(mPlayVideoDataList.get(_i).getDeviceName()))
				count++;
			_i++;
		}
		return count;
	}

	/**
	 * Returns true as soon as any one slot is played; false for an empty list.
	 */
	public boolean checkAllVideoViewIsPlayed() {
		int i = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPlayed()) {
					return true;
				}
				i++;
			}
		}
		return false;
	}

	/**
	 * Returns true if any played slot belongs to this dvrId.
	 */
	public boolean checkAllVideoViewIsPlayedByDvrId(int dvrId) {
		int i = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPlayed() && mPlayVideoData.getDvrId() == dvrId) {
					return true;
				}
				i++;
			}
		}
		return false;
	}

	/**
	 * Returns true only when no slot is dragging its time bar; an empty list also returns true.
	 */
	public boolean checkAllVideoViewIsDragingTimeBarStop() {
		int i = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isDragingTimeBar()) {
					return false;
				}
				i++;
			}
		}
		return true;
	}

	/**
	 * Counts played slots across the whole list.
	 */
	public int getAllVideoViewPlayedCount() {
		int i = 0, count = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPlayed()) {
					count++;
				}
				i++;
			}
		}
		return count;
	}

	/**
	 * Counts slots currently in use across the whole list.
	 */
	public int getAllVideoViewUsedCount() {
		int i = 0, count = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isUsed()) {
					count++;
				}
				i++;
			}
		}
		return count;
	}

	/**
	 * Returns true if any slot is paused; the pause and resume paths use it to decide which way to
	 * toggle.
	 */
	private boolean checkAllVideoViewIsPause() {
		int i = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isPause()) {
					return true;
				}
				i++;
			}
		}
		return false;
	}

	/**
	 * Returns true if any slot is in use.
	 */
	private boolean checkAllVideoViewIsUsed() {
		int i = 0, size = mPlayVideoDataList.size();
		if (size > 0) {
			while (i < size) {
				PlayVideoData mPlayVideoData = mPlayVideoDataList.get(i);
				if (mPlayVideoData.isUsed()) {
					return true;
				}
				i++;
			}
		}
		return false;
	}

	/**
	 * Returns true when the selected slot has an active stream.
	 */
	public boolean checkSelectViewIsUsed() {
		PlayVideoData mPlayVideoData = mPlayVideoDataList.get(currPosition);
		if (mPlayVideoData != null && mPlayVideoData.isUsed()) {
			return true;
		}
		return false;
	}

	/**
	 * Builds "channel:name:played:index;" for each played, unpaused slot. For example, channel 2
	 * of "cam" in slot 5 gives "2:cam:true:5;". trim leaves the final ';' in place.
	 */
	private String getAllPlayedInfo() {
		PlayVideoData playVideoData = null;
		int i = 0, size = mPlayVideoDataList.size();
		StringBuffer stringBuffer = new StringBuffer();
		while (i < size) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed() && !playVideoData.isPause()) {
				stringBuffer.append(playVideoData.getChannel() + ":");
				stringBuffer.append(playVideoData.getDeviceName() + ":");
				stringBuffer.append(playVideoData.isPlayed() + ":");
				stringBuffer.append(i + ";");
			}
			i++;
		}
		return stringBuffer.toString().trim();
	}

	/**
	 * Bounds-checked lookup: any position outside the list, including -1, gives null.
	 */
	public PlayVideoData getPlayVideoData(int position) {
		if ((mPlayVideoDataList.size() > position && position >= 0))
			return mPlayVideoDataList.get(position);
		return null;
	}

	/**
	 * The flag tells apart successive starts of the same dvrId and channel; the first matching
	 * slot is returned.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channelNumber, long flag) {
		PlayVideoData mPlayVideoData = null;
		int i = 0, size = mPlayVideoDataList.size();
		while (i < size) {
			mPlayVideoData = mPlayVideoDataList.get(i);
			if (dvrId == mPlayVideoData.getDvrId() && channelNumber == mPlayVideoData.getChannel()
					&& flag == mPlayVideoData.getFlag()) {
				return mPlayVideoData;
			}
			i++;
		}
		return null;
	}

	/**
	 * Matches without the flag, so the first slot showing this dvrId and channel is returned,
	 * whichever start it belongs to.
	 */
	public PlayVideoData getPlayVideoData(int dvrId, int channelNumber) {
		PlayVideoData mPlayVideoData = null;
		int i = 0, size = mPlayVideoDataList.size();
		while (i < size) {
			mPlayVideoData = mPlayVideoDataList.get(i);
			if (dvrId == mPlayVideoData.getDvrId() && channelNumber == mPlayVideoData.getChannel()) {
				return mPlayVideoData;
			}
			i++;
		}
		return null;
	}

	/**
	 * Same match as the flagged getPlayVideoData, but returns the slot index, or -1 when no slot
	 * has this dvrId, channel and flag.
	 */
	public int getPlayVideoDataPos(int dvrId, int channelNumber, long flag) {
		PlayVideoData mPlayVideoData = null;
		int i = 0, size = mPlayVideoDataList.size();
		while (i < size) {
			mPlayVideoData = mPlayVideoDataList.get(i);
			if (dvrId == mPlayVideoData.getDvrId() && channelNumber == mPlayVideoData.getChannel()
					&& flag == mPlayVideoData.getFlag()) {
				return i;
			}
			i++;
		}
		return -1;
	}

	@Override
	public void viewUpdate(int viewType, int dvrId, long flag) {
		if (mHandler != null) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 109;
				msg.obj = new PlayVideoData(viewType, dvrId, flag);
				mHandler.sendMessage(msg);
			}
		}
	}

	@Override
	public void viewInfoUpdate(int viewType, int subType, int errorCode, int dvrId, int channelNumber, long flag) {
		if (viewType == 1) {
			processPreviewAction(viewType, subType, errorCode, dvrId, channelNumber, flag);
		} else if (viewType == 2) {
			processPlayRecordAction(viewType, subType, errorCode, dvrId, channelNumber, flag);
		} else if ((viewType == PlayInfo.NetMsgSearchDayDone.getValue()) && mPlayMode == 1) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 218;
				msg.obj = new PlayVideoData(dvrId, channelNumber, flag);
				mHandler.sendMessageDelayed(msg, 1000);
			}
		} else if (viewType == PlayInfo.NetMsgSearchMonthDone.getValue() && mPlayMode == 1) {
			SearchDeviceDaysData searchDeviceDaysData = new SearchDeviceDaysData(dvrId, subType, flag);
			if (checkSearchDeviceDaysDataExist(searchDeviceDaysData)) {
				saveSearchDeviceDaysData(dvrId, subType);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 217;
					msg.obj = searchDeviceDaysData;
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Maps preview subtypes to messages 13 to 21, with dvrId, channel and flag in msg.obj. An
	 * unlisted subtype is still posted, with what left at Message's default 0.
	 */
	private void processPreviewAction(int viewType, int subType, int errorCode, int dvrId, int channelNumber, long flag) {
		Message msg = null;
		if (mHandler != null) {
			msg = mHandler.obtainMessage();
			if (subType == PlayInfo.NetMsgPreviewWaitLogin.getValue()) {
				msg.what = 13;
			} else if (subType == PlayInfo.NetMsgPreviewOpenStream.getValue()) {
				msg.what = 14;
			} else if (subType == PlayInfo.NetMsgPreviewOpenStreamSuccess.getValue()) {
				msg.what = 15;
			} else if (subType == PlayInfo.NetMsgPreviewOpenStreamFail.getValue()) {
				msg.what = 16;
			} else if (subType == PlayInfo.NetMsgPreviewStreamClosed.getValue()) {
				msg.what = 17;
			} else if (subType == PlayInfo.NetMsgPreviewDevOffLine.getValue()) {
				msg.what = 18;
			} else if (subType == PlayInfo.NetMsgPreviewDevOnLine.getValue()) {
				msg.what = 19;
			} else if (subType == PlayInfo.NetMsgPreviewCloseVideo.getValue()) {
				msg.what = 20;
			} else if (subType == PlayInfo.NetMsgPreviewMaxPrevNumErr.getValue()) {
				msg.what = 21;
			}
			msg.obj = new PlayVideoData(dvrId, channelNumber, flag);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Maps record-playback subtypes to messages 22 to 28, with the same msg.obj payload and the
	 * same default-0 case for unlisted subtypes.
	 */
	private void processPlayRecordAction(int viewType, int subType, int errorCode, int dvrId, int channelNumber, long flag) {
		Message msg = null;
		if (mHandler != null) {
			msg = mHandler.obtainMessage();
			if (subType == PlayInfo.NetMsgRecordPlayClosed.getValue()) {
				msg.what = 22;
			} else if (subType == PlayInfo.NetMsgRecordPlayNoData.getValue()) {
				msg.what = 23;
			} else if (subType == PlayInfo.NetMsgRecordPlayWaitLogin.getValue()) {
				msg.what = 24;
			} else if (subType == PlayInfo.NetMsgRecordPlayOpenStream.getValue()) {
				msg.what = 25;
			} else if (subType == PlayInfo.NetMsgRecordPlayOpenStreamSuccess.getValue()) {
				msg.what = 26;
			} else if (subType == PlayInfo.NetMsgRecordPlayOpenStreamFail.getValue()) {
				msg.what = 27;
			} else if ((subType == PlayInfo.NetMsgRecordPlayMutexPlayback.getValue())) {
				msg.what = 28;
			}
			msg.obj = new PlayVideoData(dvrId, channelNumber, flag);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Runs for each rendered frame. For playback slots 0 to 3 that are not dragging a time bar: a
	 * pending progress drag posts 210 once, 1.5 s later, and ProgressDragRun keeps later frames
	 * from posting it again; with no drag pending, 209 is posted for every frame. The window is
	 * drawn only after the slot's first success.
	 */
	public void startRender(PlayVideoData playVideoData) {
		int selpos = getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
		if (selpos != -1) {
			PlayVideoData getPlayVideoData = getPlayVideoData(selpos);
			if (mPlayMode != 0 && selpos < 4) {
				if (!getPlayVideoData.isDragingTimeBar()) {
					if (getPlayVideoData.isProgressDrag()) {
						if (!getPlayVideoData.isProgressDragRun()) {
							Message msgProgressDrag = mHandler.obtainMessage();
							msgProgressDrag.what = 210;
							msgProgressDrag.arg1 = selpos;
							mHandler.sendMessageDelayed(msgProgressDrag, 1500);
							getPlayVideoData.setProgressDragRun(true);
						}
					} else {
						Message msgProgressDrag = mHandler.obtainMessage();
						msgProgressDrag.what = 209;
						msgProgressDrag.arg1 = selpos;
						mHandler.sendMessage(msgProgressDrag);
					}
				}
			}
			if (getPlayVideoData != null && getPlayVideoData.isPlaySuccessful()) {
				VideoViewerLayout viewDrager = (VideoViewerLayout) mDragGridViewAdapter.getItem(selpos);
				viewDrager.videoViewerDraw();
			}
		}
	}

	/**
	 * Clears both drag flags so the next drag can schedule message 210 again.
	 */
	public void resetProgreeDrag(int pos) {
		PlayVideoData getPlayVideoData = getPlayVideoData(pos);
		getPlayVideoData.setProgressDrag(false);
		getPlayVideoData.setProgressDragRun(false);
	}

	/**
	 * A null or empty DDNS id is ignored.
	 */
	public void removeRelayPlayTimerTask(String ddns) {
		if (ddns == null || ddns.equals("")) {
			return;
		}
		mTimerTaskManager.removeTimerTask(ddns);
	}

	/**
	 * Schedules a relay-stop task only for login type 1 on a P2P relay connection, and only if
	 * none is pending for this DDNS id. After EXECUTE_TIME (10 minutes) the task posts 108 with
	 * "ddnsid" in its Bundle. Message 133 is posted as soon as a task is scheduled.
	 */
	private void startRelayPlayTimerTask(EyeHomeDevice mEyeHomeDevice) {
		if (mEyeHomeDevice.getLoginType() == 1) {
			if (mEyeHomeDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay.getValue()) {
				if (!mTimerTaskManager.isTimerTaskExist(mEyeHomeDevice.getDdnsid())) {
					RalayStopTimerTask timertask = new RalayStopTimerTask(mEyeHomeDevice.getDdnsid()) {
						@Override
						public void run() {
							if (mHandler != null) {
								Message msg = mHandler.obtainMessage();
								msg.what = 108;
								Bundle data = new Bundle();
								data.putString("ddnsid", this.getDdnsid());
								msg.setData(data);
								mHandler.sendMessage(msg);
							}
						}
					};
					relayStopTimer.schedule(timertask, EXECUTE_TIME);
					mTimerTaskManager.insertTimerTask(timertask);
					if (mHandler != null) {
						mHandler.sendEmptyMessage(133);
					}
				}
			}
		}
	}

	/**
	 * 配置密码
	 * 
	 * @param devicename
	 * @param passwd
	 */
	public void updatePasswdByDeviceName(String devicename, String passwd) {
		EyeHomeDevice mDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		mDevice.setUsrPassword(passwd);
		mDBhelper.updataPasswd(passwd, mDevice.getDvrId());
	}

	public List<PlayVideoData> getPlayVideoDataList() {
		return mPlayVideoDataList;
	}

	/**
	 * Empties pages from index 1 onward; page 0 keeps its children.
	 */
	private void removeAllViewsInMultiViewLayout() {
		int size = pageViews.size();
		for (int i = 1; i < size; i++) {
			MultiViewLayout currMultiViewLayout = pageViews.get(i);
			currMultiViewLayout.removeAllViews();
		}
	}

	/**
	 * Empties every page and clears the list, so the next initViewPager builds a new adapter and
	 * new pages.
	 */
	public void cleanViewPagers() {
		int size = pageViews.size();
		for (int i = 0; i < size; i++) {
			MultiViewLayout currMultiViewLayout = pageViews.get(i);
			currMultiViewLayout.removeAllViews();
		}
		pageViews.clear();
	}

	public void setExpandableListAdapter(ExpandableListAdapter mExpandableListAdapter) {
		this.mExpandableListAdapter = mExpandableListAdapter;
	}

	/**
	 * Acts on the page at currPage only.
	 */
	public void setShowType(int type) {
		pageViews.get(currPage).setShowType(type);
	}

	/**
	 * Sets the full-scale flag of the page at currPage only; checkChannelAuthorizedInPTZ reads
	 * this flag.
	 */
	public void setScaledToFull(boolean isfull) {
		pageViews.get(currPage).isScaledToFull = isfull;
	}

	public int getCurrPosition() {
		return currPosition;
	}

	public List<MultiViewLayout> getPageViews() {
		return pageViews;
	}

	public MultiViewLayout getCurrMultiViewLayout() {
		return pageViews.get(currPage);
	}

	public int getOldShowViews() {
		return oldShowViews;
	}

	public int getShowViews() {
		return showViews;
	}

	public int getmPlayMode() {
		return mPlayMode;
	}

	/**
	 * The argument is a slot position used as the grid adapter index. The result is null when the
	 * adapter is not set or the position is negative.
	 */
	public VideoViewerLayout getVideoViewerLayout(int channel) {
		if (mDragGridViewAdapter != null && channel >= 0) {
			return (VideoViewerLayout) mDragGridViewAdapter.getItem(channel);
		}
		return null;
	}

	public VideoViewerLayout getCurrVideoViewerLayout() {
		return (VideoViewerLayout) mDragGridViewAdapter.getItem(currPosition);
	}

	public void setOldCurrPosition(int oldCurrPosition) {
		this.oldCurrPosition = oldCurrPosition;
	}

	public void setCurrPosition(int currPosition) {
		this.currPosition = currPosition;
	}

	/**
	 * 单帧播放
	 */
	public int playSingleFrame() {
		int count = 0;
		if (isSync) {
			boolean isFirst = true;
			int windownumber = 4;
			for (int i = 0; i < windownumber; i++) {
				PlayVideoData mPlayVideoData = getPlayVideoData(i);
				if (mPlayVideoData != null && mPlayVideoData.isPlayed() && mPlayVideoData.isUsed()) {
					count = 1;
					if (isFirst) {
						mScDevice.playSingleFrameSync();
						isFirst = false;
					}
					int dvrid = mPlayVideoData.getDvrId();
					int channelnumber = mPlayVideoData.getChannel();
					mPlayVideoData.setPause(true);
					mPlayVideoData.setSingleFrame(true);
					mScDevice.playSingleFrame(dvrid, channelnumber);
					if (currPosition == i) {
						if (isOpenAudio) {
							mScDevice.playMute(dvrid, channelnumber, 1);
						}
					}
				}
			}
		} else {
			count = playSingleFrame(currPosition);
		}
		return count;
	}

	/**
	 * Returns 0 for a missing slot or one that is not both played and used; otherwise mutes the
	 * selected slot when sound is on, steps one frame, and returns 1.
	 */
	private int playSingleFrame(int pos) {
		int count = 0;
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		if (mPlayVideoData == null || !mPlayVideoData.isPlayed() || !mPlayVideoData.isUsed()) {
			return count;
		}

		int dvrid = mPlayVideoData.getDvrId();
		int channelnumber = mPlayVideoData.getChannel();
		if (pos == currPosition) {
			if (isOpenAudio) {
				mScDevice.playMute(dvrid, channelnumber, 1);
			}
		}
		mScDevice.playSingleFrame(dvrid, channelnumber);
		mPlayVideoData.setSingleFrame(true);
		mPlayVideoData.setPause(true);
		return 1;
	}

	/**
	 * 倍速播放
	 * 
	 * @param isFF
	 * @return
	 */
	public String videoPlayFF(boolean isFF) {
		String speedInfo = "";
		if (isSync) {
			int windownumber = 4;
			int index = 0;
			for (int i = 0; i < windownumber; i++) {
				PlayVideoData mPlayVideoData = getPlayVideoData(i);
				if (mPlayVideoData.isUsed()) {
					speedInfo = videoPlayFF(isFF, i);
				}
				if (mPlayVideoData != null && mPlayVideoData.isPlayed() && mPlayVideoData.isUsed()) {
					index = mPlayVideoData.getPlaySpeedIndex();
				}
			}
			mScDevice.playFFSync(playSpeeds[index]);
		} else {
			speedInfo = videoPlayFF(isFF, currPosition);
		}
		return speedInfo;
	}

	/**
	 * Moves the slot's speed index one step up or down. Within 0 to 8 the index is stored, sent to
	 * the device when not in sync mode, and the selected slot's sound is on (0) only at normal
	 * speed with sound on. At either end the index is not stored and the speed is re-sent only for
	 * a single-frame slot. For example, index 8 with isFF gives 9, which is clamped to 8 and
	 * returns "x16". A slot that is not playable returns "x1".
	 */
	public String videoPlayFF(boolean isFF, int pos) {
		String speedInfo = getSpeedInfo(4);
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		if (mPlayVideoData == null || !mPlayVideoData.isPlayed() || !mPlayVideoData.isUsed()) {
			return speedInfo;
		}

		int dvrid = mPlayVideoData.getDvrId();
		int channelnumber = mPlayVideoData.getChannel();
		int currIndex = mPlayVideoData.getPlaySpeedIndex();
		if (isFF) {
			currIndex++;
		} else {
			currIndex--;
		}
		if (-1 < currIndex && currIndex < playSpeeds.length) {
			mPlayVideoData.setPlaySpeedIndex(currIndex);
			if (!isSync) {
				mScDevice.playFF(dvrid, channelnumber, playSpeeds[currIndex]);
			}
			if (pos == currPosition) {
				if (isOpenAudio && currIndex == 4) {
					mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 0);
				} else {
					mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 1);
				}
			}
			speedInfo = getSpeedInfo(currIndex);
		} else if (currIndex >= playSpeeds.length) {
			currIndex = playSpeeds.length - 1;
			speedInfo = getSpeedInfo(currIndex);
			if (mPlayVideoData.isSingleFrame()) {
				mScDevice.playFF(dvrid, channelnumber, playSpeeds[currIndex]);
				mPlayVideoData.setSingleFrame(false);
			}
		} else if (currIndex < 0) {
			currIndex = 0;
			speedInfo = getSpeedInfo(currIndex);
			if (mPlayVideoData.isSingleFrame()) {
				mScDevice.playFF(dvrid, channelnumber, playSpeeds[currIndex]);
				mPlayVideoData.setSingleFrame(false);
			}
		}
		// Any speed step leaves the slot out of pause and single-frame mode, even when the step
		// was clamped.
		mPlayVideoData.setSingleFrame(false);
		mPlayVideoData.setPause(false);

		return speedInfo;
	}

	/**
	 * 暂停
	 * 
	 * @param isAll
	 * @return
	 */
	public int pausePlayVideo(boolean isAll) {
		int count = 0;
		if (isSync) {
			boolean isPause = !checkAllVideoViewIsPause();
			int windownumber = 4;
			if (checkAllVideoViewIsUsed()) {
				if (isPause){
					mScDevice.playFFSync(playSpeeds[4]);
					mScDevice.playPauseSync();
					count = 1;
				}
			}
			for (int i = 0; i < windownumber; i++) {
				pausePlayVideo(i);
			}
		} else {
			if (isAll) {
				boolean isPause = !checkAllVideoViewIsPause();
				int windownumber = 4;
				for (int i = 0; i < windownumber; i++) {
					pausePlayVideo(i);
				}
				count = isPause ? 1 : 0;
			} else {
				count = pausePlayVideo(currPosition);
			}
		}
		return count;
	}

	/**
	 * 播放
	 * 
	 * @param isAll
	 * @return
	 */
	public int resumePlayVideo(boolean isAll) {
		int count = 0;
		if (isSync) {
			boolean isResumeSync = !checkAllVideoViewIsPause();
			int windownumber = 4;
			if (checkAllVideoViewIsUsed()) {
				mScDevice.playFFSync(playSpeeds[4]);
				if (!isResumeSync)
					mScDevice.playResumeSync();
				count = isResumeSync ? 1 : 0;
			}
			if (getPlayedVideoNum() > 1) {
				selectedModeAndRefreshViews(4, false, true, false);
			}
			for (int i = 0; i < windownumber; i++) {
				resumePlayVideo(i);
			}
		} else {
			if (isAll) {
				boolean isResume = !checkAllVideoViewIsPause();
				int windownumber = 4;
				if (getPlayedVideoNum() > 1) {
					selectedModeAndRefreshViews(4, false, true, false);
				}
				for (int i = 0; i < windownumber; i++) {
					resumePlayVideo(i);
				}
				count = isResume ? 1 : 0;
			} else {
				count = resumePlayVideo(currPosition);
			}
		}
		return count;
	}

	/**
	 * Among the first four slots, counts those that are played but neither loading nor in use,
	 * i.e. stopped slots still holding a channel that the resume paths would restart.
	 */
	private int getPlayedVideoNum() {
		int playVideoNum = 0, windownumber = 4;
		PlayVideoData mPlayVideoData = null;
		for (int i = 0; i < windownumber; i++) {
			mPlayVideoData = getPlayVideoData(i);
			if (mPlayVideoData == null || !mPlayVideoData.isPlayed()) {
				continue;
			}
			if (mPlayVideoData.isLoading() || mPlayVideoData.isUsed()) {
				continue;
			}
			playVideoNum++;
		}
		return playVideoNum;
	}

	/**
	 * 暂停; -1=失败 ; 1=成功
	 * 
	 * @param pos
	 * @return
	 */
	public int pausePlayVideo(int pos) {
		int count = -1;
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		if (mPlayVideoData == null || !mPlayVideoData.isPlayed() || mPlayVideoData.isLoading()) {
			return count;
		}
		mPlayVideoData.setNotOnlyShowTime(true);
		if (!mPlayVideoData.isUsed() || mPlayVideoData.isPause()) {
			return count;
		}
		count = 1;
		if (!isSync) {
			mScDevice.playFF(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), playSpeeds[4]);
		}
		mPlayVideoData.setPlaySpeedIndex(4);
		mPlayVideoData.setPause(true);
		mPlayVideoData.setSingleFrame(false);
		if (!isSync) {
			mScDevice.playPause(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel());
		}
		return count;
	}

	/**
	 * 播放; -1=失败 ; 0=成功
	 * 
	 * @param pos
	 * @return
	 */
	public int resumePlayVideo(int pos) {
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		int count = -1;
		if (mPlayVideoData == null || !mPlayVideoData.isPlayed() || mPlayVideoData.isLoading()) {
			return count;
		}
		mPlayVideoData.setNotOnlyShowTime(true);
		if (!mPlayVideoData.isUsed()) {
			if (!isSync)
				mScDevice.playFF(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), playSpeeds[4]);
			mPlayVideoData.setPlaySpeedIndex(4);
			mPlayVideoData.setPause(false);
			onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, pos, -1, true);
			return 0;
		}

		if (mPlayVideoData.isPause() || (mPlayVideoData.getPlaySpeedIndex() != 4 || mPlayVideoData.isSingleFrame())) {
			mScDevice.playFF(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), playSpeeds[4]);
			mPlayVideoData.setPlaySpeedIndex(4);
			mPlayVideoData.setPause(false);
			mPlayVideoData.setSingleFrame(false);
			mScDevice.playResume(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel());
			if (pos == currPosition) {
				// The speed index was just set to 4, so the selected slot's sound here follows
				// isOpenAudio alone.
				if (isOpenAudio && mPlayVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 0);
				} else {
					mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 1);
				}
			}
			return 0;
		}
		return count;
	}

	/**
	 * 停止播放视频
	 * 
	 * @param isAll
	 * @return
	 */
	public boolean stopPlayVideo(boolean isAll) {
		boolean count = false;
		if (this.isSync) {
			mScDevice.stopPlaySync(true);
			int windownumber = 4;
			if (checkAllVideoViewIsPlayed()) {
				count = true;
			}
			for (int i = 0; i < windownumber; i++) {
				stopPlayVideo(i);
			}
			mScDevice.playFFSync(playSpeeds[4]);
		} else {
			if (isAll) {
				int windownumber = 4;
				boolean isPuse = checkAllVideoViewIsPlayed();
				for (int i = 0; i < windownumber; i++) {
					stopPlayVideo(i);
				}
				count = isPuse;
			} else {
				count = stopPlayVideo(currPosition);
			}
		}
		return count;
	}

	/**
	 * 停止播放视频
	 */
	public boolean stopPlayVideo(int pos) {
		mTimeBarsLayout.resetScollTo(pos);
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		if (mPlayVideoData != null && mPlayVideoData.isPlayed()) {
			if (!isSync) {
				mScDevice.playFF(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), playSpeeds[4]);
			}
			mPlayVideoData.setPlaySpeedIndex(4);
			stopPlayVideoView(pos, false, true, false);
			mPlayVideoData.setPause(true);
			mPlayVideoData.setSingleFrame(false);
			mTimeBarsLayout.getTimeBarUtil(pos).resetSelectTime();
			return true;
		}
		return false;
	}

	/**
	 * 重新播放所有已停止的视频
	 */
	public void rePlayAllVideo() {
		int playVideoNum = getPlayedVideoNum(), size = mPlayVideoDataList.size();
		if (playVideoNum > 1) {
			selectedModeAndRefreshViews(4, false, true, false);
		}
		PlayVideoData mPlayVideoData = null;
		for (int i = 0; i < size; i++) {
			mPlayVideoData = mPlayVideoDataList.get(i);
			if (mPlayVideoData != null && mPlayVideoData.isPlayed() && !mPlayVideoData.isUsed()) {
				mPlayVideoData.setNotOnlyShowTime(true);
				onViewStopDrag(mPlayVideoData.getDeviceName(), mPlayVideoData.getChannel(), 1, i, -1, true);
			}
		}
	}

	/**
	 * Ignored in live mode; in playback it posts 220 with the device name and channel in a Bundle.
	 */
	public void searchDaysInMonth(String devicename, int channelnumber) {
		if (mPlayMode == 0) {
			return;
		}
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.what = 220;
			Bundle bundle = new Bundle();
			bundle.putString("devicename", devicename);
			bundle.putInt("channel", channelnumber);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}

	/**
	 * Month search for one device. Rights are re-read, and a user without playback rights gets
	 * message 107. A stored result for the same device name and month with days above 0 is sent
	 * back through 217 at once. Otherwise a new query with a fresh flag is sent, unless one is
	 * already pending for this dvrId.
	 */
	public void searchDays(String devicename, int channel, int year, int month) {
		EyeHomeDevice mEyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(devicename);
		if (mEyeHomeDevice != null) {
			int dvrId = mEyeHomeDevice.getDvrId();
			UserRightParam rightParam = null;
			int isPlayBack = 0;
			rightParam = getUsrRight(dvrId);
			if (rightParam != null) {
				mEyeHomeDevice.setUsrRight(rightParam);
				isPlayBack = rightParam.UserPlayBack;
				if (isPlayBack == 0) {
					if (mHandler != null) {
						mHandler.sendEmptyMessage(107);
					}
					return;
				}
			}
			int isExist = checkSearchChannelDataExistDyas(month, devicename);
			if (isExist == -1) {
				SearchDeviceDaysData searchDeviceDaysData = getSearchChannelDataExistDyas(dvrId);
				if (searchDeviceDaysData == null || (searchDeviceDaysData != null && !searchDeviceDaysData.isSearchMonth())) {
					long flag = System.currentTimeMillis();
					saveSearchDeviceDaysData(devicename, month, -1, dvrId, flag);
					int channelDate = 0;
					// Channel bitmask: a negative channel selects every channel, so 4 channels
					// give 0b1111 = 15; channel 2 alone gives 1 << 2 = 4.
					if (channel < 0) {
						for (int i = 0; i < mEyeHomeDevice.getChannelNum(); i++) {
							channelDate = channelDate | (1 << i);
						}
					} else {
						channelDate = channelDate | (1 << channel);
					}
					boolean isSubStream = AppUtil.checkHasSubStreamType(mEyeHomeDevice);
					mScDevice.searchMonth(dvrId, channelDate, year, month, 255, flag,
							isSubStream ? 1 : 0);
				}
			} else {
				SearchDeviceDaysData mSearchDeviceDaysData = getSearchChannelDataExistDyas(dvrId);
				mSearchDeviceDaysData.setSearchMonth(false);
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					msg.what = 217;
					msg.obj = mSearchDeviceDaysDataList.get(isExist);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * Returns the merged recording segments for the slot's dvrId, channel and date, cached first.
	 * On a miss with isNetWork, the day's segments are fetched from the device and merged; without
	 * isNetWork a miss gives null. The method is synchronized with getExistVideoOneDayInfosList,
	 * so cache reads and writes do not interleave.
	 */
	public synchronized VideoOneDayInfo getVideoOneDayInfosList(boolean isNetWork, PlayVideoData mPlayVideoData, int from) {
		// 先由内存中的数据列表返回
		int dvrId = mPlayVideoData.getDvrId();
		int channel = mPlayVideoData.getChannel();
		int year = mPlayVideoData.getYear();
		int month = mPlayVideoData.getMonth();
		int day = mPlayVideoData.getDay();
		VideoOneDayInfo videoOneDayInfo = getExistVideoOneDayInfosList(dvrId, channel, year, month, day);
		if (videoOneDayInfo == null) {
			if (isNetWork) {
				// 从设备查询当天的录像,合并相邻且类型相同的录像段
				ArrayList<SearchChannelObject> videoOneDayObjects = mScDevice.searchDayDetail(dvrId, channel);
				// A fetched day with no segments is still cached, but getExistVideoOneDayInfosList
				// skips empty entries, so the next call queries the device again.
				if (videoOneDayObjects != null) {
					videoOneDayInfo = new VideoOneDayInfo(dvrId, channel, year, month, day);
					SearchChannelObject lastMediufile = new SearchChannelObject();
					VideoHourOfDayInfo lastVideoHourOfDayInfo = null;
					int size = videoOneDayObjects.size();
					for (int i = 0; i < size; i++) {
						SearchChannelObject mediuFile = videoOneDayObjects.get(i);
						if (i == 0) {
							lastMediufile.type = mediuFile.type;
							lastMediufile.startHour = mediuFile.startHour;
							lastMediufile.startMin = mediuFile.startMin;
							lastMediufile.startSec = mediuFile.startSec;
							lastMediufile.endHour = mediuFile.endHour;
							lastMediufile.endMin = mediuFile.endMin;
							lastMediufile.endSec = mediuFile.endSec;
						} else {
							int lastTotalSecondes = TimeBarUtil.getSecondes(lastMediufile.endHour,
									lastMediufile.endMin, lastMediufile.endSec);

							int currTotalSecondes = TimeBarUtil.getSecondes(mediuFile.startHour,
									mediuFile.startMin, mediuFile.startSec);
							// A segment joins the running one when it has the same type and starts
							// no later than one second after the running end; the running end then
							// becomes this segment's end. For example, type 1 at 10:00:00–10:05:00
							// followed by type 1 at 10:05:01–10:10:00 merges into
							// 10:00:00–10:10:00, while a start at 10:05:02 or a different type
							// closes the running segment.
							if ((lastTotalSecondes < currTotalSecondes && (lastTotalSecondes + 1) != currTotalSecondes)
									|| lastMediufile.type != mediuFile.type) {
								int startSecond = TimeBarUtil.getSecondes(lastMediufile.startHour,
										lastMediufile.startMin, lastMediufile.startSec);
								int lastSecond = TimeBarUtil.getSecondes(lastMediufile.endHour,
										lastMediufile.endMin, lastMediufile.endSec);
								lastVideoHourOfDayInfo = new VideoHourOfDayInfo(lastMediufile.type,
										lastMediufile.startHour, lastMediufile.startMin,
										lastMediufile.startSec, lastMediufile.endHour,
										lastMediufile.endMin, lastMediufile.endSec, startSecond, lastSecond);
								videoOneDayInfo.getVideoHourOfDayInfoList().add(lastVideoHourOfDayInfo);

								lastMediufile.type = mediuFile.type;
								lastMediufile.startHour = mediuFile.startHour;
								lastMediufile.startMin = mediuFile.startMin;
								lastMediufile.startSec = mediuFile.startSec;
								lastMediufile.endHour = mediuFile.endHour;
								lastMediufile.endMin = mediuFile.endMin;
								lastMediufile.endSec = mediuFile.endSec;
							} else {
								lastMediufile.endHour = mediuFile.endHour;
								lastMediufile.endMin = mediuFile.endMin;
								lastMediufile.endSec = mediuFile.endSec;
							}
						}
						// The last running segment is closed on the final index. For a single
						// segment this happens in the same pass that copied it in.
						if (i == (size - 1)) {
							int startSecond = TimeBarUtil.getSecondes(lastMediufile.startHour,
									lastMediufile.startMin, lastMediufile.startSec);
							int lastSecond = TimeBarUtil.getSecondes(lastMediufile.endHour,
									lastMediufile.endMin, lastMediufile.endSec);
							lastVideoHourOfDayInfo = new VideoHourOfDayInfo(lastMediufile.type,
									lastMediufile.startHour, lastMediufile.startMin,
									lastMediufile.startSec, lastMediufile.endHour, lastMediufile.endMin,
									lastMediufile.endSec, startSecond, lastSecond);
							videoOneDayInfo.getVideoHourOfDayInfoList().add(lastVideoHourOfDayInfo);
						}
					}
					mVideoOneDayInfoList.add(videoOneDayInfo);
				}
			} else {
				videoOneDayInfo = null;
			}
		}
		return videoOneDayInfo;
	}

	/**
	 * Linear scan; returns only entries with at least one segment that match dvrId, channel, year,
	 * month and day.
	 */
	public synchronized VideoOneDayInfo getExistVideoOneDayInfosList(int dvrId, int channel, int year, int month, int day) {
		VideoOneDayInfo videoOneDayInfo = null;
		int size = mVideoOneDayInfoList.size();
		for (int i = 0; i < size; i++) {
			videoOneDayInfo = mVideoOneDayInfoList.get(i);
			if (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() > 0
					&& videoOneDayInfo.getDvrId() == dvrId && videoOneDayInfo.getChannel() == channel
					&& videoOneDayInfo.getYear() == year && videoOneDayInfo.getMonth() == month
					&& videoOneDayInfo.getDay() == day) {
				return videoOneDayInfo;
			}
		}
		return null;
	}

	public List<VideoOneDayInfo> getmVideoOneDayInfoList() {
		return mVideoOneDayInfoList;
	}

	/**
	 * Clears both search caches; the slots and pages are not touched.
	 */
	public void destroyList() {
		mSearchDeviceDaysDataList.clear();
		mVideoOneDayInfoList.clear();
	}

	/**
	 * Once a second, decides whether the slot's time bar should move to the device's play time. It
	 * is skipped while dragging or for a slot that is not playing, and a negative play time is
	 * ignored. A gap of 3 s or more counts as a jump, and jumps are accepted only after playCount
	 * of them (10 after a start, 90 after a drag). Message 205 is posted only when the play time
	 * is more than 500 ms ahead. For example, selected 12:00:00.000 and play 12:00:01.200 is 1200
	 * ms ahead and posts.
	 */
	public void refreshTimeBarsTimeForEachSec(int pos) {
		PlayVideoData getPlayVideoData = getPlayVideoData(pos);
		if (getPlayVideoData.isDragingTimeBar() || !getPlayVideoData.isPlayed() || !getPlayVideoData.isUsed()
				|| getPlayVideoData.isStop()) {
			return;
		}
		long playTime = 0L;
		if (!isSync) {
			playTime = mScDevice.getPlayTime(getPlayVideoData.getDvrId(), getPlayVideoData.getChannel());
		} else {
			playTime = mScDevice.getPlayTimeSync();
		}
		if (playTime < 0) {
			return;
		}
		TimeBarUtil timeBarUtil = mTimeBarsLayout.getTimeBarUtil(pos);
		long timeInMillis = TimeBarUtil.getTimeInMillis(playTime);
		long selecttime = timeBarUtil.getSelectTime().getTimeInMillis();
		long difference = timeInMillis - selecttime;
		boolean isSecordStand = difference < 3000; // 时间差小于3秒,就判断统一秒
		if (!isSecordStand) {
			getPlayVideoData.setLargeTimeCount(getPlayVideoData.getLargeTimeCount() + 1);
		}
		if (getPlayVideoData.getLargeTimeCount() == getPlayVideoData.getPlayCount()) {
			getPlayVideoData.setLargeTimeCount(0);
			isSecordStand = true;
		}
		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(timeInMillis);
		if (mHandler != null && timeInMillis > selecttime && difference > 500 && isSecordStand) {
			// 判断是否同步回放
			if (isSync) {
				// In sync mode all four slots get the group's play time, each posted from its own
				// thread.
				for (int i = 0; i < 4; i++) {
					final int _pos = i;
					final long time = playTime;
					new Thread() {
						@Override
						public void run() {
							Message msg = mHandler.obtainMessage();
							msg.what = 205;
							msg.arg1 = _pos;
							Bundle data = new Bundle();
							data.putLong("timestamp", time);
							msg.setData(data);
							mHandler.sendMessage(msg);
							super.run();
						}
					}.start();
				}
			} else {
				Message msg = mHandler.obtainMessage();
				msg.what = 205;
				msg.arg1 = pos;
				Bundle data = new Bundle();
				data.putLong("timestamp", playTime);
				msg.setData(data);
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * Follows a finished day search. The slot is found by dvrId and channel; a missing slot or a
	 * different flag counts as no data, and the sync count drops. A slot that is already running
	 * is left alone. With no segments for the day the slot is cleared; otherwise playback starts
	 * at 00:00:00, or at the time of day of pushPlayTime for a pushed slot.
	 */
	public void searchDayDetail(PlayVideoData mPlayVideoData_Send) {
		PlayVideoData mPlayVideoData = getPlayVideoData(mPlayVideoData_Send.getDvrId(), mPlayVideoData_Send.getChannel());
		if (mPlayVideoData != null) {
			if (mPlayVideoData_Send.getFlag() != mPlayVideoData.getFlag()) {
				stopPlayByNoData(mPlayVideoData_Send);
				if (isSync) {
					countSyncPlay--;
				}
				playSync(true);
			} else {
				if (!mPlayVideoData.isStop()) {
					return;
				}
				VideoOneDayInfo videoOneDayInfo = getVideoOneDayInfosList(true, mPlayVideoData, 3);
				if (videoOneDayInfo == null
						|| (videoOneDayInfo != null && videoOneDayInfo.getVideoHourOfDayInfoList().size() <= 0)) {
					stopPlayByNoData(mPlayVideoData_Send);
					if (isSync) {
						countSyncPlay--;
					}
					playSync(mPlayVideoData.isNotOnlyShowTime());
				} else {
					if (mPlayVideoData.isPush()) {
						Calendar mCalendar = Calendar.getInstance();
						if (pushPlayTime > 0) {
							mCalendar.setTimeInMillis(pushPlayTime);
							startPlayVideo(mPlayVideoData, mCalendar.get(Calendar.HOUR_OF_DAY),
									mCalendar.get(Calendar.MINUTE), mCalendar.get(Calendar.SECOND), true);
						} else {
							startPlayVideo(mPlayVideoData, 0, 0, 0, true);
						}
						mPlayVideoData.setPush(false);
					} else {
						startPlayVideo(mPlayVideoData, 0, 0, 0, true);
					}
				}
			}
		} else {
			stopPlayByNoData(mPlayVideoData_Send);
			if (isSync) {
				countSyncPlay--;
			}
			playSync(true);
		}
	}

	/**
	 * Starts the synchronised group once every expected slot has started (countPlay ==
	 * countSyncPlay), then resets countPlay. For example, with countSyncPlay 3, the third start
	 * fires it. Failed slots lower countSyncPlay, so the group does not wait for them. Time-only
	 * requests reset the count without starting.
	 */
	private void playSync(boolean isNotOnlyShowTime_I) {
		if (countSyncPlay == countPlay && isSync) {
			if (isNotOnlyShowTime_I) {
				mScDevice.startPlaySync();
			}
			countPlay = 0;
		}
	}

	/**
	 * Finds the slot by dvrId, channel and flag, clears its data without a device stop call,
	 * restores the default time bar, and posts 219.
	 */
	private void stopPlayByNoData(PlayVideoData mPlayVideoData) {
		int liveminiview = getPlayVideoDataPos(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(),
				mPlayVideoData.getFlag());
		if (liveminiview == -1) {
			return;
		}
		stopPlayVideoView(liveminiview, false, false, true);
		mTimeBarsLayout.buildDefaultTimeBarbyPos(liveminiview);
		if (mHandler != null) {
			mHandler.sendEmptyMessage(219);
		}
	}

	/**
	 * Swaps two time bars in playback mode only, following a window swap.
	 */
	public void exchangeTimeBarDate(int mStartPosition, int mTargetPosition) {
		if (mPlayMode == 1) {
			mTimeBarsLayout.exchangeTimeBarData(mStartPosition, mTargetPosition);
		}
	}

	public void playPauseSync() {
		if (isSync)
			mScDevice.playPauseSync();
	}

	/**
	 * 拖动设置时间轴,开始播放
	 * 
	 * @param pos
	 */
	public synchronized void dragStopToPlay(final int pos) {
		if (isSync) {
			for (int i = 0; i < 4; i++) {
				final PlayVideoData mPlayVideoData = getPlayVideoData(i);
				if (mPlayVideoData.isUsed() && mPlayVideoData.isPlayed()) {
					dragStopToPlayVideoView(i);
				}
			}
			mScDevice.stopPlaySync(false);
			mScDevice.startPlaySync();
			for (int i = 0; i < 4; i++) {
				final PlayVideoData mPlayVideoData_I = getPlayVideoData(i);
				if (mPlayVideoData_I.isUsed() && mPlayVideoData_I.isPlayed()) {
					mScDevice.playReplayRecord(mPlayVideoData_I.getDvrId(), mPlayVideoData_I.getChannel());
				}
			}
		} else {
			dragStopToPlayVideoView(pos);
		}
	}

	/**
	 * Starts recorded playback for a slot from the given time to 23:59:59 of its stored date; a
	 * new flag is stamped first, and time-only slots skip the device call. Each start advances
	 * countPlay in sync mode, or resets it otherwise, before playSync runs. Message 211 (slot
	 * index in arg1) is posted only when loading and the dvrId, channel or date differs from the
	 * slot's previous values. Sound is on (0) only for the selected slot's channel with
	 * isOpenAudio on.
	 */
	private void startPlayVideo(PlayVideoData getPlayVideoData, int startAtHour, int startAtMin, int startAtSec,
			boolean loading) {
		getPlayVideoData.setFlag(System.currentTimeMillis());
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(getPlayVideoData.getDvrId());
		if (getPlayVideoData.isNotOnlyShowTime()) {
			boolean isSubStream = AppUtil.checkHasSubStreamType(eyeHomeDevice);
			mScDevice.playStart(getPlayVideoData.getDvrId(), getPlayVideoData.getChannel(),
					getPlayVideoData.getYear(), getPlayVideoData.getMonth(), getPlayVideoData.getDay(), startAtHour,
					startAtMin, startAtSec, 23, 59, 59, isSync, getPlayVideoData.getFlag(), isSubStream ? 1 : 0);
		}
		if (isSync) {
			countPlay++;
		} else {
			countPlay = 0;
		}
		playSync(getPlayVideoData.isNotOnlyShowTime());

		if (loading && (getPlayVideoData.getDvrId() != getPlayVideoData.getOldDvrId()
				|| getPlayVideoData.getChannel() != getPlayVideoData.getOldChannel()
				|| getPlayVideoData.getYear() != getPlayVideoData.getOldYear()
				|| getPlayVideoData.getMonth() != getPlayVideoData.getOldMonth()
				|| getPlayVideoData.getDay() != getPlayVideoData.getOldDay())) {
			if (mHandler != null) {
				Message msg = mHandler.obtainMessage();
				msg.what = 211;
				msg.arg1 = getPlayVideoDataPos(getPlayVideoData.getDvrId(), getPlayVideoData.getChannel(),
						getPlayVideoData.getFlag());
				mHandler.sendMessage(msg);
			}
		}
		if (getPlayVideoData.isNotOnlyShowTime()) {
			PlayVideoData mPlayVideoData_I = getPlayVideoData(currPosition);
			if (isOpenAudio && mPlayVideoData_I.getDvrId() == getPlayVideoData.getDvrId()
					&& mPlayVideoData_I.getChannel() == getPlayVideoData.getChannel()) {
				mScDevice.playMute(getPlayVideoData.getDvrId(), getPlayVideoData.getChannel(), 0);
			} else {
				mScDevice.playMute(getPlayVideoData.getDvrId(), getPlayVideoData.getChannel(), 1);
			}
		}
	}

	/**
	 * 切换声音开关
	 */
	public void setSound() {
		Message msg = null;
		PlayVideoData mPlayVideoData = getPlayVideoData(currPosition);
		if (mPlayVideoData.isPlayed()) {
			if (!isOpenAudio) {
				isOpenAudio = true;
				if (mPlayVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 0);
				}
				msg = mHandler.obtainMessage(144, 0, 1);
			} else {
				isOpenAudio = false;
				if (mPlayVideoData.getPlaySpeedIndex() == 4) {
					mScDevice.playMute(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), 1);
				}
				msg = mHandler.obtainMessage(144, 1, 0);
			}
			if (mHandler != null) {
				mHandler.sendMessage(msg);
			}
		}
	}

	/**
	 * 查询选中的时间
	 */
	public void searchSelectChannelTime() {
		stopAllPlayVideoViews();
		final List<ChildInfo> mSyncListChildList = mExpandableListAdapter.getmSyncListChildList();
		int size = mSyncListChildList.size();
		if (isSync) {
			setCountSyncPlay(size);
			stopPlayVideo(true);
		}
		for (int i = 0; i < size; i++) {
			ChildInfo mChildInfo = mSyncListChildList.get(i);
			onViewStopDrag(mChildInfo.getDeviceName(), mChildInfo.getChannel(), 1, i, -1, false);
		}
	}

	public void setmTimeBarsLayout(TimeBarsLayout mTimeBarsLayout) {
		this.mTimeBarsLayout = mTimeBarsLayout;
	}

	/**
	 * Forwards to the time bars only when the device list exists and is in sync mode.
	 */
	public void sendMessageDelayedAll(int type) {
		if (mExpandableListAdapter != null && mExpandableListAdapter.isSync()) {
			mTimeBarsLayout.sendMessageDelayedAll(type);
		}
	}

	/**
	 * Applies the same full-toolbar flag to every page.
	 */
	public void showFullToolBar(boolean isshow) {
		for (MultiViewLayout multiViewLayout : pageViews) {
			if (isshow) {
				multiViewLayout.isShowFullBar = true;
			} else {
				multiViewLayout.isShowFullBar = false;
			}
		}
	}

	/**
	 * 停止后拖动播放
	 * 
	 * @param pos
	 */
	public synchronized void dragStopToPlayVideoView(int pos) {
		TimeBarUtil miniTimeBarUtil = mTimeBarsLayout.getTimeBarUtil(pos);
		PlayVideoData mPlayVideoData = getPlayVideoData(pos);
		mPlayVideoData.setProgressDrag(true);
		mPlayVideoData.setDragingTimeBar(false);
		mPlayVideoData.setLargeTimeCount(0);
		mPlayVideoData.setPlayCount(90);
		if (mPlayVideoData.isUsed()) {
			Calendar mSelectDate = miniTimeBarUtil.getSelectTime();
			int hourOfDay = mSelectDate.get(Calendar.HOUR_OF_DAY);
			int minute = mSelectDate.get(Calendar.MINUTE);
			int second = mSelectDate.get(Calendar.SECOND);
			mScDevice.playSeek(mPlayVideoData.getDvrId(), mPlayVideoData.getChannel(), mPlayVideoData.getYear(),
					mPlayVideoData.getMonth(), mPlayVideoData.getDay(), hourOfDay, minute, second, 23, 59, 59,
					isSync);
		}
	}

	/**
	 * A month-search callback counts only if a stored request has the same dvrId and flag, so
	 * results from older queries are dropped.
	 */
	private boolean checkSearchDeviceDaysDataExist(SearchDeviceDaysData _searchDeviceDaysData) {
		SearchDeviceDaysData mSearchDeviceDaysData = null;
		int size = mSearchDeviceDaysDataList.size();
		for (int i = 0; i < size; i++) {
			mSearchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
			if (_searchDeviceDaysData.getDvrId() == mSearchDeviceDaysData.getDvrId()
					&& mSearchDeviceDaysData.getFlag() == _searchDeviceDaysData.getFlag()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Stores the days result for a known device that already has a pending entry and marks the
	 * search finished; otherwise it does nothing.
	 */
	private void saveSearchDeviceDaysData(int dvrId, int days) {
		if (mDevicesManager.getEyeHomeDeviceByDvrID(dvrId) == null) {
			return;
		}
		int isExit = checkSearchChannelDataExist(dvrId);
		if (isExit == -1) {
			return;
		}
		SearchDeviceDaysData mSearchChannelData = mSearchDeviceDaysDataList.get(isExit);
		mSearchChannelData.setSearchMonth(false);
		mSearchChannelData.setDays(days);
	}

	/**
	 * Inserts or updates the single entry for this dvrId with the given month, days, name and
	 * flag, then marks the search pending (searchMonth true).
	 */
	public void saveSearchDeviceDaysData(String devicename, int month, int days, int dvrId, long flag) {
		SearchDeviceDaysData saveSearchDeviceDaysData = null;
		if (mSearchDeviceDaysDataList.size() > 0) {
			int isExit = checkSearchChannelDataExist(dvrId);
			if (isExit == -1) {
				saveSearchDeviceDaysData = new SearchDeviceDaysData(month, days, devicename, dvrId, flag);
				mSearchDeviceDaysDataList.add(saveSearchDeviceDaysData);
			} else {
				saveSearchDeviceDaysData = mSearchDeviceDaysDataList.get(isExit);
				saveSearchDeviceDaysData.setDays(days);
				saveSearchDeviceDaysData.setMonth(month);
				saveSearchDeviceDaysData.setFlag(flag);
				saveSearchDeviceDaysData.setDeviceName(devicename);
			}
		} else {
			saveSearchDeviceDaysData = new SearchDeviceDaysData(month, days, devicename, dvrId, flag);
			mSearchDeviceDaysDataList.add(saveSearchDeviceDaysData);
		}
		saveSearchDeviceDaysData.setSearchMonth(true);
	}

	/**
	 * Returns the first entry for this dvrId, or null.
	 */
	private SearchDeviceDaysData getSearchChannelDataExistDyas(int dvrId) {
		int size = mSearchDeviceDaysDataList.size();
		SearchDeviceDaysData mSearchDeviceDaysData = null;
		if (size > 0) {
			int i = 0;
			for (; i < size; i++) {
				mSearchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				if (mSearchDeviceDaysData.getDvrId() == dvrId) {
					return mSearchDeviceDaysData;
				}
			}
		}
		return null;
	}

	/**
	 * Returns the index of a stored entry for this device name and month that already has days
	 * above 0, or -1.
	 */
	private int checkSearchChannelDataExistDyas(int month, String deviceName) {
		SearchDeviceDaysData mSearchDeviceDaysData = null;
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				mSearchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				if (mSearchDeviceDaysData.getDeviceName().equals(deviceName) && mSearchDeviceDaysData.getMonth() == month
						&& mSearchDeviceDaysData.getDays() > 0) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Returns the index of the entry for this dvrId, or -1.
	 */
	private int checkSearchChannelDataExist(int dvrId) {
		SearchDeviceDaysData mSearchDeviceDaysData = null;
		int size = mSearchDeviceDaysDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				mSearchDeviceDaysData = mSearchDeviceDaysDataList.get(i);
				if (mSearchDeviceDaysData.getDvrId() == dvrId) {
					return i;
				}
			}
			return -1;
		}
		return -1;
	}

	/**
	 * Pager adapter whose list holds the first `pages` layouts of pageViews. The constructor
	 * creates the pages once, each with the current showViews windows, and adds them to both
	 * lists.
	 */
	class LiveViewPageAdapter extends PagerAdapter {
		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();

		public LiveViewPageAdapter(Context context, PlayVideoViewerManager mLiveVideoViewerManager) {
			// Keeps every page alive off screen, so the slots on hidden pages keep their views.
			mLiveViewPager.setOffscreenPageLimit(pages);
			for (int i = 0; i < pages; i++) {
				MultiViewLayout multiViewLayout = new MultiViewLayout(context, mHandler, i, showViews,
						mPlayVideoDataList, mDragGridViewAdapter, mLiveVideoViewerManager);
				pageViews.add(multiViewLayout);
				list.add(multiViewLayout);
			}
		}

		/**
		 * Re-sizes the first `pages` layouts to showViews windows, scaled to full only for a
		 * single window, and re-attaches the adapter so the pager rebuilds its pages. pages must
		 * not exceed the number of layouts the constructor created.
		 */
		private void resetViewPage(int showViews) {
			removeAllViewsInMultiViewLayout();
			list.clear();
			MultiViewLayout currMultiViewLayout = null;
			for (int i = 0; i < pages; i++) {
				currMultiViewLayout = pageViews.get(i);
				currMultiViewLayout.resizeDragItem(showViews);
				if (showViews == 1) {
					currMultiViewLayout.isScaledToFull = true;
				} else {
					currMultiViewLayout.isScaledToFull = false;
				}
				list.add(currMultiViewLayout);
			}
			mLiveViewPager.setAdapter(this);
			int childNum = list.size();
			mLiveViewPager.setOffscreenPageLimit(childNum);
			notifyDataSetChanged();
		}

		@Override
		public void destroyItem(ViewGroup container, int arg1, Object arg2) {
			// Indexes past the current list are ignored, because the list may have shrunk since
			// the pager created the page.
			if (arg1 < list.size()) {
				((VideoViewPager) container).removeView(list.get(arg1));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int arg1) {
			// The page layout itself is the key object, which isViewFromObject compares by
			// identity.
			MultiViewLayout multiViewLayout = list.get(arg1);
			((VideoViewPager) container).addView(multiViewLayout);
			return multiViewLayout;
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Keeps the selection and the streams in step with swiping: onPageSelected selects the new
	 * page's first slot, and onPageScrollStateChanged starts and stops streams once the pager has
	 * settled.
	 */
	class LivePageChangeListener implements ViewPager.OnPageChangeListener {

		/**
		 * currPageIndex is refreshed from the page onPageSelected set. On SETTLING (2) the page
		 * lays out again. On IDLE (0) after a real page change, each window of the old page stops
		 * if it is in use and not full screen. Each window of the new page restarts if it was
		 * stopped without a pause; in full-screen playback any played slot that is not in use
		 * restarts. Then 146 is posted.
		 */
		@Override
		public void onPageScrollStateChanged(int arg0) {
			/**** 记录当前页面的位置 ****/
			PlayVideoData mPlayVideoData_I;
			MultiViewLayout curr_mMultiViewLayout = pageViews.get(currPage);
			currPageIndex = curr_mMultiViewLayout.getCurrPageIndex();
			curr_mMultiViewLayout.setViewPageScrolling(true);
			if (2 == arg0) {
				curr_mMultiViewLayout.requestLayout();
			}
			if (arg0 == 0) {
				curr_mMultiViewLayout.setViewPageScrolling(false);
				if (oldPage != currPage) {
					MultiViewLayout pre_mMultiViewLayout = pageViews.get(oldPage);
					pre_mMultiViewLayout.setViewPageScrolling(false);
					int temp = 0;
					for (; temp < showViews; temp++) {
						int index = (pre_mMultiViewLayout.getCurrPageIndex() + temp);
						PlayVideoData mPlayVideoData = mPlayVideoDataList.get(index);
						if (mPlayVideoData.isUsed() && !isFullScreen) {
							stopPlayVideoView(index, false, true, false);
						}
						index = temp + currPageIndex;
						mPlayVideoData_I = mPlayVideoDataList.get(index);
						boolean isRefresh = !mPlayVideoData_I.isUsed() && !mPlayVideoData_I.isPause()
								&& mPlayVideoData_I.isStop() && mPlayVideoData_I.isPlayed();
						if (isFullScreen && mPlayMode == 1) {
							isRefresh = !mPlayVideoData_I.isUsed() && mPlayVideoData_I.isPlayed();
						}
						if (isRefresh) {
							int streamType = mPlayVideoData_I.getStreamType();
							onViewStopDrag(mPlayVideoData_I.getDeviceName(), mPlayVideoData_I.getChannel(), 1, index,
									streamType, true);
						}
					}
					oldPage = currPage;

					if (mHandler != null) {
						mHandler.sendEmptyMessage(146);
					}
				}
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		/**
		 * Selects the first slot of the new page: page 2 with 4 windows selects slot 8.
		 */
		@Override
		public void onPageSelected(int arg0) {
			currPage = arg0;
			if (oldPage != currPage) {
				int count = currPage * showViews;
				itemPositionClick(count);
			}
		}
	}

	public void setSync(boolean isSync) {
		this.isSync = isSync;
	}

	public boolean isSync() {
		return isSync;
	}

	/**
	 * Arms a one-time push: the next full start into slot 0 is flagged, and searchDayDetail starts
	 * it at pushPlayTime's time of day.
	 */
	public void setPushPlayTime(long pushPlayTime) {
		this.isPush = true;
		this.pushPlayTime = pushPlayTime;
	}

	/**
	 * Sets how many slots the synchronised start waits for and restarts the count of started
	 * slots.
	 */
	public void setCountSyncPlay(int countSyncPlay) {
		this.countSyncPlay = countSyncPlay;
		countPlay = 0;
	}

	/**
	 * Posts 10005 with the selected slot's PlayVideoData in msg.obj.
	 */
	public void showPlaytypeWindow() {
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			msg.obj = getPlayVideoData(currPosition);
			msg.what = 10005;
			mHandler.sendMessage(msg);
		}
	}

	public boolean isOpenAudio() {
		return isOpenAudio;
	}
	
	/**
	 * Asks DevicesManager whether the selected slot's dvrId and channel support stream type code.
	 */
	public boolean isSupportStream(int code) {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (mDevicesManager.checkSupportStreamType(playVideoData.getDvrId(), playVideoData.getChannel(), code)) {
			return true;
		}
		return false;
	}

	/**
	 * Default stream type for a live start: 2 without a device or login response. Type 0 uses 1.
	 * Types 1 and 6 use the first of 2, 1, 0 that the channel supports, falling back to 2. Any
	 * other type uses 2.
	 */
	private int getDefaultSupportStream(EyeHomeDevice eyeHomeDevive, int channel) {
		if (eyeHomeDevive == null || eyeHomeDevive.getLoginRsp() == null) {
			return 2;	
		}
		int deviceType = AppUtil.getDeviceType(eyeHomeDevive);
		switch (deviceType) {
		case 0:
			return 1;
		case 1:
		case 6:
			if (mDevicesManager.checkSupportStreamType(eyeHomeDevive.getDvrId(), channel, 2)) {
				return 2;
			} else if (mDevicesManager.checkSupportStreamType(eyeHomeDevive.getDvrId(), channel, 1)) {
				return 1;
			} else if ((mDevicesManager.checkSupportStreamType(eyeHomeDevive.getDvrId(), channel, 0))){
				return 0;
			}
			break;
		default:
			return 2;
		}
		return 2;
	}
	
	/**
	 * 判断播放index的设备类型
	 * 
	 * @return
	 */
	public int getSelectViewDevType() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		int devtype = AppUtil.getDeviceType(eyeHomeDevice);
		return devtype;
	}

	/**
	 * Posts message 223.
	 */
	public void setMonthData() {
		if (mHandler != null) {
			mHandler.sendEmptyMessage(223);
		}
	}
	
	/**
	 * Label for each playSpeeds index, from "1/16" at 0 to "x16" at 8, with "x1" at 4; any other
	 * index gives "".
	 */
	public String getSpeedInfo(int playSpeedIndex) {
		String speedInfo = "";
		if (playSpeedIndex == 0) {
			speedInfo = "1/16";
		} else if (playSpeedIndex == 1) {
			speedInfo = "1/8";
		} else if (playSpeedIndex == 2) {
			speedInfo = "1/4";
		} else if (playSpeedIndex == 3) {
			speedInfo = "1/2";
		} else if (playSpeedIndex == 4) {
			speedInfo = "x1";
		} else if (playSpeedIndex == 5) {
			speedInfo = "x2";
		} else if (playSpeedIndex == 6) {
			speedInfo = "x4";
		} else if (playSpeedIndex == 7) {
			speedInfo = "x8";
		} else if (playSpeedIndex == 8) {
			speedInfo = "x16";
		}
		return speedInfo;
	}
}
