/*
 * Backs a two-level list where each group is a device and each child is one of its channels with a
 * check box showing its favourite flag. Group rows pick an icon from the device's login state and
 * the group's favourite mark, and the arrow follows expansion. The data is the list passed in,
 * which setmListGroups can replace.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.owlhd.R;
import com.dallatia.rxcam.db.DBhelper;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

public class FavoriteChannelExpandableAdapter extends BaseExpandableListAdapter {
	
	private DBhelper mDBhelper;
	private DevicesManager mDevicesManager;
	private Context mContext;
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;
	
	public FavoriteChannelExpandableAdapter(Context context, List<GroupInfo> listGroups) {
		this.mContext = context;
		this.mListGroups = listGroups;
		this.mInflater = LayoutInflater.from(this.mContext);
		if (null == this.mDBhelper) {
			this.mDBhelper = DBhelper.getInstance(this.mContext);
		}
		if (null == this.mDevicesManager) {
			this.mDevicesManager = DevicesManager.getInstance(this.mContext);
		}
	}
	
	/**
	 * Swaps the list reference without redrawing; callers must call notifyDataSetChanged
	 * afterwards.
	 */
	public void setmListGroups(List<GroupInfo> listGroups) {
		this.mListGroups = listGroups;
	}
	
	@Override
	public int getGroupCount() {
		if(mListGroups == null) {
			return 0;
		}
		return mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null group list or a null child list counts as zero children.
		if(mListGroups == null || mListGroups.get(groupPosition).getListChilds() == null) {
			return 0;
		}
		return mListGroups.get(groupPosition).getListChilds().size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		if (listChilds == null || listChilds.size() <= childPosition) {
			return "";
		}
		return listChilds.get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	class GroupViewHolder {
		TextView deviceName;
		ImageView deviceImage;
		ImageView img;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		GroupViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			viewHolder.deviceName = (TextView) convertView.findViewById(R.id.favorite_channel_group_name_text);
			viewHolder.img = (ImageView) convertView.findViewById(R.id.favorite_channel_group_img);
			viewHolder.deviceImage = (ImageView) convertView.findViewById(R.id.favorite_item_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (GroupViewHolder) convertView.getTag();
		}
		
		GroupInfo item = (GroupInfo) this.getGroup(groupPosition);
		viewHolder.deviceName.setText(item.getDeviceName());
		
		// Looked up by name; null for an unknown device, which falls to the favourite check below.
		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(item.getDeviceName());
        
        //添加图片
        if(eyeHomeDevice != null && eyeHomeDevice.isLogined()) {
        	// Logged-in devices and offline favourite groups share the plain device icon; only an
        	// offline non-favourite group gets the off icon.
        	viewHolder.deviceImage.setImageResource(R.drawable.list_device);
        } else {
        	if(item.isFavorite()) {
        		viewHolder.deviceImage.setImageResource(R.drawable.list_device);
        	} else {
        		viewHolder.deviceImage.setImageResource(R.drawable.list_device_off);
        	}
        }
		
		// Both branches set an image so a recycled row never keeps the wrong arrow.
		if (isExpanded) {
			viewHolder.img.setImageResource(R.drawable.device_arrow_down);
        }else {
        	viewHolder.img.setImageResource(R.drawable.device_arrow_right);
        }
			
		
		return convertView;
	}

	class ChildViewHolder {
		TextView channelText;
		CheckBox check;
	}
	
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_item, null);
			viewHolder.channelText = (TextView) convertView.findViewById(R.id.favorite_channel_name_text);
			viewHolder.check = (CheckBox) convertView.findViewById(R.id.favorite_channel_check);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ChildViewHolder) convertView.getTag();
		}
		
		ChildInfo child = (ChildInfo) this.getChild(groupPosition, childPosition);
		viewHolder.channelText.setText(child.getName());

	    // A flag of 1 checks the box and any other value clears it; setting both states matters
	    // because recycled rows keep their previous check state.
	    if(child.getFavoriteFlag() == 1) {
	    	viewHolder.check.setChecked(true);
	    }else {
	    	viewHolder.check.setChecked(false);
	    }
		
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
