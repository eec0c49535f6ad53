package com.dallatia.rxcam.activity;

import android.app.NotificationManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.StreamChangeButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;

/**
 * Static flags are shared across all instances. isOnLive is true only between onResume and onStop,
 * and isLiveToStop is cleared while a channel picker started from here is open.
 */
public class LiveActivity extends AppBaseActivity {

	public static boolean isOnLive = false;
	public static boolean isShowPTZTool = false;
	
	private TextView msgText;
	private ModePopupWindow mModePopupWindow;

	private int currPosition;
	private int currPageIndex;
	boolean isPlayFromNotification;
	public static boolean isLiveToStop = true;
	private List<MultiViewLayout> pageViews;
	private ImageView liveplayStopAllBtn;

	private RepeatingImageButton cloudarrow_down;
	private RepeatingImageButton cloudarrow_left;
	private RepeatingImageButton cloudarrow_right;
	private RepeatingImageButton cloudarrow_up;
	private RepeatingImageButton cloudfocus_far;
	private RepeatingImageButton cloudfocus_near;
	private RepeatingImageButton cloudscalefocus_far;
	private RepeatingImageButton cloudscalefocus_near;
	private ImageButton cloudset;
	private ImageButton cloudspeex;
	private DevicesManager devManager;
	private DragGridViewAdapter dragGridViewAdapter;
	private VideoViewPager liveViewPager;
	private LinearLayout mCloudLayout;
	private DBhelper mDBhelper;
	private DataUpdater mDataUpdater;
	private PageIndicator mIndicator;
	private StreamChangeButton mLiveBalanceButton;
	private StreamChangeButton mLiveClearButton;
	private StreamChangeButton mLiveFluentButton;
	private ProcessHandler mLiveHandler;
	private LiveVideoViewerManager mLiveVideoViewerManager;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	private LinearLayout mPlayTypeWindow;
	private PTZCloudListener ptzCloudListener;
	TimeAsynTask timeAsynTask;
	private int focusView;
	private int showViews;
	private int pages;
	private int totalViews;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private boolean isRegister;
	private boolean isPush;
	private boolean isShowPlayTypeWindow;
	int oldShowViews;
	private int oldPage;

	// hides the play type window after 3 seconds
	class TimeAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			showPlayTypeWindowVisible(false);
		}
	}

	private void getAllChannel() {

		// Clearing this keeps onStop from saving state and stopping playback while
		// ChannelSetActivity is in front. onActivityResult sets it back to true.
		isLiveToStop = false;
		Intent intent = new Intent(this, ChannelSetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", 1);
		bundle.putInt("requestCode", 4);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);

	}


	private void saveLiveStatus() {
		// Nothing is written unless some view is in use and at least one view has been played.
		// Otherwise any earlier saved state stays as it was.
		if (checkAllVideoViewIsUsed()) {
			String dataList = getAllPlayedInfo();
			if (!dataList.equalsIgnoreCase("")) {
				SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();

				editor.putString("datalist", dataList);
				editor.putInt("currPosition", currPosition);
				editor.putInt("showViews", showViews);
				editor.putInt("focusView", focusView);
				editor.putInt("pages", pages);
				editor.putInt("currPage", liveViewPager.getCurrentItem());

				editor.commit();
			}
		}
	}

	/**
	 * Builds one "channel:deviceName:played:index;" entry per played view, for example
	 * "3:cam:true:5;". The index is the absolute slot in mPlayVideoDataList, not the slot within a
	 * page.
	 */
	private String getAllPlayedInfo() {
		int size = mPlayVideoDataList.size();
		PlayVideoData playVideoData = null;
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isPlayed()) {// 播放过才保存信息,
				bf.append(playVideoData.getChannel() + ":");
				bf.append(playVideoData.getDeviceName() + ":");
				bf.append(playVideoData.isPlayed() + ":");
				bf.append(i + ";");
			}
		}
		return bf.toString().trim();
	}

	/**
	 * Lists views that are in use, played and still running. Because stopped views are filtered
	 * out, the third field is always "false".
	 */
	private String getAllStopInfo() {
		int size = mPlayVideoDataList.size();
		PlayVideoData playVideoData = null;
		StringBuffer bf = new StringBuffer();
		for (int i = 0; i < size; i++) {
			playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed() && !playVideoData.isStop() && playVideoData.isPlayed()) {
				bf.append(playVideoData.getChannel() + ":");
				bf.append(playVideoData.getDeviceName() + ":");
				bf.append(playVideoData.isStop() + ":");
				bf.append(i + ";");
			}
		}
		return bf.toString().trim();
	}

	private void restoreLiveStatus() {
		SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		// The saved state is used once. The prefs are cleared after restoring, and also when
		// parsing throws.
		String datalist = sp.getString("datalist", "").trim();
		try {
			if (!"".equals(datalist)) {
				String[] alist = datalist.split(";");
				if (alist != null && alist.length > 0) {
					currPosition = sp.getInt("currPosition", 0);
					showViews = sp.getInt("showViews", 4);
					focusView = sp.getInt("focusView", 0);
					pages = sp.getInt("pages", 8);
					
					// With the defaults this is 4 views times 8 pages, so 32 slots.
					totalViews = showViews * pages;//更新totalViews
					
					// The pager is rebuilt only when the saved layout differs from the one already
					// shown.
					if (oldShowViews != showViews) {
						if (mLiveViewPageAdapter != null) {
							mLiveViewPageAdapter.resetViewPage(showViews);
						}
					}
					mIndicator.notifyDataSetChanged();
					oldShowViews = showViews;

					oldPage = sp.getInt("currPage", 0);
					if (pageViews == null) {
						// Returning here skips the clear at the end, so the saved state stays for
						// a later call.
						return;
					}
					if (pageViews != null && liveViewPager != null && pageViews.size() >= oldPage) {
						MultiViewLayout pageView = pageViews.get(oldPage);
						liveViewPager.setCurrentItem(oldPage);

						currPageIndex = pageView.getCurrPageIndex();

					}
					int size = alist.length;
					if (mPlayVideoDataList != null && mPlayVideoDataList.size() >= size && devManager != null) {
						for (int i = 0; i < size; i++) {
							String showPage = alist[i];
							String[] indexDataList = showPage.split(":");
							// Field 3 is used both as the list index and as the stored position.
							// Field 0 must parse as an int and field 2 as a boolean. A device name
							// containing ':' or ';' would shift the fields.
							PlayVideoData playVideoData = mPlayVideoDataList.get(Integer.valueOf(indexDataList[3]));
							playVideoData.setChannel(Integer.valueOf(indexDataList[0]));
							playVideoData.setDeviceName(indexDataList[1]);
							playVideoData.setPlayed(Boolean.valueOf(indexDataList[2]));
							playVideoData.setPosition(Integer.valueOf(indexDataList[3]));
							playVideoData.setStop(false);

							devManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
							// The position is converted to be relative to the current page.
							// playVideo drops any entry that falls outside the page shown.
							playVideo(playVideoData.getDeviceName(), playVideoData.getChannel(), playVideoData.getPosition() - currPageIndex);
						}
					}
				}
			}
		} catch (Exception exception) {
			editor.clear();
			editor.commit();
		}
		editor.clear();
		editor.commit();
	}

	private void cleanSharedPreferences() {
		SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	private void playVideo(String deviceName, int channel, int position) {
		// The position is relative to the page, so it must lie in [0, showViews). onActivityResult
		// adds currPageIndex back.
		if (position < 0 || position >= showViews) {
			return;
		}
		
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("devicename", deviceName);
		bundle.putInt("channel", channel);
		bundle.putInt("view", position);
		data.putExtras(bundle);
		// Playback goes through the same path a channel picker result takes, using request code 3
		// and result code 2.
		onActivityResult(3, 2, data);
	}

	private void playVideoByNotification(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// 接收到的通知消息，自动播放视频
			isPush = bundle.getBoolean("push", false);
			if (isPush) {
				int alarmIndex = bundle.getInt("alarmindex", -1);
				// Alarm playback always goes to page 0 and view 0.
				liveViewPager.setCurrentItem(0);
				MultiViewLayout page = pageViews.get(0);
				page.videoViewClick(0);

				Intent data = new Intent();
				Bundle data_bundle = new Bundle();
				String devName = bundle.getString("devicename");
				data_bundle.putString("devicename", devName);
				// A missing "channel" extra reads as 0. A negative channel is handled as a
				// whole-device request through request code 4.
				int channel = bundle.getInt("channel");
				if (channel >= 0) {
					data_bundle.putInt("channel", channel);
					data_bundle.putInt("view", 0);
					data.putExtras(data_bundle);
					onActivityResult(3, 2, data);
					if (mLiveHandler != null) {
						Message message = mLiveHandler.obtainMessage();
						message.what = 126;
						// Message 126 is sent 500 ms after playback starts.
						mLiveHandler.sendMessageDelayed(message, 500);
					}
				} else {
					data.putExtras(data_bundle);
					onActivityResult(4, 4, data);
				}
				if (alarmIndex != -1) {
					for (NotificationService.NotificationInfo nInfo : NotificationService.mNotificationInfoList) {
						if (nInfo.deviceName.equals(devName) && nInfo.channel == channel) {
							NotificationManager nMgr = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);
							// Cancels every notification for this device and channel, using the
							// device name as the tag and the stored alarmIndex as the id.
							nMgr.cancel(devName, nInfo.alarmIndex);
						}
					}
				}

			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		playVideoByNotification(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		isOnLive = false;
		// Saving runs before stopping, because stopping may change each view's played or stopped
		// state that the saved string is built from.
		if (isLiveToStop) {
			saveLiveStatus();

			stopAllLivePlay(true);

			setAllVideoViewsToNormalScreen();
		}
		dismissPTZ();
		// onResume and onActivityResult register the observer again, guarded by isRegister.
		mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
		isRegister = false;
		dismissPopupWindow();
		super.onStop();
	}


	private void dismissPTZ() {
		// Portrait takes the view from dragGridViewAdapter, while landscape takes it from the
		// current page. In landscape the normal toolbar is also restored.
		if (isOrientationPort()) {
			MultiViewLayout pageView = pageViews.get(liveViewPager.getCurrentItem());
			VideoViewerLayout videoViewerLayout = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);
			if (isShowPTZTool) {
				if (mCloudLayout != null)
					mCloudLayout.setVisibility(View.GONE);
				if (msgText != null)
					msgText.setVisibility(View.VISIBLE);

				videoViewerLayout.hidePTZArrowTool();
			}
		} else {
			if (isShowPTZTool) {
				findViewById(R.id.livetool).setVisibility(View.VISIBLE);
				findViewById(R.id.livetool_land).setVisibility(View.GONE);

				MultiViewLayout pageView = pageViews.get(liveViewPager.getCurrentItem());
				VideoViewerLayout videoViewerLayout = pageView.obtainView(currPosition);
				videoViewerLayout.hidePTZArrowTool();
			}
		}

	}

	@Override
	protected void onResume() {
		isOnLive = true;
		// 添加应用实例到 application参数
		application.addActivity(this);

		super.onResume();
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		if (!isPlayFromNotification) {
			playVideoByNotification(getIntent());// 从通知进入播放视频
		} else {
			isPlayFromNotification = false;
		}

		// Message 123 goes out after 100 ms only on a normal return. After a push, the flag is
		// consumed instead, so the refresh runs only once.
		if (isLiveToStop && !isPush) {
			if (mLiveHandler != null) {
				Message message = mLiveHandler.obtainMessage();
				message.what = 123;
				mLiveHandler.sendMessageDelayed(message, 100);
			}
			int index = liveViewPager.getCurrentItem();
			if (index >= 0 && pageViews.size() > index)
				pageViews.get(index).requestLayout();
		} else {
			if (isPush) {
				isPush = false;
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The observer is registered again here because the result can arrive before onResume,
		// after onStop has unregistered it.
		if (!isRegister) {
			mDataUpdater.registerObserver(mLiveVideoViewerManager);
			isRegister = true;
		}
		if (isOrientationPort() && isShowPTZTool) {
			if (mCloudLayout != null)
				mCloudLayout.setVisibility(View.GONE);
			if (msgText != null)
				msgText.setVisibility(View.VISIBLE);
			isShowPTZTool = false;
		}
		// Set before the null check, so a cancelled picker still re-enables stopping in onStop.
		isLiveToStop = true;
		if (data == null) {
			return;
		}
		Bundle data_bundle = data.getExtras();
		boolean isFavorite = data_bundle.getBoolean("isFavorite");
		String devName = data_bundle.getString("devicename");
		int channel = data_bundle.getInt("channel");
		int playType = data_bundle.getInt("playtype", -1);
		// Turns the view index within the page into an absolute slot index.
		int position = data_bundle.getInt("view") + currPageIndex;
		if (isFavorite) {
			progressFavoriteListPlay();
		} else {
			progressPlayVideo(playType, devName, requestCode, resultCode, position, channel);
		}

		MultiViewLayout pageView = pageViews.get(liveViewPager.getCurrentItem());
		VideoViewerLayout videoViewerLayout = pageView.obtainView(currPosition);
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (isShowPTZTool) {
			if (playVideoData.isUsed() && pageView.isScaledToFull()) {
				videoViewerLayout.showPTZArrowTool();
			}
		} else {
			videoViewerLayout.hidePTZArrowTool();
		}
		// Shows the replay icon when any played view on the current page is stopped.
		if (checkCurrPageVideoViewIsPause()) {
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
		} else {
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		}
	}

	private void dismissPopupWindow() {
		if (mModePopupWindow != null) {
			mModePopupWindow.dismiss();
			mModePopupWindow = null;
		}
	}

	public void setBtnTextColorByStreamType(int tag) {
		mLiveClearButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_def));
		mLiveBalanceButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_def));
		mLiveFluentButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_def));
		// Tags 0, 1 and 2 highlight clear, balance and fluent. Any other tag leaves all three
		// buttons in the default colour.
		if (tag == 0) {
			mLiveClearButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_sel));
		} else if (tag == 1) {
			mLiveBalanceButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_sel));
		} else if (tag == 2) {
			mLiveFluentButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_sel));
		}

	}

	private void showAutoDismisssPlayTypeWindow() {
		showPlayTypeWindowVisible(true);
		timeAsynTask = new TimeAsynTask();
		timeAsynTask.execute();
	}

	private void showPlayTypeWindowVisible(boolean visible) {
		if (visible) {
			isShowPlayTypeWindow = true;
			mPlayTypeWindow.setVisibility(View.VISIBLE);
		} else {
			isShowPlayTypeWindow = false;
			mPlayTypeWindow.setVisibility(View.GONE);
			if (timeAsynTask != null && !timeAsynTask.isCancelled()) {
				timeAsynTask.cancel(true);
			}
		}
	}

	private void progressActionFavorite() {
		PlayVideoData pvData = mPlayVideoDataList.get(currPosition);
		// Toggles the favourite for the focused view. Message 132 reports that it was added and
		// 149 that it was removed. An unused view does nothing.
		if (pvData.isUsed()) {
			String deviceName = pvData.getDeviceName();
			int channel = pvData.getChannel();
			if (!mDBhelper.isFavorite(deviceName, channel)) {
				mDBhelper.saveFavorite(deviceName, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(132);
				}
			} else {
				mDBhelper.deleteFavorite(deviceName, channel);
				if (mLiveHandler != null) {
					mLiveHandler.sendEmptyMessage(149);
				}
			}
		}
	}

	protected void handlePTZ() {
		if (isOrientationPort()) {
			doPlayLiveCloud();
		}
		// The two orientation checks are independent, so each one runs on its own.
		if (isOrientationLand()) {
			if (isShowPTZTool) {
				findViewById(R.id.livetool).setVisibility(View.VISIBLE);
				findViewById(R.id.livetool_land).setVisibility(View.GONE);
			} else {
				findViewById(R.id.livetool).setVisibility(View.GONE);
				findViewById(R.id.livetool_land).setVisibility(View.VISIBLE);
			}
			doPlayLiveCloudLand();
		}
	}

	/**
	 * Despite the names, these checks return true as soon as any single slot matches, and false
	 * when the list is empty.
	 */
	private boolean checkAllVideoViewIsNotUsedAndPlayed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (!playVideoData.isUsed() && playVideoData.isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkAllVideoViewIsUsed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (mPlayVideoDataList.get(i).isUsed()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkAllVideoViewIsPlayed() {
		int size = mPlayVideoDataList.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				if (mPlayVideoDataList.get(i).isPlayed()) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean checkCurrPageVideoViewIsPause() {
		int size = mPlayVideoDataList.size();
		int end = currPageIndex + showViews;
		// Scans slots [currPageIndex, currPageIndex + showViews), for example 4..7 for page index
		// 4 with 4 views. A list shorter than that end returns false.
		if (size > 0 && size >= end) {
			for (int i = currPageIndex; i < end; i++) {
				PlayVideoData playVideoData = mPlayVideoDataList.get(i);
				if (playVideoData.isPlayed() && playVideoData.isStop()) {
					return true;
				}
			}
		}
		return false;
	}

	private void initCloudButton() {
		cloudset = (ImageButton) findViewById(R.id.cloudset_btn);
		cloudarrow_up = (RepeatingImageButton) findViewById(R.id.cloud_arrow_up_btn);
		// The arrow buttons may be absent from a layout. The zoom and focus buttons below are used
		// without a null check, so every layout must contain them.
		if (cloudarrow_up != null) {
			cloudarrow_up.setRepeatListener(ptzCloudListener);
		}
		cloudarrow_down = (RepeatingImageButton) findViewById(R.id.cloud_arrow_down_btn);
		if (cloudarrow_down != null) {
			cloudarrow_down.setRepeatListener(ptzCloudListener);
		}
		cloudarrow_left = (RepeatingImageButton) findViewById(R.id.cloud_arrow_left_btn);
		if (cloudarrow_left != null) {
			cloudarrow_left.setRepeatListener(ptzCloudListener);
		}
		cloudarrow_right = (RepeatingImageButton) findViewById(R.id.cloud_arrow_right_btn);
		if (cloudarrow_right != null) {
			cloudarrow_right.setRepeatListener(ptzCloudListener);
		}
		cloudscalefocus_near = (RepeatingImageButton) findViewById(R.id.cloudscalefocus_near_btn);
		cloudscalefocus_near.setRepeatListener(ptzCloudListener);
		cloudscalefocus_far = (RepeatingImageButton) findViewById(R.id.cloudscalefocus_far_btn);
		cloudscalefocus_far.setRepeatListener(ptzCloudListener);
		cloudfocus_near = (RepeatingImageButton) findViewById(R.id.cloudfocus_near_btn);
		cloudfocus_near.setRepeatListener(ptzCloudListener);
		cloudfocus_far = (RepeatingImageButton) findViewById(R.id.cloudfocus_far_btn);
		cloudfocus_far.setRepeatListener(ptzCloudListener);
		cloudspeex = (ImageButton) findViewById(R.id.cloudspeex_btn);
		if (cloudset != null) {
			cloudset.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PTZsetDialog();
				}
			});
		}
		if (cloudspeex != null) {
			cloudspeex.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					PTZspeexDialog();
				}
			});
		}
	}

	public void getOneChannel() {
		isLiveToStop = false;
		Intent intent = new Intent(this, ChannelSetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", 1);
		bundle.putInt("requestCode", 2);
		// Passes the running views in the getAllStopInfo format. Request code 2 selects one
		// channel, while getAllChannel uses 4.
		bundle.putString("dataList", getAllStopInfo());
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);

	}
}
