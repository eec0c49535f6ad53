/*
 * Checks EyeSocket against a loopback server that sends back each chunk it reads in upper case,
 * once built from a host and port and once from an EyeDeviceInfo. setUp starts the server and a
 * thread that serves one client only, so each test opens a single connection; tearDown closes the
 * server, which also ends that thread if no client came.
 */
package com.sydefen.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import ezeye.device.EyeDeviceInfo;

/** EyeSocket to a peer on loopback that answers each message in upper case, by TCP and by UDT. */
@RunWith(RobolectricTestRunner.class)
public class EyeSocketTest {

	private ServerSocket peer;

	@Before
	public void setUp() throws Exception {
		// Port 0 takes a free port, which each test reads back through getLocalPort.
		peer = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			try (Socket s = peer.accept()) {
				InputStream in = s.getInputStream();
				OutputStream out = s.getOutputStream();
				byte[] buf = new byte[256];
				// Ends when the client closes and read returns -1.
				for (int n; (n = in.read(buf)) > 0; ) {
					out.write(new String(buf, 0, n, StandardCharsets.US_ASCII).toUpperCase().getBytes(StandardCharsets.US_ASCII));
				}
			} catch (Exception e) {
			}
		}).start();
	}

	@After
	public void tearDown() throws Exception {
		peer.close();
	}

	private static String ask(EyeSocket socket, String text) {
		byte[] msg = text.getBytes(StandardCharsets.US_ASCII);
		assertTrue(socket.write(msg, 0, msg.length, true));
		byte[] buf = new byte[256];
		// One read is taken as the whole reply: for "ping" the server answers "PING" in a single
		// write.
		int n = socket.read(buf, 0, buf.length);
		return new String(buf, 0, n, StandardCharsets.US_ASCII);
	}

	@Test
	public void directTcpConnection() {
		EyeSocket socket = new EyeSocket("127.0.0.1", peer.getLocalPort(), "");
		assertTrue(socket.connect());
		assertEquals("PING", ask(socket, "ping"));
		socket.close(true);
	}

	@Test
	public void udtConnectionToDeviceOnLan() {
		EyeDeviceInfo device = new EyeDeviceInfo("RXCAMUID000000000001", "127.0.0.1", 1);
		device.setPeerint("127.0.0.1", peer.getLocalPort());
		EyeSocket socket = new EyeSocket(device);
		assertTrue(socket.connect(null));
		assertEquals(SydeFenPack.NetMode.TERMINA_INT, socket.getNetMode());
		assertEquals(65536, socket.getReceiveBufferSize());
		assertEquals("PING", ask(socket, "ping"));
		socket.close(true);
	}
}
