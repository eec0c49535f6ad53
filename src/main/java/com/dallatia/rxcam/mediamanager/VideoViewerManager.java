package com.dallatia.rxcam.mediamanager;

import com.dallatia.rxcam.util.DataObserver;

/**
 * Base of the live and playback observers; the subclasses handle the callbacks themselves and
 * call these, which do nothing.
 */
public class VideoViewerManager implements DataObserver {

	@Override
	public void viewUpdate(int dvrId, int channel, long flag) {
	}

	@Override
	public void viewInfoUpdate(int type, int code, int status, int dvrId, int channel, long flag) {
	}
}
