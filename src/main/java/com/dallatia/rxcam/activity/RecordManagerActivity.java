/*
 * Lists each device that has recorded videos, with its video count and its address, and opens that
 * device's video list when a row is tapped. Every onResume rebuilds a set of parallel arrays from
 * the database through recordsDevices. The inner adapter reads those same arrays by row position,
 * so all of them must keep the same length and order. The tapped row's device name is passed to
 * RecordVideosActivity under the key "devicename". If no devices are found after the list has been
 * shown, the screen closes.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.util.AppUtil;

public class RecordManagerActivity extends AppBaseActivity{
	private static final String TAG = "RecordManagerActivity";
	/**
	 * Device names in row order; null when there are no recorded devices, no database, or the
	 * query failed, and the adapter then reports zero rows.
	 */
	private String[] videosLocation = null;
	/**
	 * These arrays are indexed like videosLocation; recordsDevices replaces them with arrays sized
	 * to the device count before any adapter reads them.
	 */
	private String[] videoDDNSName = new String[32];
	private String[] videoIPAddress = new String[32];
	private int[] videoPorts = new int[32];
	private int[] videosCount = new int[32];
	private VideoInfoAdapter videoInfoAdapter = null;
	private ListView listView = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.recordmanager);
		setHeadListener();
		
		listView = (ListView) findViewById(R.id.recordmainlistview);
		// The row position indexes videosLocation directly, because the adapter lays out rows in
		// array order.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
				bundle.putString("devicename", videosLocation[position]);
				intent.setClass(RecordManagerActivity.this, RecordVideosActivity.class);
				intent.putExtras(bundle);   
				startActivity(intent);
			}			
		});
	}
	
	private void setHeadListener() {
		HeadLayout headLayout = (HeadLayout) findViewById(R.id.remoteplayback_head);
		headLayout.setTitle(R.string.undo, R.string.menu_record_title, 0);
		headLayout.undo_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * Groups the videos table by device name, then runs a count query and a dvr_usr lookup for
	 * each name. It returns null when there is no database, no rows, or any exception. For
	 * example, with three videos for "A" and one for "B", it returns ["A","B"] with videosCount
	 * [3,1].
	 */
	private String[] recordsDevices() {
		SQLiteDatabase db = DBhelper.getInstance(RecordManagerActivity.this).getSqlDB();
		if(db == null) {
			return null;
		}
		Cursor cursor = null;
		Cursor cursor2 = null;
		Cursor cursor3 = null;
		try {
			String condition = "select devicename from videos group by devicename";
			cursor =  db.rawQuery(condition, null);
			if(cursor == null) {
				return null;
			}
			if(cursor.getCount() == 0) {
				cursor.close();
				return null;
			}
			String[] deviceNames = new String[cursor.getCount()];
			// Resizing all arrays here keeps them aligned with deviceNames. A device with no
			// dvr_usr row is left with a null IP and port 0.
			videoDDNSName = new String[deviceNames.length];
			videoIPAddress = new String[deviceNames.length];
			videoPorts = new int[deviceNames.length];
			videosCount = new int[deviceNames.length];
			int devicenameColumn = cursor.getColumnIndex("devicename");
			int videoCount = 0;
			for(int i = 0; i < deviceNames.length; i ++) {
				if(cursor.moveToNext()) {
					deviceNames[i] = cursor.getString(devicenameColumn);
					String condition1 = "select count(*) from videos where devicename='"
						+ AppUtil.sqliteEscape(deviceNames[i]) +"'";
					cursor2 = db.rawQuery(condition1, null);
					if(cursor2 != null && cursor2.getCount() > 0) {
						cursor2.moveToNext();
						videoCount = cursor2.getInt(0);
						// A zero count leaves the newly allocated slot at its default of 0.
						if(videoCount > 0) {
							videosCount[i] = videoCount;
						}
					} else {
						videosCount[i] = 0;
					}
					if(cursor2 != null) {
						cursor2.close();
					}
					
					String condition2 = "select deviceip, deviceport, ddnsid, useddnsid from dvr_usr where devicename='"
						+ AppUtil.sqliteEscape(deviceNames[i]) + "'";
					cursor3 = db.rawQuery(condition2, null);
					if(cursor3 != null && cursor3.getCount() > 0) {
						cursor3.moveToNext();
						// use the DDNS id only when the device is set to connect through it
						if(cursor3.getInt(3) == 1) {
							videoDDNSName[i] = cursor3.getString(2);
						}
						videoIPAddress[i] = cursor3.getString(0);
						videoPorts[i] = Integer.valueOf(cursor3.getInt(1));
					}
					if(cursor3 != null) {
						cursor3.close();
					}
				}
			}
			cursor.close();
			return deviceNames;
		} 
		catch(Exception e) {
			return null;
		} finally {
			// Closes any cursor left open when an exception cut the loop short; the isClosed
			// checks skip cursors already closed on the normal path.
			if(cursor3 != null && !cursor3.isClosed()) cursor3.close();
			if(cursor2 != null && !cursor2.isClosed()) cursor2.close();
			if(cursor != null && !cursor.isClosed()) cursor.close();
		}
	}

	protected void onResume() {		
		application.addActivity(this);
		// The database path is initialised when it is unset or empty, before the device query
		// runs.
		if(ApplicationAttr.getEyehomedbdir() == null || ApplicationAttr.getEyehomedbdir().equalsIgnoreCase("")){
			AppUtil.initDBPath(this);
		}
		videosLocation = recordsDevices();
		// The adapter is created only the first time devices exist. Later resumes keep it and call
		// notifyDataSetChanged, since the arrays were replaced. If the devices have disappeared,
		// the activity finishes.
		if(videoInfoAdapter == null && videosLocation != null) {
			videoInfoAdapter = new VideoInfoAdapter(this);
			listView.setAdapter(videoInfoAdapter);
		} else if(videoInfoAdapter != null) {
			if(videosLocation == null) {
				finish();
			}
			videoInfoAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	protected void onDestroy() {
		application.removeActivity(this);
		super.onDestroy();
	}
	
	public void onConfigurationChanged(Configuration newConfig) {	
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Reads the outer activity's arrays directly, so it sees each rebuild made by onResume.
	 */
	class VideoInfoAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		
		VideoInfoAdapter(Context context) {
			mInflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			if(videosLocation != null) {
				return videosLocation.length;
			}
			return 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		class ViewHolder {
			TextView deviceText;
			TextView deviceipText;
			TextView deviceportText;
			TextView infoCountText;
		}
 
		@Override
		public View getView(int position, View view, ViewGroup parent) {
			ViewHolder holder;
			if(view == null) {
				// Each row layout is inflated once, and its text views are cached in a ViewHolder
				// stored as the view's tag; recycled views reuse them.
				view = mInflater.inflate(R.layout.record_info, null);
				holder = new ViewHolder();
				holder.deviceText = (TextView) view.findViewById(R.id.record_info_name_text);
				holder.deviceipText = (TextView) view.findViewById(R.id.record_info_deviceip);
				holder.deviceportText= (TextView) view.findViewById(R.id.record_info_deviceport);
				holder.infoCountText = (TextView) view.findViewById(R.id.record_info_counts_text);
				view.setTag(holder);
			} else {
				holder = (ViewHolder) view.getTag();
			}
			
			holder.deviceText.setText(videosLocation[position]);
			holder.infoCountText.setText(videosCount[position] + " " + getString(R.string.videos));
			// A null IP means no dvr_usr row matched, so a "deleted" label is written into the
			// array and displayed in place of the address.
			if(videoIPAddress[position] == null){
				videoIPAddress[position] = getResources().getString(R.string.device_deleted);
			}
			
			if(videoDDNSName[position] != null && !videoDDNSName[position].equals("")) {
				holder.deviceipText.setText(" " + videoDDNSName[position]);
				holder.deviceportText.setText(" ");
			} else {
				holder.deviceipText.setText(" " + videoIPAddress[position]);
				if(videoPorts[position] > 0){
					holder.deviceportText.setText(" " + videoPorts[position]);
				} else {
					holder.deviceportText.setText(" ");
				}
			}

			return view;
		}
	}
}
