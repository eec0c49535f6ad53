package com.dallatia.rxcam.viewdata;

/**
 * One channel's live-view settings, filled by the native library.
 */
public class ConfLiveData {

	private byte[] channelName;

	/** index into live_position_arr_sel */
	private int position;

	/** 1 shows the channel in live view, 0 covers it */
	private int preview;

	private int previewTimeSet;

	private int recordTimeSet;

	public ConfLiveData() {
	}

	public byte[] getChannelName() {
		return channelName;
	}

	public void setChannelName(byte[] channelName) {
		this.channelName = channelName;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getPreview() {
		return preview;
	}

	public void setPreview(int preview) {
		this.preview = preview;
	}

	public int getPreviewTimeSet() {
		return previewTimeSet;
	}

	public void setPreviewTimeSet(int previewTimeSet) {
		this.previewTimeSet = previewTimeSet;
	}

	public int getRecordTimeSet() {
		return recordTimeSet;
	}

	public void setRecordTimeSet(int recordTimeSet) {
		this.recordTimeSet = recordTimeSet;
	}
}
