/*
 * Shows the identity and version fields of one logged-in device, read through SCDevice. onResume
 * clears every field and looks the device up by name in DevicesManager. If the device is logged
 * in, it queues message 1101 on a handler owned by this view, so onResume returns before the
 * fields are filled. Handling that message calls initConfInfoData, which has SCDevice load the
 * info parameters for the device's DVR id, reads them back and writes them into the fields,
 * showing a toast on failure.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfInfoData;

import java.lang.ref.WeakReference;

public class ConfInfoLayout extends LinearLayout{

    private static final String TAG = "ConfInfoLayout";
    private Context mContext;
    private Handler mHandler;
    /**
     * Created in the constructor, so it runs messages on the looper of the thread that built this
     * view.
     */
    private Handler localHandler;

    private EditText mDeviceNameEditText;
    private EditText mDeviceIDEditText;
    private EditText mDeviceTypeEditText;
    private EditText mHardwareVerEditText;
    private EditText mSoftwareVerEditText;
    private EditText mIEClientVerEditText;
    private EditText mMACAddressEditText;

	private DevicesManager devManager = null;
	public SCDevice scDevice = null;
    private ConfInfoData mConfInfoData;

    private EyeHomeDevice mCurrEyeHomeDevice;
    
    public ConfInfoLayout(Context context,AttributeSet attr) {
    	super(context, attr);
    }
    
    public ConfInfoLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_info, this, true);
        mContext = context;
        mHandler = handler;
        localHandler = new ProcessHandler(this);
		if (devManager == null) {
			devManager = DevicesManager.getInstance(mContext);
		}
        if (scDevice == null) {
        	scDevice = SCDevice.getInstance();
        }	
        initView();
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


	public void onResume(String deviceName)
	{
		// Fields are cleared first so values from the previous device do not show while loading or
		// after a failure.
		mDeviceNameEditText.setText("");
        mDeviceIDEditText.setText("");
        mDeviceTypeEditText.setText("");
        mHardwareVerEditText.setText("");
        mSoftwareVerEditText.setText("");
        mIEClientVerEditText.setText("");
        mMACAddressEditText.setText("");
		// A null name only clears the fields; a device that is missing or not logged in also gets
		// the connect_fail toast.
		if (null != deviceName) {
			mCurrEyeHomeDevice = devManager
					.getEyeHomeDeviceByDevName(deviceName);
			if (null != mCurrEyeHomeDevice && mCurrEyeHomeDevice.isLogined()) {
				localHandler.sendEmptyMessage(1101);
			} else {
				Toast.makeText(mContext, R.string.connect_fail,
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	// Returns 1 on success, 0 on failure
	private int initConfInfoData() {
		if (scDevice != null) {
			// A negative result from initInfoParameter counts as failure, and the fields stay
			// blank from onResume.
			if (scDevice.initInfoParameter(mCurrEyeHomeDevice.getDvrId()) < 0)
				return 0;
			mConfInfoData = scDevice.getInfoParameter(mCurrEyeHomeDevice.getDvrId());
			if (mConfInfoData == null) {
				return 0;
			}
            resetInfo();
            return 1;
        }
        return 0;
    }

    private void resetInfo() {
        mDeviceNameEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceName()));
        String device_id = String.valueOf(mConfInfoData.getDeviceId());
        // Left-pad the device id with zeros to six digits
        if (device_id.length() < 6) {
        	String device_str = "";
        	// Adds 6 minus the length in zeros: id 42 becomes 000042, and an id of six or more
        	// digits is left as is.
        	for (int i = 0; i < 6 - device_id.length(); i++ ) {
        		device_str += "0";
        	}
        	device_id = device_str + device_id;
        }
        mDeviceIDEditText.setText(device_id);
        mDeviceTypeEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getDeviceType()));
        mHardwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getHardwareVer()));
        mSoftwareVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getSoftwareVer()));
        mIEClientVerEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getIeClientVer()));
        mMACAddressEditText.setText(AppUtil.byteToUTF8Str(mConfInfoData.getMacAddress()));
    }
      
    static class ProcessHandler extends Handler {
    	/**
    	 * The reference is weak so a queued message does not keep the view alive; if the view has
    	 * been collected, the message is dropped.
    	 */
    	WeakReference<ConfInfoLayout> mWeakReference;
		public ProcessHandler(ConfInfoLayout layout) {
			mWeakReference = new WeakReference<ConfInfoLayout>(layout);
		}

		@Override
		public void handleMessage(Message msg) {
			final ConfInfoLayout layout = mWeakReference.get();
			if (null == layout) {
				return;
			}
			if (msg.what == 1101) {
				// Only failure is reported; success shows in the filled fields.
				if (layout.initConfInfoData() == 0) {
					Toast.makeText(layout.mContext, R.string.get_info_data_fail,
							Toast.LENGTH_SHORT).show();
				}
			} 
		}	
    }
}
