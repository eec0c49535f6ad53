/*
 * Shows the videos recorded on the phone and plays them back. getAllVideos loads groups from
 * DBhelper into listGroups, which backs the expandable list. Tapping a child copies its MediaInfo
 * items into mMediaInfoList, which backs the grid, and tapping a grid item swaps the grid for the
 * player view and starts SCMediaPlayer on that file. While a video plays, DataUpdater calls
 * viewUpdate for each frame; that draws the GL view and posts progress to ProcessHandler, so the
 * seek bar and time text change on the handler's thread. onResume registers the observer and
 * builds the views, and onStop unregisters and stops playback.
 */
package com.dallatia.rxcamhd.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.OpenGLSurfaceView;
import com.dallatia.rxcam.customwidget.ProgressDialog;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.decode.BeepManager;
import com.dallatia.rxcam.media.SCMediaPlayer;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.MediaInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcamhd.customadapter.CustomExpandableAdapter;
import com.dallatia.rxcamhd.customadapter.ImgVideoAdapter;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class LocalPlayFragment extends Fragment implements DataObserver {

	private static final String TAG = "LocalPlayFragment";
	private List<GroupInfo> listGroups = new ArrayList<GroupInfo>();
	private ExpandableListView mLocalPlayExpandableListView = null;
	private FrameLayout mDeviceListLayout;
	private CustomExpandableAdapter mPictureExpandableAdapter = null;
	private DevicesManager mDevicesManager;
	private DBhelper mDBhelper;
	private SCMediaPlayer mSCMediaPlayer; //本地播放
	private LinearLayout mLocalPlayContentLayout;
	private RelativeLayout mPictureTool;
	private Button mDeleteBtn, mCancelBtn, mClearBtn;
	private ImageButton video_ShareBtn;
	private Handler mHandler;
	private DataUpdater mDataUpdater;
	private BeepManager mBeepManager;
	private ImageButton mGoBackBtn, mStopBtn, mSoundBtn, mStepBtn, mPasueBtn,
			mPictureBtn, mFlowBtn, mFastBtn;
	private TextView mSpeedText, mProgressTimeText, mDurationTimeText;
	private ImageView mFlashImageView;
	private OpenGLSurfaceView mGLView;
	private List<MediaInfo> mMediaInfoList = new ArrayList<MediaInfo>();
	private PlayVideoData mCurrPlayVideoData;
	private SeekBar mSeekbar;
	private FrameLayout mVideoViewLayout;
	/**
	 * Positions of the group and child last opened in the expandable list, with -1 meaning none.
	 * reShowLocalPlayVideoView resets both to -1 when the group index no longer fits listGroups.
	 * mMediaDuration is the length of the loaded file, in the unit formatTime reads as
	 * milliseconds.
	 */
	private int mCurrGroupPos = -1, mCurrChildPos = -1, mMediaDuration;
	/**
	 * Duration covered by one seek bar step, set to mMediaDuration / 10000. With a duration of
	 * 600,000 each step is 60, so progress 5000 maps to 300,000, which formatTime shows as
	 * 00:05:00.
	 */
	private float seekrate;
	/**
	 * Set when a drag starts. The next time bar refresh skips one update and clears it, so a frame
	 * timestamp from before the seek does not move the bar back.
	 */
	private boolean isDraging = false;
	/**
	 * Last progress the seek bar reported; it is read when the drag ends to compute the seek
	 * target.
	 */
	private int currDragProgress = 0;
	/**
	 * Index into playSpeeds. Index 4 selects 1, which is normal speed, and getSpeedInfo gives the
	 * label for each index.
	 */
	private int playSpeedIndex = 4;
	// 0:start 1:end
	private long currTime, times[] = new long[2];
	/**
	 * Values passed to localPlayFF. getSpeedInfo labels the negative entries x1/16 to x1/2, 1 as
	 * x1 and the positive ones x2 to x16.
	 */
	private int playSpeeds[] = { -16, -8, -4, -2, 1, 2, 4, 8, 16 };
	private View mLocalPlayVideosView, mPlayRecordView;
	private GridView mLocalPlayVideosGridView;
	private ImgVideoAdapter mLocalPlayVideoAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * File name of the chosen video, relative to the record video directory; playStart does
	 * nothing while it is empty.
	 */
	private String mVideoPath = "";
	/**
	 * isRegist tracks registration with DataUpdater and also gates the frame and info callbacks.
	 * isOpenAudio is the user's sound choice; it only reaches the player at normal speed.
	 */
	private boolean isRegist = false, isOpenAudio = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.picture_view, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initDevice();
		initLocalPlayListView();
	}

	@Override
	public void onResume() {
		// While still registered this only calls through, so the lists are reloaded and the
		// progress dialog rebuilt once per stop and start cycle.
		if (isRegist) {
			super.onResume();
			return;
		}
		if (!isRegist) {
			mDataUpdater.registerObserver(this);
			isRegist = true;
		}
		mBeepManager.updatePrefs();
		showLocalPlayVideoViews();
		showPlayRecordView();
		// The database is reloaded first, then the adapter that wraps listGroups is notified so
		// the expandable list shows the new groups.
		getAllVideos();
		mPictureExpandableAdapter.notifyDataSetChanged();
		// Restores the grid for the child that was open before the fragment stopped, if its group
		// still exists.
		reShowLocalPlayVideoView();
		mProgressDialog = new ProgressDialog(getActivity());
		mProgressDialog.setMsgText(R.string.deleting_files);
		super.onResume();
	}

	/**
	 * 获取手机中所有视频
	 * */
	private void getAllVideos() {
		// The list is cleared and refilled in place because the expandable adapter holds this same
		// list object.
		listGroups.clear();
		List<GroupInfo> listVideoGroups = mDBhelper.loadLocalVideoData();
		if (listVideoGroups != null) {
			listGroups.addAll(listVideoGroups);
		}
	}

	/**
	 * 
	 * 重新显示图片界面 (点击了某一组下的某一个视图)
	 * */
	private void reShowLocalPlayVideoView() {
		// Both positions must be set and the group index must lie inside listGroups. Otherwise
		// both are reset and mMediaInfoList keeps its current contents.
		if (listGroups == null || listGroups.size() <= mCurrGroupPos
				|| mCurrGroupPos == -1 || mCurrChildPos == -1) {
			mCurrGroupPos = -1;
			mCurrChildPos = -1;
		} else {
			ChildInfo childInfo = (ChildInfo) mPictureExpandableAdapter
					.getChild(mCurrGroupPos, mCurrChildPos);
			List<MediaInfo> mediaInfoList = childInfo.getMediaInfoList();
			showSelectLocalPlayVideoView(mediaInfoList);
		}
		// Shows the list panel again; opening a video hides it.
		mDeviceListLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void onStop() {
		// Unregistering first stops the frame callbacks, since viewUpdate and viewInfoUpdate check
		// isRegist, before playback is stopped and the player view removed.
		if (isRegist) {
			mDataUpdater.unRegisterObserver(this);
			isRegist = false;
		}
		playStop();
		// Emptying the container lets onResume add the grid again into a clean layout.
		mLocalPlayContentLayout.removeAllViews();
		super.onStop();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Each member is created only while still null, so a second call keeps the same handler,
	 * player and updater. ProcessHandler is built here on the thread running onActivityCreated,
	 * and its messages are handled on that thread. The player gets the updater only when the
	 * updater is first obtained.
	 */
	private void initDevice() {
		if (mHandler == null)
			mHandler = new ProcessHandler(this);
		if (mBeepManager == null)
			mBeepManager = new BeepManager(getActivity(), true);
		if (mDevicesManager == null)
			mDevicesManager = DevicesManager.getInstance(getActivity());
		if (mDBhelper == null)
			mDBhelper = DBhelper.getInstance(getActivity());
		if (mSCMediaPlayer == null) {
			mSCMediaPlayer = SCMediaPlayer.getInstance();
		}
		if (mDataUpdater == null) {
			mDataUpdater = DataUpdater.getInstance();
			mSCMediaPlayer.setDataUpdater(mDataUpdater);
		}
	}

	/**
	 * 初始化本地播放列表视图
	 * */
	private void initLocalPlayListView() {
		// Views are found through the activity, which sees them once this fragment's view from
		// onCreateView is attached, as it is by onActivityCreated.
		mDeviceListLayout = (FrameLayout) getActivity().findViewById(
				R.id.picture_list_layout);
		mLocalPlayExpandableListView = (ExpandableListView) getActivity()
				.findViewById(R.id.picture_list_expandble);
		// The adapter wraps listGroups itself, so later in-place changes to that list show after
		// notifyDataSetChanged.
		mPictureExpandableAdapter = new CustomExpandableAdapter(getActivity(),
				listGroups, 1);
		mLocalPlayExpandableListView.setAdapter(mPictureExpandableAdapter);
		mLocalPlayExpandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				ChildInfo childInfo = (ChildInfo) mPictureExpandableAdapter
						.getChild(groupPosition, childPosition);
				// Remembered so that onResume can rebuild the grid and the delete paths know which
				// child to change.
				mCurrGroupPos = groupPosition;
				mCurrChildPos = childPosition;
				// Clears the selection flags on the grid's current items before they are replaced.
				// Those are the child's own MediaInfo objects, so their flags would otherwise stay
				// set.
				cancelSel();
				mDeleteBtn.setText(R.string.delete);
				showSelectLocalPlayVideoView(childInfo.getMediaInfoList());
				return false;
			}
		});
		mLocalPlayContentLayout = (LinearLayout) getActivity().findViewById(
				R.id.picture_items_content);

		mPictureTool = (RelativeLayout) getActivity().findViewById(
				R.id.picture_tool);
		// Starts hidden. Its visibility doubles as the edit mode flag that the grid's item click
		// reads.
		mPictureTool.setVisibility(View.GONE);
		video_ShareBtn = (ImageButton) getActivity().findViewById(
				R.id.picture_send_btn);
		video_ShareBtn.setOnClickListener(btnOnClickListener);
		mDeleteBtn = (Button) getActivity().findViewById(R.id.delete_picture);
		mDeleteBtn.setOnClickListener(btnOnClickListener);
		mClearBtn = (Button) getActivity().findViewById(R.id.clear_picture);
		mClearBtn.setOnClickListener(btnOnClickListener);
		mCancelBtn = (Button) getActivity().findViewById(R.id.cancel_picture);
		mCancelBtn.setOnClickListener(btnOnClickListener);
	}

	/**
	 * One listener serves the tool bar buttons and the player buttons from showPlayRecordView, and
	 * it dispatches on view id. Each player button shows a pressed image for 500 ms through
	 * sendDelayTimeMsg. For sound and pause, the image that setSound or playPause returns is the
	 * one restored afterwards, and the pressed image is picked to match it.
	 */
	View.OnClickListener btnOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.picture_send_btn) {
				// Share and delete need at least one selected item. Clearing only needs a
				// non-empty grid, because it removes the whole child.
				if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
					shareVideo();
				}
				mDeleteBtn.setText(getString(R.string.delete));
			} else if (view.getId() == R.id.delete_picture) {
				if (mMediaInfoList.size() > 0 && getAllSelViews() > 0) {
					showDialog(R.string.delete_video_dialog_title,
							R.string.delete_video_content, R.string.delete,
							R.string.cancel);
				}
			} else if (view.getId() == R.id.clear_picture) {
				if (mMediaInfoList.size() > 0) {
					showDialog(R.string.delete_videos_dialog_title,
							R.string.delete_videos_content, R.string.delete,
							R.string.cancel);
				}
			} else if (view.getId() == R.id.cancel_picture) {
				cancelSel();
				mPictureTool.setVisibility(View.GONE);
			} else if (view.getId() == R.id.localplay_goback_btn) {
				gobackShowPictures();
			} else if (view.getId() == R.id.localplay_capture_btn) {
				doSnapCapture();
				sendDelayTimeMsg((ImageView) view,
						R.drawable.live_capture2,
						R.drawable.live_capture_selector);
			} else if (view.getId() == R.id.localplay_flow_btn) {
				String info = videoPlayFF(false);
				mSpeedText.setText(info);
				sendDelayTimeMsg((ImageView) view,
						R.drawable.playback_flowplayer2,
						R.drawable.playback_flowplay_selector);
			} else if (view.getId() == R.id.localplay_fast_btn) {
				String info = videoPlayFF(true);
				mSpeedText.setText(info);
				sendDelayTimeMsg((ImageView) view,
						R.drawable.playback_fastplayer2,
						R.drawable.playback_fastplay_selector);
			} else if (view.getId() == R.id.localplay_sound_btn) {
				int fromSrc = setSound();
				int toSrc = R.drawable.live_close_sound2;
				if (fromSrc == R.drawable.live_open_sound_selector) {
					toSrc = R.drawable.live_open_sound2;
				}
				sendDelayTimeMsg((ImageView) view, toSrc, fromSrc);
			} else if (view.getId() == R.id.localplay_next_frame_btn) {
				playStep();
				sendDelayTimeMsg((ImageView) view,
						R.drawable.playback_play_next_frame2,
						R.drawable.playback_play_next_frame_selector);
			} else if (view.getId() == R.id.localplay_stop_btn) {
				playStop();
				sendDelayTimeMsg((ImageView) view,
						R.drawable.playback_play_stop2,
						R.drawable.playback_play_stop_selector);
			} else if (view.getId() == R.id.localplay_pause_btn) {
				int fromSrc = playPause();
				int toSrc = R.drawable.live_play_pause2;
				if (fromSrc == R.drawable.playback_remuseplayer_selector) {
					toSrc = R.drawable.playback_remuseplayer2;
				}
				sendDelayTimeMsg((ImageView) view, toSrc, fromSrc);
			}
		}

		// Only one file is attached: the loop overwrites file for each selected item, so the last
		// selected item in grid order is the one sent.
		private void shareVideo() {
			listGroups.get(mCurrGroupPos).getListChilds().get(mCurrChildPos)
					.getMediaInfoList();
			int allVideoNum = mMediaInfoList.size();
			Intent intent_email = new Intent();
			intent_email.setType("video/*");
			intent_email.setAction(Intent.ACTION_SEND);
			File file = null;
			for (int i = 0; i < allVideoNum; i++) {
				MediaInfo mediaInfo = mMediaInfoList.get(i);
				if (mediaInfo.isSelect()) {
					file = new File(ApplicationAttr.getRecordVideoDir()
							+ mediaInfo.getVideoName());
				}
			}
			// 直接选择某一视频文件分享
			intent_email.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
			// The chooser lets the user pick which app sends the video.
			Intent chooser = Intent.createChooser(intent_email,
					getString(R.string.choose_email_sender));
			if (chooser == null) {
				return;
			}
			startActivity(chooser);
		}
	};

	/**
	 * Builds a confirmation dialog that cannot be cancelled. Only the positive button acts, and it
	 * dispatches on messageId, so a caller must pass one of the two delete message ids or the
	 * button does nothing.
	 */
	private void showDialog(final int titleId, final int messageId,
			int okId, int cancelId) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
				.setTitle(titleId)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(okId,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// messageId decides which delete runs. Both run here on the UI
								// thread, as the lists they change back the shown adapters, and
								// report back through handler message 0, ahead of any layout.
								if (messageId == R.string.delete_video_content) {
									deleteSelRecord();
									mDeleteBtn.setText(R.string.delete);
								} else if (messageId == R.string.delete_videos_content) {
									deleteSelListChild();
									mPictureTool.setVisibility(View.GONE);
								}
							}
						}).setNegativeButton(cancelId, null);
		AlertDialog alertDialog = builder.show();
		// Back is already blocked by setCancelable(false); touches outside the dialog are blocked
		// here after it is shown.
		alertDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * 显示所有本地视频 (可查看视频回放)
	 * */
	private void showLocalPlayVideoViews() {
		// The grid view, its adapter and its listeners are built once and kept across resumes;
		// only the re-adding below runs each time.
		if (mLocalPlayVideosView == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			mLocalPlayVideosView = inflater.inflate(
					R.layout.sel_picture_views, null, true);
			mLocalPlayVideosGridView = (GridView) mLocalPlayVideosView
					.findViewById(R.id.picture_gridview);
			// The adapter wraps mMediaInfoList, so showSelectLocalPlayVideoView refills that list
			// in place and then notifies it.
			mLocalPlayVideoAdapter = new ImgVideoAdapter(getActivity(),
					mMediaInfoList, 1);
			mLocalPlayVideosGridView.setAdapter(mLocalPlayVideoAdapter);
			mLocalPlayVideosGridView
					.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
						@Override
						public boolean onItemLongClick(
								AdapterView<?> parent, View v, int position,
								long id) {
							mPictureTool.setVisibility(View.VISIBLE);
							mDeleteBtn.setText(R.string.delete);
							return false;
						}
					});
			mLocalPlayVideosGridView
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// 编辑多选删除时
							if (mPictureTool.isShown()) {
								MediaInfo mediaInfo = mMediaInfoList
										.get(position);
								if (mediaInfo.isSelect()) {
									mediaInfo.setSelect(false);
									// The background is set on the tapped cell directly; the
									// adapter is not notified here.
									view.setBackgroundResource(R.color.white);
								} else {
									mediaInfo.setSelect(true);
									view.setBackgroundResource(R.color.sel_picture_color);
								}
								int allSels = getAllSelViews();
								if (allSels > 0) {
									mDeleteBtn.setText(getString(R.string.delete)
											+ "(" + allSels + ")");
								} else {
									mDeleteBtn.setText(getString(R.string.delete));
								}
							} else { // 打开某个视频
								addPlayRecordView(position);
								// The list panel stays hidden while the player shows.
								// gobackShowPictures brings it back.
								mDeviceListLayout.setVisibility(View.GONE);
							}
						}
					});
		}
		mLocalPlayContentLayout.removeAllViews();
		mLocalPlayContentLayout.addView(mLocalPlayVideosView);
	}

	/**
	 * 获取已选中的视频数目
	 * */
	private int getAllSelViews() {
		// Counts the items whose select flag is set. It runs after every toggle to update the
		// delete label.
		int allVideoNum = mMediaInfoList.size();
		int allSel = 0;
		MediaInfo mediaInfo;
		for (int i = 0; i < allVideoNum; i++) {
			mediaInfo = mMediaInfoList.get(i);
			if (mediaInfo.isSelect()) {
				allSel++;
			}
		}
		return allSel;
	}

	/**
	 * 视频列表(下面那个GirdView列表)
	 * */
	private void showSelectLocalPlayVideoView(List<MediaInfo> mediaList) {
		// The list is refilled in place because the grid adapter holds it. The items are the same
		// MediaInfo objects as in the child, so flags set here also show in the child's list. A
		// null or empty argument leaves the grid empty.
		mMediaInfoList.clear();
		if (mediaList != null && mediaList.size() > 0) {
			mMediaInfoList.addAll(mediaList);
		}
		mLocalPlayVideoAdapter.notifyDataSetChanged();
	}

	/**
	 * 取消选择
	 * */
	private void cancelSel() {
		// Resets the flags on the shared MediaInfo objects and redraws, so cell backgrounds set by
		// the tap handler are redrawn from the adapter.
		MediaInfo mediaInfo;
		for (int i = 0; i < mMediaInfoList.size(); i++) {
			mediaInfo = mMediaInfoList.get(i);
			if (mediaInfo.isSelect()) {
				mediaInfo.setSelect(false);
			}
		}
		mLocalPlayVideoAdapter.notifyDataSetChanged();
	}

	/**
	 * 删除当前子分组及其所有视频
	 * */
	private void deleteSelListChild() {
		mProgressDialog.show();
		// run() is called directly rather than start(), so this body finishes before the method
		// returns.
		new Thread() {
			@Override
			public void run() {
				List<ChildInfo> listChilds = listGroups.get(mCurrGroupPos)
						.getListChilds();
				// For every item in the grid, which holds all of the current child's videos, this
				// removes the database row, the snapshot image and the video file.
				for (MediaInfo info : mMediaInfoList) {
					mDBhelper.deleteRecord(info.getDeviceName(),
							info.getVideoName());
					AppUtil.deleteFile(ApplicationAttr.getSnapshotImageDir()
							+ info.getImageName());
					AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir()
							+ info.getVideoName());
				}
				// The child is removed by index, then its group too if no children remain.
				// mCurrGroupPos and mCurrChildPos are left unchanged.
				listChilds.remove(mCurrChildPos); // 删除这个子分组
				if (listChilds.size() == 0) { // 这个分组已经没有子分组了
					listGroups.remove(mCurrGroupPos);
				}
				mMediaInfoList.clear();
				if (mHandler != null) {
					mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0));
				}
			}
		}.run();
	}

	/**
	 * 删除所有选中的本地视频
	 * */
	private void deleteSelRecord() {
		mProgressDialog.show();
		new Thread() {
			@Override
			public void run() {
				List<ChildInfo> listChilds = listGroups.get(mCurrGroupPos)
						.getListChilds();
				ChildInfo childInfo = listChilds.get(mCurrChildPos);
				List<MediaInfo> mediaInfoList = childInfo.getMediaInfoList();
				// mMediaInfoList was filled from the child's list in the same order, so index i
				// names the same item in both lists and each removal is made on both.
				int allSize = mMediaInfoList.size();
				MediaInfo mediaInfo;
				boolean isUpdateImageName = false;
				for (int i = 0; i < allSize; i++) {
					mediaInfo = mMediaInfoList.get(i);
					if (mediaInfo.isSelect()) {
						// If the first item is deleted, the child's cover image name is later set
						// to the image of the new first item. Because i can return to 0 after a
						// removal, this also triggers when the items at 0 and 1 are both deleted.
						if (i == 0) {
							isUpdateImageName = true;
						}
						mDBhelper.deleteRecord(mediaInfo.getDeviceName(),
								mediaInfo.getVideoName());
						AppUtil.deleteFile(ApplicationAttr
								.getSnapshotImageDir()
								+ mediaInfo.getImageName());
						AppUtil.deleteFile(ApplicationAttr.getRecordVideoDir()
								+ mediaInfo.getVideoName());
						// After a removal the next item moves into slot i, so decrementing i and
						// allSize makes the loop test it. With [A,B,C] and A and C selected: A
						// goes at 0, i returns to 0 for B, then C goes at 1, leaving [B].
						mMediaInfoList.remove(i);
						mediaInfoList.remove(i);
						i--;
						allSize--;
					}
				}
				if (isUpdateImageName && mMediaInfoList.size() > 0) {
					mediaInfo = mMediaInfoList.get(0);
					String fileName = mediaInfo.getImageName();
					listChilds.get(mCurrChildPos).setImageName(fileName);
				}

				// A child with no videos left is removed, and then its group if that group has no
				// children left.
				if (mediaInfoList.size() == 0) { // 已经删除了视频，需要删除这一条记录
					listChilds.remove(mCurrChildPos);
				}
				if (listChilds.size() == 0) {
					listGroups.remove(mCurrGroupPos);
				}
				if (mHandler != null) {
					mHandler.sendMessageAtFrontOfQueue(mHandler.obtainMessage(0));
				}
			}
		}.run();
	}

	/**
	 * Runs for message 0 after either delete. Both adapters wrap lists that were changed in place,
	 * so notifying them is enough.
	 */
	private void refreshUIAfterDel() {
		mPictureExpandableAdapter.notifyDataSetChanged();
		mLocalPlayVideoAdapter.notifyDataSetChanged();
	}

	/**
	 * 视频播放界面
	 * */
	private void showPlayRecordView() {
		// The player view is inflated once and reused; addPlayRecordView puts it into the
		// container.
		if (mPlayRecordView == null) {
			LayoutInflater inflater = LayoutInflater.from(getActivity());
			mPlayRecordView = inflater.inflate(R.layout.localplay_video_view,
					null, true);
			mVideoViewLayout = (FrameLayout) mPlayRecordView
					.findViewById(R.id.video_view_layout);
			mGoBackBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_goback_btn);
			mGoBackBtn.setOnClickListener(btnOnClickListener);
			mPasueBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_pause_btn);
			mPasueBtn.setOnClickListener(btnOnClickListener);
			mStopBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_stop_btn);
			mStopBtn.setOnClickListener(btnOnClickListener);
			mFlowBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_flow_btn);
			mFlowBtn.setOnClickListener(btnOnClickListener);
			mFastBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_fast_btn);
			mFastBtn.setOnClickListener(btnOnClickListener);
			mStepBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_next_frame_btn);
			mStepBtn.setOnClickListener(btnOnClickListener);
			mPictureBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_capture_btn);
			mPictureBtn.setOnClickListener(btnOnClickListener);
			mSoundBtn = (ImageButton) mPlayRecordView
					.findViewById(R.id.localplay_sound_btn);
			mSoundBtn.setOnClickListener(btnOnClickListener);
			mFlashImageView = (ImageView) mPlayRecordView
					.findViewById(R.id.flash_image);
			mProgressTimeText = (TextView) mPlayRecordView
					.findViewById(R.id.localplay_progresstime_text);
			mDurationTimeText = (TextView) mPlayRecordView
					.findViewById(R.id.localplay_durationtime_text);
			mSpeedText = (TextView) mPlayRecordView
					.findViewById(R.id.localplay_speed_text);
			mSeekbar = (SeekBar) mPlayRecordView
					.findViewById(R.id.localplayseekbar);
			mSeekbar.setOnSeekBarChangeListener(onSeekBarChangeListener);
			mGLView = (OpenGLSurfaceView) mPlayRecordView
					.findViewById(R.id.video_view);
			mGLView.setRenderDevice(0, 0);
		}
	}

	/**
	 * Dragging pauses playback at the start, shows the dragged time while moving, and on release
	 * seeks to that point and resumes at normal speed. The start and release steps only act once a
	 * video has been played; all three callbacks need mCurrPlayVideoData, which addPlayRecordView
	 * sets.
	 */
	SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		int time = 0;

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			if (mCurrPlayVideoData.isDragingTimeBar()) {
				if (mCurrPlayVideoData.isPlayed()) {
					// Converts progress back to the player's time unit and adds the start. With
					// seekrate 60 and progress 5000 the target is 60 * 5000 * 1000 = 300,000,000
					// past times[0]. currTime keeps it, so the refresh can drop timestamps older
					// than the seek.
					currTime = (long) (seekrate * currDragProgress * 1000)
							+ times[0];
					mSCMediaPlayer.localSeek(currTime);
					mSCMediaPlayer.localPlayResume();
					resetPlaySpeed();
					mPasueBtn.setImageResource(R.drawable.live_play_pause_selector);
					mCurrPlayVideoData.setDragingTimeBar(false);
				}
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			if (mCurrPlayVideoData.isPlayed()) {
				mCurrPlayVideoData.setDragingTimeBar(true);
				mSCMediaPlayer.localPlayPause();
				isDraging = true;
			}
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			currDragProgress = progress;
			// This also fires for setProgress calls from refreshSeekBar, not only for drags, so
			// the time text follows playback as well.
			time = (int) (seekrate * currDragProgress);
			mProgressTimeText.setText(formatTime(time));
		}
	};

	/**
	 * 在mLocalPlayVideosView上面添加回放
	 * 
	 * @param position
	 * */
	private void addPlayRecordView(int position) {
		mLocalPlayContentLayout.removeAllViews();
		mLocalPlayContentLayout.addView(mPlayRecordView);
		// Each opened video gets a new PlayVideoData, so pause, stop and drag flags never carry
		// over from the last file.
		mCurrPlayVideoData = new PlayVideoData();
		MediaInfo mediaInfo = mMediaInfoList.get(position);
		mCurrPlayVideoData.setDeviceName(mediaInfo.getDeviceName());
		mCurrPlayVideoData.setChannel(mediaInfo.getChannel() - 1);
		mVideoPath = mediaInfo.getVideoName();
		playStart();
	}

	/**
	 * 重置回放方式
	 * */
	private void resetPlaySpeed() {
		// Returns to normal speed and, if the user chose sound, unmutes, because every other speed
		// leaves the player muted.
		playSpeedIndex = 4;
		mSCMediaPlayer.localPlayFF(playSpeeds[playSpeedIndex]);
		if (isOpenAudio)
			mSCMediaPlayer.localPlayMute(0);
		mSpeedText.setText(getSpeedInfo(playSpeedIndex));
	}

	/**
	 * 设置是否让手机扬声器发出声音
	 * */
	private int setSound() {
		// Acts only while a video has been played; otherwise it returns the closed sound selector
		// and changes nothing. Mute is sent only at normal speed. At other speeds the choice is
		// stored, and resetPlaySpeed applies it on the return to x1.
		if (mCurrPlayVideoData.isPlayed()) {
			if (!isOpenAudio) {
				isOpenAudio = true;
				if (playSpeedIndex == 4)
					mSCMediaPlayer.localPlayMute(0);
				mSoundBtn
						.setImageResource(R.drawable.live_open_sound_selector);
				return R.drawable.live_open_sound_selector;
			} else {
				isOpenAudio = false;
				if (playSpeedIndex == 4)
					mSCMediaPlayer.localPlayMute(1);
				mSoundBtn
						.setImageResource(R.drawable.live_close_sound_selector);
			}
		}
		return R.drawable.live_close_sound_selector;
	}

	private void gobackShowPictures() {
		// After stopping, the grid is rebuilt from the saved positions before it is added back, so
		// items removed by a delete no longer show.
		if (mCurrPlayVideoData.isPlayed()) {
			playStop();
		}
		mDeviceListLayout.setVisibility(View.VISIBLE);
		mLocalPlayContentLayout.removeAllViews();
		reShowLocalPlayVideoView();
		mLocalPlayContentLayout.addView(mLocalPlayVideosView);
	}

	/**
	 * 点击了暂停按钮
	 * 
	 * @return 返回最终样式
	 * */
	private int playPause() {
		// Three cases. Playing: pause and show the resume icon. Paused: resume at normal speed and
		// restore sound. Not played, after a stop or the end of the media: restart the same file
		// through playStart. The return value is the image restored after the press delay.
		if (mCurrPlayVideoData.isPlayed()) {
			if (!mCurrPlayVideoData.isPause()) {
				mSCMediaPlayer.localPlayPause();
				mCurrPlayVideoData.setPause(true);
				mPasueBtn
						.setImageResource(R.drawable.playback_remuseplayer_selector);
				mSpeedText.setText(R.string.pause_status);
				return R.drawable.playback_remuseplayer_selector;
			} else {
				resetPlaySpeed();
				mSCMediaPlayer.localPlayResume();
				mCurrPlayVideoData.setPlayed(true);
				mCurrPlayVideoData.setStop(false);
				mCurrPlayVideoData.setPause(false);
				if (isOpenAudio) {
					mSCMediaPlayer.localPlayMute(0);
					mSoundBtn
							.setImageResource(R.drawable.live_open_sound_selector);
				}
				mPasueBtn.setImageResource(R.drawable.live_play_pause_selector);
			}
		} else {
			mCurrPlayVideoData.setPlayed(true);
			mCurrPlayVideoData.setStop(false);
			playStart();
			mPasueBtn.setImageResource(R.drawable.live_play_pause_selector);
		}
		return R.drawable.live_play_pause_selector;
	}

	/**
	 * 停止播放
	 * */
	private void playStop() {
		// The stop flag is set first, even if nothing plays, so refreshSeekBar and the time bar
		// refresh drop progress messages that arrive late.
		if (mCurrPlayVideoData != null)
			mCurrPlayVideoData.setStop(true);
		currTime = 0;
		mSeekbar.setProgress(0);
		if (mCurrPlayVideoData != null && mCurrPlayVideoData.isPlayed()) {
			// The speed is reset before localStop, so a restart begins at x1 with the index at 4.
			resetPlaySpeed();
			mSCMediaPlayer.localStop();
			mGLView.setClearFlag(true);
			mCurrPlayVideoData.setPlayed(false);
			playSpeedIndex = 4;
			mPasueBtn
					.setImageResource(R.drawable.playback_remuseplayer_selector);
		}
	}

	/**
	 * 本地回放
	 */
	private void playStart() {
		currTime = 0;
		mSeekbar.setProgress(0);
		// An empty path does nothing. A localStart result above 0 counts as success; the video
		// then starts muted and processPlaySuccess reads its time range. On failure only a toast
		// is shown, and the play icon and GL view below are still set.
		if (mVideoPath != null && !mVideoPath.equals("")) {
			mGLView.setClearFlag(false);
			String msg = ApplicationAttr.getRecordVideoDir() + mVideoPath;
			if (mSCMediaPlayer.localStart(msg) > 0) {
				isOpenAudio = false;
				mCurrPlayVideoData.setPlayed(true);
				mCurrPlayVideoData.setPause(false);
				mCurrPlayVideoData.setStop(false);
				mSCMediaPlayer.localPlayMute(1);
				mSoundBtn
						.setImageResource(R.drawable.live_close_sound_selector);
				processPlaySuccess();
			} else {
				Toast.makeText(getActivity(), getString(R.string.play_fail),
						Toast.LENGTH_SHORT).show();
			}
			mPasueBtn.setImageResource(R.drawable.live_play_pause_selector);
			mGLView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 对本地播放进行快进或者快退处理
	 * 
	 * @return 需要显示的倍数
	 * */
	private String videoPlayFF(boolean isFastPlay) {
		// Returns the label to show, or an empty string when nothing is played. From index 4, fast
		// gives 5, so localPlayFF(2) is sent and the label is x2. From index 8, fast gives 9,
		// which is out of range: the index stays 8, the label stays x16, and the speed is sent
		// again only to leave single-frame mode.
		int ff = 1;
		String result = "";
		if (mCurrPlayVideoData.isPlayed()) {
			int new_playSpeedIndex = isFastPlay ? playSpeedIndex + 1
					: playSpeedIndex - 1;
			if (-1 < new_playSpeedIndex
					&& new_playSpeedIndex < playSpeeds.length) {
				// 说明还可以快进，或者说明还可以快退
				playSpeedIndex = new_playSpeedIndex;
				ff = playSpeeds[playSpeedIndex];
				mSCMediaPlayer.localPlayFF(ff);
				// Sound is audible only at index 4 with the user's sound on; every other speed is
				// muted.
				if (!isOpenAudio || playSpeedIndex != 4)
					mSCMediaPlayer.localPlayMute(1);
				else
					mSCMediaPlayer.localPlayMute(0);
				result = getSpeedInfo(new_playSpeedIndex);
			} else if (new_playSpeedIndex >= playSpeeds.length) {
				result = getSpeedInfo(playSpeeds.length - 1);
				if (mCurrPlayVideoData.isSingleFrame()) {
					mSCMediaPlayer
							.localPlayFF(playSpeeds[playSpeeds.length - 1]);
					mCurrPlayVideoData.setSingleFrame(false);
				}
			} else if (new_playSpeedIndex < 0) {
				result = getSpeedInfo(0);
				if (mCurrPlayVideoData.isSingleFrame()) {
					mSCMediaPlayer.localPlayFF(playSpeeds[0]);
					mCurrPlayVideoData.setSingleFrame(false);
				}
			}
			// 4代表x1，其它倍速下按钮显示为暂停状态
			if (new_playSpeedIndex != 4) {
				mCurrPlayVideoData.setPause(true);
				mPasueBtn
						.setImageResource(R.drawable.playback_remuseplayer_selector);
			} else {
				mCurrPlayVideoData.setPause(false);
				mPasueBtn.setImageResource(R.drawable.live_play_pause_selector);
			}
		}
		return result;
	}

	/**
	 * 截图
	 * */
	private void doSnapCapture() {
		// Needs a played video and external storage. The snapshot is written on a new thread, and
		// the database row with the same file name is saved right away on this thread without
		// waiting for it.
		if (mCurrPlayVideoData.isPlayed()) {
			if (AppUtil.existSDCard()) {
				mBeepManager.playBeepSoundAndVibrate();
				String fileName = AppUtil.getMediaFileName("IMAGE", "");
				final String path = ApplicationAttr.getSnapshotImageDir()
						+ fileName;
				new Thread() {
					@Override
					public void run() {
						SCDevice.snapshot(0, 0, path, 0);
						super.run();
					}
				}.start();
				mDBhelper.savePicture(mCurrPlayVideoData.getDeviceName(),
						mCurrPlayVideoData.getChannel(), fileName);
				// The flash view fades from full to 0.1 alpha over 300 ms and hides at the end.
				// Message 130 after one second also hides it.
				mFlashImageView.setVisibility(View.VISIBLE);
				AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
				alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						mFlashImageView.setVisibility(View.GONE);
					}
				});
				alphaAnimation.setDuration(300);
				mFlashImageView.setAnimation(alphaAnimation);
				alphaAnimation.start();
				Toast.makeText(getActivity(),
						getString(R.string.snapshot_done), Toast.LENGTH_SHORT)
						.show();
				if (mHandler != null) {
					mHandler.sendEmptyMessageDelayed(130, 1000);
				}
			} else {
				Toast.makeText(getActivity(), getString(R.string.no_sdcard),
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 单帧播放
	 * */
	private void playStep() {
		// Mutes, advances one frame and marks the video paused and in single-frame mode.
		// videoPlayFF reads that mode to send the edge speed again when the index cannot move.
		if (mCurrPlayVideoData.isPlayed()) {
			mSCMediaPlayer.localPlayMute(1);
			mSoundBtn
					.setImageResource(R.drawable.live_close_sound_selector);
			mSCMediaPlayer.localPlayStep();
			mSpeedText.setText(R.string.stepin);
			mCurrPlayVideoData.setPause(true);
			mCurrPlayVideoData.setSingleFrame(true);
			mPasueBtn.setImageResource(R.drawable.playback_remuseplayer_selector);
		}
	}

	@Override
	public void viewUpdate(int viewId, int viewIndex, long ucTimeStamp) {
		// DataUpdater calls this for each frame. Nothing happens once the fragment is
		// unregistered; otherwise progress is refreshed and then the frame is drawn.
		if (isRegist) {
			startTimeBarRefreshThread();
			mGLView.DrawFrame();
		}
	}

	@Override
	public void viewInfoUpdate(int nMsg, int param1, int param2, int param3,
			int param4, long ulPTS) {
		// Only the media-end notice is handled. It is forwarded as message 404, so playStop runs
		// on the handler's thread.
		if (isRegist && nMsg == PlayInfo.PlayMsgMediaEnd.getValue()) {
			if (mHandler != null) {
				mHandler.sendEmptyMessage(404);
			}
		}
	}

	private void processPlaySuccess() {
		// The list is read as start then end. If it is null, times keeps its earlier values. A
		// range difference of 600,000,000 gives a duration of 600,000, shown as 00:10:00, with
		// seekrate 60.
		ArrayList<Long> timeRanges = mSCMediaPlayer.getLocalRange();
		if (timeRanges != null) {
			times[0] = timeRanges.get(0).longValue();
			times[1] = timeRanges.get(1).longValue();
		}
		mMediaDuration = (int) ((times[1] - times[0]) / 1000);
		seekrate = mMediaDuration / 10000f;
		mDurationTimeText.setText(formatTime(mMediaDuration));
	}

	/**
	 * 根据时间戳刷新SeekBar
	 * */
	private void refreshSeekBar(Bundle bundle) {
		// Messages that arrive after a stop are ignored. The bar position is timestamp / seekrate,
		// so 300,000 / 60 = 5000, and it is set only when it differs from the current progress.
		if (mCurrPlayVideoData.isStop())
			return;
		int timestamp = bundle.getInt("timestamp");
		mProgressTimeText.setText(formatTime(timestamp));
		float pos = timestamp / seekrate;
		if (pos != mSeekbar.getProgress()) {
			mSeekbar.setProgress((int) pos);
		}
	}

	/**
	 * One minute and one hour in milliseconds, the thresholds formatTime uses.
	 */
	private int microSeconds = 60 * 1000;
	private int microMinutes = 60 * 60 * 1000;

	/**
	 * Formats milliseconds as zero-padded HH:MM:SS. For example 75,000 gives 00:01:15, 3,725,000
	 * gives 01:02:05, and any value of 0 or less gives 00:00:00. Hours above 99 print with more
	 * digits.
	 */
	private String formatTime(int time) {
		String formatedTimeText = "";
		if (time <= 0) {
			formatedTimeText = "00:00:00";
		} else if (time < microSeconds) {
			int seconds = time / 1000;
			formatedTimeText = "00:00:"
					+ ((seconds < 10) ? "0" + seconds : seconds);
		} else if (time < microMinutes) {
			int seconds = time / 1000;
			int mimi = seconds / 60;
			int ss = seconds % 60;
			formatedTimeText = "00:" + ((mimi < 10) ? "0" + mimi : mimi) + ":"
					+ ((ss < 10) ? "0" + ss : ss);
		} else {
			int seconds = time / 1000;
			int hour = seconds / 3600;
			int mimi = seconds - (hour * 3600);
			int mi = mimi / 60;
			int sec = mimi % 60;
			formatedTimeText = ((hour < 10) ? "0" + hour : hour) + ":"
					+ ((mi < 10) ? "0" + mi : mi) + ":"
					+ ((sec < 10) ? "0" + sec : sec);
		}
		return formatedTimeText;
	}

	/**
	 * 获取回放时间
	 * */
	public void startTimeBarRefreshThread() {
		/*
		 * 正在播放中，用户不一定正在按住滚动条 mCurrPlayVideoData.isDragingTimeBar()如果未播放停止时也会返回false
		 */
		if (mCurrPlayVideoData == null)
			return;
		// Acts only when the video is not stopped, not being dragged and has been played. The
		// timestamp comes from the player unless isDraging is set, in which case it is the seek
		// target. tempTime is the time past times[0] divided by 1000.
		if (!mCurrPlayVideoData.isStop()) {
			if (!mCurrPlayVideoData.isDragingTimeBar()
					&& mCurrPlayVideoData.isPlayed()) {
				long timeStamp;
				if (!isDraging) {
					timeStamp = mSCMediaPlayer.getLocalTime();
				} else {
					timeStamp = currTime;
				}
				int tempTime = 0;
				if (timeStamp == 0) {
					tempTime = 0;
				} else {
					tempTime = (int) ((timeStamp - times[0]) / 1000);
				}

				// 拖动刚结束或时间戳未超过拖动位置时不刷新
				if (isDraging || timeStamp < currTime
						|| timeStamp - currTime <= 500) {
					isDraging = false;
					return;
				}
				if (mHandler != null) {
					// The time is sent as message 403, so refreshSeekBar changes the views on the
					// handler's thread, not on the caller's.
					Message msg = mHandler.obtainMessage();
					msg.what = 403;
					Bundle data = new Bundle();
					data.putInt("timestamp", tempTime);
					msg.setData(data);
					mHandler.sendMessage(msg);
				}
			}
		}
	}

	/**
	 * 延迟处理
	 * */
	private void sendDelayTimeMsg(ImageView imageView, int delayTo, int value) {
		// Shows the pressed image and disables the button. Message 221, after 500 ms, restores
		// value as the image and enables clicks again.
		imageView.setImageResource(delayTo);
		imageView.setClickable(false);
		if (mHandler != null) {
			Message message = mHandler.obtainMessage();
			message.what = 221;
			message.obj = imageView;
			message.arg1 = value;
			mHandler.sendMessageDelayed(message, 500);
		}
	}

	/**
	 * Maps an index of playSpeeds to its label. Any index outside 0 to 8 gives an empty string.
	 */
	private String getSpeedInfo(int speed) {
		String info = "";
		if (speed == 0) {
			info = "x1/16";
		} else if (speed == 1) {
			info = "x1/8";
		} else if (speed == 2) {
			info = "x1/4";
		} else if (speed == 3) {
			info = "x1/2";
		} else if (speed == 4) {
			info = "x1";
		} else if (speed == 5) {
			info = "x2";
		} else if (speed == 6) {
			info = "x4";
		} else if (speed == 7) {
			info = "x8";
		} else if (speed == 8) {
			info = "x16";
		}
		return info;
	}

	/**
	 * Static and holding only a weak reference, so queued messages do not keep the fragment
	 * reachable. initDevice creates it, and it serves every message id this fragment sends.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<LocalPlayFragment> mWeakReference;

		public ProcessHandler(LocalPlayFragment pictureFragment) {
			mWeakReference = new WeakReference<LocalPlayFragment>(
					pictureFragment);
		}

		@Override
		public void handleMessage(Message msg) {
			// The fragment is read from the weak reference for each message, and every case uses
			// it.
			LocalPlayFragment froFragment = mWeakReference.get();
			switch (msg.what) {
			case 0: // 删除完成
				if (froFragment.mProgressDialog.isShowing()) {
					froFragment.mProgressDialog.dismiss();
				}
				froFragment.refreshUIAfterDel();
				break;
			case 130: // 隐藏截图闪光
				if (froFragment.mFlashImageView.isShown()
						|| froFragment.mFlashImageView.getVisibility() == View.VISIBLE) {
					froFragment.mFlashImageView.setVisibility(View.GONE);
				}
				break;
			case 404: // 播放结束
				froFragment.playStop();
				break;
			case 221: // 恢复按钮图片
				((ImageView) msg.obj).setImageResource(msg.arg1);
				((ImageView) msg.obj).setClickable(true);
				break;
			case 403: // 刷新进度条
				froFragment.refreshSeekBar(msg.getData());
				break;
			}
		}
	}
}
