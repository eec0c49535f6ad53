/*
 * Holds one child row's data: the device name and channel are fixed by the constructor, while the
 * label, image, stop and push flags and favorite flag can change later. The media list starts
 * empty and has no setter.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One child row of the device/channel lists: a channel of a device, or a day of local media.
 */
public class ChildInfo {

	private String deviceName;

	private String name;

	private int channel;

	private String imageName;

	/**
	 * Never null: created here and handed out as is, so callers fill it by adding to the list
	 * getMediaInfoList returns.
	 */
	private List<MediaInfo> mediaInfoList = new ArrayList<MediaInfo>();

	private boolean isStop;

	private boolean isPushAble;

	private int favoriteFlag;

	public ChildInfo(String deviceName, String name, int channel, String imageName) {
		this.deviceName = deviceName;
		this.name = name;
		this.channel = channel;
		this.imageName = imageName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getChannel() {
		return channel;
	}

	public String getImageName() {
		return imageName;
	}

	public void setImageName(String imageName) {
		this.imageName = imageName;
	}

	/**
	 * Returns the live list, not a copy; changes made through it show up in this row.
	 */
	public List<MediaInfo> getMediaInfoList() {
		return mediaInfoList;
	}

	public boolean isStop() {
		return isStop;
	}

	public void setStop(boolean isStop) {
		this.isStop = isStop;
	}

	public boolean isPushAble() {
		return isPushAble;
	}

	public void setPushAble(boolean isPushAble) {
		this.isPushAble = isPushAble;
	}

	public int getFavoriteFlag() {
		return favoriteFlag;
	}

	public void setFavoriteFlag(int favoriteFlag) {
		this.favoriteFlag = favoriteFlag;
	}
}
