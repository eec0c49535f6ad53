/*
 * Open sockets sit in a static map shared by all instances, under handles from a counter that
 * never resets, so a closed handle is not reused. UdpRecvfrom ignores host and port and blocks
 * until a packet arrives, since a zero timeout means no limit; UdpRecvfromTimeOut raises its
 * timeout to at least 1 ms.
 */
package com.dallatia.rxcam.host;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the native library udp_test behind com.altevel.test.udp: real UDP sockets
 * (DatagramSocket) bound to the loopback address, numbered from 1. Only loopback destinations
 * ("127.x.x.x", "localhost") are sent to; the receive calls return the length read, -1 on error
 * or timeout (milliseconds), and fill recvAddress with the sender's host and port. Sockets left
 * open by an earlier test (an earlier Application) are closed when the next one opens.
 */
@Implements(className = "com.altevel.test.udp")
public class ShadowUdp {

	private static final Map<Integer, DatagramSocket> sockets = new HashMap<Integer, DatagramSocket>();
	private static int next = 1;
	private static Object epoch;

	private static synchronized void closeAll() {
		for (DatagramSocket s : sockets.values()) {
			s.close();
		}
		sockets.clear();
	}

	@Implementation
	public void SockInit() {
	}

	@Implementation
	public void SockExit() {
		closeAll();
	}

	@Implementation
	public int UdpOpen() {
		return UdpOpenAndBind(0);
	}

	@Implementation
	public int UdpOpenAndBind(int port) {
		synchronized (ShadowUdp.class) {
			if (epoch != RuntimeEnvironment.getApplication()) {
				epoch = RuntimeEnvironment.getApplication();
				closeAll();
			}
		}
		try {
			DatagramSocket s = new DatagramSocket(port, InetAddress.getLoopbackAddress());
			synchronized (ShadowUdp.class) {
				sockets.put(next, s);
				return next++;
			}
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	public void UdpClose(int socket) {
		DatagramSocket s;
		synchronized (ShadowUdp.class) {
			s = sockets.remove(socket);
		}
		if (s != null) {
			s.close();
		}
	}

	@Implementation
	public int UdpSendto(int socket, String remoteHost, int port, byte[] sendBuffer, int sendLen) {
		DatagramSocket s = socket(socket);
		if (s == null || remoteHost == null || !(remoteHost.startsWith("127.") || remoteHost.equals("localhost"))) {
			return -1;
		}
		try {
			s.send(new DatagramPacket(sendBuffer, sendLen, InetAddress.getByName(remoteHost), port));
			return sendLen;
		} catch (IOException e) {
			return -1;
		}
	}

	@Implementation
	public int UdpRecvfrom(int socket, String remoteHost, int port, byte[] recBuffer, int recLen) {
		return receive(socket(socket), recBuffer, recLen, 0, null);
	}

	@Implementation
	public int UdpRecvfromTimeOut(int socket, String remoteHost, int port, byte[] recBuffer, int recLen, int timeout,
			@ClassName("com.altevel.test.udp$recvAddress") Object recOut) {
		return receive(socket(socket), recBuffer, recLen, Math.max(timeout, 1), recOut);
	}

	private static synchronized DatagramSocket socket(int socket) {
		return sockets.get(socket);
	}

	private static int receive(DatagramSocket s, byte[] buffer, int len, int timeout, Object from) {
		if (s == null) {
			return -1;
		}
		DatagramPacket p = new DatagramPacket(buffer, len);
		try {
			s.setSoTimeout(timeout);
			s.receive(p);
		} catch (SocketTimeoutException e) {
			return -1;
		} catch (IOException e) {
			return -1;
		}
		if (from != null) {
			ReflectionHelpers.setField(from, "host", p.getAddress().getHostAddress());
			ReflectionHelpers.setField(from, "port", p.getPort());
		}
		return p.getLength();
	}
}
