/*
 * Runs a playback screen that combines a device tree, a month calendar, per-window time bars and a
 * pager of video windows, with a normal toolbar and a full-screen toolbar that mirror each other.
 * onActivityCreated looks up views in the host activity and wires them to the shared
 * PlayVideoViewerManager singleton. onResume registers the login broadcast receiver and the data
 * observer, and starts the search timer. onStop tears all of that down through progressStop.
 * Button presses go through one click listener that calls into the manager. The manager, the time
 * bars and the timer report back with Message codes handled by ProcessHandler on the fragment's
 * handler. The flags isRegister and isSearchingTime, plus the stored device name and channel,
 * carry state between these paths.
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
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.calview.CalendarLayout;
import com.dallatia.rxcam.calview.CalendarView;
import com.dallatia.rxcam.calview.Cell;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.timebar.VideoOneDayInfo;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SearchDeviceDaysData;
import com.dallatia.rxcamhd.customadapter.ExpandableListAdapter;
import com.dallatia.rxcamhd.customwigdet.DragExpandableListView;
import com.dallatia.rxcamhd.customwigdet.VerticalTabWigdet;
import com.dallatia.rxcamhd.customwigdet.VideoViewPager;
import com.dallatia.rxcamhd.mediamanager.PlayVideoViewerManager;
import com.dallatia.rxcamhd.timebar.TimeBarsLayout;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most widgets are found through the host activity's findViewById rather than in the layout
 * inflated here, so the activity's layout must contain every id used below.
 */
public class PlaybackFragment extends Fragment {

	private static final String TAG = "PlaybackFragment";

	long lastClick;

	// 发布界面UI
	private CalendarLayout mCalendarLayout;
	private CheckBox mPlaybackSyncCheckBox;
	private CalendarView mCalendarView;
	private TimeBarsLayout mTimeBarsLayout;
	private TextView mCalendarTextView;
	// windows
	private LinearLayout mPlaybackViewScreen;
	private LinearLayout mListLinearLayout;
	private ImageButton mReduceBtn;
	private ImageButton mScaleBtn;
	private ImageButton mFullScreenReduceBtn;
	private ImageButton mFullScreenScaleBtn;

	private ImageButton mFullScreenPlaybackStartBtn;
	private ImageButton mFullScreenPlaybackPauseBtn;
	private ImageButton mFullScreenPlaybackStopBtn;
	private ImageButton mFullScreenPlaybackCaptureBtn;
	private ImageButton mFullScreenPlaybackRecordBtn;
	private ImageButton mFullScreenPlaybackFlowBtn;
	private ImageButton mFullScreenPlaybackFastBtn;
	private ImageButton mFullScreenPlaybackNextFrameBtn;
	private ImageButton mFullScreenPlaybackPlayAllBtn;
	private ImageButton mFullScreenPlaybackStopAllBtn;
	private ImageButton mFullScreenPlaybackSoundBtn;
	private ImageButton mFullScreenHideTimeBarBtn;
	private ImageButton mOutFullPlayBtn;
	private TextView mFullScreenPlaybackSpeedTextView;
	
	private RelativeLayout mRxcamTitlebar;
	private ImageButton mHideDeviceListBtn;
	private ImageButton mHideTimeBarBtn;
	private ImageButton mInFullPlayBtn;
	private ImageButton mPlaybackStartBtn;
	private ImageButton mPlaybackPauseBtn;
	private ImageButton mPlaybackStopBtn;
	private ImageButton mPlaybackCaptureBtn;
	private ImageButton mPlaybackRecordBtn;
	private ImageButton mPlaybackFlowBtn;
	private ImageButton mPlaybackFastBtn;
	private ImageButton mPlaybackNextFrameBtn;
	private ImageButton mPlaybackPlayAllBtn;
	private ImageButton mPlaybackStopAllBtn;
	private ImageButton mPlaybackSoundBtn;
	private ImageButton mPlaySearchChannelsTimeBtn;
	private LinearLayout mPlaybackToolBar;
	private RelativeLayout mFullScreenPlaybackToolBar;
	private TextView mPlaybackSpeedTextView;

	private VerticalTabWigdet mTabWigdet;
	// list
	private List<GroupInfo> mListGroups =  new ArrayList<>();
	private DragExpandableListView mDragExpandableListView = null;
	private ExpandableListAdapter mExpandableListAdapter = null;

	// view pager
	private VideoViewPager mPlaybackViewPager;
	private DragGridViewAdapter mDragGridViewAdapter;

	private Handler mHandler;
	private PlayVideoViewerManager mPlaybackVideoViewerManager;
	private DevicesManager mDevicesManager;
	private SCDevice mScDevice;
	private DataUpdater mDataUpdater;
	private DBhelper mDBhelper;

	/**
	 * Reset to false by progressStop, so the next global layout pass measures the time bar width
	 * again.
	 */
	private boolean isSetTimeBarWidth = false;// 是否设置了时间单元条宽度
	/**
	 * Measured width of the time bar, passed to buildTimeBar and to resetUserType by the zoom
	 * buttons; it stays 0 until the first layout pass.
	 */
	private int mNormalScreenWidth;// 返回正常大小后的时间单元条宽度
	/**
	 * 显示类型 0. 正常 1.隐藏设备列表 2.隐藏列表和标题
	 */
	private int mScreenType = 0;// 默认为正常界面

	/**
	 * True from the first full onResume until progressStop. It makes a repeated onResume skip
	 * setup and lets showToast(int) show messages only while the screen is active.
	 */
	private boolean isRegister = false;
	/**
	 * Guards unregisterReceiver, which throws IllegalArgumentException for a receiver that is not
	 * registered.
	 */
	private boolean isRegisterBroadcastReceiver = false;
	private BeepManager mBeepManager;// 抓拍音效

	// Timer
	private Timer mSearchTimer;

	/**
	 * Set when the search button starts a channel search and cleared by message 218 or 222.
	 * Because the timer sends 222 every 5 seconds while it is set, the search button stays locked
	 * for at most about that long.
	 */
	private boolean isSearchingTime = false;
	
	/**
	 * 回放的设备名称
	 */
	public  String mSelDeviceName;
	/**
	 * 选中的通道
	 */
	public  int  selectChannel = -1;

	/**
	 * 同步选择框事件
	 */
	CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
		// Stops the current playback with the sync flag, switches the manager's sync mode, then
		// resumes playback only if every view is playing. Finally the list view gets the same
		// flag.
		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			stopPlayVideo(true);
			if (isChecked) {
				// The number of views playing at this moment becomes the count the manager uses
				// for synchronised play.
				mPlaybackVideoViewerManager.setCountSyncPlay(mPlaybackVideoViewerManager.getAllVideoViewPlayedCount());
				mPlaybackVideoViewerManager.setSync(true);
			} else {
				mPlaybackVideoViewerManager.setSync(false);
			}
			if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayed()) {
				// Resumes with isSync true and without flashing the start icons, because this
				// resume is not a button press.
				remusePlayVideo(true, false);
			}
			//同步注入
			mDragExpandableListView.setSync(isChecked);
		}
	};
	/**
	 * 切换月份事件
	 */
	CalendarView.OnMonthChangeListener onMonthChangeListener = new CalendarView.OnMonthChangeListener() {

		// The touched cell and month marks are cleared first, so a day selected in the previous
		// month cannot be used for a search in the new one.
		@Override
		public void onMonthChanged() {
			int year = mCalendarView.getYear();
			int month = mCalendarView.getMonth();
			mCalendarView.setmTouchedCell(null);
			// Clears the month's marks until a 217 message brings the result of the new day
			// search.
			mCalendarView.setMonthData(0);
			mCalendarTextView.setText(year + getString(R.string.year) + month + getString(R.string.month));
			//请求回放过程中切换月份，继续触发查询事件。
			if(mSelDeviceName != null && selectChannel >=0) {
				// Runs only after a 220 message has stored a device name and a channel that is not
				// negative; a 223 message sets the channel back to -1 and stops these searches.
				searchDays(mSelDeviceName,selectChannel);
			}
		}
	};

	/**
	 * Day clicks need no handling here; searchPlayTimeByChannel reads the touched cell from the
	 * calendar when the time bar asks for a search.
	 */
	CalendarLayout.OnDayClickListener OnDayClickListener = new CalendarLayout.OnDayClickListener() {

		@Override
		public void onDayClick() {

		}
	};

	/**
	 * 点击事件
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		// Each normal and full-screen button pair shares one branch, so both toolbars behave the
		// same; ids that match no branch are ignored.
		@Override
		public void onClick(View v) {
			int vId = v.getId();
			if (vId == R.id.playback_hide_devicelist_btn) {
				// Both branches reset the manager's show type to 0; only the visibility of the
				// list and mScreenType differ.
				if (mListLinearLayout.isShown()) {
					mListLinearLayout.setVisibility(View.GONE);
					mPlaybackVideoViewerManager.setShowType(0);
					mScreenType = 1;
				} else {
					mListLinearLayout.setVisibility(View.VISIBLE);
					mPlaybackVideoViewerManager.setShowType(0);
					mScreenType = 0;
				}
			} else if (vId == R.id.playback_start_btn || vId == R.id.fullscreen_playback_start_btn) {
				remusePlayVideo(false, true);
			} else if (vId == R.id.playback_pause_btn || vId == R.id.fullscreen_playback_pause_btn) {
				pausePlayVideo(false);
			} else if (vId == R.id.playback_stop_btn || vId == R.id.fullscreen_playback_stop_btn) {
				stopPlayVideo(false);
				// Shows the pressed stop icon and disables the button for 500 ms; message 221 then
				// restores the selector.
				sendDelayTimeMsg((ImageView) v, R.drawable.playback_play_stop2, R.drawable.playback_play_stop_selector);
			} else if (vId == R.id.playback_capture_btn || vId == R.id.fullscreen_playback_capture_btn) {
				mPlaybackVideoViewerManager.doSnapCapture(mBeepManager);
				sendDelayTimeMsg((ImageView) v, R.drawable.live_capture2, R.drawable.live_capture_selector);
			} else if (vId == R.id.playback_record_btn || vId == R.id.fullscreen_playback_record_btn) {
				mPlaybackVideoViewerManager.doRecord();
			} else if (vId == R.id.playback_flow_btn || vId == R.id.fullscreen_playback_flow_btn) {
				// false asks the manager for slower play and true for faster play; the returned
				// label goes to both speed texts.
				String speedText = mPlaybackVideoViewerManager.videoPlayFF(false);
				setSpeedText(speedText);
				sendDelayTimeMsg((ImageView) v, R.drawable.playback_flowplayer2, R.drawable.playback_flowplay_selector);
			} else if (vId == R.id.playback_fast_btn || vId == R.id.fullscreen_playback_fast_btn) {
				String speedText = mPlaybackVideoViewerManager.videoPlayFF(true);
				setSpeedText(speedText);
				sendDelayTimeMsg((ImageView) v, R.drawable.playback_fastplayer2, R.drawable.playback_fastplay_selector);
			} else if (vId == R.id.playback_next_frame_btn || vId == R.id.fullscreen_playback_next_frame_btn) {
				// The step label is shown only when playSingleFrame returns 1; other results leave
				// the current label.
				if (mPlaybackVideoViewerManager.playSingleFrame() == 1) {
					mFullScreenPlaybackSpeedTextView.setText(R.string.stepin);
					mPlaybackSpeedTextView.setText(R.string.stepin);
				}
				sendDelayTimeMsg((ImageView) v, R.drawable.playback_play_next_frame2, R.drawable.playback_play_next_frame_selector);
			} else if (vId == R.id.playback_playall_btn || vId == R.id.fullscreen_playback_playall_btn) {
				mPlaybackVideoViewerManager.rePlayAllVideo();
				sendDelayTimeMsg((ImageView) v, R.drawable.live_open_allplay2, R.drawable.live_open_allplay_selector);
			} else if (vId == R.id.playback_stopall_btn || vId == R.id.fullscreen_playback_stopall_btn) {
				// When the current window is playing and in use, its speed label is reset to the
				// text for index 4 before all videos stop; other windows' data is kept by
				// stopAllVideosNotResetData.
				PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
				if (playVideoData.isPlayed() && playVideoData.isUsed()) {
					String speedText = mPlaybackVideoViewerManager.getSpeedInfo(4);
					setSpeedText(speedText);
				}
				mPlaybackVideoViewerManager.stopAllVideosNotResetData();
				sendDelayTimeMsg((ImageView) v, R.drawable.live_close_allplay2, R.drawable.live_close_allplay_selector);
			} else if (vId == R.id.in_fullplay_screen_btn) {
				mPlaybackVideoViewerManager.showFullToolBar(true);
				mPlaybackVideoViewerManager.setShowType(3);
				mListLinearLayout.setVisibility(View.GONE);
				mRxcamTitlebar.setVisibility(View.GONE);
				mTabWigdet.setVisibility(View.GONE);
				mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
				mPlaybackToolBar.setVisibility(View.GONE);
				mScreenType = 2;
			} else if (vId == R.id.out_fullplay_screen_btn) {
				mPlaybackVideoViewerManager.showFullToolBar(false);
				mPlaybackVideoViewerManager.setShowType(0);
				mListLinearLayout.setVisibility(View.VISIBLE);
				mRxcamTitlebar.setVisibility(View.VISIBLE);
				mTabWigdet.setVisibility(View.VISIBLE);
				mFullScreenPlaybackToolBar.setVisibility(View.GONE);
				mPlaybackToolBar.setVisibility(View.VISIBLE);
				mScreenType = 0;
			} else if (vId == R.id.playback_hide_timebar_btn || vId == R.id.fullscreen_playback_hide_timebar_btn) {
				// Both hide buttons get the same icon, so the normal and full-screen toolbars
				// always show the same time-bar state.
				if (mTimeBarsLayout.isShown()) {
					mTimeBarsLayout.setVisibility(View.GONE);
					mHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
					mFullScreenHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
				} else {
					mTimeBarsLayout.setVisibility(View.VISIBLE);
					mHideTimeBarBtn.setImageResource(R.drawable.playback_hide_timebar_selector);
					mFullScreenHideTimeBarBtn.setImageResource(R.drawable.playback_hide_timebar_selector);
				}

			} else if (vId == R.id.reduce_button || vId == R.id.fullscreen_reduce_button) {
				// Reduce and scale differ only in the last argument to resetUserType; both use the
				// width measured by the layout listener.
				mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, true);
			} else if (vId == R.id.scale_button || vId == R.id.fullscreen_scale_button) {
				mTimeBarsLayout.resetUserType(mNormalScreenWidth, true, false);

			} else if (vId == R.id.playback_sound_btn || vId == R.id.fullscreen_playback_sound_btn) {
				mPlaybackVideoViewerManager.setSound();
			}else if(vId == R.id.playback_search_channels_time) {  // 查询当前通道当月所有数据。
				// 查询的等待期间，点击搜索没有反应。
				if(!isSearchingTime) {
					// The flag is set after the search starts and is cleared by a 218 reply or by
					// the timer's 222 message, so repeated presses during a search do nothing.
					mPlaybackVideoViewerManager.searchSelectChannelTime();
					sendDelayTimeMsg((ImageView) v, R.drawable.search_press, R.drawable.search_channels_selector);
					isSearchingTime = true;
				}
			}
		}
	};

	/**
	 * 广播监听 注：注册在onResume方法中，反注册在onStop方法中
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		// On a login change the device groups are rebuilt. If the status is a connect or login
		// failure and dvrId is positive, that device's group is collapsed. A dvrId of 0 or below,
		// or a device not found, leaves position at -1 and nothing collapses. The adapter is
		// refreshed in every case.
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE")) {
				getAllDevices();
				Bundle bundle = intent.getExtras();
				int dvrId = bundle.getInt("dvrId");
				int status = bundle.getInt("status");
                int position = -1;
				if (status == PlayInfo.NetMsgConnectFail.getValue() || status == PlayInfo.NetMsgLoginFail.getValue()) {
					if (dvrId > 0)
						position = mDevicesManager.getEyeHomeDeviceInPos(dvrId);
					if (position > -1) {
						mDragExpandableListView.collapseGroup(position);
					}
				}
				mExpandableListAdapter.notifyDataSetChanged();
			}
		}
	};

	/**
	 * Only inflates the layout; the widgets are looked up later in onActivityCreated through the
	 * activity.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootView = inflater.inflate(R.layout.playback_view, container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// The handler and the manager must exist before initListView, which passes both to the
		// time bars and the list view.
		mHandler = new ProcessHandler(this);
		mPlaybackVideoViewerManager = PlayVideoViewerManager.getInstance();

		initDevice();
		initListView();
		initDragView();
		initPlayTool();
		super.onActivityCreated(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		// A resume that follows only a pause keeps isRegister true, so setup, the receiver and the
		// timer from the earlier resume stay as they are.
		if (isRegister) {
			super.onResume();
			return;
		}

		// setChecked fires the checked listener when the state changes, so a box left checked
		// stops playback and turns sync off at this point.
		mPlaybackSyncCheckBox.setChecked(false);
        
        registerBroadcastReceiver();
		// 初始化界面
		mPlaybackVideoViewerManager.init(mHandler, this.getActivity(), 1);
		// The pager is rebuilt on each full resume because onStop removes all of its views.
		initPageView();
		if (!isRegister) {
			mDataUpdater.registerObserver(mPlaybackVideoViewerManager);
			// On the first resume the width may still be 0; the global layout listener rebuilds
			// the bar once it has been measured.
			mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
			isRegister = true;
		}
		mBeepManager.updatePrefs();

		// The groups are rebuilt before notifying the adapter, so the list shows the current
		// devices; window 0 is then selected and its speed label reset.
		getAllDevices();
		mExpandableListAdapter.notifyDataSetChanged();
		mPlaybackVideoViewerManager.itemPositionClick(0);
		setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));

		// 启动查询时间片Timer
		startSearchTimeTask();

		super.onResume();
	}

	/**
	 * The timer is cancelled first so no 222 message is posted during teardown; onResume creates a
	 * new Timer because a cancelled java.util.Timer cannot schedule again.
	 */
	@Override
	public void onStop() {
		// 停止查询定时器
		mSearchTimer.cancel();

		// false takes the plain stop path in the manager rather than the exit path.
		progressStop(false);
		// Only the selected state is cleared here; the next onResume unchecks the box.
		mPlaybackSyncCheckBox.setSelected(false);
		mPlaybackViewPager.removeAllViews();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// The toolbar is null if onActivityCreated never ran, so the manager call is skipped then
		// too.
		if (mFullScreenPlaybackToolBar != null) {
			mPlaybackVideoViewerManager.showFullToolBar(false);
			mFullScreenPlaybackToolBar.setVisibility(View.GONE);
		}
		super.onDestroy();
	}
	
	/**
	 * Reverses what onResume set up: unregisters the receiver, clears the width flag and detaches
	 * the manager from the data updater. It then stops every video view, using the exit variant
	 * when mIsFinish is true, and clears the manager's relay tasks and list.
	 */
	public void progressStop(boolean mIsFinish) {
	    unregisterBroadcastReceiver();
		isSetTimeBarWidth = false;
		// Together with the isRegister reset, this lets the next onResume run its full setup
		// again.
		if (isRegister) {
			mDataUpdater.unRegisterObserver(mPlaybackVideoViewerManager);
			isRegister = false;
		}
		if (mIsFinish) {
			mPlaybackVideoViewerManager.exitStopAllPlayVideoViews();
		} else {
			mPlaybackVideoViewerManager.stopAllPlayVideoViews();
		}

		mPlaybackVideoViewerManager.clearRelayPlayTimerTaskList();
		mPlaybackVideoViewerManager.destroyList();
	}

	/**
	 * 初始化设备。
	 */
	private void initDevice() {
		// Each helper is fetched once and kept across later onActivityCreated calls.
		if (mBeepManager == null) {
			mBeepManager = new BeepManager(getActivity(), true);
		}

		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(getActivity());
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			// The updater is handed to SCDevice only when first obtained, so the link is made
			// once.
			mScDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(getActivity());
		}
	}

	/**
	 * 初始化视图
	 */
	private void initListView() {
		mCalendarLayout = (CalendarLayout) getActivity().findViewById(R.id.mycalendar);
		mCalendarView = mCalendarLayout.getMainView();
		mCalendarView.setMonthChangeListener(onMonthChangeListener);
		mCalendarLayout.setDayClickListener(OnDayClickListener);

		mCalendarTextView = (TextView) getActivity().findViewById(R.id.month);
		mCalendarTextView.setText(mCalendarView.getYear() + getString(R.string.year) + mCalendarView.getMonth() + getString(R.string.month));

		// 同步
		mPlaybackSyncCheckBox = (CheckBox) getActivity().findViewById(R.id.playback_sync_checkbox);
		mPlaybackSyncCheckBox.setOnCheckedChangeListener(onCheckedChangeListener);
		
		mPlaySearchChannelsTimeBtn =  (ImageButton) getActivity().findViewById(R.id.playback_search_channels_time);
		mPlaySearchChannelsTimeBtn.setOnClickListener(onClickListener);
		
		// 窗口
		mPlaybackViewScreen = (LinearLayout) getActivity().findViewById(R.id.playback_view_screen);

		// 设备树
		mListLinearLayout = (LinearLayout) getActivity().findViewById(R.id.list_linearlayout);
		// for drag expandble list view
		mDragExpandableListView = (DragExpandableListView) getActivity().findViewById(R.id.playback_devicelist_expandble);
		mDragExpandableListView.setLiveVideoViewerManager(mPlaybackVideoViewerManager);
		mExpandableListAdapter = new ExpandableListAdapter(getActivity(), mListGroups);
		mDragExpandableListView.setAdapter(mExpandableListAdapter);
		mPlaybackVideoViewerManager.setExpandableListAdapter(mExpandableListAdapter);

		// 时间轴
		mTimeBarsLayout = (TimeBarsLayout) getActivity().findViewById(R.id.playback_progressbar);
		mTimeBarsLayout.initTimeBarsLayout(mHandler, mPlaybackVideoViewerManager);
		// The listener is never removed and runs on every layout pass, but it works only while
		// isSetTimeBarWidth is false. For example, a first pass measuring 800 builds the bar at
		// width 800, and later passes skip until progressStop clears the flag.
		mTimeBarsLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (!isSetTimeBarWidth) {
					mNormalScreenWidth = mTimeBarsLayout.getMeasuredWidth();// 设置默认宽度
					isSetTimeBarWidth = true;
					mTimeBarsLayout.buildTimeBar(mNormalScreenWidth, false);
				}
			}
		});
		// 传递进去
		mPlaybackVideoViewerManager.setmTimeBarsLayout(mTimeBarsLayout);
	}

	/**
	 * 当月查询
	 * @param deviceName
	 * @param channel
	 */
	private void searchDays(String deviceName,int  channel) {
		// Uses the calendar's currently shown year and month, which is why a month change runs
		// this again.
		mPlaybackVideoViewerManager.searchDays(deviceName, channel,mCalendarView.getYear(),mCalendarView.getMonth());
	}

	/**
	 * 初始化下拉视图
	 */
	private void initDragView() {
		mRxcamTitlebar = (RelativeLayout) getActivity().findViewById(R.id.rxcam_titlebar);
		// The tab widget is looked up by the platform id android.R.id.tabs in the activity.
		mTabWigdet = (VerticalTabWigdet) getActivity().findViewById(android.R.id.tabs);
		mFullScreenPlaybackToolBar = (RelativeLayout) getActivity().findViewById(R.id.full_screen_playback_tool_bar);
		mPlaybackToolBar = (LinearLayout) getActivity().findViewById(R.id.playback_tool_bar);
	}

	/**
	 * 初始化窗格
	 */
	private void initPageView() {
		mPlaybackViewPager = (VideoViewPager) getActivity().findViewById(R.id.pager);

		// 通过反射替换ViewPager的滚动器
		try {
			// Replaces ViewPager's private mScroller with a FixedScroller using an
			// accelerate-decelerate curve. If the field is not found or cannot be set, the
			// exception is swallowed and the default scroller remains.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(mPlaybackViewPager.getContext(), sInterpolator);
			field.set(mPlaybackViewPager, scroller);
		} catch (NoSuchFieldException | IllegalArgumentException | IllegalAccessException e) {
		}

		// Old pages are removed before the manager attaches a new adapter to the pager.
		mPlaybackViewPager.removeAllViews();

		mDragGridViewAdapter = new DragGridViewAdapter(getActivity());
		mPlaybackVideoViewerManager.initViewPager(mPlaybackViewPager, mDragGridViewAdapter);
	}

	/**
	 * Binds every normal and full-screen control to the single click listener and clears both
	 * speed labels.
	 */
	private void initPlayTool() {
		mHideDeviceListBtn = (ImageButton) getActivity().findViewById(R.id.playback_hide_devicelist_btn);
		mHideDeviceListBtn.setOnClickListener(onClickListener);

		mPlaybackStartBtn = (ImageButton) getActivity().findViewById(R.id.playback_start_btn);
		mPlaybackStartBtn.setOnClickListener(onClickListener);
		mPlaybackPauseBtn = (ImageButton) getActivity().findViewById(R.id.playback_pause_btn);
		mPlaybackPauseBtn.setOnClickListener(onClickListener);
		mPlaybackStopBtn = (ImageButton) getActivity().findViewById(R.id.playback_stop_btn);
		mPlaybackStopBtn.setOnClickListener(onClickListener);
		mPlaybackCaptureBtn = (ImageButton) getActivity().findViewById(R.id.playback_capture_btn);
		mPlaybackCaptureBtn.setOnClickListener(onClickListener);
		mPlaybackRecordBtn = (ImageButton) getActivity().findViewById(R.id.playback_record_btn);
		mPlaybackRecordBtn.setOnClickListener(onClickListener);
		mPlaybackFlowBtn = (ImageButton) getActivity().findViewById(R.id.playback_flow_btn);
		mPlaybackFlowBtn.setOnClickListener(onClickListener);
		mPlaybackFastBtn = (ImageButton) getActivity().findViewById(R.id.playback_fast_btn);
		mPlaybackFastBtn.setOnClickListener(onClickListener);
		mPlaybackNextFrameBtn = (ImageButton) getActivity().findViewById(R.id.playback_next_frame_btn);
		mPlaybackNextFrameBtn.setOnClickListener(onClickListener);
		mPlaybackPlayAllBtn = (ImageButton) getActivity().findViewById(R.id.playback_playall_btn);
		mPlaybackPlayAllBtn.setOnClickListener(onClickListener);
		mPlaybackStopAllBtn = (ImageButton) getActivity().findViewById(R.id.playback_stopall_btn);
		mPlaybackStopAllBtn.setOnClickListener(onClickListener);
		mInFullPlayBtn = (ImageButton) getActivity().findViewById(R.id.in_fullplay_screen_btn);
		mInFullPlayBtn.setOnClickListener(onClickListener);
		mPlaybackSoundBtn = (ImageButton) getActivity().findViewById(R.id.playback_sound_btn);
		mPlaybackSoundBtn.setOnClickListener(onClickListener);
		
		mScaleBtn = (ImageButton) getActivity().findViewById(R.id.scale_button);
		mScaleBtn.setOnClickListener(onClickListener);
		mReduceBtn = (ImageButton) getActivity().findViewById(R.id.reduce_button);
		mReduceBtn.setOnClickListener(onClickListener);
		mPlaybackSpeedTextView = (TextView) getActivity().findViewById(R.id.playback_speed_text);
		mPlaybackSpeedTextView.setText("");
		mHideTimeBarBtn = (ImageButton) getActivity().findViewById(R.id.playback_hide_timebar_btn);
		mHideTimeBarBtn.setOnClickListener(onClickListener);

		// full screen tool
		mFullScreenPlaybackStartBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_start_btn);
		mFullScreenPlaybackStartBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackPauseBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_pause_btn);
		mFullScreenPlaybackPauseBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackStopBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_stop_btn);
		mFullScreenPlaybackStopBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackCaptureBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_capture_btn);
		mFullScreenPlaybackCaptureBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackRecordBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_record_btn);
		mFullScreenPlaybackRecordBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackFlowBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_flow_btn);
		mFullScreenPlaybackFlowBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackFastBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_fast_btn);
		mFullScreenPlaybackFastBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackNextFrameBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_next_frame_btn);
		mFullScreenPlaybackNextFrameBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackPlayAllBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_playall_btn);
		mFullScreenPlaybackPlayAllBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackStopAllBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_stopall_btn);
		mFullScreenPlaybackStopAllBtn.setOnClickListener(onClickListener);
		mOutFullPlayBtn = (ImageButton) getActivity().findViewById(R.id.out_fullplay_screen_btn);
		mOutFullPlayBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackSoundBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_sound_btn);
		mFullScreenPlaybackSoundBtn.setOnClickListener(onClickListener);
		mFullScreenScaleBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_scale_button);
		mFullScreenScaleBtn.setOnClickListener(onClickListener);
		mFullScreenReduceBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_reduce_button);
		mFullScreenReduceBtn.setOnClickListener(onClickListener);
		mFullScreenPlaybackSpeedTextView = (TextView) getActivity().findViewById(R.id.fullscreen_playback_speed_text);
		mFullScreenPlaybackSpeedTextView.setText("");
		mFullScreenHideTimeBarBtn = (ImageButton) getActivity().findViewById(R.id.fullscreen_playback_hide_timebar_btn);
		mFullScreenHideTimeBarBtn.setOnClickListener(onClickListener);
	}

	/**
	 * 两个及以上用户请求回放同一个窗口摄像头，会在主机端stop，这里做出响应处理。
	 * 
	 * @param playVideoData
	 */
	public void progressManyOpteration(final PlayVideoData playVideoData) {
		if (mPlaybackVideoViewerManager.checkAllVideoViewIsPlayedByDvrId(playVideoData.getDvrId())) {
			int pos = mPlaybackVideoViewerManager.getPlayVideoDataPos(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
			if (pos < 0)
				return;
			PlayVideoData videoData = mPlaybackVideoViewerManager.getPlayVideoData(pos);
			if (pos == mPlaybackVideoViewerManager.getCurrPosition() && videoData.isPlayed() && videoData.isUsed()) {
				setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));
			}
			mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(videoData.getDvrId());
			mPlaybackVideoViewerManager.getCurrPosition();
			showToast(R.string.more_user_operation_playback);
		}
	}

	/**
	 * The start icons on both toolbars flash only when isSetImageBtn is true; the sync listener
	 * passes false.
	 */
	private void remusePlayVideo(boolean isSync, boolean isSetImageBtn) {
		mPlaybackVideoViewerManager.resumePlayVideo(isSync);
		setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));
		if (isSetImageBtn) {
			sendDelayTimeMsg(mPlaybackStartBtn, R.drawable.playback_remuseplayer2, R.drawable.playback_remuseplayer_selector);
			sendDelayTimeMsg(mFullScreenPlaybackStartBtn, R.drawable.playback_remuseplayer2, R.drawable.playback_remuseplayer_selector);
		}
	}

	private void pausePlayVideo(boolean isSync) {
		// A return of 1 shows the pause label; the pause icons flash whatever the result.
		int flag = mPlaybackVideoViewerManager.pausePlayVideo(isSync);
		if (flag == 1) {
			setSpeedText(getString(R.string.pause_status));
		}

		sendDelayTimeMsg(mPlaybackPauseBtn, R.drawable.live_play_pause2, R.drawable.live_play_pause_selector);
		sendDelayTimeMsg(mFullScreenPlaybackPauseBtn, R.drawable.live_play_pause2, R.drawable.live_play_pause_selector);
	}

	private void stopPlayVideo(boolean isSync) {
		// The speed label is reset only when the manager reports that a stop happened.
		if (mPlaybackVideoViewerManager.stopPlayVideo(isSync)) {
			setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));
		}
	}

	/**
	 * 当前窗口未暂停时更新速度文本
	 * 
	 * @param devId
	 * @param devChannelIndexInDev
	 */
	private void setPauseBtnIconPause(int devId, int devChannelIndexInDev) {
		// Updates the label only when the current window shows the given device and channel and is
		// not paused; otherwise a play-success message for another window leaves the label alone.
		PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(mPlaybackVideoViewerManager.getCurrPosition());
		if (playVideoData != null) {
			if (playVideoData.getDvrId() == devId && playVideoData.getChannel() == devChannelIndexInDev && !playVideoData.isPause()) {
				setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex()));
			}
		}
	}

	private void setSpeedText(String speedText) {
		mFullScreenPlaybackSpeedTextView.setText(speedText);
		mPlaybackSpeedTextView.setText(speedText);
	}

	/**
	 * Picks the speed label and sound icon for window filed. A paused, used window at speed index
	 * 4 shows the step label in single-frame mode and the pause label otherwise. Any other paused
	 * or stopped case, and a running window, shows its speed index's text. A missing or not-played
	 * window gets the closed sound icon and the index 4 text.
	 */
	private void setPlayBackSelView(int filed) {

		PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(filed);
		if (playVideoData != null && playVideoData.isPlayed()) {
			if (playVideoData.isPause() || playVideoData.isStop()) {
				String speedText = "";
				// 处理选中的情况
				if (playVideoData.isUsed() && playVideoData.isPause()) {
					if (playVideoData.getPlaySpeedIndex() == 4) {
						if (playVideoData.isSingleFrame())
							speedText = getString(R.string.stepin);
						else
							speedText = getString(R.string.pause_status);
					} else {
						speedText = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
					}
					setSpeedText(speedText);
				} else {
					speedText = mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex());
					setSpeedText(speedText);
				}
			} else {
				setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(playVideoData.getPlaySpeedIndex()));
			}

			// Sound state comes from the manager's audio flag: open audio passes 0 for the open
			// icon, otherwise 1 for the closed icon, with no flash.
			if (mPlaybackVideoViewerManager.isOpenAudio()) {
				setSound(0, 0);
			} else {
				setSound(1, 0);
			}
		} else {
			setSound(1, 0);
			setSpeedText(mPlaybackVideoViewerManager.getSpeedInfo(4));
		}

	}

	/**
	 * 设置声音
	 */
	private void setSound(int isCanOpen, int isDelay) {
		int resourceId = R.drawable.live_close_sound_selector;
		int resourceId2 = R.drawable.live_open_sound_selector;
		if (isCanOpen == 0) {
			resourceId = R.drawable.live_open_sound2;
			resourceId2 = R.drawable.live_open_sound_selector;
			mPlaybackSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
			mFullScreenPlaybackSoundBtn.setImageResource(R.drawable.live_open_sound_selector);
		} else {
			mPlaybackSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
			mFullScreenPlaybackSoundBtn.setImageResource(R.drawable.live_close_sound_selector);
			resourceId = R.drawable.live_close_sound2;
			resourceId2 = R.drawable.live_close_sound_selector;
		}

		if (isDelay == 1) {
			sendDelayTimeMsg(mPlaybackSoundBtn, resourceId, resourceId2);
			sendDelayTimeMsg(mFullScreenPlaybackSoundBtn, resourceId, resourceId2);
		}

	}

	/**
	 * 点击时间条查询。
	 * 
	 * @param position
	 *            播放的窗口。
	 */
	private void searchPlayTimeByChannel(int position) {
		PlayVideoData playVideoData = mPlaybackVideoViewerManager.getPlayVideoData(position);
		if (playVideoData == null) {
			return;
		}
		Cell cell = mCalendarView.getmTouchedCell();

		if (cell == null) {
			showToast(R.string.not_select_date);
			if (playVideoData != null && playVideoData.isNotOnlyShowTime()) {
				mPlaybackVideoViewerManager.stopPlayVideoView(position, false, true, true);
			}
			return;
		}
		VideoOneDayInfo videoOneDayInfo = mPlaybackVideoViewerManager.getExistVideoOneDayInfosList(playVideoData.getDvrId(),
				playVideoData.getChannel(), cell.getYear(), cell.getMonth(), cell.getDayOfMonth());

		// The old date is saved before the new one overwrites the same fields.
		playVideoData.setOldYear(playVideoData.getYear());
		playVideoData.setOldMonth(playVideoData.getMonth());
		playVideoData.setOldDay(playVideoData.getDay());

		playVideoData.setYear(cell.getYear());
		playVideoData.setMonth(cell.getMonth());
		playVideoData.setDay(cell.getDayOfMonth());

		// The cache is looked up with the cell's date before the window's fields change, so both
		// branches search the same day.
		if (videoOneDayInfo != null) {
			mPlaybackVideoViewerManager.searchDayDetail(playVideoData);
		} else {
			mPlaybackVideoViewerManager.searchDay(position, cell.getYear(), cell.getMonth(), cell.getDayOfMonth());
		}
	}

	/**
	 * isCanRecord 0 shows the record selector and any other value the play-record selector. In the
	 * second case the restore icon stays live_play_record_selector while the flash uses
	 * live_play_record2.
	 */
	private void setRecordBtnImage(int isCanRecord, int isDelay) {
		int resourceId = R.drawable.live_record2;
		int resourceId2 = R.drawable.live_play_record_selector;
		if (isCanRecord == 0) {
			mPlaybackRecordBtn.setImageResource(R.drawable.live_record_selector);
			mFullScreenPlaybackRecordBtn.setImageResource(R.drawable.live_record_selector);

			resourceId = R.drawable.live_record2;
			resourceId2 = R.drawable.live_record_selector;

		} else {
			mPlaybackRecordBtn.setImageResource(R.drawable.live_play_record_selector);
			mFullScreenPlaybackRecordBtn.setImageResource(R.drawable.live_play_record_selector);
			resourceId = R.drawable.live_play_record2;
		}
		if (isDelay == 1) {
			sendDelayTimeMsg(mPlaybackRecordBtn, resourceId, resourceId2);
			sendDelayTimeMsg(mFullScreenPlaybackRecordBtn, resourceId, resourceId2);
		}
	}

	/**
	 * Toggles only the full-screen toolbar, in response to message 142.
	 */
	private void setToolBarState() {
		if (mFullScreenPlaybackToolBar.isShown()) {
			mFullScreenPlaybackToolBar.setVisibility(View.GONE);
		} else {
			mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Messages arriving after progressStop still reach the handler, and this check keeps their
	 * toasts from showing.
	 */
	private void showToast(int strId) {
		if (isRegister) {
			Toast.makeText(getActivity(), strId, Toast.LENGTH_SHORT).show();
		}
	}

	private void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	private void stopRelayVideoViews(Bundle bundle) {
		// The relay key is read from the "ddnsid" extra; the manager stops relay play for that
		// key.
		String tempKey = bundle.getString("ddnsid");
		mPlaybackVideoViewerManager.stopRelayPlayVideoInTask(tempKey);
	}

	/**
	 * After a password reset succeeds, the new password is stored by device name. The device's
	 * window is then reopened through onViewStopDrag, using the channel, count, position and
	 * show-time flag carried in the bundle and -1 as the type.
	 */
	private void updatePasswdSuccessful(Bundle bundle) {
		showToast(R.string.reset_password_success);
		String passwd = bundle.getString("passwd");
		String deviceName = bundle.getString("deviceName");
		int channel = bundle.getInt("channel");
		int count = bundle.getInt("count");
		int position = bundle.getInt("position");
		boolean isNotOnlyShowTime = bundle.getBoolean("isNotOnlyShowTime");
		mPlaybackVideoViewerManager.updatePasswdByDeviceName(deviceName, passwd);
		mPlaybackVideoViewerManager.onViewStopDrag(deviceName, channel, count, position, -1, isNotOnlyShowTime);
	}

	/**
	 * 处理界面消息
	 */
	static class ProcessHandler extends Handler {
		
		/**
		 * A static nested handler has no implicit link to the fragment, and the weak reference
		 * lets the fragment be collected while messages are still queued.
		 */
		WeakReference<PlaybackFragment> mWeakReference;
		
		public ProcessHandler(PlaybackFragment fragment) {
			mWeakReference = new WeakReference<PlaybackFragment>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			// getData creates an empty Bundle when the message has none, so reading from it later
			// does not hit null.
			final Bundle bundle = msg.getData();
			// Messages that arrive after the fragment is gone are dropped.
			final PlaybackFragment mPlaybackView = mWeakReference.get();
			if (mPlaybackView == null) {
				return;
			}
			// The codes are sent by the manager, the time bars, the search timer and
			// sendDelayTimeMsg; unknown codes fall to default and are ignored.
			switch (msg.what) {
			case 26:// 播放成功
				final PlayVideoData playVideoData = (PlayVideoData) msg.obj;
				if (playVideoData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewSuccessful(playVideoData);
					mPlaybackView.setPauseBtnIconPause(playVideoData.getDvrId(), playVideoData.getChannel());
				}
				break;
			case 27:// 播放失败
				final PlayVideoData failplayVideoData = (PlayVideoData) msg.obj;
				if (failplayVideoData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.processPlayVideoViewFail(failplayVideoData, true);
				}
				break;
			case 109:// 开始渲染
				final PlayVideoData videoData = (PlayVideoData) msg.obj;
				if (videoData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.startRender(videoData);
				}
				break;
			case 211:// 更新一个窗口的所有时间片
				mPlaybackView.mTimeBarsLayout.buildTimeBarByTime(msg.arg1);
				// After rebuilding a window's time slices, only the current window is selected
				// again, so its label and sound state refresh.
				if (msg.arg1 == mPlaybackView.mPlaybackVideoViewerManager.getCurrPosition())// 如果是当前窗口则并且选中，则触发方法
					mPlaybackView.mPlaybackVideoViewerManager.itemPositionClick(msg.arg1);
				break;
			case 1001:
				/*
				 * 滑动停止后需要请求回放到指定的时间点
				 */
				final int position = msg.arg1;
				// dragStopToPlay runs on its own thread, off the handler's thread, which keeps
				// handling messages meanwhile.
				Thread thread = new Thread() {
					public void run() {
						mPlaybackView.mPlaybackVideoViewerManager.dragStopToPlay(position);
					};
				};
				// 启动上面的线程
				thread.start();

				break;
			case 214:// 点击时间条查询
				mPlaybackView.searchPlayTimeByChannel(msg.arg1);
				break;
			case 215:// 刷新时间轴
				mPlaybackView.mTimeBarsLayout.invalidateTimeBarByPos(msg.arg1);
				break;
			case 142:
				mPlaybackView.setToolBarState();
				break;
			case 131:
				mPlaybackView.showToast(R.string.no_sdcard);
				break;
			case 130:// 抓拍成功
				mPlaybackView.showToast(R.string.snapshot_done);
				// The window to restore after a snapshot comes from the "currPosition" bundle
				// entry.
				mPlaybackView.mPlaybackVideoViewerManager.hideImageAfterSnapshot(msg.getData().getInt("currPosition"));
				break;
			case 133:
				mPlaybackView.showToast(R.string.relay_mode_connection);
				break;
			case 106:
				mPlaybackView.showToast(R.string.authority_limited);
				break;
			case 107:
				mPlaybackView.showToast(R.string.channel_authority_limited);
				break;
			case 108:
				mPlaybackView.stopRelayVideoViews(msg.getData());
				break;
			case 28:// 多用户请求同一个通道进行回放操作处理。
				PlayVideoData playVideos = (PlayVideoData) msg.obj;
				if (playVideos != null) {
					mPlaybackView.progressManyOpteration(playVideos);
				}
				break;
			case 147://连接失败导致窗口关闭
				mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(msg.arg1, false, false, true);
				mPlaybackView.showToast(R.string.connect_fail);
				break;
			case 139:
				mPlaybackView.setRecordBtnImage(msg.arg1, msg.arg2);
				break;
			case 137:
				mPlaybackView.mPlaybackVideoViewerManager.refreshGridViewsAfterChangeWindowWidth(msg.arg1);
				break;
			case 210:
				mPlaybackView.mPlaybackVideoViewerManager.resetProgreeDrag(msg.arg1);
				break;
			case 144:
				mPlaybackView.setSound(msg.arg1, msg.arg2);
				break;
			case 136:
				mPlaybackView.updatePasswdSuccessful(msg.getData());
				break;
			case 216: {
				mPlaybackView.setPlayBackSelView(msg.arg1);
			}
			break;
			case 125:
				// A device id of -1 or below is ignored; otherwise that device's views are stopped
				// and then the device is logged out.
				if (msg.arg1 > -1) {
					mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViewsInDev(msg.arg1);
					mPlaybackView.mScDevice.logoutDevice(msg.arg1);
				}
				break;

			case 134:
				mPlaybackView.mPlaybackVideoViewerManager.stopAllPlayVideoViews();
				break;
			case 205: {// 刷新每一秒执行的时间带
				mPlaybackView.mTimeBarsLayout.refreshTimeBarForEachSec(bundle.getLong("timestamp"), msg.arg1);
				break;
			}
			case 209: {// 刷新执行屏每一秒执行的时间带
				mPlaybackView.mPlaybackVideoViewerManager.refreshTimeBarsTimeForEachSec(msg.arg1);
				break;
			}
			case 135: {
				// -1 means no window; otherwise the window is stopped and the time bar for the
				// current position is reset to its default.
				if (msg.arg1 != -1) {
					mPlaybackView.mPlaybackVideoViewerManager.stopPlayVideoView(msg.arg1, true, true, true);
					mPlaybackView.mTimeBarsLayout.buildDefaultTimeBarbyPos(mPlaybackView.mPlaybackVideoViewerManager.getCurrPosition());
				}
			}
				break;
				// 刷新日历中有录像的日期
			case 217:
			    // 查询中接受到的回调
				SearchDeviceDaysData searchDeviceDaysData = (SearchDeviceDaysData) msg.obj;
				  
				// A null payload leaves the calendar unchanged; a count of 0 or below clears the
				// marks.
				if (searchDeviceDaysData != null) {
					 // 0 为没有记录。
					 if (searchDeviceDaysData.getDays() <= 0) {
	                	mPlaybackView.mCalendarView.setMonthData(0);
	                 }else {
	                	 mPlaybackView.mCalendarView.setMonthData(searchDeviceDaysData.getDays());
	                 }
				}
				
				break;
				// 查询时间
			case 218: {
				// The search lock is released before the detail search starts, so the search
				// button works again at once.
				mPlaybackView.isSearchingTime = false;
				PlayVideoData searchDaysData = (PlayVideoData) msg.obj;
				if (searchDaysData != null) {
					mPlaybackView.mPlaybackVideoViewerManager.searchDayDetail(searchDaysData);
				}
			}
			break;
			case 221: {
				// Finishes sendDelayTimeMsg: msg.obj is the button and arg1 its resting icon, and
				// the button is made clickable again.
				ImageView imageButton = (ImageView) msg.obj;
				imageButton.setImageResource(msg.arg1);
				imageButton.setClickable(true);
			}
			break;
			case 219:
				mPlaybackView.showToast(R.string.not_found_videos);
			break;
			case 220:{
				// The device and channel are stored after the search, so later month changes
				// repeat the search for them.
				mPlaybackView.searchDays(bundle.getString("devicename"),bundle.getInt("channel"));
				mPlaybackView.mSelDeviceName = bundle.getString("devicename");
				mPlaybackView.selectChannel = bundle.getInt("channel");
			}
				break;
			case 222:{
				mPlaybackView.isSearchingTime = false;
			}
				break;
			case 223:{
				// Clearing the channel stops onMonthChanged from searching again, and the calendar
				// marks are wiped.
				mPlaybackView.selectChannel = -1;
				mPlaybackView.mCalendarView.setMonthData(0);
			}
			    break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Rebuilds mListGroups. Devices come from the manager, or from the database when the manager
	 * has none, and those are then inserted into the manager. If both give null, the list stays
	 * empty. Every device becomes a group, including one whose channel list is empty.
	 */
	private void getAllDevices() {
		mListGroups.clear();
		EyeHomeDevice[] devices = mDevicesManager.getAllDevices();
		if (devices == null) {
			devices = mDBhelper.getAllDevices();
			mDevicesManager.insertDevices(devices);
		}
		if (devices == null)
			return;
		int size = devices.length;
		for (int i = 0; i < size; i++) {
			String deviceName = devices[i].getDeviceName();
			int channelNum = devices[i].getChannelNum();
			 // A channel count of 0 is asked from the device layer. For example, a reply of 4 is
			 // saved on the device and 4 channels are loaded; a reply of 0 is not saved, and the
			 // database is queried with 0.
			 if(channelNum == 0){
				 channelNum = mDevicesManager.scDevice.getChannelNum(devices[i].getDvrId());
				 
				 if(channelNum > 0){
					 devices[i].setChannelNum(channelNum);
				 }
			 }
			GroupInfo groupInfo = new GroupInfo(deviceName);
			List<ChildInfo> listChild = mDBhelper.loadChannelInfo(deviceName, channelNum);
			if (listChild != null && listChild.size() > 0) {
				groupInfo.getListChilds().addAll(listChild);
			}
			mListGroups.add(groupInfo);
		}
	}

	/**
	 * Called only from the full setup in onResume, after the isRegister guard.
	 */
	private void registerBroadcastReceiver() {
		IntentFilter intentFilter = new IntentFilter("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
		getActivity().registerReceiver(broadcastReceiver, intentFilter);
		isRegisterBroadcastReceiver = true;
	}

	private void  unregisterBroadcastReceiver() {
		if (isRegisterBroadcastReceiver) {
			// 反注册回放广播监听器
			getActivity().unregisterReceiver(broadcastReceiver);
			isRegisterBroadcastReceiver = false;
		}
	}

	/**
	 * 点击通知播放录像
	 * 
	 * @param dvrName
	 * @param dvrChannel
	 * @param time
	 */
	public void playVideoByNotification(String dvrName, int dvrChannel, long time, int type) {
		
		// 设置播放时间戳
		mPlaybackVideoViewerManager.setPushPlayTime(time);
		// The notification time also selects the calendar cell, so later time-bar searches use
		// that day instead of showing the no-date toast.
		mCalendarView.setmTouchedCell(time);

		// 隐藏列表和附带窗口
		playWindowInit();

		// Opens the device's channel in one window at position 0, passing the notification type
		// and true for the show-time flag.
		mPlaybackVideoViewerManager.onViewStopDrag(dvrName, dvrChannel, 1, 0, type, true);

	}

	/**
	 * Does the same as the enter-full-screen button, then also hides the time bar and switches the
	 * pager to a single window.
	 */
	private void playWindowInit() {
		

		// 进入回放页面
		mPlaybackVideoViewerManager.showFullToolBar(true);
		mPlaybackVideoViewerManager.setShowType(3);
		mListLinearLayout.setVisibility(View.GONE);
		mRxcamTitlebar.setVisibility(View.GONE);
		mTabWigdet.setVisibility(View.GONE);
		mPlaybackVideoViewerManager.showFullToolBar(true);
		mFullScreenPlaybackToolBar.setVisibility(View.VISIBLE);
		mPlaybackToolBar.setVisibility(View.GONE);
		mScreenType = 2;
		
		mTimeBarsLayout.setVisibility(View.GONE);
		mHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
		mFullScreenHideTimeBarBtn.setImageResource(R.drawable.playback_show_timebar_selector);
		
		// 重置1个窗口播放
		mPlaybackVideoViewerManager.selectedModeAndRefreshViews(1, false, false, false);
	}

	/**
	 * 发送短时间图标切换
	 */
	private void sendDelayTimeMsg(ImageView imageButton, int delayIconId, int musterIcon) {
		// Shows the pressed icon and blocks further clicks. After 500 ms, message 221 puts back
		// musterIcon and makes the button clickable.
		imageButton.setImageResource(delayIconId);
		imageButton.setClickable(false);
		if (mHandler != null) {
			Message mesage = mHandler.obtainMessage();
			mesage.what = 221;
			mesage.obj = imageButton;
			mesage.arg1 = musterIcon;
			mHandler.sendMessageDelayed(mesage, 500L);
		}
	}
	
	
	/**
	 * 查询时间的Timer
	 */

	private void startSearchTimeTask() {
		// A fresh Timer is made on each full resume because onStop cancels the previous one.
		mSearchTimer = new Timer();
		
		TimerTask task=new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer's thread and only posts a message; the handler clears
				// isSearchingTime on its own thread.
				if (isSearchingTime) {
					mHandler.sendEmptyMessage(222);
				}
				
			}
		};
		
        // Runs at once and then every 5000 ms after each run ends, until onStop cancels the timer.
        mSearchTimer.schedule(task, 0L, 5000L);
	}

}
