/*
 * Lets the user view and edit per-channel sub stream settings (video, frame rate, bitrate, audio)
 * for one device, chosen by the "devicename" extra. Fetching goes through ProcessHandler:
 * refreshView posts message 1104, and the handler calls initConfSubStreamData. That method loads a
 * list of ConfSubStreamData from SCDevice and fills the spinners for channel 0. Picking a channel
 * loads that channel's stored values into the four setting spinners. Saving writes the spinner
 * values into the chosen copy channels and the current channel, then sends the whole list through
 * SCDevice; the copy channels come from ConfCopyChannelActivity via onActivityResult.
 */
package com.dallatia.rxcam.activity;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.dallatia.rxcam.viewdata.ConfSubStreamData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfSubStreamActivity extends AppBaseActivity {

	private static final String TAG = "ConfSubStreamActivity";
	private List<String> mChannelsList;
	private Spinner mSubStreamChannelSpinner;
	private Spinner mSubStreamVideoSpinner;
	private Spinner mSubStreamFpsSpinner;
	private Spinner mSubStreamBitrateSpinner;
	private Spinner mSubStreamAudioSpinner;
	private Button mSubStreamCopyBtn;
	private Button mSubStreamRefreshBtn;
	private Button mSubStreamSaveBtn;
	
	/**
	 * Zero-based channel positions returned by ConfCopyChannelActivity; null until the first
	 * result arrives and cleared on each refresh, and each entry is used as an index into
	 * mConfSubStreamDatas when saving.
	 */
	private ArrayList<Integer> mCopySelList;
	/**
	 * One entry per channel, indexed like the channel spinner; null until a fetch succeeds, and
	 * the setting spinners edit these objects in place before the list is sent back.
	 */
	private ArrayList<ConfSubStreamData> mConfSubStreamDatas;
	private Handler mHandler;
	
	public SCDevice mScDevice;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_substream);
		
		mChannelsList= new ArrayList<String>();
		// initDevice must run before initView, since the channel labels are built from the device
		// it resolves.
		initDevice();
		initView();
		setHeadListener();
		// Posts the first fetch; because it goes through the handler on the main looper, it runs
		// only after onCreate returns.
		refreshView();
	}
	
	private void initDevice() {
		mHandler = new ProcessHandler(this);
		// Existing instances are kept; the device stays null when the intent carries no
		// "devicename" extra.
		if(mDevManager == null)mDevManager = DevicesManager.getInstance(this);
		if(mScDevice == null)mScDevice = SCDevice.getInstance();
		
		Intent intent = getIntent();
		if(intent != null) {
			Bundle bundle = intent.getExtras();
			if(bundle != null) {
				String deviceName = bundle.getString("devicename");
				if(deviceName != null) {
					mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(deviceName);
				}
			}
		}
	}

	private void initView() {
		mSubStreamChannelSpinner = (Spinner)findViewById(R.id.substream_channel_spinner);
		mSubStreamVideoSpinner = (Spinner)findViewById(R.id.substream_video_spinner);
		mSubStreamFpsSpinner = (Spinner)findViewById(R.id.substream_fps_spinner);
		mSubStreamBitrateSpinner = (Spinner)findViewById(R.id.substream_bitrate_spinner);
		mSubStreamAudioSpinner = (Spinner)findViewById(R.id.substream_audio_spinner);
		mSubStreamCopyBtn = (Button)findViewById(R.id.substream_copy_channels_info);
		mSubStreamRefreshBtn = (Button)findViewById(R.id.substream_ref_channels_info);
		mSubStreamSaveBtn = (Button)findViewById(R.id.substream_save_channels_info);
		
		mChannelsList.clear();
		if(mCurrEyeHomeDevice != null) {
			if(mCurrEyeHomeDevice.getChannelNum() > 0) {
				String channelName = getString(R.string.conf_dev_channel_name_text);
				// Labels are the resource string followed by a 1-based number, so a device with 4
				// channels gives four labels ending in 1 to 4, while spinner positions run 0 to 3.
				for(int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
					mChannelsList.add(channelName+i);
				}
			}
		}
		
		int channels_length = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getChannelNum() : 0;
		// The array is sized to the channel count, which equals the list size, and is empty when
		// there is no device.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, mChannelsList.toArray(new String[channels_length]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamChannelSpinner.setAdapter(adapter);
		mSubStreamChannelSpinner.setSelection(0);
		mSubStreamChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Shows the stored settings of the picked channel; does nothing until a fetch has
				// filled the data.
				resetSubStreamInfo(position);
			}
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		// Video and audio share one option array, and their spinner positions are stored directly
		// as the setting values.
		final ArrayAdapter<String> adapter1 = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamVideoSpinner.setAdapter(adapter1);
		mSubStreamVideoSpinner.setSelection(0);
		
		final ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_fps_arr_sel));
		adapter2.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamFpsSpinner.setAdapter(adapter2);
		mSubStreamFpsSpinner.setSelection(0);
		
		final ArrayAdapter<String> adapter3 = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.substream_bitrate_arr_sel));
		adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamBitrateSpinner.setAdapter(adapter3);
		mSubStreamBitrateSpinner.setSelection(0);
		
		final ArrayAdapter<String> adapter4 = new ArrayAdapter<String>(this, R.layout.custom_spinner_item, getResources().getStringArray(R.array.conf_use_arr_sel));
		adapter4.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamAudioSpinner.setAdapter(adapter4);
		mSubStreamAudioSpinner.setSelection(0);
		
		mSubStreamCopyBtn.setOnClickListener(onClickListener);
		mSubStreamRefreshBtn.setOnClickListener(onClickListener);
		mSubStreamSaveBtn.setOnClickListener(onClickListener);
	}

	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout)findViewById(R.id.conf_substream_head);
		headLayout.setTitle(R.string.undo, R.string.conf_menu_substream, 0);
		headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void resetSubStreamInfo(int index) {
		// The size check skips positions with no entry, e.g. when fewer entries came back than the
		// spinner shows.
		if(mConfSubStreamDatas != null && mConfSubStreamDatas.size() > index) {
			ConfSubStreamData streamData = mConfSubStreamDatas.get(index);
			// Audio, video and bitrate are stored as positions, but fps is stored as its number
			// and matched back by text: a stored 25 selects the entry whose text is "25", or
			// position 0 if none matches.
			mSubStreamFpsSpinner.setSelection(getFpsIndex(String.valueOf(streamData.getSubFps())));
			mSubStreamAudioSpinner.setSelection(streamData.getSubAudio());
			mSubStreamVideoSpinner.setSelection(streamData.getSubVideo());
			mSubStreamBitrateSpinner.setSelection(streamData.getSubBitrate());
		}
	}
	
	/**
	 * Linear search of the fps option strings; with no match it returns 0, so an unknown rate
	 * shows as the first option.
	 */
	private int getFpsIndex(String fps) {
		String [] fpsArrays = getResources().getStringArray(R.array.conf_fps_arr_sel);
		
		if(fpsArrays != null) {
			for(int index = 0, len = fpsArrays.length; index < len; index++) {
				if(fps.equals(fpsArrays[index])) return index;
			}
		}
		
		return 0;
	}
	
	/**
	 * Inverse of getFpsIndex; index must be a valid position in the fps array.
	 */
	private String getFpsStr(int index) {
		String[] mFpsArray = getResources().getStringArray(R.array.conf_fps_arr_sel);
		return mFpsArray[index];
	}
	
	/**
	 * Returns 1 after loading, or 0 when SCDevice is missing, its initialisation gives a negative
	 * result, or no list comes back. It reads mCurrEyeHomeDevice unchecked, relying on refreshView
	 * having checked the device first.
	 */
	private int initConfSubStreamData() {
		if(mScDevice != null) {
			if(mScDevice.initSubStreamParameter(mCurrEyeHomeDevice.getDvrId()) < 0) return 0;
			mConfSubStreamDatas = mScDevice.getSubStreamParameter(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getChannelNum());
			if(mConfSubStreamDatas == null) return 0;
			
			// setSelection(0) may not call onItemSelected when the spinner is already at 0, so the
			// fields are filled explicitly.
			mSubStreamChannelSpinner.setSelection(0);
			resetSubStreamInfo(0);
			return 1;
		}
		
		return 0;
	}
	
	/**
	 * One listener serves all three buttons, dispatching by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.substream_copy_channels_info) {
				copySelSubStreamData();
			} else if(v.getId() == R.id.substream_ref_channels_info) {
				refreshView();
			} else if(v.getId() == R.id.substream_save_channels_info) {
				saveSubStreamDatas();
			}
		}
	};
	
	private void copySelSubStreamData() {
		// Needs a logged-in device with channels; the current copy list, possibly null, goes to
		// the chooser, and its answer returns through onActivityResult.
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined() && mCurrEyeHomeDevice.getChannelNum() > 0) {
			Intent intent = new Intent(this, ConfCopyChannelActivity.class);
			intent.putExtra("sel_type", 0);
			intent.putExtra("channel_num", mCurrEyeHomeDevice.getChannelNum());
			intent.putIntegerArrayListExtra("sel_channels", mCopySelList);
			startActivityForResult(intent, 10000);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void refreshView() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			// The fetch runs on a later message, so the copy list below is cleared first.
			mHandler.sendEmptyMessage(1104);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
		
		// A refresh discards any pending copy selection, so the next save touches only the current
		// channel.
		if(mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}
	
	private void saveSubStreamDatas() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			// Nothing to save until a fetch has filled the list.
			if(mConfSubStreamDatas == null) {
				Toast.makeText(this, R.string.save_substream_data_fail, Toast.LENGTH_SHORT).show();
				return;
			}
			boolean isContainCurSet = false;
			
			// Each selected channel gets the current spinner values. Example: current channel 2
			// with copy list [0, 3] updates 0 and 3 here and 2 below; with [2, 3] channel 2 is
			// already covered and the extra step is skipped.
			if(mCopySelList != null && mCopySelList.size() > 0) {
				int curSelPost = mSubStreamChannelSpinner.getSelectedItemPosition();
				for(int i = 0, len = mCopySelList.size(); i < len; i++) {
					int currInt = mCopySelList.get(i).intValue();
					if(curSelPost == currInt) isContainCurSet = true;
					
					ConfSubStreamData streamData = mConfSubStreamDatas.get(currInt);
					streamData.setSubAudio(mSubStreamAudioSpinner.getSelectedItemPosition());
					streamData.setSubBitrate(mSubStreamBitrateSpinner.getSelectedItemPosition());
					// Fps is saved as the integer parsed from the option text, so each entry in
					// that array must parse as a number.
					streamData.setSubFps(Integer.valueOf(getFpsStr(mSubStreamFpsSpinner.getSelectedItemPosition())));
					streamData.setSubVideo(mSubStreamVideoSpinner.getSelectedItemPosition());
				}
			}
			
			if(!isContainCurSet) {
				saveCurrConfSubStreamData();
			}
			
			
			// The whole list goes to the device in one call; a result above 0 counts as success.
			if(mScDevice.setSubStreamParameter(mCurrEyeHomeDevice.getDvrId(), mConfSubStreamDatas) > 0) {
				Toast.makeText(this, R.string.save_substream_data_success, Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.save_substream_data_fail, Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	private void saveCurrConfSubStreamData() {
		// Writes the spinner values into the entry at the channel spinner's position, the same way
		// the copy loop does.
		int currPosition = mSubStreamChannelSpinner.getSelectedItemPosition();
		ConfSubStreamData streamData = mConfSubStreamDatas.get(currPosition);
		streamData.setSubAudio(mSubStreamAudioSpinner.getSelectedItemPosition());
		streamData.setSubBitrate(mSubStreamBitrateSpinner.getSelectedItemPosition());
		streamData.setSubFps(Integer.valueOf(getFpsStr(mSubStreamFpsSpinner.getSelectedItemPosition())));
		streamData.setSubVideo(mSubStreamVideoSpinner.getSelectedItemPosition());
	}
	
	@Override
	protected void onResume() {
		// Registers with the app-wide activity list on resume; onDestroy removes it.
		application.addActivity(this);
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result code 10001 replaces the copy list; the request code is not checked, and any
		// other result keeps the old list.
		if(resultCode == 10001) {
			mCopySelList = data.getIntegerArrayListExtra("sel_channels");
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	/**
	 * Holds the activity weakly so a queued message does not keep it alive; messages arriving
	 * after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfSubStreamActivity> mWeakReference;
		public ProcessHandler (ConfSubStreamActivity subStreamActivity) {
			mWeakReference = new WeakReference<ConfSubStreamActivity>(subStreamActivity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfSubStreamActivity subStreamActivity = mWeakReference.get();
			if(subStreamActivity == null) return;
			
			if(msg.what == 1104) {
				// A 0 from any failure path of initConfSubStreamData shows a failure toast.
				if(subStreamActivity.initConfSubStreamData() == 0 ) {
					Toast.makeText(subStreamActivity, R.string.get_substream_data_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
}
