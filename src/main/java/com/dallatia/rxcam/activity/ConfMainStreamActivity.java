/*
 * Shows and edits the main-stream frame rate, bitrate and audio settings of each channel of one
 * device, and writes them back through SCDevice. onCreate resolves the device, builds the spinners
 * and asks for a load. The load runs later on the main thread, stores the per-channel rows and
 * shows channel 0. Picking a channel fills the value spinners from that channel's row. Save writes
 * the spinner positions into the current row and into every row chosen on the copy screen, then
 * sends the whole container. mCopySelList carries the chosen rows from onActivityResult to the
 * save, and every refresh empties it.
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
import android.widget.Spinner;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfDVRStreamData;
import com.dallatia.rxcam.viewdata.ConfMainStreamData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Per-channel main-stream settings screen for the device named by the "devicename" extra. Fetching
 * runs through ProcessHandler message 1103. Saving writes the ConfMainStreamData rows back to the
 * device.
 */
public class ConfMainStreamActivity extends AppBaseActivity {

	private static final String TAG = "ConfMainStreamActivity";
	
	/**
	 * Shared SCDevice instance used for every read and write; initDevice sets it only while it is
	 * still null.
	 */
	public SCDevice		mScDevice;

	private Spinner 	mMainStreamChannelSpinner;
	private Spinner		mMainStreamFpsSpinner;
	private Spinner		mMainStreamBitrateSpinner;
	private Spinner		mMainStreamAudioSpinner;

	private Button		mMainStreamCopyBtn;
	private Button		mMainStreamRefreshBtn;
	private Button		mMainStreamSaveBtn;
	
	/**
	 * Container returned by the last successful load and sent whole on save; null until a load
	 * succeeds.
	 */
	private ConfDVRStreamData				mConfDVRStreamData;
	/**
	 * Per-channel rows indexed by zero-based channel position, the same index the channel spinner
	 * uses; while null, save reports failure.
	 */
	private ArrayList<ConfMainStreamData> 	mConfMainStreamDatas;
	private EyeHomeDevice					mCurrEyeHomeDevice;
	private DevicesManager					mDevManager;
	/**
	 * Channel spinner labels with one-based numbers: four channels give the label text followed by
	 * 1, 2, 3 and 4.
	 */
	private List<String> 					mChannelsList = new ArrayList<String>();
	/**
	 * Zero-based channel positions picked on the copy screen; null until that screen returns
	 * result 10001.
	 */
	private ArrayList<Integer>				mCopySelList;
	
	/**
	 * Created in initDevice on the UI thread, so its messages are handled on that thread.
	 */
	private Handler			 				mHandler;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_mainstream);
		
		// initDevice must run first, because initView sizes the channel list from
		// mCurrEyeHomeDevice and refreshView needs mHandler.
		initDevice();
        initView();
        
        setHeadListener();
 
        refreshView();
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
	        	// If this extra is missing, mCurrEyeHomeDevice stays null, the channel spinner
	        	// gets no entries and every action shows the connect-fail toast.
	        	String devName = bundle.getString("devicename");
	        	if (devName != null) {
	        		mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
	        	}
			}
		}
	}
	
	private void initView() {
		mMainStreamChannelSpinner = (Spinner) findViewById(R.id.mainstream_channel_spinner);
		mMainStreamFpsSpinner = (Spinner) findViewById(R.id.mainstream_fps_spinner);
		mMainStreamBitrateSpinner = (Spinner) findViewById(R.id.mainstream_bitrate_spinner);
		mMainStreamAudioSpinner = (Spinner) findViewById(R.id.mainstream_audio_spinner);
	
		mMainStreamCopyBtn = (Button) findViewById(R.id.mainstream_copy_channels_info);
		mMainStreamRefreshBtn = (Button) findViewById(R.id.mainstream_ref_channels_info);
		mMainStreamSaveBtn = (Button) findViewById(R.id.mainstream_save_channels_info);
		
		mChannelsList.clear();
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
			String channel_str = getString(R.string.conf_dev_channel_name_text);
			for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
				mChannelsList.add(channel_str + i);
			}
		}
		
		int ci_count = (mCurrEyeHomeDevice != null) ? mCurrEyeHomeDevice.getChannelNum() : 0;
		// The array is sized to the channel count, so with no device the channel spinner is empty.
		ArrayAdapter<String> chan_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, (mChannelsList.toArray(new String[ci_count])));
		chan_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamChannelSpinner.setAdapter(chan_adapter);
		mMainStreamChannelSpinner.setSelection(0);
		// Before the first load the row list is null, so selections fired during setup leave the
		// value spinners unchanged.
		mMainStreamChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long id) {
				resetMainStreamInfo(position);
			}
			
			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
		
		ArrayAdapter<String> fps_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, (getResources().getStringArray(R.array.conf_fps_arr_sel)));
		fps_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamFpsSpinner.setAdapter(fps_adapter);
		mMainStreamFpsSpinner.setSelection(0);
		
		ArrayAdapter<String> substream_bitrate_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, (getResources().getStringArray(R.array.substream_bitrate_arr_sel)));
		substream_bitrate_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamBitrateSpinner.setAdapter(substream_bitrate_adapter);
		mMainStreamBitrateSpinner.setSelection(0);
		
		ArrayAdapter<String> chan_audio_adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, (getResources().getStringArray(R.array.conf_use_arr_sel)));
		chan_audio_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamAudioSpinner.setAdapter(chan_audio_adapter);
		mMainStreamAudioSpinner.setSelection(0);
		
		mMainStreamCopyBtn.setOnClickListener(onClickListener);
		mMainStreamRefreshBtn.setOnClickListener(onClickListener);
		mMainStreamSaveBtn.setOnClickListener(onClickListener);
	}
	
	private void setHeadListener() {		
		HeadLayout head = (HeadLayout) findViewById(R.id.conf_mainstream_head);
		head.setTitle(R.string.undo, R.string.conf_menu_mainstream, 0);
		head.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfMainStreamActivity.this.finish();
			}
		});
	}
	
	View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.mainstream_copy_channels_info) {
				copySelMainStreamData();
			} else if (v.getId() == R.id.mainstream_ref_channels_info) {	
				refreshView();
			}
			else if (v.getId() == R.id.mainstream_save_channels_info) {
				saveMainStreamDatas();
			}
		}
    };
	
    /**
     * Moves the three value spinners to the stored settings of the row at position. It does
     * nothing if no rows are loaded or position is past the end. Audio and bitrate values are used
     * directly as spinner positions, while the frame rate is matched by its text.
     */
    private void resetMainStreamInfo(int position) {
    	if (mConfMainStreamDatas == null || (mConfMainStreamDatas.size() <= position)) {
    		return;
    	}
    	
    	ConfMainStreamData mainStreamData = mConfMainStreamDatas.get(position);
    	mMainStreamFpsSpinner.setSelection(getFpsIndex(String.valueOf(mainStreamData.getMainFps())));
    	mMainStreamAudioSpinner.setSelection(mainStreamData.getMainAudio());
    	mMainStreamBitrateSpinner.setSelection(mainStreamData.getMainBitrate());
    }
    
    /**
     * Linear search for the entry equal to fpsStr; a frame rate not in the array yields 0, so the
     * spinner falls back to its first entry. Example: a stored 25 is searched as "25", and if that
     * entry is at index 3 the result is 3.
     */
    private int getFpsIndex(String fpsStr) {
    	int fpsIndex = 0;
    	String[] strArr = getResources().getStringArray(R.array.conf_fps_arr_sel);
    	if (strArr != null) {
    		int size = strArr.length;
    		for (int i = 0; i < size; i++) {
    			if (fpsStr.equals(strArr[i])) {
    				fpsIndex = i;
    				break;
    			}
    		}
    	}
    	
    	return fpsIndex;
    }
    
    /**
     * Reverse of getFpsIndex; callers parse the entry with Integer.valueOf, so each array entry
     * must be an integer string or a NumberFormatException is thrown.
     */
    private String getFpsStr(int fpsIndex) {
    	String fpsStr = "";
		fpsStr = getResources().getStringArray(R.array.conf_fps_arr_sel)[fpsIndex];
    	return fpsStr;
    }
    
	/**
	 * Returns 1 after storing the rows and showing channel 0. It returns 0 if the init call gives
	 * a negative code or no rows come back. mCurrEyeHomeDevice must be non-null; refreshView
	 * checks this before posting the message.
	 */
	private int initConfMainStreamData() {
		if (mScDevice != null) {			
			int ret = mScDevice.initMainStreamParameter(mCurrEyeHomeDevice.getDvrId());
			if (ret < 0) {
				return 0;
			}
			
			mConfDVRStreamData = mScDevice.getMainStreamParameter(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getChannelNum());
			mConfMainStreamDatas = mConfDVRStreamData != null ? mConfDVRStreamData.getMainStreamDatas() : null;
			if (mConfMainStreamDatas == null) {
				return 0;
			}

			// The direct resetMainStreamInfo call is needed because setSelection(0) does not fire
			// the listener when position 0 is already selected.
			mMainStreamChannelSpinner.setSelection(0);
			resetMainStreamInfo(0);
			return 1;
		}	

		return 0;
	}
	
	/**
	 * Opens the channel picker with the channel count and the current picks; the reply arrives in
	 * onActivityResult.
	 */
	private void copySelMainStreamData() {
		if (mCurrEyeHomeDevice == null || !(mCurrEyeHomeDevice.isLogined())
				|| mCurrEyeHomeDevice.getChannelNum() <= 0) {
			Toast.makeText(ConfMainStreamActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		
		final Intent intent = new Intent(ConfMainStreamActivity.this, ConfCopyChannelActivity.class);
		intent.putExtra("sel_type", 0);
		intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
		intent.putIntegerArrayListExtra("sel_channels", mCopySelList);
		
		startActivityForResult(intent, 10000);
	}
	
	private void refreshView() {
		
		if (mCurrEyeHomeDevice == null || !(mCurrEyeHomeDevice.isLogined())) {
			Toast.makeText(ConfMainStreamActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		} else {
			mHandler.sendEmptyMessage(1103);
		}
		
		// This runs whether or not a load was posted, so any refresh discards the picks for
		// copying.
		if (mCopySelList != null && mCopySelList.size() > 0) 
			mCopySelList.clear();
	}
	
	/**
	 * Rows that are neither picked nor current keep their last loaded values. Example: with
	 * channel index 1 showing and picks [0, 3], the loop sets rows 0 and 3 and bRet stays false.
	 * saveCurrConfMainStreamData then sets row 1, so three rows end up equal.
	 */
	private void saveMainStreamDatas() {
		if (mCurrEyeHomeDevice == null || !(mCurrEyeHomeDevice.isLogined())) {
			Toast.makeText(ConfMainStreamActivity.this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}

		if (mConfMainStreamDatas == null) {
			Toast.makeText(ConfMainStreamActivity.this, R.string.save_mainstream_data_fail, Toast.LENGTH_SHORT).show();
			return;
		}

		// Apply the current settings to every channel chosen for copying;
		// the selected channel is saved separately only if it was not among them.
		boolean bRet = false;
		if (mCopySelList != null && mCopySelList.size() > 0) {
			int currSel = mMainStreamChannelSpinner.getSelectedItemPosition();
			int size = mCopySelList.size();
			for (int i = 0; i < size; i++) {
				// Each pick is used directly as a row index, so it must be below the number of
				// rows loaded.
				int position = mCopySelList.get(i);
				if (currSel == position) {
					bRet = true;
				}
					
				ConfMainStreamData mainStreamData = mConfMainStreamDatas.get(position);
				mainStreamData.setMainAudio(mMainStreamAudioSpinner.getSelectedItemPosition());
				mainStreamData.setMainBitrate(mMainStreamBitrateSpinner.getSelectedItemPosition());
				mainStreamData.setMainFps(Integer.valueOf(getFpsStr(mMainStreamFpsSpinner.getSelectedItemPosition())));
			}
		}

		if (!bRet) {
			saveCurrConfMainStreamData();
		}

		// The rows are the ones of mConfDVRStreamData, so the edits travel with it.
		if (mScDevice.setMainStreamParameter(mCurrEyeHomeDevice.getDvrId(), mConfDVRStreamData) > 0) {
			Toast.makeText(ConfMainStreamActivity.this, R.string.save_mainstream_data_success, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(ConfMainStreamActivity.this, R.string.save_mainstream_data_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * The frame rate is stored as the number parsed from the array entry, not as the spinner
	 * position.
	 */
	private void saveCurrConfMainStreamData() {
		int currSel = mMainStreamChannelSpinner.getSelectedItemPosition();
		ConfMainStreamData mainStreamData = mConfMainStreamDatas.get(currSel);
		mainStreamData.setMainAudio(mMainStreamAudioSpinner.getSelectedItemPosition());
		mainStreamData.setMainBitrate(mMainStreamBitrateSpinner.getSelectedItemPosition());
		mainStreamData.setMainFps(Integer.valueOf(getFpsStr(mMainStreamFpsSpinner.getSelectedItemPosition())));
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only result code 10001 replaces the picks; the request code is not checked, and any
		// other result keeps the previous list.
		if (resultCode == 10001) {
			mCopySelList = data.getIntegerArrayListExtra("sel_channels");
		}
		
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Holds the activity only through a WeakReference, so a pending message does not keep a
	 * destroyed activity alive; messages that arrive after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfMainStreamActivity> mWeakReference;
		
    	public ProcessHandler(ConfMainStreamActivity activity) {
    		mWeakReference = new WeakReference<ConfMainStreamActivity>(activity);
    	}
	
		public void handleMessage(android.os.Message msg) {
			ConfMainStreamActivity theActivity = mWeakReference.get();
		    if (theActivity == null) {
		    	return;
		    }
		    
			switch (msg.what) {
				// Load request posted by refreshView; a result of 0 shows the fetch-failure toast.
				case 1103:
					if (theActivity.initConfMainStreamData() == 0) {
						Toast.makeText(theActivity, R.string.get_mainstream_data_fail, Toast.LENGTH_SHORT).show();
					}
				break;

				default:
				break;
			}
		}
	}
}
