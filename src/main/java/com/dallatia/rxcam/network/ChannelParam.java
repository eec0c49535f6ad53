package com.dallatia.rxcam.network;

/**
 * Out-parameter of MobileAPI.getParam and setParam. No code reads its content.
 */
public class ChannelParam {

	public ChannelParam() {
	}
}
