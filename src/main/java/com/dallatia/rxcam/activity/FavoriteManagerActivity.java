/*
 * Lets the user mark device channels as favorites in an expandable list, with one group per device
 * and channels as its children. onResume loads devices through DevicesManager and groups through
 * DBhelper.loadAllChannelInFavorite, then binds them to an ExpandableAdapter that is created once
 * and only refreshed afterwards. A timer posts message 608 every two seconds to redraw the list.
 * Messages 601 and 602 come through the handler that DevicesManager holds from onResume to onStop,
 * and they rebuild one device's channel children from the channelinfo table. Tapping a child of a
 * logged-in device toggles its checkbox and saves or deletes the favorite in the database.
 */
package com.dallatia.rxcam.activity;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ExpandableListView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customadapter.ExpandableAdapter;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.network.SCDevice;
import com.dallatia.rxcam.util.AppUtil;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class FavoriteManagerActivity extends AppBaseActivity {
    private static final String TAG = ChannelSetActivity.class.getSimpleName();
	
	public SCDevice scDevice; 
	
	private List<GroupInfo> groupList = new ArrayList<GroupInfo>(); //设备列表
	private ExpandableListView exListView = null;
	private ExpandableAdapter exAdapter = null;//Device Channel
	private int requestCode = -1;
	
	private Timer refreshConnStatusTimer;
	
	/*all devices from DB */
	private DevicesManager devManager = null;
	/**
	 * Loaded only on the first resume and passed to loadAllChannelInFavorite; later resumes reuse
	 * this same array.
	 */
	private EyeHomeDevice[] devices = null;
	
	private DBhelper dbhelper = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Starts fullscreen when opened in landscape; onConfigurationChanged switches the flag on
		// rotation.
		if (isOrientationLand())
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.remoteplayback);
		
		exListView = (ExpandableListView) this.findViewById(R.id.playbacklistview);
		initHeadListener();
		
		localHandler = new ProcessHandler(this);
		
		refreshConnStatusTimer = new Timer();
		// First tick after 500 ms, then every 2000 ms; the timer thread only posts 608, so the
		// adapter refresh runs on the main thread that created localHandler.
		refreshConnStatusTimer.scheduleAtFixedRate(new TimerTask() {
			public void run() {
				if (localHandler != null)
					localHandler.sendEmptyMessage(608);
			}
		}, 500, 2000);
	}

	/**
	 * Redraws the rows so that state changes appear; does nothing before onResume has created the
	 * adapter.
	 */
	private void changeState() {
		if (exAdapter != null)
			exAdapter.notifyDataSetChanged();
	}
	
	/** Handler */
	private Handler localHandler = null;
	/**
	 * Holds the activity only weakly so that queued messages do not keep a finished activity
	 * alive; messages arriving after it is collected are dropped.
	 */
	static class ProcessHandler extends Handler {
		WeakReference<FavoriteManagerActivity> mWeakReference;

		public ProcessHandler(FavoriteManagerActivity activity) {
			mWeakReference = new WeakReference<FavoriteManagerActivity>(activity);
		}

		public void handleMessage(final Message msg) {
			FavoriteManagerActivity activity = mWeakReference.get();
			if (activity == null) 
				return;

			switch (msg.what) {
			case 601:
			case 602:
				// msg.arg2 is taken as the DVR id of the device whose channels changed.
				activity.refreshDevicesData(msg.arg2);
				activity.exAdapter.notifyDataSetChanged(); 
				break;
				
			case 608:
				activity.changeState();
				break;
			}
		}
	}
	
	
	@Override
	protected void onResume() {
		application.addActivity(this);
		
		// Sets up the database path when ApplicationAttr has none or an empty one; this must
		// happen before initDevice obtains the database helper.
		if(ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")){
			AppUtil.initDBPath(this);
		}
			
		initDevice();
		selectChildEvent();
		
		// Clears and refills the same list object that was handed to the adapter, so
		// notifyDataSetChanged shows the reloaded groups.
		groupList.clear();
		List<GroupInfo> groupList_db = dbhelper.loadAllChannelInFavorite(devices);
		if(groupList_db != null && groupList_db.size() > 0){
			groupList.addAll(groupList_db);
		}
		
		// The adapter is created on the first resume only; later resumes just notify it.
		if (exAdapter == null){
			exAdapter = new ExpandableAdapter(this, groupList,true);
			exListView.setAdapter(exAdapter);
		}
		exAdapter.notifyDataSetChanged(); 
		
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		application.removeActivity(this);
		// Stops the timer so it posts no further 608 messages once the activity is gone.
		refreshConnStatusTimer.cancel();
		super.onDestroy();
		
		groupList.clear();
		exAdapter = null;
		exListView = null;
	}
	
	private void initDevice() {
		if(devManager == null) {
			devManager = DevicesManager.getInstance(this);
		}
		// Reattached on every resume because onStop sets the handler to null.
		devManager.setAddDevHandler(localHandler);
		
		if (scDevice == null) {
			scDevice = SCDevice.getInstance();
			scDevice.init();
		}
		
		if(dbhelper == null)
			dbhelper = DBhelper.getInstance(this);
		
		if(devices == null)
			devices = devManager.getAllDevices();
	}
	
	@Override
	protected void onStop() {
		// Detaches the handler while stopped so that device events no longer reach this activity.
		devManager.setAddDevHandler(null);
		super.onStop();
	}

	/** 头处理 */
	private void initHeadListener() {
		HeadLayout Head = (HeadLayout) this.findViewById(R.id.remoteplayback_head);
		Head.setTitle(R.string.undo, R.string.menu_channel_title, 0);
		Head.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				onBackPressed();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		finish();
	}
	
	/**
	 * Only groups whose name matches the device for dvrId change. If that device is logged in and
	 * its child count differs from its channel count, the children are rebuilt with flags read
	 * from channelinfo. If it is not logged in, they are emptied. A logged-in group whose count
	 * already matches is left as it is.
	 */
	private void refreshDevicesData(int dvrId) {//更新设备数据
		int groupCount = groupList.size();
		for (int i = 0; i < groupCount; i++) {
			GroupInfo group = groupList.get(i);
			EyeHomeDevice eyeHomeDevice = devManager.getEyeHomeDeviceByDvrID(dvrId);
			if (eyeHomeDevice != null && group.getDeviceName().equals(eyeHomeDevice.getDeviceName())) {
				if (eyeHomeDevice.isLogined()) {
					int cnt = eyeHomeDevice.getChannelNum();
					if (group.getListChilds().size() != cnt) {
						group.getListChilds().clear();
						
						// Reads every channelinfo row for this device once; the inner loop then
						// rescans these rows for each channel.
						Cursor cursor = dbhelper.getSqlDB().rawQuery("select devicename, chnum, favorite from channelinfo where devicename='" + 
								AppUtil.sqliteEscape(eyeHomeDevice.getDeviceName()) + "'", null);
						
						for (int j = 0; j < cnt; j++) {
							String chNo = String.valueOf(j + 1);
							// Pads labels to two digits: j = 0 gives "01", and j = 9 gives "10".
							if (j + 1 < 10)	chNo = "0" + String.valueOf(j + 1);
							String channel = getResources().getString(R.string.channel) + " " + chNo;
							
							// The child's channel is the zero-based j, and it is compared with the
							// chnum column below.
							ChildInfo child = new ChildInfo(eyeHomeDevice.getDeviceName(), channel, j, null);
							group.getListChilds().add(child);
		
							if (cursor != null && cursor.getCount() > 0) {
								while (cursor.moveToNext()) {
									String curDeviceName = cursor.getString(0);
									int curChannel = cursor.getInt(1);
									int curFavoriteFlag = cursor.getInt(2);
									if (child.getDeviceName().equals(curDeviceName) && child.getChannel() == curChannel) {
										child.setFavoriteFlag(curFavoriteFlag);
									}
								}
								// Rewinds to before the first row so that the next channel's
								// moveToNext scan starts again at row 0.
								cursor.moveToPosition(-1);
							}
						}
						cursor.close();
					}
				} else {// not logged in
					group.getListChilds().clear();
				}
			}
		}
	}
	
	private void selectChildEvent() {
		if (exListView != null) {
			exListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@SuppressWarnings("unchecked")
				public boolean onChildClick(ExpandableListView arg0, View childlayout, int groupPos, int childPos, long arg4) {
					GroupInfo groupInfo = (GroupInfo) exAdapter.getGroup(groupPos);
					EyeHomeDevice tempDevice = devManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
					
					// Handles only children of logged-in devices; returning false leaves other
					// clicks to the list's default handling.
					if (groupList.size() > 0 && tempDevice.isLogined()) {
						ChildInfo childInfo = (ChildInfo) groupInfo.getListChilds().get(childPos);
						CheckBox checkbox = (CheckBox) childlayout.findViewById(R.id.favorite_channel_check);
						
						// The checkbox's current state decides the action. A checked box deletes
						// the favorite and sets the flag to 0; an unchecked box saves it and sets
						// 1. The view and childInfo are updated along with the database so the row
						// is correct without a reload.
						if (checkbox.isChecked()) {
							dbhelper.deleteFavorite(childInfo.getDeviceName(), childInfo.getChannel());
							checkbox.setChecked(false);
							childInfo.setFavoriteFlag(0);
						} else {
							dbhelper.saveFavorite(childInfo.getDeviceName(), childInfo.getChannel());
							checkbox.setChecked(true);
							childInfo.setFavoriteFlag(1);
						}
						return true;
					}
					return false;
				}
			});
		}
	}
	
	private boolean isOrientationPort() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
	}
	
	private boolean isOrientationLand() {
		return this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Clears fullscreen in portrait and sets it in landscape, matching onCreate.
		if(isOrientationPort()) {
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		if(isOrientationLand()) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onConfigurationChanged(newConfig);
	}
}
