package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.StreamChangeButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity {
	private static final String TAG = "LiveActivity";
	private List<MultiViewLayout> pageViews;
	private ProcessHandler mLiveHandler;
	/**
	 * 多视图布局页面管理所需要的适配器
	 */
	private LiveViewPageAdapter mLiveViewPageAdapter;
	private ArrayList<PlayVideoData> mPlayVideoDataList;
	private PTZController ptzController;
	private DataUpdater mDataUpdater;
	private LayoutEffectManager mLayoutEffectManager;
	HeadLayout mHead;
	private TimerTaskManager timerTaskManager;
	public static final int MAX_MINIVIEW_COUNT = 36;
	private LiveVideoViewerManager mLiveVideoViewerManager;
	private DevicesManager devManager;
	private DBhelper mDBhelper;
	private DragGridViewAdapter dragGridViewAdapter;
	/**
	 * This is a blank final, so every constructor must assign it exactly once or the class will
	 * not compile.
	 */
	private final int FLING_MIN_DISTANCE;
	private float rawX;
	private Timer relayStopTimer;

	/****************************************
	 * 预览主界面的控件
	 ****************************************/
	/**
	 * 多画面预览的父容器布局
	 */
	private FrameLayout liveViewPager_layout;
	private LinearLayout liveviewMenuBottom_land;
	/**
	 * 多视图页面管理器ViewPager布局
	 */
	private LinearLayout liveViewPager_layout_land;
	/**
	 * 页面指示器
	 */
	private LinearLayout liveViewPageIndicator_layout_port, liveViewPageIndicator_layout_land;
	/**
	 * 多画面预览，多视图布局页面管理器
	 */
	private VideoViewPager liveViewPager;
	/**
	 * This is static, so the value is shared by every LiveActivity instance and outlives a
	 * recreated activity.
	 */
	public static boolean isOnLive;
	/**
	 * 声音，停止，全部停止控制开关
	 */
	private ImageView liveplaySoundBtn, liveplayStopBtn, liveplayStopAllBtn;
	/**
	 * 是否打开声音
	 */
	private boolean isOpenAudio;

	/**
	 * 码流切换按钮
	 */
	private StreamChangeButton mLiveClearButton;
	private StreamChangeButton mLiveBalanceButton;
	private StreamChangeButton mLiveFluentButton;
	/**
	 * 码流选择弹出框
	 */
	private ModePopupWindow mModePopupWindow;

	/****************************************
	 * 底部图标的layout布局
	 ****************************************/
	/**
	 * 底部图片按钮都用LinearLayout包起来
	 */
	private LinearLayout mLiveListLayout, mLiveGoBackLayout, mLiveFavoriteLayout, mLiveViewModeLayout;
	private List<LinearLayout> toolLayoutsList;
	private LinearLayout mPlayTypeWindow;

	/****************************************
	 * 其余控件
	 ****************************************/

	private LinearLayout mLiveTooLBarLayout, mLiveScreenShottopLayout, mLivePlayTypeLayout;

	private ImageView toolArrowLeftBtn, toolArrowRightBtn;

	private LinearLayout mLivePlayStopAllLayout, mLivePlaySoundLayout, mLivePlayStopLayout, mLivePlayCloudLayout,
			mLivePlayCloudLandLayout, mLivePlayRecordLayout;
	private LinearLayout mCloudLayout; // 云台
	private TextView msgText;
	/**
	 * Sixteen per-view snapshot buttons plus one for all views. snapshotList and snapshotLayoutTwo
	 * to Four group them.
	 */
	private ImageButton snapshot_view1, snapshot_view2, snapshot_view3, snapshot_view4, snapshot_view5,
			snapshot_view6, snapshot_view7, snapshot_view8, snapshot_view9, snapshot_view10, snapshot_view11,
			snapshot_view12, snapshot_view13, snapshot_view14, snapshot_view15, snapshot_view16, snapshot_all_view;

	private List<ImageButton> snapshotList;
	private LinearLayout snapshotLayoutTwo, snapshotLayoutThree, snapshotLayoutFour;
	private boolean isOnSnapShotAll;

	/**
	 * Sixteen record indicators, each wrapped in the matching record_viewN_layout below.
	 */
	private ImageView record_view1, record_view2, record_view3, record_view4, record_view5, record_view6, record_view7,
			record_view8, record_view9, record_view10, record_view11, record_view12, record_view13, record_view14,
			record_view15, record_view16;
	private LinearLayout record_view1_layout, record_view2_layout, record_view3_layout, record_view4_layout,
			record_view5_layout, record_view6_layout, record_view7_layout, record_view8_layout, record_view9_layout,
			record_view10_layout, record_view11_layout, record_view12_layout, record_view13_layout, record_view14_layout,
			record_view15_layout, record_view16_layout;
	private LinearLayout recordLayoutTwo, recordLayoutThree, recordLayoutFour;
	private List<LinearLayout> recordList;
	private List<RecordData> recordBtnList;
	private int[] notRecordViews;
	private int[] onRecordViews;

	/**
	 * Pairs a record indicator image with a position. The position starts at -1 in both the field
	 * initializer and the constructor, a value no list index can take.
	 */
	class RecordData {
		public ImageView imageView;
		public int position = -1;

		public RecordData(ImageView imageView) {
			this.imageView = imageView;
			position = -1;
		}
	}

	/**
	 * 延时3秒后隐藏播放类型窗口
	 */
	class TimeAsynTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.sleep(3000L);
			} catch (InterruptedException e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so the window can be hidden here directly.
			LiveActivity.this.showPlayTypeWindowVisible(false);
		}
	}

	/**
	 * An AsyncTask instance can be executed only once, so every new 3-second delay needs a fresh
	 * TimeAsynTask.
	 */
	TimeAsynTask timeAsynTask;

	private Button liveSnapShotHideBtnButton;
	private Button liveRecordHideBtnButton;
	/**
	 * These are blank finals, so every constructor must assign both exactly once.
	 */
	public final int PLAY_PREVIOUS, PLAY_NEXT;

	private int focusView, pages, showViews, totalViews, oldCurrPosition, currPosition, currPageIndex;
	private boolean isFullScreen, isPush, isRegister;
	private PageIndicator mIndicator;
	/**
	 * These are static and shared across instances. isLiveToStop starts true and isShowPTZTool
	 * starts false until something assigns them.
	 */
	public static boolean isLiveToStop = true, isShowPTZTool;

	private boolean isShowPlayTypeWindow;

	public SCDevice scDevice;

	public boolean isUserOnQuit;

	private RepeatingImageButton cloudarrow_left, cloudarrow_right, cloudarrow_up, cloudarrow_down, cloudfocus_near,
			cloudfocus_far, cloudscalefocus_near, cloudscalefocus_far; // 云台长按

	private ImageButton cloudspeex, cloudset;
	private SeekBar ptzspeexBar; // 云台速度sb

	private Dialog ptzspeexDialog;
	private int ptzSpeed;
	/**
	 * 是否已经初始化过PTZ工具栏与对话框
	 */
	private boolean isPTZToolInit, isPTZDialogInit;

	/**
	 * 录像播放弹出框与截图播放弹出框
	 */
	private PlayRecordPopupWindow mPlayRecordPopupWindow;
	private PlaySnapshotPopupWindow mPlaySnapshotPopupWindow;
	// 云台控制，长按
	private PTZCloudListener ptzCloudListener;

	int mViewPageWidthPort;
	int mViewPageHeightPort;
	int mViewPageWidthLand;
	int mViewPageHeightLand;
	long clicktime;
	boolean isPlayFromNotification;
	int oldShowViews;
	private int oldPage;

	View.OnTouchListener onLivePlusImageBtnTouchListener;
	View.OnClickListener toolBarBtnonClickListener;
	public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener;
}
