/*
 * Pairs a device id, fixed at construction, with its per-channel motion settings; the list is
 * stored as passed, not copied, so later changes to it show through getConfMotionDatas.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

/**
 * The motion settings last fetched from one device, one entry per channel.
 */
public class AlarmDevMotionData {

	private int dvrId;

	private ArrayList<ConfMotionData> confMotionDatas;

	public AlarmDevMotionData(int dvrId, ArrayList<ConfMotionData> confMotionDatas) {
		this.dvrId = dvrId;
		this.confMotionDatas = confMotionDatas;
	}

	public int getDvrId() {
		return dvrId;
	}

	public ArrayList<ConfMotionData> getConfMotionDatas() {
		return confMotionDatas;
	}

	public void setConfMotionDatas(ArrayList<ConfMotionData> confMotionDatas) {
		this.confMotionDatas = confMotionDatas;
	}
}
