/*
 * Carries one alarm's details: ten values fixed by the constructor and exposed only through
 * getters, plus four (selection, nowTime, pushId, event_time) that start at false, 0 or null and
 * change only through their setters.
 */
package com.dallatia.rxcam.viewdata;

/**
 * One received alarm as the local alarm list stores it.
 */
public class AlarmInfo {

	private String deviceName;

	private String alarmTypeMsg;

	private String channel;

	private String msg;

	private boolean isPush;

	private long playTime;

	private int alarmType;

	private int pushType;

	private String hddSN;

	private String hddModel;

	/**
	 * Starts false for every new alarm; only setSelect changes it, apart from the constructor
	 * values.
	 */
	private boolean isSelect;

	private long nowTime;

	/**
	 * Left null by the constructor, so getPushId returns null until setPushId is called.
	 */
	private String pushId;

	/**
	 * Kept as text, unlike the long playTime and nowTime; null until setEvent_time is called.
	 */
	private String event_time;

	/**
	 * Arguments are stored as given, with no null or range checks.
	 */
	public AlarmInfo(String deviceName, String alarmTypeMsg, String channel, String msg, boolean isPush, long playTime,
			int alarmType, int pushType, String hddSN, String hddModel) {
		this.deviceName = deviceName;
		this.alarmTypeMsg = alarmTypeMsg;
		this.channel = channel;
		this.msg = msg;
		this.isPush = isPush;
		this.playTime = playTime;
		this.alarmType = alarmType;
		this.pushType = pushType;
		this.hddSN = hddSN;
		this.hddModel = hddModel;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getAlarmTypeMsg() {
		return alarmTypeMsg;
	}

	public String getChannel() {
		return channel;
	}

	public String getMsg() {
		return msg;
	}

	public boolean isPush() {
		return isPush;
	}

	public long getPlayTime() {
		return playTime;
	}

	public int getAlarmType() {
		return alarmType;
	}

	public int getPushType() {
		return pushType;
	}

	public String getHDDSN() {
		return hddSN;
	}

	public String getHDDModel() {
		return hddModel;
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void setSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}

	public long getNowTime() {
		return nowTime;
	}

	public void setNowTime(long nowTime) {
		this.nowTime = nowTime;
	}

	public String getPushId() {
		return pushId;
	}

	public void setPushId(String pushId) {
		this.pushId = pushId;
	}

	public String getEvent_time() {
		return event_time;
	}

	public void setEvent_time(String event_time) {
		this.event_time = event_time;
	}
}
