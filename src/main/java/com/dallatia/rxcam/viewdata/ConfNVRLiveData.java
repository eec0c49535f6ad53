package com.dallatia.rxcam.viewdata;

/**
 * One channel's NVR live settings of MobileAPI.getNVRConfLiveDataList and
 * setNVRLiveParameter, which no screen calls.
 */
public class ConfNVRLiveData {

	public ConfNVRLiveData() {
	}
}
