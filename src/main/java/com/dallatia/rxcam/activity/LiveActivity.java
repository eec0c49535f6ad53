package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.FixedScroller;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.StreamChangeButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.NotificationService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.CrashHandler;
import com.dallatia.rxcam.util.RalayStopTimerTask;
import com.dallatia.rxcam.util.TimerTaskManager;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import com.dallatia.rxcam.viewdata.SnapshotInfo;
import com.dallatia.rxcam.viewpage.IconPageIndicator;
import com.dallatia.rxcam.viewpage.IconPagerAdapter;
import com.dallatia.rxcam.viewpage.PageIndicator;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 类描述：多画面視頻预览
 * 此类作用：实时监控模块
 * Static flags are shared across all instances. isOnLive is true only between onResume and onStop,
 * and isLiveToStop is cleared while a channel picker started from here is open.
 */
public class LiveActivity extends AppBaseActivity {
	private static final String TAG = "LiveActivity";
	private List<MultiViewLayout> pageViews;//记录每一滑动页面视图(每页4、6、8、9、16)
	/**
	 * Created in initHandler before initDevice and initPageView run, because both hand it to
	 * collaborators; onDestroy nulls it, which is why nearly every post is guarded by a null
	 * check.
	 */
	private ProcessHandler mLiveHandler;
	/**
	 * 多视图布局页面管理所需要的适配器
	 */
	private LiveViewPageAdapter mLiveViewPageAdapter;
	/**
	 * Created lazily by initPTZDialog on the first PTZ toolbar click. PTZCloudListener is created
	 * in that same click branch, so its zoom and focus calls always find this set.
	 */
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
	private float rawX;

	/****************************************
	 * 预览主界面的控件
	 ****************************************/
	/**
	 * 多画面预览的父容器布局
	 */
	private FrameLayout liveViewPager_layout;
	private LinearLayout liveviewMenuBottom_land;// 横屏底部布局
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
	 * startRender drops frames while this is false, so nothing is drawn once the activity has
	 * stopped.
	 */
	public static boolean isOnLive;
	/**
	 * 声音，停止，全部停止控制开关
	 */
	private ImageView liveplaySoundBtn, liveplayStopBtn, liveplayStopAllBtn;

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
	/**
	 * Looked up again in initPlayTypeWindow each time the content view is reloaded, since rotation
	 * replaces the old view objects.
	 */
	private LinearLayout mPlayTypeWindow; // popwindow view

	/****************************************
	 * 其余控件
	 ****************************************/

	private LinearLayout mLiveTooLBarLayout, mLiveScreenShottopLayout, mLivePlayTypeLayout;

	private ImageView toolArrowLeftBtn, toolArrowRightBtn;

	private LinearLayout mLivePlayStopAllLayout, mLivePlaySoundLayout, mLivePlayStopLayout, mLivePlayCloudLayout,
			mLivePlayCloudLandLayout, mLivePlayRecordLayout;
	private LinearLayout mCloudLayout; // 云台
	/**
	 * Caption showing the focused slot's device and channel; it is emptied whenever the focused
	 * slot is stopped and hidden while the portrait PTZ panel is open.
	 */
	private TextView msgText;
	private ImageButton snapshot_view1, snapshot_view2, snapshot_view3, snapshot_view4, snapshot_view5,
			snapshot_view6, snapshot_view7, snapshot_view8, snapshot_view9, snapshot_view10, snapshot_view11,
			snapshot_view12, snapshot_view13, snapshot_view14, snapshot_view15, snapshot_view16, snapshot_all_view;

	/**
	 * Assigned by PlaySnapshotPopupWindow.initViews, so they stay null until that popup exists;
	 * resetSnapshotTool builds the popup before touching them.
	 */
	private LinearLayout snapshotLayoutTwo, snapshotLayoutThree, snapshotLayoutFour;
	/**
	 * Set by the capture-all worker thread for as long as it runs; saveSnapshot refuses a second
	 * capture-all and userQuit refuses to finish while it is true.
	 */
	private boolean isOnSnapShotAll;

	private ImageView record_view1, record_view2, record_view3, record_view4, record_view5, record_view6, record_view7,
			record_view8, record_view9, record_view10, record_view11, record_view12, record_view13, record_view14,
			record_view15, record_view16;
	private LinearLayout record_view1_layout, record_view2_layout, record_view3_layout, record_view4_layout,
			record_view5_layout, record_view6_layout, record_view7_layout, record_view8_layout, record_view9_layout,
			record_view10_layout, record_view11_layout, record_view12_layout, record_view13_layout, record_view14_layout,
			record_view15_layout, record_view16_layout;
	/**
	 * Assigned by PlayRecordPopupWindow.initViews, so resetRecordTool creates that popup before it
	 * changes their visibility.
	 */
	private LinearLayout recordLayoutTwo, recordLayoutThree, recordLayoutFour;

	/**
	 * Pairs a record button icon with the absolute slot it is recording, or -1 when idle.
	 * changeRecordState writes the slot on start and searches for it on stop, so the right icon is
	 * reset even if the page offset changed in between.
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
	 * Waits 3 s on a background thread, then hides the play-type window on the UI thread. An
	 * interrupt only ends the wait early.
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
			LiveActivity.this.showPlayTypeWindowVisible(false);
		}
	}

	/**
	 * Latest auto-hide task; showPlayTypeWindowVisible(false) cancels it so a manual hide does not
	 * leave a pending delayed hide behind.
	 */
	TimeAsynTask timeAsynTask;

	private Button liveSnapShotHideBtnButton;
	private Button liveRecordHideBtnButton;

	private PageIndicator mIndicator;

	/**
	 * Process-wide SCDevice obtained in initDevice; every liveStart, liveStop, liveMute and record
	 * call for the tiles goes through it.
	 */
	public SCDevice scDevice;

	public boolean isUserOnQuit; // 用户是否手动点击后退键

	private RepeatingImageButton cloudarrow_left, cloudarrow_right, cloudarrow_up, cloudarrow_down, cloudfocus_near,
			cloudfocus_far, cloudscalefocus_near, cloudscalefocus_far; // 云台长按

	private ImageButton cloudspeex, cloudset;
	private SeekBar ptzspeexBar; // 云台速度sb

	/**
	 * Built once in initPTZDialog; PTZspeexDialog calls isShowing on it, so the PTZ toolbar item
	 * must have been clicked before the speed button is used.
	 */
	private Dialog ptzspeexDialog; // 云台速度对话框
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

    /**
     * One Timer thread for the relay-stop tasks scheduled in startRelayTimerTask; onDestroy
     * cancels it, after which nothing more can be scheduled on it.
     */
    private Timer relayStopTimer = new Timer();

    private final int FLING_MIN_DISTANCE = 5;

    public final int PLAY_PREVIOUS = 0, PLAY_NEXT = 1;

    // 方向键窗口
    /**
     * Static flags are shared by all instances and keep their value after the activity is
     * destroyed.
     * These are static and shared across instances. isLiveToStop starts true and isShowPTZTool
     * starts false until something assigns them.
     * Static, so the PTZ tool state outlives a single activity instance.
     */
    public static boolean isShowPTZTool = false;

    /**
     * Cleared by getAllChannel and getOneChannel, set back by onActivityResult and onCreate, and
     * cleared again by onDestroy; onStop saves and stops streams only while it is true.
     */
    public static boolean isLiveToStop = true;

    /**
     * Tile index within the visible page, computed in itemPositionClick as position minus
     * currPageIndex; resetPlayTypeInVideo passes it as the view extra so onActivityResult rebuilds
     * the absolute slot by adding currPageIndex back.
     */
    private int focusView = 0;

    /** 每页显示的视频个数 */
    private int showViews = 4;

    /**
     * Recomputed as ceil(32 / showViews) on every mode change: 4 views give 8 pages, 6 give 6, 8
     * give 4, 9 give 4 and 16 give 2, so totalViews is at most 36 (6 × 6 or 4 × 9) and never runs
     * past the 36 slots.
     */
    private int pages = 8;

    /** video view total */
    private int totalViews = pages * showViews;

    /**
     * Selection before the last tap; setSelectedVideoViewsBGColor restores its background and
     * itemPositionClick mutes its stream.
     */
    private int oldCurrPosition = 0;

    /** 当前焦点位置 */
    private int currPosition = 0;

    /** 当前显示第几页 */
    private int currPageIndex = 0;

    /**
     * Thirty-six slots filled in onCreate and shared with each MultiViewLayout. currPosition
     * indexes it directly, and currPageIndex holds the first slot of the visible page, so page 2
     * in 4-view mode starts at slot 8; code that divides currPageIndex by showViews treats the
     * quotient as the page number.
     */
    private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

    /**
     * Keeps mLiveVideoViewerManager registered with mDataUpdater exactly once; onResume and
     * onActivityResult register when false, onStop unregisters and clears it.
     */
    private boolean isRegister = false;

    /**
     * Set by playVideoByNotification for a push intent; onResume then skips posting the restore
     * message once, so the saved layout does not replace the notified channel, and clears it.
     */
    private boolean isPush = false;

    /**
     * Set through messages 119 and 120; message 101 uses it to choose the full-screen mode switch,
     * and itemPositionClick uses it to move the PTZ arrows with focus.
     */
    private boolean isFullScreen = false;

    /**
     * 是否打开声音
     */
    private boolean isOpenAudio = false;

    /**
     * Tracks the visibility of mPlayTypeWindow; only showPlayTypeWindowVisible changes it besides
     * onConfigurationChanged, which resets it with the layout reload.
     */
    private boolean isShowPlayTypeWindow = false;

    /**
     * Updated by the global layout listener registered in initPortView on each layout pass of the
     * pager container.
     */
    int mViewPageWidthPort = 0, mViewPageHeightPort = 0;// 竖屏实时预览的宽和高

    /**
     * Taken from the display metrics in initLandView rather than from a measured view.
     */
    int mViewPageWidthLand = 0, mViewPageHeightLand = 0;// 横屏实时预览的宽和高

    /**
     * Touch-down time of a tile's plus button; a release within 2000 ms opens the single-channel
     * picker, and it is reset to 0 on release.
     */
    long clicktime = 0L;

    /**
     * On touch-down the event is moved to the button's screen position (shifted up by the head bar
     * in portrait) and handed to the visible page layout, so the page selects the tile under the
     * button. Returning false leaves the button's own handling in place.
     */
    View.OnTouchListener onLivePlusImageBtnTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                clicktime = System.currentTimeMillis();
                int[] location = new int[2];
                view.getLocationOnScreen(location);
                int x = location[0];
                // in portrait the head bar sits above the pager, so shift the touch point up
                int y = isOrientationPort() ? location[1] - mHead.getMeasuredHeight() : location[1];
                MultiViewLayout layout = pageViews.get(liveViewPager.getCurrentItem());
                // Tells the page layout that this touch came from the plus button rather than from
                // the tile itself.
                layout.isClickPlusImageBtn = true;
                event.setLocation(x, y);
                layout.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // a short press opens the channel chooser
                if (System.currentTimeMillis() - clicktime < 2000L) {
                    getOneChannel();
                }
                clicktime = 0L;
            }
            return false;
        }
    };

    /**
     * Filled by initPlayTool in a fixed order (go-back, list, mode, record, snapshot, play type,
     * sound, PTZ, stop, stop-all); the arrow handlers page through it by index.
     */
    private List<LinearLayout> toolLayoutsList = new ArrayList<LinearLayout>();

    /**
     * Shared by the toolbar items and dispatched on view id; each click first restarts the icon
     * auto-hide delay in mLayoutEffectManager.
     */
    View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mLayoutEffectManager.delayTimeAndHideIcon(view);
            int id = view.getId();
            if (id == R.id.liveplaystop_layout) {
                // Single stop toggles the focused slot: a live slot is stopped but keeps its
                // channel (isReset false) and is flagged as stopped; a slot that was played but is
                // not live is restarted on its tile.
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                if (data.isUsed()) {
                    stopLivePlay(currPosition, false);
                    data.setStop(true);
                    liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
                } else if (data.isPlayed()) {
                    // playVideo takes a tile index, so the absolute slot is converted back and
                    // only replayed when it lies on the visible page.
                    int viewIndex = currPosition - currPageIndex;
                    if (viewIndex >= 0 && viewIndex < showViews) {
                        playVideo(data.getDeviceName(), data.getChannel(), viewIndex);
                        liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
                    }
                }
                if (checkCurrPageVideoViewIsPause()) {
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
                } else {
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
                }
            } else if (id == R.id.liveplayallstop_layout) {
                // Stop-all works on the visible page's state: if nothing there is paused, every
                // slot is stopped and flagged; otherwise every played-and-stopped slot is
                // unflagged, but only those on the visible page restart now and the rest restart
                // when their page is swiped to.
                if (!checkCurrPageVideoViewIsPause()) {
                    stopAllLivePlay(false);
                    int size = mPlayVideoDataList.size();
                    for (int i = 0; i < size; i++) {
                        mPlayVideoDataList.get(i).setStop(true);
                    }
                    // True when any slot has ever been played, which selects the replay icon after
                    // stopping.
                    if (checkAllVideoViewIsPlayed()) {
                        liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
                    } else {
                        liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
                    }
                } else {
                    int size = mPlayVideoDataList.size();
                    for (int i = 0; i < size; i++) {
                        PlayVideoData data = mPlayVideoDataList.get(i);
                        int viewIndex = i - currPageIndex;
                        if (data.isPlayed() && data.isStop()) {
                            data.setStop(false);
                            if (viewIndex >= 0 && viewIndex < showViews) {
                                playVideo(data.getDeviceName(), data.getChannel(), viewIndex);
                            }
                        }
                    }
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
                }
                // The single-stop icon is synced to the focused slot after either stop-all branch.
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                if (data.isPlayed() && data.isStop()) {
                    liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
                } else {
                    liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
                }
            } else if (id == R.id.liveplayscreenshot_layout) {
                doSnapshot(view);
            } else if (id == R.id.liveplaysrecord_layout) {
                doPlayLiveRecord(view);
            } else if (id == R.id.liveplaylist_layout) {
                getAllChannel();
            } else if (id == R.id.liveplaycloud_layout || id == R.id.liveplaycloud_layout_land) {
                // The controller, speed dialog and repeat listener are built once; initCloudButton
                // runs on every click because rotation reloads the layout and the new buttons must
                // be bound again.
                if (!isPTZDialogInit) {
                    isPTZDialogInit = true;
                    initPTZDialog();
                }
                if (!isPTZToolInit) {
                    isPTZToolInit = true;
                    ptzCloudListener = new PTZCloudListener();
                }
                initCloudButton();
                handlePTZ();
                // The flag flips after handlePTZ, so handlePTZ sees the state before the click and
                // treats true as the hide case.
                isShowPTZTool = !isShowPTZTool;
            } else if (id == R.id.viewsmode_layout) {
                // Created with the full display size and kept until dismissPopupWindow nulls it on
                // stop, back or rotation, so the next click rebuilds it for the current size.
                if (mModePopupWindow == null) {
                    DisplayMetrics metrics = new DisplayMetrics();
                    getWindowManager().getDefaultDisplay().getMetrics(metrics);
                    int widthPixels = metrics.widthPixels;
                    int heightPixels = metrics.heightPixels;
                    mModePopupWindow = new ModePopupWindow(getApplicationContext(), mLiveHandler,
                            widthPixels, heightPixels);
                }
                if (mModePopupWindow.isShowing()) {
                    mModePopupWindow.dismiss();
                } else {
                    // Opening the mode popup closes the quality window and the PTZ panel so only
                    // one overlay is open at a time.
                    if (isShowPlayTypeWindow) {
                        showPlayTypeWindowVisible(false);
                    }
                    if (isShowPTZTool) {
                        if (mCloudLayout != null) {
                            mCloudLayout.setVisibility(View.GONE);
                            dismissPTZ();
                        }
                        isShowPTZTool = false;
                    }
                    mModePopupWindow.showWindow(view);
                }
            } else if (id == R.id.playtype_layout) {
                // The quality window opens only for a live slot, and its highlight is first synced
                // with that slot's stream type.
                if (!isShowPlayTypeWindow) {
                    PlayVideoData data = mPlayVideoDataList.get(currPosition);
                    if (data.isUsed()) {
                        resetPlayTypeView(data);
                        dismissOtherWindowShowPlayTypeWindow(false);
                    }
                } else {
                    showPlayTypeWindowVisible(false);
                }
            } else if (id == R.id.favorite_layout) {
                progressActionFavorite();
            } else if (id == R.id.device_arrow_left_btn) {
                // The portrait toolbar is paged: page one holds items 1–7 of toolLayoutsList (item
                // 0, go-back, is left out) plus the right arrow, page two the left arrow and items
                // 8 onward.
                if (mModePopupWindow != null) {
                    mModePopupWindow.dismiss();
                }
                if (isShowPlayTypeWindow) {
                    showPlayTypeWindowVisible(false);
                }
                mLiveTooLBarLayout.removeAllViews();
                int size = toolLayoutsList.size();
                if (size > 7) {
                    for (int i = 1; i < 8; i++) {
                        LinearLayout layout = toolLayoutsList.get(i);
                        layout.setVisibility(View.VISIBLE);
                        mLiveTooLBarLayout.addView(layout);
                    }
                }
                // With exactly 8 items page one already holds everything but go-back, so the right
                // arrow is left out.
                if (size != 8) {
                    toolArrowRightBtn.setVisibility(View.VISIBLE);
                    mLiveTooLBarLayout.addView(toolArrowRightBtn);
                }
            } else if (id == R.id.device_arrow_right_btn) {
                if (isShowPlayTypeWindow) {
                    showPlayTypeWindowVisible(false);
                }
                if (mModePopupWindow != null) {
                    mModePopupWindow.dismiss();
                }
                if (isShowPTZTool) {
                    if (mCloudLayout != null) {
                        mCloudLayout.setVisibility(View.GONE);
                        dismissPTZ();
                    }
                    isShowPTZTool = false;
                }
                // The second page starts with the left arrow, then the items from index 8.
                mLiveTooLBarLayout.removeAllViews();
                toolArrowLeftBtn.setVisibility(View.VISIBLE);
                mLiveTooLBarLayout.addView(toolArrowLeftBtn);
                int size = toolLayoutsList.size();
                if (size > 7) {
                    for (int i = 8; i < size; i++) {
                        LinearLayout layout = toolLayoutsList.get(i);
                        layout.setVisibility(View.VISIBLE);
                        mLiveTooLBarLayout.addView(layout);
                    }
                    // pad the second page with invisible items so the bar keeps its layout
                    int extra = size - 8;
                    if (extra > 0) {
                        // Padding example with 10 items: extra is 2, so items 1–5 are added
                        // invisible, giving the left arrow, 2 visible items and 5 blanks, the same
                        // 8 children as page one's 7 items plus arrow.
                        for (int i = 1; i < 8 - extra; i++) {
                            LinearLayout layout = toolLayoutsList.get(i);
                            layout.setVisibility(View.INVISIBLE);
                            mLiveTooLBarLayout.addView(layout);
                        }
                    }
                }
            } else if (id == R.id.liveplaysound_layout) {
                // The audio flag is global, but only the focused slot is unmuted;
                // itemPositionClick mutes the previous slot whenever focus moves.
                if (isOpenAudio) {
                    liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
                    isOpenAudio = false;
                } else {
                    liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
                    isOpenAudio = true;
                }
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                if (data != null && data.isUsed()) {
                    // -1 mutes, 0 unmutes
                    int mute = !isOpenAudio ? -1 : 0;
                    scDevice.liveMute(data.getDvrId(), data.getChannel(), mute);
                }
            } else if (id == R.id.goback_layout) {
                onBackPressed();
            }
        }
    };

    /**
     * When true, the next onResume skips playVideoByNotification once and clears it.
     */
    boolean isPlayFromNotification = false;

    /**
     * Tile count the pages were last built for; compared with showViews to decide whether pages
     * are rebuilt and parked streams replayed.
     */
    int oldShowViews = 4;

    /**
     * Filled with 16 buttons by PlaySnapshotPopupWindow.initViews, which runs once because the
     * popup is created only when null; resetSnapshotTool shows the first showViews of them.
     */
    private List<ImageButton> snapshotList = new ArrayList<ImageButton>();

    private List<LinearLayout> recordList = new ArrayList<LinearLayout>();

    /**
     * Filled with 16 entries by PlayRecordPopupWindow.initViews in button order; an entry's index
     * is the tile index its button serves.
     */
    private List<RecordData> recordBtnList = new ArrayList<RecordData>();

    /**
     * Entry i is the idle record icon for view i+1; onRecordViews holds the matching active icon
     * at the same index.
     * Indexed by button slot on the page, in step with recordBtnList.
     */
    private int[] notRecordViews = new int[]{R.drawable.live_record_view_a_1, R.drawable.live_record_view_a_2,
            R.drawable.live_record_view_a_3, R.drawable.live_record_view_a_4, R.drawable.live_record_view_a_5,
            R.drawable.live_record_view_a_6, R.drawable.live_record_view_a_7, R.drawable.live_record_view_a_8,
            R.drawable.live_record_view_a_9, R.drawable.live_record_view_a_10, R.drawable.live_record_view_a_11,
            R.drawable.live_record_view_a_12, R.drawable.live_record_view_a_13, R.drawable.live_record_view_a_14,
            R.drawable.live_record_view_a_15, R.drawable.live_record_view_a_16};

    private int[] onRecordViews = new int[]{R.drawable.live_record_view_a2_1, R.drawable.live_record_view_a2_2,
            R.drawable.live_record_view_a2_3, R.drawable.live_record_view_a2_4, R.drawable.live_record_view_a2_5,
            R.drawable.live_record_view_a2_6, R.drawable.live_record_view_a2_7, R.drawable.live_record_view_a2_8,
            R.drawable.live_record_view_a2_9, R.drawable.live_record_view_a2_10, R.drawable.live_record_view_a2_11,
            R.drawable.live_record_view_a2_12, R.drawable.live_record_view_a2_13, R.drawable.live_record_view_a2_14,
            R.drawable.live_record_view_a2_15, R.drawable.live_record_view_a2_16};

    private int oldPage = 0; // 记录焦点切换前一个view页的view页序

    /**
     * Speed sent with every PTZ command; changed only when the user releases the seek bar in the
     * speed dialog.
     */
    private int ptzSpeed = 50;

    /**
     * Callbacks from MultiViewLayout when a tile is tapped or the tile set shifts;
     * selectedModeAndRefreshViews and onPageSelected also call itemPositionClick directly to move
     * focus.
     */
    public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
        @Override
        public void itemPositionClick(int position) {
            // focusView is computed from currPageIndex as it stood before this call; the page
            // offset is only reread from the visible layout afterwards.
            oldCurrPosition = currPosition;
            focusView = position - currPageIndex;
            int currentItem = liveViewPager.getCurrentItem();
            MultiViewLayout layout = pageViews.get(currentItem);
            currPageIndex = layout.getCurrPageIndex();
            currPosition = position;
            setSelectedVideoViewsBGColor();
            setChannelMsg(currPosition);
            // Audio and PTZ arrows follow focus: the old slot is muted and its arrows hidden, the
            // new slot gets its mute state from isOpenAudio and its arrows when full screen.
            if (oldCurrPosition != currPosition) {
                PlayVideoData oldData = mPlayVideoDataList.get(oldCurrPosition);
                if (oldData.isUsed() && oldData.isPlayed()) {
                    if (isFullScreen && isShowPTZTool) {
                        ((VideoViewerLayout) dragGridViewAdapter.getItem(oldCurrPosition)).hidePTZArrowTool();
                    }
                    scDevice.liveMute(oldData.getDvrId(), oldData.getChannel(), -1);
                }
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                if (mPlayTypeWindow != null && isShowPlayTypeWindow) {
                    // For device type 1 the stream types run one higher than the button indexes,
                    // so stream type 2 lights button 1 (balance) and stream type 1 lights button 0
                    // (clear).
                    if (AppUtil.getDeviceType(devManager.getEyeHomeDeviceByDvrID(data.getDvrId())) == 1) {
                        setBtnTextColorByStreamType(data.getStreamType() - 1);
                    } else {
                        setBtnTextColorByStreamType(data.getStreamType());
                    }
                }
                if (data.isUsed()) {
                    if (isFullScreen && isShowPTZTool) {
                        ((VideoViewerLayout) dragGridViewAdapter.getItem(currPosition)).showPTZArrowTool();
                    }
                    int mute = !isOpenAudio ? -1 : 0;
                    scDevice.liveMute(data.getDvrId(), data.getChannel(), mute);
                }
                // Replay icon when the newly focused slot was played but is not live now.
                if (!data.isUsed() && data.isPlayed()) {
                    liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
                } else {
                    liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
                }
                if (checkCurrPageVideoViewIsPause()) {
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
                } else {
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
                }
            }
        }

        @Override
        public void itemsCountChange(int position) {
            // Only moves the selection; no background, caption or mute refresh happens here.
            currPosition = position;
        }
    };

    /**
     * Order matters: the slots must exist before initPageView gives them to the pages, and the
     * handler must exist before initDevice and initPageView pass it on.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isOrientationLand())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.live);

        // Thirty-six slots match the largest page set, 6 pages of 6 or 4 pages of 9.
        for (int i = 0; i < 36; i++) {
            PlayVideoData data = new PlayVideoData();
            mPlayVideoDataList.add(data);
        }
        initHandler();
        initDevice();
        initPageView();

        if (isOrientationPort()) {

            initPortView();
        }

        if (isOrientationLand()) {
            initLandView();
        }
        // Reset here because onDestroy of an earlier instance leaves this static false.
        isLiveToStop = true;
        // Created here but only registered with mDataUpdater in onResume or onActivityResult.
        mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);

        // Runs last because it may start playing every channel of the device named in the launch
        // extras, which needs the pages and device manager.
        isDeviceJumpToLivePlay();

    }

	/**
	 * The pager and indicator were built once in initPageView and outlive setContentView, so they
	 * are detached from the landscape containers before being added to the portrait ones.
	 */
	private void initPortView() {
		if (liveViewPager_layout_land != null) {
			liveViewPager_layout_land.removeAllViews();
		}
		if (liveViewPageIndicator_layout_land != null) {
			liveViewPageIndicator_layout_land.removeAllViews();
		}
		liveViewPager_layout = (FrameLayout) findViewById(R.id.pager_layout);
		// The listener stays registered, so the stored size follows every later layout pass.
		ViewTreeObserver vto = liveViewPager_layout.getViewTreeObserver();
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
		
		// Both popups are hidden before the toolbar is rebuilt against the new layout.
		restoreSnapshotMenuState();
		restoreRecordMenuState();
		initPlayTool();
	}

	/**
	 * Mirror of initPortView: the shared pager and indicator are moved out of the portrait
	 * containers into the landscape ones.
	 */
	private void initLandView() {
		if (liveViewPager_layout != null) {
			liveViewPager_layout.removeAllViews();
		}
		if (liveViewPageIndicator_layout_port != null) {
			liveViewPageIndicator_layout_port.removeAllViews();
		}
		liveviewMenuBottom_land = (LinearLayout) findViewById(R.id.liveview_menu_bottom_land);
		liveViewPager_layout_land = (LinearLayout) findViewById(R.id.liveview_pager_land);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Landscape size is the whole display, read from metrics instead of measured.
		mViewPageWidthLand = dm.widthPixels;
		mViewPageHeightLand = dm.heightPixels;
		liveViewPager_layout_land.addView(liveViewPager);

		liveViewPageIndicator_layout_land = (LinearLayout) findViewById(R.id.liveview_menu_indicator_land);
		liveViewPageIndicator_layout_land.addView((View) mIndicator);
		// message 124 hides the landscape tool bar
		if (mLiveHandler != null) {
			mLiveHandler.removeMessages(124);
			Message msg = mLiveHandler.obtainMessage();
			msg.what = 124;
			mLiveHandler.sendMessageDelayed(msg, 2000L);
		}

		restoreSnapshotMenuState();
		restoreRecordMenuState();
		initPlayTool();
	}

	/**
	 * Toggles the landscape bottom bar: showing it schedules message 124 to hide it again after 2
	 * s, and a tap while it is shown hides it at once.
	 */
	private void progressHideToolBar() {
		if (liveviewMenuBottom_land == null) {
			return;
		}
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
			// Sent without delay, so the bar hides on this tap.
			mLiveHandler.sendMessage(msg);
		}
	}

	/**
	 * Only the portrait layout has the head bar; back on it behaves like the system back key.
	 */
	private void initHeadListener() {
		mHead = (HeadLayout) findViewById(R.id.live_head);
		mHead.setTitle(R.string.undo,R.string.liveplaytitle,0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				LiveActivity.this.onBackPressed();
			}
		});
	}

	/**
	 * Builds the pager, the page indicator and the single DragGridViewAdapter that every page
	 * shares; the LiveViewPageAdapter constructor creates the pages themselves.
	 */
	private void initPageView() {
		pageViews = new ArrayList<MultiViewLayout>();
		dragGridViewAdapter = new DragGridViewAdapter(this,
				onLivePlusImageBtnTouchListener, mLiveHandler);

		liveViewPager = new VideoViewPager(this);
		mIndicator = new IconPageIndicator(this);

		// replace the pager's scroller to change the page scroll animation
		Field mScroller;
		// Reflection swaps ViewPager's private mScroller for a FixedScroller with an
		// accelerate-decelerate curve; if the field is missing or inaccessible the exception is
		// swallowed and the stock scroller stays.
		try {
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
		// The list is still empty here; LiveViewPageAdapter's constructor fills this same list
		// object next.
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
	 * Each collaborator is a process-wide singleton fetched once per instance; scDevice.init()
	 * runs only when this instance first obtains it.
	 */
	private void initDevice() {
		if (devManager == null) {
			devManager = DevicesManager.getInstance(this);
			// The shared device manager receives this instance's handler for its play messages.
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
	 * A launch extra "name" plays every channel of that device: the saved layout is cleared and
	 * onActivityResult is called with requestCode 4 and resultCode 4, which progressPlayVideo
	 * treats as play-all. Message 102 runs this again.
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

	/**
	 * Rebuilds the toolbar against the current layout; toolLayoutsList ends with 10 items, while
	 * favorite and the two arrows are kept outside it.
	 */
	private void initPlayTool() {
		mLiveTooLBarLayout = (LinearLayout) findViewById(R.id.live_tool_bar);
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
		int number = toolLayoutsList.size();
	
		// Portrait shows the first toolbar page, matching the left-arrow handler; landscape shows
		// all ten items with no arrows.
		if (isOrientationPort()) {
			if (number > 7) {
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

	/**
	 * Restores icons after a layout reload; the single-stop icon keeps its inflated image when the
	 * focused slot has never been played.
	 */
	private void setButtonState() {
		if (!isOpenAudio) {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_off);
		} else {
			liveplaySoundBtn.setBackgroundResource(R.drawable.sound_on);
		}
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

	/**
	 * Click target for the landscape PTZ buttons; the landscape PTZ toggle reuses the toolbar
	 * listener.
	 */
	public void onClickPass(View v) {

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
		// Quality buttons map to stream types by device type: on type 1 clear sends 1 and balance
		// 2, otherwise clear sends 0 and balance 1; fluent sends 2 in both cases. An unsupported
		// type only shows a toast and changes nothing.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PlayVideoData playVideoData = mPlayVideoDataList
						.get(currPosition);
				if (!playVideoData.isUsed()) {
					return;
				}
				int dvrID = playVideoData.getDvrId();
				EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(dvrID);
				// channelNumber holds the device type from AppUtil, not a channel count.
				int channelNumber = AppUtil.getDeviceType(device);
				if (v.getId() == R.id.live_clear_button) {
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
		// The fluent button is hidden here, so only clear and balance are offered when the window
		// opens.
		mLiveFluentButton.setVisibility(View.GONE);
		if (AppUtil.getDeviceType(eyeHomeDevice) == 1) {
			setBtnTextColorByStreamType(playVideoData.getStreamType() - 1);
		} else {
			setBtnTextColorByStreamType(playVideoData.getStreamType());
		}
	}

	/**
	 * autoHide true is used after a zoom and starts the 3 s hide task; false keeps the window open
	 * until toggled.
	 */
	protected void dismissOtherWindowShowPlayTypeWindow(boolean autoHide) {
		if (mModePopupWindow != null) {
			mModePopupWindow.dismiss();
		}
		if (isShowPTZTool) {
			if (mCloudLayout != null) {
				mCloudLayout.setVisibility(View.GONE);
				this.dismissPTZ();
			}
			isShowPTZTool = false;
		}
		if (autoHide) {
			showAutoDismisssPlayTypeWindow();
		} else {
			showPlayTypeWindowVisible(true);
		}
	}

	private void getAllChannel() {

		// Clearing the flag keeps streams running through onStop while the picker is open;
		// onActivityResult sets it back. The result comes back with requestCode 4.
		isLiveToStop = false;
		Intent intent = new Intent(this, ChannelSetActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("fetchDevice", 1);
		bundle.putInt("requestCode", 4);
		intent.putExtras(bundle);
		startActivityForResult(intent, 4);

	}


	/**
	 * Saves only while at least one slot is live, and writes nothing when no slot has ever been
	 * played.
	 */
	private void saveLiveStatus() {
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
				// Page index of the pager, read back as oldPage on restore.
				editor.putInt("currPage", liveViewPager.getCurrentItem());

				editor.commit();
			}
		}
	}

	/**
	 * One record per played slot in the form channel:deviceName:played:slot; for slot 5 showing
	 * channel 2 of cam1 this appends "2:cam1:true:5;".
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
	 * Same record format but lists only slots that are live and not user-stopped, so the third
	 * field is always false; sent to the single-channel picker as dataList.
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

	/**
	 * Rebuilds the saved mode and page, refills each saved slot and replays it, then clears the
	 * stored layout; a parse error in any record is caught and the store cleared.
	 */
	private void restoreLiveStatus() {
		SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		String datalist = sp.getString("datalist", "").trim();
		try {
			if (!"".equals(datalist)) {
				String[] alist = datalist.split(";");
				if (alist != null && alist.length > 0) {
					currPosition = sp.getInt("currPosition", 0);
					showViews = sp.getInt("showViews", 4);
					focusView = sp.getInt("focusView", 0);
					pages = sp.getInt("pages", 8);
					
					// totalViews must follow the restored mode before the pages are rebuilt.
					totalViews = showViews * pages;//更新totalViews
					
					// Pages are rebuilt only when the saved tile count differs from the one
					// already built.
					if (oldShowViews != showViews) {
						if (mLiveViewPageAdapter != null) {
							mLiveViewPageAdapter.resetViewPage(showViews);
						}
					}
					mIndicator.notifyDataSetChanged();
					oldShowViews = showViews;

					oldPage = sp.getInt("currPage", 0);
					if (pageViews == null) {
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
							// The fourth field is the absolute slot. playVideo receives slot minus
							// currPageIndex and ignores anything outside the visible page, so only
							// those tiles start now while the other slots keep played and
							// unstopped data and start when their page is swiped to.
							PlayVideoData playVideoData = mPlayVideoDataList.get(Integer.valueOf(indexDataList[3]));
							playVideoData.setChannel(Integer.valueOf(indexDataList[0]));
							playVideoData.setDeviceName(indexDataList[1]);
							playVideoData.setPlayed(Boolean.valueOf(indexDataList[2]));
							playVideoData.setPosition(Integer.valueOf(indexDataList[3]));
							playVideoData.setStop(false);

							devManager.getEyeHomeDeviceByDevName(playVideoData.getDeviceName());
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

	/**
	 * Empties the "live" store so no layout is replayed on the next resume.
	 */
	private void cleanSharedPreferences() {
		SharedPreferences sp = getSharedPreferences("live", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * Turns a tile index into the request onActivityResult expects: requestCode 3 with resultCode
	 * 2 reaches the single-channel path, which plays into slot position + currPageIndex and stops
	 * any other slot already showing that channel.
	 */
	private void playVideo(String deviceName, int channel, int position) {
		if (position < 0 || position >= showViews) {
			return;
		}
		
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("devicename", deviceName);
		bundle.putInt("channel", channel);
		bundle.putInt("view", position);
		data.putExtras(bundle);
		onActivityResult(3, 2, data);
	}

	/**
	 * Handles a push intent: the push extra is removed so a later onResume does not replay it,
	 * tile 0 of page 0 is focused and the channel is played there, then matching notifications are
	 * cancelled.
	 */
	private void playVideoByNotification(Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// 接收到的通知消息，自动播放视频
			isPush = bundle.getBoolean("push", false);
			if (isPush) {
				intent.removeExtra("push");
				int alarmIndex = bundle.getInt("alarmindex", -1);
				liveViewPager.setCurrentItem(0);
				MultiViewLayout page = pageViews.get(0);
				page.videoViewClick(0);

				Intent data = new Intent();
				Bundle data_bundle = new Bundle();
				String devName = bundle.getString("devicename");
				data_bundle.putString("devicename", devName);
				int channel = bundle.getInt("channel");
				// getInt returns 0 when the channel extra is missing, so only an explicit negative
				// channel takes the play-all branch.
				if (channel >= 0) {
					data_bundle.putInt("channel", channel);
					data_bundle.putInt("view", 0);
					data.putExtras(data_bundle);
					onActivityResult(3, 2, data);
					if (mLiveHandler != null) {
						Message message = mLiveHandler.obtainMessage();
						message.what = 126;
						mLiveHandler.sendMessageDelayed(message, 500);
					}
				} else {
					data.putExtras(data_bundle);
					onActivityResult(4, 4, data);
				}
				// Cancels each stored notification for this device and channel, using the device
				// name as tag and the stored alarm index as id.
				if (alarmIndex != -1) {
					for (NotificationService.NotificationInfo nInfo : NotificationService.mNotificationInfoList) {
						if (nInfo.deviceName.equals(devName) && nInfo.channel == channel) {
							NotificationManager nMgr = (NotificationManager) getSystemService(android.app.Service.NOTIFICATION_SERVICE);
							nMgr.cancel(devName, nInfo.alarmIndex);
						}
					}
				}

			}
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// getIntent() keeps returning the launch intent, so a new intent is handled here directly.
		playVideoByNotification(intent);
		super.onNewIntent(intent);
	}

	@Override
	protected void onStop() {
		isOnLive = false;
		if (isLiveToStop) {
			// Saving must come before stopAllLivePlay(true), which clears the channel, device and
			// played flags that saveLiveStatus reads.
			saveLiveStatus();

			stopAllLivePlay(true);

			setAllVideoViewsToNormalScreen();
		}
		dismissPTZ();
		mDataUpdater.unRegisterObserver(mLiveVideoViewerManager);
		isRegister = false;
		dismissPopupWindow();
		super.onStop();
	}


	/**
	 * Hides the PTZ panel and arrows but leaves isShowPTZTool unchanged; callers clear the flag
	 * themselves.
	 */
	private void dismissPTZ() {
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
			// In landscape the normal tool bar comes back and the landscape PTZ bar is hidden.
			if (isShowPTZTool) {
				findViewById(R.id.livetool).setVisibility(View.VISIBLE);
				findViewById(R.id.livetool_land).setVisibility(View.GONE);

				MultiViewLayout pageView = pageViews.get(liveViewPager.getCurrentItem());
				VideoViewerLayout videoViewerLayout = pageView.obtainView(currPosition);
				videoViewerLayout.hidePTZArrowTool();
			}
		}

	}

	/**
	 * Registers the viewer manager, handles a launch notification, and unless a push was just
	 * handled posts message 123 after 100 ms so restoreLiveStatus replays the saved layout.
	 */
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

		// isPush blocks the restore for this resume only and is cleared here.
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

	/**
	 * Central play entry, also called directly with synthetic codes. resultCode picks the mode in
	 * progressPlayVideo (4 plays every channel of the device, 2 one channel) and requestCode picks
	 * the slot (3 the given view, 4 the given view without stopping duplicates, anything else the
	 * focused slot); the view extra is a tile index, so currPageIndex is added.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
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
		// Set on every call, which ends the keep-running state started by the channel pickers.
		isLiveToStop = true;
		// A cancelled picker returns null data; only the registration and PTZ reset above apply
		// then.
		if (data == null) {
			return;
		}
		Bundle data_bundle = data.getExtras();
		boolean isFavorite = data_bundle.getBoolean("isFavorite");
		String devName = data_bundle.getString("devicename");
		int channel = data_bundle.getInt("channel");
		int playType = data_bundle.getInt("playtype", -1);
		int position = data_bundle.getInt("view") + currPageIndex;
		if (isFavorite) {
			progressFavoriteListPlay();
		} else {
			progressPlayVideo(playType, devName, requestCode, resultCode, position, channel);
		}

		// After the request, the focused tile's PTZ arrows and the stop-all icon are brought in
		// line with the new state.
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
		if (checkCurrPageVideoViewIsPause()) {
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
		} else {
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
		}
	}

	/**
	 * Nulling it makes the next mode click rebuild the popup with the current display size.
	 */
	private void dismissPopupWindow() {
		if (mModePopupWindow != null) {
			mModePopupWindow.dismiss();
			mModePopupWindow = null;
		}
	}

	/**
	 * All three buttons are reset to the default colour, then index 0 (clear), 1 (balance) or 2
	 * (fluent) is highlighted; any other value, such as -1 from a type-1 device on stream 0,
	 * leaves none highlighted.
	 */
	public void setBtnTextColorByStreamType(int tag) {
		mLiveClearButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_def));
		mLiveBalanceButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_def));
		mLiveFluentButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_def));
		if (tag == 0) {
			mLiveClearButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_sel));
		} else if (tag == 1) {
			mLiveBalanceButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_sel));
		} else if (tag == 2) {
			mLiveFluentButton.setContentTextColor(getResources().getColor(R.color.live_type_btn_sel));
		}

	}

	/**
	 * Each call starts a new 3 s task whose onPostExecute hides the window.
	 */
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
			// cancel(true) interrupts the task's sleep, and a cancelled AsyncTask does not deliver
			// onPostExecute, so the delayed hide is dropped.
			if (timeAsynTask != null && !timeAsynTask.isCancelled()) {
				timeAsynTask.cancel(true);
			}
		}
	}

	/**
	 * Toggles the focused live slot in the favorites table; messages 132 and 149 show the added or
	 * removed toast.
	 */
	private void progressActionFavorite() {
		PlayVideoData pvData = mPlayVideoDataList.get(currPosition);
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

	/**
	 * Runs before isShowPTZTool flips: in landscape true means the bar is closing, so livetool
	 * comes back and livetool_land is hidden, and false does the reverse.
	 */
	protected void handlePTZ() {
		if (isOrientationPort()) {
			doPlayLiveCloud();
		}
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
	 * True when some slot was played before but is not live now, meaning something can be
	 * replayed.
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

	/**
	 * Looks only at the visible page, slots currPageIndex to currPageIndex + showViews - 1 (page 3
	 * of 9-view mode covers 27–35), and returns false if that range runs past the list.
	 */
	private boolean checkCurrPageVideoViewIsPause() {
		int size = mPlayVideoDataList.size();
		int end = currPageIndex + showViews;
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
		// The zoom and focus buttons are bound without a null check, unlike the arrows.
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
		// Lists the channels currently live so the picker can show them; the result returns with
		// requestCode 2, which fills the focused slot.
		bundle.putString("dataList", getAllStopInfo());
		intent.putExtras(bundle);
		startActivityForResult(intent, 2);

	}

	/**
	 * Parameters arrive from onActivityResult as stream type, device name, requestCode,
	 * resultCode, absolute slot and channel. Nothing happens for an unknown device or a user whose
	 * rights forbid preview.
	 */
	private void progressPlayVideo(int oldStreamType, String deviceNameForPlay, int currentPlayVideoState, int optPlayType, int channelNO, int mPlayChannelNo) {
		// 负责处理播放列表参数
		EyeHomeDevice localDevice = devManager
				.getEyeHomeDeviceByDevName(deviceNameForPlay);
		if (localDevice == null)
			return;
		if (localDevice.getLoginRsp() == null) {
			// Copies the login response from SCDevice when the device has none cached.
			localDevice.setLoginRsp(devManager.scDevice.getLoginRsp(localDevice.getDvrId()));
		}

		UserRightParam usrRight = localDevice.getUsrRight();
		if (usrRight != null) {
			if (usrRight.UserPreview == 0) {
				toastUserAuthorized();
				return;
			}
		}

		// Play-all sizing example: an 8-channel device gives 9 tiles, 4 pages and 36 slots, slots
		// 8–35 are cleared and channels 0–7 start. A 20-channel device gives 16 tiles and 2 pages;
		// channels 16–19 are filled but not started and begin when page 2 is swiped to.
		if (optPlayType == 4) { // 播放设备的所有通道
			int channelCount = localDevice.getChannelNum();

			oldPage = 0;
			showViews = getPageViews(channelCount); // 视频路数
			oldShowViews = showViews;
			pages = (int) Math.ceil(32.0F / showViews);
			totalViews = showViews * pages;
			currPageIndex = 0; // 第一页面

			setAllVideoViewsToNormalScreen();
			mLiveViewPageAdapter.resetViewPage(showViews);
			mLiveViewPageAdapter.notifyDataSetChanged();// 刷新
			mIndicator.notifyDataSetChanged();// 刷新
			if (liveViewPager.getCurrentItem() != 0)
				liveViewPager.setCurrentItem(0);

			int tempchannelCount = channelCount > totalViews ? totalViews
					: channelCount;
			int playCount = tempchannelCount < showViews ? tempchannelCount
					: showViews;

			// Slots past the device's channels are cleared without the loading animation.
			for (int i = tempchannelCount; i < totalViews; i++) {
				stopPreVideoView(i, false);
			}

			// Here slot i always shows channel i.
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
			// requestCode 3 plays into the given slot and stops duplicates, 4 plays into it
			// without stopping duplicates, and any other code plays into the focused slot.
			if (currentPlayVideoState == 3) {
				playVideoAfterStopPreVideo(channelNO, deviceNameForPlay, mPlayChannelNo, true, true, oldStreamType);
			} else if (currentPlayVideoState == 4) {
				playVideoAfterStopPreVideo(channelNO, deviceNameForPlay, mPlayChannelNo, true, false, oldStreamType);
			} else {

				playVideoAfterStopPreVideo(currPosition, deviceNameForPlay,
						mPlayChannelNo, true, true, oldStreamType);
				// channelNO is reused as the slot index so the single-stop icon is reset only when
				// the focused slot was replaced.
				channelNO = currPosition;
			}
			liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
			if (channelNO == currPosition) {
				liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
			}

		}
	}

	/**
	 * Same sizing as play-all but with the saved favorites, each started on stream type 1; the
	 * loop stops at the first favorite whose device is unknown or lacks preview rights, leaving
	 * the later ones unplayed.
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
		// Stops only the first other slot showing this device and channel, comparing device names
		// without case; that slot is cleared (isLoading false) and loses its channel.
		int listSize = mPlayVideoDataList.size();
		for (int i = 0; i < listSize; i++) {

			PlayVideoData playVideoData = mPlayVideoDataList.get(i);
			int channelNo = playVideoData.getChannel();
			String deviceName = playVideoData.getDeviceName();
			if (channelNo == channelNOForPlay
					&& deviceName.equalsIgnoreCase(deviceNameForPlay)) {
				stopPreVideoView(i, false);// 输出位置参数
				break;
			}
		}
	}

	/**
	 * Runs on a worker thread from playVideoAfterStopPreVideo. For a main tile it marks the slot
	 * used, posts 127 to refresh the caption, polls until the device is logged in, checks rights,
	 * picks a stream and calls liveStart; a non-main tile only records the device id.
	 */
	private void handleLiveStart(String deviceNameForPlay, int channelNOForPlay, int view, boolean usedState, int oldStreamType) {
		EyeHomeDevice localDevice = devManager.getEyeHomeDeviceByDevName(deviceNameForPlay);
		LoginRsp loginRsp = localDevice.getLoginRsp();
		int deviceType = -1;
		if (loginRsp != null)
			deviceType = AppUtil.getDeviceType(localDevice);
		int dvrId = localDevice.getDvrId();
		// The result flag is cleared so processPlayVideoViewSuccessful treats the next frame as
		// the first.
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
		// Polls every 500 ms until login; device types 6 and 1 also wait for a non-empty channel
		// status list. If the slot is stopped meanwhile (used false) the wait ends and nothing
		// starts.
		if (usedState) {
			while (true) {
				// 如果登录成功继续往下执行
				if (localDevice.isLogined() == true) {
					if (deviceType == -1) {
						deviceType = AppUtil.getDeviceType(localDevice);
					}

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

		// Stops here when rights were never obtained, and hides the tile and frees the slot when
		// the user may not preview this channel.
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
			// -1 means no stream was chosen by the caller, so getDefaultSupportStream picks one.
			int streamType = oldStreamType;
			if (oldStreamType == -1)
				streamType = getDefaultSupportStream(localDevice, channelNOForPlay);
			scDevice.liveStart(dvrId, channelNOForPlay, streamType, playVideoData.getFlag());
			playVideoData.setStreamType(streamType);
			// Only the focused slot gets the audio state; other tiles stay muted.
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
	 * Fetches rights once per device, retrying every 500 ms until the counter reaches 10 or the
	 * slot is stopped. A right with UserPreview 0 hides the tile and frees the slot; running out
	 * of retries posts 128, which toasts a connection failure and fully resets the slot.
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

	/**
	 * A single handler per activity; initDevice and initPageView must see it already created.
	 */
	private void initHandler() {
		if (mLiveHandler == null) {
			mLiveHandler = new ProcessHandler(this);
		}

	}

	/**
	 * Message 150: restarts slot preStopPlayIndex with its stream type if it was playing and not
	 * user-stopped, using the 3/2 path so it lands on that slot, and stops slot currentPosition
	 * without reset if it is live.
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

	/**
	 * Message 125: fully resets each live slot of this device before the handler logs the device
	 * out.
	 */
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

		// Resizes every page except the one holding currPageIndex: in 4-view mode with
		// currPageIndex 8, page 2 is skipped.
		isFullScreen = isFullScreenTemp;
		for (int ii = 0; ii < pages; ii++) {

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
		// After a zoom on a live slot, the mode popup closes and the quality window opens with its
		// 3 s auto-hide.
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
	 * Only pages flagged as zoomed are resized, and their flag is cleared.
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

		// Message 15: the first frame of a start. The slot is found by device, channel and start
		// flag, and results for slots off the visible page are ignored.
		int dvrId = playVideoData.getDvrId();

		int channelNO = playVideoData.getChannel();

		long flag = playVideoData.getFlag();

		int currRealWindow = getRenderView(dvrId, channelNO, flag);

		if ((currRealWindow >= (currPageIndex))
				&& (currRealWindow < currPageIndex + showViews)) {

			if (currRealWindow < 0)
				return;

			PlayVideoData currPlayVideoData = mPlayVideoDataList
					.get(currRealWindow);
			// Runs once per start, since setPlaySuccessful(false) is reset on every stop and
			// start.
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
				// a relayed stream gets its stop timer (129)
				if (mLiveHandler != null) {
					// Message 129 checks whether this device runs over relay and starts its stop
					// timer.
					mLiveHandler.sendMessage(mLiveHandler.obtainMessage(129, currRealWindow, 0));
				}

				if (currRealWindow == currPosition) {

					if (mPlayTypeWindow != null && isShowPlayTypeWindow == true) {
						int deviceType = AppUtil.getDeviceType(devManager
								.getEyeHomeDeviceByDvrID(currPlayVideoData
										.getDvrId()));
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
	 * Returns the first slot matching device, channel and flag, or -1. The flag is the start time
	 * stamped in playVideoAfterStopPreVideo, so results of an earlier start of the same channel do
	 * not match a newer one.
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

		// isFullScreen is cleared before the loop, so every other page is reset to normal; the
		// focused stream is stopped but kept, and the mode switch replays it with the stream type
		// saved by the last quality change.
		int position = liveViewPager.getCurrentItem();
		if (position >= 0 && pageViews.size() > position) {
			MultiViewLayout currDragView = pageViews.get(position);
			isFullScreen = false;

			for (int ii = 0; ii < pages; ii++) {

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

		// Rebuilds the pages for the new tile count, stops slots beyond the new first page but
		// keeps their channels, and when the count changed replays the played-but-not-live slots
		// of the new first page.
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
		for (int i = showViews2; i < mPlayVideoDataList.size(); i++) {
			// Uses the list size, not totalViews, so every slot beyond the first page is stopped
			// whatever the old mode was.
			if (mPlayVideoDataList.get(i).isPlayed() == true) {
				int page = i / showViews2;
				stopLivePlay(i, false);
			}

		}

		// View画幅变化时重新播放
		if (oldShowViews != showViews2) {

			// Example, 4 to 9 tiles: slots 4–8 were parked off-screen after page swipes (played,
			// not live, not stopped) and now restart on the first page.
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
						// mIsOldStreamType replays with the type saved by the last quality change
						// instead of the current one.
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
		oldShowViews = showViews2;

		resetRecordTool(showViews2);
		resetSnapshotTool(showViews2);
		// Runs the tap callback for tile 0, refreshing focus, captions, mute and icons.
		onDragMultiViewListener.itemPositionClick(0); // 选中第一个窗口

	}

	



	/**
	 * Worker threads call this; message 105 clears the tile and its PTZ arrows on the main thread.
	 */
	private void toastHideVideoView(int view) {
		if (mLiveHandler != null) {
			Message lMessage = mLiveHandler.obtainMessage();
			lMessage.what = 105;
			lMessage.arg1 = view;
			mLiveHandler.sendMessage(lMessage);
		}
	}

	/**
	 * Toasts go through the handler (106 and 107) because the callers include worker threads.
	 */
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

	/**
	 * Scans slots 0 to 3 only, matching by the device name stored on the device record.
	 */
	public boolean getUsedDeviceChannel(String deviceName, int channel) {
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
	 * Returns null when the SCDevice call reports a negative result or when scDevice is not set.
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

	/**
	 * Starts the stop timer only for devices with login type 1 currently connected through P2P
	 * relay, and only one per ddns id. When it fires it posts 108, which stops each slot of that
	 * ddns id and drops the task.
	 */
	private void startRelayTimerTask(int view) {
		PlayVideoData currPlayVideo = mPlayVideoDataList.get(view);
		if(currPlayVideo == null){ return; }
		EyeHomeDevice localDevice = devManager.getEyeHomeDeviceByDvrID(currPlayVideo.getDvrId());
		if(localDevice == null){ return; }
		
		if (localDevice.getLoginType() == 1
				&& localDevice.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay
				.getValue()) { // 当前视频连接方式为转发 启动定时任务
			// 定义任务
			if(timerTaskManager.isTimerTaskExist(localDevice.getDdnsid())){
				return;
			}
			// The task runs on the Timer thread, so it only posts a message instead of stopping
			// streams itself.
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

			relayStopTimer.schedule(task, 600000L); // 定时10分钟停止视频
			timerTaskManager.insertTimerTask(task); // 插入定时任务
			Toast.makeText(LiveActivity.this, R.string.relay_mode_connection,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * An empty or null id is ignored.
	 */
	private void stopRelayTimerTask(String ddnsid) {
		if (ddnsid != null && !"".equals(ddnsid)) {
			timerTaskManager.removeTimerTask(ddnsid);
		}
	}

	private void stopAllRelayTimerTask() {
		timerTaskManager.clearTimerTask();
	}

	/**
	 * Fully resets each live slot within totalViews whose device has this ddns id, matched without
	 * case.
	 */
	private void stopLivePlay(String ddnsid) {
		if (scDevice != null) {
			for (int view = 0; view  < totalViews; view++) {
				PlayVideoData currPlayVideoData = mPlayVideoDataList.get(view);
				if (currPlayVideoData.isUsed()) {
					EyeHomeDevice localDevice = devManager.getEyeHomeDeviceByDvrID(currPlayVideoData.getDvrId());
					if (ddnsid.equalsIgnoreCase(localDevice.getDdnsid())) {
						stopLivePlay(view, true);
					}
				}
			}
		}
	}


	/**
	 * Stops one slot that is live or loading: recording ends, liveStop is called, the tile is
	 * cleared and the relay timer is dropped when no other live slot uses the same ddns id.
	 * isReset false keeps channel, device and played so the slot can be replayed; true wipes them.
	 */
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

				// Recording must end before the slot is marked unused, because changeRecordState
				// ignores slots that are not used.
				if(data.isRecording()) {
					changeRecordState(position);
				}
				scDevice.liveStop(dvrId ,channelId);
				removeLiveAnimAndView(position,0);
				EyeHomeDevice ehDevice = devManager.getEyeHomeDeviceByDvrID(data.getDvrId());
				// stop web relay timer task
				if(ehDevice.isUseDDNSid()) {
					String ddnsId = ehDevice.getDdnsid();
					int viewCount = 0;
					// Example: two tiles on the same relay device; stopping one finds a count of 1
					// and the timer stays.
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
					// The device's cached rights are dropped so the next start fetches them again.
					ehDevice.setUsrRight(null);
					data.setDvrId(-1);
					data.setPlayed(false);
					data.setStreamType(-1);
				}
			}
		}

		// Also wipes a slot that was not live, for example one parked off-screen.
		if(isReset) {
			data.setUsed(false);
			data.setChannel(-1);
			data.setDvrId(-1);
			data.setPlayed(false);
			data.setStreamType(-1);
		}

		// Any stop closes the portrait PTZ panel.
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

	/**
	 * Stops every slot, then clears the tiles of slots 0 to totalViews - 1.
	 */
	private void stopAllLivePlay(boolean isOnExist) {
		stopAllLiveVideoViews(isOnExist);
		removeLiveAnimAndView(0,totalViews);
	}

	/**
	 * Cancels every relay timer, then ends recordings in a separate pass before any liveStop,
	 * since changeRecordState only acts on used slots. isOnExist true also forgets channel, device
	 * and the played flag.
	 */
	private void stopAllLiveVideoViews(boolean isOnExist) {
		if(msgText != null) {
			msgText.setText("");
		}
		stopAllRelayTimerTask();
		int size = mPlayVideoDataList.size();
		if(scDevice != null) {
			for (int i = 0; i < size; i++) {
				PlayVideoData data = mPlayVideoDataList.get(i);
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

	/**
	 * Common start path: clear the slot, optionally stop another slot showing the same channel,
	 * fill the slot with a fresh start flag, then run handleLiveStart on a new thread because it
	 * blocks while waiting for login.
	 */
	private void playVideoAfterStopPreVideo(final int position,final String dvrName, final int channelId, final boolean isMain,
			boolean isChange,final int streamType) {
		// Clearing first sets this slot's channel to -1, so the duplicate check below cannot match
		// the slot being filled.
		stopPreVideoView(position,isMain);
		if(isChange) {
			checkAndStopSameVideoView(dvrName, channelId);
		}
		PlayVideoData data = mPlayVideoDataList.get(position);
		data.setChannel(channelId);
		data.setDeviceName(dvrName);
		data.setPlayed(true);
		data.setStop(false);
		// The start time becomes the flag that getRenderView matches against incoming frames.
		data.setFlag(System.currentTimeMillis());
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
		// Clears a slot before reuse. isLoading true shows the loading picture and leaves the slot
		// loading and played so the new start is counted; false shows the stopped picture and
		// marks it not played. Channel and device become -1 and stop is set for the caller to
		// overwrite.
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
				// Audio is muted before liveStop only for the focused slot, the only one that can
				// be unmuted.
				if(currPosition == pos) {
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
		data.setUsed(false);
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

	/**
	 * len > 0 puts the loading picture on adapter items 0 to showViews - 1; otherwise only slot
	 * pos, accepted within 0–35. Message 16 uses the single form.
	 */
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

	/**
	 * len > 0 clears slots 0 to len - 1; otherwise only slot pos.
	 */
	private void removeLiveAnimAndView(int pos,int len) {
		if (len > 0) {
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

	/**
	 * Message 109: a frame is drawn only while the activity is visible, the slot is on the visible
	 * page, live, and has had its first frame.
	 */
	public void startRender(PlayVideoData playVideoData) {
		if (!isOnLive) {
			return;
		}
		if (playVideoData != null) {
			int position = getRenderView(playVideoData.getDvrId(), playVideoData.getChannel(), playVideoData.getFlag());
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
		// Opens the snapshot popup sized to the current mode, closing the PTZ panel and the record
		// popup; a second click while it is open only resizes it.
		if(msgText != null && !msgText.isShown()) {
			msgText.setVisibility(View.VISIBLE);
		}

		if(mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow  = new PlaySnapshotPopupWindow(getApplicationContext());
		}

		resetSnapshotTool(showViews);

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

	/**
	 * Shows one button row for 4 tiles, two for 6 or 8, three for 9 and four for 16; for 6 tiles
	 * buttons 1–6 are visible and 7–16 invisible rather than gone.
	 */
	private void resetSnapshotTool(int currPageViews) {
		if(mPlaySnapshotPopupWindow == null) {
			mPlaySnapshotPopupWindow  = new PlaySnapshotPopupWindow(getApplicationContext());
		}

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

		for (int i = currPageViews,count = 16;i < count;i++) {
			snapshotList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	private void saveSnapshot(final int position) {
		String status = Environment.getExternalStorageState();
		// Any of these storage states only shows the no-storage toast.
		if( status.equals(Environment.MEDIA_UNMOUNTABLE) 
				|| status.equals(Environment.MEDIA_UNMOUNTED) 
				|| status.equals(Environment.MEDIA_REMOVED) 
				|| status.equals(Environment.MEDIA_SHARED)) {
			showToast(R.string.nostorage);
		}else {
			SQLiteDatabase db = mDBhelper.getSqlDB();
			// position is a tile index; the all button passes showViews, which falls outside 0 to
			// showViews - 1 and takes the capture-all branch.
			if(position >= 0&&position<showViews) {
				int snapPos = position + currPageIndex;
				PlayVideoData data = mPlayVideoDataList.get(snapPos);
				if(data.isUsed()) {
					if(scDevice != null) {
						String fileName = AppUtil.getMediaFileName("IMAGE", "");
						int result = SCDevice.snapshot(data.getDvrId(), data.getChannel(), 
								ApplicationAttr.getSnapshotImageDir() + fileName, 0);
						if(result > 0) {
							String sql = "insert into images values(null, '" + AppUtil.sqliteEscape(data.getDeviceName()) + "', '"
									+ (data.getChannel() + 1) + "', '" + fileName + "')";
							db.execSQL(sql);
							Toast.makeText(this, getString(R.string.snapshot_done), Toast.LENGTH_SHORT).show();
						}
					}
				}
			}else {
				// Only one capture-all runs at a time.
				if (isOnSnapShotAll) 
					return;

				new Thread() {
					public void run() {
						isOnSnapShotAll = true;
						SCDevice.snapshotCapture();

						int j = 0;
						// Local copies fix the page range for the whole capture even if the user
						// swipes meanwhile.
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
									// The file name suffix is the absolute slot, so each tile of
									// one capture gets a distinct name.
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
						// The capture session is released before the busy flag clears; message 501
						// shows the done toast when at least one image was saved.
						SCDevice.releaseSnapshotCapture();
						isOnSnapShotAll = false;
						if(mCount > 0&&mLiveHandler != null) {
							mLiveHandler.sendEmptyMessage(501);
						}
					};
				}.start();
				// The calling thread waits 500 ms after starting the worker.
				try {
					Thread.sleep(500);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Opens the record popup sized to the current mode, closing the PTZ panel and the snapshot
	 * popup.
	 */
	private void doPlayLiveRecord(View pv) {
		if(msgText != null && !msgText.isShown()) {
			msgText.setVisibility(View.VISIBLE);
		}

		if(mPlayRecordPopupWindow == null) {
			mPlayRecordPopupWindow = new PlayRecordPopupWindow(getApplicationContext());
		}

		resetRecordTool(showViews);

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
	/**
	 * Hides the snapshot popup.
	 */
	private void restoreRecordMenuState() {
		if(mPlaySnapshotPopupWindow != null) {
			mPlaySnapshotPopupWindow.hideWindow();
		}

	}
	/**
	 * Same row layout as resetSnapshotTool, applied to the record buttons.
	 */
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

		for (int i = currPageViews,count = 16;i < count;i++) {
			recordList.get(i).setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Toggles recording of an absolute slot; out-of-range or non-live slots are ignored and
	 * mounted external storage is required.
	 */
	private void changeRecordState(int position) {
		PlayVideoData data = null;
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
			if(!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
				Toast.makeText(LiveActivity.this, getString(R.string.nostorage), Toast.LENGTH_SHORT).show();
				return;
			}

			int dvrId = data.getDvrId();
			int channelId		= data.getChannel();

			if(!data.isRecording()) {
				data.setRecording(true);
				// The button index is the tile index: slot 9 on page 3 of 4-view mode
				// (currPageIndex 8) lights button 1, and the slot is stored so the stop path can
				// find it again.
				int editPos = position - currPageIndex;
				if(editPos > -1) {
					recordBtnList.get(editPos).imageView.setBackgroundResource(onRecordViews[editPos]);
					recordBtnList.get(editPos).position = position;
				}
				// The file name suffix is the tile index, and a row with the one-based channel and
				// file name goes into the videos table.
				String mediaFileName = AppUtil.getMediaFileName("VIDEO", String.valueOf(editPos));
				scDevice.liveStartRecord(dvrId, channelId, ApplicationAttr.getRecordVideoDir() + mediaFileName);
				String sql = "insert into videos values(null, " + "'"
						+ AppUtil.sqliteEscape(devManager.getEyeHomeDeviceByDvrID(data.getDvrId()).getDeviceName()) + "', '" + (data.getChannel() + 1)
						+ "', '" + mediaFileName + "','')";
				SQLiteDatabase db = mDBhelper.getSqlDB();
				db.execSQL(sql);
			}else if(data.isRecording()) {
				// The button is found by stored slot rather than by position minus currPageIndex,
				// since the page may have changed since recording started.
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

	/**
	 * Portrait PTZ toggle, run before the flag flips: true closes the panel, restores the caption
	 * and hides arrows; false closes the quality and mode windows, hides the caption and opens the
	 * panel.
	 */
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
			// Arrows appear only when the page reports focusView in use and the page is zoomed.
			if(mvLayout.isUseVideoView(focusView) && mvLayout.isScaledToFull()) {
				view.showPTZArrowTool();
			}
		}
	}

    /**
     * Receives press (down true) and release (down false) from the repeat buttons and sends the
     * matching PTZ command with 1 or 0 as its last argument; it needs a live focused slot and PTZ
     * rights for that channel.
     */
    class PTZCloudListener implements RepeatingImageButton.RepeatListener{

        @Override
        public void onRepeat(ImageView view, boolean down) {
            PlayVideoData data = mPlayVideoDataList.get(currPosition);
            // In landscape a press also restarts the icon auto-hide delay.
            if (down && isOrientationLand())
                mLayoutEffectManager.delayTimeAndHideIcon(view);
            // if channel not used,return
            if (!data.isUsed())
                return;
            EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                    .getDvrId());
            int dvrId = device.getDvrId();
            int channel = data.getChannel();
            if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
                toastChannelAuthorized();
                return;
            }
            if (view.getId() == R.id.cloud_arrow_up_btn)
                dir_up(down ? 1 : 0);
            else if (view.getId() == R.id.cloud_arrow_down_btn)
                dir_down(down ? 1 : 0);
            else if (view.getId() == R.id.cloud_arrow_left_btn)
                dir_left(down ? 1 : 0);
            else if (view.getId() == R.id.cloud_arrow_right_btn)
                dir_right(down ? 1 : 0);
            else if (view.getId() == R.id.cloudscalefocus_near_btn)
                ptzController.cameraZoomin(dvrId, channel, ptzSpeed, down ? 1 : 0);
            else if (view.getId() == R.id.cloudscalefocus_far_btn)
                ptzController.cameraZoomout(dvrId, channel, ptzSpeed, down ? 1 : 0);
            else if (view.getId() == R.id.cloudfocus_near_btn)
                ptzController.cameraFocusNear(dvrId, channel, ptzSpeed, down ? 1 : 0);
            else if (view.getId() == R.id.cloudfocus_far_btn)
                ptzController.cameraFocusFar(dvrId, channel, ptzSpeed, down ? 1 : 0);
        }

    }

    /**
     * Landscape arrows on the focused tile, run before the flag flips: true hides them, false
     * shows them on a used, zoomed tile.
     */
    private void doPlayLiveCloudLand() {
        MultiViewLayout pageView = pageViews.get(liveViewPager
                .getCurrentItem());
        VideoViewerLayout videoView = pageView.obtainView(currPosition); // 获取点击时的View播放
        if (isShowPTZTool) {
            videoView.hidePTZArrowTool();
        } else {
            // 仅在使用中且已全屏的窗口上显示方向键
            if (pageView.isUseVideoView(focusView)) {
                if (pageView.isScaledToFull()) {
                    videoView.showPTZArrowTool();
                }
            }
        }
    }

    /**
     * Restarts the focused stream with the chosen stream type through the 3/2 path; focusView is a
     * tile index, so onActivityResult adds the page offset back. The type is stored as
     * oldStreamType, which a full-screen mode switch replays with.
     */
    private void resetPlayTypeInVideo(int childStream) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (data.isUsed()&&data.isPlayed()) {
            Intent d = new Intent();
            Bundle b = new Bundle();
            b.putString("devicename", data.getDeviceName());
            b.putInt("channel", data.getChannel());
            b.putInt("view", focusView);
            b.putInt("playtype", childStream);
            d.putExtras(b);
            onActivityResult(3, 2, d);
            data.setOldStreamType(childStream);
        }
    }

    /**
     * @param currPosition
     *            当前需要显示文字信息的窗口
     */
    private void setChannelMsg(int currPosition) {
        // Caption for the focused slot only: device name, the channel label and the one-based
        // channel, plus [RELAY] or [P2P] for P2P devices that use a ddns id; channel index 3 of
        // cam1 over P2P reads "cam1-" + label + " 4 [P2P]".
        if (currPosition < 0 || currPosition > totalViews){
            return;
        }
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        EyeHomeDevice device=devManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        if (device==null){
            if (currPosition == this.currPosition && msgText != null)
                msgText.setText("");
            return;
        }
        String deviceName = device.getDeviceName();
        if (deviceName==null||deviceName.equals(""))
            return;
        if (currPosition == this.currPosition) {
            if (data.isUsed()) {
                StringBuffer channelMsg = new StringBuffer();
                channelMsg.append(deviceName + "-" + getString(R.string.channel)
                        + " " + (data.getChannel() + 1));
                // p2p flag
                int p2pType = device.getP2pType();
                // A P2P type of 0 means no suffix is added.
                boolean isP2pOn = p2pType != 0;
                if (isP2pOn && device.isUseDDNSid()) {
                    // notify user now is under relay
                    if (device.getP2pConnectStatus() == PlayInfo.NetTypeP2PRelay
                            .getValue()) {
                        channelMsg.append(" [RELAY]");
                    } else {
                        channelMsg.append(" [P2P]");
                    }
                }
                if (msgText != null)
                    msgText.setText(channelMsg);
                if (!isShowPTZTool) {
                    if (msgText != null)
                        msgText.setVisibility(View.VISIBLE);
                }
            } else {
                if (msgText != null)
                    msgText.setText("");
            }
        }
    }

    /**
     * set all pages scrollable state
     *
     * @param state
     */
    public void setAllViewPageScrolling(boolean state) {
        // Passes the scrolling state to every page layout.
        int num = pageViews.size();
        for (int i = 0; i < num; i++) {
            pageViews.get(i).setViewPageScrolling(state);
        }
    }

    /**
     * update the background of the previously and currently selected views
     */
    private void setSelectedVideoViewsBGColor() {
        // true is passed to the previously selected tile and false to the current one.
        VideoViewerLayout oldSelectedView = (VideoViewerLayout) dragGridViewAdapter
                .getItem(oldCurrPosition);
        if (oldSelectedView != null) {
            oldSelectedView.setBgColor(true);
        }
        VideoViewerLayout currSelectedView = (VideoViewerLayout) dragGridViewAdapter
                .getItem(currPosition);
        if (currSelectedView != null) {
            currSelectedView.setBgColor(false);
        }
    }

    /**
     * Rotation is handled in place: the layout is reloaded and the shared pager, indicator,
     * toolbar and quality window are moved into it; the PTZ and quality flags reset because their
     * views were replaced.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        dismissPopupWindow();
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live);
            initPortView();
            setChannelMsg(currPosition);
        }
        if (isOrientationLand()) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live);
            initLandView();
        }
        // Cleared after the rebuild, so the new views start with PTZ closed.
        isShowPTZTool = false;
        isShowPlayTypeWindow = false;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 竖屏显示
     *
     * @return
     */
    private boolean isOrientationPort() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT ? true
                : false;
    }

    /**
     * 横屏显示
     *
     * @return
     */
    private boolean isOrientationLand() {
        return getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? true
                : false;
    }

    /**
     * remove the views of every page except the first one
     */
    private void removeAllViewsInMultiViewLayout() {
        // Leaves the first page's children in place; resetViewPage calls this before resizing.
        int count = pageViews.size();
        for (int i = 1; i < count; i++) {
            MultiViewLayout multiViewLayout = pageViews.get(i);
            multiViewLayout.removeAllViews();
        }
    }

    /**
     * A new dialog is built on each call. Both buttons parse the preset number and, for a live
     * focused slot with PTZ rights, send presetPoint: ptzset_call sends "GOTO" and ptzset_goto
     * sends "SET". Empty or non-numeric input leaves the dialog open.
     */
    private void PTZsetDialog() {
        if (focusView == -1)
            return;
        final Dialog ptzsetDialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(
                R.layout.live_ptzset_dialog, null);
        final EditText pointsetText = (EditText) view
                .findViewById(R.id.pointset_text);
        Button ptzset_call = (Button) view.findViewById(R.id.ptzset_call);
        ptzset_call.getBackground().setAlpha(80);
        ptzset_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String setStr = pointsetText.getText().toString().trim();
                boolean canContinue = (setStr.length() != 0)
                        && AppUtil.checkStrIsNum(setStr);
                if (!canContinue)
                    return;
                int pos = Integer.parseInt(setStr);
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                if (data.isUsed()) {
                    EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                            .getDvrId());
                    int dvrId = device.getDvrId();
                    int channel = data.getChannel();
                    if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
                        toastChannelAuthorized();
                        return;
                    }
                    String ptzcmd = "GOTO";
                    ptzController.presetPoint(dvrId, channel, ptzcmd, pos, 0);
                }
                ptzsetDialog.dismiss();
            }
        });

        Button ptzset_goto = (Button) view.findViewById(R.id.ptzset_goto);
        ptzset_goto.getBackground().setAlpha(80);
        ptzset_goto.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String setStr = pointsetText.getText().toString().trim();
                boolean canContinue = (setStr.length() != 0)
                        && AppUtil.checkStrIsNum(setStr);
                if (!canContinue)
                    return;
                int pos = Integer.parseInt(setStr);
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                if (data.isUsed()) {
                    EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                            .getDvrId());
                    int dvrId = device.getDvrId();
                    int channel = data.getChannel();
                    if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
                        toastChannelAuthorized();
                        return;
                    }
                    String ptzcmd = "SET";
                    ptzController.presetPoint(dvrId, channel, ptzcmd, pos, 0);
                }
                ptzsetDialog.dismiss();
            }
        });
        ptzsetDialog.setContentView(view);
        ptzsetDialog.setCanceledOnTouchOutside(true);
        ptzsetDialog.show();
    }

    /**
     * Shows the speed dialog built by initPTZDialog if it is not already open.
     */
    private void PTZspeexDialog() {
        if (focusView == -1)
            return;
        if (!ptzspeexDialog.isShowing()){
            ptzspeexDialog.show();
        }
    }

    /**
     * 初始化云台控制器及云台速度对话框
     */
    private void initPTZDialog() {
        // The seek bar listener keeps the latest progress and copies it to ptzSpeed only when the
        // touch ends.
        if (ptzController == null)
            ptzController = new PTZController(scDevice);
        // dialog
        if (ptzspeexDialog == null) {
            ptzspeexDialog = new Dialog(this, R.style.dialog_style);
            View layout = LayoutInflater.from(this).inflate(
                    R.layout.live_ptzspeex_dialog, null);
            if (ptzspeexBar == null)
                ptzspeexBar = (SeekBar) layout.findViewById(R.id.ptzspeexseek);
            else
                ptzspeexBar.setProgress(ptzSpeed);
            ptzspeexBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int totalProgress = ptzSpeed;

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    ptzSpeed = totalProgress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onProgressChanged(SeekBar seekBar, int progress,
                                              boolean fromUser) {
                    totalProgress = progress;
                }
            });
            ptzspeexDialog.setContentView(layout);
            ptzspeexDialog.setCanceledOnTouchOutside(true);
        }
    }

    /**
     * Each direction helper repeats the same guard, a live focused slot and PTZ rights for its
     * channel; down 1 starts the motion and 0 stops it.
     */
    private void dir_up(int down) {

        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionUp(id, channel, ptzSpeed, down);
    }

    private void dir_down(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionDown(id, channel, ptzSpeed, down);
    }

    private void dir_left(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionLeft(id, channel, ptzSpeed, down);
    }

    private void dir_right(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionRight(id, channel, ptzSpeed, down);
    }

    /**
     * The diagonal helpers use the same guard and speed as the four straight ones.
     */
    private void dir_left_down(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionLeftDown(id, channel, ptzSpeed, down);
    }

    private void dir_right_down(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionRightDown(id, channel, ptzSpeed, down);
    }

    private void dir_left_up(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionLeftUp(id, channel, ptzSpeed, down);
    }

    private void dir_right_up(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (device.getUsrRight() == null || !AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionRightUp(id, channel, ptzSpeed, down);
    }

    /**
     * 释放资源结束当前活动
     */
    private void userQuit() {
        // Quitting waits for capture-all to finish, since its worker still reads the slot list
        // that onDestroy clears.
        if (isOnSnapShotAll)
            return;
        isUserOnQuit = true;
        int count = pageViews.size();
        for (int j = 0; j < count; j++) {
            MultiViewLayout ml = pageViews.get(j);
            ml.removeAllViews();
        }
        finish();
    }

    /**
     * Starts MainActivity when none has been created, then finishes without calling super; onStop
     * then saves and stops streams because isLiveToStop is true.
     */
    @Override
    public void onBackPressed() {
        dismissPopupWindow();
        if (!MainActivity.isCreate) {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            startActivity(intent);
        }
        userQuit();
    }

    /**
     * 执行到onDestroy()前已经执行了onStop()
     */
    @Override
    protected void onDestroy() {
        // Cancels the relay Timer and clears every list; later code that posts messages checks the
        // nulled handler.
        application.removeActivity(this);
        if (relayStopTimer != null) {
            relayStopTimer.cancel();
        }
        int count = pageViews.size();
        for (int j = 0; j < count; j++) {
            MultiViewLayout pageView = pageViews.get(j);
            pageView.removeAllViews();
        }
        pageViews.clear();
        mPlayVideoDataList.clear();
        snapshotList.clear();
        recordList.clear();
        recordBtnList.clear();
        // Left false, so the next instance's onCreate sets it true again.
        isLiveToStop = false;
        mLiveHandler = null;
        super.onDestroy();
    }

    /**
     * 判断是否是支持对应码流类型
     *
     * @param streamType
     * @return
     */
    private boolean isSupportStream(int streamType) {
        // Checks the focused slot's device and channel for the given stream type.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        return devManager.checkSupportStreamType(playVideoData.getDvrId(),
                playVideoData.getChannel(), streamType);
    }

    /**
     * Without a login response 2 is used. Device type 0 gets 1, types other than 6 and 1 get 2,
     * and types 6 and 1 try 2, then 1, then 0, falling back to 2.
     */
    private int getDefaultSupportStream(EyeHomeDevice device, int channel) {
        if (device != null && device.getLoginRsp() != null) {
            int streamType = -1;
            int deviceType = AppUtil.getDeviceType(device);
            if (deviceType == 0) {
                streamType = 1;
            } else if (deviceType != 6 && deviceType != 1) {
                streamType = 2;
            } else {
                if (devManager.checkSupportStreamType(device.getDvrId(), channel,
                        2))
                    streamType = 2;
                else if (devManager.checkSupportStreamType(device.getDvrId(),
                        channel, 1))
                    streamType = 1;
                else if (devManager.checkSupportStreamType(device.getDvrId(),
                        channel, 0))
                    streamType = 0;
                else
                    streamType = 2;
            }
            return streamType;

        }
        return 2;
    }

    /**
     * Rounds a channel count up to 4, 9 or 16 tiles: 5 becomes 9, 10 becomes 16, and 0 or a
     * negative count becomes 4. The 6 and 8 modes come only from the mode popup.
     */
    private int getPageViews(int totalViews) {
        if (totalViews <= 4)
            totalViews = 4;
        else if (4 < totalViews && totalViews <= 9)
            totalViews = 9;
        else if (totalViews > 9)
            totalViews = 16;
        return totalViews;
    }


	/**
	 * Keeps the pager's page list in step with pageViews. getItemPosition returns POSITION_NONE,
	 * so each notifyDataSetChanged rebuilds every page, and the offscreen limit equal to the page
	 * count keeps all pages attached.
	 */
	class LiveViewPageAdapter extends PagerAdapter implements IconPagerAdapter {
		private List<MultiViewLayout> list = new ArrayList<MultiViewLayout>();
		
		public LiveViewPageAdapter(LiveActivity liveActivity) {
			// Builds the initial pages for the starting mode and adds each to both pageViews and
			// the adapter's own list.
			liveViewPager.setOffscreenPageLimit(pages);
			for (int i = 0; i < pages; i++) {
				MultiViewLayout multiViewLayout = new MultiViewLayout(LiveActivity.this, i, showViews, mPlayVideoDataList);
				multiViewLayout.setAdapter(dragGridViewAdapter);
				multiViewLayout.setOnDragMultiViewListener(onDragMultiViewListener);
				multiViewLayout.setmHandler(mLiveHandler);
				pageViews.add(multiViewLayout);
				list.add(multiViewLayout);
			}
		}

		/**
		 * The existing page views are reused and resized to maxShow rather than recreated; the
		 * pages a mode needs beyond them are added.
		 */
		public void resetViewPage(int maxShow) {
			// Reuses existing page layouts and only creates those missing up to pages; the
			// adapter's list is rebuilt from the first pages entries.
			removeAllViewsInMultiViewLayout();
			list.clear();
			while (pageViews.size() < pages) {
				MultiViewLayout multiViewLayout = new MultiViewLayout(LiveActivity.this, pageViews.size(), maxShow, mPlayVideoDataList);
				multiViewLayout.setAdapter(dragGridViewAdapter);
				multiViewLayout.setOnDragMultiViewListener(onDragMultiViewListener);
				multiViewLayout.setmHandler(mLiveHandler);
				pageViews.add(multiViewLayout);
			}
			for (int i = 0; i < pages; i++) {
				pageViews.get(i).resizeDragItem(maxShow);
				list.add(pageViews.get(i));
			}

			// Setting the adapter again makes the pager drop and instantiate its pages anew.
			liveViewPager.setAdapter(this);
			this.notifyDataSetChanged();
			liveViewPager.setOffscreenPageLimit(pages);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The list may have shrunk since the page was created, so positions past its end are
			// skipped.
			if (position < list.size()) {
				((VideoViewPager) container).removeView((MultiViewLayout) list.get(position));
			}
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			MultiViewLayout multiViewLayout = list.get(position);
			((VideoViewPager) container).addView(multiViewLayout);
			return multiViewLayout;
		}

		@Override
		public int getCount() {
			return pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == (MultiViewLayout) object;
		}

		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		public void setCount(int num) {
			pages = num;
		}

		/**
		 * Eight identical indicator icons; getIconResId wraps the index modulo their count.
		 */
		public final int[] ICONS = new int[] { 
				R.drawable.perm_view_page,
				R.drawable.perm_view_page, 
				R.drawable.perm_view_page,
				R.drawable.perm_view_page, 
				R.drawable.perm_view_page, 
				R.drawable.perm_view_page,
				R.drawable.perm_view_page,
				R.drawable.perm_view_page };

		@Override
		public int getIconResId(int index) {
			return ICONS[index % ICONS.length];
		}
	}

	/**
	 * When a swipe settles on a new page, stops every slot of the page left (keeping channels) and
	 * restarts the played, not user-stopped slots of the new page with their stream types.
	 */
	class LivePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			int index = liveViewPager.getCurrentItem();
			if (index < 0 || pageViews.size() <= index) {
				return;
			}
			
			MultiViewLayout multiViewLayout = pageViews.get(index);
			multiViewLayout.setViewPageScrolling(true);
			// A settling scroll triggers a relayout of the current page.
			if (ViewPager.SCROLL_STATE_SETTLING == state) {
			    multiViewLayout.requestLayout();
			}

			// State 0 is the idle state, reached once the swipe has settled.
			if (state == 0) {
				multiViewLayout.setViewPageScrolling(false);
				currPageIndex = multiViewLayout.getCurrPageIndex();
				if (oldPage != index) {
					
					MultiViewLayout oldView = pageViews.get(oldPage);
					oldView.setViewPageScrolling(false);
					
					// mNextView is set to 1 by onPageSelected; otherwise, on a zoomed page, 0
					// zooms the last tile and any other value the first.
					if (oldView.mNextView != 1) {
						if (multiViewLayout.isScaledToFull) {
							int oldClickPos = 0;
							if (oldView.mNextView == 0) {
								oldClickPos = showViews - 1;
							} else {
								oldClickPos = 0;
							}
							
							multiViewLayout.videoViewClick(oldClickPos);
							multiViewLayout.setViewPagerCurrentItem(oldClickPos);
						}
					}

					// stop everything still playing on the page that was left
					for (int i = 0; i < showViews; i++) {
						// Slots of the page left: leaving page 1 in 9-view mode stops slots 9 to
						// 17.
						int pos = oldPage * showViews + i;
						PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList.get(pos);
						VideoViewerLayout videoViewerLayout = oldView.obtainView(pos);
						if (playVideoData.isPlayed()) {
							stopLivePlay(pos, false);
						}
						
						videoViewerLayout.hidePTZArrowTool();
					}
					
					// restart the views of the new page that were playing before
					for (int i = 0; i < showViews; i++) {
						// The view extra is the tile index; onActivityResult adds currPageIndex
						// back.
						int pos = currPageIndex + i;
						PlayVideoData playVideoData = (PlayVideoData) mPlayVideoDataList.get(pos);
						if (!playVideoData.isStop() && playVideoData.isPlayed()) {
							Intent intent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("devicename", playVideoData.getDeviceName());
							bundle.putInt("channel", playVideoData.getChannel());
							bundle.putInt("playtype", playVideoData.getStreamType());
							bundle.putInt("view", i);
							intent.putExtras(bundle);
							
							onActivityResult(3, 2, intent);
						}
					}
				}
				
				// Recorded only once the scroll is idle, so the next settle compares against this
				// page.
				oldPage = index;
			}
		}

		@Override
		public void onPageSelected(int arg0) {
			MultiViewLayout multiViewLayout = pageViews.get(arg0);
			multiViewLayout.mNextView = 1;
			currPageIndex = multiViewLayout.getCurrPageIndex();
			if (oldPage != arg0) {
				onDragMultiViewListener.itemPositionClick(currPageIndex);
			}
		}
	}
	
	/**
	 * Non-focusable popup anchored bottom-left with 16 record buttons whose tags 0–15 are tile
	 * indexes; a click toggles recording of tag + currPageIndex.
	 */
	class PlayRecordPopupWindow {
		
		private final String TAG = PlayRecordPopupWindow.class.getSimpleName();
		
		private final Context mContext;
		private PopupWindow popupWindow;
		private View recordToolView;
		private LinearLayout mViewRecordLayout;
		
		private int leftMargin;
		private int topMargin;

		public PlayRecordPopupWindow(Context context) {
			mContext = context;
			LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			recordToolView = inflater.inflate(R.layout.live_record_tool, null);
			initViews();
			popupWindow = new PopupWindow(recordToolView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Not focusable and not touchable outside, so touches outside reach the tiles and only
			// the hide button or hideWindow closes it.
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}
		
		/**
		 * The content is measured unconstrained before showing; only the left offset is applied to
		 * the placement.
		 */
		public void showWindow(View parent) {
			int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mViewRecordLayout.measure(widthMeasureSpec, heightMeasureSpec);
			
			leftMargin = 0;
			topMargin = -mViewRecordLayout.getMeasuredHeight();
			
		    popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
		}
		
		public void hideWindow() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}
		
		/**
		 * Fills activity fields and lists, which is why resetRecordTool builds the popup before
		 * using them.
		 */
		private void initViews() {
			mViewRecordLayout = (LinearLayout)recordToolView.findViewById(R.id.play_record_popupwindow);
		    recordLayoutTwo = (LinearLayout)recordToolView.findViewById(R.id.record_layout_two);
			recordLayoutThree = (LinearLayout)recordToolView.findViewById(R.id.record_layout_three);
		    recordLayoutFour = (LinearLayout)recordToolView.findViewById(R.id.record_layout_four);
        		
			record_view1 = (ImageView)recordToolView.findViewById(R.id.live_record_view1_btn);
			// Each tag equals the button's index in recordBtnList and notRecordViews.
			record_view1.setTag(0);
			record_view1.setOnClickListener(recordOnClickListener);
			record_view1_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view1_btn_layout);
			recordBtnList.add(new RecordData(record_view1));
			recordList.add(record_view1_layout);
		    
			record_view2 = (ImageView)recordToolView.findViewById(R.id.live_record_view2_btn);
			record_view2.setTag(1);
			record_view2.setOnClickListener(recordOnClickListener);
			record_view2_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view2_btn_layout);
			recordBtnList.add(new RecordData(record_view2));
			recordList.add(record_view2_layout);
		    
			record_view3 = (ImageView)recordToolView.findViewById(R.id.live_record_view3_btn);
			record_view3.setTag(2);
			record_view3.setOnClickListener(recordOnClickListener);
			record_view3_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view3_btn_layout);
			recordBtnList.add(new RecordData(record_view3));
			recordList.add(record_view3_layout);
		    
			record_view4 = (ImageView)recordToolView.findViewById(R.id.live_record_view4_btn);
			record_view4.setTag(3);
			record_view4.setOnClickListener(recordOnClickListener);
			record_view4_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view4_btn_layout);
			recordBtnList.add(new RecordData(record_view4));
			recordList.add(record_view4_layout);
		    
			record_view5 = (ImageView)recordToolView.findViewById(R.id.live_record_view5_btn);
			record_view5.setTag(4);
			record_view5.setOnClickListener(recordOnClickListener);
			record_view5_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view5_btn_layout);
			recordBtnList.add(new RecordData(record_view5));
			recordList.add(record_view5_layout);
		    
			record_view6 = (ImageView)recordToolView.findViewById(R.id.live_record_view6_btn);
			record_view6.setTag(5);
			record_view6.setOnClickListener(recordOnClickListener);
			record_view6_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view6_btn_layout);
			recordBtnList.add(new RecordData(record_view6));
			recordList.add(record_view6_layout);
		    
			record_view7 = (ImageView)recordToolView.findViewById(R.id.live_record_view7_btn);
			record_view7.setTag(6);
			record_view7.setOnClickListener(recordOnClickListener);
			record_view7_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view7_btn_layout);
			recordBtnList.add(new RecordData(record_view7));
			recordList.add(record_view7_layout);
		    
			record_view8 = (ImageView)recordToolView.findViewById(R.id.live_record_view8_btn);
			record_view8.setTag(7);
			record_view8.setOnClickListener(recordOnClickListener);
			record_view8_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view8_btn_layout);
			recordBtnList.add(new RecordData(record_view8));
			recordList.add(record_view8_layout);
			
			record_view9 = (ImageView)recordToolView.findViewById(R.id.live_record_view9_btn);
			record_view9.setTag(8);
			record_view9.setOnClickListener(recordOnClickListener);
			record_view9_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view9_btn_layout);
			recordBtnList.add(new RecordData(record_view9));
			recordList.add(record_view9_layout);
			
			record_view10 = (ImageView)recordToolView.findViewById(R.id.live_record_view10_btn);
			record_view10.setTag(9);
			record_view10.setOnClickListener(recordOnClickListener);
			record_view10_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view10_btn_layout);
			recordBtnList.add(new RecordData(record_view10));
			recordList.add(record_view10_layout);
			
			record_view11 = (ImageView)recordToolView.findViewById(R.id.live_record_view11_btn);
			record_view11.setTag(10);
			record_view11.setOnClickListener(recordOnClickListener);
			record_view11_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view11_btn_layout);
			recordBtnList.add(new RecordData(record_view11));
			recordList.add(record_view11_layout);
			
			record_view12 = (ImageView)recordToolView.findViewById(R.id.live_record_view12_btn);
			record_view12.setTag(11);
			record_view12.setOnClickListener(recordOnClickListener);
			record_view12_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view12_btn_layout);
			recordBtnList.add(new RecordData(record_view12));
			recordList.add(record_view12_layout);
			
			record_view13 = (ImageView)recordToolView.findViewById(R.id.live_record_view13_btn);
			record_view13.setTag(12);
			record_view13.setOnClickListener(recordOnClickListener);
			record_view13_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view13_btn_layout);
			recordBtnList.add(new RecordData(record_view13));
			recordList.add(record_view13_layout);
			
			record_view14 = (ImageView)recordToolView.findViewById(R.id.live_record_view14_btn);
			record_view14.setTag(13);
			record_view14.setOnClickListener(recordOnClickListener);
			record_view14_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view14_btn_layout);
			recordBtnList.add(new RecordData(record_view14));
			recordList.add(record_view14_layout);
			
			record_view15 = (ImageView)recordToolView.findViewById(R.id.live_record_view15_btn);
			record_view15.setTag(14);
			record_view15.setOnClickListener(recordOnClickListener);
			record_view15_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view15_btn_layout);
			recordBtnList.add(new RecordData(record_view15));
			recordList.add(record_view15_layout);
			
			record_view16 = (ImageView)recordToolView.findViewById(R.id.live_record_view16_btn);
			record_view16.setTag(15);
			record_view16.setOnClickListener(recordOnClickListener);
			record_view16_layout = (LinearLayout)recordToolView.findViewById(R.id.live_record_view16_btn_layout);
			recordBtnList.add(new RecordData(record_view16));
			recordList.add(record_view16_layout);
			
			liveRecordHideBtnButton = (Button)recordToolView.findViewById(R.id.live_record_hide_btn);
			liveRecordHideBtnButton.setOnClickListener(recordOnClickListener);
		}
		
		View.OnClickListener recordOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.live_record_hide_btn) {
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					return;
				}
				
				// The tag is a tile index, so the page offset turns it into the absolute slot.
				changeRecordState(((Integer) v.getTag()).intValue() + currPageIndex);
			}
		};
		
		public PopupWindow getPopupWindow() {
			return popupWindow;
		}
	}

	/**
	 * Same structure as the record popup; the all button asks saveSnapshot for position showViews,
	 * which it treats as capture-all.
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
			initViews();
			// 实例化一个PopupWindow
			popupWindow = new PopupWindow(snapshotToolView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			popupWindow.setFocusable(false);
			popupWindow.setOutsideTouchable(false);
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
		}

		public void showWindow(View parent) {
			int w = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			int h = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
			mViewSnapshotLayout.measure(w, h);
			leftMargin = 0;
			topMargin = -1 * mViewSnapshotLayout.getMeasuredHeight();

			popupWindow.showAtLocation(parent, Gravity.BOTTOM | Gravity.LEFT, leftMargin, 0);
		}

		public void hideWindow() {
			if (popupWindow.isShowing()) {
				popupWindow.dismiss();
			}
		}

		/**
		 * Fills the activity's snapshot row fields and snapshotList, so resetSnapshotTool needs
		 * this popup built first.
		 */
		private void initViews() {
			mViewSnapshotLayout = (LinearLayout) snapshotToolView.findViewById(R.id.play_snapshot_popupwindow);
			snapshotLayoutTwo = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_two);
			snapshotLayoutThree = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_three);
			snapshotLayoutFour = (LinearLayout) snapshotToolView.findViewById(R.id.snapshot_layout_four);
			snapshot_all_view = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_all_btn);
			snapshot_all_view.setOnClickListener(snapshotOnClickListener);
			snapshot_view1 = (ImageButton) snapshotToolView.findViewById(R.id.live_snapshot_view1_btn);
			snapshot_view1.setOnClickListener(snapshotOnClickListener);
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

					// showViews is one past the last tile index, which selects the capture-all
					// branch.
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
	 * Static with a weak reference, so queued messages do not hold a finished activity; it runs on
	 * the main thread and maps codes posted by workers, timers and widgets to activity methods.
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
				if (liveActivity == null) {
					// A collected activity is only recorded through CrashHandler and the message
					// dropped.
					CrashHandler.saveCrashInfo2File("LiveActivity-888");
					return;
				}

				Bundle bundle = msg.getData();
				switch (msg.what) {
					// Message 101 carries the new tile count in arg1; full screen always switches,
					// otherwise only when the count differs.
					case 101:
						if (liveActivity.isFullScreen) {
							liveActivity.selectedModeAndRefreshViewsInFullScreen(msg.arg1, true);
						} else {
							if (liveActivity.showViews != msg.arg1) {
								liveActivity.selectedModeAndRefreshViews(msg.arg1, false);
							}
						}
						break;
					// Bundle "view" is an absolute slot; a failed rights fetch shows a toast and
					// fully resets it.
					case 128: {
						int view = bundle.getInt("view");// 显示的窗口位置
						if (view >= 0) {
							liveActivity.showToast(R.string.connect_fail);
							liveActivity.stopLivePlay(view, true);

						}

						break;
					}

					// arg1 0 re-enables a layout and shows its first child; otherwise arg2 becomes
					// the image of the ImageView in obj.
					case 10004:// 改变图标的事件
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
					// obj is the slot data reported before a start; the matching slot gets the
					// loading picture and flag.
					case 16:
						PlayVideoData playVideoDataBefore = (PlayVideoData) msg.obj;
						if (playVideoDataBefore != null) {

							int index = liveActivity.getRenderView(playVideoDataBefore.getDvrId(), playVideoDataBefore.getChannel(), playVideoDataBefore.getFlag());
							if (index >= 0) {
								liveActivity.startLiveAnim(index, 0);
								liveActivity.mPlayVideoDataList.get(index).setLoading(true);
							}
						}
						break;
					// obj is the data reported with a stream's first frame.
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
					// Posted by the relay stop task: stops the slots of that ddns id and drops its
					// timer entry.
					case 108:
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
					case 110:
					case 111:
						break;
					// Posted by onResume; restores the saved layout and repaints the selection.
					case 123:
						liveActivity.restoreLiveStatus();
						liveActivity.setSelectedVideoViewsBGColor();
						break;
					case 124:// 隐藏横屏底部菜单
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
					// arg1 is the slot that just got its first frame.
					case 129:
						liveActivity.startRelayTimerTask(msg.arg1);
						break;
					// arg1 is the slot whose tile is cleared.
					case 105:
						int view = msg.arg1;
						liveActivity.removeLiveAnimAndView(view, 0);

						break;

					// 120 returns the other pages to normal size, 119 zooms them.
					case 120:
						liveActivity.showNextOrPreViewPager(false);
						break;

					case 119:
						liveActivity.showNextOrPreViewPager(true);
						break;
					// Bundle "view" is the slot whose caption is refreshed.
					case 127:
						liveActivity.setChannelMsg(bundle.getInt("view"));
						break;
					// arg1 is the slot to stop and arg2 the slot to restart.
					case 150:
						liveActivity.stopPrePlayCurrVideoByScrollFullView(msg.arg1, msg.arg2);
						break;
					case 151:
						liveActivity.handleAfterScale();
						break;
					case 152:
						liveActivity.progressHideToolBar();
						break;
					// arg1 is a device id; its slots are fully reset and the device is logged out
					// when the id is not negative.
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
