/*
 * Form screen for adding a new device or editing a stored one, then logging in to it. Saving
 * checks the fields in checkDataCorrect, writes the dvr_usr and channelinfo tables in
 * saveDeviceInfo, and then loginDevice runs the login on a worker thread. Login outcomes come back
 * as numbered messages to ProcessHandler, which updates the status text and, after a successful
 * save-triggered login, opens LiveActivity. mCurrDevice holds the values being edited, and
 * mOldEyeHomeDevice holds the last stored values, so a save can tell a rename or channel change
 * apart. onCreate must run initView before initDeviceInfo, and the handler is registered with
 * DevicesManager only between onResume and onStop.
 */
package com.dallatia.rxcam.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.decode.CaptureActivity;
import com.dallatia.rxcam.network.PlayInfo;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;

import java.lang.ref.WeakReference;

public class DeviceAddActivity extends AppBaseActivity {
    
    private static final String TAG = "DeviceAddActivity";
    
    /**
     * Result code that onActivityResult treats as a returned new password; it has the same value
     * as the request code UpdatePasswordClickListener uses to start the password screen.
     */
    public final int   UPDATE_PASSWORD = 200;     //标识更新密码
    /**
     * Only doSaveDevice sets this to true, and onActivityResult clears it; when a login succeeds
     * while it is true, progressLoginSuccessful opens the live view and finishes this screen.
     */
    private boolean    toLivePlayPage = false;    //是否跳转到直播播放界面的标志
    /**
     * While true, progressLoginSuccessful does not open the live view; onActivityResult clears it
     * whether the password screen returned a new password or was cancelled.
     */
    private boolean    onPasswordChanging = false;//正在请数密码的错误标志
    private boolean    isPasswordChanged  = false;
    /**
     * True when the screen was opened with extras naming a stored device, and set again after any
     * successful save, so later saves update the row instead of inserting a second one.
     */
    private boolean    isFromDevice = false;      //进入这个页面是否是通过设备点击进入的
    /**
     * Set by the spinner listener and by initDeviceInfo; it decides which fields checkDataCorrect
     * requires, which SQL saveDeviceInfo runs and which login branch loginDevice takes.
     */
    private boolean    isDDNSMode = false;        //是否是DDNS的登录模式 true:DDNS模式 false:设备IP登录模式 
    private String     mDeviceName = "";          //设备名称    
    private EditText   mDeviceNameText;           //设备名称文本框
    private Spinner    mLoginModeSpinner = null;  //设备登录模式Spinner
    private TableRow   mLoginModeRow;             //设备登录模式、DDNSID输入行
    private TableRow   mLoginPushIdRow;           //PushId输入行
    private TableRow   mLoginAddressRow;          //设备IP输入行
    private TableRow   mLoginPushIDRow;           //PushId输入行
    private TableRow   mLoginPortRow;             //设备端口输入行
    private EditText   mDeviceDDNSidText;         //DDNS ID文本框  
    private EditText   mDevicePushIdText;         //PushId文本框
    private EditText   mDeviceIPText;             //设备IP文本框
    private String     mDeviceIP = "";            //设备IP
    private EditText   mDevicePortText;           //设备端口文本框
    /**
     * Only assigned when the port text is parsed, so in DDNS mode with P2P type 0 or 2 it keeps
     * its earlier value (0 for a fresh screen).
     */
    private int        mDevicePort = 0;           //设备端口号
    private EditText   mUsrNameText;              //登录设备用户名文本框
    private String     mUsrName = "";             //登录设备用户名
    private EditText   mUsrPasswordText;          //登录设备密码文本框
    private String     mUsrPassword = "";         //登录设备密码
    private EditText   mChnumText;                //登录设备通道数文本框
    /**
     * Parsed from the channel field by checkDataCorrect; an empty field gives 0, which makes the
     * channelinfo insert loops run zero times.
     */
    private int        mChnum = 0;                //登录设备通道数
    private TextView   mDevConnStatusText;        //设备连接状态文本框
    
    private ImageButton mDdnsidOpenCameraBut;        //扫描ddns_id 入口  
    private ImageButton mPushIdOpenCameraBut;        //扫描push_id 入口
    private ImageButton mIPOpenCameraBut;            //扫描设备IP二维码 入口
    private String     mDeviceDDNSID;                //设备DDNSID号
    private String     mDevicePushID;                //设备     PushID号
    private ArrayAdapter<String> mLoginModeSpinnerAdapter = null; //登录模型选择器对应的数据适配器   
    private Handler    mLocalHandler = null;          //消息处理者
    /**
     * Package-private so UpdatePasswordClickListener can read its dvrId and name; in edit mode it
     * is the object held by DevicesManager, otherwise a new EyeHomeDevice made in onCreate.
     */
    EyeHomeDevice      mCurrDevice;                  //获取当前设备
    /**
     * Snapshot of the values last read from or written to the database; saveDeviceInfo compares
     * the new name, channel count, IP and DDNS id with it and then refreshes it.
     */
    private EyeHomeDevice    mOldEyeHomeDevice;      //获取旧的设备存储信息
    private DevicesManager   mDevManager;            //设备连接管理者
    /**
     * Read from the "devices_count" preferences and used to build the suggested default name;
     * saveDeviceInfo raises the stored value only when a new device keeps a default name.
     */
    private int              mDevicesCount = 0;      //当前已添加过的设备数量
    private DBhelper         mDBhelper;              //数据库库访问入口
    private SCDevice         mSCDevice;              //视频播放的封装类
    /**
     * Database id of the device, taken from the stored record in edit mode or looked up with
     * getDeviceDBid after an insert; progressLoginSuccessful uses it to ask SCDevice for the
     * channel count.
     */
    private int              mCurrDvrId;             //设别当前的dvrId
    private ProgressDialog mWaitDialog;              //等待对话框

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.deviceadd);
        if (mDBhelper == null){
            mDBhelper = DBhelper.getInstance(this);
        }
        if (mDevManager == null){
            mDevManager =  DevicesManager.getInstance(this);
        }
        // The views must exist before initDeviceInfo fills them, and initDeviceInfo must assign
        // mCurrDevice before it sets the DDNS text, because that text change runs resetPortText,
        // which writes the P2P type into mCurrDevice.
        initView();
        mLocalHandler = new ProcessHandler(this);
        setHeadListener(); 
        Bundle bundle = this.getIntent().getExtras();
        mOldEyeHomeDevice = new EyeHomeDevice();
        // Extras mean an existing device is being edited; its name under "devicename" is used to
        // fetch it from DevicesManager.
        if (bundle != null) {
            isFromDevice = true;
            mDeviceName = bundle.getString("devicename");
            initDeviceInfo(mDeviceName);
        }
        mSCDevice = SCDevice.getInstance();
        mSCDevice.init();
        if(!isFromDevice){
            mCurrDevice = new EyeHomeDevice();
        }
        // Clears any play handler set on DevicesManager while this screen is in use; login results
        // for this screen go to the add-device handler set in onResume.
        mDevManager.setPlayHandler(null);
    }

    protected void onResume() {
        application.addActivity(this);//将此activity添加到活跃列表中
        // Registered each time the screen becomes visible and removed in onStop, so manager
        // messages reach ProcessHandler only while the screen is shown.
        mDevManager.setAddDevHandler(mLocalHandler);
        super.onResume();
    }

    protected void onStop() {
        mDevManager.setAddDevHandler(null);
        super.onStop();
    }
    
    //根据DDNS ID类型显示或隐藏端口行
    private void resetPortText(String strTmp){
        if ( strTmp.equals("") || strTmp.length() < 2){
            if (mLoginPortRow.getVisibility() == View.GONE){
				if (!isFromDevice){
					mDevicePortText.setText("9000");
				}
                mLoginPortRow.setVisibility(View.VISIBLE);
            }
            return ;
        }
        int type = AppUtil.checkDDNSIDType(strTmp);
        if (type == 0 || type == 2) {
            if (mLoginPortRow.getVisibility() == View.VISIBLE){
                mDevicePortText.setText("");
                mLoginPortRow.setVisibility(View.GONE);
            }
        }else {
            if (mLoginPortRow.getVisibility() == View.GONE){
				if (!isFromDevice){
					mDevicePortText.setText("9000");
				}
                mLoginPortRow.setVisibility(View.VISIBLE);
            }
        }
        // The stored type is what loginDevice and checkDataCorrect later read to decide whether a
        // port is needed.
        mCurrDevice.setP2pType(type);
    }
    
    //处理扫描和修改密码的返回结果
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {			
		if (RESULT_OK == resultCode) {
			// scan_id is the same value openCameraButListener put into the intent, so it tells
			// which field the decoded text belongs to; setting the DDNS field also fires its
			// watcher and so runs resetPortText.
			int scanId = data.getIntExtra("scan_id",0);
			String content = data.getExtras().getString("decode_content");
			if (scanId == 10001){//IP地址扫描
				mDeviceIPText.setText(content);
			} else if(scanId == 10002){
				mDeviceDDNSidText.setText(content);
			} else if(scanId == 10003){
				mDevicePushIdText.setText(content);
			}		
		} else  if(UPDATE_PASSWORD ==  resultCode){
			Bundle bd = data.getExtras();
			String pwdText = bd.getString("passwd");
			String devname = bd.getString("devicename");
			// The escaped name and password are spliced into the update; the unescaped password is
			// what goes back into the form and into mCurrDevice.
			String pwdValue = AppUtil.sqliteEscape(pwdText); //转义非法字符
			String devValue = AppUtil.sqliteEscape(devname);
			mDBhelper.getSqlDB().execSQL("update dvr_usr set usrpwd='"+pwdValue+"' where devicename='"+devValue+"'");
			mUsrPasswordText.setText(pwdText);
			mUsrPassword  = pwdText;
			mCurrDevice.setUsrPassword(pwdText);
			isPasswordChanged = true;
			onPasswordChanging = false;
			// Logs in again with the new password; since toLivePlayPage is cleared just below, a
			// success from this login stays on this screen.
			loginDevice();  //重新登录设备
		} else {
			// Any other result, such as a cancelled password or scan screen, clears a pending
			// password change so no later login is treated as part of it.
			if(onPasswordChanging){
				isPasswordChanged  = false;
				onPasswordChanging = false;
			}
		}
		// Runs for every result, so only a save made after returning here can send the screen on
		// to the live view.
		toLivePlayPage = false;
		
		super.onActivityResult(requestCode, resultCode, data);
	}
	
    private void setHeadListener() {
        HeadLayout headLayout = (HeadLayout) findViewById(R.id.deviceadd_head);
        headLayout.setTitle(R.string.undo, R.string.menu_device_title, R.string.save);
        headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        headLayout.next_layout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Resets the status to disconnected before saving, so a save that fails validation
                // leaves "disconnected" instead of a stale login state.
                mDevConnStatusText.setText(R.string.disconnect);
                doSaveDevice();
            }
        });
    }
    private void doSaveDevice(){
        int rett = saveDeviceInfo();
        // Login starts only when validation and the database writes succeeded, and it is marked to
        // open the live view on success.
        if(rett != -1) {
            toLivePlayPage = true;
   		    loginDevice();   //登录操作
        }
    }
    
    /**
     * DDNSID登录模型行显示设置
     */
    private void showDDNS(){
        // In DDNS mode, whether the port row shows depends on the ID type when an ID is entered;
        // with an empty ID the port row stays visible.
        mLoginModeRow.setVisibility(View.VISIBLE);
        mLoginAddressRow.setVisibility(View.GONE);
		if ( mDeviceDDNSidText != null && !"".equals(mDeviceDDNSidText.getText().toString().trim())){
			resetPortText(mDeviceDDNSidText.getText().toString().trim());
		}else{
			mLoginPortRow.setVisibility(View.VISIBLE);
		}
    }
    /**
     * 设备IP登录模型行显示设置
     */
    private void showDevIP(){
        mLoginModeRow.setVisibility(View.GONE);
        mLoginAddressRow.setVisibility(View.VISIBLE);
        mLoginPortRow.setVisibility(View.VISIBLE);
    }
    
    private void initView() {
        /**
         * 初始化布局控件
         */
        mDeviceNameText = (EditText) findViewById(R.id.dev_name_text);
        // The suggested name is the dvr_def_name string plus the stored count plus one; for
        // example, a count of 2 gives that string followed by 3.
        SharedPreferences preferences = getSharedPreferences("devices_count", 0);
        mDevicesCount = preferences.getInt("count", 0);
        StringBuffer strBuffer = new StringBuffer();
        String tempStr = strBuffer.append(getString(R.string.dvr_def_name)).append(mDevicesCount + 1).toString();
        mDeviceNameText.setText(tempStr);

        mLoginModeSpinner = (Spinner)findViewById(R.id.dev_login_mode_spinner);
        mLoginModeSpinnerAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, getResources().getStringArray(R.array.loginModeArray));
        mLoginModeSpinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        mLoginModeSpinner.setAdapter(mLoginModeSpinnerAdapter);
        mLoginModeSpinner.setSelection(0);
        mLoginModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
                // Position 0 of loginModeArray selects DDNS mode and any other position selects IP
                // mode, switching both the visible rows and isDDNSMode.
                if(position == 0) {
                    showDDNS();
                    isDDNSMode = true;
                }
                else {
                    showDevIP();
                    isDDNSMode = false;
                }
            }
            public void onNothingSelected(AdapterView<?> arg0) {}
        });
        
        //初始默认显示PUSHID输入行
        mLoginModeRow     = (TableRow)findViewById(R.id.login_ddns_id_row);
        mLoginPushIdRow   = (TableRow)findViewById(R.id.login_push_id_row);
        mLoginPushIdRow.setVisibility(View.VISIBLE);
         
        mLoginAddressRow = (TableRow)findViewById(R.id.dev_ip_text_row);
        mLoginPortRow    = (TableRow)findViewById(R.id.dev_port_text_row);
        mDeviceDDNSidText = (EditText)findViewById(R.id.dev_ddns_id_text);
		// Each change to the DDNS ID reruns resetPortText, so the port row follows the ID type as
		// it is typed or scanned.
		mDeviceDDNSidText.addTextChangedListener(new TextWatcher(){//检测DDNS ID的变化
			public void onTextChanged(CharSequence s, int start, int before,int count){
				String deviceNameText = s.toString();
				resetPortText(deviceNameText);
			}
			public void beforeTextChanged(CharSequence s, int start, int count,int after){}
			public void afterTextChanged(Editable s) {}
		});
		// This looks up the same row id as mLoginPushIdRow above, so the GONE set on the next
		// lines is the visibility that remains.
		mLoginPushIDRow = (TableRow)findViewById(R.id.login_push_id_row);
        mDevicePushIdText = (EditText)findViewById(R.id.dev_push_id_text);
        mLoginPushIDRow.setVisibility(View.GONE);
		
        mDeviceIPText = (EditText)findViewById(R.id.dev_ip_text);
        mDevicePortText = (EditText)findViewById(R.id.dev_port_text);
        mDevicePortText.setText("9000");
        // The port watcher only warns; a non-numeric value is mapped to Integer.MAX_VALUE so it
        // also warns. For example, "70000" is above 0xFFFF (65535) and shows the toast, but saving
        // is not blocked here.
        mDevicePortText.addTextChangedListener(new TextWatcher(){//检测端口值的变化
            public void onTextChanged(CharSequence s, int start, int before,int count){
                String portText = s.toString();
                if (portText.equals(""))
                    return ;
                int port;
                try {
                    port = Integer.parseInt(portText);
                } catch (NumberFormatException e) {
                    port = Integer.MAX_VALUE;
                }
                if (port > 0xFFFF){
                   Toast.makeText(DeviceAddActivity.this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                }
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after){}
            public void afterTextChanged(Editable s) {}
        });
        mUsrNameText = (EditText)findViewById(R.id.dev_username_text);
        mUsrPasswordText = (EditText)findViewById(R.id.dev_passwd_text);
        mChnumText = (EditText)findViewById(R.id.dev_chnum_text);
        mDevConnStatusText = (TextView)findViewById(R.id.dev_connect_status_text);
        
        mDdnsidOpenCameraBut = (ImageButton)findViewById(R.id.ddns_id_opencamerabut);
        mDdnsidOpenCameraBut.setOnClickListener(openCameraButListener);
        mPushIdOpenCameraBut = (ImageButton)findViewById(R.id.push_id_opencamerabut);
        mPushIdOpenCameraBut.setOnClickListener(openCameraButListener);
        mIPOpenCameraBut = (ImageButton)findViewById(R.id.ip_opencamerabut);
        mIPOpenCameraBut.setOnClickListener(openCameraButListener);
        // The IP scan button is hidden, so only the DDNS ID and push ID scans can be started from
        // the form.
        mIPOpenCameraBut.setVisibility(View.GONE);
        
		 // Built once here and not cancellable by back or outside touch; ProcessHandler dismisses
		 // it on messages 602, 605, 606 and 611.
		 mWaitDialog = new ProgressDialog(this);
        // 设置进度条风格，风格为圆形，旋转的
		 mWaitDialog.setMessage(getResources().getString(R.string.wait_check_passwd_right));
		 mWaitDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 是否可以按退回按键取消
		 mWaitDialog.setCancelable(false);
		 mWaitDialog.setCanceledOnTouchOutside(false);
    }
    
    //点击跳转到对应的二维码扫描页面
    View.OnClickListener openCameraButListener = new View.OnClickListener(){
        // Opens the scanner with a scan_id naming the target field; the request code 100 is not
        // checked on return, because onActivityResult routes the result by the returned scan_id.
        public void onClick(View v){
            Intent it = new Intent(DeviceAddActivity.this,CaptureActivity.class);
            int id = v.getId();
            switch(id){
            case R.id.ddns_id_opencamerabut:
                it.putExtra("scan_id", 10002);    //10002代表DDNSID扫描
                break;
            case R.id.push_id_opencamerabut:
                it.putExtra("scan_id", 10003);  //10003代表PUSHID扫描
                break;
            case R.id.ip_opencamerabut:
                it.putExtra("scan_id", 10001);    //10001代表IP地址扫描
                break;
            default:
                break;
            }                

            startActivityForResult(it, 100);
        }
    };
 
    //登录设备
    private void loginDevice(){
        mChnumText.setHint(R.string.eight);             //设置通道数文本框内容默认显示为8
        mChnumText.setText("");
        mChnumText.setTextColor(getResources().getColor(R.color.mainbg));
        //DDNS模式下登录
        if (isDDNSMode && mCurrDevice.getP2pType() == 0) {
            new Thread(){
                public void run() {
                    //如果该设置正在启动过程中，此处做下延时
                    while(mCurrDevice.isLoginThreadRunning()){
                    	mCurrDevice.setLoginThreadStop(true);   
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    mCurrDevice.setLoginThreadStop(false);
                    int ret = mDevManager.deviceLogin(mCurrDevice);
                    if (ret == -1 && mLocalHandler != null){
                        Message m = mLocalHandler.obtainMessage();
                        m.what = 602;
                        m.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                        m.arg2 = mCurrDevice.getDvrId();
                        mLocalHandler.sendMessage(m);
                    }
                }
            }.start();
        }
        else {
            //设备IP地址登录方式
            new Thread(){
                public void run() {
                    //如果该设置正在启动过程中，此处做下延时
                    while(mCurrDevice.isLoginThreadRunning()){
                    	mCurrDevice.setLoginThreadStop(true);   
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                        }
                    }
                    int ret = mDevManager.deviceLogin(mCurrDevice);
                    if (ret < 0 && mLocalHandler != null){
                        Message m = mLocalHandler.obtainMessage();
                        m.what = 602;
                        m.arg1 = PlayInfo.NetMsgLoginFail.getValue();
                        m.arg2 = mCurrDevice.getDvrId();
                        mLocalHandler.sendMessage(m);
                    }
                }
            }.start();
        }

        // This runs on the UI thread right after the thread starts, so it shows "connect start"
        // before any result arrives.
        mDevConnStatusText.setText(R.string.connect_start);
    }
    
    //设备登录成功,更新UI界面
    private void progressLoginSuccessful(int dvrid){
    	if (mCurrDevice.getDvrId() != dvrid)
    		return ;
		if (mWaitDialog.isShowing()) mWaitDialog.dismiss();
		mDevConnStatusText.setText(R.string.connect_success);
        
		int channelNum = mSCDevice.getChannelNum(mCurrDvrId);
        if (channelNum > 0){
            mCurrDevice.setChannelNum(channelNum);
        	if (isFromDevice){
                mOldEyeHomeDevice.setChannelNum(channelNum);
                mOldEyeHomeDevice.setDvrId(mCurrDvrId);
                mOldEyeHomeDevice.setDeviceName(mCurrDevice.getDeviceName());
                mOldEyeHomeDevice.setLogined(mCurrDevice.isLogined());
        	}
            mChnumText.setText(String.valueOf(channelNum));
        	mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
		}
		if (isPasswordChanged == true || onPasswordChanging);
		if (onPasswordChanging == false){
			if(toLivePlayPage){
                Intent intent1 = new Intent();
                intent1.setAction("DeviceLoginFinishAction");
                sendBroadcast(intent1);
                Intent intent = new Intent(this, LiveActivity.class);             
                Bundle bundle = new Bundle();
                bundle.putString("name", mCurrDevice.getDeviceName());
                bundle.putInt("count", mCurrDevice.getChannelNum());
                intent.putExtras(bundle);
                startActivity(intent);  //打开播放窗口
				this.finish();
			}
		}
    }
    
    /**
     * 检查输入的数值是否正确
     * @return
     */
    private int checkDataCorrect() {
        mDeviceName = mDeviceNameText.getText().toString().trim();
        if ("".equals(mDeviceName) || "ERROR".equalsIgnoreCase(mDeviceName)) {
            Toast.makeText(this, R.string.device_name_incorrect, Toast.LENGTH_SHORT).show();
            return -1;
        }

        //不同模式下显示的登录页面不同
        if (isDDNSMode) {  // DDNS或Cloud模式下
            mDeviceDDNSID = mDeviceDDNSidText.getText().toString().trim();
            if ((mDeviceDDNSID.length() == 0) || (!AppUtil.checkStrIsNumChar(mDeviceDDNSID) ) ) {
                Toast.makeText(this, R.string.id_error_msg, Toast.LENGTH_SHORT).show();
                return -1;
            }
        } else { // IP地址方式
            mDeviceIP = mDeviceIPText.getText().toString().trim();
            if (mDeviceIP.length() == 0) {
                Toast.makeText(this, R.string.device_ip_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
        }
        
        // Normalised to an empty string because the value is concatenated into the dvr_usr SQL and
        // stored on mCurrDevice.
        if (mDeviceDDNSID == null
                ||"".equals(mDeviceDDNSID))
        {
        	mDeviceDDNSID = "";
        }
		mDevicePushID = mDevicePushIdText.getText().toString().trim();
		// In DDNS mode the push ID is always the DDNS ID, whatever the push ID field holds.
		if ( isDDNSMode ){
			mDevicePushID = mDeviceDDNSID;
		}
		if (mDevicePushID == null || "".equals(mDevicePushID)){
			mDevicePushID = "";
		}
        String textValue = mDevicePortText.getText().toString().trim();
        // With P2P type 0 or 2 no port is needed, so the port text is neither checked nor parsed;
        // other types need a parseable number, for example "9000" gives 9000. The range is not
        // checked here, so only the watcher warns about values above 65535.
        if (isDDNSMode){
            if ("".equals(textValue) && mCurrDevice.getP2pType() != 0     
                                     && mCurrDevice.getP2pType() != 2) {
                Toast.makeText(this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
            if (mCurrDevice.getP2pType() == 0  
               || mCurrDevice.getP2pType() == 2 ) {
            }
            else {
                try {
                    mDevicePort = Integer.parseInt(textValue);
                } catch (NumberFormatException e) {
                    Toast.makeText(this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                    return -1;
                }
            }
        }
        else {
            if ("".equals(textValue)) {
                Toast.makeText(this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
            try {
                mDevicePort = Integer.parseInt(textValue);
            } catch (NumberFormatException e) {
                Toast.makeText(this, R.string.device_port_incorrect, Toast.LENGTH_SHORT).show();
                return -1;
            }
        }

        mUsrName = mUsrNameText.getText().toString().trim();
        if ("".equals(mUsrName)) {
            Toast.makeText(this, R.string.device_username_incorrect, Toast.LENGTH_SHORT).show();
            return -1;
        }

        mUsrPassword = mUsrPasswordText.getText().toString().trim();
        //可以为空密码
        if (mUsrPassword == null) {
            showPasswdError();
            return -1;
        }
        String chnumText = mChnumText.getText().toString().trim();
        // An empty channel field gives 0, so no channelinfo rows are made until a value is
        // entered.
        mChnum = "".equals(chnumText) ? 0 : Integer.parseInt(chnumText);

        return 0;
    }

    /**
     * 提示密码长度限制
     */
    private void showPasswdError(){
        // Builds the hint from two string resources around the number 6.
        int iPLength = 6;
        StringBuffer str = new StringBuffer();
        String strTemp = str.append(this.getString(R.string.limit_password_length_before)).append(iPLength).append(this
                .getString(R.string.limit_password_length_after)).toString();
        Toast.makeText(this, strTemp, Toast.LENGTH_SHORT).show();
    }
    
    /**
     * 判断设备名称是否重复,true为重复，false不重复
     * @param deviceName 设备名称
     * @return
     */
    private boolean isDeviceNameDuplicate(String deviceName) {
        deviceName = AppUtil.sqliteEscape(deviceName);
        String sql = "select count(*) from dvr_usr where devicename='" + deviceName + "'";
        Cursor cursor = null;
        try {
            cursor = mDBhelper.getSqlDB().rawQuery(sql, null);
        }catch (Exception err) {
            sql = null;
        }
        if (cursor == null || cursor.getCount() < 1) {
            if (cursor != null)cursor.close();
            return false;
        }
        cursor.moveToFirst();

        if (cursor.getInt(0) >= 1) {
            cursor.close();
            if (mLocalHandler != null) mLocalHandler.sendEmptyMessage(603);
            return true;
        }

        cursor.close();
        return false;
    }
    
    /**
     * 获取数据库存放设备所对应的id
     * @param deviceName 设备名称
     * @return
     */
    private int getDeviceDBid(String deviceName) {
        deviceName = AppUtil.sqliteEscape(deviceName);
        String sql = "select id from dvr_usr where devicename='" + deviceName + "'";
        Cursor cursor = mDBhelper.getSqlDB().rawQuery(sql, null);

        int ret = -1;
        if (cursor != null && cursor.getCount() >= 1) {
            cursor.moveToFirst();
            ret = cursor.getInt(0);
        }

        if (cursor != null) {
            cursor.close();
        }

        return ret;
    }
    
    //从文本框中获取数据并保存
    private int saveDeviceInfo(){
        if (checkDataCorrect() == -1)
            return -1;
       
        String deviceName = AppUtil.sqliteEscape(mDeviceName);
        String usrName = AppUtil.sqliteEscape(mUsrName);
        String usrPass = AppUtil.sqliteEscape(mUsrPassword);
        String deviceIP = AppUtil.sqliteEscape(mDeviceIP);
        String pushId = AppUtil.sqliteEscape(mDevicePushID);
        // When editing, the duplicate check runs only if the name changed, since the row's own
        // name would otherwise count as a duplicate.
        if (isFromDevice) {     //修改设备,查询数据库中是否已存在新的名字
        	if(!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName()))
        	{
                if (isDeviceNameDuplicate(mDeviceName))
                    return -1;
        	}

            String sql;
            // The row is updated by its id, so a rename keeps the same record; IP mode also clears
            // the stored DDNS id.
            if (isDDNSMode) {
                sql = "update dvr_usr set devicename='" + deviceName + "',deviceport=" + mDevicePort
                      + ",usrname='" + usrName + "',usrpwd='" + usrPass + "',chnum=" + mChnum + ",ddnsid='"
                      + mDeviceDDNSID + "',pushid='" + pushId + "',useddnsid=1 where id='"+ mCurrDevice.getDvrId() +"'";
                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else {
                sql = "update dvr_usr set devicename='" + deviceName + "',deviceip='" + deviceIP
                      + "',deviceport=" + mDevicePort + ",usrname='" + usrName + "',usrpwd='" + usrPass + "',chnum=" + mChnum +
                      ", ddnsid=''," + "useddnsid=0 ,pushid='"+ pushId +"' where id='"+ mCurrDevice.getDvrId() +"'";
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseDDNSid(false);
            }
            mDBhelper.getSqlDB().execSQL(sql);

            // channelinfo rows are rebuilt only when the name or channel count changed: the rows
            // under the old name are deleted and rows 1..mChnum inserted under the new one; for
            // example, 4 channels give four rows numbered 1 to 4.
            if (!mDeviceName.equals(mOldEyeHomeDevice.getDeviceName())  || mChnum != mOldEyeHomeDevice.getChannelNum()){
	            sql = "delete from channelinfo where devicename='"+ AppUtil.sqliteEscape(mOldEyeHomeDevice.getDeviceName()) +"';";
	            mDBhelper.getSqlDB().execSQL(sql);

	            for (int i = 1; i <= mChnum; i++) {
	                sql = "insert into channelinfo values(null,'"+ deviceName +"', '"+ i + "', '"+ i +"', '','','','','','','0');";
	                mDBhelper.getSqlDB().execSQL(sql);
	            }
            }
			// Favorites are moved to the new name when the address (IP and DDNS id) is unchanged;
			// otherwise the old name's favorites are deleted.
			if(mCurrDevice.getDeviceIP().equals(mOldEyeHomeDevice.getDeviceIP())
					&&mCurrDevice.getDdnsid().equals(mOldEyeHomeDevice.getDdnsid())){
	            mDBhelper.updateFavorite(mDeviceName,mOldEyeHomeDevice.getDeviceName());
			}else{
	            mDBhelper.deleteAllFavorites(mOldEyeHomeDevice.getDeviceName());
			}
            isFromDevice = true;
			mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            mCurrDevice.setChannelNum(mChnum);
            // Saved picture and video records are moved from the old name to the new one.
            mDBhelper.updataPictureName(mCurrDevice.getDeviceName(),mOldEyeHomeDevice.getDeviceName());
            mDBhelper.updataVideoName(mCurrDevice.getDeviceName(), mOldEyeHomeDevice.getDeviceName());
            // Refreshing the snapshot means the next save compares against what was just written.
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(mChnum);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
			mOldEyeHomeDevice.setPushId(mDevicePushID);
        } else {
            if (isDeviceNameDuplicate(mDeviceName))  
                return -1;
            
            //添加设备，设备名唯一
            int pushType = mCurrDevice.getPushType();
            String sql;
            if (isDDNSMode) {
                sql = "insert into dvr_usr values(null,'" + deviceName + "','','" + mDevicePort + "','" + usrName
                        + "','" + usrPass + "','" + mChnum + "','" + mDeviceDDNSID
                        + "','1','"+ pushId +"','0','0','"+ pushType +"',''); ";
                mCurrDevice.setDdnsid(mDeviceDDNSID);
                mCurrDevice.setUseDDNSid(true);
            } else {
				   sql = "insert into dvr_usr values(null,'" + deviceName + "','" + deviceIP + "','" + mDevicePort
                        + "','" + usrName + "','" + usrPass + "','" + mChnum
                        + "','','0','"+ pushId +"','0','0','"+ pushType + "',''); ";
                mCurrDevice.setDeviceIP(mDeviceIP);
                mCurrDevice.setUseDDNSid(false);
            }
            // If the insert throws, AppUtil.copyDatabase is called and the insert is tried once
            // more; a second failure is not caught here.
            try {
                mDBhelper.getSqlDB().execSQL(sql);
            }catch (Exception err){
                AppUtil.copyDatabase(this, true);
                mDBhelper.getSqlDB().execSQL(sql);
            }
            
            //设备更新到数据库中成功后，添加通道信息
            sql = "delete from channelinfo where devicename='" + deviceName + "';";
            mDBhelper.getSqlDB().execSQL(sql);

            for (int i = 1; i <= mChnum; i++) {
                sql = "insert into channelinfo values(null,'"+ deviceName +"', '"+ i + "', '"+ i +"', '','','','','','','0');";
                mDBhelper.getSqlDB().execSQL(sql);
            }
			mCurrDevice.setPushId(mDevicePushID);
            mCurrDevice.setDeviceName(mDeviceName);
            mCurrDevice.setDevicePort(mDevicePort);
            mCurrDevice.setUsrName(mUsrName);
            mCurrDevice.setUsrPassword(mUsrPassword);
            // The channel count starts at 0 until a successful login reports it in
            // progressLoginSuccessful.
            mCurrDevice.setChannelNum(0);
            // The new row's id becomes the device's dvrId before the device is handed to
            // DevicesManager; login messages are matched by this id.
            mCurrDvrId = getDeviceDBid(mDeviceName);
            if (mCurrDvrId != -1) {
                mCurrDevice.setDvrId(mCurrDvrId);
            }
            mDevManager.insertDevice(mCurrDevice);
            
            // From here on the screen acts as an editor, so a second save updates the same row.
            isFromDevice = true;
            mOldEyeHomeDevice.setDeviceName(mDeviceName);
            mOldEyeHomeDevice.setChannelNum(0);
            mOldEyeHomeDevice.setDvrId(mCurrDvrId);
			mOldEyeHomeDevice.setPushId(mDevicePushID);
			
			StringBuffer tempBuf = new StringBuffer();
			String tempStr = tempBuf.append(getString(R.string.dvr_def_name)).append(mDevicesCount + 1).toString();
			tempBuf.setLength(0);
			String nvrTempStr = tempBuf.append(getString(R.string.nvr_def_name)).append(mDevicesCount + 1).toString();
            // The stored count is raised only when the saved name equals the DVR or NVR default
            // for count+1; for example, with count 2 and a name of the DVR default followed by 3,
            // the count becomes 3.
            if (mDeviceName.equals(tempStr) || mDeviceName.equals(nvrTempStr)) {
            	SharedPreferences preferences = getSharedPreferences("devices_count", 0);
            	SharedPreferences.Editor editor = preferences.edit();
            	editor.putInt("count", mDevicesCount + 1);
            	editor.commit();
            }
        }

        return 0;
    }
    
    //初始化设备信息
    private void initDeviceInfo(String deviceName) {
        if (isFromDevice) {
            mCurrDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
            mCurrDvrId = mCurrDevice.getDvrId();
	        mDeviceNameText.setText(mCurrDevice.getDeviceName()); 
	        if(mCurrDevice.isUseDDNSid()) {     		
	            isDDNSMode = true;
                mLoginModeSpinner.setSelection(0);
	            if (!"".equals(mCurrDevice.getDdnsid())){
	                mDeviceDDNSidText.setText(mCurrDevice.getDdnsid());          
	            } 
	            showDDNS();
	        } 
	        else {
	            isDDNSMode = false;
	            mLoginModeSpinner.setSelection(1);
	            mDeviceIPText.setText(mCurrDevice.getDeviceIP());            
	            showDevIP();
	        }
            mDevicePushIdText.setText(mCurrDevice.getPushId());
	        if (mCurrDevice.getDevicePort() != 0) {
	            mDevicePortText.setText(String.valueOf(mCurrDevice.getDevicePort()));
	        } else {
	            mDevicePortText.setText("");
	        }
	        mUsrNameText.setText(mCurrDevice.getUsrName());
	        mUsrPasswordText.setText(mCurrDevice.getUsrPassword());
	        mChnumText.setText(String.valueOf(mCurrDevice.getChannelNum()));
	        mChnumText.setTextColor(getResources().getColor(R.color.item_text_color));
	        
        	mOldEyeHomeDevice.setDeviceName(deviceName);
            mOldEyeHomeDevice.setChannelNum(mCurrDevice.getChannelNum());
            mOldEyeHomeDevice.setDvrId(mCurrDevice.getDvrId());
			mOldEyeHomeDevice.setPushId(mCurrDevice.getPushId());
        	mOldEyeHomeDevice.setDeviceIP(mCurrDevice.getDeviceIP());
        	mOldEyeHomeDevice.setDevicePort(mCurrDevice.getDevicePort());
        	mOldEyeHomeDevice.setDdnsid(mCurrDevice.getDdnsid());
            mOldEyeHomeDevice.setUsrName(mCurrDevice.getUsrName());
            mOldEyeHomeDevice.setUsrPassword(mCurrDevice.getUsrPassword());
            if (mCurrDevice.isLogined()){
                mDevConnStatusText.setText(R.string.connect_success);
            }else{
                mDevConnStatusText.setText(R.string.disconnect);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
    }
 
    /**
     * Holds the activity weakly, so queued messages do not keep a destroyed screen alive; messages
     * that arrive after it is collected are dropped. For every message, arg2 is the dvrId it
     * concerns, and a "close" flag in the data asks for the wait dialog to be dismissed.
     */
    static class ProcessHandler extends Handler {
        WeakReference<DeviceAddActivity> mWeakReference;

        public ProcessHandler(DeviceAddActivity activity) {
            mWeakReference = new WeakReference<DeviceAddActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
        	final DeviceAddActivity mDeviceAddActivity = mWeakReference.get();
            if (mDeviceAddActivity == null)
                return;

			Bundle db = msg.getData();
			boolean close = db.getBoolean("close",false);
            switch (msg.what) {
            // Reports an invalid login, updating the status text only when the message is for the
            // device on this screen.
            case 611:
            {
            	if (close)
            		if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing())
            			mDeviceAddActivity.mWaitDialog.dismiss();
             	
            	if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
             		mDeviceAddActivity.mDevConnStatusText.setText(R.string.invalid_login);
            }
            	break;
            // Login result: the "res" value is mapped on a worker thread to a new message on this
            // handler. A value of 1 marks the device logged in and posts 604, 2 or 3 posts 605,
            // and 4 posts 611. Any other value posts 602 with NetMsgLoginFail.
            case 601://登录回调
            	final int dvrId = msg.arg2;
            	int res = db.getInt("res");
            	new Thread() {
					public void run() {
						if (res == 1) {
                            EyeHomeDevice dev = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(dvrId);
                            if (dev != null){
                                dev.setLogined(true);
                            }
							if (mDeviceAddActivity.mLocalHandler != null){
								Message m = mDeviceAddActivity.mLocalHandler.obtainMessage();
								m.what = 604;
								m.arg2 = dvrId;
								mDeviceAddActivity.mLocalHandler.sendMessage(m);
							}
						}else if (res == 2||res == 3){
							if (mDeviceAddActivity.mLocalHandler != null){
								Message m = mDeviceAddActivity.mLocalHandler.obtainMessage();
								m.what = 605;
								m.arg2 = dvrId;
								mDeviceAddActivity.mLocalHandler.sendMessage(m);
							}
						}else if (res == 4){
							if (mDeviceAddActivity.mLocalHandler != null){
								Message m = mDeviceAddActivity.mLocalHandler.obtainMessage();
								m.what = 611;
								m.arg2 = dvrId;
								mDeviceAddActivity.mLocalHandler.sendMessage(m);
							}
						}else{
							if (mDeviceAddActivity.mLocalHandler != null){
								Message m = mDeviceAddActivity.mLocalHandler.obtainMessage();
								m.what = 602;
								m.arg1 = PlayInfo.NetMsgLoginFail.getValue();
								m.arg2 = dvrId;
								mDeviceAddActivity.mLocalHandler.sendMessage(m);
							}
						}
						super.run();
					}
				}.start();
                break;
            // Logs the device out through DevicesManager, marks it logged out with connect status
            // -1, and shows the no-rights text for this screen's device.
            case 605:
            {
				if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()){
					mDeviceAddActivity.mWaitDialog.dismiss();
				}
				EyeHomeDevice dev = mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if (dev != null){
					mDeviceAddActivity.mDevManager.deviceLogout(dev
							.getDvrId(), dev.isUseDDNSid(), dev
							.getP2pType(), dev.getDdnsid(),false);
				}
				if (dev != null){
					dev.setLogined(false);
					dev.setConnectStatus(-1);
				}
				if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					mDeviceAddActivity.mDevConnStatusText.setText(R.string.no_passwd_right);
            }
                break;
            // A successful login; progressLoginSuccessful checks the dvrId itself.
            case 604:
         		mDeviceAddActivity.progressLoginSuccessful(msg.arg2);
            	break;
            case 606:
				if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing()){
					mDeviceAddActivity.mWaitDialog.dismiss();
				}
            	break;
            case 603:
            	Toast.makeText(mDeviceAddActivity, R.string.duplicate_name, Toast.LENGTH_LONG).show();
            	break;
            // Login failure by reason in arg1: password error, unknown user name and too many
            // users log the device out, while login fail and connect start or fail only change the
            // text. In every case the device is then marked logged out and its connect status set
            // to arg1.
            case 602:         	             	
            	if (close)
            		if (mDeviceAddActivity.mWaitDialog != null && mDeviceAddActivity.mWaitDialog.isShowing())
            			mDeviceAddActivity.mWaitDialog.dismiss();
	            	EyeHomeDevice dev = 
	                		mDeviceAddActivity.mDevManager.getEyeHomeDeviceByDvrID(msg.arg2);
				if (msg.arg1 == PlayInfo.NetMsgLoginPasswordError.getValue()) {
					if (dev != null){
						mDeviceAddActivity.mDevManager.deviceLogout(dev
								.getDvrId(), dev.isUseDDNSid(), dev
								.getP2pType(), dev.getDdnsid(),false);
					}
         			if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
				    	mDeviceAddActivity.mDevConnStatusText
							.setText(R.string.connect_password_err);
				} else if (msg.arg1 == PlayInfo.NetMsgLoginNoUserName.getValue()) {
					if (dev != null){
						mDeviceAddActivity.mDevManager.deviceLogout(dev
								.getDvrId(), dev.isUseDDNSid(), dev
								.getP2pType(), dev.getDdnsid(),false);
					}
         			if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
					mDeviceAddActivity.mDevConnStatusText
							.setText(R.string.connect_usrname_err);
				} else if (msg.arg1 == PlayInfo.NetMsgLoginFail.getValue()) {
         			if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
				    	mDeviceAddActivity.mDevConnStatusText
							.setText(R.string.connect_fail);
				} else if (msg.arg1 == PlayInfo.NetMsgOverMaxUser.getValue()) {
					if (dev != null){
						mDeviceAddActivity.mDevManager.deviceLogout(dev
								.getDvrId(), dev.isUseDDNSid(), dev
								.getP2pType(), dev.getDdnsid(),false);
					}
         			if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
						mDeviceAddActivity.mDevConnStatusText
								.setText(R.string.over_max_user);
             	}else if (msg.arg1 == PlayInfo.NetMsgConnectStart.getValue()){
         			if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
         				mDeviceAddActivity.mDevConnStatusText
     							.setText(R.string.connect_start);
         		}else if (msg.arg1 == PlayInfo.NetMsgConnectFail.getValue()){
         			if (mDeviceAddActivity.mCurrDevice.getDvrId() == msg.arg2)
         				mDeviceAddActivity.mDevConnStatusText
     							.setText(R.string.connect_fail);
         		}
				if (dev != null){
					dev.setLogined(false);
					dev.setConnectStatus(msg.arg1);
				}
            	break;
            default:
                break;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Nulling the handler makes the login threads and relays, which check it for null, stop
        // posting once the screen is gone.
        application.removeActivity(this);//将此activity从容器中移除进行销毁
        mLocalHandler = null;
        super.onDestroy();
    }
}
