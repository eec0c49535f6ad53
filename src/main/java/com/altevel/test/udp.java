/*
 * Wraps a native UDP socket library that is loaded once when the class initializes, with open,
 * bind, send, receive and close calls that all pass an integer socket handle. The
 * receive-with-timeout overload gathers the sender address in an inner recvAddress object, then
 * copies its host and port into the caller's recvAddressOut.
 */
package com.altevel.test;

public class udp {
	static {
		System.loadLibrary("udp_test");
	}
	public native void UdpClose(int socket);
	public native int UdpOpen();
	public native int UdpOpenAndBind(int port);
	public native void SockInit();
	public native void SockExit();
	public native int UdpSendto(int socket, String remoteHost, int port, byte[] sendBuffer, int sendLen);
	public native int UdpRecvfrom(int socket, String remoteHost, int port, byte[] recBuffer, int recLen);
	public native int UdpRecvfromTimeOut(int socket, String remoteHost, int port, byte[] recBuffer, int recLen, int timeout, recvAddress recOut);
	private int sockFd;

	public int UdpOpen(int mode) {
		// Keeps the handle from the native open in sockFd as well as returning it.
		sockFd = UdpOpen();
		return sockFd;
	}

	public int UdpRecvfromTimeOut(int socket, String remoteHost, int port,
			byte[] recBuffer, int recLen, int timeout, recvAddressOut recOut,
			int tmrCnt) {
		recvAddress recOutBak = new recvAddress();
		int length=UdpRecvfromTimeOut(socket, remoteHost, port, recBuffer, recLen, timeout, recOutBak);
		recOut.setInfo(recOutBak.getHost(), recOutBak.getPort());
		return length;
	}
	
	public class recvAddress {
		protected String host;
		protected int port;

		public String getHost() {
			return host;
		}

		public int getPort() {
			return port;
		}
	}

}
