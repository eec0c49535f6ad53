/*
 * Holds the reported state of one device channel as a serializable bean: device type, channel name
 * bytes, and int status codes for recording, motion detection, IO input, video loss, disk,
 * schedules, login and abilities. Every member is a plain getter or setter with no validation and
 * no derived value. Any int is stored as given, including codes outside those listed in the field
 * comments. RemoteChnStatusRptData holds one instance, and Java serialization of that wrapper
 * writes this object too.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class DevChnInfoData implements Serializable {
	
	/**
	 * DevChnInfoData, LoginRsp and RemoteChnStatusRptData use the same serialVersionUID value;
	 * changing it here makes streams written with the old value fail with InvalidClassException
	 * when read back.
	 */
	private static final long serialVersionUID = 1234567890L;
	
	/** 设备类型 */
	private long devType;

	/** 通道通名称 */
	private byte[] curChnName;
	
	/** 通道状态- 有无c视频 */
	private int curChnState;

	/** 录像状态--是否在录像 */
	private int recState; 

	/**
	 * 录像模式，0--定时录像，1--报警录像
	 */
	private int curRecType; 
	
	/** 移动侦测--是否启用移动侦测; 0 -- disable, 1 -- enable */
	private int mDState; 

	/** IO输入状态; 0 -- inactive, 1 -- active */
	private int iOState; 
	
	/** 视频丢失状态; 0 -- video ok, 1 -- video lost */
	private int vLossState; 
	
	/** 硬盘状态 ; 0 -- error, 1 -- normal, 2-- no disk */
	private int hddState; 

	/** 移动侦测--移动侦测布防; 0:布防 1:撤防*/
	private int mDSchedule;
	
	/** 报警布防 0:布防 1:撤防*/
	private int alarmSchedule;
	
	/** IPC 在线离线 0:离线 1:在线*/
	private int channelNum;
	
	/**客户端对应使用，标示通道已开启登陆，0 -- 没有开始登陆，1 --正确登陆成功，2 --正在登陆，3 --登陆失败*/
	private int protocolType;
	/**客户端对应参数组标示 ptz,cloud... 0x01 -- ptz*/
	private int abilities;
	
	private int iPCDevTypeFlag;
	
	
	public long getDevType() {
		return devType;
	}

	/**
	 * Returns the stored array itself, so writing into it also changes this object's name bytes.
	 */
	public byte[] getCurChnName() {
		return curChnName;
	}

	public int getCurChnState() {
		return curChnState;
	}

	public int getRecState() {
		return recState;
	}

	public int getCurRecType() {
		return curRecType;
	}

	public int getmDState() {
		return mDState;
	}

	public int getiOState() {
		return iOState;
	}

	public int getvLossState() {
		return vLossState;
	}

	public int getHddState() {
		return hddState;
	}
	
	public int getmDSchedule() {
		return mDSchedule;
	}
	
	public int getAlarmSchedule() {
		return alarmSchedule;
	}
	
	public int getChannelNum() {
		return channelNum;
	}

	public int getProtocolType() {
		return protocolType;
	}
	
	public int getAbilities() {
		return abilities;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	/**
	 * Keeps the caller's array by reference without copying it; null is accepted and later
	 * returned as is.
	 */
	public void setCurChnName(byte[] curChnName) {
		this.curChnName = curChnName;
	}

	public void setCurChnState(int curChnState) {
		this.curChnState = curChnState;
	}

	public void setRecState(int recState) {
		this.recState = recState;
	}

	public void setCurRecType(int curRecType) {
		this.curRecType = curRecType;
	}

	public void setmDState(int mDState) {
		this.mDState = mDState;
	}

	public void setiOState(int iOState) {
		this.iOState = iOState;
	}

	public void setvLossState(int vLossState) {
		this.vLossState = vLossState;
	}

	public void setHddState(int hddState) {
		this.hddState = hddState;
	}
	
	public void setmDSchedule(int mDSchedule) {
		this.mDSchedule = mDSchedule;
	}
	
	public void setAlarmSchedule(int alarmSchedule) {
		this.alarmSchedule = alarmSchedule;
	}

    public void setChannelNum(int channelNum) {
        this.channelNum = channelNum;
    }

	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	
	/**
	 * No masking happens here: a value such as 0x03 keeps the 0x01 bit and every other bit that is
	 * set.
	 */
	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}

	public int getiPCDevTypeFlag() {
		return iPCDevTypeFlag;
	}

	public void setiPCDevTypeFlag(int iPCDevTypeFlag) {
		this.iPCDevTypeFlag = iPCDevTypeFlag;
	}


	
}
