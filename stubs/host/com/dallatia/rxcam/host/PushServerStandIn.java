package com.dallatia.rxcam.host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the TUTK-style push servers that PushRegisterIntentService registers with (the
 * old one: cmd=reg_client, reg_mapping, unreg_mapping, installs known by appid+imei; the new one:
 * cmd=client, mapping, rm_mapping, installs known by appid+udid): an HTTP server on loopback
 * answering GET /tpns/apns.php. It keeps the clients (install → push token) and the mappings
 * (device uid → client) it is told of, for the run, and answers in plain text from that state:
 * "... registered successfully", "... updated successfully", "... unregistered successfully",
 * "Cannot found device or client", or "error: ..." for a bad request. start() points the app at
 * it through the system property rxcam.tpns.server (host:port).
 */
public class PushServerStandIn {

	public static final String SETTING = "rxcam.tpns.server";

	private final HttpServer http;
	/** "old|appid|imei" or "new|appid|udid" → token */
	private final Map<String, String> clients = new HashMap<String, String>();
	/** client key + "|" + uid */
	private final Set<String> mappings = new HashSet<String>();

	private PushServerStandIn() throws IOException {
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/tpns/apns.php", this::handle);
		http.start();
	}

	/** Starts a server on a free loopback port and points the app's push registration at it. */
	public static PushServerStandIn start() throws IOException {
		PushServerStandIn s = new PushServerStandIn();
		System.setProperty(SETTING, "127.0.0.1:" + s.http.getAddress().getPort());
		return s;
	}

	public void stop() {
		http.stop(0);
	}

	/** Whether any client has the device uid mapped (push on for that device). */
	public boolean isMapped(String uid) {
		return isMapped(uid, false) || isMapped(uid, true);
	}

	/** Whether a client of the old (newServer false) or the new server has the device uid mapped. */
	public synchronized boolean isMapped(String uid, boolean newServer) {
		for (String m : mappings) {
			if (m.startsWith(newServer ? "new|" : "old|") && m.endsWith("|" + uid)) {
				return true;
			}
		}
		return false;
	}

	private void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		byte[] body = answer(q).getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private synchronized String answer(Map<String, String> q) {
		String cmd = q.getOrDefault("cmd", "");
		boolean old = cmd.equals("reg_client") || cmd.equals("reg_mapping") || cmd.equals("unreg_mapping");
		String install = old ? q.get("imei") : q.get("udid");
		String token = q.get("token");
		if (!old && !cmd.equals("client") && !cmd.equals("mapping") && !cmd.equals("rm_mapping")) {
			return "error: unknown cmd " + cmd;
		}
		if (isEmpty(q.get("appid")) || isEmpty(install) || isEmpty(token)) {
			return "error: appid, token and " + (old ? "imei" : "udid") + " are required";
		}
		String client = (old ? "old|" : "new|") + q.get("appid") + "|" + install;
		if (cmd.equals("reg_client") || cmd.equals("client")) {
			String was = clients.put(client, token);
			return was == null ? "Client registered successfully" : "Client updated successfully";
		}
		String uid = q.get("uid");
		if (isEmpty(uid)) {
			return "error: uid is required";
		}
		if (!token.equals(clients.get(client))) {
			return "Cannot found device or client";
		}
		if (cmd.equals("reg_mapping") || cmd.equals("mapping")) {
			return mappings.add(client + "|" + uid) ? "Mapping registered successfully" : "Mapping updated successfully";
		}
		return mappings.remove(client + "|" + uid) ? "Mapping unregistered successfully" : "Cannot found device or client";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
