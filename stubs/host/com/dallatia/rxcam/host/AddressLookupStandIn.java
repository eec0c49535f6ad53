package com.dallatia.rxcam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the public-address lookup page that ConnectionChangeReceiver reads: an HTTP server
 * on loopback that answers any GET with a small HTML page naming the caller's address, as seen by
 * the server, in square brackets. start() points the app at it through the system property
 * rxcam.ipquery.url.
 */
public class AddressLookupStandIn {

	public static final String SETTING = "rxcam.ipquery.url";

	private final HttpServer http;

	private AddressLookupStandIn() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free loopback port and points the app's address lookup at it. */
	public static AddressLookupStandIn start() throws IOException {
		AddressLookupStandIn s = new AddressLookupStandIn();
		System.setProperty(SETTING, "http://127.0.0.1:" + s.http.getAddress().getPort() + "/ic.asp");
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String caller = ex.getRemoteAddress().getAddress().getHostAddress();
		byte[] body = ("<html><head><title>Your IP address</title></head><body><center>Your IP is: ["
				+ caller + "] from: local network</center></body></html>").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
