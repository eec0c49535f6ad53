package com.dallatia.rxcam.util;

/**
 * Receiver of the native callbacks DataUpdater passes on (see DataUpdater for the argument
 * mapping).
 */
public interface DataObserver {

	/**
	 * A new frame is ready for the window playing channel of dvrId under the request flag.
	 */
	void viewUpdate(int dvrId, int channel, long flag);

	/**
	 * A message of kind type (0 login, 1 live, 2 playback, 4 channel status, 1001/1002 month/day
	 * search done, 9999 local file end) with its code from PlayInfo; a month search passes the
	 * bit mask of days with recordings as code.
	 */
	void viewInfoUpdate(int type, int code, int status, int dvrId, int channel, long flag);
}
