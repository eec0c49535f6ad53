package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;
import java.util.List;

/**
 * One group row of the device/channel lists: a device and its children.
 */
public class GroupInfo {

	private String deviceName;

	private List<ChildInfo> listChilds = new ArrayList<ChildInfo>();

	private boolean isFavorite;

	public GroupInfo(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public List<ChildInfo> getListChilds() {
		return listChilds;
	}

	public boolean isFavorite() {
		return isFavorite;
	}

	public void setFavorite(boolean isFavorite) {
		this.isFavorite = isFavorite;
	}
}
