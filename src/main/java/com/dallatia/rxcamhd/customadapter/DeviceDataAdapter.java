/*
 * Lists the devices held by DevicesManager, one row each, showing the name, the address or DDNS id
 * with the channel count, and an online or offline icon. Each row's delete button opens a
 * PromptDialog wired to ProcessHandler. When the handler gets the confirm code, it stops push for
 * the device through PushRegisterIntentService and drops the row at once. A worker thread then
 * renames the device's pictures and videos in the database to a numbered placeholder, deletes the
 * device record, logs out, prunes saved live entries and removes the device from the manager.
 * refreshList reloads everything from the manager.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.owlhd.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.service.PushRegisterIntentService;
import com.dallatia.rxcamhd.customwigdet.PromptDialog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DeviceDataAdapter extends BaseAdapter {

	private static final String TAG = "DeviceDataAdapter";
	private Context mContext;
	/**
	 * A single holder field is shared by all rows; it only points to the holder of the row
	 * currently being bound.
	 */
	private ViewHolder mViewHolder;
	private List<EyeHomeDevice> mDevicesInfoList;

	private Handler mHandler;
	private DBhelper mDBhelper;
	private DevicesManager mDevicesManager;

	public DeviceDataAdapter(Context context) {
		this.mContext = context;
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(mContext);
		}
		if (mDBhelper == null) {
			mDBhelper = DBhelper.getInstance(mContext);
		}
		
		// loadDevicesInfo returns null when the manager gives no device array, and getCount treats
		// that as zero rows.
		this.mDevicesInfoList = loadDevicesInfo();
		mHandler = new ProcessHandler(DeviceDataAdapter.this);

	}

	@Override
	public int getCount() {
		if (mDevicesInfoList == null) {
			return 0;
		} else {
			return mDevicesInfoList.size();
		}
	}

	@Override
	public Object getItem(int position) {
		if (mDevicesInfoList == null) {
			return null;
		} else {
			return mDevicesInfoList.get(position);
		}
	}

	@Override
	public long getItemId(int position) {
		// Every row reports the id -1.
		return -1;
	}

	@Override
	public View getView(final int position, View view, ViewGroup group) {
		if (view == null) {
			mViewHolder = new ViewHolder();
			view = View.inflate(mContext, R.layout.device_item_info, null);
			mViewHolder.mItemImg = (ImageView) view.findViewById(R.id.item_img);
			mViewHolder.mTVItemName = (TextView) view.findViewById(R.id.item_device_name);
			mViewHolder.mTVItemInfo = (TextView) view.findViewById(R.id.item_info);
			mViewHolder.mIBItemDel = (ImageButton)view.findViewById(R.id.item_del);
			view.setTag(mViewHolder);
		} else {
			mViewHolder = (ViewHolder) view.getTag();
		}
		final EyeHomeDevice device = (EyeHomeDevice) getItem(position);
		mViewHolder.mTVItemName.setText(device.getDeviceName());
		String tvContent = null;
		// The row text reads as the localized IP label, then host:port and a comma, or the DDNS id
		// label, then the id and a comma, followed in both cases by the channel label and the
		// channel count.
		if (!device.isUseDDNSid()) {
			tvContent = mContext.getString(R.string.login_ip) + ":";
			tvContent += device.getDeviceIP() + ":" + device.getDevicePort() + ",";
			tvContent += mContext.getString(R.string.login_chnum) + ":";
			tvContent += device.getChannelNum();
		} else {
			tvContent = mContext.getString(R.string.login_ddns_id) + ":";
			tvContent += device.getDdnsid() + ",";
			tvContent += mContext.getString(R.string.login_chnum) + ":";
			tvContent += device.getChannelNum();
		}
		// The icon reflects whether the device is logged in at bind time.
		if (device.isLogined()) {
			mViewHolder.mItemImg.setImageResource(R.drawable.list_device);
		} else {
			mViewHolder.mItemImg.setImageResource(R.drawable.list_device_off);
		}
		mViewHolder.mTVItemInfo.setText(tvContent);
		mViewHolder.mIBItemDel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View clickedView) {
				// handleMessage acts on code 143 and reads the row position from arg1, so the
				// position and code handed to the dialog here must match what it expects.
				PromptDialog dialog = new PromptDialog(mContext, position,
						mHandler, R.string.delete, R.string.del_device_info,
						143);
				dialog.show();
			}
		});
		
		return view;
	}
	
	public void addDeviceInfo(EyeHomeDevice dev) {
		// The list is null when loading found no device array, so it is created on the first add;
		// callers need notifyDataSetChanged before the new row appears.
		if (mDevicesInfoList == null) {
			mDevicesInfoList = new ArrayList<EyeHomeDevice>();
		}
		mDevicesInfoList.add(dev);
	}

	private List<EyeHomeDevice> loadDevicesInfo() {
		EyeHomeDevice devices[] = null;
		List<EyeHomeDevice> list = new ArrayList<EyeHomeDevice>();
		devices = mDevicesManager.getAllDevices();
		if (devices == null) {
			return null;
		} else {
			for (int i = 0; i < devices.length; i++) {
				list.add(devices[i]);
			}
		}
		return list;

	}
	
	public void refreshList() {
		// Replaces the list wholesale from the manager, so rows added with addDeviceInfo stay only
		// if the manager also holds them.
		mDevicesInfoList = loadDevicesInfo();
		this.notifyDataSetChanged();
	}

	public class ViewHolder {
		public ImageView mItemImg;
		public TextView mTVItemName;
		public TextView mTVItemInfo;
		public ImageButton mIBItemDel;
	}
	
	static class ProcessHandler extends Handler {
		
		/**
		 * A weak reference lets the adapter be collected while messages are still queued for this
		 * handler.
		 */
		WeakReference<DeviceDataAdapter> mWeakReference;
		
		public ProcessHandler(DeviceDataAdapter adapter) {
			mWeakReference = new WeakReference<DeviceDataAdapter>(adapter);
		}

		@Override
		public void handleMessage(Message msg) {
			final DeviceDataAdapter mDeviceDataAdapter = mWeakReference.get();
			switch (msg.what) {
			// delete confirmed in the prompt dialog
			case 143:
				final EyeHomeDevice dev = (EyeHomeDevice) mDeviceDataAdapter
						.getItem(msg.arg1);
				// Push is turned off only for a device that has push in use and a real push id,
				// meaning not null, not empty and not the literal "null". The service receives the
				// id, name, push type and a delete flag.
				if (dev.getPushId()!= null && !dev.getPushId().equals("") && !dev.getPushId().equals("null") && dev.isUsedPush()) {
					Intent intent = new Intent(mDeviceDataAdapter.mContext, PushRegisterIntentService.class);
					intent.setAction("com.dallatia.intent.action.DISABLE_DEVICE_PUSH");
					Bundle bundle = new Bundle();
					bundle.putString("pushid", dev.getPushId());
					bundle.putString("devicename", dev.getDeviceName());
					bundle.putBoolean("del_flag", true);
					bundle.putInt("pushtype", dev.getPushType());
					intent.putExtras(bundle);
					mDeviceDataAdapter.mContext.startService(intent);
					dev.setUsedPush(false);
				}
				// Database and logout work runs on a worker thread, while the row is removed from
				// the list right away on the handler's thread without waiting for that work.
				new Thread(){
					@Override
					public void run() {
						mDeviceDataAdapter.delAndLogout(dev);				
						super.run();
					}			
				}.start();		
				mDeviceDataAdapter.mDevicesInfoList.remove(dev);
				mDeviceDataAdapter.notifyDataSetChanged();
				break;
			default:
				break;
			}
		}
		
	}
	
	/**
	 * if delete the device ,the pictures and video's device name will be changed on DB
	 * */
	private void delAndLogout(EyeHomeDevice dev) {
		if (mDBhelper != null) {
			SharedPreferences sp = mContext.getSharedPreferences("del_dvr_name_count", Context.MODE_PRIVATE);
			int count;
			// Locking on the class serializes the read, the increment and the synchronous commit,
			// so two deletions running at once in this process get different counter values.
			synchronized (DeviceDataAdapter.class) {
				count = sp.getInt("count", 0);
				SharedPreferences.Editor editor = sp.edit();
				count++;
				editor.putInt("count", count);
				editor.commit();
			}
			String countStr = String.valueOf(count);
			// Left-pads the count with zeros to eight digits, so 42 becomes 00000042; a longer
			// count is kept whole.
			for (int i=countStr.length(); i < 8; ++i) {
				countStr = "0" + countStr;
			}
			// The placeholder is the localized device_del_name text plus the padded count. Records
			// are renamed before delDevice runs, while the old name still identifies them.
			String delDvrName = mContext.getString(R.string.device_del_name) + countStr;
			//change the device name of the pictures , if the device was deleted
			mDBhelper.updataPictureName(delDvrName, dev.getDeviceName());
			//change the device name of videos, if the device was deleted
			mDBhelper.updataVideoName(delDvrName, dev.getDeviceName());
			
			//delete device info from db
			mDBhelper.delDevice(dev.getDeviceName());
		}	
		// Logout comes after the database cleanup and before the manager drops the device, and it
		// runs even when there is no DBhelper.
		mDevicesManager.deviceLogout(dev);
		deleteLiveStatus(dev.getDeviceName());
		mDevicesManager.deleteDevices(dev);	
			
	}
	
	private void deleteLiveStatus(String deviceName) {
		// The live list is one string of semicolon-separated entries. Every entry containing
		// deviceName anywhere is dropped, and the rest are joined again, each followed by a
		// semicolon. An empty stored string is left as it is.
		SharedPreferences prefer = mContext.getSharedPreferences("live", Context.MODE_PRIVATE);
		String content = prefer.getString("datalist", "");
		content = content.trim();
		String temp;
		if (!content.equalsIgnoreCase("")) {
			String[] strtemp = content.split(";");
			StringBuffer tempSb = new StringBuffer();
			int len = strtemp.length;
			for (int i=0; i<len;i++) {
				temp = strtemp[i];
				if (!temp.contains(deviceName)) {
					tempSb.append(temp);
					tempSb.append(";");
				}
			}
			SharedPreferences.Editor editor = prefer.edit();
			editor.putString("datalist", tempSb.toString());
			editor.commit();	
		}	
	}

}
