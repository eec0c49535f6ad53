/*
 * Shows and edits the network settings of the current recorder device: network type, three ports,
 * IP address, subnet mask, gateway, two DNS servers and UPnP. onResume picks the device, and
 * refreshView posts message 1105 to the local ProcessHandler, which fetches the settings from
 * SCDevice and fills the fields. The Save button posts 1106, and its handler parses the form into
 * the loaded ConfNetworkData and sends it back. Both device calls run from the handler's queue
 * rather than inside onResume or the click.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfNetworkData;

import java.lang.ref.WeakReference;

public class ConfNetworkLayout extends LinearLayout {

	private static final String TAG = "ConfNetworkLayout";
	
	private Context mContext;
	private Handler mHandler;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	public SCDevice mScDevice;
	/**
	 * Settings from the last successful load. Save edits and sends this same object, so it must be
	 * loaded before saving.
	 */
	private ConfNetworkData mConfNetworkData;
	
	private Spinner mNetworkTypeSpinner;
	private EditText mClientPortEditText;
	private EditText mHttpPortEditText;
	private EditText mMobilePortEditText;
	private EditText mIPAddrEditText;
	private EditText mSubnetMaskEditText;
	private EditText mGateWayEditText;
	private EditText mDNS1EditText;
	private EditText mDNS2EditText;
	private Button mSaveBtn;
	private Button mRefreshBtn;
	private Spinner mUPNPSpinner;
	
	/**
	 * Queues the load (1105) and save (1106) work, and holds this view only through a weak
	 * reference.
	 */
	private Handler localHandler;
	
	public ConfNetworkLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * Only this constructor inflates the layout and sets the fields. initDevice runs first, and
	 * initView looks up children of the inflated layout.
	 */
	public ConfNetworkLayout(Context context,Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_network, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}
	
	private void initDevice(){
		localHandler = new ProcessHandler(ConfNetworkLayout.this);
		if(mDevManager == null)
			mDevManager = DevicesManager.getInstance(mContext);
		if(mScDevice == null){
			mScDevice = SCDevice.getInstance();
		}
	}
	
	private void initView(){
		mNetworkTypeSpinner = (Spinner)findViewById(R.id.network_type_spinner);
		// Spinner positions are stored directly as the network type and UPnP values, in the order
		// of their arrays.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.network_type_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mNetworkTypeSpinner.setAdapter(adapter);
		mNetworkTypeSpinner.setSelection(0);
		// Selection changes do nothing here; the spinners are only read on save.
		mNetworkTypeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mClientPortEditText = (EditText)findViewById(R.id.network_clieat_port_edittext);
		mHttpPortEditText = (EditText)findViewById(R.id.network_http_port_edittext);
		mMobilePortEditText = (EditText)findViewById(R.id.network_mobile_port_edittext);
		mIPAddrEditText = (EditText)findViewById(R.id.network_ip_addr_edittext);
		mSubnetMaskEditText = (EditText)findViewById(R.id.network_subnet_mask_edittext);
		mGateWayEditText = (EditText)findViewById(R.id.network_gateway_edittext);
		mDNS1EditText = (EditText)findViewById(R.id.network_dns1_edittext);
		mDNS2EditText = (EditText)findViewById(R.id.network_dns2_edittext);
		mSaveBtn = (Button)findViewById(R.id.conf_network_save_channels_info);
		mRefreshBtn = (Button)findViewById(R.id.conf_network_ref_channels_info);
		
		mUPNPSpinner = (Spinner)findViewById(R.id.network_upnp_spinner);
		ArrayAdapter<String> udapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.conf_use_arr_sel));
		udapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mUPNPSpinner.setAdapter(udapter);
		mUPNPSpinner.setSelection(0);
		mUPNPSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		mSaveBtn.setOnClickListener(onClickListener);
		mRefreshBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Needs a logged-in device, otherwise only a toast is shown. The load itself happens when
	 * ProcessHandler takes message 1105.
	 */
	private void refreshView(){
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}else{
			localHandler.sendEmptyMessage(1105);
		}
	}
	
	/**
	 * Refuses to save when no device is logged in or nothing has been loaded; both cases show the
	 * connect-failure toast.
	 */
	private void saveNetworkInfo(){
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mConfNetworkData == null){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		int clientPort, httpPort, mobilePort;
		// All three ports are parsed before any setter runs. An empty or non-numeric field, such
		// as "80a", aborts the save and leaves the data unchanged.
		try{
			clientPort = Integer.parseInt(mClientPortEditText.getText().toString().trim());
			httpPort = Integer.parseInt(mHttpPortEditText.getText().toString().trim());
			mobilePort = Integer.parseInt(mMobilePortEditText.getText().toString().trim());
		}catch(NumberFormatException e){
			Toast.makeText(mContext, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		mConfNetworkData.setNetworkType(mNetworkTypeSpinner.getSelectedItemPosition());
		mConfNetworkData.setClientPort(clientPort);
		mConfNetworkData.setHttpPort(httpPort);
		mConfNetworkData.setMobilePort(mobilePort);
		// Address fields are stored as the bytes of the trimmed text in the platform default
		// charset; resetNetworkInfo decodes them with AppUtil.byteToUTF8Str.
		mConfNetworkData.setIpAddr(mIPAddrEditText.getText().toString().trim().getBytes());
		mConfNetworkData.setSubnetMask(mSubnetMaskEditText.getText().toString().trim().getBytes());
		mConfNetworkData.setGateway(mGateWayEditText.getText().toString().trim().getBytes());
		mConfNetworkData.setDns1(mDNS1EditText.getText().toString().trim().getBytes());
		mConfNetworkData.setDns2(mDNS2EditText.getText().toString().trim().getBytes());
		mConfNetworkData.setUpnp(mUPNPSpinner.getSelectedItemPosition());
		// A positive result means the device saved the settings, otherwise the failure toast
		// shows. The edited object keeps its new values either way.
		if(mScDevice.setNetworkParameter(mCurrEyeHomeDevice.getDvrId(), mConfNetworkData) > 0){
			Toast.makeText(mContext, R.string.save_network_data_success, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, R.string.save_network_data_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * A null name keeps the previous device. Every call starts a fresh load.
	 */
	public void onResume(String devName){
		if(devName != null){
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
		}
		refreshView();
	}
	
	/**
	 * Returns 1 on success and 0 on any failure, and the handler shows the toast.
	 * mCurrEyeHomeDevice must be set; refreshView checks it before posting. The device must
	 * prepare the parameters first, and a negative result stops before the fetch.
	 */
	private int initConfNetwrokData(){
		if(mScDevice != null){
			int ret = mScDevice.initNetworkParameter(mCurrEyeHomeDevice.getDvrId());
			if(ret < 0)
				return 0;
			mConfNetworkData = mScDevice.getNetworkParameter(mCurrEyeHomeDevice.getDvrId());
			if(mConfNetworkData == null)
			   return 0;
			resetNetworkInfo();
			return 1;
		}
		return 0;
	}
	
	private void resetNetworkInfo(){
		// Both spinners take the stored value as their position.
		mNetworkTypeSpinner.setSelection(mConfNetworkData.getNetworkType());
		// Ports are shown as decimal text so saveNetworkInfo can parse them back.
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
	 * Drops messages once the view is collected. Message 1105 loads the settings and fills the
	 * form, with a toast on failure; 1106 saves the form.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfNetworkLayout> mWeakReference;
		
		public ProcessHandler(ConfNetworkLayout fragment) {
			mWeakReference = new WeakReference<ConfNetworkLayout>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfNetworkLayout confLayout = mWeakReference.get();
			if (confLayout == null){
				return;
			}
			switch(msg.what){
			case 1105:
				int ret = confLayout.initConfNetwrokData();
				if(ret == 0)
					Toast.makeText(confLayout.mContext, R.string.get_network_data_fail, Toast.LENGTH_SHORT).show();
				break;
			case 1106:
				confLayout.saveNetworkInfo();
				break;
			}
		}
	}
	
	/**
	 * Refresh goes through refreshView, which checks the connection. Save only posts 1106, and
	 * saveNetworkInfo runs its checks when the message is handled.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.conf_network_ref_channels_info:
				refreshView();
				break;
			case R.id.conf_network_save_channels_info:
				localHandler.sendEmptyMessage(1106);
				break;
			}
		}
	};
}
