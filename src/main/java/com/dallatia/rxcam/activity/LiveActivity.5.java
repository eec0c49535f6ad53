package com.dallatia.rxcam.activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity {
	private ProcessHandler mLiveHandler;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private List<MultiViewLayout> pageViews;
	private DBhelper mDBhelper;
	private LiveViewPageAdapter mLiveViewPageAdapter;
	private DevicesManager devManager;
	private PageIndicator mIndicator;

	private int showViews; // 显示的视频个数：1,4,6,9,16,32
	private int pages;// 当前View页总数
	private int totalViews;// 当前显示视频路数
	private int currPosition; // 当前被点击的视频遮罩标记
	private int currPageIndex;// 当前所在的View页序
	private ImageView liveplayStopBtn, liveplayStopAllBtn;
	private boolean isShowPlayTypeWindow = false;
	private boolean isOpenAudio = false;
	private boolean isFullScreen;
	private LinearLayout mPlayTypeWindow; // popwindow view
	private ModePopupWindow mModePopupWindow;
	public SCDevice scDevice;
	private Timer relayStopTimer;
	private TimerTaskManager timerTaskManager;
	int oldShowViews; // 记录焦点切换前一个view页的视频显示路数
	private int oldPage = 0; // 记录焦点切换前一个view页的view页序
	private DragGridViewAdapter dragGridViewAdapter;
	private VideoViewPager liveViewPager;
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;

	/**
	 * optPlayType 4 lays every channel of the device out from slot 0, and 2 plays a single
	 * channel. Any other value only runs the login and rights checks.
	 */
	private void progressPlayVideo(int oldStreamType, String deviceNameForPlay, int currentPlayVideoState, int optPlayType, int channelNO, int mPlayChannelNo) {
		// 负责处理播放列表参数
		EyeHomeDevice localDevice = devManager
				.getEyeHomeDeviceByDevName(deviceNameForPlay);
		if (localDevice == null)
			return;
		if (localDevice.getLoginRsp() == null) {
			localDevice.setLoginRsp(devManager.scDevice.getLoginRsp(localDevice.getDvrId()));
		}

		UserRightParam usrRight = localDevice.getUsrRight();
		if (usrRight != null) {
			// A UserPreview of 0 blocks all preview on the device. Null rights are not fetched
			// yet, so playback goes on and handleLiveStart checks them later.
			if (usrRight.UserPreview == 0) {
				toastUserAuthorized();
				return;
			}
		}

		if (optPlayType == 4) { // 播放设备的所有通道
			int channelCount = localDevice.getChannelNum();

			oldPage = 0;
			showViews = getPageViews(channelCount); // 视频路数
			oldShowViews = showViews;
			// Pages cover at least 32 slots. For example, 9 views gives ceil(3.56) = 4 pages and
			// 36 slots, and 4 views gives 8 pages and 32 slots.
			pages = (int) Math.ceil(32.0F / showViews);
			totalViews = showViews * pages;
			currPageIndex = 0; // 第一页面

			setAllVideoViewsToNormalScreen();
			mLiveViewPageAdapter.resetViewPage(showViews);
			mLiveViewPageAdapter.notifyDataSetChanged();// 刷新
			mIndicator.notifyDataSetChanged();// 刷新
			if (liveViewPager.getCurrentItem() != 0)
				liveViewPager.setCurrentItem(0);

			// Channels are capped at the slot count, and only those on the first page are started.
			// The rest get a slot with used and play both false.
			int tempchannelCount = channelCount > totalViews ? totalViews
					: channelCount;
			int playCount = tempchannelCount < showViews ? tempchannelCount
					: showViews;

			// Slots past the last channel are stopped first, so nothing from an earlier layout
			// stays on screen.
			for (int i = tempchannelCount; i < totalViews; i++) {
				stopPreVideoView(i, false);
			}

			for (int i = 0; i < tempchannelCount; i++) {
				if (i < playCount) { // 显示视频窗口
					playVideoAfterStopPreVideo(i, deviceNameForPlay, i, true,
							true, oldStreamType);
				} else { // 显示无视频窗口
					playVideoAfterStopPreVideo(i, deviceNameForPlay, i, false,
							false, oldStreamType);
				}
			}

			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
		} else if (optPlayType == 2) { // 播放单个通道
			// State 3 restarts the channel in slot channelNO and marks it used. State 4 fills that
			// slot without marking it used. Any other state plays in the focused slot.
			if (currentPlayVideoState == 3) {
				playVideoAfterStopPreVideo(channelNO, deviceNameForPlay, mPlayChannelNo, true, true, oldStreamType);
			} else if (currentPlayVideoState == 4) {
				playVideoAfterStopPreVideo(channelNO, deviceNameForPlay, mPlayChannelNo, true, false, oldStreamType);
			} else {

				playVideoAfterStopPreVideo(currPosition, deviceNameForPlay,
						mPlayChannelNo, true, true, oldStreamType);
				channelNO = currPosition;
			}
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			// The single-stop button is only reset when the slot that was played is the focused
			// one.
			if (channelNO == currPosition) {
				liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
			}

		}
	}

	/**
	 * Favourites use the same layout rules as playing all channels, and always request stream type
	 * 1.
	 */
	private void progressFavoriteListPlay() {

		EyeHomeDevice[] localDevices = devManager.getAllDevices();
		if (localDevices == null || localDevices.length <= 0)
			return;
		List<ChildInfo> favoriteChannels = mDBhelper
				.loadFavoriteChannels(localDevices);
		if (favoriteChannels == null)
			return;
		int channelCount = favoriteChannels.size();
		oldPage = 0;
		showViews = getPageViews(channelCount);
		oldShowViews = showViews;
		pages = (int) Math.ceil(32.0F / showViews);
		totalViews = showViews * pages;
		currPageIndex = 0;
		setAllVideoViewsToNormalScreen();
		mLiveViewPageAdapter.resetViewPage(showViews);
		mLiveViewPageAdapter.notifyDataSetChanged();// 刷新
		mIndicator.notifyDataSetChanged();// 刷新
		if (liveViewPager.getCurrentItem() != 0)
			liveViewPager.setCurrentItem(0);

		int tempchannelCount = channelCount > totalViews ? totalViews
				: channelCount;
		int playCount = tempchannelCount < showViews ? tempchannelCount : showViews;
		for (int i = tempchannelCount; i < totalViews; i++) {
			stopPreVideoView(i, false);
		}
		for (int i = 0; i < tempchannelCount; i++) {

			ChildInfo channelInfo = favoriteChannels.get(i);
			String deviceName = channelInfo.getDeviceName();
			EyeHomeDevice localDevice = devManager
					.getEyeHomeDeviceByDevName(deviceName);
			// A missing device or one without preview right returns from the whole method. Later
			// favourites are then not placed and the buttons are not reset.
			if (localDevice == null)
				return;
			if (localDevice.getLoginRsp() == null) {
				localDevice.setLoginRsp(devManager.scDevice
						.getLoginRsp(localDevice.getDvrId()));
			}

			UserRightParam usrRight = localDevice.getUsrRight();
			if (usrRight != null) {
				if (usrRight.UserPreview == 0) {
					toastUserAuthorized();
					return;
				}
			}
			if (i < playCount) { // 显示视频窗口
				playVideoAfterStopPreVideo(i, channelInfo.getDeviceName(),
						channelInfo.getChannel(), true, true, 1);
			} else { // 显示无视频窗口
				playVideoAfterStopPreVideo(i, channelInfo.getDeviceName(),
						channelInfo.getChannel(), false, false, 1);
			}
		}

		liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);

	}

	/**
	 * 播放前检查当前播放设备的同通道是否已经播放，如果已经播放就先停止播放
	 * 
	 * @param deviceNameForPlay
	 * @param channelNOForPlay
	 */
	private void checkAndStopSameVideoView(String deviceNameForPlay,
			int channelNOForPlay) {
		int listSize = mPlayVideoDataList.size();
		for (int i = 0; i < listSize; i++) {

			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			int channelNo = playVideoData.getChannel();
			String deviceName = playVideoData.getDeviceName();
			// Device names match case-insensitively, and only the first matching slot is stopped.
			if (channelNo == channelNOForPlay
					&& deviceName.equalsIgnoreCase(deviceNameForPlay)) {
				stopPreVideoView(i, false);// 输出位置参数
				break;
			}
		}
	}

	/**
	 * This blocks the calling thread in 500 ms sleeps until the device is logged in, or until the
	 * slot's used flag is cleared. The loop is the only way out.
	 */
	private void handleLiveStart(String deviceNameForPlay, int channelNOForPlay, int view, boolean usedState, int oldStreamType) {
		EyeHomeDevice localDevice = devManager.getEyeHomeDeviceByDevName(deviceNameForPlay);
		LoginRsp loginRsp = localDevice.getLoginRsp();
		int deviceType = -1;
		if (loginRsp != null)
			deviceType = AppUtil.getDeviceType(localDevice);
		int dvrId = localDevice.getDvrId();
		PlayVideoData playVideoData = mPlayVideoDataList.get(view);
		if (playVideoData != null)
			playVideoData.setPlaySuccessful(false);// 申请播放成功的标志
		playVideoData.setDvrId(dvrId);
		if (usedState) {
			playVideoData.setUsed(true);
			// 显示loading画面
			if (mLiveHandler != null) {
				Message lMessage = mLiveHandler.obtainMessage();
				lMessage.what = 127;
				Bundle lBundle = new Bundle();
				lBundle.putInt("view", view);
				lMessage.setData(lBundle);
				mLiveHandler.sendMessage(lMessage);
			}

		}
		if (usedState) {
			while (true) {
				// 如果登录成功继续往下执行
				if (localDevice.isLogined() == true) {
					if (deviceType == -1) {
						deviceType = AppUtil.getDeviceType(localDevice);
					}

					// For device types 6 and 1, the rights check waits until the channel status
					// list is filled.
					if (deviceType != 6 && deviceType != 1) {
						checkUserAuthority(localDevice, view, dvrId, channelNOForPlay, playVideoData);
						break;
					} else { // 需等到通道状态列表不为空
						if (localDevice.getChnStatusList().size() > 0) {
							checkUserAuthority(localDevice, view, dvrId, channelNOForPlay, playVideoData);
							break;
						}
					}
				} else { // 如果没有登录成功继续进行循环等待
					if (playVideoData.isUsed() == false) {
						return;
					} else {
						try {
							Thread.sleep(500);
						} catch (InterruptedException e) {

						}
					}
				}
			}
		}

		if (usedState) {
			// 未取得用户权限时不再继续
			if (localDevice.getUsrRight() == null) {
				return;
			}
			if (AppUtil.checkChannelRight(localDevice.getUsrRight().PreviewChannel, channelNOForPlay) == false) {
				// 隐藏loading画面
				toastHideVideoView(view);
				// 无预览权限，提示无权限
				toastChannelAuthorized();
				playVideoData.setLoading(false);
				playVideoData.setUsed(false);
				return;
			}
			int streamType = oldStreamType;
			// -1 means no stream type was kept, so the device's default supported stream is used.
			if (oldStreamType == -1)
				streamType = getDefaultSupportStream(localDevice, channelNOForPlay);
			scDevice.liveStart(dvrId, channelNOForPlay, streamType, playVideoData.getFlag());
			playVideoData.setStreamType(streamType);
			// Only the focused slot gets an audio setting: -1 mutes it, and 0 turns sound on when
			// audio is open.
			if (view == currPosition) {
				int mute = -1;
				if (isOpenAudio) {
					mute = 0;
				}

				scDevice.liveMute(dvrId, channelNOForPlay, mute);
			}
		}

	}

	/**
	 * Rights are fetched once per device and then kept on the device. Each failed try waits 500
	 * ms, for about ten tries in all. Message 128 with view, dvrId and channel is sent only when
	 * every try fails. If the slot is released while waiting, the method returns with no message.
	 */
	private void checkUserAuthority(EyeHomeDevice localDevice, int view, int dvrId, int channelNOForPlay, PlayVideoData playVideoData) {
		// 是否获取过用户的权限了(用户权限只需要获取一次即可)
		if (localDevice.getUsrRight() == null) {
			UserRightParam usrRight = getUserRight(localDevice.getDvrId());
			int count = 0; // 尝试获取用户权限次数
			while (true) {
				if (count == 10)
					break;
				count++;
				// 是否获取用户权限成功
				if (usrRight != null) {
					localDevice.setUsrRight(usrRight);
					// 无预览权限，提示无权限
					if (usrRight.UserPreview == 0) {
						// 隐藏loading画面
						toastHideVideoView(view);
						toastUserAuthorized();
						playVideoData.setLoading(false);
						playVideoData.setUsed(false);
						return;
					}
					return;
				} else {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
					}
					if (playVideoData.isUsed() == false) {
						return;
					}
					usrRight = getUserRight(localDevice.getDvrId());
				}

			}

			// 权限获取不成功，弹出权限获取异常
			if (count == 10) {
				if (mLiveHandler != null) {
					Message lMessage = mLiveHandler.obtainMessage();
					lMessage.what = 128;
					Bundle lBundle = new Bundle();
					lBundle.putInt("view", view);
					lBundle.putInt("dvrId", dvrId);
					lBundle.putInt("channel", channelNOForPlay);
					lMessage.setData(lBundle);
					mLiveHandler.sendMessage(lMessage);
				}
			}
		}
	}

	private void initHandler() {
		if (mLiveHandler == null) {
			mLiveHandler = new ProcessHandler(this);
		}

	}

	/**
	 * The slot at preStopPlayIndex is restarted with its own device, channel and stream type if it
	 * played and was not stopped. The slot at currentPosition is stopped if it is used.
	 */
	private void stopPrePlayCurrVideoByScrollFullView(int currentPosition, int preStopPlayIndex) {
		int listSize = mPlayVideoDataList.size();
		for (int i = 0; i < listSize; i++) {

			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (i == preStopPlayIndex && playVideoData.isPlayed() == true && playVideoData.isStop() == false) {
				progressPlayVideo(playVideoData.getStreamType(), playVideoData.getDeviceName(),
						3,
						2, i,
						playVideoData.getChannel());// 传入View位置信息
			}

			if (i == currentPosition) {
				if (playVideoData.isUsed() == true) {
					stopLivePlay(i, false);
				}
			}
		}
	}

	private void stopAllPlayByDvrId(int dvrId) {

		int listSize = mPlayVideoDataList.size();
		for (int i = 0; i < listSize; i++) {

			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			if (playVideoData.isUsed()) {
				if (dvrId == playVideoData.getDvrId()) {
					stopLivePlay(i, true);
				}
			}

		}

	}



	/**
	 * 切换当前视频显示的viewpage并执行全屏或还原屏幕动作
	 */
	private void showNextOrPreViewPager(boolean isFullScreenTemp) {

		isFullScreen = isFullScreenTemp;
		for (int ii = 0; ii < pages; ii++) {

			// Here currPageIndex is used as the first slot index of the visible page. For example,
			// with 4 views and currPageIndex 8, page 2 is skipped and every other page is resized.
			if (ii != currPageIndex / showViews) {

				MultiViewLayout currDragView = pageViews.get(ii);
				if (isFullScreenTemp) {
					currDragView.resizeDragItemByFullScreen(false);
					currDragView.isScaledToFull = true;
				} else {
					currDragView.resizeDragItemByNormalScreen();
					currDragView.isScaledToFull = false;
				}
			}
		}

	}

	/**
	 * 画面放大后处理动作
	 */
	private void handleAfterScale() {
		PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
		if (!playVideoData.isUsed()) {
			return;
		}


		// 隐藏切换码流视图
		if (mModePopupWindow != null)
			mModePopupWindow.dismiss();

		// 显示清晰度选择
		if (isShowPlayTypeWindow == false) {
			resetPlayTypeView(playVideoData);
			dismissOtherWindowShowPlayTypeWindow(true);
		}

	}

	/**
	 * Only pages marked as scaled are resized, and the flag is cleared along with the size.
	 */
	private void setAllVideoViewsToNormalScreen() {

		int dragItemsSize = pageViews.size();
		for (int i = 0; i < dragItemsSize; i++) {
			MultiViewLayout currDragView = pageViews.get(i);
			if (currDragView.isScaledToFull) {
				currDragView.isScaledToFull = false;
				currDragView.resizeDragItemByNormalScreen();

			}
		}
	}

	/**
	 * 放大后拿到新的view渲染播放
	 * 
	 * @param playVideoData
	 */
	private void processPlayVideoViewSuccessful(PlayVideoData playVideoData) {

		int dvrId = playVideoData.getDvrId();

		int channelNO = playVideoData.getChannel();

		long flag = playVideoData.getFlag();

		int currRealWindow = getRenderView(dvrId, channelNO, flag);

		// Frames count only for slots on the visible page, from currPageIndex to currPageIndex +
		// showViews - 1.
		if ((currRealWindow >= (currPageIndex))
				&& (currRealWindow < currPageIndex + showViews)) {

			if (currRealWindow < 0)
				return;

			PlayVideoData currPlayVideoData = mPlayVideoDataList
					.get(currRealWindow);
			// Only the first frame after a start is handled. Later frames find playSuccessful
			// already true.
			if (currPlayVideoData.isUsed() == true
					&& currPlayVideoData.isPlaySuccessful() == false) {
				currPlayVideoData.setPlaySuccessful(true);
				if (currPlayVideoData.isLoading()) {
					// 隐藏loading画面
					currPlayVideoData.setLoading(false);

				}
				if (currPlayVideoData.isStop()) {
					currPlayVideoData.setStop(false);
				}

				VideoViewerLayout localViewerLayout = (VideoViewerLayout) dragGridViewAdapter
						.getItem(currRealWindow);
				localViewerLayout.getVideoViewer().playRefresh(playVideoData.getDvrId(),
						playVideoData.getChannel(), null);

				if (currRealWindow == currPosition) {

					if (mPlayTypeWindow != null && isShowPlayTypeWindow == true) {
						int deviceType = AppUtil.getDeviceType(devManager
								.getEyeHomeDeviceByDvrID(currPlayVideoData
										.getDvrId()));
						// For device type 1 the radio button index is one below the stream type,
						// so stream 1 maps to button 0. Other devices use the stream type as the
						// index.
						if (deviceType == 1) {
							int showRadioButton = currPlayVideoData
									.getStreamType() - 1;

							setBtnTextColorByStreamType(showRadioButton);
						} else {
							int showRadioButton = currPlayVideoData
									.getStreamType();

							setBtnTextColorByStreamType(showRadioButton);
						}

					}
				}
			}
		}
	}

	/**
	 * 弹出消息对话框
	 * 
	 * @param promot
	 *            对话框提示的字符串资源id
	 */
	private void showToast(int promot) {
		Toast.makeText(LiveActivity.this, promot, Toast.LENGTH_SHORT).show();
	}

	/**
	 * The lookup returns the first slot whose channel, dvrId and flag all match, or -1 if none
	 * does.
	 */
	public int getRenderView(int dvrId, int channelNO, long flag) {

		// 根据dvrId、channelNO和flag在播放列表中找到相应的记录

		int listSize = mPlayVideoDataList.size();
		for (int i = 0; i < listSize; i++) {

			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			int channelNo = playVideoData.getChannel();
			int dvrId1 = playVideoData.getDvrId();
			long flag1 = playVideoData.getFlag();
			if (channelNo == channelNO && dvrId1 == dvrId && flag1 == flag) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 全屏时切换画面模式并刷新视图
	 * 
	 * @param showViews2
	 *            视频画面路数
	 * @param mIsOldStreamType
	 *            标记进入多画面是否保存原码流
	 */
	private void selectedModeAndRefreshViewsInFullScreen(int showViews2,
			boolean mIsOldStreamType) {

		int position = liveViewPager.getCurrentItem();
		if (position >= 0 && pageViews.size() > position) {
			MultiViewLayout currDragView = pageViews.get(position);
			isFullScreen = false;

			for (int ii = 0; ii < pages; ii++) {

				// isFullScreen was just cleared, so every page but the current one goes back to
				// normal size.
				if (ii != currPageIndex / showViews2) {

					MultiViewLayout currDragViewTemp = pageViews.get(ii);
					if (isFullScreen) {
						currDragViewTemp.resizeDragItemByFullScreen(false);
						currDragViewTemp.isScaledToFull = true;
					} else {
						currDragViewTemp.resizeDragItemByNormalScreen();
						currDragViewTemp.isScaledToFull = false;
					}
				}
			}

			// The focused slot is stopped before the layout is rebuilt around it.
			stopLivePlay(currPosition, false);// 停止当前窗口的播放

			selectedModeAndRefreshViews(showViews2,
					mIsOldStreamType);
		}

	}

	/**
	 * 切换画面模式并刷新视图
	 * 
	 * @param showViews2
	 *            视频画面路数
	 * @param mIsOldStreamType
	 *            标记进入多画面是否保存原码流
	 */
	private void selectedModeAndRefreshViews(int showViews2,
			boolean mIsOldStreamType) {

		setAllVideoViewsToNormalScreen();
		oldPage = 0;
		showViews = showViews2;

		pages = (int) Math.ceil(32.0F / showViews2);
		totalViews = pages * showViews2;
		currPageIndex = 0;
		mLiveViewPageAdapter.resetViewPage(showViews2);
		mLiveViewPageAdapter.notifyDataSetChanged();// 刷新
		mIndicator.notifyDataSetChanged();

		if (liveViewPager.getCurrentItem() != 0)
			liveViewPager.setCurrentItem(0);

		// 停止后续节目播放
		for (int i = showViews2; i < totalViews; i++) {
			if (mPlayVideoDataList.get(i).isPlayed() == true) {
				int page = i / showViews2;
				stopLivePlay(i, false);
			}

		}

		// View画幅变化时重新播放
		if (oldShowViews != showViews2) {

			for (int i = 0; i < showViews2; i++) {

				PlayVideoData playVideoData = null;
				playVideoData = mPlayVideoDataList.get(i);

				if (playVideoData.isStop() == false) {

					if (playVideoData.isPlayed() && !playVideoData.isUsed()) {
						Intent data = new Intent();
						Bundle bundle = new Bundle();
						bundle.putString("devicename",
								playVideoData.getDeviceName());
						bundle.putInt("channel", playVideoData.getChannel());
						bundle.putInt("view", i);
						if (mIsOldStreamType) {

							bundle.putInt("playtype",
									playVideoData.getOldStreamType());
						} else {
							bundle.putInt("playtype",
									playVideoData.getStreamType());
						}

						data.putExtras(bundle);

						onActivityResult(3, 2, data);
					}

				}

			}
		}
		// This is set only after the comparison above, so the next mode change compares against
		// this one.
		oldShowViews = showViews2;

		resetRecordTool(showViews2);
		resetSnapshotTool(showViews2);
		// onDragMultiViewListener must already be set, since slot 0 is always selected at the end.
		onDragMultiViewListener.itemPositionClick(0); // 选中第一个窗口

	}

	



	private void toastHideVideoView(int view) {
		if (mLiveHandler != null) {
			Message lMessage = mLiveHandler.obtainMessage();
			lMessage.what = 105;
			lMessage.arg1 = view;
			mLiveHandler.sendMessage(lMessage);
		}
	}

	private void toastUserAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(106);
		}
	}

	private void toastChannelAuthorized() {
		if (mLiveHandler != null) {
			mLiveHandler.sendEmptyMessage(107);
		}
	}

	public Handler getHandler() {
		return mLiveHandler;
	}

	public boolean getUsedDeviceChannel(String deviceName, int channel) {
		// Only the first four slots are searched.
		for (int i = 0; i < 4; i++) {
			PlayVideoData currVideoData = mPlayVideoDataList.get(i);
			if (currVideoData.isUsed()) {
				EyeHomeDevice currEyeHomeDevice = devManager
						.getEyeHomeDeviceByDvrID(currVideoData.getDvrId());
				int playChannel = currVideoData.getChannel();
				String playDeviceName = currEyeHomeDevice.getDeviceName();
				if (channel == playChannel && deviceName.equals(playDeviceName)) {
					return true;
				}
			}
		}

		return false;
	}

	/**
	 * This returns null when scDevice is null or when the query returns a negative code.
	 */
	private UserRightParam getUserRight(int dvrId) {
		UserRightParam usrRight = null;
		if (scDevice != null) {
			usrRight = new UserRightParam();
			int ret = scDevice.getUserRight(dvrId, usrRight);
			if (ret < 0)
				return null;
		}

		return usrRight;
	}

	private void startRelayTimerTask(int view) {
		PlayVideoData currPlayVideo = mPlayVideoDataList.get(view);
		if(currPlayVideo == null){ return; }
		EyeHomeDevice localDevice = devManager.getEyeHomeDeviceByDvrID(currPlayVideo.getDvrId());
		if(localDevice == null){ return; }
		
		// A 10-minute stop timer is set only for login type 1 over a P2P relay connection. There
		// is at most one timer per ddnsid, and the toast shows only when a new one is scheduled.
		if (localDevice.getLoginType() == 1
				&& localDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay
				.getValue()) { // 当前视频连接方式为转发 启动定时任务
			// 定义任务
			if(timerTaskManager.isTimerTaskExist(localDevice.getDdnsid())){
				return;
			}
			RalayStopTimerTask task = new RalayStopTimerTask(localDevice.getDdnsid()) {
				@Override
				public void run() {
					String ddns = getDdnsid();
					if (mLiveHandler != null) {
						Message lMessage = mLiveHandler.obtainMessage();
						lMessage.what = 108;
						Bundle lBundle = new Bundle();
						lBundle.putString("ddnsid", ddns);
						lMessage.setData(lBundle);
						mLiveHandler.sendMessage(lMessage);
					}
				}
			};

			// 600000 ms is 10 minutes. The timer then sends message 108 with the ddnsid to the
			// handler.
			relayStopTimer.schedule(task, 600000L); // 定时10分钟停止视频
			timerTaskManager.insertTimerTask(task); // 插入定时任务
			Toast.makeText(LiveActivity.this, R.string.relay_mode_connection,
					Toast.LENGTH_SHORT).show();
		}
	}

	private void stopRelayTimerTask(String ddnsid) {
		// A null or empty ddnsid is ignored.
		if (ddnsid != null && !"".equals(ddnsid)) {
			timerTaskManager.removeTimerTask(ddnsid);
		}
	}

	private void stopAllRelayTimerTask() {
		timerTaskManager.clearTimerTask();
	}

	private void stopLivePlay(String ddnsid) {
		if (scDevice != null) {
			for (int view = 0; view  < totalViews; view++) {
				PlayVideoData currPlayVideoData = mPlayVideoDataList.get(view);
				if (currPlayVideoData.isUsed()) {
					EyeHomeDevice localDevice = devManager.getEyeHomeDeviceByDvrID(currPlayVideoData.getDvrId());
					// The ddnsid matches case-insensitively against every used slot up to
					// totalViews. Nothing is stopped when scDevice is null.
					if (ddnsid.equalsIgnoreCase(localDevice.getDdnsid())) {
						stopLivePlay(view, true);
					}
				}
			}
		}
	}

}
