package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.StreamChangeButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {

	private ProcessHandler mLiveHandler = null;
	private DevicesManager devManager;
	private VideoViewPager liveViewPager;

	private LinearLayout liveViewPager_layout_land;
	private FrameLayout liveViewPager_layout;
	private LinearLayout liveviewMenuBottom_land;
	private LinearLayout liveViewPageIndicator_layout_port;
	private LinearLayout liveViewPageIndicator_layout_land;
	private LinearLayout mLivePlayStopLayout;
	private LinearLayout mLivePlayStopAllLayout;

	private LinearLayout mLiveFavoriteLayout;
	private LinearLayout mLivePlaySoundLayout;
	private LinearLayout mLiveListLayout;
	private LinearLayout mLiveViewModeLayout;
	private LinearLayout mLivePlayCloudLayout;
	private LinearLayout mLivePlayCloudLandLayout;
	private LinearLayout mCloudLayout;
	private LinearLayout mLiveScreenShottopLayout;
	private LinearLayout mLivePlayTypeLayout;
	private LinearLayout mPlayTypeWindow;
	private LinearLayout mLivePlayRecordLayout;
	private LinearLayout mLiveGoBackLayout;
	private ImageView liveplaySoundBtn;
	private ImageView liveplayStopBtn;
	private ImageView liveplayStopAllBtn;
	private ImageView toolArrowLeftBtn;
	private ImageView toolArrowRightBtn;
	private ModePopupWindow mModePopupWindow;
	private DataUpdater mDataUpdater;
	private DBhelper mDBhelper;
	private DragGridViewAdapter dragGridViewAdapter;
	private PageIndicator mIndicator;
	private List<MultiViewLayout> pageViews;
	int mViewPageWidthPort;
	int mViewPageHeightPort;
	int mViewPageWidthLand;
	int mViewPageHeightLand;
	private TextView msgText;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	HeadLayout mHead;

	public SCDevice scDevice;
	private TimerTaskManager timerTaskManager;
	/**
	 * Static, so the PTZ tool state outlives a single activity instance.
	 */
	public static boolean isShowPTZTool = false;
	private LayoutEffectManager mLayoutEffectManager;

	private List<LinearLayout> toolLayoutsList;
	private int currPosition;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private boolean isOpenAudio;

	private StreamChangeButton mLiveClearButton;
	private StreamChangeButton mLiveBalanceButton;
	private StreamChangeButton mLiveFluentButton;
	private LinearLayout mLiveTooLBarLayout;

	View.OnTouchListener onLivePlusImageBtnTouchListener;
	View.OnClickListener toolBarBtnonClickListener;

	private void initPortView() {
		// liveViewPager and mIndicator are single instances moved between the portrait and
		// landscape containers. They must be detached from the old parent before addView, or
		// Android throws because a View can have only one parent.
		if (liveViewPager_layout_land != null) {
			liveViewPager_layout_land.removeAllViews();
		}
		if (liveViewPageIndicator_layout_land != null) {
			liveViewPageIndicator_layout_land.removeAllViews();
		}
		liveViewPager_layout = (FrameLayout) findViewById(R.id.pager_layout);
		ViewTreeObserver vto = liveViewPager_layout.getViewTreeObserver();
		// The measured size is only known after a layout pass. This listener is never removed, so
		// it re-records the size on every pass, and each call to initPortView registers another
		// one.
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				mViewPageWidthPort = liveViewPager_layout.getMeasuredWidth();
				mViewPageHeightPort = liveViewPager_layout.getMeasuredHeight();
			}
		});
		
		liveViewPager_layout.addView(liveViewPager);
		liveViewPageIndicator_layout_port = (LinearLayout) findViewById(R.id.indicator_layout_port);
		liveViewPageIndicator_layout_port.addView((View) mIndicator);
		initHeadListener();
		
		restoreSnapshotMenuState();
		restoreRecordMenuState();
		initPlayTool();
	}

	private void initLandView() {
		if (liveViewPager_layout != null) {
			liveViewPager_layout.removeAllViews();
		}
		if (liveViewPageIndicator_layout_port != null) {
			liveViewPageIndicator_layout_port.removeAllViews();
		}
		liveviewMenuBottom_land = (LinearLayout) findViewById(R.id.liveview_menu_bottom_land);
		liveViewPager_layout_land = (LinearLayout) findViewById(R.id.liveview_pager_land);
		// Landscape uses the full display size as the pager size instead of measuring the
		// container.
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		mViewPageWidthLand = dm.widthPixels;
		mViewPageHeightLand = dm.heightPixels;
		liveViewPager_layout_land.addView(liveViewPager);

		liveViewPageIndicator_layout_land = (LinearLayout) findViewById(R.id.liveview_menu_indicator_land);
		liveViewPageIndicator_layout_land.addView((View) mIndicator);
		// message 124 hides the landscape tool bar
		if (mLiveHandler != null) {
			// Removing pending 124 messages first keeps a single hide pending. The bar then hides
			// 2000 ms after the last trigger, not after the first.
			mLiveHandler.removeMessages(124);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 124;
			mLiveHandler.sendMessageDelayed(msg, 2000L);
		}

		restoreSnapshotMenuState();
		restoreRecordMenuState();
		initPlayTool();
	}

	private void progressHideToolBar() {
		if (liveviewMenuBottom_land == null) {
			return;
		}
		// A tap toggles the landscape bar. A hidden bar is shown and scheduled to hide after 2 s.
		// A visible bar is hidden at once by sending 124 with no delay.
		if (liveviewMenuBottom_land.getVisibility() == View.GONE) {
			liveviewMenuBottom_land.setVisibility(View.VISIBLE);
			if (mLiveHandler != null) {
				mLiveHandler.removeMessages(124);
				Message msg = mLiveHandler.obtainMessage();
				msg.what = 124;
				mLiveHandler.sendMessageDelayed(msg, 2000L);
			}

		} else if (mLiveHandler != null
				&& liveviewMenuBottom_land.getVisibility() == View.VISIBLE) {
			mLiveHandler.removeMessages(124);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 124;
			mLiveHandler.sendMessage(msg);
		}
	}

	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.live_head);
		mHead.setTitle(R.string.undo,R.string.liveplaytitle,0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LiveActivity.this.onBackPressed();
			}
		});
	}

	private void initPageView() {
		pageViews = new ArrayList<MultiViewLayout>();
		// The adapter captures onLivePlusImageBtnTouchListener and mLiveHandler when it is built,
		// so both must be assigned before initPageView runs.
		dragGridViewAdapter = new DragGridViewAdapter(this,
				onLivePlusImageBtnTouchListener, mLiveHandler);

		liveViewPager = new VideoViewPager(this);
		mIndicator = new IconPageIndicator(this);

		// replace the pager's scroller to change the page scroll animation
		Field mScroller;
		try {
			// Replaces ViewPager's private "mScroller" field by reflection so page changes use
			// FixedScroller with an accelerate-decelerate curve. If the field is missing or
			// inaccessible, the exceptions are swallowed and the default scroller stays in place.
			mScroller = ViewPager.class.getDeclaredField("mScroller");
			mScroller.setAccessible(true);
			AccelerateDecelerateInterpolator sInterpolator = new AccelerateDecelerateInterpolator();
			FixedScroller scroller = new FixedScroller(
					liveViewPager.getContext(), sInterpolator);
			mScroller.set(liveViewPager, scroller);
		} catch (NoSuchFieldException e) {
		} catch (IllegalArgumentException e) {
		} catch (IllegalAccessException e) {
		}
		// The page list is handed to the pager before the adapter is attached. The indicator is
		// bound only after setAdapter, so it sees the pages.
		liveViewPager.initVideoPageView(pageViews);

		mLiveViewPageAdapter = new LiveViewPageAdapter(this);
		liveViewPager.setAdapter(mLiveViewPageAdapter);
		mLiveViewPageAdapter.notifyDataSetChanged();
		mIndicator.setViewPager(liveViewPager);
		mIndicator.notifyDataSetChanged();
		mIndicator.setOnPageChangeListener(new LivePageChangeListener());
		liveViewPager.setCurrentItem(0);
	}

	/**
	 * Each service is created only once and reused on later calls. scDevice is set up before the
	 * DataUpdater block because setDataUpdater is called on it. mLiveHandler must already be
	 * assigned, since it is handed to DevicesManager and LayoutEffectManager here.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
			devManager.setPlayHandler(mLiveHandler);
		}

		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		if (timerTaskManager == null) {
			timerTaskManager = TimerTaskManager.getInstance();
		}

		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			scDevice.setDataUpdater(mDataUpdater);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(this);
		}

		if (mLayoutEffectManager == null) {
			mLayoutEffectManager = new LayoutEffectManager();
			mLayoutEffectManager.init(mLiveHandler, this);
		}
	}

	/**
	 * When the activity is opened with a non-empty "name" extra, this fakes an activity result
	 * with request and result code 4. That starts channel 0 of the named device. A missing or
	 * empty name does nothing.
	 */
	private void isDeviceJumpToLivePlay() {
		Bundle extras = this.getIntent().getExtras();
		if (extras != null) {
			String deviceName = extras.getString("name");
			if (deviceName != null && !deviceName.equalsIgnoreCase("")) {
				this.cleanSharedPreferences();
				Intent resultIntent = new Intent();
				Bundle bundle1 = new Bundle();
				bundle1.putString("devicename", deviceName);
				bundle1.putInt("channel", 0);
				resultIntent.putExtras(bundle1);
				this.onActivityResult(4, 4, resultIntent);
			}
		}
	}

	private void initPlayTool() {
		mLiveTooLBarLayout = (LinearLayout) findViewById(R.id.live_tool_bar);
		// initPlayTool runs on every orientation switch, so the list and the bar are emptied
		// first. Without that, layouts would be added twice and addView would fail on views that
		// already have a parent.
		toolLayoutsList.clear();
		mLiveGoBackLayout = (LinearLayout) findViewById(R.id.goback_layout);
		toolLayoutsList.add(mLiveGoBackLayout);
		mLiveListLayout = (LinearLayout) findViewById(R.id.liveplaylist_layout);
		toolLayoutsList.add(mLiveListLayout);
		mLiveViewModeLayout = (LinearLayout) findViewById(R.id.viewsmode_layout);
		toolLayoutsList.add(mLiveViewModeLayout);
		mLivePlayRecordLayout = (LinearLayout) findViewById(R.id.liveplaysrecord_layout);
		toolLayoutsList.add(mLivePlayRecordLayout);
		mLiveScreenShottopLayout = (LinearLayout) findViewById(R.id.liveplayscreenshot_layout);
		toolLayoutsList.add(mLiveScreenShottopLayout);
		mLivePlayTypeLayout = (LinearLayout) findViewById(R.id.playtype_layout);
		toolLayoutsList.add(mLivePlayTypeLayout);
		liveplaySoundBtn = (ImageView) findViewById(R.id.liveplaysound);
		mLivePlaySoundLayout = (LinearLayout) findViewById(R.id.liveplaysound_layout);
		toolLayoutsList.add(mLivePlaySoundLayout);
		mLivePlayCloudLayout = (LinearLayout) findViewById(R.id.liveplaycloud_layout);
		mLivePlayCloudLandLayout = (LinearLayout) findViewById(R.id.liveplaycloud_layout_land);
		toolLayoutsList.add(mLivePlayCloudLayout);
		mCloudLayout = (LinearLayout) findViewById(R.id.liveplay_cloudtool);
		mLivePlayStopLayout = (LinearLayout) findViewById(R.id.liveplaystop_layout);
		toolLayoutsList.add(mLivePlayStopLayout);
		liveplayStopBtn = (ImageView) findViewById(R.id.liveplaystop);
		mLivePlayStopAllLayout = (LinearLayout) findViewById(R.id.liveplayallstop_layout);
		toolLayoutsList.add(mLivePlayStopAllLayout);
		liveplayStopAllBtn = (ImageView) findViewById(R.id.liveplaystopall);
		mLiveFavoriteLayout = (LinearLayout) findViewById(R.id.favorite_layout);
		toolArrowLeftBtn = (ImageView) findViewById(R.id.device_arrow_left_btn);
		toolArrowRightBtn = (ImageView) findViewById(R.id.device_arrow_right_btn);
		
		mLiveTooLBarLayout.removeAllViews();
		// The list is always rebuilt with 10 entries (go-back, list, view mode, record,
		// screenshot, play type, sound, cloud, stop, stop all). So number is 10 here, portrait
		// takes the number > 7 branch, and the number != 8 check always adds the right arrow.
		int number = toolLayoutsList.size();
	
		if (isOrientationPort()) {
			if (number > 7) {
				// Portrait shows indices 1 to 7 (list through cloud). It skips go-back at 0 and
				// leaves stop and stop-all off the bar, behind the right arrow.
				for (int i = 1; i < 8; i++) {
					LinearLayout layout = toolLayoutsList.get(i);
					layout.setVisibility(View.VISIBLE);
					mLiveTooLBarLayout.addView(layout);
				}
			}
			if (number != 8) {
				toolArrowRightBtn.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(toolArrowRightBtn);
			}

		} else {
			for (int i = 0; i < number; i++) {
				LinearLayout layout = toolLayoutsList.get(i);
				layout.setVisibility(View.VISIBLE);
				mLiveTooLBarLayout.addView(layout);
			}
			if (this.isOrientationPort()) {
				this.mLiveGoBackLayout.setVisibility(View.GONE);
			}
		}
	
		mLiveTooLBarLayout.requestLayout();
		
		msgText = (TextView) findViewById(R.id.liveplay_msg_textview);
		initPlayTypeWindow();

		mLiveGoBackLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayStopLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayStopAllLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveScreenShottopLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayRecordLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveListLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayCloudLayout.setOnClickListener(toolBarBtnonClickListener);
		if (mLivePlayCloudLandLayout != null) {
			mLivePlayCloudLandLayout.setOnClickListener(toolBarBtnonClickListener);
		}
		
		mLiveViewModeLayout.setOnClickListener(toolBarBtnonClickListener);
		mLivePlayTypeLayout.setOnClickListener(toolBarBtnonClickListener);
		mLiveFavoriteLayout.setOnClickListener(toolBarBtnonClickListener);
		toolArrowLeftBtn.setOnClickListener(toolBarBtnonClickListener);
		toolArrowRightBtn.setOnClickListener(toolBarBtnonClickListener);
		mLivePlaySoundLayout.setOnClickListener(toolBarBtnonClickListener);
		setButtonState();
	}

	private void setButtonState() {
		if (!isOpenAudio) {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
		} else {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
		}
		// currPosition must be a valid index into mPlayVideoDataList. If the slot is neither used
		// nor played, the stop button keeps whatever background it had before.
		PlayVideoData data = mPlayVideoDataList.get(currPosition);
		if (data.isUsed()) {
			liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
		} else if (data.isPlayed()) {
			liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
		}

		if (!checkAllVideoViewIsNotUsedAndPlayed()) {
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		} else {
			liveplayStopAllBtn
					.setBackgroundResource(R.drawable.livestopallbtn_replay);
		}
	}

	public void onClickPass(View v) {

		// Handles landscape-only controls. The landscape cloud layout is forwarded to the shared
		// toolbar listener so it acts like the portrait cloud button.
		if (v.getId() == R.id.cloudset_btn_layout_land) {
			PTZsetDialog();
		} else if (v.getId() == R.id.live_cloud_speex_layout_land) {
			PTZspeexDialog();
		} else if (v.getId() == R.id.liveplaycloud_layout_land) {
			toolBarBtnonClickListener.onClick(v);
		}
	}

	private void initPlayTypeWindow() {
		mPlayTypeWindow = (LinearLayout) findViewById(R.id.play_type_window);
		mLiveClearButton = (StreamChangeButton) mPlayTypeWindow
				.findViewById(R.id.live_clear_button);
		mLiveBalanceButton = (StreamChangeButton) mPlayTypeWindow
				.findViewById(R.id.live_balance_button);
		mLiveFluentButton = (StreamChangeButton) mPlayTypeWindow
				.findViewById(R.id.live_fluent_button);
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currPosition);
				// Stream changes apply only to the selected slot, and only when it is in use.
				// Otherwise the tap is ignored.
				if (!playVideoData.isUsed()) {
					return;
				}
				String dvrID = playVideoData.getDvrId();
				EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(dvrID);
				int channelNumber = AppUtil.getDeviceType(device);
				if (v.getId() == R.id.live_clear_button) {
					// For device type 1 the stream index is shifted up by one: clear maps to
					// stream 1 and balance to stream 2. Other devices use 0 and 1. Fluent is
					// always 2. The button highlight index stays 0, 1 or 2 either way.
					if (channelNumber == 1) {

						if (!isSupportStream(1)) {
							showToast(R.string.ids_stream_not_support);
							return;
						}
						setBtnTextColorByStreamType(0);
						resetPlayTypeInVideo(1);

					} else {
						if (!isSupportStream(0)) {
							showToast(R.string.ids_stream_not_support);
							return;
						}
						setBtnTextColorByStreamType(0);
						resetPlayTypeInVideo(0);
					}

				} else if (v.getId() == R.id.live_balance_button) {
					if (channelNumber == 1) {
						if (!isSupportStream(2)) {
							showToast(R.string.ids_stream_not_support);
							return;
						}
						setBtnTextColorByStreamType(1);
						resetPlayTypeInVideo(2);
					} else {
						if (!isSupportStream(1)) {
							showToast(R.string.ids_stream_not_support);
							return;
						}
						setBtnTextColorByStreamType(1);
						resetPlayTypeInVideo(1);
					}

				} else if (v.getId() == R.id.live_fluent_button) {

					if (!isSupportStream(2)) {
						showToast(R.string.ids_stream_not_support);
						return;
					}
					setBtnTextColorByStreamType(2);
					resetPlayTypeInVideo(2);
				}
			}
		};
		mLiveClearButton.setOnClickListener(listener);
		mLiveBalanceButton.setOnClickListener(listener);
		mLiveFluentButton.setOnClickListener(listener);

		mLiveClearButton.setTitleText(R.string.quality_clear_title);
		mLiveBalanceButton.setTitleText(R.string.quality_balance_title);
		mLiveFluentButton.setTitleText(R.string.quality_fluent_title);

		mLiveClearButton.setContentText(R.string.quality_clear);
		mLiveBalanceButton.setContentText(R.string.quality_balance);
		mLiveFluentButton.setContentText(R.string.quality_fluent);
	}

	/**
	 * reset play type view
	 * 
	 * @param playVideoData
	 */
	protected void resetPlayTypeView(PlayVideoData playVideoData) {
		EyeHomeDevice eyeHomeDevice = devManager
				.getEyeHomeDeviceByDvrID(playVideoData.getDvrId());
		// The fluent option is hidden whenever the play-type view is reset for a slot.
		mLiveFluentButton.setVisibility(View.GONE);
		if (AppUtil.getDeviceType(eyeHomeDevice) == 1) {
			// Inverse of the click mapping. For device type 1, streamType 2 highlights button 1
			// (balance). Other devices use streamType directly as the button index.
			setBtnTextColorByStreamType(playVideoData.getStreamType() - 1);
		} else {
			setBtnTextColorByStreamType(playVideoData.getStreamType());
		}
	}

	protected void dismissOtherWindowShowPlayTypeWindow(boolean autoHide) {
		if (mModePopupWindow != null) {
			mModePopupWindow.dismiss();
		}
		// isShowPTZTool is static, so it is shared by all instances. It is cleared here even when
		// mCloudLayout is null.
		if (isShowPTZTool) {
			if (mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
				this.dismissPTZ();
			}
			isShowPTZTool = false;
		}
		// With autoHide set, the play-type window dismisses itself. Otherwise it stays visible
		// until closed.
		if (autoHide) {
			showAutoDismisssPlayTypeWindow();
		} else {
			showPlayTypeWindowVisible(true);
		}
	}
}
