/*
 * Feeds a two-level list in which each group (GroupInfo) is a device or the favourites group, and
 * each child (ChildInfo) is one of its channels. Device rows show the name and either the DDNS id
 * or the IP and port, looked up through the DevicesManager singleton, plus an icon for login and
 * expansion state. Child rows show the channel name, a play-state icon and, in the checkable mode
 * chosen at construction, a favourite checkbox. setRequestCode changes which logged-in devices get
 * an expansion arrow.
 */
package com.dallatia.rxcam.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dallatia.rxcam.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

public class ExpandableAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = "ExpandableAdapter";
	
	private List<GroupInfo> groupList;
	private Context mContext;
	private LayoutInflater mInflater;
	/**
	 * When true, child rows show the favourite checkbox, and the arrow on a logged-in device row
	 * follows its expansion state.
	 */
	private Boolean mCheakable;
	/**
	 * Stays 0 until setRequestCode is called; values 2 and 5 make logged-in device rows follow
	 * expansion even when the list is not checkable.
	 */
	private int requestCode;
	
	private DevicesManager devManager = null;
	
	public ExpandableAdapter(Context context, List<GroupInfo> groupList,Boolean mCheakable) {
		this.groupList = groupList;
		this.mContext = context;
		mInflater = LayoutInflater.from(mContext);
		this.mCheakable=mCheakable;
		devManager = DevicesManager.getInstance(mContext);
	}
	
	@Override
    public void notifyDataSetChanged(){
    	super.notifyDataSetChanged();
    }

	/*
	 * ExpandListView的2级子列表的数据获取
	 * 参数groupPosition父项位置，参数childPosition子项位置
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// An out-of-range position or a missing list gives null instead of throwing.
		if (groupList == null || groupList.size() <= groupPosition) {
			return null;
		}
		List<ChildInfo> list = groupList.get(groupPosition).getListChilds();
		if (list == null || list.size() <= childPosition) {
			return null;
		}
		return list.get(childPosition);
	}

	/*
	 * ExpandListView的2级子列表的子数目个数
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		List<ChildInfo> list = groupList.get(groupPosition).getListChilds();
		if (list == null) {
			return 0;
		}
		return list.size();
	}

	/*
	 * 子列表View，xml用layout/live_expandble_list_item.xml，
	 * 即是xml扩展列表下的下一级listview布局
	 */
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder holder = null;
		// A recycled row reuses the holder kept in its tag; every shown field is set again below,
		// so nothing from a previous channel remains.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
			holder = new ChildViewHolder();	
			holder.channelText = (TextView) convertView.findViewById(R.id.live_devicelist_channel_text);
			holder.channelIconImageView = (ImageView) convertView.findViewById(R.id.channel_icon_view);
			holder.favoriteCheakBox = (CheckBox) convertView.findViewById(R.id.favorite_channel_check);
			convertView.setTag(holder);
		} else {
			holder = (ChildViewHolder) convertView.getTag();
		}
		
		// Even and odd positions alternate backgrounds: children 0 and 2 get
		// live_list_selector_color, child 1 gets live_list_selector.
		if (childPosition % 2 == 0) {
			convertView.setBackgroundResource(R.drawable.live_list_selector_color);
        } else {
        	convertView.setBackgroundResource(R.drawable.live_list_selector);
        }
        
        ChildInfo channelInfo= (ChildInfo) getChild(groupPosition, childPosition);
        holder.channelText.setText(channelInfo.getName());
        
        // isStop() true selects the mini_channel_playing icon, and false the plain mini_channel
        // icon.
        if(channelInfo.isStop()){
        	holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel_playing);
        }else{
        	holder.channelIconImageView.setBackgroundResource(R.drawable.mini_channel);
        }
        // Only the checkable list (favourites) shows the box, checked for a favourite channel.
        holder.favoriteCheakBox.setVisibility(mCheakable.booleanValue() ? View.VISIBLE : View.GONE);
        // The box is checked only when the favourite flag equals 1; any other value leaves it
        // unchecked.
        holder.favoriteCheakBox.setChecked(channelInfo.getFavoriteFlag() == 1);

		return convertView;
	}

	/*
	 * 数据列表，即一级列表是ExpandListView 的数据源：List<GroupInfo>
	 * getGroup方法是获取ListView 中，每一个ListView项的(父项)数据；
	 */
	@Override
	public Object getGroup(int groupPosition) {
		if (groupList == null || groupList.size() <= groupPosition) {
			return null;
		}

		return groupList.get(groupPosition);
	}

	/*
	 * getGroupCount方法是获取ExpandListView父项总数；
	 */
	@Override
	public int getGroupCount() {

		return groupList != null ? groupList.size() : 0;
	}

	/*
	 * 父列表View xml用layout/multiselect_listview_item.xml，
	 * 即是xml扩展列表的父项列表布局
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		ViewHolder holder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.multiselect_listview_item, null);
			holder = new ViewHolder();
			holder.devImg = (ImageView) convertView.findViewById(R.id.device_status_img);
			holder.deviceText = (TextView) convertView.findViewById(R.id.multiselect_listview_name_text);
			holder.deviceipText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceip);
			holder.deviceportText = (TextView) convertView.findViewById(R.id.multiselect_listview_deviceport);
			holder.img = (ImageView) convertView.findViewById(R.id.multiselect_listview_img);
			holder.checkSelect = (CheckBox) convertView.findViewById(R.id.multiselect_listview_checkbox);
			
			holder.checkSelect.setSelected(false);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Group rows never show the extra image or the checkbox, in either mode.
		holder.img.setVisibility(View.GONE);
		holder.checkSelect.setVisibility(View.GONE);
		
		GroupInfo deviceInfo = (GroupInfo) getGroup(groupPosition);
        holder.deviceText.setText(deviceInfo.getDeviceName());
		
        // 收藏夹不显示IP地址和端口
        if(deviceInfo.isFavorite()){
        	// Resource 0 clears the status icon. The texts are also emptied and hidden because a
        	// recycled row may still hold a device's address.
        	holder.devImg.setBackgroundResource(0);
        	holder.deviceipText.setVisibility(View.GONE);
        	holder.deviceipText.setText("");
        	holder.deviceportText.setVisibility(View.GONE);
        	holder.deviceportText.setText("");
        }else{
			// Details come from the manager by device name, so the group's name must match a
			// stored device.
			EyeHomeDevice tmpDevice = devManager
					.getEyeHomeDeviceByDevName(deviceInfo.getDeviceName());
			holder.deviceipText.setVisibility(View.VISIBLE);
			holder.deviceportText.setVisibility(View.VISIBLE);
			// A DDNS device shows the localised DDNS label and id in the IP field and leaves the
			// port blank.
			if (tmpDevice.isUseDDNSid()) {
				holder.deviceipText.setText(mContext.getString(R.string.login_ddns_id)+":"+tmpDevice.getDdnsid());
				holder.deviceportText.setText("");
			}else{
				holder.deviceipText.setText(tmpDevice.getDeviceIP());
				holder.deviceportText.setText(String.valueOf(tmpDevice.getDevicePort()));
			}
			if(tmpDevice.isLogined()){
				// In plain mode (not checkable, request code neither 2 nor 5), a logged-in device
				// always shows a right arrow. Otherwise the arrow points down when the group is
				// expanded and right when collapsed. Example: with requestCode 5, a collapsed
				// group shows a right arrow and an expanded one a down arrow.
				if(requestCode != 2 && requestCode != 5 && !mCheakable)
        			holder.devImg.setBackgroundResource(R.drawable.device_arrow_right);
        		else {
        			if (isExpanded) {
						holder.devImg.setBackgroundResource(R.drawable.device_arrow_down);
					}else {
						holder.devImg.setBackgroundResource(R.drawable.device_arrow_right);
					}
				}
			}else{
				// A device that is not logged in shows the off-state icon in every mode.
				holder.devImg.setBackgroundResource(R.drawable.device_state_off);
			}		
        }

		return convertView;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the positions themselves: for a child, its index within its group.
		return childPosition;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	/*
	 * 子项是否可以选中
	 */
	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

	class ViewHolder {
		ImageView img,devImg;
		TextView deviceText,deviceipText,deviceportText;
		CheckBox checkSelect;
	}

	class ChildViewHolder {
		TextView channelText;
		CheckBox favoriteCheakBox;
		CheckBox pushSwitchCheakBox;
		ImageView channelIconImageView;
	}

	// 当group被展开时回调
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	// 当group被合上时回调
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	public void setRequestCode(int parseInt) {
		// The value is stored as given and only changes group icons the next time they are bound.
		requestCode = parseInt;
	}
}
