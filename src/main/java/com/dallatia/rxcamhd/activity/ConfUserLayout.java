/*
 * Lists the users of one device and opens the edit page for a user when it is tapped.
 * onResume(name) finds the device and, if it is logged in, posts a message to a local handler that
 * fetches the user list through SCDevice and binds or refreshes the adapter. A tap sends the outer
 * handler a message whose bundle holds the position, the device name, the channel count and the
 * whole user list, and the edit layout reads that bundle.
 */
package com.dallatia.rxcamhd.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ConfUserData;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ConfUserLayout extends LinearLayout {

	private static final String TAG="ConfUserLayout";

	private Handler mHandler;

	private ListView mUserListView;
	private UserAdapter mUserAdapter;
	private EyeHomeDevice mCurrEyeHomeDevice;
	private ArrayList<ConfUserData> mConfUserDatas;
	private Context mContext;
	private DevicesManager mDevManager;
	public SCDevice mScDevice;
	/**
	 * Runs the deferred fetch. It holds only a weak reference to this layout, so a queued message
	 * does not keep the view alive.
	 */
	private Handler localHandler;

	public ConfUserLayout(Context context, Handler handler) {
		super(context, null);
		LayoutInflater.from(context).inflate(R.layout.conf_user, this, true);
		mContext = context;
		mHandler = handler;

		initDevice();
		initView();
	}

	/**
	 * Builds nothing and sets no fields, so only the (Context, Handler) constructor gives a
	 * working list.
	 */
	public ConfUserLayout(Context context, AttributeSet attr) {
		super(context, attr);
	}

	private void initView() {
		mUserListView = (ListView) findViewById(R.id.conf_user_list);
		mUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if (mHandler != null) {
					Message msg = mHandler.obtainMessage();
					// opens the user edit page
					msg.what = 918;
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putString("devicename", mCurrEyeHomeDevice.getDeviceName());
					bundle.putInt("channel_num", mCurrEyeHomeDevice.getChannelNum());
					// The whole list goes into the bundle, so the edit page works on its own
					// deserialized copy and needs no second fetch.
					bundle.putSerializable("user_list", mConfUserDatas);
					msg.setData(bundle);
					mHandler.sendMessage(msg);
				}
			}

		});
	}

	private void initDevice(){
		// Created with no looper argument, so it uses the looper of the thread that builds this
		// layout.
		localHandler = new ProcessHandler(this);
		
		if (mDevManager == null) {
			mDevManager = DevicesManager.getInstance(mContext);
		}

		if (mScDevice == null) {
			mScDevice = SCDevice.getInstance();
		}
	}
	 
	/**
	 * If the device is missing or not logged in, a connection-failure toast is shown and the list
	 * keeps its old contents.
	 */
	private void refreshView() {
		if(mCurrEyeHomeDevice != null && mCurrEyeHomeDevice.isLogined()){
			// defer loading the user data to the local handler
			localHandler.sendEmptyMessage(1108);
		}
		else{
			Toast.makeText(mContext, R.string.connect_fail,
					Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Returns 0 if the device call fails or gives a null list, which the handler turns into a
	 * toast. The adapter is created on the first success and told to redraw after that, and it
	 * reads mConfUserDatas directly.
	 */
	private int initConfUserDatas(){
		if(mScDevice!=null){
			if(mScDevice.initUserParameter(mCurrEyeHomeDevice.getDvrId())<0){
				return 0;
			}
			int dvrId=mCurrEyeHomeDevice.getDvrId();
			mConfUserDatas=mScDevice.getUserParameter(dvrId);
			if(mConfUserDatas==null){
				return 0;
			}
			if(mUserAdapter==null){
				mUserAdapter = new UserAdapter(mContext);
				mUserListView.setAdapter(mUserAdapter);
			}else{
				mUserAdapter.notifyDataSetChanged();
			}
			
		}
		
		return 1;
	}
	/**
	 * A null name keeps the device found earlier.
	 */
	public void onResume(String name) {
		if(name!=null){
			mCurrEyeHomeDevice = mDevManager.getEyeHomeDeviceByDevName(name);
		}
		refreshView();
	}

	class UserAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public UserAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			if (mConfUserDatas == null) {
				return 0;
			}
			return mConfUserDatas.size();
		}

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * Returns the position itself instead of the user; rows are looked up by index in
		 * mConfUserDatas.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Reuses the recycled row and its holder when there is one, and inflates a new row only
		 * when convertView is null.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.user_listview_item,
						null);
				holder = new ViewHolder();
				holder.userNameText = (TextView) convertView
						.findViewById(R.id.user_listview_name_text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			ConfUserData user = mConfUserDatas.get(position);
			String userName = AppUtil.byteToUTF8Str(user.getUserName());
			holder.userNameText.setText(userName);
			return convertView;
		}

		class ViewHolder {
			TextView userNameText;
		}

	}
	
	static class ProcessHandler extends Handler{
		WeakReference<ConfUserLayout> mWeakReference;
		public ProcessHandler(ConfUserLayout layout) {
			mWeakReference=new WeakReference<ConfUserLayout>(layout);
		}
		
		@Override
		public void handleMessage(android.os.Message msg) {
			ConfUserLayout userLayout=mWeakReference.get();
			if(userLayout==null){
				return;
			}
			// 1108 is the only message handled; any other is ignored, and nothing happens if the
			// layout has already been collected.
			if(msg.what==1108){
				if (userLayout.initConfUserDatas() == 0) {
					Toast.makeText(userLayout.mContext, R.string.get_user_data_fail,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		
	}
}
