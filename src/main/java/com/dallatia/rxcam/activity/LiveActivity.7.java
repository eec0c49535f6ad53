package com.dallatia.rxcam.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.DragGridViewAdapter;
import com.dallatia.rxcam.customwidget.MultiViewLayout;
import com.dallatia.rxcam.customwidget.RepeatingImageButton;
import com.dallatia.rxcam.customwidget.VideoViewPager;
import com.dallatia.rxcam.customwidget.VideoViewerLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.layouteffect.LayoutEffectManager;
import com.dallatia.rxcam.network.PTZController;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.PlayVideoData;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;

/**
 * 此类作用：实时监控模块
 *
 */
public class LiveActivity extends AppBaseActivity{
    public static boolean isLiveToStop = true;

    private ProcessHandler mLiveHandler;
    private TextView msgText;
    public SCDevice scDevice;
    // 方向键窗口
    public static boolean isShowPTZTool;
    private boolean isShowPlayTypeWindow;
    private Dialog ptzspeexDialog; // 云台速度对话框
    private SeekBar ptzspeexBar;
    private int oldCurrPosition;
    public boolean isUserOnQuit; // 用户是否手动点击后退键
    private List<ImageButton> snapshotList; // 快照
    private List<LinearLayout> recordList; // 录像
    private List<RecordData> recordBtnList;
    private DevicesManager devManager;
    private DragGridViewAdapter dragGridViewAdapter;
    private VideoViewPager liveViewPager;
    private int currPosition;
    /**
     * -1 means no window is focused.
     */
    private int focusView;
    /**
     * Taken from the speed bar's progress when the user releases it.
     */
    private int ptzSpeed;
    private ArrayList<PlayVideoData> mPlayVideoDataList;
    private boolean isOnSnapShotAll;
    private List<MultiViewLayout> pageViews;
    private int totalViews;
    private Timer relayStopTimer;
    private LayoutEffectManager mLayoutEffectManager;
    private PTZController ptzController;

    class PTZCloudListener implements RepeatingImageButton.RepeatListener{

        @Override
        public void onRepeat(ImageView view, boolean down) {
            PlayVideoData data = mPlayVideoDataList.get(currPosition);
            // Only presses in landscape reach the layout effect manager; releases and portrait
            // presses skip it.
            if (down && isOrientationLand())
                mLayoutEffectManager.delayTimeAndHideIcon(view);
            // if channel not used,return
            if (!data.isUsed())
                return;
            EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                    .getDvrId());
            int dvrId = device.getDvrId();
            int channel = data.getChannel();
            if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
                toastChannelAuthorized();
                return;
            }
            // Each button sends 1 on press and 0 on release. The arrows go through the dir_
            // methods, which repeat the use and rights checks. Zoom and focus call the controller
            // directly.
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

    private void doPlayLiveCloudLand() {
        MultiViewLayout pageView = pageViews.get(liveViewPager
                .getCurrentItem());
        VideoViewerLayout videoView = pageView.obtainView(currPosition); // 获取点击时的View播放
        // Works as a toggle: a showing tool is hidden, otherwise it is shown only under the
        // condition below. The tool is taken from currPosition, while the use check reads
        // focusView.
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
            // Passes the change through onActivityResult with the extras it reads: device name,
            // channel, focused view and stream type. Windows that are not in use or not playing
            // are left alone.
            onActivityResult(3, 2, d);
            // The new type is recorded only after the switch has been requested.
            data.setOldStreamType(childStream);
        }
    }

    /**
     * @param currPosition
     *            当前需要显示文字信息的窗口
     */
    private void setChannelMsg(int currPosition) {
        // Negative positions return without touching the label.
        if (currPosition < 0 || currPosition > totalViews){
            return;
        }
        // Only the focused window updates the label. Other positions are looked up and then
        // ignored.
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        EyeHomeDevice device=devManager.getEyeHomeDeviceByDvrID(data.getDvrId());
        if (device==null){
            if (currPosition == this.currPosition && msgText != null)
                msgText.setText("");
            return;
        }
        String deviceName = device.getDeviceName();
        // A device with no name leaves the label as it was.
        if (deviceName==null||deviceName.equals(""))
            return;
        if (currPosition == this.currPosition) {
            if (data.isUsed()) {
                StringBuffer channelMsg = new StringBuffer();
                // Channels are shown counting from one, so channel 0 reads as 1.
                channelMsg.append(deviceName + "-" + getString(R.string.channel)
                        + " " + (data.getChannel() + 1));
                // p2p flag
                int p2pType = device.getP2pType();
                boolean isP2pOn = p2pType != 0;
                // The tag appears only for a device with a nonzero P2P type that connects by DDNS
                // id. A relay connection status shows [RELAY], and any other status shows [P2P].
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
                // The label is made visible only while the arrow tool is hidden.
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
        int num = pageViews.size();
        for (int i = 0; i < num; i++) {
            pageViews.get(i).setViewPageScrolling(state);
        }
    }

    /**
     * update the background of the previously and currently selected views
     */
    private void setSelectedVideoViewsBGColor() {
        // The previous view is reset before the current one is marked. When both positions are
        // equal, the view ends up marked as selected. Positions with no adapter item are skipped.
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Popups are closed first because the layout is rebuilt below.
        dismissPopupWindow();
        if (isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live);
            initPortView();
            // Only the portrait path refreshes the channel label here.
            setChannelMsg(currPosition);
        }
        if (isOrientationLand()) {
            getWindow()
                    .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.live);
            initLandView();
        }
        // The rebuilt layout starts with the arrow tool and the stream window closed, so both
        // flags are reset to match. isShowPTZTool is static, so this also affects every other
        // instance.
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
        int count = pageViews.size();
        // Starts at 1 so the first page keeps its views.
        for (int i = 1; i < count; i++) {
            MultiViewLayout multiViewLayout = pageViews.get(i);
            multiViewLayout.removeAllViews();
        }
    }

    private void PTZsetDialog() {
        // A focusView of -1 means no window is focused, so no dialog opens.
        if (focusView == -1)
            return;
        final Dialog ptzsetDialog = new Dialog(this, R.style.dialog_style);
        View view = LayoutInflater.from(this).inflate(
                R.layout.live_ptzset_dialog, null);
        final EditText pointsetText = (EditText) view
                .findViewById(R.id.pointset_text);
        Button ptzset_call = (Button) view.findViewById(R.id.ptzset_call);
        // Alpha 80 out of 255 makes the button background translucent.
        ptzset_call.getBackground().setAlpha(80);
        ptzset_call.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String setStr = pointsetText.getText().toString().trim();
                // Empty or non-numeric input returns with the dialog still open.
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
                    // Without PTZ rights the dialog stays open. For a window not in use it closes
                    // without sending anything.
                    if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
                    if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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

    private void PTZspeexDialog() {
        if (focusView == -1)
            return;
        // Requires initPTZDialog to have run first, since the dialog is only built there.
        if (!ptzspeexDialog.isShowing()){
            ptzspeexDialog.show();
        }
    }

    /**
     * 初始化云台控制器及云台速度对话框
     */
    private void initPTZDialog() {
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
            // ptzSpeed changes only when the user lifts the finger off the bar, taking the last
            // progress reported. Calling setProgress alone never changes ptzSpeed.
            ptzspeexBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                int totalProgress = 0;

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

    private void dir_up(int down) {

        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        // Sends 1 on press and 0 on release. A missing controller drops the command silently after
        // the checks.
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
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
            toastChannelAuthorized();
            return;
        }
        if (ptzController != null)
            ptzController.directionRight(id, channel, ptzSpeed, down);
    }

    /**
     * The diagonal moves use the same use and rights checks as the straight ones.
     */
    private void dir_left_down(int down) {
        PlayVideoData data = mPlayVideoDataList.get(currPosition);
        if (!data.isUsed())
            return;
        EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(data
                .getDvrId());
        int id = device.getDvrId();
        int channel = data.getChannel();
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
        if (!AppUtil.checkChannelRight(device.getUsrRight().PtzControlChannel,channel)) {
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
        // Quitting is ignored while all windows are being snapshotted.
        if (isOnSnapShotAll)
            return;
        // Set before the views are torn down and finish() is called.
        isUserOnQuit = true;
        int count = pageViews.size();
        for (int j = 0; j < count; j++) {
            MultiViewLayout ml = pageViews.get(j);
            ml.removeAllViews();
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        dismissPopupWindow();
        // When MainActivity has not been created, it is started before this screen quits.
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
        application.removeActivity(this);
        // A java.util.Timer runs on its own thread and keeps running after the activity is gone
        // unless it is cancelled.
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
        // Static, so the false value outlives this instance.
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
        // Checks the device and channel of the window at currPosition.
        PlayVideoData playVideoData = mPlayVideoDataList.get(currPosition);
        return devManager.checkSupportStreamType(playVideoData.getDvrId(),
                playVideoData.getChannel(), streamType);
    }

    /**
     * Picks the stream to open for a channel. Device type 0 gets stream 1, and any type other than
     * 1 and 6 gets stream 2. Types 1 and 6 probe the channel for 2, then 1, then 0, and fall back
     * to 2. A null device, or one without a login response, gets 2, so the result is always 0, 1
     * or 2.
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
     * Rounds a window count up to the next grid size: up to 4 gives 4, 5 to 9 gives 9, and above 9
     * gives 16. So 6 becomes 9 and 20 becomes 16. Zero and negative counts also give 4.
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

}
