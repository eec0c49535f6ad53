/*
 * The constructor reads each setting under the prefix k, and per-channel values try "key.c", then
 * "key", then the built-in default. Users and recordings come from keys numbered from 1 and stop
 * at the first missing number, while presets scan numbers 1 to 255. Later calls change the object
 * in place. settlePtz applies the movement since ptzSince, clamps every axis and resets ptzSince,
 * so each call counts only the time since the previous one. It returns a copy of the position.
 */
package com.dallatia.rxcam.host;

import com.dallatia.rxcam.network.UserRightParam;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Stands in for one DVR/NVR device that the vendor SDK talks to: its address and P2P id, users,
 * channels, parameters, recordings and PTZ heads, kept in memory for the run. Built from the
 * "dvr.N." keys of the settings (see dvr.properties); the SDK stand-in reads and changes it.
 */
public class StandInDvr {

	public static class User {
		public String name;
		public String password;
		public boolean admin;
		/** haveUser: the account may log in */
		public boolean active;
		/** haveSwitch: the password is checked */
		public boolean passwordOn;
		public UserRightParam rights = new UserRightParam();
	}

	/** One recorded segment: day, channel, seconds of the day, type bit (1 normal, 2 alarm, 4 motion, 8 I/O). */
	public static class Recording {
		public int year, month, day, channel, start, end, type;
	}

	public String host;
	public int port;
	public String p2pId;
	public String name, typeText, hardwareVer, softwareVer, clientVer, mac;
	public int deviceId;
	public long devType;
	public int hybrid, uiType, pushType, pageControl, abilities;
	public int channels;
	public String[] channelNames;
	public final List<User> users = new ArrayList<User>();
	public int[] mainFps, mainBitrate, mainAudio, subFps, subBitrate, subAudio, subVideo;
	public int netType, clientPort, httpPort, mobilePort, upnp;
	public String ip, mask, gateway, dns1, dns2;
	public int osdPreviewTime, osdRecordTime;
	public int[] livePosition, livePreview, livePreviewTime, liveRecordTime;
	public int[] motionPush;
	/** [channel][kind: normal, motion, alarm][week day][32] of '0'/'1', hour h at index 31 - h */
	public byte[][][][] schedule;
	public final List<Recording> recordings = new ArrayList<Recording>();
	/** per channel: pan, tilt, zoom, focus, iris (settled up to ptzSince) */
	public double[][] ptz;
	public int[] ptzMoving, ptzSpeed;
	public boolean[] ptzScan;
	public long[] ptzSince;
	public List<Map<Integer, double[]>> presets = new ArrayList<Map<Integer, double[]>>();

	StandInDvr(Properties p, String k) {
		host = p.getProperty(k + "host", "127.0.0.1");
		port = Integer.parseInt(p.getProperty(k + "port", "9000"));
		p2pId = p.getProperty(k + "id", "");
		name = p.getProperty(k + "name", "DVR");
		typeText = p.getProperty(k + "type", "");
		hardwareVer = p.getProperty(k + "hardware", "");
		softwareVer = p.getProperty(k + "software", "");
		clientVer = p.getProperty(k + "client", "");
		mac = p.getProperty(k + "mac", "");
		deviceId = num(p.getProperty(k + "deviceId", "0"));
		devType = lng(p.getProperty(k + "devType", "0"));
		hybrid = num(p.getProperty(k + "hybrid", "0"));
		uiType = num(p.getProperty(k + "uiType", "0"));
		pushType = num(p.getProperty(k + "pushType", "0"));
		pageControl = num(p.getProperty(k + "pageControl", "0"));
		abilities = num(p.getProperty(k + "abilities", "0"));
		channels = num(p.getProperty(k + "channels", "4"));

		channelNames = new String[channels];
		mainFps = new int[channels]; mainBitrate = new int[channels]; mainAudio = new int[channels];
		subFps = new int[channels]; subBitrate = new int[channels]; subAudio = new int[channels]; subVideo = new int[channels];
		livePosition = new int[channels]; livePreview = new int[channels];
		livePreviewTime = new int[channels]; liveRecordTime = new int[channels];
		motionPush = new int[channels];
		schedule = new byte[channels][3][7][];
		ptz = new double[channels][];
		ptzMoving = new int[channels]; ptzSpeed = new int[channels];
		ptzScan = new boolean[channels]; ptzSince = new long[channels];
		String[] kinds = {"normal", "motion", "alarm"};
		for (int c = 0; c < channels; c++) {
			channelNames[c] = p.getProperty(k + "channel." + c + ".name", "");
			int[] v = ints(perChannel(p, k, "mainStream", c, "25,5,1"));
			mainFps[c] = v[0]; mainBitrate[c] = v[1]; mainAudio[c] = v[2];
			v = ints(perChannel(p, k, "subStream", c, "10,2,1,1"));
			subFps[c] = v[0]; subBitrate[c] = v[1]; subAudio[c] = v[2]; subVideo[c] = v[3];
			v = ints(perChannel(p, k, "live", c, "0,1,1,1"));
			livePosition[c] = v[0]; livePreview[c] = v[1]; livePreviewTime[c] = v[2]; liveRecordTime[c] = v[3];
			motionPush[c] = num(perChannel(p, k, "motionPush", c, "0"));
			for (int kind = 0; kind < 3; kind++) {
				byte[] day = hours(perChannel(p, k, "schedule." + kinds[kind], c, ""));
				for (int w = 0; w < 7; w++) {
					schedule[c][kind][w] = day.clone();
				}
			}
			double[] pos = {0, 0, 1, 50, 50};
			v = ints(perChannel(p, k, "ptz", c, "0,0,1"));
			pos[0] = v[0]; pos[1] = v[1]; pos[2] = v[2];
			ptz[c] = pos;
			Map<Integer, double[]> set = new HashMap<Integer, double[]>();
			for (int n = 1; n < 256; n++) {
				String preset = p.getProperty(k + "preset." + c + "." + n);
				if (preset != null) {
					v = ints(preset);
					set.put(n, new double[] {v[0], v[1], v[2], 50, 50});
				}
			}
			presets.add(set);
		}
		int[] v = ints(p.getProperty(k + "osd", "1,1"));
		osdPreviewTime = v[0]; osdRecordTime = v[1];
		String[] net = p.getProperty(k + "network", "1,9000,80,9000,127.0.0.1,255.0.0.0,127.0.0.1,127.0.0.1,127.0.0.1,0").split(",");
		netType = num(net[0]); clientPort = num(net[1]); httpPort = num(net[2]); mobilePort = num(net[3]);
		ip = net[4].trim(); mask = net[5].trim(); gateway = net[6].trim(); dns1 = net[7].trim(); dns2 = net[8].trim();
		upnp = num(net[9]);

		for (int n = 1; p.getProperty(k + "user." + n) != null; n++) {
			String[] u = (p.getProperty(k + "user." + n) + ",,,,").split(",", -1);
			User user = new User();
			user.name = u[0].trim();
			user.password = u[1].trim();
			user.admin = "1".equals(u[2].trim());
			user.active = !"0".equals(u[3].trim());
			user.passwordOn = !"0".equals(u[4].trim());
			v = ints(p.getProperty(k + "user." + n + ".rights", "1,1,1,1,127,-1,-1,-1,-1"));
			user.rights.UserPreview = v[0];
			user.rights.UserPlayBack = v[1];
			user.rights.UserBackup = v[2];
			user.rights.UserPtzControl = v[3];
			user.rights.UserSetRight = v[4];
			user.rights.PreviewChannel = v[5] & 0xffffffffL;
			user.rights.PlayBackChannel = v[6] & 0xffffffffL;
			user.rights.BackupChannel = v[7] & 0xffffffffL;
			user.rights.PtzControlChannel = v[8] & 0xffffffffL;
			users.add(user);
		}

		for (int n = 1; p.getProperty(k + "rec." + n) != null; n++) {
			String[] r = p.getProperty(k + "rec." + n).split(",");
			Recording rec = new Recording();
			Calendar day = Calendar.getInstance();
			String date = r[0].trim();
			if (date.startsWith("today")) {
				day.add(Calendar.DAY_OF_MONTH, date.length() > 5 ? Integer.parseInt(date.substring(5)) : 0);
			} else {
				String[] ymd = date.split("-");
				day.set(num(ymd[0]), num(ymd[1]) - 1, num(ymd[2]));
			}
			rec.year = day.get(Calendar.YEAR);
			rec.month = day.get(Calendar.MONTH) + 1;
			rec.day = day.get(Calendar.DAY_OF_MONTH);
			rec.channel = num(r[1]);
			rec.start = seconds(r[2]);
			rec.end = seconds(r[3]);
			rec.type = num(r[4]);
			recordings.add(rec);
		}
	}

	public User user(String userName) {
		for (User u : users) {
			if (u.name.equals(userName)) {
				return u;
			}
		}
		return null;
	}

	/** The segments of one channel and day whose type is in typeMask, in start order. */
	public List<Recording> recordings(int channel, int year, int month, int day, int typeMask) {
		List<Recording> list = new ArrayList<Recording>();
		for (Recording r : recordings) {
			if (r.channel == channel && r.year == year && r.month == month && r.day == day && (r.type & typeMask) != 0) {
				int i = 0;
				while (i < list.size() && list.get(i).start <= r.start) {
					i++;
				}
				list.add(i, r);
			}
		}
		return list;
	}

	/** Brings channel's PTZ position up to now from the movement under way (rates per second: speed degrees, speed/10 lens steps). */
	public synchronized double[] settlePtz(int ch, long now) {
		double t = (now - ptzSince[ch]) / 1000.0;
		double[] pos = ptz[ch];
		double d = ptzSpeed[ch] * t;
		int cmd = ptzMoving[ch];
		if (cmd >= 1 && cmd <= 8) {
			int[] dx = {0, 0, 0, -1, 1, -1, 1, -1, 1};
			int[] dy = {0, 1, -1, 0, 0, 1, 1, -1, -1};
			pos[0] += dx[cmd] * d;
			pos[1] += dy[cmd] * d;
		} else if (cmd >= 11 && cmd <= 16) {
			int axis = 2 + (cmd - 11) / 2;
			pos[axis] += ((cmd == 11 || cmd == 14 || cmd == 15) ? 1 : -1) * d / 10;
		}
		if (ptzScan[ch]) {
			pos[0] += d;
		}
		pos[0] = ((pos[0] % 360) + 360) % 360;
		pos[1] = Math.max(-90, Math.min(90, pos[1]));
		pos[2] = Math.max(1, Math.min(32, pos[2]));
		pos[3] = Math.max(0, Math.min(100, pos[3]));
		pos[4] = Math.max(0, Math.min(100, pos[4]));
		ptzSince[ch] = now;
		return pos.clone();
	}

	private static String perChannel(Properties p, String k, String key, int c, String def) {
		return p.getProperty(k + key + "." + c, p.getProperty(k + key, def));
	}

	/** "0-23" or "8-12,20-21" into the 32-byte day of AppUtil.int2Bytes: '1' at index 31 - h. */
	static byte[] hours(String ranges) {
		byte[] day = new byte[32];
		Arrays.fill(day, (byte) '0');
		for (String range : ranges.split(",")) {
			if (range.trim().length() == 0) {
				continue;
			}
			String[] ends = range.split("-");
			int from = num(ends[0]);
			int to = ends.length > 1 ? num(ends[1]) : from;
			for (int h = from; h <= to && h < 24; h++) {
				day[31 - h] = '1';
			}
		}
		return day;
	}

	static int seconds(String hms) {
		String[] t = hms.trim().split(":");
		return num(t[0]) * 3600 + num(t[1]) * 60 + (t.length > 2 ? num(t[2]) : 0);
	}

	static int num(String s) {
		return (int) lng(s);
	}

	/** Decimal, or hexadecimal after 0x (so 08 reads as eight). */
	static long lng(String s) {
		s = s.trim();
		return s.startsWith("0x") ? Long.parseLong(s.substring(2), 16) : Long.parseLong(s);
	}

	static int[] ints(String s) {
		String[] parts = s.split(",");
		int[] v = new int[parts.length];
		for (int i = 0; i < parts.length; i++) {
			v[i] = num(parts[i]);
		}
		return v;
	}
}
