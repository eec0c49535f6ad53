/*
 * Pairs a DVR id and name with a list of channel numbers; the list is public and created empty
 * with each object, and getChannelList returns that same list, so callers add channels to it in
 * place.
 */
package com.dallatia.rxcam.viewdata;

import java.util.ArrayList;

public class DvrInfo {
   
    private int dvrID;
    private String dvrName;
    public ArrayList<Integer> channelList = new ArrayList<Integer>();
 
	public ArrayList<Integer> getChannelList() {
		return channelList;
	}
    public int getDvrID() {
        return dvrID;
    }
    public String getDvrName() {
        return dvrName;
    }
    public void setDvrName(String dvrName) {
        this.dvrName = dvrName;

    }
    public void setDvrID(int dvrID) {
        this.dvrID = dvrID;

    }
   
}
