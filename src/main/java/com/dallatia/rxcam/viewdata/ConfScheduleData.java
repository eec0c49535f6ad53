package com.dallatia.rxcam.viewdata;

import java.util.Arrays;

/**
 * One channel's recording schedule, filled by the native library. Each array holds one entry per
 * week day (the order of schedule_week_arr_sel); an entry is the 32-byte day HourView shows and
 * writes back: ASCII '1' or '0' with hour h at index 31 - h, the layout of AppUtil.int2Bytes.
 */
public class ConfScheduleData {

	private byte[][] normalHours = newWeek();

	private byte[][] motionHours = newWeek();

	private byte[][] alarmHours = newWeek();

	public ConfScheduleData() {
	}

	private static byte[][] newWeek() {
		byte[][] week = new byte[7][32];
		for (byte[] day : week) {
			Arrays.fill(day, (byte) '0');
		}
		return week;
	}

	public byte[][] getNormalHours() {
		return normalHours;
	}

	public void setNormalHours(byte[][] normalHours) {
		this.normalHours = normalHours;
	}

	public byte[][] getMotionHours() {
		return motionHours;
	}

	public void setMotionHours(byte[][] motionHours) {
		this.motionHours = motionHours;
	}

	public byte[][] getAlarmHours() {
		return alarmHours;
	}

	public void setAlarmHours(byte[][] alarmHours) {
		this.alarmHours = alarmHours;
	}
}
