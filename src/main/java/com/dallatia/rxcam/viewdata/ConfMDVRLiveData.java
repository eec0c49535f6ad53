package com.dallatia.rxcam.viewdata;

/**
 * One channel's mobile-DVR live settings of MobileAPI.getMDVRConfLiveDataList and
 * setMDVRLiveParameter, which no screen calls.
 */
public class ConfMDVRLiveData {

	public ConfMDVRLiveData() {
	}
}
