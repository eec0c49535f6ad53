package com.dallatia.rxcam.network;

/**
 * Out-parameter of MobileAPI.getDeviceProperty. No code reads its content.
 */
public class DeviceProperty {

	public DeviceProperty() {
	}
}
