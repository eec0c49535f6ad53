package com.dallatia.rxcam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Stands in for the vendor's DDNS lookup service that DDNSHttpQuery asks: an HTTP server on
 * loopback that answers GET ?id=<id> with the lines "ip=<address>" and "port=<port>" of the
 * stand-in DVR (DvrRegistry) holding that id, and 404 for an id no device holds. start() points
 * the app at it through the system property rxcam.ddns.url.
 */
public class DdnsStandIn {

	public static final String SETTING = "rxcam.ddns.url";

	private final HttpServer http;

	private DdnsStandIn() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts a server on a free loopback port and points the app's DDNS lookups at it. */
	public static DdnsStandIn start() throws IOException {
		DdnsStandIn s = new DdnsStandIn();
		System.setProperty(SETTING, "http://127.0.0.1:" + s.http.getAddress().getPort() + "/ddns");
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		String id = null;
		String query = ex.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			if (pair.startsWith("id=")) {
				id = URLDecoder.decode(pair.substring(3), "UTF-8");
			}
		}
		StandInDvr d = id == null ? null : DvrRegistry.byId(id);
		byte[] body = (d == null ? "unknown id\n" : "ip=" + d.host + "\nport=" + d.port + "\n").getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(d == null ? 404 : 200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}
}
