// Stand-in for the P2P SDK's EyeDeviceInfo, which no registry serves: a device's addresses as
// EyeSocket and SydeFenPack read them. The uid, the device's host and TCP port and its LAN
// address come from the run; the relay, hole-punch and public-peer addresses would come from the
// SDK's lookup server, which cannot be had, so they stay unset.
package ezeye.device;

import com.sydefen.comm.SydeFenPack;

public class EyeDeviceInfo {

	private final String uid;
	private String host;
	private final int port;
	private String peerintIp;
	private int peerintUdpPort;
	private String peerextIp;
	private int peerextPort;
	private String udpPacketIp;
	private int udpPacketPort;
	private String sydeFenIp;
	private int sydeFenPort;
	private int serverIndex;
	private SydeFenPack sydeFenPack;

	public EyeDeviceInfo(String uid, String host, int port) {
		this.uid = uid;
		this.host = host;
		this.port = port;
	}

	public String getUID() {
		return uid;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public int getPort() {
		return port;
	}

	/** The device's LAN address and UDT (UDP) port. */
	public void setPeerint(String ip, int udpPort) {
		peerintIp = ip;
		peerintUdpPort = udpPort;
	}

	public String getPeerintIp() {
		return peerintIp;
	}

	public int getPeerintUdpPort() {
		return peerintUdpPort;
	}

	public String getPeerextIp() {
		return peerextIp;
	}

	public int getPeerextPort() {
		return peerextPort;
	}

	public String getUdpPacketIp() {
		return udpPacketIp;
	}

	public int getUdpPacketPort() {
		return udpPacketPort;
	}

	public String getSydeFenIp() {
		return sydeFenIp;
	}

	public int getSydeFenPort() {
		return sydeFenPort;
	}

	public int getServerIndex() {
		return serverIndex;
	}

	public SydeFenPack getSydeFenPack() {
		return sydeFenPack;
	}

	public void setSydeFenPack(SydeFenPack pack) {
		sydeFenPack = pack;
	}
}
