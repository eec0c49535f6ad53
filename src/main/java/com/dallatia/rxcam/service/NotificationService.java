/*
 * Turns cloud push alarms into system notifications and carries out taps on them. onStartCommand
 * dispatches on the intent action. A push message is checked against a known device that has push
 * enabled, and its event fields are decoded. A notification is then posted whose tap sends an
 * alarm-video action back to this service, which opens or signals the playback screen for the
 * phone or tablet layout. Connectivity changes log all devices in or out. Each posted notification
 * is recorded in the static mNotificationInfoList, and mCalendar, set to UTC in onCreate, is
 * shared by the time conversions.
 */
package com.dallatia.rxcam.service;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.dallatia.rxcam.R;
import com.dallatia.rxcam.activity.LiveActivity;
import com.dallatia.rxcam.activity.RemoteVideoPlayActivity;
import com.dallatia.rxcam.customwidget.Intents;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.util.XmlUtil;
import com.dallatia.rxcam.viewdata.AlarmType;
import com.dallatia.rxcamhd.activity.MainFragmentActivity;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.Locale;
import java.util.TimeZone;

public class NotificationService extends Service {
    private final String TAG = NotificationService.class.getSimpleName(); // 调试
    private NotificationManager mNotificationManager; // 通知管理器
    private DevicesManager mDevicesManager; // 设备管理器
    /**
     * Mutable and reused by both sendNotification overloads; onCreate switches it to UTC.
     */
    private Calendar mCalendar = Calendar.getInstance(); // 获取日历时间
    /**
     * Last known connectivity; comparing against it means devices are only logged in or out on a
     * real change.
     */
    private boolean isConnected = false; // 网络是否连接
    private ArrayList<AlarmType> mAlarmTypelList; // 报警类型列表
    /**
     * Added to a fixed base to form each notification id. It is incremented after each post and
     * starts again at 0 whenever the service is recreated.
     */
    private int noticeIndex = 0;
    /**
     * Static, so the record outlives a service instance and can be read elsewhere; this class only
     * appends to it.
     */
    public static LinkedList<NotificationInfo> mNotificationInfoList = new LinkedList<NotificationInfo>();

    @Override
    public void onCreate() {


        mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Read once; getAlarmType(int) treats a type code as a list index, so the order of entries
        // matters.
        mAlarmTypelList = XmlUtil.readAlarmTypeXML(this);
        mDevicesManager = DevicesManager.getInstance(this);
        isConnected = AppUtil.checkAllNetWorkConnected(this); // 获取当前网络是否连接
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createAlarmChannel();
            // From API 26 the service goes to the foreground with a bare notification on the
            // channel created just above, which must exist before it is used.
            startForeground(333, new NotificationCompat.Builder(this, getString(R.string.app_name))
                    .setSmallIcon(R.drawable.icon)
                    .build());
        }
        AppUtil.initTable(this);

        // Runs only while the static Intents.isInitLib flag is false and then sets it, so
        // recreating the service does not reload devices.
        if (!Intents.isInitLib){
            AppUtil.init(this);
            AppUtil.loadAllDevicesFromDB(this); // 加载所有设备数据
            Intents.isInitLib = true;
        }

        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // 等待销毁
        if (!AppUtil.isAppRunning(this)) { // 如果应用程序已经退出
            destoryAll();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String action = intent.getAction();
            if (action.equals("com.google.android.c2dm.intent.RECEIVE")) {
                progressTKMsg(intent);
            } else if (action.equals("com.dallatia.intent.action.PROGRESS_LT_MSG")) { // 自定义消息
            } else if (action.equals("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO")) { // 点击通知后，回放报警视频
                Bundle bun = intent.getExtras();
                if (bun != null) {
                    // The keys match those packed by the integer-type sendNotification, including
                    // play_tiem.
                    progressPlayAlarmVideo(bun.getString("devicename"), bun.getInt("channel"), bun.getLong("play_tiem"));
                }
            } else if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) { // 网络状态变化
                progressNetConnectivityChange();
            }
        }
        return Service.START_NOT_STICKY;// 防止系统杀进程之后重启service
    }

    private void progressNetConnectivityChange() {
        boolean connected = AppUtil.checkAllNetWorkConnected(this);
        if (isConnected != connected) {
            isConnected = connected;
            if (isConnected) {
                // Reconnecting logs every device in again; losing the network logs them out.
                mDevicesManager.loginAllDev(this);
            } else {
                mDevicesManager.logoutAllDevicesNoDel();
            }
        }
    }

    private void progressPlayAlarmVideo(String devName, int channel, long time) {
        Intent intent = new Intent();
        Bundle bun = new Bundle();
        bun.putBoolean("push", true);
        bun.putString("devicename", devName);
        bun.putInt("channel", channel);
        // Phone layout: if the playback screen reports itself online, a broadcast tells it to
        // switch to this alarm video. Otherwise it is started fresh with CLEAR_TOP and NEW_TASK;
        // NEW_TASK is required to start an activity from a service.
        if (!AppUtil.isTable) { // 手机版
            if (RemoteVideoPlayActivity.isOnLine) {
                intent.setAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
                bun.putLong("play_tiem", time);
                bun.putInt("type", 4); // isAlarm
                intent.putExtras(bun);
                sendBroadcast(intent);
            } else {
                bun.putLong("play_tiem", time);
                bun.putInt("type", 4); // isAlarm
                intent.setClass(this, RemoteVideoPlayActivity.class);
                intent.putExtras(bun);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } else { // 平板版
            // The tablet layout does it the other way round: the main screen is started only if it
            // has not started yet, and otherwise it gets the broadcast.
            bun.putLong("play_tiem", time);
            bun.putBoolean("isPlayLive", false);
            bun.putInt("type", 4); // isAlarm
            intent.putExtras(bun);
            if (!MainFragmentActivity.isOnStart) {
                intent.setClass(this, MainFragmentActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } else {
                intent.setAction("com.dallatia.intent.action.PLAY_ALARM_VIDEO");
                sendBroadcast(intent);
            }
        }
    }

    private void progressTKMsg(Intent intent) {
        Bundle bundle = intent.getExtras();
        // Only messages whose uid matches a device with push switched on go any further; all
        // others are dropped silently.
        if (bundle.isEmpty()) {
            return;
        }
        // 根据云通道推送的报警提示设备。bundle.getString("uid")根据返回的云通道ID
        String uid = bundle.getString("uid");
        if (uid == null || uid.equals("")) {
            return;
        }
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByPushID(uid);
        if (dev == null || !dev.isUsedPush()) {// 该设备不使用推送功能
            return;
        }
        GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
        gcm.getMessageType(intent);
        String event_type = bundle.getString("event_type");
        String event_time = bundle.getString("event_time");
        int msg_type = 0;
        try {
            // A non-numeric event_type leaves msg_type at 0, which getAlarmType(int) reads as
            // index 0.
            msg_type = Integer.parseInt(event_type);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        int channel = 1; // 通道                                                  
        sendNotification(uid, msg_type, channel, event_time);
    }

    /**
     * Builds the API 26+ alarm notification from a custom layout holding icon, title and text;
     * tapping it starts this service with the given intent. noticeId is the request code, so each
     * notification keeps its own extras; FLAG_UPDATE_CURRENT would otherwise overwrite the extras
     * of an earlier matching PendingIntent.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void sendCustomNotification(Intent intent,int noticeId,String uid,int channel,String title,String desc){
        Notification notification;

        PendingIntent pendingIntent = PendingIntent.getService(this, noticeId, intent,PendingIntent.FLAG_UPDATE_CURRENT);
        RemoteViews remoteViews = new RemoteViews(getPackageName(),R.layout.layout_custom_notification);

        remoteViews.setImageViewResource(R.id.notification_icon,R.drawable.icon);
        remoteViews.setTextViewText(R.id.notification_title,title);
        remoteViews.setTextViewText(R.id.notification_content,desc);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            createAlarmChannel();
            notification = new NotificationCompat.Builder(this,getString(R.string.app_name))
                    .setSmallIcon(R.drawable.icon)
                    .setContent(remoteViews)
                    .setContentIntent(pendingIntent)
                    .build();
        }else {
            notification = new NotificationCompat.Builder(this)
                    .setSmallIcon(R.drawable.icon)
                    .setCustomContentView(remoteViews)
                    .setContentIntent(pendingIntent)
                    .build();
        }

        setAlarmEffects(notification);

        // Posted under the tag uid plus noticeId; the caller passes the device name as uid.
        mNotificationManager.notify(uid,noticeId,notification);

    }

    /** The one channel every alarm notification posts to: its id is the app's name. */
    @TargetApi(Build.VERSION_CODES.O)
    private void createAlarmChannel() {
        // Creating a channel that already exists only updates its name, so calling this before
        // each post keeps any changes the user made to it.
        NotificationChannel notificationChannel = new NotificationChannel(getString(R.string.app_name), "alarm",
                NotificationManager.IMPORTANCE_DEFAULT);
        notificationChannel.enableLights(true);
        notificationChannel.setLightColor(Color.GREEN);
        notificationChannel.setShowBadge(true);
        mNotificationManager.createNotificationChannel(notificationChannel);
    }

    /** Sound, blue light and cancel on tap, set on a built alarm notification. */
    private static void setAlarmEffects(Notification notification) {
        // These fields only take effect before API 26; on newer devices the channel's settings
        // govern sound and lights.
        notification.defaults |= Notification.DEFAULT_SOUND;
        notification.defaults |= Notification.DEFAULT_LIGHTS;
        notification.ledARGB = Color.BLUE;
        notification.ledOnMS = 5000;
        notification.flags = Notification.FLAG_AUTO_CANCEL;
    }

    /**
     * Handles a message keyed by device name instead of push id, only for devices whose P2P type
     * is 2. It passes the raw channel, type and time strings to the string sendNotification.
     */
    private void progressLTMsg(Intent intent) {
        Bundle bundle = intent.getExtras();
        if (bundle.isEmpty()) {
            return;
        }
        String deviceName = bundle.getString("device_name");
        if (deviceName == null || deviceName.equals("")) {
            return;
        }
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);
        if (dev == null || dev.getP2pType() != 2) {// 不是该P2P类型的设备
            return;
        }
        String event_channel = bundle.getString("event_channel");
        String event_type = bundle.getString("event_type");
        String event_time = bundle.getString("event_time");
        sendNotification(deviceName, event_channel, event_type, event_time);
    }

    /**
     * Posts a notification that opens LiveActivity, or MainFragmentActivity on tablets, and only
     * for a logged-in device. event_time is read as epoch seconds, and event_type is matched by
     * alarm-type name rather than index.
     */
    private void sendNotification(String deviceName, String channel, String event_type, String event_time) {
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(deviceName);

        if (dev == null) { // 没有该设备
            Intent intent = new Intent(this, PushRegisterIntentService.class);
            Bundle bun = new Bundle();
            bun.putString("pushid", dev.getPushId());
            intent.putExtras(bun);
            intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
            startService(intent); // 向云通道 取消设备订阅
            return;
        }

        if (!dev.isLogined()) { // 未登录成功，不显示通知弹出框
            return;
        }

        int _channel = -1; // 通道
        if (channel != null) {
            // With no channel the value stays -1, which is shown below as channel 0.
            _channel = Integer.valueOf(channel);
        }

        String notificationTitle = getString(R.string.alarm_content_head);
        AlarmType alarmType = getAlarmType(event_type);
        if (alarmType != null) {
            if (AppUtil.isLunarSetting()) { // 本地中文
                notificationTitle = alarmType.getZhName(); // 报警类型（中文）
            } else { // 本地英文
                notificationTitle = alarmType.getEnName(); // 报警类型（英文）
            }
        }

        long time = 0;

        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("push", true);
        b.putString("devicename", deviceName);
        b.putInt("channel", _channel);

        try {
            // A non-numeric time leaves time at 0, so the notification shows the epoch start.
            time = Long.parseLong(event_time);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        mCalendar.setTimeInMillis(time * 1000L);
        Date date = mCalendar.getTime(); // 时间
        SimpleDateFormat smp = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());
        String strTime = smp.format(date); // 日期字符串

        intent.putExtras(b);
        if (!AppUtil.isTable) { // 手机版
            intent.setClass(this, LiveActivity.class);
        } else { // 平板版
            intent.setClass(this, MainFragmentActivity.class);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT makes every notification from this method share
        // one PendingIntent, carrying the latest extras, because extras are not compared when
        // PendingIntents are matched.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // 设置通知内容
        StringBuffer buffer = new StringBuffer();
        String showName = deviceName; // 显示用的设备名称
        // Names over 15 characters are cut to their first 10 plus two dots. A 16-character name
        // shows as 12 characters; a 15-character name is kept whole.
        if (deviceName.length() > 15) {
            showName = deviceName.substring(0, 10) + "..";
        }
        buffer.append(getString(R.string.alarm_device_name));
        buffer.append(":");
        buffer.append(showName);
        buffer.append(" " + getString(R.string.channel));
        // Channels are stored 0-based and shown 1-based, so channel 0 appears as 1.
        buffer.append(":" + (_channel + 1));
        buffer.append(" " + strTime);

        Notification.Builder builder = new Notification.Builder(this)
                .setContentTitle(notificationTitle)
                .setContentText(buffer.toString())
                .setContentIntent(pendingIntent);

        Notification notica = builder.build();
        setAlarmEffects(notica);


        // The id grows by one for each post and the device name is the tag, so earlier alarms stay
        // in the shade instead of being replaced.
        int noticeId = 2131165342 + noticeIndex; // 通知ID
        mNotificationInfoList.add(new NotificationInfo(deviceName, noticeId, _channel));
        mNotificationManager.notify(deviceName, noticeId, notica);

        // The dialog broadcast goes out only when the app is not in the background and at least
        // one of LiveActivity and MainFragmentActivity reports not being on live view.
        if ((!LiveActivity.isOnLive || !MainFragmentActivity.isOnLive) && !AppUtil.isApplicationBroughtToBackground(getApplicationContext())) { // 不在实时预览且应用在前台
            Intent broadcast = new Intent();
            broadcast.setAction("com.dallatia.intent.action.SHOW_ALARM_DIALOG");
            Bundle bundle = new Bundle();
            bundle.putString("devicename", deviceName);
            bundle.putString("alarm_type", notificationTitle);
            bundle.putInt("channel", _channel);
            bundle.putString("msg", buffer.toString());
            bundle.putInt("alarmindex", noticeId); // 通知ID
            broadcast.putExtras(bundle);
            sendBroadcast(broadcast); // 发送广播
        }
        noticeIndex++;
    }

    /**
     * Main push path. id is the push id, alarmType is an index into the alarm-type list, and
     * event_time is a packed string holding the channel and the date-time. The tapped notification
     * comes back to this service as PROGRESS_PLAY_ALARM_VIDEO with a playback start time. An
     * unknown push id instead asks PushRegisterIntentService to disable push for that id.
     */
    private void sendNotification(String id, int alarmType, int channel, String event_time) {
        EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByPushID(id);
        if (dev == null) { // 没有该设备
            Intent intent = new Intent(this, PushRegisterIntentService.class);
            Bundle bun = new Bundle();
            bun.putString("pushid", id);
            intent.putExtras(bun);
            intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
            startService(intent); // 向云通道 取消设备订阅
            return;
        }
        String deviceName = dev.getDeviceName();

        String notificationTitle = getString(R.string.alarm_content_head);
        AlarmType alarm = getAlarmType(alarmType);
        if (alarm != null) {
            if (AppUtil.isLunarSetting()) { // 本地中文
                notificationTitle = alarm.getZhName(); // 报警类型（中文）
            } else { // 本地英文
                notificationTitle = alarm.getEnName(); // 报警类型（英文）
            }
        }
        Intent intent = new Intent();
        Bundle b = new Bundle();
        b.putBoolean("push", true);
        b.putString("devicename", deviceName);


        SimpleDateFormat smp = new SimpleDateFormat("HH:mm dd/MM", Locale.getDefault());

        try {
            // At least 10 characters are needed because characters 4 to 9 are read below; shorter
            // or missing times drop the alarm without a notification.
            if (event_time == null || event_time.length() < 10) {
                return;
            }
            // Characters 1-2 hold the channel, kept in event_hour, plus 50 when the month is 10 or
            // more; character 3 is the month's last digit. For 0511101530, 51 gives channel 1 and
            // month 11; character 0 is never read.
            int event_hour = Integer.parseInt(event_time.substring(1, 3));
            int event_day = Integer.parseInt(event_time.substring(3, 4));

            String eventDay;
            if (event_hour >= 50) {
                event_hour = event_hour - 50;
                eventDay = (event_day + 10) + "";
            } else {
                eventDay = "0" + event_day;
            }

            // Builds yyyyMMddHHmmss from the current year, the two-digit month, characters 4-9 as
            // day, hour and minute, and 00 seconds. So 0511101530 gives month 11, day 10,
            // 15:30:00, parsed in the device's zone.
            String time_str = Calendar.getInstance().get(Calendar.YEAR) + eventDay + event_time.substring(4, 10) + "00";
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
            Date date = null;
            try {
                date = dateFormat.parse(time_str);
            } catch (ParseException e) {
                e.printStackTrace();
                return;
            }

            mCalendar.setTimeInMillis(date.getTime());
            String strTime = smp.format(mCalendar.getTime()); // 日期字符串

            // Playback starts 30 seconds before the event but never crosses into the previous day.
            // An event at 00:00:20 would step back to 23:59:50, so the 30 seconds are added back
            // and the time is set to 00:00:00; days here follow mCalendar's UTC zone.
            int day = mCalendar.get(Calendar.DAY_OF_MONTH);
            mCalendar.add(Calendar.SECOND, -30);
            int _day = mCalendar.get(Calendar.DAY_OF_MONTH);
            if (day != _day) {
                mCalendar.add(Calendar.SECOND, 30);
                mCalendar.set(Calendar.HOUR_OF_DAY, 0);
                mCalendar.set(Calendar.MINUTE, 0);
                mCalendar.set(Calendar.SECOND, 0);
            }

            // Both the channel extra and the channel shown are taken from event_time's digits.
            b.putInt("channel", event_hour);
            // Also used as the PendingIntent request code, so each notification keeps its own
            // play_tiem.
            int noticeId = 2131165342 + noticeIndex; // 通知ID

            b.putLong("play_tiem", mCalendar.getTimeInMillis());
            b.putInt("type", 4); // isAlarm

            intent.putExtras(b);
            intent.setClass(this, NotificationService.class);
            intent.setAction("com.dallatia.intent.action.PROGRESS_PLAY_ALARM_VIDEO");
            PendingIntent pendingIntent = PendingIntent.getService(this, noticeId, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            // 设置通知内容
            StringBuffer buffer = new StringBuffer();

            String showName = deviceName; // 显示用的设备名称
            if (deviceName.length() > 15) {
                showName = deviceName.substring(0, 10) + "..";
            }

            buffer.append(getString(R.string.alarm_device_name));
            buffer.append(":");
            buffer.append(showName);
            buffer.append(" " + getString(R.string.channel));
            buffer.append(":" + (event_hour + 1));
            buffer.append(" " + strTime);

            // On API 26+ sendCustomNotification builds its own PendingIntent from the same intent
            // and id; older versions use the one built above.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
                sendCustomNotification(intent,noticeId,deviceName,event_hour,notificationTitle.toString(),buffer.toString());
            }else {
                Notification.Builder builder = new Notification.Builder(this)
                        .setContentTitle(notificationTitle)
                        .setContentText(buffer.toString())
                        .setContentIntent(pendingIntent).setSmallIcon(R.drawable.icon);
                Notification notica = builder.build();
                setAlarmEffects(notica);
                mNotificationManager.notify(deviceName, noticeId, notica);
            }

            // Reached only after a post; an invalid time returns or throws earlier, so neither the
            // list nor noticeIndex changes.
            mNotificationInfoList.add(new NotificationInfo(deviceName, noticeId, event_hour));
            noticeIndex++;
        } catch (NumberFormatException e) {
            // 时间格式错误，不显示通知
        }

    }

    /**
     * Returns null when the code is at or past the list size, leaving the generic title in place.
     */
    private AlarmType getAlarmType(int type) {
        AlarmType alarmType = null;
        if (type < mAlarmTypelList.size()) {
            alarmType = mAlarmTypelList.get(type);
        }
        return alarmType;
    }

    /**
     * Matches either the English or the Chinese name exactly and returns the first hit, or null if
     * nothing matches.
     */
    private AlarmType getAlarmType(String alarmType) {
        AlarmType t = null;
        int size = mAlarmTypelList.size();
        for (int i = 0; i < size; i++) {
            t = mAlarmTypelList.get(i);
            if (alarmType.equals(t.getEnName()) || alarmType.equals(t.getZhName())) {
                break;
            } else {
                t = null;
            }
        }
        return t;
    }

    /**
     * 销毁对象
     */
    private void destoryAll() {
        // Runs only while Intents.isDeInitLib is false: P2P deinit first, then the database,
        // SCDevice.destroyAll and the manager's device deletion, and finally the flag is set.
        if (!Intents.isDeInitLib){
            SCDevice.getInstance().deInitP2P();
            DBhelper.getInstance(this).destroy(); // 销毁数据库
            SCDevice.getInstance().destroyAll();
            mDevicesManager.deleteAllDevices();
            Intents.isDeInitLib = true;
        }
    }

    /**
     * The second-lowest byte of a non-negative event code is the channel, so 0x0305 gives 3;
     * negative codes give -1.
     */
    int getChannelIndexFromEventType(int eventType) {
        if (eventType < 0) {
            return -1;
        } else {
            int channel = (eventType >> 8 & 0x000000ff); // 倒数第二字节表示通道
            return channel;
        }
    }

    /**
     * The lowest byte is the event, so 0x0305 gives 5; negative codes give -1.
     */
    int getEventFromEventType(int eventType) {
        if (eventType < 0) {
            return -1;
        } else {
            int event = (eventType & 0x000000ff); // 取低8位。
            return event;
        }
    }

    /**
     * Record of one posted notification: its tag (the device name), its id and its 0-based
     * channel.
     */
    public class NotificationInfo {
        public String deviceName;

        public int alarmIndex;

        public int channel;

        public NotificationInfo(String deviceName, int alarmIndex, int channel) {
            this.deviceName = deviceName;
            this.alarmIndex = alarmIndex;
            this.channel = channel;
        }
    }

}
