/*
 * Provides a form for adding a new device record or editing an existing one, then saving it to the
 * database and logging in to the device. initDeviceInfo fills the fields from a given device or
 * from defaults. doSaveDevice validates the fields, copies them into mCurrEyeHomeDevice, writes
 * the database and starts a login on a worker thread. Login progress comes back as Messages to
 * ProcessHandler, which updates the status text, logs out on credential errors and, on success,
 * reads the channel count. mOldEyeHomeDevice holds the values as last loaded or saved, and
 * doSaveDevice compares against it to decide on renames and re-login.
 */
package com.dallatia.rxcamhd.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

/**
 * One-argument construction inflates and wires the form. Callers then use initDeviceInfo to switch
 * between a new and an existing device, and saveDeviceDBInfo or doSaveDevice to persist it.
 */
public class SettingDeviceLinearLayout extends LinearLayout {
	private static final String TAG = "SettingDeviceLinearLayout";
	private Context mContext;
	private DevicesManager mDevicesManager;
	/**
	 * Receives the same field copy as mOldEyeHomeDevice, in initDeviceInfo and after each save in
	 * doSaveDevice.
	 */
	private EyeHomeDevice mSelEyeHomeDevice;	
	/**
	 * When editing, this is the caller's own device object, not a copy, so form edits written by
	 * setCurrDeviceInfo change that shared instance.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;	
	/**
	 * Copy of the values at load or last save. It is used to detect renames and login changes and
	 * to log out the previous connection.
	 */
	private EyeHomeDevice mOldEyeHomeDevice;	
	private EditText mUsrNameText;
	private EditText mUsrPasswordText;
	private EditText mDeviceNameText;
	private EditText mDeviceIPText;
	private EditText mDeviceDDNSidText;
	private EditText mDevicePortText;
	private EditText mChnumText;
	private Spinner mLoginModeSpinner = null;
	private ArrayAdapter<String> mLoginModeSpinnerAdapter = null;
	private DBhelper mDBhelper;
	private TextView mConnStatusText;
	/**
	 * Non-cancelable spinner dialog. It is dismissed only by handler messages 601, 606, and 602 or
	 * 611 when their bundle carries "close" set to true.
	 */
	private ProgressDialog waitDialog;
	
	private Handler localHandler;
	/**
	 * True when editing a stored record, or after the first insert. It chooses update over insert
	 * in doSaveDevice and stops resetPortText from overwriting the port with 9000.
	 */
	private boolean isFromDevice = false;
	private SCDevice mScDevice;
	/**
	 * Counter read from the "devices_count" preferences and used to build the default name; the
	 * name is dvr_def_name plus devices_count + 1.
	 */
	private int devices_count = 0;
	private boolean onProcessing = false;
	/**
	 * Set by setAddDevHandler and cleared by setAddDevHandlerNull. Together with isSendLoginMSG it
	 * gates the live-video broadcast in progressLoginSuccessful.
	 */
	private boolean isOnLine = false;
	/**
	 * Set only when doSaveDevice starts a login and cleared by initDeviceInfo. A successful login
	 * therefore broadcasts only if a save has happened since the last load.
	 */
	private boolean isSendLoginMSG = false;
	private ImageButton mOpenCameraBtn;
	/**
	 * Static and public, so it is visible outside this form. It is set when the scanner activity
	 * is launched.
	 */
	public static boolean isOpenCamera = false;
	private TableRow mLoginModeTableRow;
	private TableRow mLoginAddressTableRow;
	private TableRow mDevicePortTableRow;
	
	/**
	 * Only calls super. Nothing is inflated and no field is set here; only the one-argument
	 * constructor builds the form.
	 */
	public SettingDeviceLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SettingDeviceLinearLayout(Context context) {	
		super(context, null);
		// attachToRoot is true, so the inflated children become children of this layout and the
		// findViewById calls in initView can reach them.
		LayoutInflater.from(context).inflate(R.layout.add_device_item, this, true);
		this.mContext = context;
		// The handler must exist before initDevice registers it with DevicesManager. It binds to
		// the Looper of the thread running this constructor.
		localHandler = new ProcessHandler(this);
		// initView runs first because initDeviceInfo(null), called from it, writes into the views
		// it looks up.
		initView();
		initDevice();
	}

	
	/**
     * 处理更新UI消息的Handler
     * 
     */
    static class ProcessHandler extends Handler {
    	WeakReference<SettingDeviceLinearLayout> mWeakReference;
        
    	public ProcessHandler(SettingDeviceLinearLayout layout) {
    		mWeakReference = new WeakReference<SettingDeviceLinearLayout>(layout);
        }
        
        @Override
        public void handleMessage(Message msg) {
        	final SettingDeviceLinearLayout mSettingDeviceLinearLayout = mWeakReference.get();
        	if(mSettingDeviceLinearLayout == null)
        		return;

			// Every message reads its bundle. The "close" flag, held in showLoading, decides
			// whether 602 and 611 dismiss the dialog.
			Bundle bundle = msg.getData();
			boolean showLoading = bundle.getBoolean("close", false);
			switch(msg.what){
			// Login or connection report, with the status code in arg1 and the device id in arg2.
			// Password, user-name and max-user errors also log the device out; plain login or
			// connect failures do not.
			case 602:
				if(showLoading && mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()){
	            	mSettingDeviceLinearLayout.waitDialog.dismiss();
	            }
					
				EyeHomeDevice loginDevice = mSettingDeviceLinearLayout.mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);

				if(msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()){
					if(loginDevice != null)
						mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(loginDevice.getDvrId(), loginDevice.isUseDDNSid(), 
								loginDevice.getP2pType(), loginDevice.getDdnsid(), false);
					// The status text changes only when the report is for the device shown, so
					// reports about other devices leave the form alone.
					if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
						mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_password_err);
				}else if(msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()){
					if(loginDevice != null)
						mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(loginDevice.getDvrId(), loginDevice.isUseDDNSid(), 
								loginDevice.getP2pType(), loginDevice.getDdnsid(), false);
					if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
						mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_usrname_err);
				}else if(msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()){
					if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
						mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_fail);
				}else if(msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()){
					if(loginDevice != null)
						mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(loginDevice.getDvrId(), loginDevice.isUseDDNSid(), 
								loginDevice.getP2pType(), loginDevice.getDdnsid(), false);
					if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
						mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.over_max_user);
				}else if(msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()){
					if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
						mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_start);
				}else if(msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()){
					if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
						mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.connect_fail);
				}
				
				// Every 602 report, including NetMsgConnectStart, marks the device as not logged
				// in and stores arg1 as its connect status.
				if(loginDevice != null){
					loginDevice.setLogined(false);
					loginDevice.setConnectStatus(msg.arg1);
				}
				break;
			case 604://登录设备成功
				mSettingDeviceLinearLayout.progressLoginSuccessful(msg.arg2);
				break;
			// Login result in bundle key "res". A worker thread waits one second, dismisses the
			// dialog and re-posts by result: 1 marks the device logged in and posts 604, 2 or 3
			// post 605, 4 posts 611, and anything else posts 602 with NetMsgLoginFail.
			case 601:
				final int dvrId = msg.arg2;
				final int result = msg.getData().getInt("res");
				new Thread(){
					@Override
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e){
							
						}
						
						if(mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()){
			            	mSettingDeviceLinearLayout.waitDialog.dismiss();
			            }
						
						if(result == 1){
				        	EyeHomeDevice e = mSettingDeviceLinearLayout.mDevicesManager.getEyeHomeDeviceByDvrID(dvrId);
				        	if(e != null)
				        		e.setLogined(true);
							if(mSettingDeviceLinearLayout.localHandler != null){
								Message msg = mSettingDeviceLinearLayout.localHandler.obtainMessage();
								msg.what = 604;
								msg.arg2 = dvrId;
								mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
							}
				        }else if(result == 2 || result == 3){
				        	if(mSettingDeviceLinearLayout.localHandler != null){
				        		Message msg = mSettingDeviceLinearLayout.localHandler.obtainMessage();
				        		msg.what = 605;
				        		msg.arg2 = dvrId;
				        		mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
				        	}
				        }else if(result == 4){
				        	if(mSettingDeviceLinearLayout.localHandler != null){
				        		Message msg = mSettingDeviceLinearLayout.localHandler.obtainMessage();
				        		msg.what = 611;
				        		msg.arg2 = dvrId;
				        		mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
				        	}
				        }else{
				        	if(mSettingDeviceLinearLayout.localHandler != null){
								Message msg = mSettingDeviceLinearLayout.localHandler.obtainMessage();
								msg.what = 602;
								msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
								msg.arg2 = dvrId;
								mSettingDeviceLinearLayout.localHandler.sendMessage(msg);
							}
				        }
						// This Thread subclass has no Runnable target, so super.run() has nothing
						// to run.
						super.run();
					}
				}.start();
				break;
			case 136:	
				// The bundle carries the new password and device name, which
				// updatePasswdSuccessful stores before logging in again.
				mSettingDeviceLinearLayout.updatePasswdSuccessful(msg.getData());
				break;
			case 106:
				mSettingDeviceLinearLayout.showToast(R.string.authority_limited);
				break;
			case 603:
				Toast.makeText(mSettingDeviceLinearLayout.mContext, R.string.duplicate_name, Toast.LENGTH_LONG).show();
				break;
			// Insufficient-rights result from 601. It logs out, sets connect status to -1 and
			// shows the no-rights text for the current device.
			case 605:
				EyeHomeDevice passwdDevice = mSettingDeviceLinearLayout.mDevicesManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if(passwdDevice != null){
					mSettingDeviceLinearLayout.mDevicesManager.deviceLogout(passwdDevice.getDvrId(), passwdDevice.isUseDDNSid(), passwdDevice.getP2pType(), passwdDevice.getDdnsid(), false);
				}
				if(passwdDevice != null){
					passwdDevice.setLogined(false);
					passwdDevice.setConnectStatus(-1);
				}
				if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
					mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.no_passwd_right);
				break;
			case 606:
				if(mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()){
	            	mSettingDeviceLinearLayout.waitDialog.dismiss();
	            }
				break;
			case 611:
				if(showLoading && mSettingDeviceLinearLayout.waitDialog != null && mSettingDeviceLinearLayout.waitDialog.isShowing()){
	            	mSettingDeviceLinearLayout.waitDialog.dismiss();
	            }
				if(mSettingDeviceLinearLayout.mCurrEyeHomeDevice.getDvrId() == msg.arg2)
					mSettingDeviceLinearLayout.mConnStatusText.setText(R.string.invalid_login);
				break;
			// Posted by saveDeviceDBInfo after its logout, so the save runs on this handler's
			// thread. The -1/0 result of doSaveDevice is ignored here.
			case 610:
				mSettingDeviceLinearLayout.doSaveDevice();
				break;
			}
        }
    }

     
	
	/**
	 * Each collaborator is fetched only while its field is null, so repeated calls keep the
	 * existing instances. The handler is registered and SCDevice.init runs only on that first
	 * fetch.
	 */
	private void initDevice(){
		 if(mDevicesManager == null) 
		 { 
			 mDevicesManager = DevicesManager.getInstance(mContext); 
			 mDevicesManager.setAddDevHandler(localHandler); 
		 }
		
		if(mDBhelper == null)
			mDBhelper = DBhelper.getInstance(mContext);
		
		if(mScDevice == null){
			mScDevice = SCDevice.getInstance();
			mScDevice.init();
		}
	}

	OnClickListener openCameraButListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// The static flag lets other code tell that the scanner was opened from this form.
			isOpenCamera = true;
			// mContext must be an Activity, or the cast throws. The scan result returns to that
			// activity with request code 100.
			Intent intent =new Intent(mContext, CaptureActivity.class); 
			((Activity)mContext).startActivityForResult(intent, 100);
		}
	};
	
	private void initView()
	{
		mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
		
		mLoginModeSpinner = (Spinner) findViewById(R.id.dev_login_mode_spinner);
		// Entries come from R.array.loginModeArray. The listener below treats position 0 as
		// DDNS-id mode and position 1 as IP mode.
		mLoginModeSpinnerAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.loginModeArray));
		mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
		mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Besides toggling rows, this records the login mode on mCurrEyeHomeDevice, so the
				// mode flag follows the spinner, not a saved value.
				if (position == 1) {
					showDevIP();
					
					mCurrEyeHomeDevice.setUseDDNSid(false);
				} else if (position == 0) {
					
					showDDNS();
					
					mCurrEyeHomeDevice.setUseDDNSid(true);
				}
			}
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
		mLoginModeTableRow = (TableRow) findViewById(R.id.login_ddns_id_row);
		mLoginAddressTableRow = (TableRow) findViewById(R.id.dev_ip_text_row);
		mDevicePortTableRow = (TableRow) findViewById(R.id.dev_port_text_row);
		
		mDeviceDDNSidText = (EditText) findViewById(R.id.dev_ddns_id_text);
		mDeviceDDNSidText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Each edit of the DDNS id re-evaluates the port row and the p2p type through
				// resetPortText.
				String ddnsId = s.toString();
				resetPortText(ddnsId);
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mDeviceIPText = (EditText) findViewById(R.id.dev_ip_text);	
		mDevicePortText = (EditText) findViewById(R.id.dev_port_text);
		mDevicePortText.setText("9000");
		mDevicePortText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String port = s.toString();
				// Empty text is skipped without a warning. Text that fails to parse is treated as
				// Integer.MAX_VALUE, so "70000" and "abc" both raise the port toast. The toast
				// only warns and leaves the text as typed.
				if(port.equals(""))
					return ;
				int value;
				try {
					value = Integer.parseInt(port);
				} catch (NumberFormatException e) {
					value = Integer.MAX_VALUE;
				}
				if(value > 65535){
					showToast(R.string.device_port_incorrect);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
			
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		
		mUsrNameText = (EditText) findViewById(R.id.dev_username_text);			
		mUsrPasswordText = (EditText) findViewById(R.id.dev_passwd_text);	
		
		mChnumText = (EditText) findViewById(R.id.dev_chnum_text);
		
		mConnStatusText = (TextView)findViewById(R.id.dev_connect_status_text);
		
		// Fills the defaults for a new device. This must come after every field above is looked
		// up, since it writes into them.
		initDeviceInfo(null);
		
		mOpenCameraBtn = (ImageButton) findViewById(R.id.openCameraBut);
		mOpenCameraBtn.setOnClickListener(openCameraButListener);
		
		waitDialog = new ProgressDialog(mContext);
		waitDialog.setMessage(getResources().getString(R.string.wait_check_passwd_right));
		waitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Both cancel paths are off, so only the handler messages can close the dialog.
		waitDialog.setCancelable(false);
		waitDialog.setCanceledOnTouchOutside(false);
	}
	
	private void showDevIP() {
		mLoginModeTableRow.setVisibility(View.GONE);
		mLoginAddressTableRow.setVisibility(View.VISIBLE);
		mDevicePortTableRow.setVisibility(View.VISIBLE);
		// Clearing the DDNS text fires its watcher, so resetPortText("") runs. If the port row was
		// hidden, it reappears, and for a new device the port goes back to 9000.
		mDeviceDDNSidText.setText("");
	}

	private void showDDNS() {
		mLoginModeTableRow.setVisibility(View.VISIBLE);
		mLoginAddressTableRow.setVisibility(View.GONE);
		// the port row depends on the type of the entered DDNS id
		if(mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim())){
			resetPortText(mDeviceDDNSidText.getText().toString().trim());
    	}else
    		mDevicePortTableRow.setVisibility(View.VISIBLE);
	}

	private void resetPortText(String ddnsId) {

		// Ids shorter than two characters, empty included, always show the port row and leave the
		// p2p type unchanged.
		if (ddnsId.equals("") || ddnsId.length() < 2) {
			if (mDevicePortTableRow.getVisibility() == View.GONE) {
				if (!isFromDevice)
					mDevicePortText.setText("9000");
				mDevicePortTableRow.setVisibility(View.VISIBLE);
			}
		} else {
			// For longer ids, AppUtil.checkDDNSIDType decides. Types 0 and 2 hide the row and
			// clear the port; other types show it. Text is written only when the row actually
			// changes visibility, so a port already typed survives further edits.
			int type = AppUtil.checkDDNSIDType(ddnsId);
			if (type == 0 || type == 2) {
				if (mDevicePortTableRow.getVisibility() == View.VISIBLE) {
					mDevicePortText.setText("");
					mDevicePortTableRow.setVisibility(View.GONE);
				}
			} else {
				if (mDevicePortTableRow.getVisibility() == View.GONE) {
					if (!isFromDevice)
						mDevicePortText.setText("9000");
					mDevicePortTableRow.setVisibility(View.VISIBLE);
				}
			}

			// The p2p type set here is what checkDataCorrect, setCurrDeviceInfo and loginDevice
			// later branch on.
			mCurrEyeHomeDevice.setP2pType(type);
		}
	}
	
	
	
	/**
	 * Compares the form text with the snapshot and returns true on the first difference in IP,
	 * port, DDNS id, user name or password. The login mode flag itself is not compared.
	 */
	private boolean checkCurrDeviceLoginDataChanged(){
		int temp = 0;
		
		if(!mOldEyeHomeDevice.getDeviceIP().equals(mDeviceIPText.getText().toString().trim()))
			return true;
		
		if(!mCurrEyeHomeDevice.isUseDDNSid()){
			// Integer.valueOf throws on non-numeric text. doSaveDevice calls this only after
			// checkDataCorrect has confirmed the port parses in IP mode.
			temp = Integer.valueOf(mDevicePortText.getText().toString().trim()).intValue();
			if(mOldEyeHomeDevice.getDevicePort() != temp){
				return true;
			}
		}
		
		if(!mOldEyeHomeDevice.getDdnsid().equals(mDeviceDDNSidText.getText().toString().trim()))
			return true;
		
		
		if(!mOldEyeHomeDevice.getUsrName().equals(mUsrNameText.getText().toString().trim()))
			return true;
		
		if(!mOldEyeHomeDevice.getUsrPassword().equals(mUsrPasswordText.getText().toString().trim()))
			return true;
			
		
		return false;
	}
	
	/**
	 * Copies the listed fields from one device to another. Fields not listed, such as p2p type,
	 * channel count and push id, keep the target's previous values.
	 */
	private void saveDevice(EyeHomeDevice to,EyeHomeDevice from)
	{
		to.setConnectStatus(from.getConnectStatus());
		to.setDdnsid(from.getDdnsid());
		to.setDeviceIP(from.getDeviceIP());
		to.setDeviceName(from.getDeviceName());
		to.setDevicePort(from.getDevicePort());
		to.setDvrId(from.getDvrId());
		to.setLogined(from.isLogined());
		to.setLoginType(from.getLoginType());
		to.setUseDDNSid(from.isUseDDNSid());
		to.setUsrName(from.getUsrName());
		to.setUsrPassword(from.getUsrPassword());
		to.setUsrRight(from.getUsrRight());
	}
	
	/**
	 * Stops at the first failing check with a toast. The name "ERROR" is rejected in any letter
	 * case. Duplicate names are checked only when the name differs from the snapshot.
	 */
	private int checkDataCorrect(){
		// Returns -1 after the first failing check's toast, and 0 when all pass; the password is
		// not checked.
		String devName = mDeviceNameText.getText().toString().trim();
		if("".equals(devName)
				|| "ERROR".equalsIgnoreCase(devName)){
			showToast(R.string.device_name_incorrect);
			return -1;
		}
		if(!mOldEyeHomeDevice.getDeviceName().equals(devName)){
			if(mDBhelper.isDeviceNameDuplicate(devName)){
				showToast(R.string.duplicate_name);
				return -1;
			}
		}
		
		if(!mCurrEyeHomeDevice.isUseDDNSid()){
			
			if(mDeviceIPText.getText().toString().trim().length() == 0){
				showToast(R.string.device_ip_incorrect);
				return -1;
			}
			
		}else{
			String ddnsId = mDeviceDDNSidText.getText().toString().trim();
			
			// In DDNS mode the id must be non-empty and pass AppUtil.checkStrIsNumChar; in IP mode
			// only a non-empty address is required.
			if(ddnsId.length() == 0
					|| !AppUtil.checkStrIsNumChar(ddnsId)){
				showToast(R.string.device_ddnsid_incorrect);
				return -1;
			}
		}
		
		String devicePort = mDevicePortText.getText().toString().trim();
		if(mCurrEyeHomeDevice.isUseDDNSid()){
			// with p2p types 0 and 2 the port may stay empty
			if("".equals(devicePort) 
					&& mCurrEyeHomeDevice.getP2pType() != 0 
					&& mCurrEyeHomeDevice.getP2pType() != 2){
				showToast(R.string.device_port_incorrect);
				return -1;
			}else{
				// For p2p types 0 and 2, the port text is not checked at all, even when non-empty.
				// For other DDNS types, or in IP mode, it must parse as an int: "9000" passes, ""
				// or "90a" fails.
				if(mCurrEyeHomeDevice.getP2pType() != 0
						&& mCurrEyeHomeDevice.getP2pType() != 2)
					try {
						Integer.parseInt(devicePort);
					} catch (NumberFormatException e) {
						showToast(R.string.device_port_incorrect);
						return -1;
					}
			}
		}else{
			if("".equals(devicePort)){
				showToast(R.string.device_port_incorrect);
				return -1;
			}
			try {
				Integer.parseInt(devicePort);
			} catch (NumberFormatException e) {
				showToast(R.string.device_port_incorrect);
				return -1;
			}
		}
		
		String userName = mUsrNameText.getText().toString().trim();
		if("".equals(userName)){
			showToast(R.string.device_username_incorrect);
			return -1;
		}
		
		return 0;
	}
	
	
	private void showPasswdError(){
		StringBuffer stringbuffer = new StringBuffer();
		// Builds the message as the text before the limit, the number 6, then the text after it.
		// Duration 0 equals Toast.LENGTH_SHORT.
		stringbuffer.append(mContext.getString(R.string.limit_password_length_before));
		stringbuffer.append(6);
		stringbuffer.append(mContext.getString(R.string.limit_password_length_after));
		Toast.makeText(mContext, stringbuffer.toString(), 0).show();
	}
	
	/**
	 * The port is taken from the field in IP mode, or when the p2p type is not 0 or 2. Otherwise the
	 * previous port stays. The push id always mirrors the DDNS id. The channel count is never read
	 * from its field.
	 */
	private void setCurrDeviceInfo(){
		mCurrEyeHomeDevice.setDeviceName(mDeviceNameText.getText().toString().trim());
		
		mCurrEyeHomeDevice.setDeviceIP(mDeviceIPText.getText().toString().trim());
		
		// Integer.valueOf needs a numeric port, which checkDataCorrect guarantees for exactly
		// these cases. This method must therefore run only after that check.
		if(!mCurrEyeHomeDevice.isUseDDNSid()
				|| (mCurrEyeHomeDevice.getP2pType() != 2 
				&& mCurrEyeHomeDevice.getP2pType() != 0))
			mCurrEyeHomeDevice.setDevicePort(Integer.valueOf(mDevicePortText.getText().toString().trim()));
		
		mCurrEyeHomeDevice.setDdnsid(mDeviceDDNSidText.getText().toString().trim());
		
		mCurrEyeHomeDevice.setPushId(mDeviceDDNSidText.getText().toString().trim());
		
		mCurrEyeHomeDevice.setUsrName(mUsrNameText.getText().toString().trim());
		
		mCurrEyeHomeDevice.setUsrPassword(mUsrPasswordText.getText().toString().trim());
	}
	

	/**
	 * Clears the status, then on a worker thread logs out DevicesManager's entry for the current
	 * device id, if any. Afterwards it posts 610 so the save itself runs in doSaveDevice on the
	 * handler's thread.
	 */
	public void saveDeviceDBInfo()
	{
		mConnStatusText.setText(R.string.disconnect);
		
		Thread thread = new Thread(){
			public void run() {
				if(mDevicesManager != null 
						&& mCurrEyeHomeDevice != null){
					EyeHomeDevice temp = mDevicesManager.getEyeHomeDeviceByDvrID(mCurrEyeHomeDevice.getDvrId());
					if(temp != null){
						mDevicesManager.deviceLogout(temp.getDvrId(), 
								temp.isUseDDNSid(),
								temp.getP2pType(),
								temp.getDdnsid(),
								false);
					}
				}
				
				if(localHandler != null)
					localHandler.sendEmptyMessage(610);
				super.run();
			};
		};
		thread.start();

	}
	
	/**
	 * Returns -1 if validation fails, otherwise 0 after the save has been written and a login
	 * started.
	 */
	public int doSaveDevice(){
		if(checkDataCorrect() == -1){
			return -1;
		}

		setCurrDeviceInfo();
		
		// The database takes the login mode as an int flag: 1 for DDNS id, 0 for IP.
		int useDDNSid = 0;
		
		if(mCurrEyeHomeDevice.isUseDDNSid()){
			useDDNSid = 1;
		}else
			useDDNSid = 0;
		
		if(isFromDevice){
			mDBhelper.updateEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(), mCurrEyeHomeDevice.getDeviceIP(), 
					mCurrEyeHomeDevice.getDevicePort(), mCurrEyeHomeDevice.getDdnsid(), mCurrEyeHomeDevice.getUsrName(), 
					mCurrEyeHomeDevice.getUsrPassword(), mCurrEyeHomeDevice.getChannelNum(), useDDNSid,
					mCurrEyeHomeDevice.getPushId(),mCurrEyeHomeDevice.getDvrId());
			
			
			// A rename carries pictures and videos from the old name to the new one. When the name
			// is unchanged, these calls pass the same name twice.
			mDBhelper.updataPictureName(mCurrEyeHomeDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName());
			mDBhelper.updataVideoName(mCurrEyeHomeDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName());
			// Favorites follow a rename only while the IP and DDNS id stay the same. Otherwise all
			// favorites under the old name are deleted.
			if(mCurrEyeHomeDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP()) 
					&& mCurrEyeHomeDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())){
				mDBhelper.updateFavorite(mCurrEyeHomeDevice.getDeviceName(),mOldEyeHomeDevice.getDeviceName());
			}else{
				mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
			}
			
			if(!mOldEyeHomeDevice.getDeviceName().equals(mCurrEyeHomeDevice.getDeviceName()))
				updateLiveStatus(mOldEyeHomeDevice.getDeviceName(), mCurrEyeHomeDevice.getDeviceName());
			
			// Only changed login data drops the previous connection; an unchanged device is still
			// logged in again below.
			if(checkCurrDeviceLoginDataChanged()){
				mDevicesManager.deviceLogout(mOldEyeHomeDevice.getDvrId(), mOldEyeHomeDevice.isUseDDNSid(), mOldEyeHomeDevice.getP2pType(), mOldEyeHomeDevice.getDdnsid(), false);
				mCurrEyeHomeDevice.setLogined(false);
			}
		}else{
			mDBhelper.insertEyeHomeDevice(mCurrEyeHomeDevice.getDeviceName(), mCurrEyeHomeDevice.getDeviceIP(), 
					mCurrEyeHomeDevice.getDevicePort(), mCurrEyeHomeDevice.getDdnsid(), mCurrEyeHomeDevice.getUsrName(), 
					mCurrEyeHomeDevice.getUsrPassword(), mCurrEyeHomeDevice.getChannelNum(), 
					useDDNSid, mCurrEyeHomeDevice.getPushId(),mCurrEyeHomeDevice.getPushType());
			
			// The new row id is looked up by name, which relies on names being unique;
			// checkDataCorrect enforces that with its duplicate check.
			int dbID = mDBhelper.getDBid(mCurrEyeHomeDevice.getDeviceName());
			mCurrEyeHomeDevice.setDvrId(dbID);
			
			mDevicesManager.insertDevice(mCurrEyeHomeDevice);
			// From now on, later saves of this form update the record instead of inserting
			// another.
			isFromDevice = true;
		}
		
		// the default name was used, so advance the counter for the next default name
		if(mCurrEyeHomeDevice.getDeviceName().equals(mContext.getString(R.string.dvr_def_name) + (devices_count + 1))){
			// Example: with a stored count of 3, the default name ends in 4. Saving under that
			// name stores 4, so the next new device gets a name ending in 5.
			SharedPreferences.Editor editor = mContext.getSharedPreferences("devices_count", 0).edit();  
			editor.putInt("count", (devices_count + 1));  
			editor.commit();   
		}
		
		// Marks that this login follows a save, so progressLoginSuccessful may request live
		// playback.
		isSendLoginMSG = true;
		loginDevice();
		
		// Both snapshots take the just-saved values, so the next save compares against them.
		saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);
		saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
		return 0;
	}
	
	private void loginDevice(){
		
		// The channel field shows a hint until progressLoginSuccessful fills in the real count.
		mChnumText.setHint(R.string.eight);
		mChnumText.setText("");
		mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
		
		// DDNS p2p type 0 waits in one-second steps for any running login thread to stop. A -1
		// from deviceLogin is then reported as a NetMsgLoginFail 602. Other modes wait in
		// five-second steps and ignore the login result.
		if(mCurrEyeHomeDevice.isUseDDNSid() && mCurrEyeHomeDevice.getP2pType() == 0){
			if(!onProcessing){
				Thread thread = new Thread(){
		        	public void run() {
		        		onProcessing = true;
		        		onProcessing = false;
		        		
		            	// stop a login thread that is still running before logging in again
		            	while(mCurrEyeHomeDevice.isLoginThreadRunning()){
		            		mCurrEyeHomeDevice.setLoginThreadStop(true);
		            		try{
		            			Thread.sleep(1000);
		            		}catch(InterruptedException e){
		            		}
		            	}
		            	
		            	if(mDevicesManager.deviceLogin(mCurrEyeHomeDevice) == -1
		            			&& localHandler != null){
		            		Message msg = localHandler.obtainMessage();
							msg.what = 602;
							msg.arg1 = PlayInfo.NetMsgLoginFail.getValue();
							msg.arg2 = mCurrEyeHomeDevice.getDvrId();
							localHandler.sendMessage(msg);
		            	}
		        	}
		        };
		        thread.start();
			}
		}else{
			Thread thread = new Thread(){
	        	public void run() {
	        		while(mCurrEyeHomeDevice.isLoginThreadRunning()){
	        			mCurrEyeHomeDevice.setLoginThreadStop(true);
	        			try{
	        				Thread.sleep(5000);
	        			}catch(InterruptedException e){
	        			}
	        		}
	        		mDevicesManager.deviceLogin(mCurrEyeHomeDevice);
	        	}
	        };
	        thread.start();
		}
		
		// Set right away on the calling thread, before the worker finishes waiting for the old
		// login thread.
		mConnStatusText.setText(R.string.connect_start);
	}
	
	
	/**
	 * Rewrites the stored "datalist" string in the "live" preferences, replacing every occurrence
	 * of the old name with the new one. A missing or blank list is left untouched.
	 */
	private void updateLiveStatus(String oldDeviceName, String newDeviceName)
	{
		SharedPreferences preferences = mContext.getSharedPreferences("live", 0);
		
		String tempStr = preferences.getString("datalist", "").trim();
		if(!tempStr.equalsIgnoreCase("")){
			tempStr = tempStr.replace(oldDeviceName, newDeviceName);
			
			SharedPreferences.Editor editor = preferences.edit(); 
	        editor.putString("datalist", tempStr); 
	        editor.commit();
		}
	}
	
	/**
	 * Registers this form's handler with DevicesManager again and enables the live-video broadcast
	 * after login.
	 */
	public void setAddDevHandler(){
		isOnLine = true;
		mDevicesManager.setAddDevHandler(localHandler);
	}
	
	/**
	 * Clears the registration and the broadcast flag.
	 */
	public void setAddDevHandlerNull(){
		isOnLine = false;
		mDevicesManager.setAddDevHandler(null);
	}
	
	public void initDeviceInfo(EyeHomeDevice device)
	{
		isSendLoginMSG = false;
		if(device != null){
			// Set before the fields are filled, so the watcher-driven resetPortText calls
			// triggered below do not put 9000 into the port.
			isFromDevice = true;
			mCurrEyeHomeDevice = device;
			
			mSelEyeHomeDevice = new EyeHomeDevice();
			mOldEyeHomeDevice = new EyeHomeDevice();

			mDeviceNameText.setText(device.getDeviceName());
			mDeviceNameText.setSelection(device.getDeviceName().length());
			
			if(!device.isUseDDNSid()){//IP
				showDevIP();
				mLoginModeSpinner.setSelection(1);
				mDeviceIPText.setText(device.getDeviceIP());
			}else{//DDNS_ID
				showDDNS();
				mLoginModeSpinner.setSelection(0);
				if(!"".equals(device.getDdnsid()))
					mDeviceDDNSidText.setText(device.getDdnsid());
			}
			
			// Written after the mode rows are set up, because those steps can clear the port text.
			// The stored port is shown even when the row ends up hidden.
			mDevicePortText.setText(String.valueOf(device.getDevicePort()));

			mUsrNameText.setText(device.getUsrName());
			mUsrPasswordText.setText(device.getUsrPassword());

			mChnumText.setText(String.valueOf(device.getChannelNum()));
			
			mChnumText.setTextColor(getResources().getColor(R.color.black));
			
			if(device.isLogined())
				mConnStatusText.setText(R.string.connect_success);
			else
				mConnStatusText.setText(R.string.disconnect);

			// The snapshots copy the device object itself, not the form text, taken after the form
			// shows it.
			saveDevice(mSelEyeHomeDevice, mCurrEyeHomeDevice);
			saveDevice(mOldEyeHomeDevice, mCurrEyeHomeDevice);
		
		}else{			
			// The new device starts in DDNS-id mode, with the default name, port 9000, the default
			// user name and an empty password.
			isFromDevice = false;
			
			mCurrEyeHomeDevice = new EyeHomeDevice();
			mCurrEyeHomeDevice.setUseDDNSid(true);
			
			mSelEyeHomeDevice = new EyeHomeDevice();
			mOldEyeHomeDevice = new EyeHomeDevice();
			
			SharedPreferences sp = mContext.getSharedPreferences("devices_count", 0);
			devices_count = sp.getInt("count", 0);
			
			String name = mContext.getString(R.string.dvr_def_name) + (devices_count + 1);
			mDeviceNameText.setText(name);
			// Puts the cursor at the start of the generated name.
			mDeviceNameText.setSelection(0);
			
			mLoginModeSpinner.setSelection(0);
			mDeviceIPText.setText("");
			mUsrPasswordText.setText("");
			
			mDeviceDDNSidText.setText("");
			
			mChnumText.setText(R.string.channelnum);
			mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
			
			mDevicePortText.setText("9000");
			mUsrNameText.setText(R.string.device_username);
			
			mConnStatusText.setText(R.string.disconnect);
		}
	}
	
	
	private void updatePasswdSuccessful(Bundle bd){
		showToast(R.string.reset_password_success);
		String passwd = bd.getString("passwd");
		String deviceName = bd.getString("deviceName");
		
		// Both values go through AppUtil.sqliteEscape before being placed in the update statement
		// for the dvr_usr table.
		String mSqlpassword = AppUtil.sqliteEscape(passwd); 
		deviceName = AppUtil.sqliteEscape(deviceName);
		String sql = "update dvr_usr set usrpwd='" + mSqlpassword + "' where devicename='" + deviceName +"'";	  
		mDBhelper.getSqlDB().execSQL(sql);	
		
		mUsrPasswordText.setText(passwd);
		mCurrEyeHomeDevice.setUsrPassword(passwd);
		
		// Logs in again with the new password. isSendLoginMSG keeps whatever value it had, so this
		// login broadcasts only after an earlier save.
		loginDevice();
	}
	
	
	private void progressLoginSuccessful(int dvrID){
		int temp;
		
		// Reports for any other device id are ignored.
		if(mCurrEyeHomeDevice.getDvrId() != dvrID) return ;
		
		mConnStatusText.setText(R.string.connect_success);
		temp = mScDevice.getChannelNum(dvrID);
		// Only a positive count from SCDevice is applied. In edit mode the snapshot's channel
		// count, id, name and login flag are refreshed with it.
		if(temp > 0){
			mCurrEyeHomeDevice.setChannelNum(temp);
			
			if(isFromDevice){
				mOldEyeHomeDevice.setChannelNum(temp);
				mOldEyeHomeDevice.setDvrId(dvrID);
				mOldEyeHomeDevice.setDeviceName(mCurrEyeHomeDevice.getDeviceName());
				mOldEyeHomeDevice.setLogined(mCurrEyeHomeDevice.isLogined());
			}
			
			mChnumText.setText(String.valueOf(temp));
			mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
		}
		
		// ask for live playback of the device once it has been saved and logged in
		if(isOnLine && isSendLoginMSG){
			// The broadcast names the device, sets "push" to true and uses channel -1.
			Intent intent = new Intent();
			Bundle bd = new Bundle();
			bd.putBoolean("push", true);
			bd.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
			bd.putInt("channel", -1);
			intent.putExtras(bd);
			intent.setAction("com.dallatia.intent.action.PLAY_LIVE_VIDEO");
			mContext.sendBroadcast(intent);
		}
	}
	
	private void showToast(int resID){
		Toast.makeText(mContext, resID, Toast.LENGTH_SHORT).show();
	}
	
	public void setDDNSID(String ddnsID){
		// Setting the text fires the DDNS watcher, so the port row and p2p type update as if the
		// id had been typed.
		mDeviceDDNSidText.setText(ddnsID);
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	
	/**
	 * Restores only the login mode flag from the snapshot. Other edited fields and the spinner
	 * position stay as they are.
	 */
	public void recoverOldDeviceInfo()
	{
		if(mCurrEyeHomeDevice != null && mOldEyeHomeDevice != null){
			mCurrEyeHomeDevice.setUseDDNSid(mOldEyeHomeDevice.isUseDDNSid());
		}
	}
}
