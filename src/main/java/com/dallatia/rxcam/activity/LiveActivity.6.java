package com.dallatia.rxcam.activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import java.util.ArrayList;
import java.util.List;

/**
 * 类描述：多画面視頻预览
 */
public class LiveActivity extends AppBaseActivity {
	/** video view total */
	private int totalViews;
	/** 每页显示的视频个数 */
	private int showViews;
	/** 当前显示第几页 */
	private int currPageIndex;
	/** 当前焦点位置 */
	private int currPosition;

	private LinearLayout recordLayoutTwo;
	private LinearLayout recordLayoutThree;
	private LinearLayout recordLayoutFour;

	private LinearLayout snapshotLayoutTwo;
	private LinearLayout snapshotLayoutThree;
	private LinearLayout snapshotLayoutFour;

	private List<LinearLayout> recordList;
	private List<ImageButton> snapshotList;
	/**
	 * Each entry's position holds the absolute cell index it is recording, or -1 when free.
	 */
	private List<RecordData> recordBtnList;

	private ProcessHandler mLiveHandler;

	private ModePopupWindow mModePopupWindow;

	public static boolean isShowPTZTool;

	private DevicesManager devManager;
	private DBhelper mDBhelper;
	private TextView msgText;

	private PlaySnapshotPopupWindow  mPlaySnapshotPopupWindow;
	private PlayRecordPopupWindow    mPlayRecordPopupWindow;

	public SCDevice scDevice;

	private boolean isShowPlayTypeWindow;
	private List<MultiViewLayout> pageViews;//记录每一滑动页面视图(每页4、6、8、9、16)
	private DragGridViewAdapter dragGridViewAdapter;
	private VideoViewPager liveViewPager;
	private TimerTaskManager timerTaskManager;

	public static boolean isOnLive;

	private LinearLayout mCloudLayout;
	
	private boolean isOnSnapShotAll;
	private int focusView;

	/**
	 * Indexed by button slot on the page, in step with recordBtnList.
	 */
	private int[] notRecordViews;

	private int[] onRecordViews;

	private ArrayList<PlayVideoData> mPlayVideoDataList;

	private void stopLivePlay(int position,boolean isReset) {
		if(position == currPosition) {
			if(msgText != null) {
				msgText.setText("");
			}
		}
		PlayVideoData data = mPlayVideoDataList.get(position);
		if(data != null) {
			data.setPlaySuccessful(false);
		}
		if (data.isUsed() || data.isLoading()) {
			if(scDevice != null) {
				int dvrId = data.getDvrId();
				int channelId	= data.getChannel();

				if(data.isRecording()) {
					// changeRecordState ignores unused cells, so recording has to be stopped while
					// this cell is still marked used and before liveStop.
					changeRecordState(position);
				}
				scDevice.liveStop(dvrId ,channelId);
				removeLiveAnimAndView(position,0);
				// This count must run before setUsed(false) below, which is why this cell is
				// skipped by index. The relay timer for a DDNS id is removed only when no other
				// used view shares that id, compared without case.
				EyeHomeDevice ehDevice = devManager.getEyeHomeDeviceByDvrID(data.getDvrId());
				// stop web relay timer task
				if(ehDevice.isUseDDNSid()) {
					String ddnsId = ehDevice.getDdnsid();
					int viewCount = 0;
					for (int i = 0; i < totalViews; i++) {
						PlayVideoData d = mPlayVideoDataList.get(i);
						if(d.isUsed() && i != position) {
							EyeHomeDevice ehd = devManager.getEyeHomeDeviceByDvrID(d.getDvrId());
							if(ehd.isUseDDNSid() && ddnsId.equalsIgnoreCase(ehd.getDdnsid())) {
								viewCount++;
							}
						}
					}
					if(viewCount == 0 && timerTaskManager.isTimerTaskExist(ddnsId)) {
						timerTaskManager.removeTimerTask(ddnsId);
					}
				}
				data.setUsed(false);
				data.setLoading(false);
				if(isReset) {
					data.setChannel(-1);
					ehDevice.setUsrRight(null);
					data.setDvrId(-1);
					data.setPlayed(false);
					data.setStreamType(-1);
				}
			}
		}

		if(isReset) {
			data.setUsed(false);
			data.setChannel(-1);
			data.setDvrId(-1);
			data.setPlayed(false);
			data.setStreamType(-1);
		}

		// In portrait, stopping a cell also closes the PTZ panel and brings the message text back.
		if(isOrientationPort()&&isShowPTZTool) {
			if(mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
			}
			if(msgText != null) {
				msgText.setVisibility(View.VISIBLE);
			}
			isShowPTZTool = false;
		}
	}

	private void stopAllLivePlay(boolean isOnExist) {
		stopAllLiveVideoViews(isOnExist);
		// This runs after the data reset. With isOnExist, stopRefresh receives -1 for both dvrId
		// and channel.
		removeLiveAnimAndView(0,totalViews);
	}

	private void stopAllLiveVideoViews(boolean isOnExist) {
		if(msgText != null) {
			msgText.setText("");
		}
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
		if(scDevice != null) {
			for (int i = 0; i < size; i++) {
				PlayVideoData data = mPlayVideoDataList.get(i);
				// Every recording is stopped in a first pass, before the second loop marks any
				// cell unused, because changeRecordState does nothing for unused cells.
				if(data.isUsed()&&data.isRecording()) {
					changeRecordState(i);
				}
			}
			for (int i = 0; i < size; i++) {
				PlayVideoData data = mPlayVideoDataList.get(i);
				if(data != null) {
					data.setPlaySuccessful(false);
				}
				if(data.isUsed()||data.isLoading()) {
					int dvrId = data.getDvrId();
					int channelId		= data.getChannel();
					scDevice.liveStop(dvrId ,channelId);
					data.setUsed(false);
				}
				data.setLoading(false);
				if(isOnExist) {
					data.setChannel(-1);
					data.setDvrId(-1);
					data.setPlayed(false);
				}
			}
		}
	}

	private void playVideoAfterStopPreVideo(final int position,final String dvrName, final int channelId, final boolean isMain,
			boolean isChange,final int streamType) {
		stopPreVideoView(position,isMain);
		// With isChange, any other cell already showing this device and channel is stopped first,
		// so the channel is not shown twice.
		if(isChange) {
			checkAndStopSameVideoView(dvrName, channelId);
		}
		PlayVideoData data = mPlayVideoDataList.get(position);
		data.setChannel(channelId);
		data.setDeviceName(dvrName);
		data.setPlayed(true);
		data.setStop(false);
		// The start time tags this start. startRender finds the cell by dvrId, channel and this
		// flag.
		data.setFlag(System.currentTimeMillis());
		// handleLiveStart runs on its own thread, so this method returns before the stream is
		// open.
		new Thread() {

			@Override
			public void run() {
				handleLiveStart(dvrName, channelId, position, isMain, streamType);
				super.run();
			}
		}.start();
	}

	/**
	 * 停止指定通道的视频
	 */
	private void stopPreVideoView(int pos, boolean isLoading) {
		if(pos == currPosition) {
			if(msgText != null) {
				msgText.setText("");
			}
		}
		VideoViewerLayout view = (VideoViewerLayout) dragGridViewAdapter.getItem(pos);
		view.hidePTZArrowTool();

		PlayVideoData data = mPlayVideoDataList.get(pos);
		if(data != null) {
			data.setPlaySuccessful(false);
		}

		if(isLoading) {
			view.getVideoViewer().loadingRefresh(-1, -1, null);
		}else {
			view.getVideoViewer().stopRefresh(-1, -1);
		}
		EyeHomeDevice ehDevice = null;
		if(data.isUsed() || data.isLoading()) {
			if(scDevice != null) {
				ehDevice = devManager.getEyeHomeDeviceByDvrID(data.getDvrId());
				int dvrId = data.getDvrId();
				int channelId		= data.getChannel();
				if(data.isRecording()) {
					changeRecordState(pos);
				}
				if(currPosition == pos) {
					// Audio is stopped only for the focused cell.
					scDevice.liveMute(dvrId ,channelId, -1);//stop audio
				}
				scDevice.liveStop(dvrId ,channelId);
				//stop web relay timer task
				if(ehDevice != null&&ehDevice.isUseDDNSid()) {
					String ddnsId = ehDevice.getDdnsid();
					int viewCount = 0;
					for (int i = 0; i < totalViews; i++) {
						PlayVideoData d = mPlayVideoDataList.get(i);
						if(d.isUsed() && i != pos) {
							EyeHomeDevice ehd = devManager.getEyeHomeDeviceByDvrID(d.getDvrId());
							if(ehd.isUseDDNSid() && ddnsId.equalsIgnoreCase(ehd.getDdnsid())) {
								viewCount++;
							}
						}
					}
					if(viewCount == 0 && timerTaskManager.isTimerTaskExist(ddnsId)) {
						timerTaskManager.removeTimerTask(ddnsId);
					}
				}
			}//if(scDevice != null)
		}else {
			ehDevice = null;
		}
		// Only reached after the relay count above, which skips this cell by index because it may
		// still be marked used.
		data.setUsed(false);
		// When loading, the cell stays marked loading and played, so it stays taken for the start
		// that follows. Otherwise it is fully freed.
		if(isLoading) {
			data.setLoading(true);
			data.setPlayed(true);
		}else {
			data.setLoading(false);
			data.setPlayed(false);
		}
		data.setChannel(-1);
		if(ehDevice != null) {
			ehDevice.setUsrRight(null);
		}
		data.setDvrId(-1);
		data.setStop(true);
	}

	private void startLiveAnim(int pos,int len) {
		if (len > 0) {
			for (int i = 0; i < showViews; i++) {
				VideoViewerLayout view = (VideoViewerLayout) dragGridViewAdapter.getItem(i);
				view.getVideoViewer().loadingRefresh(-1, -1, null);
			}
		} else if (pos >= 0 && pos < 36) {
			VideoViewerLayout view = (VideoViewerLayout) dragGridViewAdapter.getItem(pos);
			view.getVideoViewer().loadingRefresh(-1, -1, null);
		}
	}

	private void removeLiveAnimAndView(int pos,int len) {
		if (len > 0) {
			// With len > 0, cells 0 to len-1 are cleared and pos is ignored.
			for (int i = 0; i < len; i++) {
				PlayVideoData data = mPlayVideoDataList.get(i);
				VideoViewerLayout view = (VideoViewerLayout) dragGridViewAdapter.getItem(i);
				view.getVideoViewer().stopRefresh(data.getDvrId(), data.getChannel());
				view.hidePTZArrowTool();
			}
		} else {
			PlayVideoData data = mPlayVideoDataList.get(pos);
			VideoViewerLayout view = (VideoViewerLayout) dragGridViewAdapter.getItem(pos);
			view.getVideoViewer().stopRefresh(data.getDvrId(), data.getChannel());
			view.hidePTZArrowTool();
		}

	}

	public void startRender(PlayVideoData playVideoData) {
		// Frames arriving while isOnLive is false are dropped.
		if (!isOnLive) {
			return;
		}
		if (playVideoData != null) {
			int position = getRenderView(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
			// currPageIndex acts as the absolute index of the first cell on the current page. With
			// showViews 4 and currPageIndex 8, only cells 8 to 11 are drawn.
			if (position != -1 && position >= currPageIndex && position < currPageIndex + showViews) {
				PlayVideoData data = mPlayVideoDataList.get(position);
				if (data.isUsed() && data.isPlaySuccessful()) {
					VideoViewerLayout view = (VideoViewerLayout) dragGridViewAdapter.getItem(position);
					view.videoViewerDraw();
				}
			}
		}
	}

	// Live Play snapshot
	private void doSnapshot(View pv) {
		if(msgText != null && !msgText.isShown()) {
			msgText.setVisibility(View.VISIBLE);
		}

		if(mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow  = new PlaySnapshotPopupWindow(getApplicationContext());
		}

		resetSnapshotTool(showViews);

		// Opening the snapshot tool closes the PTZ panel and the record popup, so only one tool
		// shows at a time.
		if(!mPlaySnapshotPopupWindow.getPopupWindow().isShowing()) {
			if(isShowPTZTool) {
				if(mCloudLayout != null) {
					mCloudLayout.setVisibility(View.GONE);
					dismissPTZ();
				}
				isShowPTZTool = false;
			}
			if(mPlayRecordPopupWindow != null) {
				mPlayRecordPopupWindow.hideWindow();
			}
			mPlaySnapshotPopupWindow.showWindow(pv);
		}
	}

	private void restoreSnapshotMenuState() {
		if(mPlayRecordPopupWindow != null) {
			mPlayRecordPopupWindow.hideWindow();
		}
	}

	private void resetSnapshotTool(int currPageViews) {
		if(mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow  = new PlaySnapshotPopupWindow(getApplicationContext());
		}

		// 4 views use one button row, 6 or 8 use two, 9 three and 16 four. Any other count leaves
		// the rows as they were.
		if(currPageViews == 4) {
			snapshotLayoutTwo.setVisibility(View.GONE);
			snapshotLayoutThree.setVisibility(View.GONE);
			snapshotLayoutFour.setVisibility(View.GONE);
		}else if(currPageViews == 6||currPageViews == 8) {
			snapshotLayoutTwo.setVisibility(View.VISIBLE);
			snapshotLayoutThree.setVisibility(View.GONE);
			snapshotLayoutFour.setVisibility(View.GONE);
		}else if(currPageViews == 9) {
			snapshotLayoutTwo.setVisibility(View.VISIBLE);
			snapshotLayoutThree.setVisibility(View.VISIBLE);
			snapshotLayoutFour.setVisibility(View.GONE);
		}else if(currPageViews == 16) {
			snapshotLayoutTwo.setVisibility(View.VISIBLE);
			snapshotLayoutThree.setVisibility(View.VISIBLE);
			snapshotLayoutFour.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < currPageViews; i++) {
			snapshotList.get(i).setVisibility(View.VISIBLE);
		}

		// snapshotList must hold at least 16 buttons. Unused ones are INVISIBLE, so they keep
		// their layout space.
		for (int i = currPageViews,count = 16;i < count;i++) {
			snapshotList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	private void saveSnapshot(final int position) {
		String status = Environment.getExternalStorageState();
		if( status.equals(Environment.MEDIA_UNMOUNTABLE) 
				|| status.equals(Environment.MEDIA_UNMOUNTABLE) 
				|| status.equals(Environment.MEDIA_REMOVED) 
				|| status.equals(Environment.MEDIA_REMOVED)) {
			showToast(R.string.nostorage);
		}else {
			SQLiteDatabase db = mDBhelper.getSqlDB();
			// A position from 0 to showViews-1 captures one cell of the page. Any other value,
			// such as -1, captures every used cell on the page.
			if(position >= 0&&position<showViews) {
				// Example: position 2 with currPageIndex 8 captures list entry 10.
				int snapPos = position + currPageIndex;
				PlayVideoData data = mPlayVideoDataList.get(snapPos);
				if(data.isUsed()) {
					if(scDevice != null) {
						String fileName = AppUtil.getMediaFileName("IMAGE", "");
						int result = SCDevice.snapshot(data.getDvrId(), data.getChannel(), 
								ApplicationAttr.getSnapshotImageDir() + fileName, 0);
						// Only a positive result counts as a saved image, and only then is a row
						// added.
						if(result > 0) {
							String sql = "insert into images values(null, '" + AppUtil.sqliteEscape(data.getDeviceName()) + "', '"
									+ (data.getChannel() + 1) + "', '" + fileName + "')";
							db.execSQL(sql);
							Toast.makeText(this, getString(R.string.snapshot_done), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else {
				// Only one capture-all runs at a time. The worker thread sets and clears this
				// flag.
				if (isOnSnapShotAll) 
					return;

				new Thread() {
					public void run() {
						isOnSnapShotAll = true;
						SCDevice.snapshotCapture();

						int j = 0;
						// Page index and count are copied, so a page change during capture does
						// not move the range being read.
						int currPageIndex = LiveActivity.this.currPageIndex;
						int showViews = LiveActivity.this.showViews;
						int t = showViews;

						SnapshotInfo info[] = new SnapshotInfo[t];
						for (int i = 0; i < t; i++) {
							info[i] = new SnapshotInfo();
						}
						// only used views are collected, packed at the front of the array
						for (int i = currPageIndex; i < currPageIndex + t;i++) {
							PlayVideoData data = mPlayVideoDataList.get(i);
							if(data.isUsed()) {
								if(scDevice != null) {
									info[j].dvrId 		= data.getDvrId();
									info[j].channel 	= data.getChannel();
									info[j].devName 	= data.getDeviceName();
									info[j].imagepath    = AppUtil.getMediaFileName("IMAGE", String.valueOf(i));
									info[j].gotPic 	= true;
									j++;
								}
							}
						}
						int mCount = 0;
						for (int i = 0; i < t; i++) {
							if(info[i].gotPic) {
								int result = SCDevice.snapshot(info[i].dvrId,info[i].channel, 
										ApplicationAttr.getSnapshotImageDir() + info[i].imagepath,1);
								if(result > 0) {
									String sql = "insert into images values(null, '" + AppUtil.sqliteEscape(info[i].devName) + "', '"
											+ (info[i].channel + 1) + "', '" + info[i].imagepath + "')";
									db.execSQL(sql);
									mCount++;
								}
							}
						}
						SCDevice.releaseSnapshotCapture();
						isOnSnapShotAll = false;
						// The handler is told only when at least one image was saved.
						if(mCount > 0&&mLiveHandler != null) {
							mLiveHandler.sendEmptyMessage(501);
						}
					};
				}.start();
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void doPlayLiveRecord(View pv) {
		if(msgText != null && !msgText.isShown()) {
			msgText.setVisibility(View.VISIBLE);
		}

		if(mPlayRecordPopupWindow == null) {
			mPlayRecordPopupWindow = new PlayRecordPopupWindow(getApplicationContext());
		}

		resetRecordTool(showViews);

		// Same as for snapshots: the PTZ panel and snapshot popup close before the record popup
		// opens.
		if (!mPlayRecordPopupWindow.getPopupWindow().isShowing()) {
			if(isShowPTZTool) {
				if(mCloudLayout != null) {
					mCloudLayout.setVisibility(View.GONE);
					dismissPTZ();
				}
				isShowPTZTool = false;
			}
			if(mPlaySnapshotPopupWindow != null) {
				mPlaySnapshotPopupWindow.hideWindow();
			}
			mPlayRecordPopupWindow.showWindow(pv); 
		}
	}
	private void restoreRecordMenuState() {
		if(mPlaySnapshotPopupWindow != null) {
			mPlaySnapshotPopupWindow.hideWindow();
		}

	}
	private void resetRecordTool(int currPageViews) {
		if(mPlayRecordPopupWindow == null) {
			mPlayRecordPopupWindow = new PlayRecordPopupWindow(getApplicationContext());
		}

		if(currPageViews == 4) {
			recordLayoutTwo.setVisibility(View.GONE);
			recordLayoutThree.setVisibility(View.GONE);
			recordLayoutFour.setVisibility(View.GONE);
		}else if(currPageViews == 6||currPageViews == 8) {
			recordLayoutTwo.setVisibility(View.VISIBLE);
			recordLayoutThree.setVisibility(View.GONE);
			recordLayoutFour.setVisibility(View.GONE);
		}else if(currPageViews == 9) {
			recordLayoutTwo.setVisibility(View.VISIBLE);
			recordLayoutThree.setVisibility(View.VISIBLE);
			recordLayoutFour.setVisibility(View.GONE);
		}else if(currPageViews == 16) {
			recordLayoutTwo.setVisibility(View.VISIBLE);
			recordLayoutThree.setVisibility(View.VISIBLE);
			recordLayoutFour.setVisibility(View.VISIBLE);
		}

		for (int i = 0; i < currPageViews; i++) {
			recordList.get(i).setVisibility(View.VISIBLE);
		}

		// recordList must likewise hold at least 16 entries.
		for (int i = currPageViews,count = 16;i < count;i++) {
			recordList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	private void changeRecordState(int position) {
		PlayVideoData data = null;
		// Indexes out of range and unused cells are ignored.
		if(mPlayVideoDataList.size() > position) {
			if(position >= 0) {
				data = mPlayVideoDataList.get(position);
			}
			if(null != data && !data.isUsed()) {
				data = null;
			}
		}

		if(null == data) {
			return;
		}

		if(scDevice != null) {
			// Both starting and stopping a recording require mounted external storage. Otherwise
			// nothing changes.
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(LiveActivity.this, getString(R.string.nostorage), Toast.LENGTH_SHORT).show();
				return;
			}

			int dvrId = data.getDvrId();
			int channelId		= data.getChannel();

			if(!data.isRecording()) {
				data.setRecording(true);
				// Button index on the current page. With position 9 and currPageIndex 8 it is 1. A
				// cell before the page gives a negative index and updates no button.
				int editPos = position - currPageIndex;
				if(editPos > -1) {
					recordBtnList.get(editPos).imageView.setBackgroundResource(onRecordViews[editPos]);
					recordBtnList.get(editPos).position = position;
				}
				String mediaFileName = AppUtil.getMediaFileName("VIDEO", String.valueOf(editPos));
				scDevice.liveStartRecord(dvrId, channelId, ApplicationAttr.getRecordVideoDir() + mediaFileName);
				String sql = "insert into videos values(null, " + "'"
						+ AppUtil.sqliteEscape(devManager.getEyeHomeDeviceByDvrID(data.getDvrId()).getDeviceName()) + "', '" + (data.getChannel() + 1)
						+ "', '" + mediaFileName + "','')";
				SQLiteDatabase db = mDBhelper.getSqlDB();
				db.execSQL(sql);
			}else if(data.isRecording()) {
				// The button is found by the absolute position stored at start, not by recomputing
				// it, because the page may have changed since then.
				int fixPos = -1;
				int mCount = recordBtnList.size();
				for (int i = 0; i < mCount; i++) {
					if(recordBtnList.get(i).position == position) {
						fixPos = i;
						break;
					}
				}
				data.setRecording(false);
				if(fixPos > -1) {
					recordBtnList.get(fixPos).imageView.setBackgroundResource(notRecordViews[fixPos]);
					recordBtnList.get(fixPos).position = -1;
				}
				scDevice.liveStopRecord(dvrId, channelId);
			}
		}
	}

	private void doPlayLiveCloud() {
		MultiViewLayout mvLayout  = pageViews.get(liveViewPager.getCurrentItem());
		VideoViewerLayout view 	 = (VideoViewerLayout) dragGridViewAdapter.getItem(currPosition);

		if(isShowPTZTool) {
			if(mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
			}
			if(msgText != null) {
				msgText.setVisibility(View.VISIBLE);
			}
			view.hidePTZArrowTool();
		}else {
			if(isShowPlayTypeWindow) {
				showPlayTypeWindowVisible(false);
			}

			if(mModePopupWindow != null && mModePopupWindow.isShowing()) {
				mModePopupWindow.dismiss();
			}
			if(msgText != null) {
				msgText.setVisibility(View.GONE);
			}
			if(mCloudLayout != null) {
				mCloudLayout.setVisibility(View.VISIBLE);
			}
			// PTZ arrows appear only when the focused view is in use and scaled to full size.
			if(mvLayout.isUseVideoView(focusView) && mvLayout.isScaledToFull()) {
				view.showPTZArrowTool();
			}
		}
	}
}
