package com.dallatia.rxcam.viewdata;

/**
 * One channel's alarm output setting of MobileAPI.getChannelAlarmOutSetting, which no screen calls.
 */
public class ChannelAlarmOutSetting {

	public ChannelAlarmOutSetting() {
	}
}
