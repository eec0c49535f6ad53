/*
 * Shows and edits one device's network settings: network type, three ports, IP address, subnet
 * mask, gateway, two DNS servers and UPnP. Loading and saving both run as ProcessHandler messages.
 * Message 1105 fetches the settings into mConfNetworkData and fills the fields. Message 1106
 * parses the fields back into that same object and sends it to the device. Every onResume and the
 * refresh button post a load, so returning to the screen replaces unsaved edits with the device's
 * values. Both actions need a device that is found and logged in; otherwise a connect-fail toast
 * is shown.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfNetworkData;

import java.lang.ref.WeakReference;

public class ConfNetworkActivity extends AppBaseActivity {

	private static final String TAG = "ConfNetworkActivity";
	
	/**
	 * Shared SCDevice instance; initDevice sets it only while it is still null.
	 */
	public SCDevice		mScDevice;
	
	private Spinner		mNetworkTypeSpinner;
	private EditText	mClientPortEditText;
	private EditText	mHttpPortEditText;
	private EditText	mMobilePortEditText;
	private EditText	mIPAddrEditText;
	private EditText	mSubnetMaskEditText;
	private EditText	mGateWayEditText;
	private EditText	mDNS1EditText;
	private EditText	mDNS2EditText;
	
	private Spinner		mUPNPSpinner;
	
	private Button		mRefreshBtn;
	private Button		mSaveBtn;
	
	private EyeHomeDevice			mCurrEyeHomeDevice;
	private DevicesManager			mDevManager;
	private Handler			 		mHandler;
	
	/**
	 * Settings from the last successful load; save edits this object in place and sends it back,
	 * and does not run while it is null.
	 */
	private ConfNetworkData			mConfNetworkData;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_network);
	
		initDevice();
    	// No load starts here; onResume, which runs after onCreate, posts it.
    	setHeadListener();
    	initView();
	}
	
	private void initDevice() {
		mHandler = new ProcessHandler(this);
		
        if (mDevManager == null) {
        	mDevManager = DevicesManager.getInstance(this);
        }
  
        if (mScDevice == null) {
        	mScDevice = SCDevice.getInstance();
        }
        
        final Intent intent = getIntent();
        if (intent != null) {
			Bundle bundle = intent.getExtras();
			if (bundle != null) {
	        	String devName = bundle.getString("devicename");
	        	if (devName != null) {
	        		mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
	        	}
			}
		}
	}
	
	private void setHeadListener() {		
		HeadLayout head = (HeadLayout) findViewById(R.id.conf_network_head);
		head.setTitle(R.string.undo, R.string.conf_menu_network, 0);
		head.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfNetworkActivity.this.finish();
			}
		});
	}
	
	private void initView() {
		mNetworkTypeSpinner = (Spinner) findViewById(R.id.network_type_spinner);
		ArrayAdapter<String> net_type_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, (getResources().getStringArray(R.array.network_type_arr_sel)));
		net_type_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mNetworkTypeSpinner.setAdapter(net_type_adapter);
		mNetworkTypeSpinner.setSelection(0);
		// The spinner listeners do nothing; the selected positions are only read on save.
		mNetworkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mClientPortEditText = (EditText) findViewById(R.id.network_clieat_port_edittext);
		mHttpPortEditText = (EditText) findViewById(R.id.network_http_port_edittext);
		mMobilePortEditText = (EditText) findViewById(R.id.network_mobile_port_edittext);
		mIPAddrEditText = (EditText) findViewById(R.id.network_ip_addr_edittext);
		mSubnetMaskEditText = (EditText) findViewById(R.id.network_subnet_mask_edittext);
		mGateWayEditText = (EditText) findViewById(R.id.network_gateway_edittext);
		mDNS1EditText = (EditText) findViewById(R.id.network_dns1_edittext);
		mDNS2EditText = (EditText) findViewById(R.id.network_dns2_edittext);
		
		mSaveBtn = (Button) findViewById(R.id.conf_network_save_channels_info);
		mRefreshBtn = (Button) findViewById(R.id.conf_network_ref_channels_info);
	
		mUPNPSpinner = (Spinner) findViewById(R.id.network_upnp_spinner);
		ArrayAdapter<String> use_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, (getResources().getStringArray(R.array.conf_use_arr_sel)));
		use_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUPNPSpinner.setAdapter(use_adapter);
		mUPNPSpinner.setSelection(0);
		mUPNPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch(v.getId()) {
				case R.id.conf_network_save_channels_info:
					// Save is posted as message 1106 and runs when the handler processes it on the
					// main thread.
					mHandler.sendEmptyMessage(1106);
					
					break;
				case R.id.conf_network_ref_channels_info:
					refreshView();
					break;
			}
		}
    };
	
	/**
	 * A load is posted only for a found, logged-in device; otherwise the connect-fail toast is
	 * shown.
	 */
	private void refreshView() {
		
		if (mCurrEyeHomeDevice == null || !(mCurrEyeHomeDevice.isLogined())) {
			Toast.makeText(ConfNetworkActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.sendEmptyMessage(1105);
		}
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		// Because a load is posted on each resume, field edits not yet saved are overwritten when
		// the screen returns to the foreground.
		refreshView();
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	/**
	 * Returns 1 after storing the settings and filling the fields. It returns 0 if the init call
	 * gives a negative code or no settings object comes back. It relies on refreshView having
	 * checked that mCurrEyeHomeDevice is non-null.
	 */
	private int initConfNetwrokData() {
		if (mScDevice != null) {
			int ret = mScDevice.initNetworkParameter(mCurrEyeHomeDevice.getDvrId());
			if (ret < 0) {
				return 0;
			}
			
			mConfNetworkData = mScDevice.getNetworkParameter(mCurrEyeHomeDevice.getDvrId());
			if (mConfNetworkData == null) {
				return 0;
			}

			resetNetworkInfo();
			return 1;
		}	

		return 0;
	}
	
	/**
	 * Ports are shown as decimal text, and the address fields are decoded from byte arrays into
	 * strings.
	 */
	private void resetNetworkInfo() {
		// Both spinners take the stored value as their position.
		mNetworkTypeSpinner.setSelection(mConfNetworkData.getNetworkType());
		mClientPortEditText.setText(String.valueOf(mConfNetworkData.getClientPort()));
		mHttpPortEditText.setText(String.valueOf(mConfNetworkData.getHttpPort()));
		mMobilePortEditText.setText(String.valueOf(mConfNetworkData.getMobilePort()));
		mIPAddrEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getIpAddr()));
		mSubnetMaskEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getSubnetMask()));
		mGateWayEditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getGateway()));
		mDNS1EditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getDns1()));
		mDNS2EditText.setText(AppUtil.byteToUTF8Str(mConfNetworkData.getDns2()));
		mUPNPSpinner.setSelection(mConfNetworkData.getUpnp());
	}
	
	/**
	 * Runs on message 1106 and requires a logged-in device and loaded settings.
	 */
	private void saveNetworkInfo() {
		if (mCurrEyeHomeDevice == null || !(mCurrEyeHomeDevice.isLogined()) || mConfNetworkData == null) {
			Toast.makeText(ConfNetworkActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		int clientPort, httpPort, mobilePort;
		// All three ports are parsed before any field is changed. Text that is not an integer,
		// such as an empty field or "80a", ends the save with the failure toast and leaves
		// mConfNetworkData untouched.
		try {
			clientPort = Integer.parseInt(mClientPortEditText.getText().toString().trim());
			httpPort = Integer.parseInt(mHttpPortEditText.getText().toString().trim());
			mobilePort = Integer.parseInt(mMobilePortEditText.getText().toString().trim());
		} catch (NumberFormatException e) {
			Toast.makeText(ConfNetworkActivity.this, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		mConfNetworkData.setNetworkType(mNetworkTypeSpinner.getSelectedItemPosition());
		mConfNetworkData.setClientPort(clientPort);
		mConfNetworkData.setHttpPort(httpPort);
		mConfNetworkData.setMobilePort(mobilePort);
		// Address fields are stored as the bytes of the trimmed text in the default charset, which
		// is UTF-8 on Android.
		mConfNetworkData.setIpAddr(mIPAddrEditText.getText().toString().trim().getBytes());
		mConfNetworkData.setSubnetMask(mSubnetMaskEditText.getText().toString().trim().getBytes());
		mConfNetworkData.setGateway(mGateWayEditText.getText().toString().trim().getBytes());
		mConfNetworkData.setDns1(mDNS1EditText.getText().toString().trim().getBytes());
		mConfNetworkData.setDns2(mDNS2EditText.getText().toString().trim().getBytes());
		mConfNetworkData.setUpnp(mUPNPSpinner.getSelectedItemPosition());
		
		// A result above 0 counts as success.
		if (mScDevice.setNetworkParameter(mCurrEyeHomeDevice.getDvrId(), mConfNetworkData) > 0) {
			Toast.makeText(ConfNetworkActivity.this, R.string.save_network_data_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ConfNetworkActivity.this, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
		}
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
	 * Holds the activity weakly and drops messages once it is gone; 1105 loads, 1106 saves and
	 * other codes are ignored.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfNetworkActivity> mWeakReference;
		
    	public ProcessHandler(ConfNetworkActivity activity) {
    		mWeakReference = new WeakReference<ConfNetworkActivity>(activity);
    	}

		public void handleMessage(android.os.Message msg) {
			ConfNetworkActivity theActivity = mWeakReference.get();
		    if (theActivity == null) {
		    	return;
		    }
		    
			switch (msg.what) {
				case 1105:

					if (theActivity.initConfNetwrokData() == 0) {
						Toast.makeText(theActivity, R.string.get_network_data_fail, Toast.LENGTH_SHORT).show();
					}
					
				break;
				case 1106:
					theActivity.saveNetworkInfo();
				break;

				default:
				break;
			}
		}
	}
	
}
