package com.dallatia.rxcam.viewdata;

/**
 * The device-wide time display settings of the live configuration, filled by the native library.
 */
public class ConfLiveOsdSetData {

	private int previewTimeSet;

	private int recordTimeSet;

	public ConfLiveOsdSetData() {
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
