package com.dallatia.rxcam.network;

/**
 * One recorded segment of a day, as searchDayDetail returns it.
 */
public class SearchChannelObject {
	public int type;
	public int startHour;
	public int startMin;
	public int startSec;
	public int endHour;
	public int endMin;
	public int endSec;

	public SearchChannelObject() {
	}
}
