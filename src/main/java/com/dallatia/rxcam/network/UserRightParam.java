package com.dallatia.rxcam.network;

import java.io.Serializable;

/**
 * A user's rights on a device, filled by getUserRight. The channel fields are bit masks, bit n for
 * channel n.
 */
public class UserRightParam implements Serializable {

	private static final long serialVersionUID = 1L;

	public int UserPreview;
	public int UserPlayBack;
	public int UserBackup;
	public int UserPtzControl;
	public int UserSetRight;
	public long PreviewChannel;
	public long PlayBackChannel;
	public long BackupChannel;
	public long PtzControlChannel;

	public UserRightParam() {
	}
}
