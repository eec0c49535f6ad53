package com.dallatia.rxcam.activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LiveActivity extends AppBaseActivity {

	public SCDevice scDevice;

	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private LinearLayout liveviewMenuBottom_land;// 横屏底部布局
	private int showViews;
	private boolean isFullScreen = false;
	private LinearLayout snapshotLayoutTwo;
	private LinearLayout snapshotLayoutThree;
	private LinearLayout snapshotLayoutFour;
	private ImageButton snapshot_all_view;
	private ImageButton snapshot_view1;
	private ImageButton snapshot_view2;
	private ImageButton snapshot_view3;
	private ImageButton snapshot_view4;
	private ImageButton snapshot_view5;
	private ImageButton snapshot_view6;
	private ImageButton snapshot_view7;
	private ImageButton snapshot_view8;
	private ImageButton snapshot_view9;
	private ImageButton snapshot_view10;
	private ImageButton snapshot_view11;
	private ImageButton snapshot_view12;
	private ImageButton snapshot_view13;
	private ImageButton snapshot_view14;
	private ImageButton snapshot_view15;
	private ImageButton snapshot_view16;
	private Button liveSnapShotHideBtnButton;

	private List<ImageButton> snapshotList;// 横屏快照
	private ModePopupWindow mModePopupWindow;

	/**
	 * Waits 3 s on a background thread, then hides the play-type window on the UI thread. An
	 * interrupt only ends the wait early.
	 */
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


	/**
	 * Landscape snapshot toolbar. snapshotList must already be created before construction,
	 * because initViews adds the 16 view buttons to it.
	 */
	class PlaySnapshotPopupWindow {
		private final String TAG = PlaySnapshotPopupWindow.class.getSimpleName();
		private final Context mContext;
		private View snapshotToolView;
		private PopupWindow popupWindow;
		private LinearLayout mViewSnapshotLayout;
		private int leftMargin;
		private int topMargin;

		public PlaySnapshotPopupWindow(Context context) {
			mContext = context;

			snapshotToolView = ((LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.live_snapshot_tool, null);
			// Field initializers run before this constructor body, so snapshotOnClickListener is
			// already set when initViews attaches it.
			initViews();
			// 实例化一个PopupWindow
			popupWindow = new PopupWindow(snapshotToolView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Without focus and without outside touches, the video views underneath keep receiving
			// input while the bar is shown.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		public void showWindow(View parent) {
			// UNSPECIFIED specs let the layout report its natural height before it is attached.
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mViewSnapshotLayout.measure(w, h);
			leftMargin = 0;
			topMargin = -1 * mViewSnapshotLayout.getMeasuredHeight();

			// Anchored to the parent's bottom-left corner with no offset, so the bar sits along
			// the bottom edge.
			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
		}

		public void hideWindow() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		private void initViews() {
			mViewSnapshotLayout = (LinearLayout) snapshotToolView.findViewById(R.id.play_snapshot_popupwindow);
			snapshotLayoutTwo = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_two);
			snapshotLayoutThree = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_three);
			snapshotLayoutFour = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_four);
			snapshot_all_view = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_all_btn);
			snapshot_all_view.setOnClickListener(snapshotOnClickListener);
			snapshot_view1 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view1_btn);
			snapshot_view1.setOnClickListener(snapshotOnClickListener);
			// Insertion order matters: list position i holds the button for view i+1, matching
			// saveSnapshot(i) below.
			snapshotList.add(snapshot_view1);
			snapshot_view2 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view2_btn);
			snapshot_view2.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view2);
			snapshot_view3 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view3_btn);
			snapshot_view3.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view3);
			snapshot_view4 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view4_btn);
			snapshot_view4.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view4);
			snapshot_view5 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view5_btn);
			snapshot_view5.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view5);
			snapshot_view6 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view6_btn);
			snapshot_view6.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view6);
			snapshot_view7 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view7_btn);
			snapshot_view7.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view7);
			snapshot_view8 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view8_btn);
			snapshot_view8.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view8);
			snapshot_view9 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view9_btn);
			snapshot_view9.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view9);
			snapshot_view10 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view10_btn);
			snapshot_view10.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view10);
			snapshot_view11 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view11_btn);
			snapshot_view11.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view11);
			snapshot_view12 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view12_btn);
			snapshot_view12.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view12);
			snapshot_view13 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view13_btn);
			snapshot_view13.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view13);
			snapshot_view14 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view14_btn);
			snapshot_view14.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view14);
			snapshot_view15 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view15_btn);
			snapshot_view15.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view15);
			snapshot_view16 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view16_btn);
			snapshot_view16.setOnClickListener(snapshotOnClickListener);
			snapshotList.add(snapshot_view16);

			liveSnapShotHideBtnButton = (Button) snapshotToolView.findViewById(R.id.live_snapshot_hide_btn);
			liveSnapShotHideBtnButton.setOnClickListener(snapshotOnClickListener);

		}


		View.OnClickListener snapshotOnClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.live_snapshot_all_btn) {

					// The "all" button passes showViews rather than a single window index in 0–15.
					saveSnapshot(showViews);

				} else if (v.getId() == R.id.live_snapshot_view1_btn) {
					saveSnapshot(0);

				} else if (v.getId() == R.id.live_snapshot_view2_btn) {
					saveSnapshot(1);

				} else if (v.getId() == R.id.live_snapshot_view3_btn) {
					saveSnapshot(2);

				} else if (v.getId() == R.id.live_snapshot_view4_btn) {
					saveSnapshot(3);

				} else if (v.getId() == R.id.live_snapshot_view5_btn) {
					saveSnapshot(4);

				} else if (v.getId() == R.id.live_snapshot_view6_btn) {
					saveSnapshot(5);

				} else if (v.getId() == R.id.live_snapshot_view7_btn) {
					saveSnapshot(6);

				} else if (v.getId() == R.id.live_snapshot_view8_btn) {
					saveSnapshot(7);

				} else if (v.getId() == R.id.live_snapshot_view9_btn) {
					saveSnapshot(8);

				} else if (v.getId() == R.id.live_snapshot_view10_btn) {
					saveSnapshot(9);

				} else if (v.getId() == R.id.live_snapshot_view11_btn) {
					saveSnapshot(10);

				} else if (v.getId() == R.id.live_snapshot_view12_btn) {
					saveSnapshot(11);

				} else if (v.getId() == R.id.live_snapshot_view13_btn) {
					saveSnapshot(12);

				} else if (v.getId() == R.id.live_snapshot_view14_btn) {
					saveSnapshot(13);

				} else if (v.getId() == R.id.live_snapshot_view15_btn) {
					saveSnapshot(14);

				} else if (v.getId() == R.id.live_snapshot_view16_btn) {
					saveSnapshot(15);

				} else if (v.getId() == R.id.live_snapshot_hide_btn) {

					// Dismissing only while showing makes repeated taps harmless.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}

			}
		};

		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	}

	/**
	 * Static with only a weak reference to the activity, so queued messages never keep a finished
	 * activity alive. The no-argument Handler constructor binds to the creating thread's Looper,
	 * so it must be built on the UI thread because the cases below touch views.
	 */
	static class ProcessHandler extends Handler {

		WeakReference<LiveActivity> mWeakReference;

		public ProcessHandler(LiveActivity liveActivity) {
			super();
			mWeakReference = new WeakReference<LiveActivity>(liveActivity);
		}

		@Override
		public void handleMessage(Message msg) {
			if (mWeakReference != null) {

				LiveActivity liveActivity = mWeakReference.get();
				// The activity has been collected: a marker is logged and the message is dropped.
				if (liveActivity == null) {
					CrashHandler.saveCrashInfo2File("LiveActivity-888");
					return;
				}

				Bundle bundle = msg.getData();
				switch (msg.what) {
					// In full screen the mode is always re-applied with a forced refresh.
					// Otherwise it is only reapplied when arg1 differs from the current showViews.
					case 101:
						if (liveActivity.isFullScreen) {
							liveActivity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
						} else {
							if (liveActivity.showViews != msg.arg1) {
								liveActivity.selectedModeAndRefreshViews(msg.arg1, false);
							}
						}
						break;
					case 128: {
						int view = bundle.getInt("view");// 显示的窗口位置
						// A negative view means the failed connection has no window on screen, so
						// no toast is shown and nothing is stopped.
						if (view >= 0) {
							liveActivity.showToast(R.string.connect_fail);
							liveActivity.stopLivePlay(view, true);

						}

						break;
					}

					case 10004:// 改变图标的事件
						// arg1 selects the type of obj. With 0, obj is a LinearLayout whose first
						// child must be an ImageView. Otherwise obj is an ImageView and arg2 is
						// the drawable resource to show.
						if (msg.arg1 == 0) {
							LinearLayout linearLayout = (LinearLayout) msg.obj;
							linearLayout.setClickable(true);
							ImageView imageView = (ImageView) linearLayout.getChildAt(0);
							linearLayout.setBackgroundResource(R.drawable.imagebutton);
							imageView.setVisibility(View.VISIBLE);
						} else {
							ImageView imageView = (ImageView) msg.obj;
							imageView.setBackgroundResource(R.drawable.imagebutton);
							imageView.setImageResource(msg.arg2);
						}

						break;
					case 132:

						liveActivity.showToast(R.string.favorite_add);
						break;

					case 149:

						liveActivity.showToast(R.string.favorite_del);
						break;
					case 501:
						liveActivity.showToast(R.string.snapshot_done);
						break;
					case 16:
						PlayVideoData playVideoDataBefore = (PlayVideoData) msg.obj;
						if (playVideoDataBefore != null) {

							// A negative index means no window currently renders this device,
							// channel and flag pair, so nothing is animated or marked as loading.
							int index = liveActivity.getRenderView(playVideoDataBefore.getDvrId(), playVideoDataBefore.getChannel(), playVideoDataBefore.getFlag());
							if (index >= 0) {
								liveActivity.startLiveAnim(index, 0);
								liveActivity.mPlayVideoDataList.get(index).setLoading(true);
							}
						}
						break;
					case 15:
						PlayVideoData playVideoData = (PlayVideoData) msg.obj;
						if (playVideoData != null) {
							liveActivity.processPlayVideoViewSuccessful(playVideoData);
						}
						break;
					case 102:
						liveActivity.isDeviceJumpToLivePlay();
						break;
					case 106:
						liveActivity.showToast(R.string.authority_limited);
						break;
					case 107:
						liveActivity.showToast(R.string.channel_authority_limited);
						break;
					case 108:
						// Null or empty ids are skipped. Playback for that id is stopped before
						// its relay timer.
						if (bundle != null) {
							String ddnsId = bundle.getString("ddnsid");
							if (ddnsId != null && !ddnsId.equals("")) {
								liveActivity.stopLivePlay(ddnsId);
								liveActivity.stopRelayTimerTask(ddnsId);
							}
						}
						break;

					case 109:
						PlayVideoData playVideoDataRefresh = (PlayVideoData) msg.obj;
						if (playVideoDataRefresh != null) {
							liveActivity.startRender(playVideoDataRefresh);
						}
						break;
					// Both codes are accepted and deliberately ignored.
					case 110:
					case 111:
						break;
					case 123:
						liveActivity.restoreLiveStatus();
						liveActivity.setSelectedVideoViewsBGColor();
						break;
					case 124:// 隐藏横屏底部菜单
						// The mode popup is dismissed before the landscape bottom menu it belongs
						// to is hidden. Nothing happens if the menu is not on screen.
						if (liveActivity.liveviewMenuBottom_land != null && liveActivity.liveviewMenuBottom_land.isShown()) {
							if (liveActivity.mModePopupWindow != null) {
								liveActivity.mModePopupWindow.dismiss();
							}
							liveActivity.liveviewMenuBottom_land.setVisibility(View.GONE);
						}
						break;

					case 112:
						liveActivity.dir_up(msg.arg1);
						break;
					case 113:
						liveActivity.dir_down(msg.arg1);
						break;
					case 114:
						liveActivity.dir_left(msg.arg1);
						break;
					case 115:
						liveActivity.dir_right(msg.arg1);
						break;
					case 129:
						liveActivity.startRelayTimerTask(msg.arg1);
						break;
					case 105:
						int view = msg.arg1;
						liveActivity.removeLiveAnimAndView(view, 0);

						break;

					case 120:
						liveActivity.showNextOrPreViewPager(false);
						break;

					case 119:
						liveActivity.showNextOrPreViewPager(true);
						break;
					case 127:
						liveActivity.setChannelMsg(bundle.getInt("view"));
						break;
					case 150:
						liveActivity.stopPrePlayCurrVideoByScrollFullView(msg.arg1, msg.arg2);
						break;
					case 151:
						liveActivity.handleAfterScale();
						break;
					case 152:
						liveActivity.progressHideToolBar();
						break;
					// Every stream of the device in arg1 is stopped before logout. An arg1 of -1
					// stops playback without logging out.
					case 125:
						liveActivity.stopAllPlayByDvrId(msg.arg1);
						if (msg.arg1 > -1) {
							liveActivity.scDevice.logoutDevice(msg.arg1);// 登出
						}
						break;
					default:
						break;

				}
				return;
			}
			CrashHandler.saveCrashInfo2File("LiveActivity-889");

		}
	}
}
