package com.dallatia.rxcam.util;

import java.util.TimerTask;

/**
 * A relay-stop timer for one device, kept in TimerTaskManager under its ddnsid. Each caller
 * supplies run(), which asks its screen to stop that device's relayed video.
 */
public abstract class RalayStopTimerTask extends TimerTask {

	private final String ddnsid;

	public RalayStopTimerTask(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public String getDdnsid() {
		return ddnsid;
	}
}
