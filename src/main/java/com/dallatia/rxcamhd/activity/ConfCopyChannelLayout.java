/*
 * Lets the user tick a set of channels or weekdays and hands the chosen zero-based positions to
 * the owning handler. onResume fills the row labels and seeds a fresh selection list. After that,
 * row clicks, row checkboxes and the select-all row all edit that one list, and each change
 * refreshes the adapter so the checkboxes follow it. doCopyAction then posts the list with codes
 * for the mode and flag. Clicks before onResume would meet a null selection list, so onResume must
 * run first.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.owlhd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ConfCopyChannelLayout extends LinearLayout {

    private static final String TAG = "ConfCopyChannelLayout";
    private Context mContext;
    private Handler mHandler;

    private ChannelAdapter mChannelAdapter = null;
    private ListView mChannelsListView = null;
    private LinearLayout mConfAllLinearLayout = null;
    private List<String> mChannelsList = new ArrayList<>();
    /**
     * The add paths here check contains first, so they add no duplicates, and selAllChannels
     * relies on that when it compares size with mChannelNum.
     */
    private ArrayList<Integer> mSelChannelsList;
    private int mChannelNum;
    private int mType = 0;//0：选通道，1：选星期几
    /**
     * Caller-supplied value, returned unchanged in arg2 of the copy message and by getmFlag.
     */
    private int mFlag;
    
    public ConfCopyChannelLayout(Context context,AttributeSet attr) {
    	super(context, attr);
    }

    public ConfCopyChannelLayout(Context context, Handler handler) {
        super(context, null);
        LayoutInflater.from(context).inflate(R.layout.conf_copy_channel_view, this, true);
        mContext = context;
        mHandler = handler;

        mConfAllLinearLayout = (LinearLayout) findViewById(R.id.conf_all_channel_layout);
        mChannelsListView = (ListView) findViewById(R.id.conf_copy_channel_listview);
        
        mConfAllLinearLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selAllChannels();
            }
        });

        mChannelAdapter = new ChannelAdapter(mContext);
        mChannelsListView.setAdapter(mChannelAdapter);
        mChannelsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
                // contains autoboxes pos, and remove is given an Integer so it removes that value
                // rather than the element at index pos.
                if (!mSelChannelsList.contains(pos)) {
                    mSelChannelsList.add(Integer.valueOf(pos));
                } else {
                    if (mSelChannelsList.contains(pos)) {
                        mSelChannelsList.remove(Integer.valueOf(pos));
                    }
                }
                mChannelAdapter.notifyDataSetChanged();
            }
        });
    }

    public void onResume(int type, int chn_num, int flag, ArrayList<Integer> sel_channels) {
        // A new list each time, so a list sent earlier by doCopyAction is no longer edited by this
        // view.
        mSelChannelsList = new ArrayList<Integer>();
        this.mType = type;
        this.mFlag = flag;
        if (mType == 0) {
            mChannelNum = chn_num;
            mChannelsList.clear();
            String channelNameStr = mContext.getString(R.string.conf_dev_channel_name_text);
            // Labels count from 1 while selections store positions from 0: with chn_num 4 the rows
            // read name1 to name4, and ticking the second row stores 1.
            for (int i = 1; i <= mChannelNum; i++) {
                mChannelsList.add(channelNameStr + i);
            }
            if (sel_channels != null) {
                mSelChannelsList.addAll(sel_channels);
            }
        } else {
            mChannelNum = 7;
            mChannelsList.clear();
            // mChannelNum is fixed at 7 whatever the array length, so select-all assumes seven
            // weekday rows.
            mChannelsList.addAll(Arrays.asList(getResources().getStringArray(R.array.schedule_week_arr_sel)));
            if (sel_channels != null) {
                mSelChannelsList.addAll(sel_channels);
            }
        }
        mChannelAdapter.notifyDataSetChanged();
    }


    public void doCopyAction() {
        if (mHandler != null) {
        	Message msg = mHandler.obtainMessage();
            msg.what = 912;
            if (mType == 0) {
            	msg.arg1 = 10001;
            } else {
            	msg.arg1 = 10002;
            }
            msg.arg2 = mFlag;
            // The live selection list is sent rather than a snapshot, so clicks made before the
            // next onResume change what the receiver holds.
            msg.obj = mSelChannelsList;
            mHandler.sendMessage(msg);
        }
    }

    private void selAllChannels() {
        // Toggles: when every row is selected it clears, otherwise it selects all; with 4 channels
        // and 2 ticked this gives [0,1,2,3], and a second press empties the list.
        if (mSelChannelsList.size() == mChannelNum) {
            mSelChannelsList.clear();
        } else {
            mSelChannelsList.clear();
            for (int i = 0; i < mChannelNum; i++) {
                mSelChannelsList.add(Integer.valueOf(i));
            }
        }
        mChannelAdapter.notifyDataSetChanged();
    }

    class ChannelAdapter extends BaseAdapter {
        private Context mContext;
        private LayoutInflater mInflater;

        public ChannelAdapter(Context context) {
            this.mContext = context;
            this.mInflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return mChannelsList.size();
        }

        @Override
        public Object getItem(int i) {
            // Items are identified by position only; the label lives in mChannelsList.
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int pos, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (view == null) {
                view = mInflater.inflate(R.layout.conf_channel_item, null);
                holder = new ViewHolder();
                holder.channelNameTextView = (TextView) view.findViewById(R.id.conf_live_channel_name);
                holder.channelCheckBox = (CheckBox) view.findViewById(R.id.conf_live_channel_checkbox);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }
            holder.channelNameTextView.setText(mChannelsList.get(pos));
            // The listener is attached before setChecked, so on a recycled row the state change
            // reaches the listener bound to the current pos, and since setChecked matches the list
            // it adds or removes nothing; the other order would let the previous row's listener
            // fire and change that row's selection.
            holder.channelCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isCheck) {
                    if (isCheck) {
                        if (!mSelChannelsList.contains(pos)) {
                            mSelChannelsList.add(Integer.valueOf(pos));
                        }
                    } else {
                        if (mSelChannelsList.contains(pos)) {
                            mSelChannelsList.remove(Integer.valueOf(pos));
                        }
                    }
                }
            });
            holder.channelCheckBox.setChecked(mSelChannelsList.contains(pos));
            return view;
        }

        class ViewHolder {
            TextView channelNameTextView;
            CheckBox channelCheckBox;
        }
    }

    public int getmFlag() {
        return mFlag;
    }
}
