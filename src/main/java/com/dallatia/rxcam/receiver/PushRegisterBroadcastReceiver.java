/*
 * Reacts to app-internal broadcasts about alarms and push binding, and to the system close-dialogs
 * broadcast. The extras pushid, devicename and retStr are read once up front, and the device is
 * looked up by name. The action then picks the branch: show the alarm dialog, record a device's
 * push status after a bind or unbind result, or hide the alarm dialog on Home. Each bind branch
 * flips the in-memory device flag and also saves status 1 or 0 through AppUtil, keyed by the
 * device's DVR id.
 */
package com.dallatia.rxcam.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.util.AppUtil;

public class PushRegisterBroadcastReceiver extends BroadcastReceiver {
    private final String TAG = PushRegisterBroadcastReceiver.class.getSimpleName();
    /**
     * Extra key and value matched on the close-dialogs broadcast to recognise the Home key case.
     */
    String SYSTEM_REASON = "reason";
    String SYSTEM_HOME_KEY = "homekey";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action != null) {
            Bundle bundle = intent.getExtras();
            String devName = null;
            String pushId = null;
            String retStr = null;
            if (bundle != null) {
                pushId = bundle.getString("pushid");
                devName = bundle.getString("devicename");
                // retStr falls back to the text NULL when the bundle has no retStr, so the result
                // toasts still show a value.
                retStr = bundle.getString("retStr", "NULL");
            }
            // The lookup runs before dispatch, even for actions that never use the device.
            EyeHomeDevice eyeHomeDev = DevicesManager.getInstance(context).getEyeHomeDeviceByDevName(devName);
            if (action.equals("com.dallatia.intent.action.SHOW_ALARM_DIALOG")) { // 显示报警对话框
                Bundle bun = intent.getExtras();
                // NotificationService sends this action with these keys; alarmindex holds the id
                // of the notification it has just posted.
                int channel = bun.getInt("channel");
                String msg = bun.getString("msg");
                String name = bun.getString("devicename");
                int alarmIndex = bun.getInt("alarmindex");
                String type = bun.getString("alarm_type");
                AppUtil.showAlarmDialog(context, name, channel, msg, alarmIndex, type);
            } else if (action.equals("com.dallatia.intent.action.DEVICE_BIND_SUCCESSFUL")) { // 注册成功
                if (eyeHomeDev != null) {
                    Log.i(TAG, pushId + "##### bind ok");
                    eyeHomeDev.setUsedPush(true);
                    AppUtil.saveDevicePushServiceStatus(context, 1, eyeHomeDev.getDvrId());// 该设备使用推送
                }
            } else if (action.equals("com.dallatia.intent.action.DEVICE_BIND_FAIL")) { // 注册失败
                if (eyeHomeDev != null) {
                    Log.i(TAG, pushId + "##### bind fail");
                    Toast.makeText(context, "registered result:  " + retStr, Toast.LENGTH_LONG).show();
                    eyeHomeDev.setUsedPush(false);
                    AppUtil.saveDevicePushServiceStatus(context, 0, eyeHomeDev.getDvrId());// 该设备不使用推送
                }
                // A failed bind for a known device shows two toasts, first the raw retStr and then
                // the generic message; an unknown device gets only the generic one.
                Toast.makeText(context, R.string.registe_fail, Toast.LENGTH_LONG).show();
            } else if (action.equals("com.dallatia.intent.action.DEVICE_UNBIND_SUCCESSFUL")) { // 注销成功
                if (eyeHomeDev != null) {
                    Log.i(TAG, pushId + "#### unbind ok");
                    eyeHomeDev.setUsedPush(false);
                    AppUtil.saveDevicePushServiceStatus(context, 0, eyeHomeDev.getDvrId());// 该设备不使用推送
                }
            } else if (action.equals("com.dallatia.intent.action.DEVICE_UNBIND_FAIL")) { // 注销失败
                if (eyeHomeDev != null) {
                    Log.i(TAG, pushId + "#### unbind fail");
                    Toast.makeText(context, "unregistered result:  " + retStr, Toast.LENGTH_LONG).show();
                    // A failed unbind keeps the device marked as using push (status 1), the
                    // opposite of the unbind-success branch.
                    eyeHomeDev.setUsedPush(true);
                    AppUtil.saveDevicePushServiceStatus(context, 1, eyeHomeDev.getDvrId());// 该设备使用推送
                }
                Toast.makeText(context, R.string.unregiste_fail, Toast.LENGTH_LONG).show();
            } else if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) { // Home键
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    AppUtil.hidemAlertDialog();
                }
            }
        }
    }

}
