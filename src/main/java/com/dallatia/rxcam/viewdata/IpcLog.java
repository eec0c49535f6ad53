package com.dallatia.rxcam.viewdata;

/**
 * One entry of MobileAPI.getAlarmLog, which no screen calls.
 */
public class IpcLog {

	public IpcLog() {
	}
}
