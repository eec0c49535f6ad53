/*
 * Carries a device's identity as byte arrays plus an int id. Every array starts null and deviceId
 * starts 0 until a setter fills it, so readers must check for null before decoding.
 */
package com.dallatia.rxcam.viewdata;

/**
 * A device's system information (names, versions, MAC as UTF-8 bytes), filled by the native
 * library.
 */
public class ConfInfoData {

	private byte[] deviceName;

	private int deviceId;

	private byte[] deviceType;

	private byte[] hardwareVer;

	private byte[] softwareVer;

	private byte[] ieClientVer;

	private byte[] macAddress;

	public ConfInfoData() {
	}

	/**
	 * The getters and setters pass the array itself, not a copy, so changing a returned array
	 * changes this object too.
	 */
	public byte[] getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(byte[] deviceName) {
		this.deviceName = deviceName;
	}

	public int getDeviceId() {
		return deviceId;
	}

	public void setDeviceId(int deviceId) {
		this.deviceId = deviceId;
	}

	public byte[] getDeviceType() {
		return deviceType;
	}

	public void setDeviceType(byte[] deviceType) {
		this.deviceType = deviceType;
	}

	public byte[] getHardwareVer() {
		return hardwareVer;
	}

	public void setHardwareVer(byte[] hardwareVer) {
		this.hardwareVer = hardwareVer;
	}

	public byte[] getSoftwareVer() {
		return softwareVer;
	}

	public void setSoftwareVer(byte[] softwareVer) {
		this.softwareVer = softwareVer;
	}

	public byte[] getIeClientVer() {
		return ieClientVer;
	}

	public void setIeClientVer(byte[] ieClientVer) {
		this.ieClientVer = ieClientVer;
	}

	public byte[] getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(byte[] macAddress) {
		this.macAddress = macAddress;
	}
}
