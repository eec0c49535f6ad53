/*
 * Shows a fixed menu of seven configuration entries and opens the screen that matches the tapped
 * row. The device name comes from the launching intent's "devicename" extra, read in onResume, and
 * every screen opened from the menu receives it again under the same key. ConfMenuAdapter fills
 * the shared listText with the menu labels, and onItemClick switches on the row position. The
 * order of the labels and the order of the switch cases therefore have to match. The header's back
 * item closes the activity.
 */
package com.dallatia.rxcam.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.customwidget.HeadLayout;

import java.util.ArrayList;
import java.util.List;

public class ConfigurationActivity extends AppBaseActivity {

	private static final String TAG = "ConfigurationActivity";
	/**
	 * Menu labels in display order, filled by the ConfMenuAdapter constructor; a label's index is
	 * the position that onItemClick switches on.
	 */
	private List<String> listText = new ArrayList<String>();
	/**
	 * Stays null if the launch intent carried no extras, and that null is then forwarded unchanged
	 * to every configuration screen.
	 */
	private String mCurrDeviceName;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.menu);
		setHeadListener();
		initView();
	}

	@Override
	protected void onResume() {
		
		// Registers this activity with the shared application object; onDestroy removes it, so the
		// two calls pair up over the activity's life.
		application.addActivity(this);
		super.onResume();
		
		Intent intent=this.getIntent();
		if(null!=intent)
		{
			Bundle bundle=intent.getExtras();
			if(null!=bundle)
			{
				// Read on every resume rather than once in onCreate, and always before any row can
				// be tapped, so the click handler sees the current value.
				mCurrDeviceName=bundle.getString("devicename");
			}
		}
		
	}

	@Override
	protected void onDestroy() {
		
		application.removeActivity(this);
		super.onDestroy();
	}

	private void initView() {
		ListView lv = (ListView) findViewById(R.id.mainmenulistview);
		lv.setAdapter(new ConfMenuAdapter(this));
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each entry gets a bundle with the same device name. Positions 0 to 6 follow the
				// label order in ConfMenuAdapter, so reordering one list means reordering the
				// other.
				Intent intent = new Intent();
				Bundle bundle=new Bundle();
				bundle.putString("devicename", mCurrDeviceName);
				intent.putExtras(bundle); 
				switch (position) {
				case 0:
					intent.setClass(ConfigurationActivity.this,
							ConfInfoActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				case 1:
					intent.setClass(ConfigurationActivity.this,
							ConfLiveActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				case 2:
					intent.setClass(ConfigurationActivity.this,
							ConfSubStreamActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				case 3:
					intent.setClass(ConfigurationActivity.this,
							ConfMainStreamActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				case 4:
					intent.setClass(ConfigurationActivity.this,
							ConfScheduleActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				case 5:
					intent.setClass(ConfigurationActivity.this,
							ConfNetworkActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				case 6:
					intent.setClass(ConfigurationActivity.this,
							ConfUserActivity.class);
					ConfigurationActivity.this.startActivity(intent);
					break;
				// With exactly seven labels no row reaches this branch; any other position does
				// nothing.
				default:
					break;
				}
			}

		});
	}

	class ConfMenuAdapter extends BaseAdapter {

		private LayoutInflater mInflater;

		public ConfMenuAdapter(Context context) {
			// listText belongs to the activity, not the adapter, so it is cleared first; a second
			// adapter would otherwise append seven more labels and show 14 rows.
			listText.clear();
			mInflater = LayoutInflater.from(context);
			listText.add(getString(R.string.conf_menu_info));
			listText.add(getString(R.string.conf_menu_live));
			listText.add(getString(R.string.conf_menu_substream));
			listText.add(getString(R.string.conf_menu_mainstream));
			listText.add(getString(R.string.conf_menu_schedule));
			listText.add(getString(R.string.conf_menu_network));
			listText.add(getString(R.string.conf_menu_user));
		}

		public int getCount() {
			return listText.size();
		}

		public Object getItem(int position) {
			// Returns the position itself rather than the label; the label text is only read from
			// listText in getView.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated once and its holder is cached in the view tag; recycled rows reuse
			// the holder and only their text changes. The icon is hidden at inflate time, and
			// nothing shows it again, so recycled rows keep it hidden.
			if (convertView == null) {

				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView
						.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				holder.menuIcon.setVisibility(View.GONE);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.menuText.setText(listText.get(position));
			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}

	}

	private void setHeadListener() {
		HeadLayout mHead = (HeadLayout) findViewById(R.id.title_head);
		// Sets the back label and the title; 0 is passed for the third slot, where
		// DeviceManagerActivity passes a label resource.
		mHead.setTitle(R.string.undo, R.string.menu_config_title,
				0);
		mHead.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

}
