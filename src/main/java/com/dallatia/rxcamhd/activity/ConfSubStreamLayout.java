/*
 * A settings panel for a device's sub-stream video settings: one spinner picks a channel, and four
 * more show and edit that channel's video, fps, bitrate and audio values. The host calls onResume
 * with a device name to fill the channel list, which queues a load of every channel's settings
 * from the device through an internal handler. Moving the channel spinner copies the stored record
 * into the four spinners. Save writes the spinners back into the records, for the channels chosen
 * in a copy list and for the current one, then sends the whole list to the device.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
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
import com.dallatia.rxcam.viewdata.ConfSubStreamData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class ConfSubStreamLayout extends LinearLayout {
	private final static String TAG = "ConfSubStreamLayout";
	private Spinner mSubStreamChannelSpinner;
	private Spinner mSubStreamVideoSpinner;
	private Spinner mSubStreamFpsSpinner;
	private Spinner mSubStreamBitrateSpinner;
	private Spinner mSubStreamAudioSpinner;

	private Button mSubStreamCopyBtn;
	private Button mSubStreamRefreshBtn;
	private Button mSubStreamSaveBtn;

	private Context mContext;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private DevicesManager mDevManager;
	/**
	 * Channel labels built in onResume; it is cleared and rebuilt on every call, so it always
	 * matches the current device's channel count.
	 */
	private List<String> mChannelsList = new ArrayList<String>();
	public SCDevice mScDevice;
	/**
	 * Handler made in initDevice that queues the settings load, so loading runs after the caller
	 * returns rather than inside the click or resume call.
	 */
	private Handler localHandler;

	/**
	 * One record per channel, indexed by channel spinner position; null until a load succeeds, and
	 * most actions check this before reading it.
	 */
	private ArrayList<ConfSubStreamData> mConfSubStreamDatas;
	/**
	 * Handler passed in by the host; it only receives the copy request sent by
	 * copySelSubStreamData.
	 */
	private Handler mHandler;

	/**
	 * Layout-inflation constructor; it inflates nothing and sets no fields, so only the other
	 * constructor gives a working panel.
	 */
	public ConfSubStreamLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ConfSubStreamLayout(Context context, Handler handler) {
		super(context, null);

		LayoutInflater.from(context).inflate(R.layout.conf_substream, this,
				true);

		mContext = context;
		mHandler = handler;

		// initDevice must run before initView and before onResume, since onResume reads
		// mDevManager and refreshView uses localHandler.
		initDevice();
		initView();
	}

	private void initDevice() {
		localHandler = new ProcessHandler(this);
		if (mDevManager == null){
			mDevManager = DevicesManager.getInstance(mContext);
		}
		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}

	private void initView() {
		mSubStreamChannelSpinner = (Spinner) findViewById(R.id.substream_channel_spinner);
		mSubStreamVideoSpinner = (Spinner) findViewById(R.id.substream_video_spinner);
		mSubStreamFpsSpinner = (Spinner) findViewById(R.id.substream_fps_spinner);
		mSubStreamBitrateSpinner = (Spinner) findViewById(R.id.substream_bitrate_spinner);
		mSubStreamAudioSpinner = (Spinner) findViewById(R.id.substream_audio_spinner);

		mSubStreamCopyBtn = (Button) findViewById(R.id.substream_copy_channels_info);
		mSubStreamRefreshBtn = (Button) findViewById(R.id.substream_ref_channels_info);
		mSubStreamSaveBtn = (Button) findViewById(R.id.substream_save_channels_info);

		// Choosing a channel loads its stored values into the other spinners; edits made to the
		// previous channel are not kept unless Save runs first.
		mSubStreamChannelSpinner
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						resetSubStreamInfo(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}

				});

		// The video and audio spinners share one string array, and their selected positions are
		// stored as-is in each record.
		String[] videoList = this.getResources().getStringArray(
				R.array.conf_use_arr_sel);
		ArrayAdapter<String> videoAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, videoList);
		videoAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamVideoSpinner.setAdapter(videoAdapter);
		mSubStreamVideoSpinner.setSelection(0);

		String[] fpsList = this.getResources().getStringArray(
				R.array.conf_fps_arr_sel);
		ArrayAdapter<String> fpsAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, fpsList);
		fpsAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamFpsSpinner.setAdapter(fpsAdapter);
		mSubStreamFpsSpinner.setSelection(0);

		String[] bitrateList = this.getResources().getStringArray(
				R.array.substream_bitrate_arr_sel);
		ArrayAdapter<String> bitrateAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, bitrateList);
		bitrateAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamBitrateSpinner.setAdapter(bitrateAdapter);
		mSubStreamBitrateSpinner.setSelection(0);

		String[] audioList = this.getResources().getStringArray(
				R.array.conf_use_arr_sel);
		ArrayAdapter<String> audioAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item, audioList);
		audioAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamAudioSpinner.setAdapter(audioAdapter);
		mSubStreamAudioSpinner.setSelection(0);

		mSubStreamCopyBtn.setOnClickListener(onClickListener);
		mSubStreamRefreshBtn.setOnClickListener(onClickListener);
		mSubStreamSaveBtn.setOnClickListener(onClickListener);

	}

	/**
	 * Handles all three buttons by view id: copy, refresh and save.
	 */
	OnClickListener onClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (v.getId() == R.id.substream_copy_channels_info) {
				copySelSubStreamData();
			} else if (v.getId() == R.id.substream_ref_channels_info) {
				refreshView();
			} else if (v.getId() == R.id.substream_save_channels_info) {
				saveSubStreamDatas();
			}
		}
	};

	/**
	 * Returns without change when no data is loaded or the position is past the list, as when the
	 * channel spinner is set before a load completes.
	 */
	private void resetSubStreamInfo(int position) {
		if (mConfSubStreamDatas == null || mConfSubStreamDatas.size() <= position){
			return;
		}
		ConfSubStreamData recordData = mConfSubStreamDatas.get(position);
		mSubStreamVideoSpinner.setSelection(recordData.getSubVideo());
		// Fps is stored as a number, not a position, so it is turned into text and looked up: a
		// stored 15 becomes "15" and selects the entry equal to "15".
		mSubStreamFpsSpinner.setSelection(getFpsIndex(recordData.getSubFps()
				+ ""));
		mSubStreamAudioSpinner.setSelection(recordData.getSubAudio());
		mSubStreamBitrateSpinner.setSelection(recordData.getSubBitrate());
	}

	private int getFpsIndex(String fpsStr) {
		String[] stringArray = getResources().getStringArray(
				R.array.conf_fps_arr_sel);
		if (stringArray != null) {
			int length = stringArray.length;
			for (int i = 0; i < length; i++) {
				if (fpsStr.equals(stringArray[i])) {
					return i;
				}
			}
		}
		// An fps value with no matching entry falls back to the first entry.
		return 0;
	}

	/**
	 * Inverse of getFpsIndex: it maps a spinner position back to the entry text, which callers
	 * parse as an integer.
	 */
	private String getFpsStr(int fpsIndex) {
		String[] stringArray = getResources().getStringArray(
				R.array.conf_fps_arr_sel);
		return stringArray[fpsIndex];
	}

	/**
	 * Static handler holding the layout only weakly, so a queued message does not keep a discarded
	 * panel alive.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfSubStreamLayout> mWeakReference;

		public ProcessHandler(ConfSubStreamLayout confSubStream) {
			mWeakReference = new WeakReference<ConfSubStreamLayout>(
					confSubStream);
		}

		@Override
		public void handleMessage(Message msg) {
			ConfSubStreamLayout layout = mWeakReference.get();
			if (layout == null) {
				return;
			}
			switch (msg.what) {
			// Matches the 0x450 message sent by refreshView; a result of 0 means the load failed
			// and shows a toast.
			case 1104:
				if (layout.initConfSubStreamData() == 0) {
					Toast.makeText(layout.mContext, R.string.get_substream_data_fail,
							Toast.LENGTH_SHORT).show();
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Returns 1 on success and 0 when the device object is missing, its init call returns a
	 * negative value, or it returns no data. Callers must have set mCurrEyeHomeDevice first.
	 */
	private int initConfSubStreamData() {
		int init = 0;
		if (mScDevice != null) {
			int ret_val = mScDevice.initSubStreamParameter(mCurrEyeHomeDevice
					.getDvrId());
			if (ret_val < 0) {
				return init;
			}
			mConfSubStreamDatas = mScDevice.getSubStreamParameter(
					mCurrEyeHomeDevice.getDvrId(), mCurrEyeHomeDevice.getChannelNum());
			if (mConfSubStreamDatas == null) {
				return init;
			}
			// The explicit reset fills the spinners for channel 0 without relying on the selection
			// listener.
			mSubStreamChannelSpinner.setSelection(0);
			resetSubStreamInfo(0);
			init = 1;
		}
		return init;
	}

	/**
	 * Channel positions chosen for copying, delivered through setResult; it stays null until then.
	 */
	private ArrayList<Integer> mCopySelList;

	/**
	 * Needs a logged-in device with at least one channel; arg2 carries the channel count, and obj
	 * carries the current copy list, which may be null.
	 */
	private void copySelSubStreamData() {
		if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()
				&& mCurrEyeHomeDevice.getChannelNum() > 0) {
			if (mHandler != null) {
				Message message = mHandler.obtainMessage();
				message.what = 0x38f;
				message.arg1 = 0;
				message.arg2 = mCurrEyeHomeDevice.getChannelNum();
				message.obj = mCopySelList;
				Bundle bundle = new Bundle();
				bundle.putInt("flag", R.string.conf_menu_substream);
				message.setData(bundle);
				mHandler.sendMessage(message);
			}
		} else {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/*
	 * <! Refresh Conf View!!
	 */
	private void refreshView() {
		// Queues a reload only when the device is logged in; the copy list is cleared in either
		// case, so a refresh drops any pending copy targets.
		if (mCurrEyeHomeDevice != null
				&& mCurrEyeHomeDevice.isLogined()){
			localHandler.sendEmptyMessage(0x450);
		} else {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		}
		if (mCopySelList != null && mCopySelList.size() > 0) {
			mCopySelList.clear();
		}
	}

	/*
	 * <! Save Conf to device!!
	 */
	private void saveSubStreamDatas() {
		// Set when the current channel is among the copy targets, so it is not written a second
		// time below.
		boolean contains = false;
		if (mCurrEyeHomeDevice != null
				&& mCurrEyeHomeDevice.isLogined()) {
			if (mConfSubStreamDatas == null) {
				Toast.makeText(mContext, R.string.save_substream_data_fail,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// Each listed channel receives the current spinner values. For example, with channel 0
			// shown and a list of [1, 2], channels 1 and 2 take those values, and channel 0 is
			// written after the loop.
			if (mCopySelList != null && mCopySelList.size() > 0) {
				int currSelChannel = mSubStreamChannelSpinner
						.getSelectedItemPosition();
				int size = mCopySelList.size();
				for (int i = 0; i < size; i++) {
					int index = mCopySelList.get(i);
					if (currSelChannel == index) {
						contains = true;
					}
					ConfSubStreamData subStreamData = mConfSubStreamDatas
							.get(index);
					subStreamData.setSubAudio(mSubStreamAudioSpinner
							.getSelectedItemPosition());
					subStreamData.setSubBitrate(mSubStreamBitrateSpinner
							.getSelectedItemPosition());
					subStreamData.setSubFps(Integer
							.valueOf(getFpsStr(mSubStreamFpsSpinner
									.getSelectedItemPosition())));
					subStreamData.setSubVideo(mSubStreamVideoSpinner
							.getSelectedItemPosition());
				}
			}
			if (!contains) {
				saveCurrConfSubStreamData();
			}
			// Every record is sent to the device, including channels that were not edited; a
			// result above 0 counts as success.
			int ret_val = mScDevice.setSubStreamParameter(
					mCurrEyeHomeDevice.getDvrId(), mConfSubStreamDatas);
			if (ret_val > 0) {
				Toast.makeText(mContext, R.string.save_substream_data_success,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(mContext, R.string.save_substream_data_fail,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			Toast.makeText(mContext, R.string.connect_fail, Toast.LENGTH_SHORT)
					.show();
		}
	}

	/**
	 * Writes the four spinner values into the record of the channel now shown; it needs
	 * mConfSubStreamDatas to be loaded.
	 */
	private void saveCurrConfSubStreamData() {
		int currSelChannel = mSubStreamChannelSpinner.getSelectedItemPosition();
		ConfSubStreamData subStreamData = mConfSubStreamDatas
				.get(currSelChannel);

		subStreamData.setSubAudio(mSubStreamAudioSpinner
				.getSelectedItemPosition());
		subStreamData.setSubBitrate(mSubStreamBitrateSpinner
				.getSelectedItemPosition());
		subStreamData.setSubFps(Integer.valueOf(getFpsStr(mSubStreamFpsSpinner
				.getSelectedItemPosition())));
		subStreamData.setSubVideo(mSubStreamVideoSpinner
				.getSelectedItemPosition());
	}


	/*
	 * <! ActivityAPI !!
	 */
    public void onResume(String devName) {
		// A null name keeps the device already chosen, so the call can rebuild the view for that
		// device.
		if (devName != null) {
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(devName);
		}
		/*
		 * refresh channels Info
		 */
		mChannelsList.clear();
        // Labels are numbered from 1, while spinner positions and record indexes start at 0.
        if (mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.getChannelNum() > 0) {
            String string = mContext.getString(R.string.conf_dev_channel_name_text);
            for (int i = 1; i <= mCurrEyeHomeDevice.getChannelNum(); i++) {
                mChannelsList.add(string+i);
            }
        }
        
		// With no device the channel count is 0 and the list is empty, so the channel spinner
		// shows nothing.
		int channelNum = mCurrEyeHomeDevice != null ? mCurrEyeHomeDevice
				.getChannelNum() : 0;
		ArrayAdapter<String> channelAdapter = new ArrayAdapter<String>(mContext,
				R.layout.custom_spinner_item,
				mChannelsList.toArray(new String[channelNum]));
		channelAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		mSubStreamChannelSpinner.setAdapter(channelAdapter);
		mSubStreamChannelSpinner.setSelection(0);
		// Starts the asynchronous load for the chosen device; the spinners keep their old or
		// default values until the queued message is handled.
		refreshView();

	}

	/**
	 * Only request code 10001 is accepted. The list is stored by reference and emptied by the next
	 * refresh.
	 */
	public void setResult(int requestCode, ArrayList<Integer> list) {
		if (requestCode == 10001) {
			mCopySelList = list;
		}
	}
	
	/*
	 * ActivityAPI !>
	 */
}
