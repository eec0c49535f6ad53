/*
 * Keeps one process-wide list of camera devices in memory and runs their login, logout,
 * reconnection and channel-ability refresh through the SCDevice SDK wrapper. Login work runs on
 * background threads in deviceLogin. Results come back through viewInfoUpdate and onCreateCallBack
 * and are turned into numbered Message codes for ProcessHandler, which updates the EyeHomeDevice,
 * its database row and the push registration on the handler's looper. Progress and errors are also
 * passed to whichever Handlers the UI registered with setAddDevHandler and setPlayHandler, and
 * tablet builds get a broadcast as well. The loginThreadRunning and loginThreadStop flags on each
 * device let a new login ask an old one to stop and wait for it, and a per-attempt flag timestamp
 * lets callbacks from older attempts be dropped.
 */
package com.dallatia.rxcam.db;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.example.gooanliansdk.GooLinkClient;
import com.dallatia.rxcam.customwidget.DataUpdater;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.DDNSHttpQuery;
import com.dallatia.rxcam.util.DataObserver;
import com.dallatia.rxcam.viewdata.ChannelAbility;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.DevChnInfoData;
import com.dallatia.rxcam.viewdata.DevStatRptData;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Implements DataObserver to receive SDK login and channel events, and
 * GooLinkClient.SydeFenCallBack to receive P2P tunnel results that are matched to devices by push
 * id.
 */
public class DevicesManager implements DataObserver, GooLinkClient.SydeFenCallBack {

    private static final String TAG = "DevicesManager";
    /**
     * SDK wrapper taken from SCDevice.getInstance() and initialised in the constructor; every
     * login, logout and channel query in this class goes through it.
     */
    public SCDevice scDevice = null;
    /**
     * UI handler that receives 601 (device ready) and 602 (connect progress or error, with arg1 as
     * the result code and arg2 as dvrId); when it is null those notices are not sent, and
     * viewInfoUpdate falls back to localHandler for credential errors.
     */
    private Handler addDevHandler = null;
    private static DevicesManager devicesManager;
    /**
     * ProcessHandler created in the constructor; it is bound to the Looper of the thread that
     * first calls getInstance, so that thread must have a Looper.
     */
    private Handler localHandler = null;
    private Context mContext;
    /**
     * Devices kept in ascending dvrId order by insertDevice and getAllDevices; the synchronized
     * methods lock on this singleton instance.
     */
    private List<EyeHomeDevice> devicesList = new ArrayList<EyeHomeDevice>();
    private DBhelper mDBhelper;

    /**
     * Private so that construction goes only through getInstance; a null context leaves mContext
     * null, which refreshDevListState and the push-type branch of message 604 later pass to
     * Android calls.
     */
    private DevicesManager(Context context) {
        if (context != null)
            mContext = context;

        scDevice = SCDevice.getInstance();
        scDevice.init();
        if (mDBhelper == null)
            mDBhelper = DBhelper.getInstance(context);
        // Uses the no-argument Handler constructor, so messages are handled on the calling
        // thread's Looper.
        localHandler = new ProcessHandler(this);
        // 注册观察者
        DataUpdater.getInstance().registerObserver(this);
    }

    /**
     * Static nested class holding only a WeakReference, so queued messages do not keep the manager
     * reachable; if the manager has been collected, handleMessage returns without acting.
     */
    static class ProcessHandler extends Handler {
        WeakReference<DevicesManager> mWeakReference;

        public ProcessHandler(DevicesManager devicesManager) {
            mWeakReference = new WeakReference<DevicesManager>(devicesManager);
        }

        public void handleMessage(Message msg) {

            final DevicesManager mDevicesManager = mWeakReference.get();
            if (mDevicesManager == null)
                return;

            // For codes 601, 604, 611, 602, 605 and 1110 the dvrId travels in arg2 and a status or
            // result code in arg1; code 609 carries the dvrId in arg1 instead.
            switch (msg.what) {

                // 设备登录成功消息处理
                case 601: {

                    // 601 is posted by viewInfoUpdate on a login success, with arg1 holding that
                    // success code.
                    final int dvrId = msg.arg2;
                    final int data = msg.arg1;

                    // Waits one second on a separate thread and then reposts the same arg1 and
                    // arg2 as 604, so the handler's looper is not blocked during the delay and the
                    // device update still runs on that looper.
                    new Thread() {
                        public void run() {
                            EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
                            try {
                                Thread.sleep(1000);
                            } catch (InterruptedException e) {
                            }
                            Handler mHandler = mDevicesManager.addDevHandler;
                            if (mDevicesManager.localHandler != null) {
                                Message m = mDevicesManager.localHandler.obtainMessage();
                                m.what = 604;
                                m.arg1 = data;
                                m.arg2 = dvrId;
                                mDevicesManager.localHandler.sendMessage(m);
                            }

                            super.run();
                        }

                    }.start();
                }
                break;

                // 设备登录成功后更新登录信息
                case 604: {

                    // 控制所有登录的handler的处理
                    EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
                    // If the device was removed during the delay, no device state is touched and
                    // only the list refresh at the end of this case runs.
                    if (eyeHomeDevice != null) {
                        // Reads the login response cached by the SDK for this dvrId; the channel
                        // count, user rights and push data below are taken from it only when it is
                        // non-null.
                        LoginRsp mLoginRsp = mDevicesManager.scDevice.getLoginRsp(msg.arg2);
                        eyeHomeDevice.setLogined(true);
                        eyeHomeDevice.setLoginRsp(mLoginRsp);
                        eyeHomeDevice.setConnectStatus(msg.arg1);
                        if (eyeHomeDevice.getLoginRsp() != null) {
                            eyeHomeDevice.setChannelNum(eyeHomeDevice.getLoginRsp().getChannelNum());
                            UserRightParam usrParam = new UserRightParam();
                            mDevicesManager.scDevice.getUserRight(msg.arg2, usrParam);
                            eyeHomeDevice.setUsrRight(usrParam);

                            // A stored push type of -1 is treated as "no previous value": the
                            // first login only records the type, and the push service is started
                            // only on a later change. For example, stored 1 and reported 2 starts
                            // PushRegisterIntentService with oldpushtype 1 and newpushtype 2.
                            int oldPushType = -1;
                            int newPushType = mLoginRsp.getPushType();
                            oldPushType = eyeHomeDevice.getPushType();
                            if (oldPushType != -1 && oldPushType != newPushType) {
                                // 向服务器发送当前配置设备推送信息
                                Intent intent = new Intent(mDevicesManager.mContext, PushRegisterIntentService.class);
                                Bundle bundle = new Bundle();
                                bundle.putString("pushid", eyeHomeDevice.getPushId());
                                bundle.putString("devicename", eyeHomeDevice.getDeviceName());
                                bundle.putInt("oldpushtype", oldPushType);
                                bundle.putInt("newpushtype", newPushType);
                                intent.putExtras(bundle);
                                intent.setAction("com.dallatia.intent.action.CHANGE_SERVER_ENABLE_DEVICE_PUSH");
                                mDevicesManager.mContext.startService(intent);
                            }
                            // The new push type is stored on the object and in the database
                            // whether or not it changed.
                            eyeHomeDevice.setPushType(newPushType);
                            // 更新device push info
                            mDevicesManager.mDBhelper.updataPushType(newPushType, eyeHomeDevice.getDvrId());
                        }
                        String pushId = null;
                        // The push id comes from the login response's P2P id bytes, but only for
                        // devices that do not use a DDNS id or use one whose P2P type is 0; it is
                        // saved only when it is non-empty and differs from the current one.
                        if (!eyeHomeDevice.isUseDDNSid()
                                || (eyeHomeDevice.isUseDDNSid() && eyeHomeDevice.getP2pType() == 0)) {
                            if (eyeHomeDevice.getLoginRsp() != null && eyeHomeDevice.getLoginRsp().getP2pId() != null)
                                pushId = AppUtil.byteToUTF8Str(eyeHomeDevice.getLoginRsp().getP2pId());
                            if (pushId != null && !pushId.equals("") && !eyeHomeDevice.getPushId().equals(pushId)) {
                                eyeHomeDevice.setPushId(pushId);
                                mDevicesManager.mDBhelper.updataDevPushID(pushId, msg.arg2);
                            }
                        }
                        // The device type must be set from the SDK before AppUtil.getDeviceType
                        // reads the device on the next line.
                        eyeHomeDevice.setDeviceType(mDevicesManager.scDevice.getDeviceType(msg.arg2));
                        int deviceType = AppUtil.getDeviceType(eyeHomeDevice);
                        // Types 1 and 6 get their channel status initialised, and their 601
                        // "res=1" notice is held back until a 1110 channel report arrives; every
                        // other type gets the notice at once through the branch below.
                        if (deviceType == 1 || deviceType == 6) {
                            mDevicesManager.scDevice.initChanneslStatus(eyeHomeDevice.getDvrId(), eyeHomeDevice.getLoginRsp()
                                    .getChannelNum());
                        }
                        if (!(deviceType == 1 || deviceType == 6)) {
                            Handler mHandler = mDevicesManager.addDevHandler;
                            if (mHandler != null) {
                                Message m = mHandler.obtainMessage();
                                m.what = 601;
                                m.arg2 = msg.arg2;
                                Bundle bundle = new Bundle();
                                bundle.putInt("res", 1);
                                m.setData(bundle);
                                mHandler.sendMessage(m);
                            }
                        }
                    }
                    // 发送通知给设备列表，刷新列表
                    mDevicesManager.refreshDevListState(msg.arg2, msg.arg1);
                }
                break;

                // Forced logout: sets the stop flags so that no running login loop carries on,
                // logs out in the SDK while keeping the device in the list (remAry false), then
                // marks it offline with status -1.
                case 611: {
                    EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
                    if (device != null) {
                        device.setLoginThreadRunning(false);
                        device.setLoginThreadStop(true);
                        mDevicesManager
                                .deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(), device.getDdnsid(),
                                        false);
                    }
                    if (device != null) {
                        device.setLogined(false);
                        device.setConnectStatus(-1);
                    }
                }
                break;

                // Only password, no-right, no-username and too-many-users results stop the login
                // and log out in the SDK; any 602 for a known device marks it logged out with
                // connect status -1.
                case 602: {

                    int msgres = msg.arg1;
                    EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
                    if (msgres == PlayInfo.NetMsgLoginPasswordError.getValue()
                            || msgres == PlayInfo.NetMsgLoginNoRight.getValue()
                            || msgres == PlayInfo.NetMsgLoginNoUserName.getValue()
                            || msgres == PlayInfo.NetMsgOverMaxUser.getValue()) {

                        if (device != null) {
                            // 退出登录
                            device.setLoginThreadRunning(false);
                            device.setLoginThreadStop(true);
                            mDevicesManager.deviceLogout(device.getDvrId(), device.isUseDDNSid(), device.getP2pType(),
                                    device.getDdnsid(), false);
                        }
                    }
                    if (device != null) {
                        device.setLogined(false);
                        device.setConnectStatus(-1);
                    }

                }
                break;

                // 重新登录设备
                case 609: {
                    // Re-login request posted by viewInfoUpdate after repeated failures and by
                    // onCreateCallBack after a failed tunnel.
                    mDevicesManager.loginDevAgainByDvrId(msg.arg1);
                }
                break;

                // 通知播放界面；没有播放界面时退出登录
                case 605: {
                    if (mDevicesManager.playHandler != null) {
                        Message m = mDevicesManager.playHandler.obtainMessage();
                        m.what = 125;
                        m.arg1 = msg.arg2;
                        mDevicesManager.playHandler.sendMessage(m);
                    }
                    EyeHomeDevice ehd = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
                    if (mDevicesManager.playHandler == null && ehd != null) {
                        ehd.setLoginThreadRunning(false);
                        ehd.setLoginThreadStop(true);
                        mDevicesManager.deviceLogout(ehd.getDvrId(), ehd.isUseDDNSid(), ehd.getP2pType(), ehd.getDdnsid(),
                                false);
                    }
                    if (ehd != null) {
                        ehd.setLogined(false);
                        ehd.setConnectStatus(-1);
                    }
                }
                break;

                // 监听设备信息改变情况，刷新通道状态
                case 1110: {

                    // arg1 is the optype from a viewId 4 event: a MsgDevStatReport patches only
                    // the reported channel, and any other value reloads all channels.
                    if (msg.arg1 == PlayInfo.MsgDevStatReport.getValue())
                        mDevicesManager.getOneChannelStatus(msg.arg2);
                    else
                        mDevicesManager.getChanneslStatus(msg.arg2);

                    EyeHomeDevice device = mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);

                    int deviceType = AppUtil.getDeviceType(device);
                    // This is where types 1 and 6 send the 601 "res=1" notice that case 604 held
                    // back, once channel data has been loaded.
                    if (deviceType == 1 || deviceType == 6) {
                        Handler mHandler = mDevicesManager.addDevHandler;
                        if (mHandler != null) {
                            Message m = mHandler.obtainMessage();
                            m.what = 601;
                            m.arg2 = msg.arg2;
                            Bundle bundle = new Bundle();
                            bundle.putInt("res", 1);
                            m.setData(bundle);
                            mHandler.sendMessage(m);
                        }
                    }
                    // 发送通知给设备列表，刷新列表
                    mDevicesManager.refreshDevListState(msg.arg2, msg.arg1);
                }
                break;

            }
        }

    }

    /**
     * Lazy singleton guarded by the class lock; only the first caller's context is kept, and later
     * calls return the same instance whatever context they pass.
     */
    public static synchronized DevicesManager getInstance(Context context) {
        if (devicesManager == null) {
            devicesManager = new DevicesManager(context);
        }
        return devicesManager;
    }

    // 单个插入
    public synchronized void insertDevice(EyeHomeDevice eyeHomeDevice) {
        // Null is ignored; after each add the whole list is re-sorted by ascending dvrId.
        if (eyeHomeDevice == null)
            return;
        devicesList.add(eyeHomeDevice);
        Collections.sort(devicesList, comparator);
    }

    // 批量插入
    public synchronized void insertDevices(EyeHomeDevice[] devices) {
        // Replaces the entire list with the array's contents without sorting them; getAllDevices
        // sorts before it copies. A null array leaves the list unchanged.
        if (devices == null)
            return;
        devicesList.clear();
        for (int i = 0; i < devices.length; i++) {
            devicesList.add(devices[i]);
        }
    }

    /**
     * Sorts the shared list in place and returns a copy in dvrId order; it returns null rather
     * than an empty array when there are no devices.
     */
    public synchronized EyeHomeDevice[] getAllDevices() {

        int size = devicesList.size();
        EyeHomeDevice[] tempArray = null;

        if (size > 0) {

            Collections.sort(devicesList, comparator);

            tempArray = new EyeHomeDevice[size];

            for (int i = 0; i < size; i++) {
                tempArray[i] = devicesList.get(i);
            }
        }
        return tempArray;
    }

    /**
     * Logs out every device in the SDK without removing entries one by one, then clears the whole
     * list in a single step.
     */
    public void logoutAllDevices() {
        int count = devicesList.size();
        if (count <= 0)
            return;
        EyeHomeDevice eyeHomeDevice = null;
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            deviceLogout(eyeHomeDevice.getDvrId(), eyeHomeDevice.isUseDDNSid(),
                    eyeHomeDevice.getP2pType(), eyeHomeDevice.getDdnsid(), false);
        }
        deleteAllDevices();
    }

    /**
     * Logs every device out of the SDK but keeps the list, resetting the logged-in flag and
     * channel count. Each device gets a 601 notice with no "res" bundle, unlike the "res=1" notice
     * sent after a login.
     */
    public void logoutAllDevicesNoDel() {
        int count = devicesList.size();
        if (count <= 0)
            return;
        EyeHomeDevice eyeHomeDevice = null;
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            if (scDevice != null)
                scDevice.logoutDevice(eyeHomeDevice.getDvrId());
            eyeHomeDevice.setLogined(false);
            eyeHomeDevice.setChannelNum(0);
            if (null != addDevHandler) {
                Message m = addDevHandler.obtainMessage();
                m.what = 601;
                m.arg2 = eyeHomeDevice.getDvrId();
                addDevHandler.sendMessage(m);
            }
        }
    }

    public synchronized void deleteAllDevices() {
        devicesList.clear();
    }

    /**
     * Starts one thread per device. Each thread sets the stop flag and polls every second until
     * any login already running for that device ends, then clears the flag and runs deviceLogin; a
     * -1 result marks the device logged out.
     */
    public void loginAllDev(final Context context) {

        int count = devicesList.size();
        if (count <= 0)
            return;

        for (int i = 0; i < count; i++) {
            final EyeHomeDevice tempDevice = devicesList.get(i);
            new Thread() {
                public void run() {
                    while (tempDevice.isLoginThreadRunning()) {
                        tempDevice.setLoginThreadStop(true);
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    tempDevice.setLoginThreadStop(false);
                    int flag = deviceLogin(tempDevice);

                    if (flag == -1) {
                        tempDevice.setLogined(false);
                    }
                };
            }.start();
        }
    }

    /**
     * Removing a device makes checkDeviceIsDel return true, which is how running login loops
     * notice the removal and stop.
     */
    public synchronized void deleteDevices(EyeHomeDevice eyeHomeDevice) {
        devicesList.remove(eyeHomeDevice);
    }

    /**
     * Blocking and meant for background threads: it resolves the address when needed, picks direct
     * or P2P login and returns the SDK call's result. It returns -1 for a null device, a removed
     * device or a stop request; the final login outcome arrives later through viewInfoUpdate.
     */
    public int deviceLogin(EyeHomeDevice eyeHomeDevice) {
        int flag = -1;
        if (eyeHomeDevice == null)
            return -1;

        // Tells the UI a connect attempt has started so that any earlier error shown for this
        // device is replaced.
        Handler startHandler = addDevHandler;
        if (startHandler != null) {
            Message m = startHandler.obtainMessage();
            m.what = 602;
            m.arg1 = PlayInfo.NetMsgConnectStart.getValue();
            m.arg2 = eyeHomeDevice.getDvrId();
            startHandler.sendMessage(m);
        }

        // For DDNS devices flagged for a port reset, first points the SDK entry at the loopback
        // address with port -1 before the address is resolved again.
        if (eyeHomeDevice.isResetPort() && eyeHomeDevice.isUseDDNSid()) {
            scDevice.resetIPAndPort(eyeHomeDevice.getDvrId(), "127.0.0.1", -1);
        }
        // Marks a login as in progress; the flag is cleared on every exit path below so that
        // loginAllDev and loginDevAgainByDvrId can wait on it.
        eyeHomeDevice.setLoginThreadRunning(true);
        eyeHomeDevice.setConnectCount(0);
        String userName = eyeHomeDevice.getUsrName();
        String password = eyeHomeDevice.getUsrPassword();
        String ip = eyeHomeDevice.getDeviceIP();
        int port = eyeHomeDevice.getDevicePort();
        int loginType = 0;
        int p2pType = 0;
        String ddnsId1 = eyeHomeDevice.getDdnsid();

        // AppUtil.checkDDNSIDType picks the P2P type from the DDNS id; type 0 means the address is
        // resolved by HTTP query and then used for a direct login.
        if (eyeHomeDevice.isUseDDNSid()) {
            eyeHomeDevice.setP2pType(AppUtil.checkDDNSIDType(eyeHomeDevice.getDdnsid()));
            p2pType = AppUtil.checkDDNSIDType(eyeHomeDevice.getDdnsid());
            eyeHomeDevice.setP2pType(p2pType);
            if (eyeHomeDevice.getP2pType() == 0) {

                DDNSHttpQuery ddnsHttpQuery = new DDNSHttpQuery();
                ArrayList<String> list = ddnsHttpQuery.getQueryResult(ddnsId1);
                // Retries until the query returns a list, the device is removed (falling through
                // with the stored ip and port) or a stop is requested (return -1). Each retry
                // waits about one second and sends a fail notice followed by a start notice, so
                // the UI shows the retry.
                while (true) {
                    if (checkDeviceIsDel(eyeHomeDevice.getDvrId())) {
                        break;
                    }
                    if (eyeHomeDevice.isLoginThreadStop()) {
                        eyeHomeDevice.setLoginThreadRunning(false);
                        eyeHomeDevice.setLoginThreadStop(false);
                        return -1;
                    }
                    if (list != null) {
                        // The query result is read as the IP in entry 0 and the port in entry 1; a
                        // non-numeric port makes Integer.parseInt throw NumberFormatException.
                        ip = list.get(0);
                        port = Integer.parseInt(list.get(1));
                        break;
                    } else {
                        // 状态更新
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        Handler mHandler = addDevHandler;
                        if (mHandler != null) {
                            Message m = mHandler.obtainMessage();
                            m.what = 602;
                            m.arg1 = PlayInfo.NetMsgConnectFail.getValue();
                            m.arg2 = eyeHomeDevice.getDvrId();
                            mHandler.sendMessage(m);
                        }
                        try {
                            Thread.sleep(500);
                        } catch (InterruptedException e) {
                        }
                        mHandler = addDevHandler;
                        if (mHandler != null) {
                            Message m = mHandler.obtainMessage();
                            m.what = 602;
                            m.arg1 = PlayInfo.NetMsgConnectStart.getValue();
                            m.arg2 = eyeHomeDevice.getDvrId();
                            mHandler.sendMessage(m);
                        }
                        list = ddnsHttpQuery.getQueryResult(ddnsId1);
                    }
                }
            }
        }

        // 如果不是直连，就使用P2P登录
        if (eyeHomeDevice.isUseDDNSid() && eyeHomeDevice.getP2pType() != 0) {
            // P2P types log in with loginType 1 and pass the DDNS id where the IP would go;
            // everything else logs in directly with loginType 0.
            loginType = 1;
            ip = ddnsId1;
        } else {
            loginType = 0;
        }
        eyeHomeDevice.setLoginType(loginType);
        // Order expected by the SDK call below: ip, port, user name, password; a null password is
        // replaced by a single space.
        String[] devinfo = {ip, String.valueOf(port), userName, password};

        if (devinfo[3] == null)
            devinfo[3] = " ";
        // Checked again because the resolve loop above also breaks when the device has been
        // removed.
        if (checkDeviceIsDel(eyeHomeDevice.getDvrId())) {
            eyeHomeDevice.setLoginThreadRunning(false);
            eyeHomeDevice.setLoginThreadStop(true);
            return -1;
        }
        // 连接之前重新将上一次的登录错误清除
        Handler mHandler = addDevHandler;
        if (mHandler != null) {
            Message m = mHandler.obtainMessage();
            m.what = 602;
            m.arg1 = PlayInfo.NetMsgConnectStart.getValue();
            m.arg2 = eyeHomeDevice.getDvrId();
            mHandler.sendMessage(m);
        }
        // 连接之前重新将上一次的登录信息清除
        eyeHomeDevice.setLoginRsp(null);
        // 重置端口时要使用零时的登录信息，而不是SDK现有登录信息的ip和端口
        if (eyeHomeDevice.isResetPort() && eyeHomeDevice.isUseDDNSid() && eyeHomeDevice.getP2pType() != 0) {
            // On a port reset for a P2P device the SDK only re-targets the existing entry, and
            // resetPort is cleared so that the next attempt does a full login.
            flag = scDevice.resetIPAndPort(eyeHomeDevice.getDvrId(), devinfo[0], port);
            eyeHomeDevice.setResetPort(false);
        } else {
            // Stamps this attempt; viewInfoUpdate ignores callbacks whose flag differs, so results
            // from an older attempt cannot change the device's state.
            eyeHomeDevice.setFlag(System.currentTimeMillis());
            flag = scDevice.loginDevice(devinfo[0], devinfo[1], devinfo[2], devinfo[3], ddnsId1, loginType, eyeHomeDevice.getDvrId(),
                    p2pType, eyeHomeDevice.getFlag());
        }
        // Cleared as soon as the SDK call returns, not when the login result arrives.
        eyeHomeDevice.setLoginThreadRunning(false);
        return flag;
    }

    // 检测设备是否被删除了，主要是针对线程运行过程中，设备被删除的情况
    private boolean checkDeviceIsDel(int dvrid) {
        EyeHomeDevice device = getEyeHomeDeviceByDvrID(dvrid);
        if (device == null)
            return true;
        return false;
    }

    /**
     * With remAry true the device's list entry is removed by position while holding the lock, and
     * the SDK logout runs in either case.
     */
    public void deviceLogout(int dvrId, boolean isUseDDNS, int p2pType, String p2pId, boolean remAry) {

        if (remAry) {
            synchronized (this) {
                int deviceType = getEyeHomeDeviceInPos(dvrId);
                devicesList.remove(deviceType);
            }
        }

        if (scDevice != null) {
            scDevice.logoutDevice(dvrId);
        }
    }

    /**
     * 调用SDK中的退出函数
     * 
     * @param eyeHomeDevice
     */
    public void deviceLogout(EyeHomeDevice eyeHomeDevice) {
        if (scDevice == null || eyeHomeDevice == null)
            return;
        if (checkDeviceIsDel(eyeHomeDevice.getDvrId()))
            return;
        scDevice.logoutDevice(eyeHomeDevice.getDvrId());
        boolean isUseDDNS = eyeHomeDevice.isUseDDNSid();
        if (isUseDDNS) {
            eyeHomeDevice.getP2pType();
        }
        eyeHomeDevice.setLoginThreadRunning(false);
        eyeHomeDevice.setLoginThreadStop(false);
    }

    /**
     * Linear scan returning the first match; every stored device must have a non-null name because
     * equals is called on it.
     */
    public synchronized EyeHomeDevice getEyeHomeDeviceByDevName(String devName) {

        EyeHomeDevice eyeHomeDevice = null;
        int count = devicesList.size();
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            if (eyeHomeDevice.getDeviceName().equals(devName)) {
                return eyeHomeDevice;
            }
        }
        return null;
    }

    /**
     * Linear scan by dvrId returning the first match, or null; most lookups in this class go
     * through it.
     */
    public synchronized EyeHomeDevice getEyeHomeDeviceByDvrID(int dvrID) {
        EyeHomeDevice eyeHomeDevice = null;
        int count = devicesList.size();
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            if (eyeHomeDevice.getDvrId() == dvrID) {
                return eyeHomeDevice;
            }
        }
        return null;
    }

    /**
     * Devices without a DDNS id are skipped, so a null argument matches nothing.
     */
    public synchronized EyeHomeDevice getEyeHomeDeviceByDDNSID(String DDNSID) {
        EyeHomeDevice eyeHomeDevice = null;
        int count = devicesList.size();
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            if (eyeHomeDevice.getDdnsid() == null) {
                continue;
            }
            if (eyeHomeDevice.getDdnsid().equals(DDNSID)) {
                return eyeHomeDevice;
            }
        }
        return null;
    }
    
    /**
     * Same scan on push id; onCreateCallBack uses it to map a P2P uid back to its device.
     */
    public synchronized EyeHomeDevice getEyeHomeDeviceByPushID(String pushID) {
        EyeHomeDevice eyeHomeDevice = null;
        int count = devicesList.size();
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            if (eyeHomeDevice.getPushId() == null) {
                continue;
            }
            if (eyeHomeDevice.getPushId().equals(pushID)) {
                return eyeHomeDevice;
            }
        }
        return null;
    }

    /**
     * Returns the index in the current list order, which changes after a sort, or -1 when the id
     * is absent; this method takes no lock itself.
     */
    public int getEyeHomeDeviceInPos(int dvrID) {
        int count = devicesList.size();
        EyeHomeDevice eyeHomeDevice = null;
        for (int i = 0; i < count; i++) {
            eyeHomeDevice = devicesList.get(i);
            if (eyeHomeDevice.getDvrId() == dvrID) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Play-screen handler that receives message 125 with the dvrId in arg1 when a device's login
     * is rejected or its connection is lost.
     */
    private Handler playHandler = null;

    public void setPlayHandler(Handler playHandler) {
        this.playHandler = playHandler;
    }

    public void setAddDevHandler(Handler addDevHandler) {
        this.addDevHandler = addDevHandler;
    }

    /**
     * Orders devices by ascending dvrId using subtraction; for example dvrIds 3 and 7 give -4, so
     * 3 comes first.
     */
    Comparator<EyeHomeDevice> comparator = new Comparator<EyeHomeDevice>() {

        @Override
        public int compare(EyeHomeDevice device1, EyeHomeDevice device2) {
            int result = device1.getDvrId() - device2.getDvrId();
            return result;
        }
    };

    @Override
    public void viewInfoUpdate(int viewId, int optype, int eventId, int dvrID, int chnID, long flag) {

        if (viewId == 0) {

            if (checkDeviceIsDel(dvrID))
                return;

            EyeHomeDevice curr = getEyeHomeDeviceByDvrID(dvrID);
            if (curr == null || curr.getFlag() != flag)
                return;

            // A success resets the failure counter and starts the 601 then 604 chain on
            // localHandler that loads the login details.
            if (optype == PlayInfo.NetMsgLoginSuccess.getValue()) {
                if (curr != null) {
                    // 由于断网后重连需要，此处清零
                    curr.setConnectCount(0);
                }
                curr.setConnectStatus(optype);
                // 登录成功
                if (localHandler != null) {
                    Message m = localHandler.obtainMessage();
                    m.what = 601;
                    m.arg1 = optype;
                    m.arg2 = dvrID;
                    localHandler.sendMessage(m);
                }
            } else {

                // Credential errors are also sent to the play screen as message 125 so it can
                // react to the rejected login.
                if ((optype == PlayInfo.NetMsgLoginPasswordError.getValue() || optype == PlayInfo.NetMsgLoginNoRight.getValue() || optype == PlayInfo.NetMsgLoginNoUserName
                        .getValue())
                        && playHandler != null) {
                    Message msg1 = playHandler.obtainMessage();
                    msg1.what = 125;
                    msg1.arg1 = dvrID;
                    playHandler.sendMessage(msg1);
                }

                // The add-device screen receives every non-success optype as 602; the listed codes
                // also carry "close" set to true. With no such screen, only credential and
                // too-many-users errors are passed to localHandler, whose 602 case logs the device
                // out.
                Handler mHandler = addDevHandler;
                if (mHandler != null) {
                    Message m = mHandler.obtainMessage();
                    m.what = 602;
                    m.arg1 = optype;
                    m.arg2 = dvrID;
                    if (optype == PlayInfo.NetMsgLoginPasswordError.getValue() || optype == PlayInfo.NetMsgLoginNoRight.getValue()
                            || optype == PlayInfo.NetMsgLoginNoUserName.getValue() || optype == PlayInfo.NetMsgLoginFail.getValue()
                            || optype == PlayInfo.NetMsgOverMaxUser.getValue() || optype == PlayInfo.NetMsgConnectFail.getValue()
                            || optype == PlayInfo.NetMsgConnectStart.getValue()) {
                        Bundle b = new Bundle();
                        b.putBoolean("close", true);
                        m.setData(b);
                    }
                    mHandler.sendMessage(m);
                } else if (localHandler != null) {
                    // 用localHandler
                    if (optype == PlayInfo.NetMsgLoginPasswordError.getValue() || optype == PlayInfo.NetMsgLoginNoRight.getValue()
                            || optype == PlayInfo.NetMsgLoginNoUserName.getValue() || optype == PlayInfo.NetMsgOverMaxUser.getValue()) {
                        Message msg = localHandler.obtainMessage();
                        msg.what = 602;
                        msg.arg1 = optype;
                        msg.arg2 = dvrID;
                        localHandler.sendMessage(msg);
                    }
                }
                curr.setLogined(false);
                curr.setConnectStatus(optype);

                // Counts consecutive connect or login failures for DDNS devices. The counter is
                // incremented until it reaches 10, so the 11th failure in a row sets resetPort,
                // zeroes the counter and posts 609 to log in again through the port-reset path.
                if (curr != null && curr.isUseDDNSid()
                        && (optype == PlayInfo.NetMsgConnectFail.getValue() || optype == PlayInfo.NetMsgLoginFail.getValue())) {
                    int connCount = curr.getConnectCount();
                    if (connCount == 10) {
                        curr.setResetPort(true);
                        curr.setConnectCount(0);
                        // 连接失败次数达到上限时重新重置端口
                        if (localHandler != null) {
                            Message m = localHandler.obtainMessage();
                            m.what = 609;
                            m.arg1 = dvrID;
                            localHandler.sendMessage(m);
                        }
                        // 重新登录
                    } else {
                        curr.setConnectCount(connCount + 1);
                    }
                }

                refreshDevListState(dvrID, optype);
            }
        } else if (viewId == 4) { // 监听单个通道状态变化
            // Channel events are checked against the login attempt's flag in the same way, then
            // passed to handler case 1110 with optype in arg1.
            EyeHomeDevice curr = getEyeHomeDeviceByDvrID(dvrID);
            if (curr == null || curr.getFlag() != flag)
                return;
            if (localHandler != null) {
                Message msgChnInfo = localHandler.obtainMessage();
                msgChnInfo.what = 1110;
                msgChnInfo.arg1 = optype;// 本地Handler里用于区分全部通道和单个通道
                msgChnInfo.arg2 = dvrID;
                localHandler.sendMessage(msgChnInfo);
            }
        }
    }

    /**
     * Runs on its own thread the same stop-and-wait handoff as loginAllDev for one device, then
     * calls deviceLogin; if the device is gone by then, nothing happens.
     */
    private void loginDevAgainByDvrId(int dvrId) {
        final int dvrID = dvrId;
        new Thread() {
            public void run() {
                // 以前设备可能被移除了，但是重连的线程还在，这时候就需要判断一下
                EyeHomeDevice eyeHomeDevice = getEyeHomeDeviceByDvrID(dvrID);
                if (eyeHomeDevice == null) {
                    return;
                }

                while (eyeHomeDevice.isLoginThreadRunning()) {
                    eyeHomeDevice.setLoginThreadStop(true);
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                    }
                }
                eyeHomeDevice.setLoginThreadStop(false);
                int flag = deviceLogin(eyeHomeDevice);
            };
        }.start();
    }

    @Override
    public void viewUpdate(int i, int status, long flag) {

    }

    @Override
    public void onCreateCallBack(String uid, int localPort, int direct) {
        EyeHomeDevice device = getEyeHomeDeviceByPushID(uid);
        if (device != null) {
            if (localPort <= 0 || direct <= 0) {
                // A pending stop request ends the attempt here and clears both flags instead of
                // scheduling a retry.
                if (device.isLoginThreadStop()) {
                    device.setLoginThreadRunning(false);
                    device.setLoginThreadStop(false);
                    return;
                }
                if (null != addDevHandler) {
                    Message m = addDevHandler.obtainMessage();
                    m.what = 602;
                    m.arg1 = PlayInfo.NetMsgConnectFail.getValue();
                    m.arg2 = device.getDvrId();
                    addDevHandler.sendMessage(m);
                }
                // Sleeps on the callback's thread before scheduling the 609 re-login, and only if
                // the device is still in the list.
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                }
                if (!checkDeviceIsDel(device.getDvrId())) {
                    if (null != localHandler) {
                        Message msgNeedChange = localHandler.obtainMessage();
                        msgNeedChange.what = 609;
                        msgNeedChange.arg1 = device.getDvrId();
                        localHandler.sendMessage(msgNeedChange);
                    }
                }
            } else {
                // direct 1 is recorded as a plain P2P connection and 2 as a relayed one; the SDK
                // login then goes through the local tunnel port on the loopback address.
                if (direct == 1) {
                    device.setP2pConnectStatus(PlayInfo.NetTypeP2P.getValue());
                }
                if (direct == 2) {
                    device.setP2pConnectStatus(PlayInfo.NetTypeP2PRelay.getValue());
                }
                device.setP2pLocalPort(localPort);
                // Skips the login if the device is already logged in; otherwise the attempt is
                // stamped with a new flag just like deviceLogin does.
                if (!device.isLogined()) {
                    device.setFlag(System.currentTimeMillis());
                    scDevice.loginDevice("127.0.0.1", String.valueOf(localPort), device.getUsrName(), device.getUsrPassword(),
                            device.getDdnsid(), 0, device.getDvrId(), 2, device.getFlag());
                }
            }
            device.setLoginThreadRunning(false);
        } else {
            GooLinkClient.destroyByUID(uid);
        }
    }

    // 检测是否支持指定码流
    public boolean checkSupportStreamType(int dvrID, int chnID, int streamType) {
        // Returns false when the device or its login response is missing. Stream type 2 is refused
        // for two specific device model codes, and after that the AppUtil device type decides the
        // answer.
        EyeHomeDevice curr = getEyeHomeDeviceByDvrID(dvrID);
        if (curr == null || curr.getLoginRsp() == null) {
            return false;
        } else {
            if (streamType == 2) {
                long DeviceModel = curr.getLoginRsp().getDevType();
                if (DeviceModel == 5932088454187450625L || DeviceModel == 5932088454187450881L) {
                    return false;
                }
            }
            int type = AppUtil.getDeviceType(curr);
            // Type 0 supports stream types 0 and 1 only, types 2 to 4 support any stream type, and
            // types 1 and 6 check the channel's ability bits.
            if (type == 0) {
                if (streamType == 0 || streamType == 1) {
                    return true;
                } else {
                    return false;
                }
            } else if (type == 2 || type == 3 || type == 4) {
                return true;
            } else if (type == 1 || type == 6) {
                if (checkChannleIsOnline(dvrID, chnID)) {
                    ArrayList<RemoteChnStatusRptData> CHNList = curr.getChnStatusList();
                    int chnSize = CHNList.size();
                    // The channel must be within the cached channel list filled by
                    // getChanneslStatus; otherwise control falls through to false.
                    if (chnSize > 0 && chnID < chnSize) {
                        RemoteChnStatusRptData chnStatus = CHNList.get(chnID);
                        DevChnInfoData chnInfo = chnStatus.getChnInfo();
                        // 通道能力
                        int abilitys = chnInfo.getAbilities();
                        // 由于使用的长度为32的byte[]来代替int型的，此处将int型返回为int[32]返回值
                        byte[] abilityOfChannel = AppUtil.int2Bytes(abilitys);

                        return checkOneChannelAbility(streamType, abilityOfChannel);
                    }
                }

            } else {
                return false;
            }
        }
        return false;
    }

    /**
     * Reads one entry of the 32-entry array produced by AppUtil.int2Bytes, mapping ability index
     * type to position 31 - type; for example type 0 reads position 31 and type 12 reads position
     * 19.
     */
    private boolean checkOneChannelAbility(int type, byte[] abilityOfChannel) {
        if (abilityOfChannel == null)
            return false;
        else {
            // 能力位按从低到高倒序存放，'1' 表示支持
            int count = 32 - type - 1;
            // 49 is the character code of '1'.
            if (abilityOfChannel[count] == 49)
                return true;
            else
                return false;
        }
    }

    // 用于监听连接和设备属性改变后更新列表状态，pad版使用
    private void refreshDevListState(int dvrID, int state) {
        // Only tablet builds (AppUtil.isTable) broadcast the dvrId and status so the device list
        // can refresh.
        if (AppUtil.isTable) {
            Intent intent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putInt("dvrId", dvrID);
            bundle.putInt("status", state);
            intent.putExtras(bundle);
            intent.setAction("com.dallatia.rxcamhd.LOGIN_DATA_CHANGE");
            mContext.sendBroadcast(intent);
        }
    }

    // 初始化通道状态信息
    public void getChanneslStatus(int dvrId) {
        // Rebuilds the whole channel cache from the SDK and recomputes the device's abilities; it
        // stops early when the SDK returns nothing, the device is logged out, or its type is
        // neither 1 nor 6.
        if (scDevice == null) {
            return;
        }
        EyeHomeDevice curr = getEyeHomeDeviceByDvrID(dvrId);
        if (curr == null || curr.getLoginRsp() == null)
            return;
        else {
            // 每次都得去重新获取数据，否则就不能判断通道可用状态了
            ArrayList<RemoteChnStatusRptData> temp = scDevice.getChanneslStatus(dvrId, curr.getChannelNum());
            if (temp == null || !curr.isLogined()) {
                return;
            }
            int deviceType = AppUtil.getDeviceType(curr);
            if (deviceType != 1 && deviceType != 6) {
                return;
            }

            ArrayList<RemoteChnStatusRptData> CHNList = curr.getChnStatusList();
            // Clears and refills the list object that the device already holds, so any code
            // holding that list sees the new contents.
            CHNList.clear();
            if (temp != null && temp.size() > 0) {
                CHNList.addAll(temp);
            }

            int sizeOfChn = CHNList.size();
            // A fresh DevAbility on each call makes every device-level flag the OR of the current
            // channels only, so a capability a channel has lost does not stay set.
            DevAbility devAbility = new DevAbility();
            for (int i = 0; i < sizeOfChn; i++) {
                DevChnInfoData chnInfo = CHNList.get(i).getChnInfo();
                // 通道能力
                int abilitys = chnInfo.getAbilities();
                // 由于使用的长度为32的byte[]来代替int型的，此处将int型返回为int[32]返回值
                byte[] abilityOfChannel = AppUtil.int2Bytes(abilitys);

                ChannelAbility chnAbility = new ChannelAbility();
                // Channel state 2 counts as online, and the device counts as online when any
                // channel is.
                chnAbility.setStatus(chnInfo.getCurChnState() == 2 ? true : false);
                if (!devAbility.isStatus() && chnInfo.getCurChnState() == 2) {
                    devAbility.setStatus(true);
                }
                // 主码流
                chnAbility.setMainStreamAbility(checkOneChannelAbility(0, abilityOfChannel));
                if (!devAbility.isMainStreamAbility() && chnAbility.isMainStreamAbility()) {
                    devAbility.setMainStreamAbility(true);
                }
                // 子码流
                chnAbility.setSubStreamAbility(checkOneChannelAbility(1, abilityOfChannel));
                if (!devAbility.isSubStreamAbility() && chnAbility.isSubStreamAbility()) {
                    devAbility.setSubStreamAbility(true);
                }
                // 抓拍
                chnAbility.setSnapStreamAbility(checkOneChannelAbility(2, abilityOfChannel));
                if (!devAbility.isSnapStreamAbility() && chnAbility.isSnapStreamAbility()) {
                    devAbility.setSnapStreamAbility(true);
                }
                chnAbility.setOSDAbility(checkOneChannelAbility(3, abilityOfChannel));
                if (!devAbility.isOSDAbility() && chnAbility.isOSDAbility()) {
                    devAbility.setOSDAbility(true);
                }
                chnAbility.setColorAbility(checkOneChannelAbility(4, abilityOfChannel));
                if (!devAbility.isColorAbility() && chnAbility.isColorAbility()) {
                    devAbility.setColorAbility(true);
                }
                chnAbility.setTimeAbility(checkOneChannelAbility(5, abilityOfChannel));
                if (!devAbility.isTimeAbility() && chnAbility.isTimeAbility()) {
                    devAbility.setTimeAbility(true);
                }
                chnAbility.setCoverAbility(checkOneChannelAbility(6, abilityOfChannel));
                if (!devAbility.isCoverAbility() && chnAbility.isCoverAbility()) {
                    devAbility.setCoverAbility(true);
                }
                chnAbility.setMotionSetAbility(checkOneChannelAbility(7, abilityOfChannel));
                if (!devAbility.isMotionSetAbility() && chnAbility.isMotionSetAbility()) {
                    devAbility.setMotionSetAbility(true);
                }
                chnAbility.setMotionAreaAbility(checkOneChannelAbility(8, abilityOfChannel));
                if (!devAbility.isMotionAreaAbility() && chnAbility.isMotionAreaAbility()) {
                    devAbility.setMotionAreaAbility(true);
                }
                chnAbility.setIOAbility(checkOneChannelAbility(9, abilityOfChannel));
                if (!devAbility.isIOAbility() && chnAbility.isIOAbility()) {
                    devAbility.setIOAbility(true);
                }
                chnAbility.setPTZAbility(checkOneChannelAbility(10, abilityOfChannel));
                if (!devAbility.isPTZAbility() && chnAbility.isPTZAbility()) {
                    devAbility.setPTZAbility(true);
                }
                chnAbility.setImageAbility(checkOneChannelAbility(11, abilityOfChannel));
                if (!devAbility.isImageAbility() && chnAbility.isImageAbility()) {
                    devAbility.setImageAbility(true);
                }
                chnAbility.setTIIPCAbility(checkOneChannelAbility(12, abilityOfChannel));
                if (!devAbility.isTIIPCAbility() && chnAbility.isTIIPCAbility()) {
                    devAbility.setTIIPCAbility(true);
                }
                // Entries are added in channel order, so index i in the ability list matches
                // channel i in CHNList.
                devAbility.getChnAbilityList().add(chnAbility);
            }

            curr.setDevAbility(devAbility);
        }
    }

    // 更新单个通道状态信息
    public void getOneChannelStatus(int dvrId) {
        if (scDevice == null) {
            return;
        }
        EyeHomeDevice curr = getEyeHomeDeviceByDvrID(dvrId);
        if (curr == null || curr.getLoginRsp() == null)
            return;
        else {
            DevStatRptData oneChnInfo = scDevice.getOneChannelStatus(dvrId);
            if (oneChnInfo == null || !curr.isLogined()) {
                return;
            }
            int deviceType = AppUtil.getDeviceType(curr);
            if (deviceType != 1 && deviceType != 6) {
                return;
            }

            ArrayList<RemoteChnStatusRptData> CHNList = curr.getChnStatusList();
            DevChnInfoData chnInfo = CHNList.get(oneChnInfo.getChannel()).getChnInfo();
            chnInfo.setAbilities(oneChnInfo.getAbilities());
            chnInfo.setProtocolType(oneChnInfo.getProtocolType());
            chnInfo.setCurChnState(oneChnInfo.getStatus());

            int sizeOfChn = CHNList.size();
            DevAbility devAbility = new DevAbility();
            for (int i = 0; i < sizeOfChn; i++) {
                chnInfo = CHNList.get(i).getChnInfo();
                // 通道能力
                int abilitys = chnInfo.getAbilities();
                // 由于使用的长度为32的byte[]来代替int型的，此处将int型返回为int[32]返回值
                byte[] abilityOfChannel = AppUtil.int2Bytes(abilitys);

                ChannelAbility chnAbility = new ChannelAbility();
                chnAbility.setStatus(chnInfo.getCurChnState() == 2 ? true : false);
                if (!devAbility.isStatus() && chnInfo.getCurChnState() == 2) {
                    devAbility.setStatus(true);
                }
                // 主码流
                chnAbility.setMainStreamAbility(checkOneChannelAbility(0, abilityOfChannel));
                if (!devAbility.isMainStreamAbility() && chnAbility.isMainStreamAbility()) {
                    devAbility.setMainStreamAbility(true);
                }
                // 子码流
                chnAbility.setSubStreamAbility(checkOneChannelAbility(1, abilityOfChannel));
                if (!devAbility.isSubStreamAbility() && chnAbility.isSubStreamAbility()) {
                    devAbility.setSubStreamAbility(true);
                }
                // 抓拍
                chnAbility.setSnapStreamAbility(checkOneChannelAbility(2, abilityOfChannel));
                if (!devAbility.isSnapStreamAbility() && chnAbility.isSnapStreamAbility()) {
                    devAbility.setSnapStreamAbility(true);
                }
                chnAbility.setOSDAbility(checkOneChannelAbility(3, abilityOfChannel));
                if (!devAbility.isOSDAbility() && chnAbility.isOSDAbility()) {
                    devAbility.setOSDAbility(true);
                }
                chnAbility.setColorAbility(checkOneChannelAbility(4, abilityOfChannel));
                if (!devAbility.isColorAbility() && chnAbility.isColorAbility()) {
                    devAbility.setColorAbility(true);
                }
                chnAbility.setTimeAbility(checkOneChannelAbility(5, abilityOfChannel));
                if (!devAbility.isTimeAbility() && chnAbility.isTimeAbility()) {
                    devAbility.setTimeAbility(true);
                }
                chnAbility.setCoverAbility(checkOneChannelAbility(6, abilityOfChannel));
                if (!devAbility.isCoverAbility() && chnAbility.isCoverAbility()) {
                    devAbility.setCoverAbility(true);
                }
                chnAbility.setMotionSetAbility(checkOneChannelAbility(7, abilityOfChannel));
                if (!devAbility.isMotionSetAbility() && chnAbility.isMotionSetAbility()) {
                    devAbility.setMotionSetAbility(true);
                }
                chnAbility.setMotionAreaAbility(checkOneChannelAbility(8, abilityOfChannel));
                if (!devAbility.isMotionAreaAbility() && chnAbility.isMotionAreaAbility()) {
                    devAbility.setMotionAreaAbility(true);
                }
                chnAbility.setIOAbility(checkOneChannelAbility(9, abilityOfChannel));
                if (!devAbility.isIOAbility() && chnAbility.isIOAbility()) {
                    devAbility.setIOAbility(true);
                }
                chnAbility.setPTZAbility(checkOneChannelAbility(10, abilityOfChannel));
                if (!devAbility.isPTZAbility() && chnAbility.isPTZAbility()) {
                    devAbility.setPTZAbility(true);
                }
                chnAbility.setImageAbility(checkOneChannelAbility(11, abilityOfChannel));
                if (!devAbility.isImageAbility() && chnAbility.isImageAbility()) {
                    devAbility.setImageAbility(true);
                }
                chnAbility.setTIIPCAbility(checkOneChannelAbility(12, abilityOfChannel));
                if (!devAbility.isTIIPCAbility() && chnAbility.isTIIPCAbility()) {
                    devAbility.setTIIPCAbility(true);
                }
                devAbility.getChnAbilityList().add(chnAbility);
            }

            curr.setDevAbility(devAbility);
        }
    }

    /**
     * Returns true for any input, so checkSupportStreamType always goes on to inspect the
     * channel's ability bits.
     */
    public boolean checkChannleIsOnline(int dvrID, int chnID) {
        return true;
    }

}
