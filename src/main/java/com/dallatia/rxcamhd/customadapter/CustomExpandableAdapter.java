/*
 * Adapts a list of GroupInfo entries, one per device with ChildInfo children, to an expandable
 * list. Group rows show the device name and, looked up live from DevicesManager, its DDNS id or
 * IP, plus an arrow that follows the expanded state. Child rows show a name, a media count and a
 * thumbnail decoded from the snapshot directory. The type passed to the constructor picks picture
 * or video labels and fallbacks for every child row. Both row kinds cache their widgets in a
 * holder stored in the view's tag.
 */
package com.dallatia.rxcamhd.customadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.owlhd.R;
import com.dallatia.rxcam.db.ApplicationAttr;
import com.dallatia.rxcam.db.DevicesManager;
import com.dallatia.rxcam.db.EyeHomeDevice;
import com.dallatia.rxcam.viewdata.ChildInfo;
import com.dallatia.rxcam.viewdata.GroupInfo;

import java.util.List;

public class CustomExpandableAdapter extends BaseExpandableListAdapter {
	private static final String TAG = "CustomExpandableAdapter";

	private Context mContext;
	private List<GroupInfo> mListGroups;
	private LayoutInflater mInflater;
	private DevicesManager mDevicesManager;
	/**
	 * 0 selects picture mode, where child rows count pictures and fall back to a default image;
	 * any other value selects video mode.
	 */
	private int mType = 0;

	public CustomExpandableAdapter(Context context, List<GroupInfo> listGroups, int type) {
		this.mContext = context;
		this.mListGroups = listGroups;
		this.mInflater = LayoutInflater.from(this.mContext);
		this.mType = type;
		// The field is always null at this point, so the shared manager from
		// DevicesManager.getInstance is always fetched; group rows use it to look up each device
		// by name.
		if (mDevicesManager == null) {
			mDevicesManager = DevicesManager.getInstance(context);
		}
	}

	@Override
	public int getGroupCount() {
		if (mListGroups == null) {
			return 0;
		}
		return mListGroups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// A null adapter list and a group without a child list both count as zero children, so
		// such a group expands to nothing.
		if (mListGroups == null || mListGroups.get(groupPosition).getListChilds() == null) {
			return 0;
		}
		return mListGroups.get(groupPosition).getListChilds().size();
	}

	@Override
	public Object getGroup(int index) {
		return mListGroups.get(index);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		List<ChildInfo> listChilds = mListGroups.get(groupPosition).getListChilds();
		// A missing child list or an out-of-range child position yields an empty string instead of
		// a ChildInfo.
		if (listChilds != null && listChilds.size() > childPosition) {
			return listChilds.get(childPosition);
		} else {
			return "";
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Ids are simply positions, and hasStableIds reports true on that basis.
	 */
	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
			ViewGroup parent) {
		GroupViewHolder groupHolder = null;
		// A row is inflated only when there is no recycled view; on reuse, the holder kept in the
		// tag avoids repeating the findViewById calls.
		if (convertView == null) {
			groupHolder = new GroupViewHolder();
			convertView = mInflater.inflate(R.layout.favorite_channel_group, null);
			groupHolder.deviceName = (TextView) convertView
					.findViewById(R.id.favorite_channel_group_name_text);
			groupHolder.deviceInfo = (TextView) convertView.findViewById(R.id.favorite_channel_group_info);
			groupHolder.deviceImage = (ImageView) convertView.findViewById(R.id.favorite_item_img);
			groupHolder.deviceArrowImage = (ImageView) convertView
					.findViewById(R.id.favorite_channel_group_img);

			convertView.setTag(groupHolder);
		} else {
			groupHolder = (GroupViewHolder) convertView.getTag();
		}

		GroupInfo group = (GroupInfo) getGroup(groupPosition);
		groupHolder.deviceName.setText(group.getDeviceName());
		
		// The second line comes from the current device record: its DDNS id when that mode is on,
		// else its IP. When no device by that name exists any more, the device_has_del text is
		// shown.
		EyeHomeDevice dev = mDevicesManager.getEyeHomeDeviceByDevName(group.getDeviceName());
		if (dev != null) {
			if (dev.isUseDDNSid()) {
				groupHolder.deviceInfo.setText(dev.getDdnsid());
			} else {
				groupHolder.deviceInfo.setText(dev.getDeviceIP());
			}			
		} else {
			groupHolder.deviceInfo.setText(mContext.getString(R.string.device_has_del));
		}
		groupHolder.deviceImage.setImageResource(R.drawable.list_device);
		// The arrow is set on every bind because a recycled row may still show the other state.
		if (isExpanded) {
			groupHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_down);
		} else {
			groupHolder.deviceArrowImage.setImageResource(R.drawable.device_arrow_right);
		}

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, ViewGroup parent) {
		ChildViewHolder childHolder = null;
		if (convertView == null) {
			childHolder = new ChildViewHolder();
			convertView = mInflater.inflate(R.layout.picture_item, null);
			childHolder.pictureNameText = (TextView) convertView.findViewById(R.id.picture_name_text);
			childHolder.pictureTotalsText = (TextView) convertView.findViewById(R.id.picture_totals);
			childHolder.imageViewIcon = (ImageView) convertView.findViewById(R.id.picture_image);
			convertView.setTag(childHolder);
		} else {
			childHolder = (ChildViewHolder) convertView.getTag();
		}
		ChildInfo child = (ChildInfo) getChild(groupPosition, childPosition);
		childHolder.pictureNameText.setText(child.getName());
		if (mType == 0) {
			childHolder.pictureTotalsText.setText(child.getMediaInfoList().size() + " "
					+ mContext.getString(R.string.picture_unit));
		} else {
			childHolder.pictureTotalsText.setText(child.getMediaInfoList().size() + " "
					+ mContext.getString(R.string.video_unit));
		}

		// In both modes the thumbnail is looked up in the snapshot directory by the child's image
		// name.
		String imagePath = ApplicationAttr.getSnapshotImageDir() + child.getImageName();
		BitmapFactory.Options option = new BitmapFactory.Options();
		// inSampleSize 4 decodes a quarter of the width and height, one sixteenth of the pixels,
		// so a 1280x720 snapshot loads as 320x180.
		option.inSampleSize = 4;
		if (mType == 0) {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
			if (bitmap != null) {
				childHolder.imageViewIcon.setImageBitmap(bitmap);
			} else {
				// Clearing the drawable lets the default background show when the file is missing
				// or cannot be decoded; video rows set an icon as the image instead.
				childHolder.imageViewIcon.setImageDrawable(null);
				childHolder.imageViewIcon.setBackgroundResource(R.drawable.defaultimage);
			}
		} else {
			Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
			if (bitmap != null) {
				childHolder.imageViewIcon.setImageBitmap(bitmap);
			} else {
				childHolder.imageViewIcon.setImageResource(R.drawable.recordfile);
			}
		}
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	class ChildViewHolder {
		TextView pictureNameText;
		TextView pictureTotalsText;
		ImageView imageViewIcon;

	}

	class GroupViewHolder {
		TextView deviceName;
		TextView deviceInfo;
		ImageView deviceArrowImage;
		ImageView deviceImage;
	}

}
