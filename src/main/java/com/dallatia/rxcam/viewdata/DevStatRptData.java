package com.dallatia.rxcam.viewdata;

import java.io.Serializable;

/**
 * Status report for one channel. Setters store values as given; the channel and status ranges in
 * the field comments are not checked.
 */
public class DevStatRptData implements Serializable {
	
	/**
	 * This version id is fixed. Changing it breaks deserialization of instances written earlier.
	 */
	private static final long serialVersionUID = 1234567890L;
	
	/** 通道-1--255 */
	private int channel;

	/** 0: get data failure , 1: get data successfully , 2:IPC connecting , 3: net disconnect , 4:request LoginInfo
	5: Setting irc , 6: ircing*/
	private int status;
	
	/**客户端对应使用，标示通道已开启登陆，0 -- 没有开始登陆，1 --正确登陆成功，2 --正在登陆，3 --登陆失败*/
	private int protocolType;

	private int abilities;
	
	public int getChannel() {
		return channel;
	}

	public int getStatus() {
		return status;
	}

	public int getProtocolType() {
		return protocolType;
	}
	
	public int getAbilities() {
		return abilities;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}

	public void setStatus(int status) {
		this.status = status;
	}
	
	public void setProtocolType(int protocolType) {
		this.protocolType = protocolType;
	}
	
	public void setAbilities(int abilities) {
		this.abilities = abilities;
	}
	
	
}
