/*
 * Shows each device and its channels in an expandable list and returns the user's pick to the
 * calling screen as the activity result. onCreate reads the launch extras: the mode flags and a
 * ';'-separated list of channels already playing. It also starts a redraw timer. onResume loads
 * the devices and rebuilds groupList before attaching the adapter. ProcessHandler brings timer
 * ticks, device refresh messages and the post-login message onto the main thread. Every selection
 * path ends in sendbackResult, which sets the requestCode extra as the result code and finishes.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChannelName;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;
import com.dallatia.rxcam.viewdata.PlayVideoData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChannelSetActivity extends AppBaseActivity {

    private static final String TAG = "ChannelSetActivity";

    /**
     * Groups shown by exAdapter. The favourites group, when present, is at index 0, followed by
     * one group per device in the order of devices. The expand and click listeners index this list
     * by the adapter's positions, so both must stay in the same order.
     */
    private List<GroupInfo> groupList = new ArrayList<GroupInfo>();

    private ExpandableListView exListView = null;

    private ExpandableAdapter exAdapter = null;

    /**
     * Set in onCreate and cleared in onDestroy. The timer task and the login thread copy it into a
     * local before use, so a null means the activity is gone and nothing is posted.
     */
    private Handler handler;
    /**
     * Posts message 608 every 2000 ms after a 500 ms delay so the list redraws with the current
     * state; it is cancelled in onDestroy.
     */
    private  Timer refreshConnStatusTimer;

    /**
     * Mode passed in by the caller and echoed back as the result code. With 4, every group is
     * childless and expanding a group returns a whole-device or favourites choice. With 2 or 5,
     * clicking a channel returns it.
     */
    private int requestCode = -1;

    /**
     * Only 1 lets child clicks return a channel. Any other value, including -1 when no extras
     * arrive, leaves clicks without effect.
     */
    private int isFetch = -1;

    private DevicesManager devManager = null;

    /**
     * Loaded only while null, so later resumes reuse the same array.
     */
    private EyeHomeDevice[] devices = null;

    SQLiteDatabase db = null;

    DBhelper dbhelper = null;

    public SCDevice scDevice;

    private DataUpdater mDataUpdater;

    /**
     * Result code from the password screen. On it, onActivityResult saves the new password and
     * logs the device in again.
     */
    private final int UPDATE_PASSWORD = 200;

    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Fullscreen in landscape, matching onConfigurationChanged.
        if (isOrientationLand()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        setContentView(R.layout.remoteplayback);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFetch = bundle.getInt("fetchDevice");//0:只查询，1：可设置

            requestCode = bundle.getInt("requestCode");

            String dataList = bundle.getString("dataList");//正在播放的通道(channel:devicename:isstop)
            // Entries are split on ';' and fields on ':'. For example, "3:CamA:false;5:CamB:true"
            // yields two PlayVideoData: channel 3 on CamA and channel 5 on CamB. Each entry needs
            // all three fields.
            if (dataList != null && !"".equals(dataList)) {
                String[] dataArr = dataList.split(";");
                if (dataArr.length > 0) {
                    for (String i : dataArr) {
                        String[] subArr = i.split(":");
                        PlayVideoData temp = new PlayVideoData();
                        temp.setChannel(Integer.valueOf(subArr[0]));
                        temp.setDeviceName(subArr[1]);
                        temp.setStop(Boolean.valueOf(subArr[2]));
                        mPlayVideoDataList.add(temp);
                    }
                }
            }
        }

        /**
         * @Fields exListView ExpandableListView wrapper
         * @Note 可扩展的ListView实现
         * */
        exListView = (ExpandableListView) findViewById(R.id.playbacklistview);
        initHeadListener();

        // Created before the timer starts, so the first tick finds a handler.
        handler = new ProcessHandler(this);

        refreshConnStatusTimer = new Timer();
        refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
            public void run() {
                Handler h = handler;
                if (h != null)
                {
                    // 608 only redraws the list; no device data is reloaded.
                    h.sendEmptyMessage(608);
                }
            }
        }, 500, 2000);
    }

    @Override
    protected void onResume()  {
        application.addActivity(this);

        if (ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")) {
            AppUtil.initDBPath(this);
        }

        // initDevice must run first, because getDeviceFromManager reads the dbhelper and devices
        // it sets up.
        initDevice();
        getDeviceFromManager();
        selectChildEvent();

        // The adapter wraps groupList itself, so it is created once. Later resumes only need
        // notifyDataSetChanged after the list is rebuilt in place.
        if (exAdapter == null) {
            exAdapter = new ExpandableAdapter(this, groupList, false);
            exListView.setAdapter(exAdapter);
        }

        exAdapter.notifyDataSetChanged();

        super.onResume();
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);

        // Cleared before the timer is cancelled, so a tick already running sees null and posts
        // nothing.
        handler = null;
        refreshConnStatusTimer.cancel();
        refreshConnStatusTimer = null;

        groupList.clear();
        exAdapter = null;
        exListView = null;

        super.onDestroy();
    }

    /**
     * Fetches the shared managers on first use. The handler is registered with the device manager
     * on every resume, and onStop removes it again. SCDevice.init runs once per activity instance.
     */
    private void initDevice() {
        if(devManager == null) {
            devManager = DevicesManager.getInstance(this);
        }
        devManager.setAddDevHandler(handler);

        if(scDevice == null) {
            scDevice = SCDevice.getInstance();
            scDevice.init();
        }

        if(mDataUpdater == null) {
            mDataUpdater = DataUpdater.getInstance();
            scDevice.setDataUpdater(mDataUpdater);
        }

        if(dbhelper == null) {
            dbhelper = DBhelper.getInstance(this);
        }

        if(devices == null) {
            devices = devManager.getAllDevices();
        }
    }

    @Override
    protected void onStop() {
        // Undoes setAddDevHandler(handler) from initDevice while the screen is hidden.
        devManager.setAddDevHandler(null);
        super.onStop();
    }

    private void initHeadListener() {
        HeadLayout headLayout = (HeadLayout)findViewById(R.id.remoteplayback_head);
        headLayout.setTitle(R.string.undo, R.string.menu_channel_title, 0);
        headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChannelSetActivity.this.onBackPressed();
            }
        });
    }

    /**
     * Finishes without calling setResult, so the caller receives the default canceled result.
     */
    public void onBackPressed() {
        finish();
    }

    /**
     * Rebuilds groupList from devices: the favourite channels as one group first (when there are
     * any), then one group per device. With requestCode 4, groups stay empty. Channels are listed
     * only for logged-in devices whose name list is non-null, and that list must hold at least
     * getChannelNum() entries.
     */
    private void getDeviceFromManager() {
        //获取设备信息
        groupList.clear();
        if (devices != null) {
            List<ChildInfo> favorites = dbhelper.loadFavoriteChannels(devices);
            if (favorites != null && favorites.size() > 0) {
                GroupInfo favoriteGroup = new GroupInfo(getString(R.string.setting_favorites));
                favoriteGroup.setFavorite(true);
                // In mode 4 the favourites group is still added, but empty, so expanding it can
                // return the favourites choice.
                if (requestCode != 4) {
                    favoriteGroup.getListChilds().addAll(favorites);
                }
                groupList.add(favoriteGroup);
            }
            for (EyeHomeDevice dvrdevice : devices) {
                GroupInfo groupInfo = new GroupInfo(dvrdevice.getDeviceName());
                groupInfo.setFavorite(false);

                if (requestCode != 4) {
                    int chlnum = dvrdevice.getChannelNum();
                    int devhandle = dvrdevice.getDvrId();
                    ArrayList<ChannelName> cname = new ArrayList<ChannelName>();
                    // Devices of type 0 that have a login response use the DVR name table; all
                    // others use the newer one. Both lists are read by channel index j.
                    if (dvrdevice.getLoginRsp() != null && AppUtil.getDeviceType(dvrdevice) == 0) {
                        cname = SCDevice.getInstance().getDVRChName(devhandle);
                    } else {
                        cname = SCDevice.getInstance().getNewChName(devhandle);
                    }
                    if (dvrdevice.isLogined()) {
                        if (cname != null) {
                            int j = 0;
                            // For example, chlnum 12 gives children for j 0..11, with suffixes
                            // "01".."09", "10", "11", "12" after the channel string. That label is
                            // used only when the device's name bytes decode to an empty string.
                            while (j < chlnum) {
                                int id = j + 1;
                                String channelname;
                                String channel = String.valueOf(id);

                                if (id < 10) {
                                    channel = "0" + id;
                                }
                                channelname = getResources().getString(R.string.channel)
                                        + " " + channel;//通道名

                                byte[] channname = cname.get(j).getChannelName();

                                ChildInfo childInfo;
                                if (!AppUtil.byteToUTF8Str(channname).equals("")) {
                                    childInfo = new ChildInfo(dvrdevice.getDeviceName(),
                                            AppUtil.byteToUTF8Str(channname), j,
                                            null);
                                } else {
                                    childInfo = new ChildInfo(dvrdevice.getDeviceName(),
                                            channelname, j, null);
                                }
                                // Flags the child with whether this device/channel pair is in the
                                // playing list read in onCreate.
                                childInfo.setStop(checkChannleIsPlay(dvrdevice.getDeviceName(), j));
                                groupInfo.getListChilds().add(childInfo);
                                // Same as j++, since id is j + 1.
                                j = id;
                            }
                        }
                    }
                }
                groupList.add(groupInfo);
            }
        }
    }

    /**
     * Handles a refresh for the device with DVR handle handle. Only the non-favourite group
     * carrying that device's name is touched. Its children are rebuilt only when their count
     * differs from the device's channel count, for example 0 children while the device now reports
     * 8. In mode 4 the group is emptied instead.
     */
    private void refreshDevicesData(int handle) {
        int size = groupList.size();
        for (int i = 0; i < size; i++) {
            GroupInfo groupInfo = groupList.get(i);
            if(groupInfo.isFavorite()) continue;

            // This lookup does not depend on i, so every pass finds the same device.
            EyeHomeDevice device = devManager.getEyeHomeDeviceByDvrID(handle);
            if(device == null) continue;

            //当前分组不做处理
            if (!groupInfo.getDeviceName().equals(device.getDeviceName()))
                continue;

            if (requestCode != 4) {
                int chlnum = device.getChannelNum();
                //本分组刷新
                if (groupInfo.getListChilds().size() != chlnum) {

                    // Cleared before the login check, so a device that is not logged in, or has no
                    // name list, ends with an empty group.
                    groupInfo.getListChilds().clear();

                    ArrayList<ChannelName> cname = new ArrayList<ChannelName>();
                    if (device.getLoginRsp() != null && AppUtil.getDeviceType(device) == 0) {
                        cname = SCDevice.getInstance().getDVRChName(handle);
                    } else {
                        cname = SCDevice.getInstance().getNewChName(handle);
                    }
                    if (device.isLogined()) {
                        if (cname != null) {
                            int j = 0;
                            while (j < chlnum) {
                                int id = j + 1;
                                String channelname;
                                String channel = String.valueOf(id);

                                if (id < 10) {
                                    channel = "0" + id;
                                }
                                channelname = getResources().getString(R.string.channel)
                                        + " " + channel;//通道名

                                byte[] channname = cname.get(j).getChannelName();

                                ChildInfo childInfo;
                                if (!AppUtil.byteToUTF8Str(channname).equals("")) {
                                    childInfo = new ChildInfo(device.getDeviceName(),
                                            AppUtil.byteToUTF8Str(channname), j,
                                            null);
                                } else {
                                    childInfo = new ChildInfo(device.getDeviceName(),
                                            channelname, j, null);
                                }
                                childInfo.setStop(checkChannleIsPlay(device.getDeviceName(), j));
                                groupInfo.getListChilds().add(childInfo);
                                j = id;
                            }
                        }
                    }
                }

            } else {
                groupInfo.getListChilds().clear();
            }
        }
    }

    /**
     * Switches on resultCode, handling only UPDATE_PASSWORD. The requestCode parameter here
     * shadows the field.
     */
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case UPDATE_PASSWORD: {
                // For this result code, data must be non-null and carry these extras.
                final Bundle passwdBundle = data.getExtras();
                final String passwd = passwdBundle.getString("passwd");
                final String deviceName = passwdBundle.getString("devicename");
                final int channel = passwdBundle.getInt("channel");

                // Both values are escaped because they are spliced into the SQL text below.
                String sql_passwd = AppUtil.sqliteEscape(passwd);
                String sql_devicename = AppUtil.sqliteEscape(deviceName);

                final EyeHomeDevice dev = devManager.getEyeHomeDeviceByDevName(deviceName);
                // Returns before any database write when no device has that name.
                if(dev == null) {
                    return;
                }

                String sql = "update dvr_usr set usrpwd='" + sql_passwd
                        + "' where devicename='" + sql_devicename + "'";
                dbhelper.getSqlDB().execSQL(sql);
                dev.setUsrPassword(passwd);

                // Runs off the main thread because it sleeps and logs in. The result comes back
                // through the handler.
                new Thread() {
                    public void run() {

                        // wait until the running login thread has stopped before logging in again
                        while(dev.isLoginThreadRunning()) {
                            // The stop flag is set again on each pass, and the old thread is
                            // polled every 1000 ms until it reports that it has ended.
                            dev.setLoginThreadStop(true);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                        }

                        // After login, message 600 carries the device name and channel. The
                        // handler then returns that channel to the caller and finishes.
                        devManager.deviceLogin(dev);

                        Handler h = handler;
                        if (h != null) {
                            Message loginMessage = h.obtainMessage();
                            loginMessage.what = 600;

                            Bundle loginBundle = new Bundle();
                            loginBundle.putString("deviceName", deviceName);
                            loginBundle.putInt("channel", channel);
                            loginMessage.setData(loginBundle);
                            h.sendMessage(loginMessage);
                        }
                    }
                }.start();
            }
                break;
            default:
                break;
        }
    }

    /**
     * Static, with a WeakReference, so queued messages do not keep a finished activity alive; once
     * it is collected, every message is ignored. 600 returns the channel that was logged in again.
     * 601 and 602 refresh the device whose handle is in arg2. 608 only redraws.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ChannelSetActivity> mWeakReference = null;

        public ProcessHandler(ChannelSetActivity activity) {
            mWeakReference = new WeakReference<ChannelSetActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ChannelSetActivity activity = mWeakReference.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 600: {
                    Bundle playbackBundle = msg.getData();
                    String deviceName = playbackBundle.getString("deviceName");
                    int channel = playbackBundle.getInt("channel");
                    activity.sendbackResult(deviceName, channel, false);
                }
                break;
                case 601:
                case 602: {
                    // arg2 holds the DVR handle that refreshDevicesData matches against.
                    activity.refreshDevicesData(msg.arg2);
                    if (activity.exAdapter != null) {
                        activity.exAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case 608:
                {
                    if (activity.exAdapter != null) {
                        activity.exAdapter.notifyDataSetChanged();
                    }
                }
                break;
                default:
                    break;
            }
        }
    }

    /**
     * Installs the group-expand and child-click listeners. It runs on every resume, and each call
     * replaces the previous listeners.
     */
    private void selectChildEvent() {
        if (exListView != null)
        {
            exListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener(){
                @Override
                public void onGroupExpand(int groupPosition) {
                    GroupInfo grouinfo = (GroupInfo)groupList.get(groupPosition);
                    // Passes the mode to the adapter each time a group opens.
                    exAdapter.setRequestCode(requestCode);
                    if (grouinfo.isFavorite()) {
                        // Only in mode 4 does expanding a group return a result; in other modes it
                        // just shows the children.
                        if (requestCode == 4) {
                            checkLoginStatusInFavorite();
                        }
                    } else {
                        EyeHomeDevice device = devManager.getEyeHomeDeviceByDevName(grouinfo.getDeviceName());
                        if(device == null) {
                            return;
                        }

                        if (device.isLogined()) {
                            if (requestCode == 4) {
                                // Returns the device name with channel 0 and isFavorite false,
                                // then finishes.
                                checkLoginStatus(grouinfo.getDeviceName(),0, false);
                            }
                        }
                    }
                }
            });

            exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                @Override
                public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                    if (groupList.size() > 0) {

                        if (isFetch == 1)// 1:可设置;0:只查询
                        {
                            if (requestCode == 2 ||
                                    requestCode == 5) {
                                ChildInfo childInfo = groupList.get(groupPosition)
                                        .getListChilds().get(childPosition);
                                // Channels already playing are ignored. Other channels are
                                // returned only if their device is logged in.
                                if (!checkChannleIsPlay(childInfo.getDeviceName(),childInfo.getChannel())) {
                                    checkLoginStatus(childInfo.getDeviceName(), childInfo.getChannel(), false);
                                }
                            }
                        }
                    }
                    // Returning true consumes the click whether or not a result was sent.
                    return true;
                }
            });
        }
    }

    /**
     * Returns ("", 0, isFavorite true) when favourites exist and each favourite's device is still
     * known. A missing device returns without a result. The login state read in the loop does not
     * change the outcome.
     */
    private void checkLoginStatusInFavorite() {

        List<ChildInfo> listChilds = dbhelper.loadFavoriteChannels(devices);

        if (listChilds != null) {
            int lsize = listChilds.size();
            if (lsize > 0) {
                StringBuffer devlist = new StringBuffer();
                List<EyeHomeDevice> deviceList = new ArrayList<EyeHomeDevice>();
                EyeHomeDevice dvrdev;
                for (int i = 0;i < lsize; i++) {
                    ChildInfo childInfo = listChilds.get(i);

                    dvrdev = devManager.getEyeHomeDeviceByDevName(childInfo.getDeviceName());
                    if(dvrdev == null) {
                        return;
                    }

                    if (dvrdev.isLogined()) {  // is login

                        String passwd = dvrdev.getUsrPassword();
                    }
                }

                sendbackResult("", 0, true);
            }
        }
    }

    /**
     * Sends a result only when the named device exists and is logged in. Otherwise nothing happens
     * and the activity stays open.
     */
    private void checkLoginStatus(String deviceName, int channel,
                                  boolean isFavorite) {
        EyeHomeDevice dvrdevice = devManager.getEyeHomeDeviceByDevName(deviceName);
        if(dvrdevice == null) {
            return;
        }

        if (dvrdevice.isLogined()) {
            String passwd = dvrdevice.getUsrPassword();

            sendbackResult(deviceName, channel, isFavorite);
        }
    }

    /**
     * The result code is the requestCode extra, so callers tell the modes apart by it. The extras
     * carry devicename, channel and isFavorite.
     */
    private void sendbackResult(String deviceName, int channel,
                                boolean isFavorite) {
        if (exAdapter != null)
            exAdapter.notifyDataSetChanged();
        Bundle bd = new Bundle();
        bd.putString("devicename", deviceName);
        bd.putInt("channel", channel);
        bd.putBoolean("isFavorite", isFavorite);
        ChannelSetActivity.this.setResult(requestCode, (new Intent())
                .putExtras(bd));

        ChannelSetActivity.this.finish();
    }

    /**
     * Filled only in onCreate, from the dataList extra.
     */
    private List<PlayVideoData> mPlayVideoDataList = new ArrayList<PlayVideoData>();
    /**
     * Device names match case-insensitively after trimming, and the channel must match exactly;
     * the entry's stop flag is not checked. For example, " CamA " channel 3 matches an entry
     * "CamA" with channel 3.
     */
    private boolean checkChannleIsPlay(String deviceName, int channel) {
        int playSize = mPlayVideoDataList.size();
        if (playSize > 0) {
            for (int i = 0; i < playSize; i++) {
                PlayVideoData data = mPlayVideoDataList.get(i);
                if (deviceName.trim().equalsIgnoreCase(data.getDeviceName().trim())
                        && channel == data.getChannel()) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }

    /**
     * @return boolean
     * @Description : Determine whether the current screen orientation is portrait
     */
    private boolean isOrientationPort() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    /**
     * 判断是否为横屏
     */
    private boolean isOrientationLand() {
        return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Removes fullscreen in portrait and sets it in landscape, as onCreate does.
        if(isOrientationPort()) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        if(isOrientationLand()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        super.onConfigurationChanged(newConfig);
    }
}
