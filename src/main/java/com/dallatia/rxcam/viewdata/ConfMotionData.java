package com.dallatia.rxcam.viewdata;

/**
 * One channel's motion settings, filled by the native library. pushSwitch 1 sends alarms of this
 * channel as push messages.
 */
public class ConfMotionData {

	private int pushSwitch;

	public ConfMotionData() {
	}

	public int getPushSwitch() {
		return pushSwitch;
	}

	public void setPushSwitch(int pushSwitch) {
		this.pushSwitch = pushSwitch;
	}
}
