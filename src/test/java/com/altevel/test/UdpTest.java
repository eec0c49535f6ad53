/*
 * Checks that udp carries one datagram between two of its own sockets on loopback and reports who
 * sent it. A free port is found by letting a JDK socket bind port 0 and closing it, udp binds its
 * receiver there, sends "hello" from a second socket and reads it back with a timeout. SockInit is
 * called before any socket call and SockExit after both sockets are closed.
 */
package com.altevel.test;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramSocket;
import java.nio.charset.StandardCharsets;

/** udp sends a datagram to another of its sockets on loopback and receives it. */
@RunWith(RobolectricTestRunner.class)
public class UdpTest {

	@Test
	public void datagramSentIsReceivedWithSender() throws Exception {
		int port;
		try (DatagramSocket free = new DatagramSocket(0)) {
			port = free.getLocalPort();
		}
		udp u = new udp();
		u.SockInit();
		int receiver = u.UdpOpenAndBind(port);
		int sender = u.UdpOpen(0);
		byte[] hello = "hello".getBytes(StandardCharsets.US_ASCII);
		// UdpSendto's result is the byte count sent, 5 for the five ASCII bytes of "hello".
		assertEquals(5, u.UdpSendto(sender, "127.0.0.1", port, hello, hello.length));

		byte[] buf = new byte[64];
		recvAddressOut from = new recvAddressOut();
		// n is the byte count received, used to cut buf down to the text; from is filled with the
		// sender's address.
		int n = u.UdpRecvfromTimeOut(receiver, null, 0, buf, buf.length, 2000, from, 0);
		assertEquals("hello", new String(buf, 0, n, StandardCharsets.US_ASCII));
		assertEquals("127.0.0.1", from.getHost());
		u.UdpClose(sender);
		u.UdpClose(receiver);
		u.SockExit();
	}
}
