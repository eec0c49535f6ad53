package com.altevel.test;

/**
 * The sender's address of a datagram received through udp.UdpRecvfromTimeOut.
 */
public class recvAddressOut {

	private String host;
	private int port;

	public void setInfo(String host, int port) {
		this.host = host;
		this.port = port;
	}

	public String getHost() {
		return host;
	}

	public int getPort() {
		return port;
	}
}
