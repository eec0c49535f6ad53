/*
 * Lets the user tick a subset of channels or weekdays and returns the chosen zero-based positions.
 * onCreate builds the labels and the preselection from the intent. Row clicks, the row checkboxes
 * and the select-all row all edit mSelChannelsList. The header save button returns that list with
 * result code 10001 for channels or 10002 for weekdays. The undo button finishes without setting a
 * result.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfCopyChannelActivity extends AppBaseActivity {
	
	private static final String TAG = "ConfCopyChannelActivity";
	
	/**
	 * Read from "sel_type": 0 chooses channels, and any other value chooses weekdays.
	 */
	private int mType = 0;//0:channels;1:week
	/**
	 * Row count that select-all compares against; set to 7 for weekdays.
	 */
	private int mChannelNum;
	
	private ChannelAdapter mChannelAdapter = null;
	
	private ListView mChannelsListView = null;

	private LinearLayout mConfAllLinearLayout = null;

	private List<String> mChannelsList = new ArrayList<String>();
	
	/**
	 * Selected zero-based row positions, returned as the result.
	 */
	private ArrayList<Integer> mSelChannelsList = new ArrayList<Integer>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_copy_channel_view);
		
		mConfAllLinearLayout = (LinearLayout) findViewById(R.id.conf_all_channel_layout);
		mChannelsListView = (ListView) findViewById(R.id.conf_copy_channel_listview);
		
		Intent intent = getIntent();
		if (intent != null) {
			mType = intent.getIntExtra("sel_type", 0);
			if (mType == 0) {
				mChannelNum = intent.getIntExtra("channel_num", 0);
				mChannelsList.clear();
				String ch = getString(R.string.conf_dev_channel_name_text);
				String channelName = "";
				// Labels are 1-based while positions are 0-based. For example, channel_num 3 gives
				// labels ch1, ch2, ch3 at positions 0, 1, 2.
				for (int i = 1; i <= mChannelNum; i++) {
					channelName = ch + i;
					mChannelsList.add(channelName);
				}
				
				mSelChannelsList.clear();
				ArrayList<Integer> selChannels = intent.getIntegerArrayListExtra("sel_channels");
				if (selChannels != null) {
					mSelChannelsList.addAll(selChannels);
				}
			} else {
				mChannelNum = 7;
				mChannelsList.clear();
				String[] weekArray = getResources().getStringArray(R.array.schedule_week_arr_sel);
				mChannelsList.addAll(Arrays.asList(weekArray));
				mSelChannelsList.clear();
				ArrayList<Integer> selChannels = intent.getIntegerArrayListExtra("sel_week");
				if (selChannels != null) {
					mSelChannelsList.addAll(selChannels);
				}
			}
		}
		
		mConfAllLinearLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				selAllChannels();
			}
		});
		
		mChannelAdapter = new ChannelAdapter(this);
		mChannelsListView.setAdapter(mChannelAdapter);
		
		mChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Toggles the tapped position and redraws, so its checkbox follows.
				if (!mSelChannelsList.contains(position)) {
					
					mSelChannelsList.add(position);
					
				} else if (mSelChannelsList.contains(position)) {
					
					// Cast to Integer so that remove deletes this value rather than the element at
					// that index.
					mSelChannelsList.remove((Integer)position);
				}
				
				mChannelAdapter.notifyDataSetChanged();
			}
		});
		
		setHeadListener();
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

	private void setHeadListener()
	{
		final HeadLayout head = (HeadLayout)findViewById(R.id.conf_copy_channel_head); 
		head.setTitle(R.string.undo, R.string.menu_copy_title, R.string.save);
		head.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ConfCopyChannelActivity.this.finish();
			}
		});
		
		head.next_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				doCopyAction();
			}
		});
	}

	private void doCopyAction() {
		
		Intent intent = new Intent();
		// The extra key and result code follow the mode, so the caller can tell which list it
		// received.
		if (mType == 0) {
			intent.putIntegerArrayListExtra("sel_channels", mSelChannelsList);
			ConfCopyChannelActivity.this.setResult(10001, intent);
		} else {
			intent.putIntegerArrayListExtra("sel_week", mSelChannelsList);
			ConfCopyChannelActivity.this.setResult(10002, intent);
		}
		ConfCopyChannelActivity.this.finish();
	}

	private void selAllChannels() {
		
		// Works as a toggle. With 4 channels and 2 selected, one tap selects positions 0..3, and a
		// second tap clears them all.
		if (mSelChannelsList.size() == mChannelNum) {
			mSelChannelsList.clear();
		} else {
			mSelChannelsList.clear();
			
			for (int i = 0; i < mChannelNum; i++) {
				mSelChannelsList.add(i);
			}
		}
		
		mChannelAdapter.notifyDataSetChanged();
	}
	
	class ChannelAdapter extends BaseAdapter {

		private Context mContext = null;

		private LayoutInflater mInflater = null;
		
		public ChannelAdapter(Context context) {

			this.mContext = context;
			this.mInflater = LayoutInflater.from(mContext);
		}
		
		@Override
		public int getCount() {
			return mChannelsList.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			
			ViewHolder conViewHolder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.conf_channel_item, null);
				conViewHolder =  new ViewHolder();
				conViewHolder.channelNameTextView = 
						(TextView) convertView.findViewById(R.id.conf_live_channel_name);
				conViewHolder.channelCheckBox = 
						(CheckBox) convertView.findViewById(R.id.conf_live_channel_checkbox);
				convertView.setTag(conViewHolder);
			} else {
				conViewHolder = (ViewHolder) convertView.getTag();
			}
			
			conViewHolder.channelNameTextView.setText(mChannelsList.get(pos));
			
			// The listener is attached before setChecked. On a recycled row, setChecked then fires
			// the listener bound to the current pos rather than the one left over from the row's
			// previous position.
			conViewHolder.channelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						// The contains checks keep the list free of duplicates when setChecked
						// repeats an existing state.
						if (!mSelChannelsList.contains(pos)) {
							
							mSelChannelsList.add(pos);
						}
					} else {
						if (mSelChannelsList.contains(pos)) {
							
							mSelChannelsList.remove((Integer)pos);
						}
					}
				}
			});
			
			if (mSelChannelsList.contains(pos)) {
				conViewHolder.channelCheckBox.setChecked(true);
			} else {
				conViewHolder.channelCheckBox.setChecked(false);
			}
			
			return convertView;
		}
		
		class ViewHolder {
			TextView channelNameTextView;
			CheckBox channelCheckBox; 
		}
	}
}
