package com.dallatia.rxcam.viewdata;

/**
 * The push settings MobileAPI.setPushParameter sends, which no screen calls.
 */
public class PushInfoData {

	public PushInfoData() {
	}
}
