/*
 * Holds one day-search result: year, month, day count, device name or dvrId, channel, a long flag
 * and isSearchMonth. The four constructors each fill a different subset of these fields. Any field
 * a constructor skips keeps 0, null or false.
 */
package com.dallatia.rxcam.viewdata;

public class SearchDeviceDaysData {
	
	/**
	 * 搜索返回的是否为月份
	 */
	private boolean isSearchMonth = false;
	
	/**
	 * 搜索年份
	 */
	private int year;
	
	/**
	 * 搜索月份
	 */
	private int month;
	/**
	 * 搜索到的天数
	 */
	private int days;
	/**
	 * 请求标识
	 */
	private long flag;
	
	/**
	 * 设备名称
	 */
	private String deviceName;
	
	/**
	 * 通道
	 */
	private int channel;
	
	/**
	 * Delegates to the three-argument constructor, then sets channel; for example (3, 2, 10, 99L)
	 * gives dvrId 3, days 10, flag 99 and channel 2, with year, month and deviceName unset.
	 */
	public SearchDeviceDaysData(int dvrId, int channel, int days, long flag) {
        this(dvrId, days, flag);
        this.channel = channel;
    }

    public SearchDeviceDaysData(int dvrId, int days, long flag) {
        this.dvrId = dvrId;
        this.days = days;
        this.flag = flag;
    }

    // 设备id
    private int dvrId;
	
	/**
	 * Leaves dvrId and flag at 0.
	 */
	public SearchDeviceDaysData(int year,int month,int days,String deviceName,int channel){
		this.year = year;
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
		this.channel = channel;
	}
	
	/**
	 * Leaves year and channel at 0.
	 */
	public SearchDeviceDaysData(int month, int days, String deviceName, int dvrId, long flag){
		this.month = month;
		this.days = days;
		this.deviceName = deviceName;
		this.dvrId = dvrId;
		this.flag = flag;
	}

	public int getYear() {
		return year;
	}
	public void setYear(int year) {

		this.year = year;

	}
	public int getMonth() {
		return month;
	}
	public void setMonth(int month) {
		this.month = month;
	}
	public int getDays() {
		return days;
	}
	public void setDays(int days) {

		this.days = days;

	}

	public String getDeviceName() {
		return deviceName;
	}
	public void setDeviceName(String devName) {

		this.deviceName = devName;

	}

	public int getChannel() {
		return channel;
	}

	public void setChannel(int channel) {
		this.channel = channel;
	}
	public int getDvrId() {
        return dvrId;
    }

    public void setDvrId(int dvrId) {
        this.dvrId = dvrId;
    }

    public long getFlag() {
        return flag;
    }

    public void setFlag(long flag) {
        this.flag = flag;
    }


	public boolean isSearchMonth() {
		return isSearchMonth;
	}


	public void setSearchMonth(boolean isSearchMonth) {
		this.isSearchMonth = isSearchMonth;
	}
}
