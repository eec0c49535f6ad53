/*
 * Runs the live-video screen, with a device list and a paged grid of video windows driven by the
 * shared PlayVideoViewerManager singleton, plus a normal and a full-screen toolbar whose buttons
 * act on the current window. onActivityCreated fetches the singletons and binds the list, layouts
 * and buttons. The first onResume after a stop registers the login broadcast receiver, initialises
 * the manager with this fragment's Handler, rebuilds the pager and device list, and schedules a
 * restore of the saved playback. onStop saves that state and stops playback through progressStop.
 * Results from the manager and other components return as Message codes to ProcessHandler, which
 * updates the manager and the toolbar icons on the main thread.
 */
package com.dallatia.rxcamhd.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.customwigdet.PTZToolLayout;
import com.dallatia.rxcamhd.customwigdet.QPPopupDialog;
import com.dallatia.rxcamhd.customwigdet.VerticalTabWigdet;
import com.dallatia.rxcamhd.customwigdet.VideoViewPager;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiveFragment extends Fragment {

	private static final String TAG = "LiveFragment";
	/**
	 * Public static flag, set false in onResume and true in onStop, so it can be read without a
	 * reference to the fragment.
	 */
	public static boolean isLiveToStop = true;

	/**
	 * Backing list of ExpandableListAdapter; getAllDevices clears and refills this same instance
	 * so the adapter keeps its reference. When favourites exist, their group sits at index 0 ahead
	 * of one group per device.
	 */
	private List<GroupInfo> mListGroups = new ArrayList<GroupInfo>();
	private DragExpandableListView mDragExpandableListView = null;
	private ExpandableListAdapter mExpandableListAdapter = null;
	private PlayVideoViewerManager mLiveVideoViewerManager;
	private VideoViewPager mLiveViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;

	/**
	 * True from the first full onResume until progressStop; it makes later onResume calls skip
	 * re-initialisation, gates restoreLiveStatus, and tracks whether the manager is registered as
	 * a DataUpdater observer.
	 */
	private boolean isRegister = false;
	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean isRegisterBroadcastReceiver = false;
	/**
	 * Set by playVideoByNotification; the next full onResume then skips the delayed restore
	 * (message 148) and clears the flag.
	 */
	private boolean isPush = false;
	/**
	 * Chooses which quality button, normal or full-screen, anchors the quality popup.
	 */
	private boolean isFullScreen = false;
	private Handler mHandler;
	private DBhelper mDBhelper;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	private DevicesManager mDevicesManager;

	private RelativeLayout mRxcamTitlebar;
	private FrameLayout mDeviceListFrameLayout;
	private PTZToolLayout mPtzToolLayout;
	private LinearLayout mFullScreenLiveToolBar;
	private LinearLayout mLiveToolBar;
	private VerticalTabWigdet mTabWigdet;

	private ImageButton mHideDeviceListBtn;		// 隐藏、显示设备列表
	private ImageButton mCaptureBtn;			// 抓图
	private ImageButton mPlayRecord;			// 手动录像
	private ImageButton mQualityBtn;			// 码流
	private ImageButton mFavoriteBtn;			// 收藏
	private ImageButton mStopOnePlayBtn; 		// 当前窗口停止播放
	private ImageButton mStopAllPlayBtn;		// 停止所有窗口播放
	private ImageButton mSoundBtn;				// 声音
	private ImageButton mPageModeBtn;			// 画面模式
	private ImageButton mPrePageBtn;			// 上一页
	private ImageButton mNextPageBtn;			// 下一页
	private ImageButton mInFullPlayBtn;	
	private ImageButton mHidePTZBtn;		

	private ImageButton mFullScreenCaptureBtn;		// 全屏抓图
	private ImageButton mFullScreenPlayRecord;		// 全屏手动录像
	private ImageButton mFullScreenQualityBtn;		// 全屏码流
	private ImageButton mFullScreenFavoriteBtn;		// 全屏收藏
	private ImageButton mFullScreenStopOnePlayBtn; 	// 全屏关闭当前窗口
	private ImageButton mFullScreenStopAllPlayBtn;	// 全屏关闭所有窗口
	private ImageButton mFullScreenSoundBtn;		// 全屏声音
	private ImageButton mFullScreenPageModeBtn;		// 全屏画面模式
	private ImageButton mFullScreenPrePageBtn;		// 全屏上一页
	private ImageButton mFullScreenNextPageBtn;		// 全屏下一页
	private ImageButton mOutFullPlayBtn;			// 退出全屏展示模式
	
	private BeepManager mBeepManager;
	/**
	 * Both popups are created lazily on first use and closed together by dismissPopupWindows.
	 */
	private QPPopupDialog mPageModePopupWindow;
	private QPPopupDialog mQualityPopupWindow;
	
	/**
	 * Shared audio state for both sound buttons; reset to false in initPlayTool and toggled by
	 * either sound button.
	 */
	static public boolean isOpenAudio = false; 

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container.
		return inflater.inflate(R.layout.live_view, container, false);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler must exist before onResume passes it to the manager and before any button
		// press calls sendDelayTimeMsg.
		mHandler = new ProcessHandler(this);
		mLiveVideoViewerManager = PlayVideoViewerManager.getInstance();// 单例
		// The manager is assigned before initListView and initDragView, since both hand it to
		// custom widgets.
		initDevice();
		initListView();
		initDragView();
		initPlayTool();
		super.onActivityCreated(savedInstanceState);
	}

	// Handler 操作类。
	static class ProcessHandler extends Handler {

		/**
		 * A weak reference keeps queued messages, such as the 500 ms and 1000 ms delayed ones,
		 * from holding the fragment alive; messages are dropped once it has been collected.
		 */
		WeakReference<LiveFragment> mWeakReference;

		public ProcessHandler(LiveFragment mfragment) {
			mWeakReference = new WeakReference<LiveFragment>(mfragment);
		}

		@Override
		public void handleMessage(Message msg) {
			msg.getData();
			int currPos = -1;
			LiveFragment liveFragment = mWeakReference.get();
			if (liveFragment == null) {
				return;
			}
			PlayVideoData playVideoData;
			// Dispatches on msg.what; arg1, arg2, obj and the data Bundle carry a different
			// payload for each code.
			switch (msg.what) {
			case 125:// 登出设备
				// Only a non-negative arg1 is acted on; for example arg1 = 3 stops every window
				// showing device 3 and then logs that device out, while arg1 = -1 does nothing.
				int flag = -1;
				if (msg.arg1 > -1) {
					flag = msg.arg1;
				}
				if (flag > -1) {
					// Windows are stopped before the logout call so no window is left playing a
					// device that is being logged out.
					liveFragment.mLiveVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
					liveFragment.mScDevice.logoutDevice(msg.arg1);
				}
				break;
			case 134:// 停止所有视频
				liveFragment.mLiveVideoViewerManager.stopAllPlayVideoViews();
				break;
			case 135:// 停止指定窗口播放
				if (msg.arg1 != -1) {
					// -1 means no target window; otherwise arg1 is the window position, stopped
					// with all three flags true, unlike the connection-failure case below.
					liveFragment.mLiveVideoViewerManager.stopPlayVideoView(msg.arg1, true, true, true);
				}
				break;
			case 166:// 设备不支持该码流
				liveFragment.showToast(R.string.ids_stream_not_support);
				break;
			case 130:// 抓图
				liveFragment.showToast(R.string.snapshot_done);
				// The window position comes from the "currPosition" key of the data Bundle, not
				// from arg1.
				liveFragment.mLiveVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt("currPosition"));
				break;
			case 131:// 存储卡不可用
				liveFragment.showToast(R.string.no_sdcard);
				break;
			case 147:// 连接失败
				currPos = msg.arg1;
				// Uses the failed window's position from arg1, stopping it with the first two
				// flags false.
				liveFragment.mLiveVideoViewerManager.stopPlayVideoView(currPos, false, false, true);
				liveFragment.showToast(R.string.connect_fail);
				break;
			case 109:// 开始播放
				playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					liveFragment.mLiveVideoViewerManager.startRender(playVideoData);
				}
				break;
			case 16:// 视频播放失败处理
				playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					liveFragment.mLiveVideoViewerManager.processPlayVideoViewFail(playVideoData, true);
				}
				break;
			case 15:// 连接成功
				playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					// Looks up the window that still holds this dvrId, channel and flag; a
					// negative result means no window matches any more, and the success is
					// ignored.
					currPos = liveFragment.mLiveVideoViewerManager.getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
					if (currPos >= 0) {
						liveFragment.mLiveVideoViewerManager.processPlayVideoViewSuccessful(playVideoData);
						// The stop icons follow the current window, while the quality popup is
						// refreshed for the connected window and only changes if that window is
						// current.
						liveFragment.refreshStopBtnIcon(liveFragment.mLiveVideoViewerManager.getCurrPosition());
						liveFragment.refreshStopAllBtnIcon();
						liveFragment.refreshQualityPopupWindow(currPos);
					}
				}
				break;
			case 141:// 切换画面模式
				// Skips the re-layout when the requested mode already equals the number of shown
				// views.
				if (liveFragment.mLiveVideoViewerManager.getShowViews() != msg.arg1) {
					liveFragment.mLiveVideoViewerManager.selectedModeAndRefreshViews(msg.arg1, true, false, false);
				}
				break;
			case 142:// 显示或隐藏全屏工具栏
				liveFragment.setToolBarState();
				break;
			case 145:// 刷新当前窗口按钮和码流弹窗
				liveFragment.refreshStopBtnIcon(msg.arg1);
				liveFragment.refreshQualityPopupWindow(msg.arg1);
				break;
			case 146:
				// Only the stop-all icon pair is refreshed here.
				liveFragment.refreshStopAllBtnIcon();
				break;
			case 148:// 恢复播放状态
				liveFragment.restoreLiveStatus();
				break;
			case 149:
				liveFragment.showToast(R.string.favorite_del);
				liveFragment.refreshDeviceListView();
				break;
			case 137:
				int currMode = msg.arg1;
				// arg1 carries the mode passed to the grid refresh.
				liveFragment.mLiveVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(currMode);
				break;
			case 106:// 无权限
				liveFragment.showToast(R.string.authority_limited);
				break;

			case 107:// 通道无权限
				liveFragment.showToast(R.string.channel_authority_limited);
				break;
			case 136: {
				// The data Bundle carries the password-update fields read by
				// updatePasswdSuccessful.
				liveFragment.updatePasswdSuccessful(msg.getData());
				break;
			}
			case 108: {
				// The data Bundle carries the "ddnsid" key read by stopRelayVideoViews.
				liveFragment.stopRelayVideoViews(msg.getData());
				break;
			}
			case 132:
				liveFragment.showToast(R.string.favorite_add);
				liveFragment.refreshDeviceListView();
				break;
			case 10005: {
				// Opens the quality popup in auto-hide mode for the PlayVideoData in obj; the null
				// anchor is replaced inside showQualityPopupWindow.
				liveFragment.showQualityPopupWindow(true, (PlayVideoData)msg.obj, null);
			} 
				break;
			case 133:
				liveFragment.showToast(R.string.relay_mode_connection);
				break;
			case 221: {// 恢复按钮图标并允许再次点击
				// Sent by sendDelayTimeMsg: obj is the button and arg1 the selector drawable to
				// put back after the pressed image.
				ImageView imageView = (ImageView) msg.obj;
				int resId = msg.arg1;
				imageView.setImageResource(resId);
				imageView.setClickable(true);
			} 
				break;	
			case 139:
				// arg1 selects the record icon and arg2 == 1 also flashes the pressed image; see
				// setRecordBtnImage.
				liveFragment.setRecordBtnImage(msg.arg1, msg.arg2);
				break;
			case 140:
				// arg1 is passed straight to the manager as the play video type.
				liveFragment.mLiveVideoViewerManager.selectPlayVideoType(msg.arg1);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns early when the fragment is detached, or when progressStop has run during the 1000 ms
	 * delay and cleared isRegister.
	 */
	private void restoreLiveStatus() {
		if (getActivity() == null || !isRegister) {
			return;
		}
		// The saved state is a trimmed string under key "datalist" in the "live" preferences, with
		// entries separated by ';'; for example "a;b" yields two entries.
		String datalist = getActivity().getSharedPreferences("live", 0).getString("datalist", "").trim();
		if (!"".equals(datalist)) {
			String[] data = datalist.split(";");
			if (data != null && data.length > 0) {
				// After restoring, the manager's current position is selected again so its window
				// becomes active.
				mLiveVideoViewerManager.restoreLiveStatus(data);
				mLiveVideoViewerManager.itemPositionClick(mLiveVideoViewerManager.getCurrPosition());
			}
		} else {
			// With nothing saved, window 0 is selected.
			mLiveVideoViewerManager.itemPositionClick(0);
		}
	}

	@Override
	public void onResume() {
		isLiveToStop = false;
		// Already initialised, for example when resuming after a pause without a stop, so nothing
		// is rebuilt.
		if (isRegister) {
			super.onResume();
			return;
		}
		// Order matters: the receiver and the manager (given this handler) are set up before the
		// pager is built, and the manager is registered as an observer only after initPageView.
		registerBroadcastReceiver();
		mLiveVideoViewerManager.init(mHandler, getActivity(), 0);
		mLiveVideoViewerManager.setSync(false);
		initPageView();
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		mBeepManager.updatePrefs();
		// Rebuilds the device groups, then tells the adapter so the list redraws.
		getAllDevices();
		mExpandableListAdapter.notifyDataSetChanged();

		if (!isPush) {
			// The restore runs through the handler 1000 ms later; restoreLiveStatus itself skips
			// it if the fragment was stopped in between.
			mHandler.sendEmptyMessageDelayed(148, 1000);
		} else {
			isPush = false;
		}
		super.onResume();
	}


	@Override
	public void onStop() {
		isLiveToStop = true;
		super.onStop();
		// onStop ends with isRegister false, so the next onResume rebuilds everything.
		saveLiveStatus();// 保存视频播放状态*
		progressStop(false);
		// Pager children are removed because initPageView creates a fresh adapter and pager
		// content on the next full onResume.
		mLiveViewPager.removeAllViews();
		dismissPopupWindows();
	}

	@Override
	public void onDestroy() {
		if (mFullScreenLiveToolBar != null) {
			// Tells the manager to leave full-screen toolbar mode and hides the full-screen bar so
			// the destroyed fragment does not leave it showing.
			mLiveVideoViewerManager.showFullToolBar(false);
			mFullScreenLiveToolBar.setVisibility(View.GONE);
		}
		super.onDestroy();
	}


	public void progressStop(boolean exit) {
		// State is saved before any window is stopped, then the receiver is unregistered.
		saveLiveStatus();// 保存视频播放状态
		unregisterBroadcastReceiver();
		// exit = true uses the manager's exit variant of stopping every window; onStop passes
		// false.
		if (exit) {
			mLiveVideoViewerManager.exitStopAllPlayVideoViews();
		} else {
			mLiveVideoViewerManager.stopAllPlayVideoViews();
		}
		mLiveVideoViewerManager.clearRelayPlayTimerTaskList();
		// Unregisters the manager from DataUpdater only if onResume registered it, and clears
		// isRegister so the next onResume initialises again.
		if (isRegister) {
			mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
			isRegister = false;
		}
	}

	private void initDevice() {
		// Each singleton is fetched only if still null, so calling this again is harmless.
		if (mBeepManager == null) {
			mBeepManager = new BeepManager(getActivity(), true);
		}
		if(mDevicesManager == null){
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			// SCDevice receives the DataUpdater only when this fragment first fetches it.
			mScDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
	}

	private void initListView() {
		// Views are found through the activity, so these ids must be in the activity's view
		// hierarchy, which holds this fragment's inflated layout.
		mDragExpandableListView = (DragExpandableListView) getActivity().findViewById(R.id.device_list_expandble);
		mDragExpandableListView.setLiveVideoViewerManager(mLiveVideoViewerManager);
		// The adapter shares mListGroups, and the manager gets the same adapter so both see one
		// list.
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
		mLiveVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);
	}

	private void initDragView() {
		mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(R.id.rxcam_titlebar);
		mTabWigdet = (VerticalTabWigdet) getActivity().findViewById(android.R.id.tabs);// 获取组合tabview
		mDeviceListFrameLayout = (FrameLayout) getActivity().findViewById(R.id.live_devicelist_layout);
		mPtzToolLayout = (PTZToolLayout) getActivity().findViewById(R.id.live_ptz_layout);
		// The PTZ panel gets the manager so its controls act on the same windows.
		mPtzToolLayout.setLiveVideoViewerManager(mLiveVideoViewerManager);

		mFullScreenLiveToolBar = (LinearLayout) getActivity().findViewById(R.id.full_screen_live_tool_bar);
		mLiveToolBar = (LinearLayout) getActivity().findViewById(R.id.live_tool_bar);
	}

	private void initPlayTool() {
		mHideDeviceListBtn = (ImageButton) getActivity().findViewById(R.id.live_hide_devicelist_btn);
		// Every toolbar button shares onClickListener, which branches on the view id.
		mHideDeviceListBtn.setOnClickListener(onClickListener);
		mCaptureBtn = (ImageButton) getActivity().findViewById(R.id.live_capture_btn);
		mCaptureBtn.setOnClickListener(onClickListener);
		mPlayRecord = (ImageButton) getActivity().findViewById(R.id.live_record_btn);
		mPlayRecord.setOnClickListener(onClickListener);
		mQualityBtn = (ImageButton) getActivity().findViewById(R.id.live_quality_btn);
		mQualityBtn.setOnClickListener(onClickListener);
		mFavoriteBtn = (ImageButton) getActivity().findViewById(R.id.live_favorite_btn);
		mFavoriteBtn.setOnClickListener(onClickListener);
		mStopOnePlayBtn = (ImageButton) getActivity().findViewById(R.id.live_stop_one_btn);
		mStopOnePlayBtn.setOnClickListener(onClickListener);
		mStopAllPlayBtn = (ImageButton) getActivity().findViewById(R.id.live_stop_all_btn);
		mStopAllPlayBtn.setOnClickListener(onClickListener);
		mSoundBtn = (ImageButton) getActivity().findViewById(R.id.live_sound_btn);
		mSoundBtn.setOnClickListener(onClickListener);
		mPageModeBtn = (ImageButton) getActivity().findViewById(R.id.live_page_mode_btn);
		mPageModeBtn.setOnClickListener(onClickListener);
		mPrePageBtn = (ImageButton) getActivity().findViewById(R.id.live_pre_page_btn);
		mPrePageBtn.setOnClickListener(onClickListener);
		mNextPageBtn = (ImageButton) getActivity().findViewById(R.id.live_next_page_btn);
		mNextPageBtn.setOnClickListener(onClickListener);
		mInFullPlayBtn = (ImageButton) getActivity().findViewById(R.id.in_fullplay_screen_btn); // 进入全屏模式
		mInFullPlayBtn.setOnClickListener(onClickListener);
		mHidePTZBtn = (ImageButton) getActivity().findViewById(R.id.live_show_ptz_btn); // 显示、隐藏PTZ界面
		mHidePTZBtn.setOnClickListener(onClickListener);

		// 全屏模式下的工具栏
		mFullScreenCaptureBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_capture_btn);
		mFullScreenCaptureBtn.setOnClickListener(onClickListener);
		mFullScreenPlayRecord = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_record_btn);
		mFullScreenPlayRecord.setOnClickListener(onClickListener);
		mFullScreenQualityBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_quality_btn);
		mFullScreenQualityBtn.setOnClickListener(onClickListener);
		mFullScreenFavoriteBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_favorite_btn);
		mFullScreenFavoriteBtn.setOnClickListener(onClickListener);
		mFullScreenStopOnePlayBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_stop_one_btn);
		mFullScreenStopOnePlayBtn.setOnClickListener(onClickListener);
		mFullScreenStopAllPlayBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_stop_all_btn);
		mFullScreenStopAllPlayBtn.setOnClickListener(onClickListener);
		mFullScreenSoundBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_sound_btn);
		mFullScreenSoundBtn.setOnClickListener(onClickListener);
		mFullScreenPageModeBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_page_mode_btn);
		mFullScreenPageModeBtn.setOnClickListener(onClickListener);
		mFullScreenPrePageBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_pre_page_btn);
		mFullScreenPrePageBtn.setOnClickListener(onClickListener);
		mFullScreenNextPageBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_live_next_page_btn);
		mFullScreenNextPageBtn.setOnClickListener(onClickListener);
		mOutFullPlayBtn = (ImageButton) getActivity().findViewById(R.id.out_fullplay_screen_btn);
		mOutFullPlayBtn.setOnClickListener(onClickListener);

		// The stop-one buttons start hidden in both toolbars.
		mStopOnePlayBtn.setVisibility(View.GONE);
		mFullScreenStopOnePlayBtn.setVisibility(View.GONE);
		
		// Audio is reset to off each time the tools are set up, so both sound buttons start with
		// the closed-sound icon.
		isOpenAudio = false;
		mSoundBtn.setVisibility(View.VISIBLE);
		mFullScreenSoundBtn.setVisibility(View.VISIBLE);
		
		if (!isOpenAudio) {
			mSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
			mFullScreenSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
		} else {
			mSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
			mFullScreenSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
		}
	}

	/**
	 * Normal and full-screen buttons with the same role share a branch; most branches end with
	 * sendDelayTimeMsg, which shows a pressed image and blocks clicks for 500 ms.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int resId = 0;
			int selector = 0;
			int what = v.getId();
			if (what == R.id.live_hide_devicelist_btn) {// 隐藏设备列表
				dismissPopupWindows();// 隐藏弹出的pop
				// Toggles the device list: hiding it sets show type 2, showing it hides the PTZ
				// panel and sets show type 0, so at most one side panel is visible.
				if(mDeviceListFrameLayout.isShown()){
					mDeviceListFrameLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(2);
				}
				else{
					mDeviceListFrameLayout.setVisibility(View.VISIBLE);
					mPtzToolLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(0);
				}				
			} else if ((what == R.id.live_capture_btn) || (what == R.id.fullscreen_live_capture_btn)) {// 抓图
				mLiveVideoViewerManager.doSnapCapture(mBeepManager);
				resId = R.drawable.live_capture2;
				selector = R.drawable.live_capture_selector;
				sendDelayTimeMsg((ImageView) v, resId, selector);
			} else if ((what == R.id.live_record_btn) || (what == R.id.fullscreen_live_record_btn)) {// 手动录像
				mLiveVideoViewerManager.doRecord();
			} else if ((what == R.id.live_quality_btn) || (what == R.id.fullscreen_live_quality_btn)) {// 切换视频质量
				// A second press closes an open quality popup instead of reopening it.
				if (mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
					mQualityPopupWindow.dismiss();
				} else {
					// The popup reflects the current window's data; showQualityPopupWindow returns
					// without showing if that window is unused.
					PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
					showQualityPopupWindow(false, playVideoData, v);
				}
				resId = R.drawable.live_video_turn2;
				selector = R.drawable.live_video_turn_selector;
				sendDelayTimeMsg((ImageView) v, resId, selector);
			} else if ((what == R.id.live_favorite_btn) || (what == R.id.fullscreen_live_favorite_btn)) {// 收藏
				mLiveVideoViewerManager.addViewToFavorite();
				// Redraws the device list so the favourites group shows the new entry.
				mExpandableListAdapter.notifyDataSetChanged();
				resId = R.drawable.live_favorite2;
				selector = R.drawable.live_favorite_selector;
				sendDelayTimeMsg((ImageView) v, resId, selector);
			} else if ((what == R.id.live_stop_one_btn) || (what == R.id.fullscreen_live_stop_one_btn)) {// 当前窗口停止播放
				resId = R.drawable.live_close_one2;
				selector = R.drawable.live_close_one_selector;
				// Only when the current window has played does the press change state;
				// stopOrPlayOne returns true when the window ends up stopped, and both toolbar
				// copies get the matching icon.
				if (mLiveVideoViewerManager.isPlayedCurrVideoView()) {// 正在播放或者暂停
					if (mLiveVideoViewerManager.stopOrPlayOne()) {// 停止状态
						mStopOnePlayBtn.setImageResource(R.drawable.live_open_one_selector);
						mFullScreenStopOnePlayBtn.setImageResource(R.drawable.live_open_one_selector);
						resId = R.drawable.live_open_one2;
						selector = R.drawable.live_open_one_selector;						
					} else {// 播放状态
						mStopOnePlayBtn.setImageResource(R.drawable.live_close_one_selector);
						mFullScreenStopOnePlayBtn.setImageResource(R.drawable.live_close_one_selector);
					}
					// 当前窗口状态改变，全屏窗口状态也要改变
					refreshStopAllBtnIcon();
				}
				// The pressed image is applied to both copies, not only the clicked view, so the
				// toolbars stay in step.
				sendDelayTimeMsg(mStopOnePlayBtn, resId, selector);
				sendDelayTimeMsg(mFullScreenStopOnePlayBtn, resId, selector);
			} else if ((what == R.id.live_stop_all_btn) || (what == R.id.fullscreen_live_stop_all_btn)) {// 停止所有窗口播放
				resId = R.drawable.live_close_allplay2;
				selector = R.drawable.live_close_allplay_selector;
				// Acts only if the current page has a played window; stopOrPlayAll returns true
				// when the windows end up stopped.
				if (mLiveVideoViewerManager.isExistPlayedVideoViewInCurrPage()) {
					if (mLiveVideoViewerManager.stopOrPlayAll()) {// 停止状态
						mStopAllPlayBtn.setImageResource(R.drawable.live_open_allplay_selector);
						mFullScreenStopAllPlayBtn.setImageResource(R.drawable.live_open_allplay_selector);
						resId = R.drawable.live_open_allplay2;
						selector = R.drawable.live_open_allplay_selector;
					} else {
						mStopAllPlayBtn.setImageResource(R.drawable.live_close_allplay_selector);
						mFullScreenStopAllPlayBtn.setImageResource(R.drawable.live_close_allplay_selector);
					}
					// Stop-all also changes the current window, so its stop-one icons are synced
					// to its pause state.
					PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
					if(playVideoData.isPause()){// 当前正在暂停
						 mStopOnePlayBtn.setImageResource(R.drawable.live_open_one_selector);
						 mFullScreenStopOnePlayBtn.setImageResource(R.drawable.live_open_one_selector);
					}
					else{
						 mStopOnePlayBtn.setImageResource(R.drawable.live_close_one_selector);
						 mFullScreenStopOnePlayBtn.setImageResource(R.drawable.live_close_one_selector);
					}
				}
				sendDelayTimeMsg(mStopAllPlayBtn, resId, selector);
				sendDelayTimeMsg(mFullScreenStopAllPlayBtn, resId, selector);
			} else if ((what == R.id.live_page_mode_btn) || (what == R.id.fullscreen_live_page_mode_btn)) {// 1X1,2X2,3X3
				if (mPageModePopupWindow == null) {
					// Created once with the page-mode layout and this fragment's handler.
					mPageModePopupWindow = new QPPopupDialog(getActivity(), mHandler, R.layout.page_mode_dialog);
				}
				if (!mPageModePopupWindow.isShowing()) {
					// The quality popup is closed first so only one popup shows at a time.
					if (mQualityPopupWindow != null) {
						mQualityPopupWindow.dismiss();
					}
					mPageModePopupWindow.showWindow(v, true);
				} else {
					mPageModePopupWindow.dismiss();
				}
				resId = R.drawable.live_page_mode2;
				selector = R.drawable.live_page_mode_selector;
				sendDelayTimeMsg((ImageView) v, resId, selector);
			} else if ((what == R.id.live_pre_page_btn) || (what == R.id.fullscreen_live_pre_page_btn)) {// 上一页
				mLiveVideoViewerManager.gotoPrePage();
				resId = R.drawable.live_pre_page2;
				selector = R.drawable.live_pre_page_selector;
				sendDelayTimeMsg((ImageView) v, resId, selector);

			} else if ((what == R.id.live_next_page_btn) || (what == R.id.fullscreen_live_next_page_btn)) {// 下一页
				mLiveVideoViewerManager.gotoNextPage();
				resId = R.drawable.live_next_page2;
				selector = R.drawable.live_next_page_selector;
				sendDelayTimeMsg((ImageView) v, resId, selector);
			} else if (what == R.id.in_fullplay_screen_btn) {// 全屏播放
				// Entering full screen hides the device list, PTZ panel, title bar, tab widget and
				// normal toolbar, shows the full-screen toolbar and sets show type 3.
				isFullScreen = true;
				dismissPopupWindows();
				mLiveVideoViewerManager.showFullToolBar(true);
				mLiveVideoViewerManager.setShowType(3);
				mDeviceListFrameLayout.setVisibility(View.GONE);
				mPtzToolLayout.setVisibility(View.GONE);
				mRxcamTitlebar.setVisibility(View.GONE);
				mTabWigdet.setVisibility(View.GONE);
				mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
				mLiveToolBar.setVisibility(View.GONE);
			} else if (what == R.id.out_fullplay_screen_btn) {// 退出全屏播放
				// Leaving full screen always brings back the device list, not the PTZ panel, and
				// sets show type 0.
				isFullScreen = false;
				mLiveVideoViewerManager.showFullToolBar(false);
				mLiveVideoViewerManager.setShowType(0);
				mDeviceListFrameLayout.setVisibility(View.VISIBLE);
				mRxcamTitlebar.setVisibility(View.VISIBLE);
				mTabWigdet.setVisibility(View.VISIBLE);
				mFullScreenLiveToolBar.setVisibility(View.GONE);
				mLiveToolBar.setVisibility(View.VISIBLE);
			} else if (what == R.id.live_show_ptz_btn) {// 显示PTZ界面
				dismissPopupWindows();// 隐藏弹出的pop
				// Toggles the PTZ panel against the device list: PTZ shown sets show type 1, PTZ
				// hidden restores the list and show type 0.
				if(mPtzToolLayout.isShown()){
					mPtzToolLayout.setVisibility(View.GONE);
					mDeviceListFrameLayout.setVisibility(View.VISIBLE);
					mLiveVideoViewerManager.setShowType(0);
				}else{
					mPtzToolLayout.setVisibility(View.VISIBLE);			
					mDeviceListFrameLayout.setVisibility(View.GONE);
					mLiveVideoViewerManager.setShowType(1);
				}				
			} else if ((what == R.id.live_sound_btn) || (what == R.id.fullscreen_live_sound_btn)) {// 音频
				// The defaults fit turning audio off; for example with isOpenAudio false the else
				// branch sets resId to the open pressed image, keeps the open selector and sets
				// isOpenAudio true.
				resId = R.drawable.live_close_sound2;
				selector = R.drawable.live_open_sound_selector;
				if (isOpenAudio) {
					mSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
					mFullScreenSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
					isOpenAudio = false;
					selector = R.drawable.live_close_sound_selector;
				} else {
					resId = R.drawable.live_open_sound2;
					mSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
					mFullScreenSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
					isOpenAudio = true;
				}
				
				PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
				// The mute call is made only for a window in use; otherwise only the icons and the
				// flag change.
				if (playVideoData != null && playVideoData.isUsed()) {							
					int enable = !isOpenAudio ? -1 : 0;		// -1 关闭声音，0 打开声音
					mScDevice.liveMute(playVideoData.getDvrId(),playVideoData.getChannel(), enable);
				}
								
				// The pressed image goes to both sound buttons so the two toolbars match.
				sendDelayTimeMsg(mSoundBtn, resId, selector);
				sendDelayTimeMsg(mFullScreenSoundBtn, resId, selector);
			}
		}
	};

	private void dismissPopupWindows() {
		if (mPageModePopupWindow != null) {
			mPageModePopupWindow.dismiss();
		}
		if (mQualityPopupWindow != null) {
			mQualityPopupWindow.dismiss();
		}
	}

	private void showQualityPopupWindow(boolean showAutoHide, PlayVideoData playVideoData, View view) {
		// Returns without showing anything if the window has no data or is not in use, or if the
		// popup is already open.
		if (playVideoData == null || !playVideoData.isUsed()) {
			return;
		}
		if (mQualityPopupWindow == null) {
			mQualityPopupWindow = new QPPopupDialog(getActivity(), mHandler, R.layout.quality_dialog);
		}
		if (mQualityPopupWindow.isShowing()) {
			return;
		}
		// The page-mode popup is closed so only one popup shows.
		if (mPageModePopupWindow != null) {
			mPageModePopupWindow.dismiss();// 隐藏弹出的pop
		}
		if (playVideoData == null) {
			playVideoData = mLiveVideoViewerManager.getPlayVideoData(mLiveVideoViewerManager.getCurrPosition());
		}
		// Whatever anchor was passed in, the popup is anchored to the quality button of the
		// visible toolbar.
		if (!isFullScreen) {
			view = mQualityBtn;
		} else {
			view = mFullScreenQualityBtn;
		}
		EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		if(device != null){
			device.getDeviceType();
		} 
		// Auto-hide mode is used when message 10005 opens the popup; button presses use the plain
		// window.
		if (showAutoHide) {
			mQualityPopupWindow.showAutoHideWindow(view, true);
		} else {
			mQualityPopupWindow.showWindow(view, true);
		}
		// When AppUtil.getDeviceType reports 1 the stream type is shifted down by one before
		// highlighting; for example stream type 2 then highlights button 1, while other types
		// highlight button 2.
		if (AppUtil.getDeviceType(device) == 1) {
			mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType() -1);
		} else {
			mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
		}
	}
	
	

	// 初始化视频分页视图，替换其滚动器
	private void initPageView() {
		mLiveViewPager = (VideoViewPager) getActivity().findViewById(R.id.pager);
		// Reflection swaps ViewPager's private mScroller field for a FixedScroller with an
		// accelerate-decelerate interpolator; if the field is missing or inaccessible the
		// exception is caught and the pager keeps its default scroller.
		try {
			Field mScroller;
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(mLiveViewPager.getContext(), sInterpolator);
			mScroller.set(mLiveViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		// Clears leftover children before the manager binds the pager to a new
		// DragGridViewAdapter.
		mLiveViewPager.removeAllViews();
		mDragGridViewAdapter = new DragGridViewAdapter(getActivity());
		mLiveVideoViewerManager.initViewPager(mLiveViewPager, mDragGridViewAdapter);							
	}

	private void refreshQualityPopupWindow(int currPos) {
		// Only the current window's highlight is refreshed, and only while the quality popup is
		// open; the stream-type shift matches showQualityPopupWindow.
		if (currPos == mLiveVideoViewerManager.getCurrPosition() && mQualityPopupWindow != null && mQualityPopupWindow.isShowing()) {
			PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(currPos);
			EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(playVideoData.getDvrId()) ;
			if (AppUtil.getDeviceType(device) == 1) {
				mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType() -1);
			} else {
				mQualityPopupWindow.setBtnTextColorByStreamType(playVideoData.getStreamType());
			}
		}	
	}
		
	private void refreshStopAllBtnIcon() {
		// If any window on the current page is paused, both stop-all buttons show the open icon;
		// otherwise they show the close icon.
		if (mLiveVideoViewerManager.isExistPauseVideoViewInCurrPage()) {
			mStopAllPlayBtn.setImageResource(R.drawable.live_open_allplay_selector);
			mFullScreenStopAllPlayBtn.setImageResource(R.drawable.live_open_allplay_selector);
		} else {
			mStopAllPlayBtn.setImageResource(R.drawable.live_close_allplay_selector);
			mFullScreenStopAllPlayBtn.setImageResource(R.drawable.live_close_allplay_selector);
		}
	}
	
	private void refreshStopBtnIcon(int currPos) {
		// Both stop-one buttons follow the pause state of the window at currPos.
		PlayVideoData playVideoData = mLiveVideoViewerManager.getPlayVideoData(currPos);

		if(playVideoData.isPause()){
			 mStopOnePlayBtn.setImageResource(R.drawable.live_open_one_selector);
			 mFullScreenStopOnePlayBtn.setImageResource(R.drawable.live_open_one_selector);
		}
		else{
			 mStopOnePlayBtn.setImageResource(R.drawable.live_close_one_selector);
			 mFullScreenStopOnePlayBtn.setImageResource(R.drawable.live_close_one_selector);
		}
	}
	
	
	/**
	 * type 0 shows the record icon with selector live_record_selector; any other type shows the
	 * play-record icon with the default selector. isCallDelay 1 also flashes the matching pressed
	 * image on both buttons; for example (0, 1) flashes live_record2 and then restores
	 * live_record_selector.
	 */
	private void setRecordBtnImage(int type, int isCallDelay){
		int resId = 0;
		int selector = R.drawable.live_play_record_selector;
		if(type == 0){
			mPlayRecord.setImageResource(R.drawable.live_record_selector);
			mFullScreenPlayRecord.setImageResource(R.drawable.live_record_selector);
			resId = R.drawable.live_record2;
			selector = R.drawable.live_record_selector;
		}else{
			mPlayRecord.setImageResource(R.drawable.live_play_record_selector);
			mFullScreenPlayRecord.setImageResource(R.drawable.live_play_record_selector);
			resId = R.drawable.live_play_record2;
		}
		if(isCallDelay == 1){
			sendDelayTimeMsg(mPlayRecord, resId, selector);
			sendDelayTimeMsg(mFullScreenPlayRecord, resId, selector);
		}		
	}

	private void showToast(int resource) {
		Toast.makeText(getActivity(), resource, Toast.LENGTH_SHORT).show();
	}

	private void stopRelayVideoViews(Bundle bundle) {
		// The relay id comes from the "ddnsid" key and is handed to the manager's relay task stop.
		String uidName = bundle.getString("ddnsid");
		mLiveVideoViewerManager.stopRelayPlayVideoInTask(uidName);
	}

	private void updatePasswdSuccessful(Bundle bundle) {
		showToast(R.string.reset_password_success);
		// Reads the Bundle keys "passwd", "deviceName", "channel", "count" and "position"; "count"
		// is passed as the server argument.
		String userPasswd = bundle.getString("passwd");
		String relayName = bundle.getString("deviceName");
		int channel = bundle.getInt("channel");
		int server = bundle.getInt("count");
		int pos = bundle.getInt("position");
		boolean isNotOnlyShowTime = bundle.getBoolean("isNotOnlyShowTime");
		// The password is updated by device name first, then onViewStopDrag is called with that
		// device, channel, server and position and -1.
		mLiveVideoViewerManager.updatePasswdByDeviceName(relayName, userPasswd);
		mLiveVideoViewerManager.onViewStopDrag(relayName, channel, server, pos, -1, isNotOnlyShowTime);
	}

	private void refreshDeviceListView() {
		// Rebuilds the groups in place, then notifies the adapter so the list redraws.
		getAllDevices();
		mExpandableListAdapter.notifyDataSetChanged();
	}
	

	private void getAllDevices() {		
		mListGroups.clear();
		
		// The DevicesManager cache is asked first; if it returns null the database is read and the
		// result is inserted into the cache.
		EyeHomeDevice[] homeDevices = mDevicesManager.getAllDevices();
		if(homeDevices == null){
			homeDevices = mDBhelper.getAllDevices();
			mDevicesManager.insertDevices(homeDevices);
		}
		// With no devices from either source the list stays empty after the clear above.
		if(homeDevices == null){
			return;			
		}
			
		// 添加收藏的通道
		List<ChildInfo> listChildEntities = mDBhelper.loadFavoriteChannels(homeDevices);
		if (listChildEntities !=null && listChildEntities.size()> 0) {
			GroupInfo groupEntity = new GroupInfo(getString(R.string.setting_favorites));
			groupEntity.getListChilds().addAll(listChildEntities);
			groupEntity.setFavorite(true);
			mListGroups.add(groupEntity);	
		}
		
		for (int i = 0, length = homeDevices.length; i < length; i++) {
			String name = homeDevices[i].getDeviceName();
			int channelCount = homeDevices[i].getChannelNum();
			// A stored channel count of 0 is replaced by SCDevice's count; for example 0 stored
			// and 4 reported gives 4 channels and caches 4, while a reported 0 leaves the count at
			// 0.
			if(channelCount == 0){
				channelCount = mDevicesManager.scDevice.getChannelNum(homeDevices[i].getDvrId());
				if(channelCount > 0){
					homeDevices[i].setChannelNum(channelCount);
				}
			}

			GroupInfo groupEntity = new GroupInfo(name);
			// Channel rows come from the database by device name and count; the group is added
			// even with no rows.
			List<ChildInfo> listChildEntitis = mDBhelper.loadChannelInfo(name, channelCount);
			if (listChildEntitis != null && listChildEntitis.size() > 0) {
				groupEntity.getListChilds().addAll(listChildEntitis);
			}
			mListGroups.add(groupEntity);			
		}
	}

	// *保存视频播放状态
	public void saveLiveStatus() {
		mLiveVideoViewerManager.saveLiveStatus();
	}

	private void setToolBarState() {
		// Toggles the full-screen toolbar between visible and gone on each message 142.
		if (mFullScreenLiveToolBar.isShown())
			mFullScreenLiveToolBar.setVisibility(View.GONE);
		else
			mFullScreenLiveToolBar.setVisibility(View.VISIBLE);
	}

	private static final String LOGIN_DATA_CHANGE = "com.dallatia.rxcamhd.LOGIN_DATA_CHANGE";// 登录数据变化广播类型和标识
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The filter only admits this action, but the check keeps other actions from
			// rebuilding the list.
			if(action.equals(LOGIN_DATA_CHANGE)){
				getAllDevices();
				Bundle data = intent.getExtras();
				int dvrId = data.getInt("dvrId");
				int status = data.getInt("status");
				int currDev = -1;
				// Any status other than login success collapses that device's group; success only
				// refreshes the list.
				if(status != PlayInfo.NetMsgLoginSuccess.getValue()){
					// 登录不成功时折叠该设备的分组
					if(dvrId > 0){
						// A device position is looked up only for dvrId > 0; otherwise currDev
						// stays -1 and nothing collapses.
						currDev = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
					}
					if(currDev > -1){
						// Maps the device position to a group index when a favourites group leads
						// the list; for example device position 2 with favourites becomes group 3,
						// and without favourites it stays 2.
						if(mListGroups != null && currDev < mListGroups.size()){
							if(mListGroups.get(currDev).isFavorite()){
								currDev ++;
							}
							if(currDev > 0 && mListGroups.get(0).isFavorite()){
								currDev ++;
							}
						}
						
						mDragExpandableListView.collapseGroup(currDev);
					}
					
				}
				// Redraws the list rebuilt by getAllDevices whether or not a group was collapsed.
				mExpandableListAdapter.notifyDataSetChanged();
			}
		}
	};

	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter(LOGIN_DATA_CHANGE);
		// Registered on the activity, so it must be unregistered through the activity, as
		// unregisterBroadcastReceiver does.
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		isRegisterBroadcastReceiver = true;
	}

	private void unregisterBroadcastReceiver() {
		if (isRegisterBroadcastReceiver) {
			// Called from progressStop, so the receiver is active only between a full onResume and
			// the next stop.
			getActivity().unregisterReceiver(broadcastReceiver);
			isRegisterBroadcastReceiver = false;
		}
	}

	// 推送消息事件
	public void playVideoByNotification(String dName, int channel) {
		// Marks the next full onResume to skip the delayed restore, so the window opened here is
		// not replaced by the saved state.
		isPush = true;
		mLiveVideoViewerManager.playVideoByNotification(dName, channel);
	}

	// 临时显示按下图标并禁止点击，500ms 后恢复
	private void sendDelayTimeMsg(ImageView imageView, int resId, int selector){
		// The button stays unclickable until the 221 message, queued 500 ms later, puts back the
		// selector in arg1 and re-enables it.
		imageView.setClickable(false);
		imageView.setImageResource(resId);
		if(mHandler != null){
			Message m = mHandler.obtainMessage();
			m.what = 221;
			m.obj = imageView;
			m.arg1 = selector;
			mHandler.sendMessageDelayed(m, 500);
		}
	}

}
