/*
 * Carries one device's saved settings (address, credentials, channel count, DDNS and push options)
 * together with its runtime connection and login state, through plain getters and setters. The
 * accessors for name, address, port, credentials, login flag and DDNS settings lock the instance,
 * so calls on those from different threads run one at a time; most other accessors do not lock.
 * The class is Serializable with a fixed serialVersionUID and Cloneable through a shallow copy.
 */
package com.dallatia.rxcam.db;

import com.dallatia.rxcam.network.UserRightParam;
import com.dallatia.rxcam.viewdata.DevAbility;
import com.dallatia.rxcam.viewdata.LoginRsp;
import com.dallatia.rxcam.viewdata.RemoteChnStatusRptData;

import java.io.Serializable;
import java.util.ArrayList;

public class EyeHomeDevice implements Cloneable, Serializable {
	/**
	 * Fixed, so serialized forms still match this class after fields change, as long as the
	 * changes stay compatible.
	 */
	public static final long serialVersionUID = 123456789;

	private int dvrId = 0;
	private String deviceName = "";
	private String deviceIP = "";
	private int devicePort = 0;
	private int p2pLocalPort = 0;
	private String usrName = "";
	private String usrPassword = "";
	private int channelNum = 0;
	private String ddnsid = "";
	private boolean isUseDDNSid = false;
	private boolean logined = false;
	private int loginType = 0;
	private int connectCount = 0;
	private int deviceType = 0;
	/**
	 * connectStatus, p2pType, connectionStart, portMapping and p2pConnectStatus all start at -1,
	 * kept apart from zero.
	 */
	private int connectStatus = -1;
	private UserRightParam usrRight = null;
	private int p2pType = -1;
	private boolean isUsedPush = false;
	private String pushId = "";
	private int connectionStart = -1;
	private int portMapping = -1;
	private int p2pConnectStatus = -1;
	private boolean isLoginThreadRunning = false;
	private boolean isLoginThreadStop = false;
	private boolean isResetPort = false;
	private long flag = 0;
	private LoginRsp loginRsp;
	/**
	 * Starts empty rather than null. The getter returns this list itself, so changes made through
	 * it change the device.
	 */
	private ArrayList<RemoteChnStatusRptData> chnStatusList = new ArrayList<RemoteChnStatusRptData>(); // 设备通道状态
	/**
	 * Starts at -1, the same default as the pushtype column that DBOpenHelper adds.
	 */
	private int pushType = -1;
	/**
	 * Null until set; the array is stored and returned as given, not copied.
	 */
	private String[] channelNameArr;
	private DevAbility devAbility;

	public String[] getChannelNameArr() {
		return channelNameArr;
	}

	public void setChannelNameArr(String[] channelNameArr) {
		this.channelNameArr = channelNameArr;
	}

	/**
	 * Locks on this instance, as the other synchronized accessors do, so another thread sees the
	 * last value written under the lock.
	 */
	public synchronized String getDeviceName() {
		return deviceName;
	}

	public synchronized void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public synchronized String getDeviceIP() {
		return deviceIP;
	}

	public synchronized void setDeviceIP(String deviceIP) {
		this.deviceIP = deviceIP;
	}

	public synchronized int getDevicePort() {
		return devicePort;
	}

	public synchronized void setDevicePort(int devicePort) {
		this.devicePort = devicePort;
	}

	public int getP2pLocalPort() {
		return p2pLocalPort;
	}

	public void setP2pLocalPort(int p2pLocalPort) {
		this.p2pLocalPort = p2pLocalPort;
	}

	public synchronized String getUsrName() {
		return usrName;
	}

	public synchronized void setUsrName(String usrName) {
		this.usrName = usrName;
	}

	public synchronized String getUsrPassword() {
		return usrPassword;
	}

	public synchronized void setUsrPassword(String usrPassword) {
		this.usrPassword = usrPassword;
	}

	public synchronized int getChannelNum() {
		return channelNum;
	}

	public void setChannelNum(int channelNum) {
		this.channelNum = channelNum;
	}

	public int getDvrId() {
		return dvrId;
	}

	public void setDvrId(int dvrId) {
		this.dvrId = dvrId;
	}

	public synchronized boolean isLogined() {
		return logined;
	}

	public synchronized void setLogined(boolean logined) {
		this.logined = logined;
	}

	public synchronized String getDdnsid() {
		return ddnsid;
	}

	public synchronized void setDdnsid(String ddnsid) {
		this.ddnsid = ddnsid;
	}

	public synchronized boolean isUseDDNSid() {
		return isUseDDNSid;
	}

	public synchronized void setUseDDNSid(boolean isUseDDNSid) {
		this.isUseDDNSid = isUseDDNSid;
	}

	public UserRightParam getUsrRight() {
		return usrRight;
	}

	public void setUsrRight(UserRightParam usrRight) {
		this.usrRight = usrRight;
	}

	public int getLoginType() {
		return loginType;
	}

	public void setLoginType(int loginType) {
		this.loginType = loginType;
	}

	public int getConnectStatus() {
		return connectStatus;
	}

	public void setConnectStatus(int connectStatus) {
		this.connectStatus = connectStatus;
	}

	public int getConnectCount() {
		return connectCount;
	}

	public void setConnectCount(int connectCount) {
		this.connectCount = connectCount;
	}

	public int getP2pType() {
		return p2pType;
	}

	public void setP2pType(int p2pType) {
		this.p2pType = p2pType;
	}

	public boolean isUsedPush() {
		return isUsedPush;
	}

	public void setUsedPush(boolean isUsedPush) {
		this.isUsedPush = isUsedPush;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public int getConnectionStart() {
		return connectionStart;
	}

	public void setConnectionStart(int connectionStart) {
		this.connectionStart = connectionStart;
	}

	public int getPortMapping() {
		return portMapping;
	}

	public void setPortMapping(int portMapping) {
		this.portMapping = portMapping;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public int getP2pConnectStatus() {
		return p2pConnectStatus;
	}

	public void setP2pConnectStatus(int p2pConnectStatus) {
		this.p2pConnectStatus = p2pConnectStatus;
	}

	public boolean isLoginThreadRunning() {
		return isLoginThreadRunning;
	}

	public void setLoginThreadRunning(boolean isLoginThreadRunning) {
		this.isLoginThreadRunning = isLoginThreadRunning;
	}

	public boolean isLoginThreadStop() {
		return isLoginThreadStop;
	}

	public void setLoginThreadStop(boolean isLoginThreadStop) {
		this.isLoginThreadStop = isLoginThreadStop;
	}

	public boolean isResetPort() {
		return isResetPort;
	}

	public void setResetPort(boolean isResetPort) {
		this.isResetPort = isResetPort;
	}

	public long getFlag() {
		return flag;
	}

	public void setFlag(long flag) {
		this.flag = flag;
	}

	public LoginRsp getLoginRsp() {
		return loginRsp;
	}

	public void setLoginRsp(LoginRsp loginRsp) {
		this.loginRsp = loginRsp;
	}

	public ArrayList<RemoteChnStatusRptData> getChnStatusList() {
		return chnStatusList;
	}

	public void setChnStatusList(ArrayList<RemoteChnStatusRptData> chnStatusList) {
		this.chnStatusList = chnStatusList;
	}

	public DevAbility getDevAbility() {
		return devAbility;
	}

	public void setDevAbility(DevAbility devAbility) {
		this.devAbility = devAbility;
	}

	public int getPushType() {
		return pushType;
	}

	public void setPushType(int pushType) {
		this.pushType = pushType;
	}

	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
