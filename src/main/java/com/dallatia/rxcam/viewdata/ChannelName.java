package com.dallatia.rxcam.viewdata;

/**
 * One channel's name as the device stores it (UTF-8 bytes), filled by the native library.
 */
public class ChannelName {

	private byte[] channelName;

	public ChannelName() {
	}

	public byte[] getChannelName() {
		return channelName;
	}

	public void setChannelName(byte[] channelName) {
		this.channelName = channelName;
	}
}
