package com.dallatia.rxcam.activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.customwidget.ModePopupWindow;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.mediamanager.LiveVideoViewerManager;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

public class LiveActivity extends AppBaseActivity {

    HeadLayout mHead;

    private Timer relayStopTimer = new Timer();

    private final int FLING_MIN_DISTANCE = 5;

    public SCDevice scDevice;

    private DevicesManager devManager;

    public final int PLAY_PREVIOUS = 0, PLAY_NEXT = 1;

    private ProcessHandler mLiveHandler;

    /**
     * Static flags are shared by all instances and keep their value after the activity is
     * destroyed.
     */
    public static boolean isShowPTZTool = false;

    public static boolean isLiveToStop = true;

    private DragGridViewAdapter dragGridViewAdapter;

    private List<MultiViewLayout> pageViews;

    private VideoViewPager liveViewPager;

    private int focusView = 0;

    private int showViews = 4;

    private int pages = 8;

    /**
     * Evaluated once when the object is built: 8 * 4 = 32. Later changes to pages or showViews do
     * not update it.
     */
    private int totalViews = pages * showViews;

    private int oldCurrPosition = 0;

    private int currPosition = 0;

    private int currPageIndex = 0;

    private ImageView liveplayStopAllBtn;

    private ImageView liveplayStopBtn;

    private ImageView liveplaySoundBtn;

    private ImageView toolArrowLeftBtn;

    private ImageView toolArrowRightBtn;

    private ArrayList<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();

    private boolean isRegister = false;

    private boolean isPush = false;

    private boolean isFullScreen = false;

    private boolean isOpenAudio = false;

    private boolean isShowPlayTypeWindow = false;

    private boolean isPTZDialogInit;

    private boolean isPTZToolInit;

    private LiveVideoViewerManager mLiveVideoViewerManager;

    private PTZCloudListener ptzCloudListener;

    private LinearLayout mPlayTypeWindow, mCloudLayout, mLiveTooLBarLayout;

    private ModePopupWindow mModePopupWindow;

    int mViewPageWidthPort = 0, mViewPageHeightPort = 0;// 竖屏实时预览的宽和高

    int mViewPageWidthLand = 0, mViewPageHeightLand = 0;// 横屏实时预览的宽和高

    private LayoutEffectManager mLayoutEffectManager;

    long clicktime = 0L;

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
                // Targets the layout of the page the pager is showing. The flag is set before
                // forwarding so the layout can tell the touch came from the plus button.
                MultiViewLayout layout = pageViews.get(liveViewPager.getCurrentItem());
                layout.isClickPlusImageBtn = true;
                // Moves the event to the button's screen position before the layout handles it.
                event.setLocation(x, y);
                layout.onTouchEvent(event);
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // a short press opens the channel chooser
                if (System.currentTimeMillis() - clicktime < 2000L) {
                    getOneChannel();
                }
                clicktime = 0L;
            }
            // Returns false so the view's own touch handling still runs.
            return false;
        }
    };

    private List<LinearLayout> toolLayoutsList = new ArrayList<LinearLayout>();

    View.OnClickListener toolBarBtnonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            mLayoutEffectManager.delayTimeAndHideIcon(view);
            int id = view.getId();
            if (id == R.id.liveplaystop_layout) {
                PlayVideoData data = mPlayVideoDataList.get(currPosition);
                // A playing slot is stopped. A slot that was played before is restarted, but only
                // if it is on the current page.
                if (data.isUsed()) {
                    stopLivePlay(currPosition, false);
                    data.setStop(true);
                    liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn_replay);
                } else if (data.isPlayed()) {
                    // Maps the list position to a view on the current page. Example: currPageIndex
                    // 4, currPosition 6 gives view 2, which is valid in 4-view mode. Positions off
                    // the page do not play.
                    int viewIndex = currPosition - currPageIndex;
                    if (viewIndex >= 0 && viewIndex < showViews) {
                        playVideo(data.getDeviceName(), data.getChannel(), viewIndex);
                        liveplayStopBtn.setBackgroundResource(R.drawable.livestopbtn);
                    }
                }
                // The stop-all icon is refreshed because stopping or replaying one slot can change
                // whether the whole page is paused.
                if (checkCurrPageVideoViewIsPause()) {
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
                } else {
                    liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
                }
            } else if (id == R.id.liveplayallstop_layout) {
                if (!checkCurrPageVideoViewIsPause()) {
                    stopAllLivePlay(false);
                    int size = mPlayVideoDataList.size();
                    // Every slot in the list is marked stopped, not just the ones on the visible
                    // page.
                    for (int i = 0; i < size; i++) {
                        mPlayVideoDataList.get(i).setStop(true);
                    }
                    if (checkAllVideoViewIsPlayed()) {
                        liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn_replay);
                    } else {
                        liveplayStopAllBtn.setBackgroundResource(R.drawable.livestopallbtn);
                    }
                } else {
                    // Resume clears the stop flag on every played and stopped slot in the list.
                    // Only slots on the current page restart now; the others lose the flag without
                    // playing.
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
                // Syncs the single-stop icon with the focused slot after the bulk change.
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
                // The PTZ dialog and listener are created once, on the first cloud click.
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
                // Toggled after handlePTZ, so handlePTZ still sees the state from before this
                // click.
                isShowPTZTool = !isShowPTZTool;
            } else if (id == R.id.viewsmode_layout) {
                // Built once, sized from the display metrics at first open, and reused afterwards.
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
                    // Opening the mode popup closes the play-type window and the PTZ tool, so only
                    // one overlay is shown.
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
                // The play-type window only opens for a slot that is in use.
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
                if (mModePopupWindow != null) {
                    mModePopupWindow.dismiss();
                }
                if (isShowPlayTypeWindow) {
                    showPlayTypeWindowVisible(false);
                }
                mLiveTooLBarLayout.removeAllViews();
                int size = toolLayoutsList.size();
                // The first toolbar page shows items 1 to 7; item 0 is never placed here. With 7
                // or fewer items this adds none.
                if (size > 7) {
                    for (int i = 1; i < 8; i++) {
                        LinearLayout layout = toolLayoutsList.get(i);
                        layout.setVisibility(View.VISIBLE);
                        mLiveTooLBarLayout.addView(layout);
                    }
                }
                // Exactly 8 items fit on one page, so the right arrow is only added when there are
                // more or fewer.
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
                mLiveTooLBarLayout.removeAllViews();
                toolArrowLeftBtn.setVisibility(View.VISIBLE);
                mLiveTooLBarLayout.addView(toolArrowLeftBtn);
                int size = toolLayoutsList.size();
                if (size > 7) {
                    // The second toolbar page starts with the left arrow and then shows items 8 to
                    // size-1.
                    for (int i = 8; i < size; i++) {
                        LinearLayout layout = toolLayoutsList.get(i);
                        layout.setVisibility(View.VISIBLE);
                        mLiveTooLBarLayout.addView(layout);
                    }
                    // pad the second page with invisible items so the bar keeps its layout
                    int extra = size - 8;
                    if (extra > 0) {
                        for (int i = 1; i < 8 - extra; i++) {
                            LinearLayout layout = toolLayoutsList.get(i);
                            layout.setVisibility(View.INVISIBLE);
                            mLiveTooLBarLayout.addView(layout);
                        }
                    }
                }
            } else if (id == R.id.liveplaysound_layout) {
                // Toggles the audio state, but the mute call only reaches the focused slot and
                // only when it is in use.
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

    boolean isPlayFromNotification = false;

    int oldShowViews = 4;

    private List<ImageButton> snapshotList = new ArrayList<ImageButton>();

    private List<LinearLayout> recordList = new ArrayList<LinearLayout>();

    private List<RecordData> recordBtnList = new ArrayList<RecordData>();

    /**
     * Entry i is the idle record icon for view i+1; onRecordViews holds the matching active icon
     * at the same index.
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

    private int oldPage = 0;

    private int ptzSpeed = 50;

    public MultiViewLayout.OnDragMultiViewListener onDragMultiViewListener = new MultiViewLayout.OnDragMultiViewListener() {
        @Override
        public void itemPositionClick(int position) {
            // Saved before currPosition changes, so the old channel can be muted and its PTZ
            // arrows hidden.
            oldCurrPosition = currPosition;
            focusView = position - currPageIndex;
            int currentItem = liveViewPager.getCurrentItem();
            MultiViewLayout layout = pageViews.get(currentItem);
            currPageIndex = layout.getCurrPageIndex();
            currPosition = position;
            setSelectedVideoViewsBGColor();
            setChannelMsg(currPosition);
            // On a focus change the old channel is muted and the new one follows isOpenAudio, so
            // at most one channel is audible.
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
                    // For device type 1 the stored stream type is one higher than the button
                    // index. Example: stream type 2 selects button 1.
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
            // Only the position changes here. Focus, page index and mute state are left as they
            // are.
            currPosition = position;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView. Landscape is also made
        // fullscreen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (isOrientationLand())
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.live);

        // Fills the list once with 36 empty slots so the get(currPosition) calls always find an
        // entry. Every position used must stay below 36.
        for (int i = 0; i < 36; i++) {
            PlayVideoData data = new PlayVideoData();
            mPlayVideoDataList.add(data);
        }
        // The handler is created first because LiveVideoViewerManager is given mLiveHandler below.
        initHandler();
        initDevice();
        initPageView();

        if (isOrientationPort()) {

            initPortView();
        }

        if (isOrientationLand()) {
            initLandView();
        }
        // Static, so it outlives a previous instance; it is reset on every creation.
        isLiveToStop = true;
        mLiveVideoViewerManager = new LiveVideoViewerManager(mLiveHandler);

        isDeviceJumpToLivePlay();

    }

}
