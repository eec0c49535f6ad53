/*
 * Builds the settings menu once from a string array resource, pairing each recognised title with
 * an icon drawable and dropping the about and config titles. A row is highlighted when its title
 * matches, ignoring case, the text of the string resource stored as the selected tag.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.owlhd.R;

import java.util.ArrayList;
import java.util.List;

public class SettingItemInfoAdapter extends BaseAdapter{
	
	private static final String TAG = "SettingItemInfoAdapter";
	
	private Context mContext = null;
	private LayoutInflater mInflater;
	private ViewHolder mViewHolder;
	
	public class ViewHolder {
		public ImageView mItemImg;
		public TextView mTVItemName;
	}
	
	public class SettingItem {
		public  String itemName;
		public int itemImag;
		
		public SettingItem(String  itemName,int itemImag){
			this.itemName = itemName;
			this.itemImag = itemImag;
		}
	}
	
	/**
	 * Filled once in the constructor; later resource or locale changes are not picked up.
	 */
	List<SettingItem> itemList ;
	
	/**
	 * String resource id of the selected title; zero or below means no selection.
	 */
	private int mSelectedTag = -1;
	
	public SettingItemInfoAdapter(Context context){
		this.mContext = context;
		itemList = getSettingItemList();
		mInflater = LayoutInflater.from(mContext);
	}
	
	@Override
	public int getCount() {
		if(itemList == null){
			return 0;
		}
		return itemList.size();
	}

	@Override
	public Object getItem(int position) {
		if(itemList == null){
			return null;
		}
		return itemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id -1; the row view's own id carries the item's identity instead.
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			mViewHolder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.setting_item_info, null);
			mViewHolder.mItemImg = (ImageView) convertView.findViewById(R.id.setting_item_img);
			mViewHolder.mTVItemName = (TextView) convertView.findViewById(R.id.setting_item_name);
			convertView.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder) convertView.getTag();
		}
		SettingItem info = (SettingItem) getItem(position);
		// The row's view id becomes the item's drawable id, which lets code holding only the view
		// tell the items apart.
		convertView.setId(info.itemImag);
		mViewHolder.mItemImg.setImageResource(info.itemImag);
		mViewHolder.mTVItemName.setText(info.itemName);
		// With no selection every row gets the transparent background, so a recycled row does not
		// keep a stale highlight.
		if(mSelectedTag > 0) {
			// The stored id is resolved to text each time, so the match follows the current string
			// resources.
			if(info.itemName.equalsIgnoreCase(mContext.getString(mSelectedTag))) {
				convertView.setBackgroundResource(R.drawable.item_selected_bg);
			}else {
				convertView.setBackgroundResource(R.color.transparent);
			}
		}else {
			convertView.setBackgroundResource(R.color.transparent);
		}
		return convertView;
	}
	
	/**
	 *  获取Setting项目
	 */
	private List<SettingItem> getSettingItemList() {
		List<SettingItem> list = new ArrayList<SettingItem>();
		String [] str_arr_setting  = mContext.getResources().getStringArray(R.array.str_arr_setting);
		SettingItem info  = null;
		String strName = null;
		for(int i = 0 ; i < str_arr_setting.length ; i++){
			strName = str_arr_setting[i];
			// Titles are matched by text against individual string resources, so the array entries
			// must equal those strings exactly.
			if(mContext.getString(R.string.menu_device_title).equals(strName)){
                info = new SettingItem(strName,R.drawable.setting_devicemanage);
            }else if(mContext.getString(R.string.setting_favorites).equals(strName)){
                info = new SettingItem(strName,R.drawable.setting_myfavorites);
            }else if(mContext.getString(R.string.menu_alarm_title).equals(strName)){
                info = new SettingItem(strName,R.drawable.menu_alarm);
            }else if(mContext.getString(R.string.menu_about_title).equals(strName) ||
                     mContext.getString(R.string.menu_config_title).equals(strName) ){
            	// About and config get null and are therefore skipped at the add step.
            	info = null;
            }
			
			if(info != null){
				list.add(info);
			}
		}
		return list;
	}

	public int getmSelectedTag() {
		return mSelectedTag;
	}

	/**
	 * Only stores the id; the highlight changes once the list is told to redraw.
	 */
	public void setmSelectedTag(int mSelectedTag) {
		this.mSelectedTag = mSelectedTag;
	}
}
