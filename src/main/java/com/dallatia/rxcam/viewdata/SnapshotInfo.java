package com.dallatia.rxcam.viewdata;

/**
 * One window's entry in a snapshot-all run: where the picture comes from and where it goes.
 */
public class SnapshotInfo {
	public int dvrId;
	public int channel;
	public String devName;
	public String imagepath;
	public boolean gotPic;
}
