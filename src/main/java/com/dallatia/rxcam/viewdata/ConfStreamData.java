package com.dallatia.rxcam.viewdata;

/**
 * One channel's stream settings of MobileAPI.getStreamParameter and setStreamParameter,
 * which no screen calls.
 */
public class ConfStreamData {

	public ConfStreamData() {
	}
}
