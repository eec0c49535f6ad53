package com.dallatia.rxcam.host;

import org.robolectric.RuntimeEnvironment;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Stands in for the network of DVR devices the vendor SDK reaches: the stand-in devices of the
 * settings file (system property "dvr.settings", else stubs/host/dvr.properties under the working
 * directory), or of the Properties a run or test passes to load(). Devices answer only on
 * loopback addresses and are found by address and port, or by P2P id. Their state lasts for the
 * run; each test (each new Application) starts again from the settings file unless it loads its
 * own.
 */
public class DvrRegistry {

	private static List<StandInDvr> devices;
	private static Object loadedFor;

	public static synchronized List<StandInDvr> devices() {
		if (devices == null || loadedFor != RuntimeEnvironment.getApplication()) {
			Properties p = new Properties();
			String path = System.getProperty("dvr.settings", "stubs/host/dvr.properties");
			try (InputStream in = new FileInputStream(path)) {
				p.load(in);
			} catch (IOException e) {
				System.err.println("DvrRegistry: no settings at " + path + ": " + e);
			}
			load(p);
		}
		return devices;
	}

	/** Replaces every device with those of the "dvr.N." keys, N counting from 1. */
	public static synchronized void load(Properties p) {
		List<StandInDvr> list = new ArrayList<StandInDvr>();
		for (int n = 1; p.getProperty("dvr." + n + ".host") != null; n++) {
			list.add(new StandInDvr(p, "dvr." + n + "."));
		}
		devices = list;
		loadedFor = RuntimeEnvironment.getApplication();
	}

	public static StandInDvr device(int n) {
		return devices().get(n - 1);
	}

	public static synchronized StandInDvr byAddress(String host, int port) {
		if ("localhost".equals(host)) {
			host = "127.0.0.1";
		}
		for (StandInDvr d : devices()) {
			if (d.host.equals(host) && d.port == port && d.host.startsWith("127.")) {
				return d;
			}
		}
		return null;
	}

	public static synchronized StandInDvr byId(String id) {
		for (StandInDvr d : devices()) {
			if (d.p2pId.length() > 0 && d.p2pId.equals(id)) {
				return d;
			}
		}
		return null;
	}
}
