/*
 * Shows and edits the main-stream settings of each channel of the current recorder device: frame
 * rate, bitrate and audio. onResume looks up the device by name, fills the channel spinner with
 * one label per channel, and posts message 1103 to the local ProcessHandler. That handler calls
 * initConfMainStreamData, which fetches the rows from SCDevice and fills the form. Picking another
 * channel reloads the three value spinners from that channel's row. Copy asks the owner, through
 * the Handler passed in, to choose target channels, and setResult stores them; Save writes the
 * form into the selected and chosen rows and sends the whole set to the device.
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
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.viewdata.ConfDVRStreamData;
import com.dallatia.rxcam.viewdata.ConfMainStreamData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfMainStreamLayout extends LinearLayout {

	private static final String TAG = "ConfMainStreamLayout";
	
	private Context mContext;
	private Handler mHandler;
	/**
	 * Labels shown in the channel spinner; rebuilt on every onResume.
	 */
	private List<String> mChannelsList = new ArrayList<String>();
	private DevicesManager mDevManager;
	/**
	 * Device chosen in onResume; null until a name resolves. Copy, refresh and save each check it
	 * and its login state before using it.
	 */
	private EyeHomeDevice mCurrEyeHomeDevice;
	public SCDevice mScDevice;
	/**
	 * Whole stream settings set fetched from the device; Save sends this object back.
	 */
	private ConfDVRStreamData mConfDVRStreamData;
	/**
	 * One row per channel, indexed by channel spinner position; null until a load succeeds.
	 */
	private ArrayList<ConfMainStreamData> mConfMainStreamDatas;
	/**
	 * Channel indexes chosen as copy targets, set by setResult and emptied on every refresh.
	 */
	private ArrayList<Integer> mCopySelList;
	
	private Spinner mMainStreamChannelSpinner;
	private Spinner mMainStreamFpsSpinner;
	private Spinner mMainStreamBitrateSpinner;
	private Spinner mMainStreamAudioSpinner;
	private Button mMainStreamCopyBtn;
	private Button mMainStreamRefreshBtn;
	private Button mMainStreamSaveBtn;
	
	/**
	 * Posts to itself, so loading runs later on the thread that built this view rather than inside
	 * onResume or the click.
	 */
	private Handler localHandler;
	
	public ConfMainStreamLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
	
	/**
	 * Only this constructor inflates the layout and sets the fields. initDevice runs before
	 * initView, and initView looks up children of the inflated layout. The handler passed in
	 * receives the copy-channel request.
	 */
	public ConfMainStreamLayout(Context context,Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_mainstream, this, true);
		mContext = context;
		mHandler = handler;
		initDevice();
		initView();
	}
	
	private void initDevice(){
		// The weak reference inside ProcessHandler lets this view be collected while messages are
		// still queued.
		localHandler = new ProcessHandler(ConfMainStreamLayout.this);
		if(mDevManager == null)
			mDevManager = DevicesManager.getInstance(mContext);
		if(mScDevice == null){
			mScDevice = SCDevice.getInstance();
		}
	}
	
	private void initView(){
		mMainStreamChannelSpinner = (Spinner)findViewById(R.id.mainstream_channel_spinner);
		mMainStreamFpsSpinner = (Spinner)findViewById(R.id.mainstream_fps_spinner);
		mMainStreamBitrateSpinner = (Spinner)findViewById(R.id.mainstream_bitrate_spinner);
		mMainStreamAudioSpinner = (Spinner)findViewById(R.id.mainstream_audio_spinner);
		mMainStreamCopyBtn = (Button)findViewById(R.id.mainstream_copy_channels_info);
		mMainStreamRefreshBtn = (Button)findViewById(R.id.mainstream_ref_channels_info);
		mMainStreamSaveBtn = (Button)findViewById(R.id.mainstream_save_channels_info);
		
		mMainStreamChannelSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				resetMainStreamInfo(position);				
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
					
			}
		});
		
		// getFpsIndex and getFpsStr map between these labels and numeric frame rates, so all three
		// must read conf_fps_arr_sel.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.conf_fps_arr_sel));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamFpsSpinner.setAdapter(adapter);
		mMainStreamFpsSpinner.setSelection(0);
		
		// Bitrate and audio spinner positions are stored directly as the bitrate and audio values,
		// in array order.
		ArrayAdapter<String> bitAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.substream_bitrate_arr_sel));
		bitAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamBitrateSpinner.setAdapter(bitAdapter);
		mMainStreamBitrateSpinner.setSelection(0);
		
		ArrayAdapter<String> ssAdapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item,
				getResources().getStringArray(R.array.conf_use_arr_sel));
		ssAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamAudioSpinner.setAdapter(ssAdapter);
		mMainStreamAudioSpinner.setSelection(0);
		
		mMainStreamCopyBtn.setOnClickListener(onClickListener);
		mMainStreamRefreshBtn.setOnClickListener(onClickListener);
		mMainStreamSaveBtn.setOnClickListener(onClickListener);
	}
	
	/**
	 * Returns early when nothing is loaded or the position is past the rows, so spinner events
	 * before a load leave the form alone. FPS is matched by text: a stored 25 becomes "25" and
	 * selects the entry with that label.
	 */
	private void resetMainStreamInfo(int position){
		if(mConfMainStreamDatas == null || mConfMainStreamDatas.size() <= position)
			return;
		ConfMainStreamData data = mConfMainStreamDatas.get(position);
		mMainStreamFpsSpinner.setSelection(getFpsIndex(String.valueOf(data.getMainFps())));
		mMainStreamAudioSpinner.setSelection(data.getMainAudio());
		mMainStreamBitrateSpinner.setSelection(data.getMainBitrate());
	}
	
	/**
	 * Linear search over the FPS labels; a frame rate with no matching label falls back to index 0
	 * instead of failing.
	 */
	private int getFpsIndex(String strFps){
		String[] titles = getResources().getStringArray(R.array.conf_fps_arr_sel);
		if(titles != null){
			int len = titles.length;
			for(int i=0; i<len; i++){
				if(strFps.equals(titles[i])){
					return i;
				}
			}
		}
		return 0;
	}
	
	/**
	 * Reverse of getFpsIndex. The index comes from the FPS spinner, which uses the same array, so
	 * it is in range.
	 */
	private String getFpsStr(int index){
		String[] titles = getResources().getStringArray(R.array.conf_fps_arr_sel);
		return titles[index];
	}
	
	/**
	 * Returns 1 on success and 0 on any failure, and ProcessHandler turns 0 into a toast.
	 * mCurrEyeHomeDevice must be set; refreshView checks it before posting the message.
	 */
	private int initConfMainStreamData(){
		if(mScDevice != null){
			// The device must prepare the parameters first; a negative result stops before the
			// fetch.
			int ret = mScDevice.initMainStreamParameter(mCurrEyeHomeDevice.getDvrId());
			if(ret < 0)
				return 0;
			mConfDVRStreamData = mScDevice.getMainStreamParameter(mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getChannelNum());
			mConfMainStreamDatas = mConfDVRStreamData != null ? mConfDVRStreamData.getMainStreamDatas() : null;
			if(mConfMainStreamDatas == null)
			    return 0;
			// resetMainStreamInfo is called directly because selecting an already selected
			// position fires no selection event, and the form would otherwise keep stale values.
			mMainStreamChannelSpinner.setSelection(0);
			resetMainStreamInfo(0);
			return 1;
		}
		return 0;
	}
	
	/**
	 * Needs a logged-in device with at least one channel. Sends message 911 to the owner with the
	 * channel range 0 to the channel count in arg1 and arg2, the current copy list (which may be
	 * null) as obj, and this page's menu string id under "flag".
	 */
	private void copySelMainStreamData(){
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined() || mCurrEyeHomeDevice.getChannelNum() <= 0){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if(mHandler != null){
			Message msg = mHandler.obtainMessage();
			msg.what = 911;
			msg.arg1 = 0;    // min_value
			msg.arg2 = mCurrEyeHomeDevice.getChannelNum();   	 // max_value
			msg.obj = mCopySelList;	// sel_chanel
			Bundle bundle = new Bundle();
			bundle.putInt("flag", R.string.conf_menu_mainstream);
			msg.setData(bundle);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * The reload is posted, not run inline. The copy list is emptied whether or not the device is
	 * connected, so an old selection never reaches the next save. Clearing changes the same list
	 * object that setResult stored.
	 */
	private void refreshView(){
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}else{
			localHandler.sendEmptyMessage(1103);
		}
		if(mCopySelList != null && mCopySelList.size() > 0){
			mCopySelList.clear();
		}
	}
	
	/**
	 * The on-screen values are written to every channel in the copy list. The selected channel is
	 * written separately only if it is not in that list, so it is never written twice. Every id in
	 * the copy list must be a valid index into mConfMainStreamDatas. The rows belong to
	 * mConfDVRStreamData, which is then sent to the device.
	 */
	private void saveMainStreamDatas(){
		if(mCurrEyeHomeDevice == null || !mCurrEyeHomeDevice.isLogined()){
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		if(mConfMainStreamDatas == null){
			Toast.makeText(mContext, R.string.save_mainstream_data_fail, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean bIsContainSelChannel = false;
		if(mCopySelList != null && mCopySelList.size() > 0){
			// Example: with copy list [0, 2] and channel 1 selected, rows 0 and 2 are updated here
			// and row 1 below. With channel 2 selected, row 2 is updated once here and the later
			// single save is skipped.
			int currChannelId = mMainStreamChannelSpinner.getSelectedItemPosition();
			int copyCount = mCopySelList.size();
			int channelId;
			for(int i=0; i<copyCount; i++){
				channelId = mCopySelList.get(i);
				if(currChannelId == channelId)
					bIsContainSelChannel = true;
				ConfMainStreamData data = mConfMainStreamDatas.get(channelId);
				data.setMainAudio(mMainStreamAudioSpinner.getSelectedItemPosition());
				data.setMainBitrate(mMainStreamBitrateSpinner.getSelectedItemPosition());
				// The selected label is parsed back to an integer frame rate, so each FPS label
				// must be numeric.
				data.setMainFps(Integer.valueOf(getFpsStr(mMainStreamFpsSpinner.getSelectedItemPosition())));
			}
		}
		if(!bIsContainSelChannel)
			saveCurrConfMainStreamData();
		// A positive return means the device accepted the settings; zero or a negative value shows
		// the failure toast.
		if(mScDevice.setMainStreamParameter(mCurrEyeHomeDevice.getDvrId(), mConfDVRStreamData) > 0){
			Toast.makeText(mContext, R.string.save_mainstream_data_success, Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(mContext, R.string.save_mainstream_data_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Writes the form into the selected channel's row only. It relies on the caller having checked
	 * that rows are loaded.
	 */
	private void saveCurrConfMainStreamData(){
		int channelId = mMainStreamChannelSpinner.getSelectedItemPosition();
		ConfMainStreamData data = mConfMainStreamDatas.get(channelId);
		data.setMainAudio(mMainStreamAudioSpinner.getSelectedItemPosition());
		data.setMainBitrate(mMainStreamBitrateSpinner.getSelectedItemPosition());
		data.setMainFps(Integer.valueOf(getFpsStr(mMainStreamFpsSpinner.getSelectedItemPosition())));
	}
	
	/**
	 * The three buttons share one listener, which tells them apart by view id.
	 */
	View.OnClickListener onClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(v.getId() == R.id.mainstream_copy_channels_info){
				copySelMainStreamData();
			}else if(v.getId() == R.id.mainstream_ref_channels_info){
				refreshView();
			}else if(v.getId() == R.id.mainstream_save_channels_info){
				saveMainStreamDatas();
			}
		}
	};
    
	/**
	 * Called by the owner when the page shows. A null name keeps the previous device. Labels are
	 * 1-based: 4 channels give the label text followed by 1 to 4, while spinner position 0 maps to
	 * row 0. With no device the spinner is emptied. The final refresh reloads the rows and clears
	 * any copy selection.
	 */
	public void onResume(String devName){
		if(devName != null){
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
		}
		mChannelsList.clear();
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0){
			String channelTxt = mContext.getString(R.string.conf_dev_channel_name_text);
			for(int i=1; i<=mCurrEyeHomeDevice.getChannelNum(); i++){
				mChannelsList.add(channelTxt + i);
			}
		}
		int size = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice.getChannelNum() : 0;
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext, R.layout.custom_spinner_item, mChannelsList.toArray(new String[size]));
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mMainStreamChannelSpinner.setAdapter(adapter);
		mMainStreamChannelSpinner.setSelection(0);
		refreshView();
	}
	
	/**
	 * Only request code 10001 is accepted. The list reference is stored, not a copy, so the clear
	 * in refreshView empties the caller's list too.
	 */
	public void setResult(int requestCode,ArrayList<Integer> selList){
		if(requestCode == 10001){
			mCopySelList = selList;
		}
	}
	
	/**
	 * Handles messages on the looper it was created on. It holds the view weakly and drops
	 * messages once the view is gone. Only 1103 is handled: it loads the rows and shows a toast on
	 * failure.
	 */
	static class ProcessHandler extends Handler {
		
		WeakReference<ConfMainStreamLayout> mWeakReference;
		
		public ProcessHandler(ConfMainStreamLayout fragment) {
			mWeakReference = new WeakReference<ConfMainStreamLayout>(fragment);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfMainStreamLayout confLayout = mWeakReference.get();
			if (confLayout == null){
				return;
			}
			switch(msg.what){
			case 1103:
				int ret = confLayout.initConfMainStreamData();
				if(ret == 0)
					Toast.makeText(confLayout.mContext, R.string.get_mainstream_data_fail, Toast.LENGTH_SHORT).show();
				break;
			}
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
}
