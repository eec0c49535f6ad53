// Stand-in for the UDT transport library (JNI binding com.udt.udt), which no registry serves.
// A UDT socket is a reliable byte stream to host:port; here each handle carries that stream over
// a java.net TCP socket, so the far end of a UDT address is a TCP listener on the same port.
// Handles are positive (0 = init failed); calls return -1 on error, as the library does.
package com.udt;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

public class udt {

	private static final int CONNECT_TIMEOUT_MS = 10000;
	private static final Map<Integer, Socket> sockets = new HashMap<Integer, Socket>();
	private static int nextHandle = 1;
	private static int users;

	/** Counted like the library's: the last cleanup closes the handles still open. */
	public int startup(int flag) {
		synchronized (sockets) {
			users++;
		}
		return 0;
	}

	public int cleanup(int flag) {
		synchronized (sockets) {
			if (users > 0 && --users == 0) {
				for (Socket socket : sockets.values()) {
					try {
						socket.close();
					} catch (IOException e) {
					}
				}
				sockets.clear();
			}
		}
		return 0;
	}

	public int init() {
		synchronized (sockets) {
			int handle = nextHandle++;
			sockets.put(handle, new Socket());
			return handle;
		}
	}

	/** A socket to be bound on a punched UDP socket; the stream is made the same way here. */
	public int initUdp() {
		return init();
	}

	public int connectUdt(int handle, String host, int port) {
		Socket socket = socket(handle);
		if (socket == null) {
			return -1;
		}
		try {
			socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT_MS);
			socket.setTcpNoDelay(true);
			return 0;
		} catch (Exception e) {
			return -1;
		}
	}

	/** Rendezvous over the punched UDP socket udpFd in the library; here a stream to host:port. */
	public int bindUdt(int handle, String host, int port, int udpFd) {
		return connectUdt(handle, host, port);
	}

	public int udtWrite(int handle, byte[] buf, int off, int len) {
		Socket socket = socket(handle);
		if (socket == null) {
			return -1;
		}
		try {
			socket.getOutputStream().write(buf, off, len);
			socket.getOutputStream().flush();
			return len;
		} catch (IOException e) {
			return -1;
		}
	}

	public int udtRead(int handle, byte[] buf, int off, int len) {
		Socket socket = socket(handle);
		if (socket == null) {
			return -1;
		}
		try {
			return socket.getInputStream().read(buf, off, len);
		} catch (IOException e) {
			return -1;
		}
	}

	public int udtClose(int handle) {
		Socket socket;
		synchronized (sockets) {
			socket = sockets.remove(handle);
		}
		if (socket == null) {
			return -1;
		}
		try {
			socket.close();
		} catch (IOException e) {
		}
		return 0;
	}

	private static Socket socket(int handle) {
		synchronized (sockets) {
			return sockets.get(handle);
		}
	}
}
