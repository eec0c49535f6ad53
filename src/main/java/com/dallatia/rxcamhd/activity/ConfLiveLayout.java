/*
 * Android settings panel for the live-view and OSD options of each channel on one device. The
 * (Context, Handler) constructor inflates the layout, gets the device singletons and wires the
 * spinners and buttons. onResume picks the device by name, fills the channel spinner and calls
 * refreshView, which posts message 1102 to the local ProcessHandler; that handler calls
 * initConfLiveData to load the shared OSD settings and the per-channel list from SCDevice into the
 * widgets. Save writes the widget positions back into those objects and sends them with
 * setLiveParameter, while copy sends message 911 to the outer handler.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfLiveData;
import com.dallatia.rxcam.viewdata.ConfLiveOsdSetData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 *
 * 设置界面
 *
 *        -LIVE
 *
 */
public class ConfLiveLayout extends LinearLayout {

	private final static String TAG = "ConfLiveLayout";
	
	private Context mContext;
	/** handler*/
	private Handler mHandler;
	/**
	 * ProcessHandler built in initDevice with the no-argument Handler constructor, so it runs on
	 * the looper of the thread that creates this view; loading is always routed through it as
	 * message 1102.
	 */
	private Handler localHandler;
	
	/** 当前界面类型*/
	private int mUiType = 0;
	
	/** 通道集合*/
	private List<String> mChannelsList = new ArrayList<String>();
	
	/** 实时视频设置界面 -- 通道下拉列表*/
	private Spinner mLiveChannelSpinner;
	/** 实时视频设置界面 -- 位置下拉列表*/
	private Spinner mLivePositionSpinner;
	/** 是否覆盖下拉列表*/
	private Spinner mLiveCovertSpinner;
	/** 显示时间下拉列表*/
	private Spinner mLiveShowTimeSpinner;
	/** 录像时间下拉列表*/
	private Spinner mLiveRecordTimeSpinner;
	/** 通道名TextV*/
	private TextView mLiveNameTextView;
	/** 复制Btn*/
	private Button mLiveCopyBtn;
	/** 刷新Btn*/
	private Button mLiveRefreshBtn;
	/** 保存Btn*/
	private Button mLiveSaveBtn;
	
	/** 当前实时视频设置数据*/
	private ConfLiveOsdSetData mConfLiveOsdSetData;
	/** 包含所有实时视频设置数据*/
	private ArrayList<ConfLiveData> mConfLiveDatas;
	
	/**
	 * Zero-based indexes into mConfLiveDatas that a save applies the current widget values to;
	 * null until setResult stores one, and emptied in place on every refresh.
	 */
	private ArrayList<Integer> mCopySelList;

	/** 设备管理器*/
	private DevicesManager mDevManager;
	
	/** 设备管理类*/
	public SCDevice mScDevice;
	
	/** 当前设备**/
	private EyeHomeDevice mCurrEyeHomeDevice; 
	
	/**
	 * Inflates nothing and leaves the handlers, singletons and widgets unset; the other
	 * constructor does the setup that onResume and the buttons rely on.
	 */
	public ConfLiveLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public ConfLiveLayout(Context c, Handler handler) {
		super(c, null);
		// Inflation with attachToRoot true must come before initView, because findViewById only
		// searches children already attached to this layout.
		LayoutInflater.from(c).inflate(R.layout.conf_live, this, true);
		mContext = c;
		mHandler = handler;

		initDevice();
		
		initView();
	}
	
	private void initView() {
		mLiveChannelSpinner = (Spinner) findViewById(R.id.live_channel_spinner);
		mLivePositionSpinner = (Spinner) findViewById(R.id.live_position_spinner);
		mLiveCovertSpinner = (Spinner) findViewById(R.id.live_covert_spinner);
		mLiveShowTimeSpinner = (Spinner) findViewById(R.id.live_show_time_spinner);
		mLiveRecordTimeSpinner = (Spinner) findViewById(R.id.live_record_time_spinner);
		mLiveNameTextView = (TextView) findViewById(R.id.live_name_edittext);
		mLiveCopyBtn = (Button) findViewById(R.id.live_copy_channels_info);
		mLiveRefreshBtn = (Button) findViewById(R.id.live_ref_channels_info);
		mLiveSaveBtn = (Button) findViewById(R.id.live_save_channels_info);
		
		// The chosen position indexes mConfLiveDatas directly, so spinner entries and channel data
		// line up by index; resetLive ignores calls made before any data is loaded.
		mLiveChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				resetLive(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {}
		});
		
		ArrayAdapter<String> adapter;
		// Stored device values are used directly as spinner positions, e.g. getPosition() 2
		// selects the third entry, so each array's order must match the device's value order.
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.live_position_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLivePositionSpinner.setAdapter(adapter);
		mLivePositionSpinner.setSelection(0);
		
		// The covert, show-time and record-time spinners share one two-entry array, so their
		// positions are read as 0 or 1.
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveCovertSpinner.setAdapter(adapter);
		mLiveCovertSpinner.setSelection(0);
		
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveShowTimeSpinner.setAdapter(adapter);
		mLiveShowTimeSpinner.setSelection(0);
		
		adapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveRecordTimeSpinner.setAdapter(adapter);
		mLiveRecordTimeSpinner.setSelection(0);
		
		//设置监听
		mLiveCopyBtn.setOnClickListener(onClickListener);
		
		mLiveRefreshBtn.setOnClickListener(onClickListener);
		
		mLiveSaveBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * 初始化Live页面参数
	 * */
	private int initConfLiveData() {
		// Returns 1 for success or no SCDevice, 0 for a failed load; only 0 makes the caller show
		// a toast.
		if (mScDevice == null) {
			return 1;
		}
		
		// mCurrEyeHomeDevice must be set here; refreshView only posts the load message once a
		// logged-in device is present.
		int result = mScDevice.initLiveParameter(mCurrEyeHomeDevice.getDvrId());
		if (result < 0) {
			return 0;
		}
		
		int id = mCurrEyeHomeDevice.getDvrId();
		
		// Reset to 0 so a null OSD object or channel list below is reported as a failed load.
		result = 0;
		
		mConfLiveOsdSetData = mScDevice.getConfLiveOsdSetData(id);
		if (mConfLiveOsdSetData == null) {
			return result;
		}
		
		mConfLiveDatas = mScDevice.getConfLiveDataList(id);
		if (mConfLiveDatas == null) {
			return result;
		}
		
		// Re-selecting the already selected position does not fire onItemSelected, so channel 0 is
		// filled explicitly with resetLive(0).
		mLiveChannelSpinner.setSelection(0);
		if (mConfLiveDatas.size() > 0) {
			resetLive(0);
		}
		
		return 1;
	}
	
	/** 重置Live页数据*/
	private void resetLive(int _channel) {
		if (mConfLiveOsdSetData == null || mConfLiveDatas == null) {
			return;
		} else {
			if (mConfLiveDatas.size() <= 0) {
				return;
			}
		}
		
		ConfLiveData data = mConfLiveDatas.get(_channel);
		
		mLiveNameTextView.setText(AppUtil.byteToUTF8Str(data.getChannelName()));
		
		mLivePositionSpinner.setSelection(data.getPosition());
		
		// Inverted mapping: preview 0 selects entry 1 and any other value selects entry 0; saving
		// maps entry 0 back to preview 1.
		if (data.getPreview() == 0) {
			mLiveCovertSpinner.setSelection(1);
		} else {
			mLiveCovertSpinner.setSelection(0);
		}
		
		// For UI type 3 the time display settings come from each channel; for other types one
		// shared value from the OSD object is shown for every channel.
		if (mUiType != 3) {
			mLiveShowTimeSpinner.setSelection(mConfLiveOsdSetData.getPreviewTimeSet());
			mLiveRecordTimeSpinner.setSelection(mConfLiveOsdSetData.getRecordTimeSet());
		} else {
			mLiveShowTimeSpinner.setSelection(data.getPreviewTimeSet());
			mLiveRecordTimeSpinner.setSelection(data.getRecordTimeSet());
		}
	}
	
	private void initDevice() {
		
		localHandler = new ProcessHandler(this);
		
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}
		
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	
	@SuppressWarnings("unchecked")
	public void onResume(String _deviceName) {
		
		// A null name keeps the previous device, and mUiType is only refreshed for a logged-in
		// device, otherwise the earlier value stays.
		if (_deviceName != null) {
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(_deviceName);
			
			if (mCurrEyeHomeDevice != null 
					&& mCurrEyeHomeDevice.isLogined()) {
				mUiType = mScDevice.getUiType(mCurrEyeHomeDevice.getDvrId());
			}
		}
		
		mChannelsList.clear();
		
		if (mCurrEyeHomeDevice != null) {
			if (mCurrEyeHomeDevice.getChannelNum() > 0) {
				String name = mContext.getString(R.string.conf_dev_channel_name_text);
				// Labels are 1-based while positions are 0-based: 4 channels give name1..name4 at
				// positions 0..3.
				for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
					mChannelsList.add(name + i);
				}
			}
		}
		
		int i = 0;
		if (mCurrEyeHomeDevice != null) {
			i = mCurrEyeHomeDevice.getChannelNum();
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, mChannelsList.toArray(new String[i]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mLiveChannelSpinner.setAdapter(adapter);
		mLiveChannelSpinner.setSelection(0);
		
		refreshView();
	}
	
	private void copySelLiveData() {
		
		// Copy is refused with a connection toast unless a logged-in device with at least one
		// channel is current.
		if (mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (mHandler != null) {
			Message msg = mHandler.obtainMessage();
			// Message 911 carries the channel range 0..channel count in arg1/arg2, the current
			// selection (possibly null) as obj, and the live page's string id as the flag.
			msg.what = 911;
			msg.arg1 = 0;
			msg.arg2 = mCurrEyeHomeDevice.getChannelNum();
			msg.obj = mCopySelList;
			
			Bundle bundle = new Bundle();
			bundle.putInt("flag", R.string.conf_menu_live);
			msg.setData(bundle);
			
			mHandler.sendMessage(msg);
		}
	}
	
	private void refreshView() {
		if (mCurrEyeHomeDevice == null 
				|| !mCurrEyeHomeDevice.isLogined()){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		} else {
			// Loading is deferred to the local handler, so it runs after the current call returns,
			// once the looper handles message 1102.
			localHandler.sendEmptyMessage(1102);
		}
		
		// Clearing empties the same list object that setResult stored, so after a refresh a save
		// only updates the current channel.
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}
	
	private void saveLiveDatas() {
		if (mCurrEyeHomeDevice == null 
				|| !mCurrEyeHomeDevice.isLogined()){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		} else {
			
			if (mConfLiveOsdSetData == null || mConfLiveDatas == null) {
				Toast.makeText(mContext, R.string.save_live_data_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			// True when the current channel is among the copy targets; if not, saveCurrLiveData
			// applies the on-screen values to it too.
			boolean setCh = false;
			if (mCopySelList != null && mCopySelList.size() > 0) {
				int currCh = mLiveChannelSpinner.getSelectedItemPosition();
				
				int size = mCopySelList.size();
				for (int i = 0; i < size; i++) {
					
					int channel = mCopySelList.get(i);
					if (currCh == channel) {
						setCh = true;
					}
					
					// Each target index goes straight into mConfLiveDatas, so it must be below the
					// list's size.
					ConfLiveData data = mConfLiveDatas.get(channel);
					data.setPosition(mLivePositionSpinner.getSelectedItemPosition());
					
					if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
						data.setPreview(1);
					} else {
						data.setPreview(0);
					}
					
					// Per-channel time settings are written only for UI type 3; other types store
					// them once in the shared OSD object below.
					if (mUiType == 3) {
						data.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
						data.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
					}
				}
			}
			
			if (mUiType != 3) {
				mConfLiveOsdSetData.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
				mConfLiveOsdSetData.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
			}
			
			if (setCh == false) {
				saveCurrLiveData();
			}
						
			// A result above 0 counts as success; zero or negative shows the failure toast, and
			// the edited objects keep their new values either way.
			if (mScDevice.setLiveParameter(mCurrEyeHomeDevice.getDvrId(), mConfLiveDatas, mConfLiveOsdSetData) > 0) {
				Toast.makeText(mContext, R.string.save_live_data_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.save_live_data_fail, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	private void saveCurrLiveData() {
		// Unlike the copy loop, this writes the time fields into the channel data whatever the UI
		// type.
		int currCh = mLiveChannelSpinner.getSelectedItemPosition();
		
		ConfLiveData data = mConfLiveDatas.get(currCh);
		data.setPosition(mLivePositionSpinner.getSelectedItemPosition());
		
		if (mLiveCovertSpinner.getSelectedItemPosition() == 0) {
			data.setPreview(1);
		} else {
			data.setPreview(0);
		}
		
		data.setPreviewTimeSet(mLiveShowTimeSpinner.getSelectedItemPosition());
		data.setRecordTimeSet(mLiveRecordTimeSpinner.getSelectedItemPosition());
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/** 监听*/
	OnClickListener onClickListener=new OnClickListener() {
		public void onClick(View v) {
			
			if (v.getId()==R.id.live_copy_channels_info) {
				copySelLiveData();
			} else if (v.getId() == R.id.live_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.live_save_channels_info){
				saveLiveDatas();
			}
		}
	};
	
	/**
	 * Holds the layout only weakly, so pending messages don't keep the view alive; messages
	 * arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfLiveLayout> mWeakReference;
		
		public ProcessHandler(ConfLiveLayout layout){
			mWeakReference = new WeakReference<ConfLiveLayout>(layout);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfLiveLayout layout = mWeakReference.get();
			if (layout == null) {
				return;
			}
			
			switch (msg.what) {
			case 1102:
				// 0 means a failed fetch from the device; 1 (loaded or no SCDevice) shows nothing.
				int result = layout.initConfLiveData();
				if (result == 0) {
					Toast.makeText(layout.mContext, R.string.get_live_data_fail, Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		}
		
	}

	/**
	 * Only request code 10001 is handled; the list is stored by reference and other codes are
	 * ignored.
	 */
	public void setResult(int _requestCode, ArrayList<Integer> _selList) {
		switch (_requestCode ) {
		case 10001:
			mCopySelList = _selList;
			break;
		}
	}
}
