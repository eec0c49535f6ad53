package com.dallatia.rxcam.viewdata;

/**
 * One channel's sub-stream settings, filled by the native library.
 */
public class ConfSubStreamData {

	/** frames per second */
	private int subFps;

	/** index into substream_bitrate_arr_sel */
	private int subBitrate;

	/** index into conf_use_arr_sel */
	private int subAudio;

	/** index into conf_use_arr_sel */
	private int subVideo;

	public ConfSubStreamData() {
	}

	public int getSubFps() {
		return subFps;
	}

	public void setSubFps(int subFps) {
		this.subFps = subFps;
	}

	public int getSubBitrate() {
		return subBitrate;
	}

	public void setSubBitrate(int subBitrate) {
		this.subBitrate = subBitrate;
	}

	public int getSubAudio() {
		return subAudio;
	}

	public void setSubAudio(int subAudio) {
		this.subAudio = subAudio;
	}

	public int getSubVideo() {
		return subVideo;
	}

	public void setSubVideo(int subVideo) {
		this.subVideo = subVideo;
	}
}
