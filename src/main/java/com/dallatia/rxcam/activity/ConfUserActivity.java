/*
 * Lists the user accounts of the device named by the "devicename" extra and opens
 * ConfUserEditActivity for a tapped entry. Each onResume calls refreshView, which posts message
 * 1108 to ProcessHandler. The handler calls initConfUserDatas, which fetches the user list from
 * SCDevice and either attaches UserAdapter or tells it the data changed. UserAdapter reads
 * mConfUserDatas directly, so replacing that list and notifying is enough to redraw, and returning
 * from the edit screen shows a freshly fetched list.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConfUserActivity extends AppBaseActivity {

	private static final String TAG = "ConfUserActivity";
	private ListView mUserListView;
	private UserAdapter mUserAdapter;
	
	private Handler mHandler;
	public SCDevice mScDevice;
	private DevicesManager mDevManager;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private ArrayList<ConfUserData>  mConfUserDatas;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.conf_user);
		
		initView();
		// initView can run before the device is resolved because the item listener reads it only
		// when an item is tapped.
		initDevice();
		setHeadListener();
	}
	
	private void initView() {
		mUserListView = (ListView)findViewById(R.id.conf_user_list);
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				Intent intent = new Intent();
	    		Bundle bundle = new Bundle();
	    		bundle.putInt("position", position);
	    		// The edit screen gets the whole user list and the tapped position, plus the
	    		// device name and channel count.
	    		bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
	    		bundle.putInt("channel_num", mCurrEyeHomeDevice.getChannelNum());
	    		bundle.putSerializable("user_list", mConfUserDatas);
	    		intent.putExtras(bundle);
	    		intent.setClass(ConfUserActivity.this, ConfUserEditActivity.class);
	    		startActivity(intent);
			}
		});
	}
	
	private void initDevice() {
		mHandler = new ProcessHandler(this);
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
	
	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout)findViewById(R.id.conf_user_head);
		headLayout.setTitle(R.string.undo, R.string.conf_menu_user, 0);
		headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private void refreshView() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()) {
			// The fetch is deferred to the handler, so it runs after onResume returns.
			mHandler.sendEmptyMessage(1108);
		} else {
			Toast.makeText(this, R.string.connect_fail, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Returns 0 when initialisation is negative or no list comes back, and 1 otherwise, including
	 * when SCDevice is null and nothing is loaded. It reads mCurrEyeHomeDevice unchecked, relying
	 * on refreshView's check.
	 */
	private int initConfUserDatas() {
		if(mScDevice != null) {
			if(mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId()) < 0) return 0;
			int dvrId = mCurrEyeHomeDevice.getDvrId();
			mConfUserDatas = mScDevice.getUserParameter(dvrId);
			if(mConfUserDatas == null) return 0;
			
			// The adapter is created on the first successful fetch; later fetches only notify it.
			if(mUserAdapter == null) {
				mUserAdapter = new UserAdapter(this);
				mUserListView.setAdapter(mUserAdapter);
			} else {
				mUserAdapter.notifyDataSetChanged();
			}
		}
		
		return 1;
	}
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		// Refetches on every resume, including the first one after onCreate.
		refreshView();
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
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
	class UserAdapter extends BaseAdapter{
		private LayoutInflater mInflater;
		
		public UserAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
        public int getCount() {
			// Empty until the first fetch.
			if(mConfUserDatas == null) return 0;
            return mConfUserDatas.size();
        }
		
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}
		
		@Override
        public Object getItem(int position) {
            // Returns the position itself, not the user entry.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
        	ViewHolder currViewHolder;
        	// Reuses the recycled row and its holder, inflating a new row only when none is given.
        	if(convertView == null) {
        		convertView = mInflater.inflate(R.layout.user_listview_item, null);
        		currViewHolder = new ViewHolder();
        		currViewHolder.userNameText = (TextView)convertView.findViewById(R.id.user_listview_name_text);
        		convertView.setTag(currViewHolder);
        	} else {
        		currViewHolder = (ViewHolder)convertView.getTag();
        	}
        	
        	ConfUserData userData = mConfUserDatas.get(position);
        	// User names are held as bytes and converted to a string for display.
        	currViewHolder.userNameText.setText(AppUtil.byteToUTF8Str(userData.getUserName()));
        	
        	return convertView;
        }
        
        class ViewHolder{
        	TextView userNameText;
        }
	}
	
	/**
	 * Holds the activity weakly so a queued message does not keep it alive; messages arriving
	 * after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<ConfUserActivity> mWeakReference;
		public ProcessHandler (ConfUserActivity activity) {
			mWeakReference = new WeakReference<ConfUserActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			ConfUserActivity userActivity = mWeakReference.get();
			if(userActivity == null) return;
			
			if(msg.what == 1108) {
				if(userActivity.initConfUserDatas() == 0) {
					Toast.makeText(userActivity, R.string.get_user_data_fail, Toast.LENGTH_SHORT).show();
				}
			}
		};
	}
	
}
