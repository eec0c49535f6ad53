/*
 * Shows identifying information for one device, chosen by the "devicename" intent extra. onCreate
 * builds the views and gets the shared DevicesManager and SCDevice. Each onResume looks the device
 * up and, if it is logged in, posts message 1101 to ProcessHandler. The handler calls
 * initConfInfoData, which has SCDevice load the info block for the device's DVR id, reads it back
 * and passes it to resetInfo to fill the text fields. An unknown or logged-out device, or a failed
 * load, only shows a toast.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfInfoData;

import java.lang.ref.WeakReference;

/**
 * 综合配置 信息界面
 *
 */
public class ConfInfoActivity extends AppBaseActivity {
    private static final String TAG = "ConfInfoActivity";

    /**
     * Created in onCreate, so the load it carries runs on the main thread after onResume has
     * returned.
     */
    private Handler mHandler;

    /**
     * Filled from SCDevice.getInstance in onCreate only when still null, so a value set beforehand
     * is kept.
     */
    public SCDevice scDevice;
    private DevicesManager devManager;
    /**
     * Looked up again on every onResume; initConfInfoData dereferences it without a check, which
     * relies on message 1101 being sent only after the null and login test.
     */
    private EyeHomeDevice mCurrEyeHomeDevice;

    /**
     * Null until the first successful load; resetInfo reads every field from it.
     */
    private ConfInfoData mConfInfoData;

    private EditText mDeviceNameEditText;
    private EditText mDeviceIDEditText;
    private EditText mDeviceTypeEditText;
    private EditText mHardwareVerEditText;
    private EditText mSoftwareVerEditText;
    private EditText mIEClientVerEditText;
    private EditText mMACAddressEditText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.conf_info);
        mHandler = new ProcessHandler(this);

        if(devManager == null) {
            devManager = DevicesManager.getInstance(this);
        }

        if(null == scDevice) {
            scDevice = SCDevice.getInstance();
        }

        setHeadListener();
        initView();
    }

    private void setHeadListener() {
        HeadLayout headlayout = (HeadLayout) findViewById(R.id.conf_info_head);
        headlayout.setTitle(R.string.undo, R.string.conf_menu_info, 0);
        headlayout.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        mDeviceNameEditText = (EditText) findViewById(R.id.info_device_name_edittext);
        mDeviceIDEditText = (EditText) findViewById(R.id.info_device_id_edittext);
        mDeviceTypeEditText = (EditText) findViewById(R.id.info_device_type_edittext);
        mHardwareVerEditText = (EditText) findViewById(R.id.info_hardware_ver_edittext);
        mSoftwareVerEditText = (EditText) findViewById(R.id.info_software_ver_edittext);
        mIEClientVerEditText = (EditText) findViewById(R.id.info_ie_client_ver_edittext);
        mMACAddressEditText = (EditText) findViewById(R.id.info_mac_addr_edittext);
    }

    @Override
    protected void onResume() {
        // Paired with removeActivity in onDestroy so the application object can track open
        // screens.
        application.addActivity(this);
        // 判断是否传递创建连接包
        Intent intent = getIntent();
        if (null != intent) {
            Bundle bundle = intent.getExtras();
            if (null != bundle) {
                // Without this extra, or with no bundle, nothing is loaded and no toast appears.
                String devname = bundle.getString("devicename");
                if (null != devname) {
                    mCurrEyeHomeDevice = devManager.getEyeHomeDeviceByDevName(devname);
                    if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined()) {
                        // Loading is deferred through the handler rather than done inline; code
                        // 1101 is the only one ProcessHandler acts on.
                        mHandler.sendEmptyMessage(1101);
                    } else {
                        Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }

        super.onResume();
    }

    // 获取信息数据
    private int initConfInfoData() {
        if (null != scDevice) {
            if (scDevice.initInfoParameter(mCurrEyeHomeDevice.getDvrId()) < 0) {
                return 0;
            }
            mConfInfoData = scDevice.getInfoParameter(mCurrEyeHomeDevice.getDvrId());
            if (null == mConfInfoData) {
                return 0;
            }
            resetInfo();
        } else {
            return 0;
        }

        return 1;
    }

    private void resetInfo() {
        // The name, type, versions and MAC address are all byte arrays turned into text by
        // AppUtil.byteToUTF8Str.
        mDeviceNameEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceName()));

        // Left-pads the numeric id with zeros to six characters, e.g. 42 becomes "000042"; ids of
        // six or more digits are shown unchanged.
        String sid = String.valueOf(mConfInfoData.getDeviceId());
        if (sid.length() < 6) {
            int lens = 6 - sid.length();
            String id = "";
            for (int i = 0; i < lens; i++) {
                id += "0";
            }
            sid = id + sid;
        }
        mDeviceIDEditText.setText(sid);
        mDeviceTypeEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceType()));
        mHardwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHardwareVer()));
        mSoftwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getSoftwareVer()));
        mIEClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIeClientVer()));
        mMACAddressEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getMacAddress()));
    }

    @Override
    protected void onDestroy() {
        application.removeActivity(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Holds the activity only weakly, so a message still queued after the activity is gone cannot
     * keep it in memory.
     */
    static class ProcessHandler extends Handler {
        WeakReference<ConfInfoActivity> mWeakReference;

        public ProcessHandler(ConfInfoActivity act) {
            mWeakReference = new WeakReference<ConfInfoActivity>(act);
        }

        @Override
        public void handleMessage(Message msg) {
            ConfInfoActivity act = mWeakReference.get();
            // The activity has been collected, so the message is dropped.
            if (null == act) {
                return;
            }
            switch (msg.what) {
                case 1101:
                    // A 0 result means nothing was written to the fields, so only the failure
                    // toast is shown.
                    if (0 == act.initConfInfoData()) {
                        Toast.makeText(act, R.string.get_info_data_fail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
