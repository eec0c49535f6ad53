package com.sydefen.comm;

import java.util.ArrayList;
import java.util.List;

import ezeye.device.EyeDeviceInfo;

/**
 * EyeSocket's NAT/relay helper. It stands in for the SDK's helper, whose lookup, relay and
 * hole-punch server cannot be had: routes are answered from the EyeDeviceInfo given (its LAN
 * address, then its host), and the server-only routes (relay, UDP hole, UPnP) fail.
 */
public class SydeFenPack {

	public enum NetMode {
		FAILMODE,
		DEVICE_OFFLINE,
		DIRECTMODE,
		INTMODE,
		FORWARDING_MODE,
		FORWARDING_BY_UDP,
		TERMINA_INT,
		TERMINA_EXT,
		GUDP_HOLE_SUCC,
		GUDP_HOLE_FAIL,
	}

	/** The sockets that use this pack's punched UDP socket. */
	private final List<EyeSocket> connects = new ArrayList<EyeSocket>();

	/**
	 * A device with a LAN address is reached there (INTMODE, the host becomes that address);
	 * otherwise a device with a host is reached directly; otherwise it cannot be found.
	 */
	public NetMode queryNetAdd(EyeDeviceInfo device, int serverIndex, boolean needForwarding) {
		if (device.getPeerintIp() != null && device.getPeerintIp().length() > 0) {
			device.setHost(device.getPeerintIp());
			return NetMode.INTMODE;
		}
		if (device.getHost() != null && device.getHost().length() > 0) {
			return NetMode.DIRECTMODE;
		}
		return NetMode.FAILMODE;
	}

	/** The device's terminal addresses: its LAN address if known, else its public peer address. */
	public NetMode GooCUdpGetTermAddr2(EyeDeviceInfo device) {
		if (device.getPeerintIp() != null && device.getPeerintUdpPort() > 0) {
			return NetMode.TERMINA_INT;
		}
		if (device.getPeerextIp() != null && device.getPeerextPort() > 0) {
			return NetMode.TERMINA_EXT;
		}
		return NetMode.FAILMODE;
	}

	/** Opening a relay needs the server. */
	public boolean FailedOpenUdp(EyeDeviceInfo device) {
		return false;
	}

	/** Punching a UDP hole needs the server. */
	public boolean UdpHoleReq2(EyeDeviceInfo device) {
		return false;
	}

	/** A UPnP mapping is looked up on the server. */
	public NetMode FailedOpenUpnp(EyeDeviceInfo device) {
		return NetMode.FAILMODE;
	}

	/** No UDP hole is ever punched here, so there is no punch socket. */
	public int getUdpFd2() {
		return -1;
	}

	public synchronized void addConnect(EyeSocket socket) {
		if (!connects.contains(socket)) {
			connects.add(socket);
		}
	}

	public synchronized void resetConnect(EyeSocket socket) {
		connects.clear();
		connects.add(socket);
	}

	public synchronized void closePUNCHSocket2(EyeSocket socket) {
		connects.remove(socket);
	}

	/** Closes the lookup connection; the stand-in keeps none open. */
	public void closeSocket() {
	}
}
