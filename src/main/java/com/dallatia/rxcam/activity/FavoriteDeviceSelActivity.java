/*
 * Shows a two-entry menu on the help layout: one entry opens the device manager and the other
 * opens the favorites manager. The adapter fills the shared listText with string resource ids.
 * Each row view gets its string id as its view id, so the click listener switches on view.getId()
 * rather than on position. The header's back control finishes the activity, which registers itself
 * with the application on every resume and unregisters on destroy.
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

public class FavoriteDeviceSelActivity extends AppBaseActivity {
    @SuppressWarnings("unused")
	private static final String TAG = "FavoriteDeviceSelActivity";
    /**
     * String resource ids, one per menu row; the adapter both fills and reads this list, and its
     * order is the row order.
     */
    private List<Integer> listText = new ArrayList<Integer>();

    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.help);
        
        ListView listView = (ListView) this.findViewById(R.id.helpmenulistview);
        listView.setAdapter(new MainMenuAdapter(this));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
				// Dispatches on the row's view id, which getView set to that row's string resource
				// id; the clicked position is not used.
				switch(view.getId()){
		    	case R.string.menu_device_title:
		    		startActivity(new Intent(FavoriteDeviceSelActivity.this ,DeviceManagerActivity.class));
		    		break;
		    	case R.string.setting_favorites:
		    		startActivity(new Intent(FavoriteDeviceSelActivity.this, FavoriteManagerActivity.class));
		    		break;
		    	}
			}
        });
        
        /** 头处理 */
        HeadLayout Head = (HeadLayout) this.findViewById(R.id.help_head);
        Head.setTitle(R.string.undo, R.string.menu_help_title, 0);
        Head.undo_layout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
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
    
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
    	super.onConfigurationChanged(newConfig);
    }

    class MainMenuAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public MainMenuAdapter(Context context) {
			mInflater = LayoutInflater.from(context);

			// Clearing first keeps the list at exactly these two entries even if another adapter
			// is built over the same activity.
			listText.clear();
			listText.add(R.string.menu_device_title);
			listText.add(R.string.setting_favorites);
			
		}

		public int getCount() {
			return listText.size();
		}

		public Object getItem(int position) {
			// Returns the position itself as the item; the label is read from listText instead.
			return position;
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;

			// Inflates and caches the child views in a ViewHolder only when no recycled row is
			// given, so recycled rows skip the findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.menulist, null);
				holder = new ViewHolder();
				holder.menuIcon = (ImageView) convertView.findViewById(R.id.icon);
				holder.menuText = (TextView) convertView.findViewById(R.id.text);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The id is rewritten on every bind because a recycled row may still carry another
			// entry's id, which would route its click to the wrong screen.
			convertView.setId((Integer) listText.get(position));
			holder.menuIcon.setVisibility(View.GONE);
			holder.menuText.setText((Integer) listText.get(position));
			return convertView;
		}

		class ViewHolder {
			ImageView menuIcon;
			TextView menuText;
		}
	}
}
