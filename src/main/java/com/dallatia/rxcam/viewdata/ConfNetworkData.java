/*
 * Keeps network settings of two kinds: list positions and port numbers as ints, and addresses as
 * byte arrays. The plain getters and setters store whatever they are given, with no checks.
 */
package com.dallatia.rxcam.viewdata;

/**
 * A device's network settings as the network screen shows and saves them, filled by the native
 * library.
 */
public class ConfNetworkData {

	/** position in network_type_arr_sel */
	private int networkType;

	/**
	 * The ports are plain ints with no range check here, so a value outside 0 to 65535 is stored
	 * as given.
	 */
	private int clientPort;

	private int httpPort;

	private int mobilePort;

	/** dotted address as UTF-8 text, like the other address fields */
	private byte[] ipAddr;

	/**
	 * The mask, gateway and both DNS entries use the same text encoding as ipAddr and are null
	 * until set.
	 */
	private byte[] subnetMask;

	private byte[] gateway;

	private byte[] dns1;

	private byte[] dns2;

	/** position in conf_use_arr_sel */
	private int upnp;

	/**
	 * All ints start at 0 and all arrays at null.
	 */
	public ConfNetworkData() {
	}

	public int getNetworkType() {
		return networkType;
	}

	public void setNetworkType(int networkType) {
		this.networkType = networkType;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public int getHttpPort() {
		return httpPort;
	}

	public void setHttpPort(int httpPort) {
		this.httpPort = httpPort;
	}

	public int getMobilePort() {
		return mobilePort;
	}

	public void setMobilePort(int mobilePort) {
		this.mobilePort = mobilePort;
	}

	/**
	 * Returns the stored array itself, so an edit to it changes this object without going through
	 * setIpAddr.
	 */
	public byte[] getIpAddr() {
		return ipAddr;
	}

	public void setIpAddr(byte[] ipAddr) {
		this.ipAddr = ipAddr;
	}

	public byte[] getSubnetMask() {
		return subnetMask;
	}

	public void setSubnetMask(byte[] subnetMask) {
		this.subnetMask = subnetMask;
	}

	public byte[] getGateway() {
		return gateway;
	}

	public void setGateway(byte[] gateway) {
		this.gateway = gateway;
	}

	public byte[] getDns1() {
		return dns1;
	}

	public void setDns1(byte[] dns1) {
		this.dns1 = dns1;
	}

	public byte[] getDns2() {
		return dns2;
	}

	public void setDns2(byte[] dns2) {
		this.dns2 = dns2;
	}

	public int getUpnp() {
		return upnp;
	}

	public void setUpnp(int upnp) {
		this.upnp = upnp;
	}
}
