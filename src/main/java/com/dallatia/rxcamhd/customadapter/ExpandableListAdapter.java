/*
 * Backs a two-level list of devices (groups) and their channels (children), drawing rows from the
 * group list passed in plus adapter-held state. That state has three parts: the channels currently
 * in use, one selected device and channel pair, and a sync list of at most four channels. The
 * mutators change that state and then call notifyDataSetChanged so the list redraws. The one
 * exception is a refused sync add, which only raises a flag. Both row builders look up each device
 * by name through DevicesManager and show playing, selection and sync markers only when the device
 * is found and logged in.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.owlhd.R;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.ArrayList;
import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {
	
	private static final String TAG = "ExpandableListAdapter";

	private Context mContext = null;
	private LayoutInflater mInflater;
	private List<GroupInfo> mListGroups;

    /**
     * Singleton fetched in the constructor; used only to look up a device and its login state by
     * device name.
     */
    private DevicesManager mDevicesManager;
    
    //正在使用的设备数据
    private List<DevicesInfo> devicesList = new ArrayList<DevicesInfo>();
	
	//保存选中项数据表示
	private String selectedName = "";
	/**
	 * Paired with selectedName; an empty name and -1 mean nothing is selected, and getChildView
	 * also rejects -1 so it never highlights a row.
	 */
	private int selectedChannel = -1;

	/**
	 * Written by setSync and read through isSync(); row drawing does not read it.
	 */
	private boolean isSync = false;
	/**
	 * Channels chosen for sync, identified by device name plus channel number; the list is handed
	 * out live by getmSyncListChildList.
	 */
	private List<ChildInfo> mSyncListChildList = new ArrayList<ChildInfo>();

	/**
	 * Becomes true when progressSyncListChild refuses an add because four entries are held, and
	 * false again only when an entry is removed.
	 */
	private boolean isPlaybackChannelFull = false;
	
    class GroupViewHolder {
        TextView deviceName;
        ImageView deviceImage;
        ImageView deviceArrowImage;
        ImageView groupStatusImage;
    }

    class ChildViewHolder {
        TextView channelText;
        ImageView channelPlayStatus;
        ImageView channelIcon;
    }

    /**
     * One in-use channel; two entries count as the same only when the name matches
     * case-sensitively and the channel number is equal.
     */
    class DevicesInfo {
    	String name; 
    	int channel;
    	
    	public DevicesInfo(String name, int channel) {
    		this.name = name;
    		this.channel = channel;
    	}
    }

	public ExpandableListAdapter(Context mContext, List<GroupInfo> mListGroups) {
		mInflater = LayoutInflater.from(mContext);
		this.mContext = mContext;
		this.mListGroups = mListGroups;
		if (null == this.mDevicesManager) {
			this.mDevicesManager = DevicesManager.getInstance(this.mContext);
		}
	}
	
	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
	}
	
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// Returns null rather than throwing when the group has no child list or childPosition is
		// at or past its size; a bad groupPosition still throws from List.get.
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		if (listChilds == null || listChilds.size() <= childPosition) {
			return null;
		}
		return mListGroups.get(groupPosition).getListChilds().get(childPosition);
	}

	/**
	 * Ids are positions, unique only within one group, even though hasStableIds reports true.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}
	
	/**
	 * A null group list or a group with a null child list counts as zero children.
	 */
	public int getChildrenCount(int groupPosition) {
		if(mListGroups == null || mListGroups.get(groupPosition).getListChilds() == null) {
			return 0;
		}
		return mListGroups.get(groupPosition).getListChilds().size();
	}
	
	/**
	 * Keeps device and channel pairs unique, so a repeated add changes nothing; an empty list just
	 * skips the scan, and notifyDataSetChanged runs whether or not anything was added.
	 */
	public synchronized void addInUsingData(String deviceName, int channelIndex) {
		if (devicesList.size() > 0) {
			if (!checkDeviceNameExist(deviceName, channelIndex)) {
				DevicesInfo devices = new DevicesInfo(deviceName, channelIndex);
				devicesList.add(devices);
			}
		} else {
			DevicesInfo devices = new DevicesInfo(deviceName, channelIndex);
			devicesList.add(devices);
		}
		
		notifyDataSetChanged();
	}
	
	/**
	 * Removes the first matching pair, then clears the selection if it pointed at this pair. The
	 * name is compared ignoring case there, and this happens even when no entry was found.
	 */
	public void removeInUsingData(String deviceName, int channelIndex) {
		DevicesInfo devices;
		int size = devicesList.size();
		int removeIndex = -1;
		// Stopping at the first match is enough because addInUsingData never stores a pair twice.
		for (int i = 0; i < size; i++) {
			devices = devicesList.get(i);
			if (devices.name.equals(deviceName) && devices.channel == channelIndex) {
				removeIndex = i;
				break;
			}
		}
		
		if (removeIndex != -1) {
			devicesList.remove(removeIndex);	
		}
		
		if(deviceName.equalsIgnoreCase(this.selectedName) && this.selectedChannel == channelIndex) {
			this.setSelectPosition("", -1);
		}
		
		notifyDataSetChanged();
	}
	
	public void removeAllUsingDatas() {
		devicesList.clear();
		notifyDataSetChanged();
	}
	
	/**
	 * Redraws only when the name or channel actually changes; passing an empty name and -1 clears
	 * the selection.
	 */
	public void setSelectPosition(String deviceName, int channelIndex) {
		if (!this.selectedName.equals(deviceName) || channelIndex != this.selectedChannel) {
			this.selectedName = deviceName;
			this.selectedChannel = channelIndex;
			
			notifyDataSetChanged();
		}
	}

	public void setSync(boolean sync) {
		isSync = sync;
		notifyDataSetChanged();
	}
	
	/**
	 * Toggles one channel in the sync list. For example, with four entries held, a tap on a fifth
	 * channel only sets isPlaybackChannelFull and does not redraw. A tap on one of the four
	 * removes it, clears the flag and redraws. A childPosition out of range yields null from
	 * getChild and is ignored.
	 */
	public void progressSyncListChild(int groupPosition, int childPosition) {
		ChildInfo childInfo = (ChildInfo) getChild(groupPosition, childPosition);
		if(childInfo == null){
			return;
		}
		int syncChildSize = mSyncListChildList.size();
		int i = 0;
		while(i < syncChildSize) {
			ChildInfo info = mSyncListChildList.get(i);
			if(info.getDeviceName().equals(childInfo.getDeviceName()) && info.getChannel() == childInfo.getChannel()) {
				mSyncListChildList.remove(i);
				isPlaybackChannelFull = false;
				notifyDataSetChanged();
				return;
			}
			
			i++;
		}
		
		if(mSyncListChildList.size() < 4) {//4为可同步的最大通道数
			mSyncListChildList.add(childInfo);
			notifyDataSetChanged();
		}else {
			isPlaybackChannelFull = true;//同步已经达到最大值 不能再添加到同步列表中了
		}
	}
	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		ChildViewHolder childViewHolder;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.live_expandble_list_item, null);
            childViewHolder = new ChildViewHolder();
            childViewHolder.channelText = (TextView) convertView.findViewById(R.id.live_devicelist_channel_text);
            childViewHolder.channelPlayStatus = (ImageView) convertView.findViewById(R.id.live_devicelist_channel_play_status);
            childViewHolder.channelIcon = (ImageView) convertView.findViewById(R.id.live_devicelist_channel_icon);
            convertView.setTag(childViewHolder);
        } else {
        	childViewHolder = (ChildViewHolder) convertView.getTag();
        }
        
        // Text colour and background are reset first because a recycled row may still carry the
        // deep blue highlight of another position.
        ChildInfo child = (ChildInfo) this.getChild(groupPosition, childPosition);
        childViewHolder.channelText.setText(child.getName());
        childViewHolder.channelText.setTextColor(mContext.getResources().getColor(R.color.black));
        convertView.setBackgroundDrawable(null);

		EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(child.getDeviceName());
		// Only logged-in devices show playing, selected and sync state. Other rows get the off
		// icon with the sync marker hidden.
		if(eyeHomeDevice != null && eyeHomeDevice.isLogined()) {
			// A channel counts as playing when its exact pair is in the in-use list; it is
			// highlighted only when it is also the selected pair.
			if(checkDeviceNameExist(child.getDeviceName(), child.getChannel())) {
			    childViewHolder.channelIcon.setBackgroundResource(R.drawable.mini_channel_playing);
			    if(selectedName.equals(child.getDeviceName()) && selectedChannel == child.getChannel() && selectedChannel != -1) {
			    	convertView.setBackgroundColor(mContext.getResources().getColor(R.color.deepblue));
			    }
			}else {
			    childViewHolder.channelIcon.setBackgroundResource(R.drawable.mini_channel);
			    childViewHolder.channelPlayStatus.setVisibility(View.GONE);
			}
			
			 // The sync marker depends only on sync-list membership, not on whether the channel is
			 // playing.
			 if(isExistSyncListChild(child)) {
				    childViewHolder.channelPlayStatus.setVisibility(View.VISIBLE);
				    childViewHolder.channelPlayStatus.setBackgroundResource(R.drawable.channel_select);
			 }else {
				  childViewHolder.channelPlayStatus.setVisibility(View.GONE);
			 }
		} else {
			childViewHolder.channelIcon.setBackgroundResource(R.drawable.mini_channel_off);
			childViewHolder.channelPlayStatus.setVisibility(View.GONE);
		}
		
		return convertView;
	}

	/**
	 * Uses the same name and channel matching as progressSyncListChild, so markers agree with
	 * toggles.
	 */
	private boolean isExistSyncListChild(ChildInfo childInfo) {
		for(ChildInfo info : mSyncListChildList) {
			if(info.getDeviceName().equals(childInfo.getDeviceName()) && info.getChannel() == childInfo.getChannel()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return mListGroups.get(groupPosition);
	}

	@Override
	public int getGroupCount() {
		if(mListGroups == null) {
			return 0;
		}
		return mListGroups.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}
	
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		
		GroupViewHolder groupViewHolder;
		
        if (convertView == null) {
        	groupViewHolder = new GroupViewHolder();
        	convertView = mInflater.inflate(R.layout.setting_item_info, null);
        	groupViewHolder.deviceArrowImage = (ImageView) convertView.findViewById(R.id.setting_item_arrow_img);
        	groupViewHolder.deviceImage = (ImageView) convertView.findViewById(R.id.setting_item_img);
            groupViewHolder.deviceName = (TextView) convertView.findViewById(R.id.setting_item_name);
            groupViewHolder.groupStatusImage = (ImageView) convertView.findViewById(R.id.live_devicelist_group_play_status);
            convertView.setTag(groupViewHolder);
        } else {
        	groupViewHolder = (GroupViewHolder) convertView.getTag();
        }
        
        GroupInfo groupInfo = (GroupInfo) this.getGroup(groupPosition);

        // Returns null for an unknown name, which sends the row to the offline branch below.
        EyeHomeDevice eyeHomeDevice = mDevicesManager.getEyeHomeDeviceByDevName(groupInfo.getDeviceName());
        
        //添加图片
        if(eyeHomeDevice != null && eyeHomeDevice.isLogined()) {
        	// Name-only check: a group shows as playing when any one of its channels is in use.
        	if(checkDeviceNameExist(groupInfo.getDeviceName())) {
        		groupViewHolder.deviceImage.setImageResource(R.drawable.list_device_play);
        	}else {
        		groupViewHolder.deviceImage.setImageResource(R.drawable.list_device);
        	}
        } else {
        	// An offline device marked favourite gets the favourite icon instead of the off icon.
        	if(groupInfo.isFavorite()) {
        		groupViewHolder.deviceImage.setImageResource(R.drawable.favorite_channel);
        	} else {
        		groupViewHolder.deviceImage.setImageResource(R.drawable.list_device_off);
        	}
        }
        //添加摄像头名字
        groupViewHolder.deviceName.setText(groupInfo.getDeviceName());
        groupViewHolder.deviceArrowImage.setVisibility(View.VISIBLE);
        
        //添加三角图标
        if(eyeHomeDevice != null && eyeHomeDevice.isLogined()){
            // The arrow follows expansion only for logged-in devices; offline devices always show
            // the right arrow, and groupStatusImage ends up hidden on every path.
            if(isExpanded) {
            	groupViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_down);
            	groupViewHolder.groupStatusImage.setVisibility(View.GONE);
            }else {
            	groupViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
            	
            	if(checkDeviceNameExist(groupInfo.getDeviceName())) {
            		groupViewHolder.groupStatusImage.setVisibility(View.GONE);
            	}else {
            		groupViewHolder.groupStatusImage.setVisibility(View.GONE);
            	}
            }
        }else{
            groupViewHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
            groupViewHolder.groupStatusImage.setVisibility(View.GONE);
        }
		
		return convertView;
	}

	/**
	 * Matches any channel of the device, case-sensitively.
	 */
	private boolean checkDeviceNameExist(String deviceName) {
		int size = devicesList.size();
		boolean isExist = false;
		DevicesInfo devices;
		for (int i = 0; i < size; i++) {
			devices = devicesList.get(i);
			if (devices.name.equals(deviceName)) {
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}
	
	/**
	 * Matches the exact device and channel pair.
	 */
	private boolean checkDeviceNameExist(String deviceName, int channelIndex) {
		int size = devicesList.size();
		boolean isExist = false;
		DevicesInfo devices;
		for (int i = 0; i < size; i++) {
			devices = devicesList.get(i);
			if (devices.name.equals(deviceName) && devices.channel == channelIndex) {
				isExist = true;
				break;
			}
		}
		
		return isExist;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onGroupCollapsed(int groupPosition) {
		super.onGroupCollapsed(groupPosition);
	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	public boolean isSync() {
		return isSync;
	}

	/**
	 * Returns the live list, so changes made by the caller show up in the next redraw.
	 */
	public List<ChildInfo> getmSyncListChildList() {
		return mSyncListChildList;
	}
	
	/**
	 * Reports whether the most recent sync add was refused because the list was full.
	 */
	public boolean getPlayChannelStatus() {
		return isPlaybackChannelFull;
	}
}
