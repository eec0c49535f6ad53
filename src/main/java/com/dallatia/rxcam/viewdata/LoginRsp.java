/*
 * Carries the values of a login reply as a serializable bean: MAC address and p2p id as raw bytes,
 * the admin flag, channel and audio counts, and many int settings for resolution, frame rate,
 * bitrate and video format. Nothing is checked or derived; each setter stores its argument
 * unchanged and each getter returns it. toString joins a subset of the fields into one text line.
 * PageControl is the one field that starts at -1 instead of 0.
 */
package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

public class LoginRsp implements Serializable {
	
	/**
	 * Shares its serialVersionUID value with DevChnInfoData and RemoteChnStatusRptData; changing
	 * it stops objects serialized under the old value from being read.
	 */
	private static final long serialVersionUID = 1234567890L;

	/*数组*/
	private byte[] macAddr;
	
	/*数组*/
	private byte[] p2pId;
	
	/*0:not admin, 1:admin*/
	private int isAdmin;

	private int channelNum;

	/*界面类型*/
	private int uiType;

	private int pushType;
	/**
	 * A long, like devType in DevChnInfoData, so the value moves between the two without
	 * narrowing.
	 */
	private long devType;
	
	/*0:分辨率 1；1：分辨率 2；2：分辨率 3；
	3：分辨率 4；
	4：分辨率 5；
	5：录像分辨率 6；
	6：录像分辨率 7；
	7：录像分辨率 8；
	8：录像分辨率 9；
	9：录像分辨率 10；
	10：录像分辨率 11；
	*/
	private int resolutionMode;
	
	/*
	7216 
    	 D1：25，CIF：25
    7208 		
    	D1：25，CIF：50
    7004 		
    	 PAL,D1：100，CIF：200
        	NTSC,D1：120，CIF：240
    */
	private int maxTotalFPS;
	private int vbrFlag;
	/*7004 7208 0:PAL 1:NTSC，7216 0:VGA 1:HDMI*/
	private int videoFormat;
	/*0：非联动模式 1：联动模式*/
	private int subStreamRestrict;
	/*
    7216
   		D1：25，CIF：25
    7208 		
    	D1：25，CIF：50
    7004 		
    	 PAL,D1：100，CIF：200
        	NTSC,D1：120，CIF：240
	 */
	private int totalFPS;
	/*单通道最大帧率*/
	private int maxChFps;
	/*音频通道*/
	private int audioNum;
	/*0:定码率修改码流类型，但码流类型是固定类型;
	1:定码率不区分码流类型*/
	private int bitrateMode;
	/*total fps960*/
	private int totalFPS960;
	/*0:正常模式；1:激活模式*/
	private int videoActivateSwitch;
	/*total frame res1*/
	private int totalFrameRes;
	/*自动分配帧率标志位，1为自动分配帧率*/
	private int frameAutoFlag;
	/*分辨率自动调节标志*/
	private int subStreamMin;
	/*分辨率自动调节标志*/
	private int subStreamMax;
	
	/*C32 password flag,是否为C32设备*/
	private int c32PasswordFlag;

	/**
	*是否以新的方式更新客户端码流信息
	*/
	private int newAapterQTParamFlag;
	
	
	/**
	 * C3G 信息开关，1为开，0为关，默认为0
	 */
	private int c3GFlagSwitch;
	
	/**
	 * C3G 是否存在，1为开，0为关，默认为0
	 */
	private int c3GFlag;
	
	private int hybirdDVRFlag;

	/*模拟通道数*/
	private int AnalogChNum;
	/*报警通道个数*/
	private int AlarmInNum;

	/**
	 * Returns the stored array itself rather than a copy, so callers writing into it change this
	 * object.
	 */
	public byte[] getMacAddr() {
		return macAddr;
	}

	/**
	 * Stores the caller's array by reference; setP2pId does the same.
	 */
	public void setMacAddr(byte[] macAddr) {
		this.macAddr = macAddr;
	}

	public byte[] getP2pId() {
		return p2pId;
	}

	public void setP2pId(byte[] p2pId) {
		this.p2pId = p2pId;
	}

	public int getIsAdmin() {
		return isAdmin;
	}

	public void setIsAdmin(int isAdmin) {
		this.isAdmin = isAdmin;
	}

	public int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getUiType() {
		return uiType;
	}

	public void setUiType(int uiType) {
		this.uiType = uiType;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	public long getDevType() {
		return devType;
	}

	public void setDevType(long devType) {
		this.devType = devType;
	}

	public int getResolutionMode() {
		return resolutionMode;
	}

	public void setResolutionMode(int resolutionMode) {
		this.resolutionMode = resolutionMode;
	}

	public int getMaxTotalFPS() {
		return maxTotalFPS;
	}

	public void setMaxTotalFPS(int maxTotalFPS) {
		this.maxTotalFPS = maxTotalFPS;
	}

	public int getVbrFlag() {
		return vbrFlag;
	}

	public void setVbrFlag(int vbrFlag) {
		this.vbrFlag = vbrFlag;
	}

	public int getVideoFormat() {
		return videoFormat;
	}

	public void setVideoFormat(int videoFormat) {
		this.videoFormat = videoFormat;
	}

	public int getSubStreamRestrict() {
		return subStreamRestrict;
	}

	public void setSubStreamRestrict(int subStreamRestrict) {
		this.subStreamRestrict = subStreamRestrict;
	}

	public int getTotalFPS() {
		return totalFPS;
	}

	public void setTotalFPS(int totalFPS) {
		this.totalFPS = totalFPS;
	}

	public int getMaxChFps() {
		return maxChFps;
	}

	public void setMaxChFps(int maxChFps) {
		this.maxChFps = maxChFps;
	}

	public int getAudioNum() {
		return audioNum;
	}

	public void setAudioNum(int audioNum) {
		this.audioNum = audioNum;
	}

	public int getBitrateMode() {
		return bitrateMode;
	}

	public void setBitrateMode(int bitrateMode) {
		this.bitrateMode = bitrateMode;
	}

	public int getTotalFPS960() {
		return totalFPS960;
	}

	public void setTotalFPS960(int totalFPS960) {
		this.totalFPS960 = totalFPS960;
	}

	public int getVideoActivateSwitch() {
		return videoActivateSwitch;
	}

	public void setVideoActivateSwitch(int videoActivateSwitch) {
		this.videoActivateSwitch = videoActivateSwitch;
	}

	public int getTotalFrameRes() {
		return totalFrameRes;
	}

	public void setTotalFrameRes(int totalFrameRes) {
		this.totalFrameRes = totalFrameRes;
	}

	public int getFrameAutoFlag() {
		return frameAutoFlag;
	}

	public void setFrameAutoFlag(int frameAutoFlag) {
		this.frameAutoFlag = frameAutoFlag;
	}

	public int getSubStreamMin() {
		return subStreamMin;
	}

	public void setSubStreamMin(int subStreamMin) {
		this.subStreamMin = subStreamMin;
	}

	public int getSubStreamMax() {
		return subStreamMax;
	}

	public void setSubStreamMax(int subStreamMax) {
		this.subStreamMax = subStreamMax;
	}

	/**
	 * Starts at -1 rather than 0, so a fresh object reports -1 until setPageControl is called.
	 */
	private int PageControl = -1;

	@Override
	public String toString() {
		// Needs macAddr and p2pId to be set, since new String(byte[]) throws NullPointerException
		// on null; their bytes are decoded with the platform default charset. Left out of the text
		// are subStreamMin, subStreamMax, c32PasswordFlag, newAapterQTParamFlag, the two C3G
		// flags, hybirdDVRFlag, AnalogChNum, AlarmInNum and PageControl.
		return "macAddr=" + new String(macAddr) + " p2pId=" + new String(p2pId) + " isAdmin=" + isAdmin
				+ " channelNum=" + channelNum + " uiType=" + uiType + " devType=" + devType + " pushType=" + pushType
				+ " resolutionMode=" + resolutionMode + " vbrFlag=" + vbrFlag +
				" videoFormat="
				+ videoFormat + " subStreamRestrict=" + subStreamRestrict + " totalFPS=" + totalFPS + " maxChFps="
				+ maxChFps + " audioNum=" + audioNum + " bitrateMode=" + bitrateMode + " totalFPS960=" +
				totalFPS960 + " maxTotalFPS=" + maxTotalFPS + " videoActivateSwitch=" + videoActivateSwitch +
				" totalFrameRes="
				+ totalFrameRes + " frameAutoFlag=" + frameAutoFlag;
	}

	public int getC32PasswordFlag() {
		return c32PasswordFlag;
	}

	public void setC32PasswordFlag(int c32PasswordFlag) {
		this.c32PasswordFlag = c32PasswordFlag;
	}

	public int getNewAapterQTParamFlag() {
		return newAapterQTParamFlag;
	}

	public void setNewAapterQTParamFlag(int newAapterQTParamFlag) {
		this.newAapterQTParamFlag = newAapterQTParamFlag;
	}

	public int getC3GFlagSwitch() {
		return c3GFlagSwitch;
	}

	public int getC3GFlag() {
		return c3GFlag;
	}

	/**
	 * The parameter differs from the field only in the case of one letter, so the bare name
	 * c3GFlagSwitch resolves to the field; renaming the parameter to match exactly would turn this
	 * into a self-assignment.
	 */
	public void setC3GFlagSwitch(int c3gFlagSwitch) {
		c3GFlagSwitch = c3gFlagSwitch;
	}

	/**
	 * Same case-only difference as setC3GFlagSwitch: c3GFlag is the field and c3gFlag the
	 * parameter.
	 */
	public void setC3GFlag(int c3gFlag) {
		c3GFlag = c3gFlag;
	}

	public int getHybirdDVRFlag() {
		return hybirdDVRFlag;
	}

	public void setHybirdDVRFlag(int hybirdDVRFlag) {
		this.hybirdDVRFlag = hybirdDVRFlag;
	}

	public int getAnalogChNum() {
		return AnalogChNum;
	}

	/**
	 * AnalogChNum (field) and analogChNum (parameter) differ only in the case of the first letter,
	 * which lets the assignment reach the field without this.
	 */
	public void setAnalogChNum(int analogChNum) {
		AnalogChNum = analogChNum;
	}

	public int getAlarmInNum() {
		return AlarmInNum;
	}

	/**
	 * Same pattern as setAnalogChNum; setPageControl below relies on it as well.
	 */
	public void setAlarmInNum(int alarmInNum) {
		AlarmInNum = alarmInNum;
	}

	public int getPageControl() {
		return PageControl;
	}

	public void setPageControl(int pageControl) {
		PageControl = pageControl;
	}

}
