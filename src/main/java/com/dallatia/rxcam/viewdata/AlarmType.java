package com.dallatia.rxcam.viewdata;

/**
 * An alarm type's Chinese and English names, as XmlUtil.readAlarmTypeXML reads them.
 */
public class AlarmType {

	private String zhName;

	private String enName;

	public AlarmType(String zhName, String enName) {
		this.zhName = zhName;
		this.enName = enName;
	}

	public String getZhName() {
		return zhName;
	}

	public String getEnName() {
		return enName;
	}
}
