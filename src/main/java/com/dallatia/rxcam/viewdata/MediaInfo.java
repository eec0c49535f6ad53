/*
 * Describes one local media item. Everything except the selection flag is fixed by the
 * constructor, so a renamed or moved file needs a new MediaInfo.
 */
package com.dallatia.rxcam.viewdata;

/**
 * A local snapshot or recording: its device, channel, display name and file names.
 */
public class MediaInfo {

	private String deviceName;

	private int channel;

	private String name;

	private String imageName;

	private String videoName;

	/**
	 * The only changeable field; it starts false and changes only through setSelect.
	 */
	private boolean isSelect;

	public MediaInfo(String deviceName, int channel, String name, String imageName, String videoName) {
		this.deviceName = deviceName;
		this.channel = channel;
		this.name = name;
		this.imageName = imageName;
		this.videoName = videoName;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getChannel() {
		return channel;
	}

	public String getName() {
		return name;
	}

	public String getImageName() {
		return imageName;
	}

	public String getVideoName() {
		return videoName;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
}
