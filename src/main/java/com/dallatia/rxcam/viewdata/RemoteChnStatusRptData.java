/*
 * Wraps one DevChnInfoData with an int structSize; serializing it also writes the wrapped object,
 * which works because DevChnInfoData implements Serializable. chnInfo stays null until setChnInfo
 * is called.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class RemoteChnStatusRptData implements Serializable {
	
	private static final long serialVersionUID = 1234567890L;
	
	/** 结构体的长度*/
	private int structSize;

	/** 通道信息*/
	private DevChnInfoData chnInfo;
	
	public int getStructSize() {
		return structSize;
	}


	public DevChnInfoData getChnInfo() {
		return chnInfo;
	}

	public void setStructSize(int structSize) {
		this.structSize = structSize;
	}

	public void setChnInfo(DevChnInfoData chnInfo) {
		this.chnInfo = chnInfo;
	}
}
