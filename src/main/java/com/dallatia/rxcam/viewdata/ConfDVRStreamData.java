package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

/**
 * A device's main-stream settings as getMainStreamParameter returns and setMainStreamParameter
 * takes them: one ConfMainStreamData row per channel, in channel order.
 */
public class ConfDVRStreamData {

	private ArrayList<ConfMainStreamData> mainStreamDatas = new ArrayList<ConfMainStreamData>();

	public ConfDVRStreamData() {
	}

	public ArrayList<ConfMainStreamData> getMainStreamDatas() {
		return mainStreamDatas;
	}

	public void setMainStreamDatas(ArrayList<ConfMainStreamData> mainStreamDatas) {
		this.mainStreamDatas = mainStreamDatas;
	}
}
