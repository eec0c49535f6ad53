package com.dallatia.rxcam.viewdata;

/**
 * One channel's main-stream settings, a row of ConfDVRStreamData.
 */
public class ConfMainStreamData {

	/** frames per second */
	private int mainFps;

	/** index into substream_bitrate_arr_sel */
	private int mainBitrate;

	/** index into conf_use_arr_sel */
	private int mainAudio;

	public ConfMainStreamData() {
	}

	public int getMainFps() {
		return mainFps;
	}

	public void setMainFps(int mainFps) {
		this.mainFps = mainFps;
	}

	public int getMainBitrate() {
		return mainBitrate;
	}

	public void setMainBitrate(int mainBitrate) {
		this.mainBitrate = mainBitrate;
	}

	public int getMainAudio() {
		return mainAudio;
	}

	public void setMainAudio(int mainAudio) {
		this.mainAudio = mainAudio;
	}
}
