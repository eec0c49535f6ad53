/*
 * Opens one client connection to a camera device over either a UDT link or a plain TCP socket,
 * then reads and writes bytes on whichever link was opened. connect(NetMode) picks a route with a
 * SydeFenPack helper and walks a chain of fallbacks by calling itself through connectNext, for
 * example intranet UDP, then external UDP, then a hole-punch request, and finally server
 * forwarding over TCP. The isConnect flag is shared across that chain: close(true) clears it, and
 * the chain checks it after most blocking steps, so a close during connect stops the attempt.
 * mState moves from Unconn to Wait when a link comes up, and setRunning switches between Wait and
 * Run. A failed read or write, or a final TCP connect failure, sets Err, after which read returns
 * -1 and write returns false.
 */
package com.sydefen.comm;

import android.util.Log;

import com.udt.udt;
import com.video.h264.GlobalUtil;

import ezeye.device.EyeDeviceInfo;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;

public class EyeSocket {
	/**
	 * Transport for the link; mConnType is set to UDTSocket when a UDT attempt starts and to
	 * TCPSocket when a TCP link is made, and read, write and getReceiveBufferSize branch on it.
	 */
	public enum ConnectType
	{
		UDTSocket,
		TCPSocket,
	};
	
	/**
	 * Unconn before any link or after close(true), Wait once connected, Run after
	 * setRunning(true), Err after a failed read, write or final TCP connect; connect returns early
	 * for Err, Wait and Run.
	 */
	public enum SocketState
	{
		SocketStateErr,
		SocketStateUnconn,
		SocketStateWait,
		SocketStateRun,
	};
	
	public class SocketErrCode
	{
		public static final int ErrNone     = 0;
		public static final int ErrUnknown  = 16;
		public static final int ErrConn     = 17;
		public static final int ErrRead     = 18;
		public static final int ErrWrite    = 19;
		public static final int ErrConnReset= 20;
	};
	
	/**
	 * Milliseconds allowed for each TCP connect attempt; with four attempts, an unreachable
	 * address can block connect for about 40 seconds.
	 */
	private static final int ConnTimeOut = 10000;
    /**
     * Retries after the first attempt in connect(), so its loop makes MaxConnRetry + 1 = 4 tries.
     */
    private static final int MaxConnRetry = 3;
    /**
     * Read timeout in milliseconds on the TCP socket; a read that waits this long throws
     * SocketTimeoutException, which read treats as an IOException and turns into Err with -2.
     */
    private static int SocketTimeOut = 10000;

	private String mHost = null;
	private int    mPort = 0;
	private Socket mSocket = null;
    private InputStream mInput = null;
    private OutputStream mOutput = null;
    /**
     * Zero keeps the platform default; a non-zero value is applied to each Socket created in
     * connect or renewSocket.
     */
    private int mSocketRevBufferSize = 0;
    
	/**
	 * Null only after udtErrorConnect clears it, so that the state checks in connect(NetMode) fall
	 * through.
	 */
	private SocketState mState = null;
	private int mErrCode = 0;
	
    private byte socketWriteNum;
	private udt udtSocket = null;
	/**
	 * Zero means no UDT connection; close copies and clears it first, so a UDT read after that
	 * point returns -1.
	 */
	private int UDTHandle = 0;
	/**
	 * UDP descriptor taken from gooPack when a punched hole is reused, and passed to bindUdt.
	 */
	private int sockFd;

	/**
	 * connect(NetMode) clears this flag on each call; udtError reports a problem only while it is
	 * false.
	 */
	public void setGetFirstFrame(
			boolean getfirst) {
		getFirstIFrame = getfirst;
	}
	public boolean isGetFirstFrame() {
		return getFirstIFrame;
	}
	/**
	 * Host and port come from the device; route resolution in connect(NetMode) may later overwrite
	 * both with other addresses from the same device.
	 */
	public EyeSocket(EyeDeviceInfo device)
	{
		mDeviceInfo = device;
		mHost = device.getHost();
		mPort = device.getPort();
		mState = SocketState.SocketStateUnconn;
		
		mErrCode = SocketErrCode.ErrNone;
	}
	
	/**
	 * mDeviceInfo stays null here, so getDevice returns null; connect() with no arguments needs
	 * only the host and port set here.
	 */
	public EyeSocket(String ip, int port, String devicePass)
	{
		mHost = ip;
		mPort = port;
		mState = SocketState.SocketStateUnconn;
		
		mErrCode = SocketErrCode.ErrNone;
	}
	
	public void setWriteNum(byte num){
		socketWriteNum = num;
	}
	public byte getWriteNum(){
		return socketWriteNum;
	}
	public String getSocketIp(){
		return mHost;
	}
	public int getSocketPort(){
		return mPort;
	}
	
	public EyeDeviceInfo getDevice() {
		return mDeviceInfo;
	}
	
	public int getErrCode() {
		
		return mErrCode;
	}
	
	@Override
	public void finalize() throws Throwable
	{
		super.finalize();
	}
	
	/**
	 * Only moves between Wait and Run; the call is ignored in Err or Unconn, so a socket must have
	 * connected before it can be marked running.
	 */
	public void setRunning(boolean run) 
	{
		if ((SocketState.SocketStateErr == mState)
		|| (SocketState.SocketStateUnconn == mState)) 
		{
			return;
		}

		if (run) {
			mState = SocketState.SocketStateRun;
		} else {
			mState = SocketState.SocketStateWait;
		}
	}
	
	/**
	 * The size is stored even when no socket exists yet, so connect or renewSocket applies it
	 * later; a size the socket rejects is ignored.
	 */
	public void setReceiveBufferSize( int size )
	{
		mSocketRevBufferSize = size;
		
		if (mSocket == null) {
			return;
		}
		
		try {
			mSocket.setReceiveBufferSize(mSocketRevBufferSize);
		} catch (SocketException e) {

		}
	}
	
	/**
	 * UDT links report a fixed 65536; for TCP the socket's value is returned, or 0 when the
	 * platform throws.
	 */
	public int getReceiveBufferSize()
	{
		if ( mConnType == ConnectType.UDTSocket ) return 65536; 
		
        int size = 0;

		try {
			size = mSocket.getReceiveBufferSize();
		} catch (SocketException e) {

		}
		
		return size; 
	}
	/**
	 * True only in Run; the heartbeat thread loops on this.
	 */
	public  boolean shouldReadMore()
	{
       return (mState == SocketState.SocketStateRun);
	};
	
	public  SydeFenPack.NetMode getNetMode(){
		return netMode;
	}
	
    /**
     * True when a route other than intranet or forwarding is in use, close(true) has not been
     * called, and no first frame has been flagged; udtErrorConnect is the matching switch to
     * forwarding.
     */
    public boolean  udtError() {
    	if ( (netMode != null) && (netMode != SydeFenPack.NetMode.INTMODE) 
    	  && (netMode != SydeFenPack.NetMode.FORWARDING_MODE) 
    	  && (getFirstIFrame == false ) && (isConnect == true))
    		return true;
    	
    	return false;
    }
    
    /**
     * A fresh SydeFenPack runs FailedOpenUdp, then connectNext connects with FORWARDING_MODE to
     * the device host and port; on success the state goes straight to Run, skipping Wait.
     */
    public boolean  udtErrorConnect() {
    	Log.e("", "udt error connect");
    	// Re-arms the flag so an earlier close(true) does not block this attempt; a close(true)
    	// made during FailedOpenUdp still aborts at the check below.
    	isConnect = true;
    	gooPack = new SydeFenPack();
    	
    	if (!gooPack.FailedOpenUdp(mDeviceInfo)) 
    		return false;
    	
    	if (isConnect == false) {
    		close(true);
    		return false;
    	}
    	
    	netMode = SydeFenPack.NetMode.FORWARDING_MODE;
    	mHost = mDeviceInfo.getHost();
    	mPort = mDeviceInfo.getPort();
    	// Null matches none of the early returns in connect, so the reconnect is not skipped as
    	// already connected.
    	mState = null;
    	// gooPack is already set, so connect skips the route query and FORWARDING_MODE goes to the
    	// TCP loop.
    	boolean ret = connectNext(netMode);
    	Log.e("", "forwarding mode:" + ret);
    	if(ret == true)
    		mState = SocketState.SocketStateRun;
    	return ret;
    }
    
	/**
	 * Returns true once a UDT or TCP link is up, with mState at Wait. When gooPack is null the
	 * route is queried; once gooPack exists, as in every recursive call, anetMode and the host and
	 * port set by the caller are used as given.
	 */
	public boolean connect( SydeFenPack.NetMode anetMode)
	{
		getFirstIFrame = false;
		// A recursive call clears the marker and leaves isConnect alone, so a close(true) made
		// mid-chain is still seen; an outside call re-arms isConnect.
		if (mNextConnect) mNextConnect = false;
		else isConnect = true;
		Log.e("", "anetMode:" + anetMode);
		
		// With ONLYFORWARDING set, no route is chosen here; anetMode becomes null, and for a
		// device with a UID the forced-forwarding block below takes over.
		if (GlobalUtil.ONLYFORWARDING == false) {
			if ((anetMode != null) && (gooPack == null)) {
				if (anetMode == SydeFenPack.NetMode.FORWARDING_MODE) {
					gooPack = new SydeFenPack();
		        	// Forwarding requested with no helper yet: FailedOpenUdp must succeed, and the
		        	// device host and port are targeted.
		        	if (gooPack.FailedOpenUdp(mDeviceInfo) == false) return false;
		        	if (isConnect == false) {
		        		close(true);
		        		return false;
		        	}
					mHost = mDeviceInfo.getHost();
					mPort = mDeviceInfo.getPort();
					anetMode = SydeFenPack.NetMode.FORWARDING_MODE;					
				} 
				else {
					gooPack = new SydeFenPack();
				    // An intranet answer from the query wins over the requested mode and targets
				    // the device host and port.
				    if (gooPack.queryNetAdd(mDeviceInfo,mDeviceInfo.getServerIndex(), false) == SydeFenPack.NetMode.INTMODE)
				    {
				    	anetMode = SydeFenPack.NetMode.INTMODE;
						mHost = mDeviceInfo.getHost();
						mPort = mDeviceInfo.getPort();						
				    }
				    else {
				    	if (anetMode == SydeFenPack.NetMode.GUDP_HOLE_SUCC) {
				    		// A pack stored on the device by an earlier hole punch is reused with
				    		// its punched address, and this socket is registered with it.
				    		if (mDeviceInfo.getSydeFenPack() != null) {
								mHost = mDeviceInfo.getUdpPacketIp();
								mPort = mDeviceInfo.getUdpPacketPort();
								gooPack = mDeviceInfo.getSydeFenPack();
								gooPack.addConnect(this);
				    		}
				    		else {
				    			// With no stored pack, the peer's terminal addresses are requested
				    			// and the intranet or external one returned is targeted; FAILMODE
				    			// falls back to forwarding.
				    			anetMode = gooPack.GooCUdpGetTermAddr2(mDeviceInfo);
				    			if (anetMode != SydeFenPack.NetMode.FAILMODE) 
				    			{
				    		    	if (isConnect == false) {
				    		    		close(true);
				    		    		return false;
				    		    	}
				    			
				    			    if (anetMode == SydeFenPack.NetMode.TERMINA_INT) {
								            mHost = mDeviceInfo.getPeerintIp();
								            mPort = mDeviceInfo.getPeerintUdpPort();
				    			         } else
				    			   	  if (anetMode == SydeFenPack.NetMode.TERMINA_EXT) {
								            mHost = mDeviceInfo.getPeerextIp();
								            mPort = mDeviceInfo.getPeerextPort();
				    			   	     }		    				
				    			} else {
				    				close(false);
				    				
				    				if (gooPack.FailedOpenUdp(mDeviceInfo) == false)
				    					return false;
				    				
				    	        	if (isConnect == false) {
				    	        		close(true);
				    	        		return false;
				    	        	}
				    	        	
				    				anetMode = SydeFenPack.NetMode.FORWARDING_MODE;
				    				mHost = mDeviceInfo.getHost();
				    				mPort = mDeviceInfo.getPort();			
				    			}
				    		}
				    	} else
				    	if (anetMode == SydeFenPack.NetMode.FORWARDING_BY_UDP) {
				    		// Relay over UDP targets the server address stored on the device.
				    		mHost = mDeviceInfo.getSydeFenIp();
				    		mPort = mDeviceInfo.getSydeFenPort();
				    	} else
			    		if (anetMode == SydeFenPack.NetMode.TERMINA_INT) {
				            mHost = mDeviceInfo.getPeerintIp();
				            mPort = mDeviceInfo.getPeerintUdpPort();
		    			} else
		    		   	if (anetMode == SydeFenPack.NetMode.TERMINA_EXT) {
				            mHost = mDeviceInfo.getPeerextIp();
				            mPort = mDeviceInfo.getPeerextPort();
		    		   	} else
		    		   	if ((anetMode ==SydeFenPack.NetMode.FORWARDING_MODE ) 
		    		   	 || (anetMode == SydeFenPack.NetMode.INTMODE)) {
		    		   		// These modes need a full query, so anetMode is cleared and resolved
		    		   		// by the block below.
		    		   		anetMode = null;
		    		   	}
				    }
				}		
			}
		} else anetMode = null;
		
		// A device with a UID is queried in full; without one, anetMode stays null and the plain
		// TCP connect() is used with the current host and port.
		if (anetMode == null) {
			if (mDeviceInfo.getUID() != null
			  && mDeviceInfo.getUID().length() > 0) {
			   if (gooPack == null) gooPack = new SydeFenPack();
			   anetMode = gooPack.queryNetAdd(mDeviceInfo,mDeviceInfo.getServerIndex(), true);
			   
			   if (anetMode != SydeFenPack.NetMode.FAILMODE) {
                   mHost = mDeviceInfo.getHost();
                   mPort = mDeviceInfo.getPort();
			   }
			   else {
				   // FAILMODE is reported as DEVICE_OFFLINE through getNetMode, and no socket is
				   // opened.
				   netMode = SydeFenPack.NetMode.DEVICE_OFFLINE;
				   return false;
			   }
			}
		}
		
		if (anetMode == null) {
			 return connect();
		}
		
    	if (isConnect == false) {
    		close(true);
    		return false;
    	}		
		
		// Forced forwarding overrides whatever mode the query returned.
		if (GlobalUtil.ONLYFORWARDING) {
        	if (gooPack.FailedOpenUdp(mDeviceInfo) == false) 
        		return false;
        	
        	if (isConnect == false) {
        		close(true);
        		return false;
        	}
        	
			anetMode = SydeFenPack.NetMode.FORWARDING_MODE;
			mHost = mDeviceInfo.getHost();
			mPort = mDeviceInfo.getPort();
		} 
		
		netMode = anetMode;
		
		// An already connected socket is not reopened; connect reports true for Wait and Run and
		// false for Err.
		if (SocketState.SocketStateErr == mState) return false;
		if (SocketState.SocketStateWait == mState) return true;
		if (SocketState.SocketStateRun == mState) return true;
		
		boolean connState = false;

		// UDP-based modes try a UDT link first, except TERMINA_EXT, which goes straight to the
		// hole-punch request below.
		if   ((netMode == SydeFenPack.NetMode.FORWARDING_BY_UDP) 
			||(netMode == SydeFenPack.NetMode.GUDP_HOLE_FAIL)
			||(netMode == SydeFenPack.NetMode.TERMINA_INT)
			||(netMode == SydeFenPack.NetMode.TERMINA_EXT)
			||(netMode == SydeFenPack.NetMode.GUDP_HOLE_SUCC)) {
			
			if (netMode != SydeFenPack.NetMode.TERMINA_EXT) {
				OpenUDTSocket:
				{
					mConnType =  ConnectType.UDTSocket;
					
					
					if (udtSocket == null)
						udtSocket = new udt();
                    Log.e("EyeSocket","connect by udt:" + netMode);					
					// The startup result is only logged; it is a zero handle from init that
					// abandons the attempt.
					int ret =  udtSocket.startup(0);
					Log.e("EyeSocket","startup result = "+ret);
					
					// GUDP_HOLE_SUCC pairs initUdp with bindUdt below; the other modes pair init
					// with connectUdt.
					if (netMode == SydeFenPack.NetMode.GUDP_HOLE_SUCC) {
						UDTHandle = udtSocket.initUdp();
					}
					else
					UDTHandle = udtSocket.init();
					Log.e("EyeSocket","handle = "+UDTHandle);
					
 					// A zero handle leaves the labelled block with connState false, so the
 					// fallback below runs.
 					if (UDTHandle == 0) break OpenUDTSocket;
					
					Log.e("EyeSocket","connect host:"+mHost + "  port:" + mPort);
					// a punched hole reuses the existing UDP socket instead of connecting anew
					if (netMode == SydeFenPack.NetMode.GUDP_HOLE_SUCC) {
						sockFd = gooPack.getUdpFd2();
						Log.e("", "udpSocketFd:" + sockFd );

						ret = udtSocket.bindUdt(UDTHandle,mHost,mPort, sockFd);
					}
					else
					ret =  udtSocket.connectUdt(UDTHandle,mHost,mPort);
					
					Log.e("EyeSocket","connect result = "+ret);
					// A non-negative result counts as connected; the punch socket is released once
					// a terminal link is up, and also when a punched link fails.
					if (ret >= 0) {
						if ((netMode == SydeFenPack.NetMode.TERMINA_INT)
								||(netMode == SydeFenPack.NetMode.TERMINA_EXT))
						gooPack.closePUNCHSocket2(this);
						
						connState = true;
					} else {
						if (netMode == SydeFenPack.NetMode.GUDP_HOLE_SUCC)
							gooPack.closePUNCHSocket2(this);
					}
				}
			} else {
				Log.e("EyeSocket","connect by udt:" + netMode);
			}
			
			// A close(true) during the UDT attempt ends the chain here, even if the link came up.
			if (isConnect == false) {
    			close(true);
    			return false;
    		}
			
			if (connState) {
				mState = SocketState.SocketStateWait;
				return true;
			}
			
			// Relay over UDP failed: the peer's terminal addresses are tried next, or the socket
			// drops to forwarding over TCP when none come back.
			if (netMode == SydeFenPack.NetMode.FORWARDING_BY_UDP) {
				close(false);
				netMode = gooPack.GooCUdpGetTermAddr2(mDeviceInfo);
				
				if (netMode != SydeFenPack.NetMode.FAILMODE) {
    		    	if (isConnect == false) {
    		    		close(true);
    		    		return false;
    		    	}
				
				    if (netMode == SydeFenPack.NetMode.TERMINA_INT) {
					        mHost = mDeviceInfo.getPeerintIp();
					        mPort = mDeviceInfo.getPeerintUdpPort();
				    } else
				   	    if (netMode == SydeFenPack.NetMode.TERMINA_EXT) {
					        mHost = mDeviceInfo.getPeerextIp();
					        mPort = mDeviceInfo.getPeerextPort();
				   }		    				
				return connectNext(netMode);
				} else {
					close(false);
    				if (gooPack.FailedOpenUdp(mDeviceInfo) == false)
    					return false;
    				
    	        	if (isConnect == false) {
    	        		close(true);
    	        		return false;
    	        	}
    	        	
    				netMode = SydeFenPack.NetMode.FORWARDING_MODE;
    				mHost = mDeviceInfo.getHost();
    				mPort = mDeviceInfo.getPort();								
				}			
			}
			else 
			if (netMode == SydeFenPack.NetMode.TERMINA_INT) {
				
		    	if (isConnect == false) {
		    		close(true);
		    		return false;
		    	}
				
				close(false);
				mHost = mDeviceInfo.getPeerextIp();
				mPort = mDeviceInfo.getPeerextPort();				
				return connectNext(SydeFenPack.NetMode.TERMINA_EXT);
		    } else 
		    if (netMode == SydeFenPack.NetMode.TERMINA_EXT) {
		    	
		    	if (isConnect == false) {
		    		close(true);
		    		return false;
		    	}					
				close(false);

				// External address failed or was skipped: request a hole punch; on success the
				// punched address is targeted and the pack is stored on the device, so a later
				// GUDP_HOLE_SUCC call reuses it.
				if (gooPack.UdpHoleReq2(mDeviceInfo)) {
		    		if (isConnect == false) {
		    			close(true);
		    			return false;
		    		}

		    		close(false);
		    		mHost = mDeviceInfo.getUdpPacketIp();
					mPort = mDeviceInfo.getUdpPacketPort();
					
					gooPack.resetConnect(this);
					
					mDeviceInfo.setSydeFenPack(gooPack);
		        	// Waits 500 ms before the punched path is bound with UDT.
		        	try { Log.e("","\u93b5\u64b4\u790a\u93b4\u612c\u59dbsleep 1s"); Thread.sleep(500);} catch ( InterruptedException e ) {	e.printStackTrace(); }
					return connectNext(SydeFenPack.NetMode.GUDP_HOLE_SUCC);
				}
				else {
					// Punch request failed: fall back to forwarding, which continues to the TCP
					// loop below.
					if (isConnect == false) {
			    		close(true);
			    		return false;
			    	}
					close(false);
    				if (gooPack.FailedOpenUdp(mDeviceInfo) == false) 
    					return false;
    				
    				if (isConnect == false) {
    					close(true);
    					return false;
    				}
    				
    				netMode = SydeFenPack.NetMode.FORWARDING_MODE;
    				mHost = mDeviceInfo.getHost();
    				mPort = mDeviceInfo.getPort();					
				}
			}
			else {
				// GUDP_HOLE_SUCC and GUDP_HOLE_FAIL end here after a failed UDT attempt and switch
				// to forwarding over TCP.
				close(false);
				if (gooPack.FailedOpenUdp(mDeviceInfo) == false) 
					return false;
				
				if (isConnect == false) {
					close(true);
					return false;
				}
				
				netMode = SydeFenPack.NetMode.FORWARDING_MODE;
				mHost = mDeviceInfo.getHost();
				mPort = mDeviceInfo.getPort();					
			}
		}

		// Intranet mode with a usable UDP port (1 to 65534) first tries UDT on that port at the
		// same host, and on failure TERMINA_INT moves on to the external address; a port of 0 or
		// 65535 keeps INTMODE and uses TCP.
		if (netMode == SydeFenPack.NetMode.INTMODE) 
		{
		   int intPort = mDeviceInfo.getPeerintUdpPort();
		   if ((intPort > 0)&&(intPort < 65535)) {
			   mPort = intPort;
			   netMode = SydeFenPack.NetMode.TERMINA_INT;
              return connectNext(netMode);
		   }					
		}
		
		// TCP path for direct, intranet, forwarding and any other mode that reaches here.
		boolean bReady = false;
        if (mSocket == null)
        {
        	try
        	{
        		mSocket = new Socket();
           		
	    	    if (mSocketRevBufferSize != 0) {
	    	    	mSocket.setReceiveBufferSize( mSocketRevBufferSize );
	    	    }
        	}
        	catch (Exception e)
        	{
        		mState = SocketState.SocketStateErr;
	    	    mErrCode = SocketErrCode.ErrConn;
	    			    			    	    
        		return false;
        	}
        }
        
        // i runs from 0 to 3, giving four attempts; renewSocket replaces the socket before each
        // attempt after the first.
        for (int i = 0; i <= 3; i++) {
        	if (i > 0) renewSocket();
        	Log.e("connect socket time", i + "");
            Log.e("EyeSocket","connect by " + netMode);
        	try {
                Log.e("EyeSocket","tcp connectip:"+mHost + "-port:" + mPort);
            	
            	InetSocketAddress addr = new InetSocketAddress( mHost, mPort);
            	
                mSocket.connect(addr, ConnTimeOut);
            	mSocket.setKeepAlive(true);
            	mSocket.setSoTimeout(SocketTimeOut);
            	mInput = mSocket.getInputStream();
            	mOutput = mSocket.getOutputStream();	
        	    
        	    bReady = true;
        	    break;
            } 
        	catch (IllegalArgumentException ex) 
        	{
        		// An invalid host or port throws IllegalArgumentException, and retrying cannot
        		// help, so the loop stops.
        		Log.e("", "io ex:" + ex.getMessage());
        		break;
        	}    
        	catch (Exception e) {
        		Log.e("", "io ex:" + e.getMessage());
        	}
        }
        
        // A TCP link sets the transport and moves to Wait; setRunning(true) is still needed for
        // Run.
        if (bReady) {
 			mConnType = ConnectType.TCPSocket;
        	mState = SocketState.SocketStateWait;
        } else {
        	// Direct TCP failed: ask for a UPnP route and reconnect through it; FAILMODE returns
        	// false and leaves the state unchanged.
        	if (netMode == SydeFenPack.NetMode.DIRECTMODE) {
		    	if (isConnect == false) {
		    		close(true);
		    		return false;
		    	}
        		close(false);
        		netMode = gooPack.FailedOpenUpnp(mDeviceInfo);
        		if (netMode == SydeFenPack.NetMode.FAILMODE) return false;
        		
		    	if (isConnect == false) {
		    		close(true);
		    		return false;
		    	}
		    	
        		mHost = mDeviceInfo.getHost();
        		mPort = mDeviceInfo.getPort();
        		return connectNext(netMode);
        	} else
        	if (netMode == SydeFenPack.NetMode.INTMODE) {
        		// Intranet TCP failed: retry as relay over UDP through the server address, which
        		// can itself fall back to terminal addresses and forwarding.
        		netMode = SydeFenPack.NetMode.FORWARDING_BY_UDP;
        		mHost = mDeviceInfo.getSydeFenIp();
        		mPort = mDeviceInfo.getSydeFenPort();	
        		return connectNext(netMode);
        	} else {        	
		    	if (isConnect == false) {
		    		close(true);
		    		return false;
		    	}
	        	// Any other mode that fails TCP marks the socket Err, so later connect calls
	        	// return false until close(true) resets the state.
	        	mState = SocketState.SocketStateErr;
			    mErrCode = SocketErrCode.ErrConn;
	
			    mInput = null;
			    mOutput = null;
        	}
        }

        Log.e("socket connect","succ");
        return bReady;
	}

	/**
	 * Marks the next connect call as a fallback step, so it keeps the current isConnect value.
	 */
	private boolean connectNext(SydeFenPack.NetMode mode) {
		mNextConnect = true;
		return connect(mode);
	}

	/**
	 * Closes the old socket and creates a new one with the remembered receive buffer size; errors
	 * from either step are ignored.
	 */
	private void renewSocket() {
		try { mSocket.close(); } catch (Exception e) { }
		mSocket = new Socket();
		try {
			if (mSocketRevBufferSize != 0) mSocket.setReceiveBufferSize(mSocketRevBufferSize);
		} catch (Exception e) { }
	}

	/**
	 * Releases the helper's socket, then probes the TCP link by sending one urgent byte; any
	 * exception, including when no TCP socket exists, returns false.
	 */
	public boolean isConnect() {
		if (gooPack != null) {
		    gooPack.closeSocket();
		}
		    
		try {
		    mSocket.sendUrgentData(255);
		    return true;
		} 
		catch (Exception ex)
		{
			return false;
		}
	}
	/**
	 * Plain TCP connect to mHost and mPort with no route selection; a failure marks Err and
	 * reports DEVICE_OFFLINE through getNetMode.
	 */
	public boolean connect() {
		mConnType =  ConnectType.TCPSocket;
		boolean bReady = false;
		
		if (SocketState.SocketStateErr == mState) return false;
		if (SocketState.SocketStateWait == mState) return true;
		if (SocketState.SocketStateRun == mState) return true;
		
        if (mSocket == null)
        {
        	try
        	{
        		mSocket = new Socket();
           		
	    	    if (mSocketRevBufferSize != 0) {
	    	    	mSocket.setReceiveBufferSize( mSocketRevBufferSize );
	    	    }
        	}
        	catch (Exception e)
        	{
        		mState = SocketState.SocketStateErr;
			    mErrCode = SocketErrCode.ErrConn;

			    return false; 
        	}
        }
        
        for (int i = 0; i <= MaxConnRetry; i++)
        {
        	if (i > 0) renewSocket();
        	try 
        	{
            	InetSocketAddress addr = new InetSocketAddress( mHost, mPort);
            	
                mSocket.connect(addr, ConnTimeOut);
            	mSocket.setKeepAlive(true);
            	mSocket.setSoTimeout(SocketTimeOut);
            	mInput = mSocket.getInputStream();
            	mOutput = mSocket.getOutputStream();	
        	    bReady = true; 
        	    break;
            } 
        	catch (IllegalArgumentException ex)
        	{
        		break;
        	}
        	catch (Exception e) 
        	{

		    }
        }
        
        if (bReady) {
        
        	mState = SocketState.SocketStateWait;
        } else {
        	mState = SocketState.SocketStateErr;
		    mErrCode = SocketErrCode.ErrConn;
		    
		    mInput = null;
		    mOutput = null;
		    netMode = SydeFenPack.NetMode.DEVICE_OFFLINE;
        }
		
		return bReady;
	}

	/**
	 * A UDT write succeeds only when every requested byte is taken; a TCP write flushes only when
	 * isAvdata is true and turns any exception into Err with ErrWrite.
	 */
	public boolean write(byte[] buf, int off, int len, boolean isAvdata) 
	{
	    if (SocketState.SocketStateErr == mState) return false;
	    
		if (mConnType == ConnectType.UDTSocket) {
			if (udtSocket == null) return false;
			
			return (udtSocket.udtWrite(UDTHandle, buf, off, len) == len);
		}
		
		if (mOutput == null) return false;
		try {
			
			mOutput.write(buf, off, len);
			if ( isAvdata )
				mOutput.flush();
			
			return true;

		} catch (Exception e) {
			mState = SocketState.SocketStateErr;
			mErrCode = SocketErrCode.ErrWrite;
			e.printStackTrace();
			return false;
		}
	}
    /**
     * Cleared by close(true) and re-armed by an outside connect call; checked between blocking
     * steps so that a close during connect aborts it.
     */
    private boolean isConnect;
    /**
     * Set by connectNext and cleared by the connect call it starts.
     */
    private boolean mNextConnect;
    private boolean getFirstIFrame;
    /**
     * Route helper created by the first connect or by udtErrorConnect, kept across fallback steps,
     * and possibly replaced by the pack stored on the device.
     */
    private SydeFenPack gooPack = null;
    private EyeDeviceInfo mDeviceInfo;
    private ConnectType mConnType;
    /**
     * Route currently in use, or DEVICE_OFFLINE after a failed query or a failed plain TCP
     * connect.
     */
    private SydeFenPack.NetMode netMode;

	/**
	 * A UDT read returns udtRead's result unchanged, or -1 with no handle. A TCP read returns the
	 * stream's count (-1 at end of stream), -2 on an IOException such as a read timeout, or -3 on
	 * any other exception; both failures set Err.
	 */
	public int read(byte[] buffer, int offset, int len) 
	{
	
	    if (SocketState.SocketStateErr == mState) return -1;
	    
	    if (mConnType == ConnectType.UDTSocket) {
	    	if (UDTHandle == 0) return -1;
	    	
 	    	return udtSocket.udtRead(UDTHandle, buffer, offset, len);
	    }
	    
		try {
			int nRead = 0;
			
			nRead = mInput.read(buffer, offset, len);
			
			return nRead;
		} catch (IOException e) {
			e.printStackTrace();
			mState = SocketState.SocketStateErr;
		    mErrCode = SocketErrCode.ErrRead;
		    return -2;
		}
		catch (Exception e) {
		    e.printStackTrace();
		    mState = SocketState.SocketStateErr;
		    mErrCode = SocketErrCode.ErrRead;
		    
		    return -3;
		}
	}

    /**
     * Created at most once by startSendHeart; its loop ends once shouldReadMore turns false, for
     * example after close(true) sets Unconn.
     */
    Thread HeartThread;
	/**
	 * With reset true, isConnect is cleared so a running connect stops, the state returns to
	 * Unconn, and the punch socket in gooPack is released. With reset false, only the transports
	 * are torn down between fallback steps, and the state and isConnect stay as they are.
	 */
	public void close(boolean reset) {	
		// The handle is cleared before anything is closed, so a UDT read made after this point
		// returns -1.
		int existHandle = UDTHandle;
		UDTHandle = 0;
		
		try {
        if (reset) {
    	   isConnect = false;
    	   mState = SocketState.SocketStateUnconn;
    	   // Without a live UDT handle the punch socket is released here; with one, it is released
    	   // after the UDT handle is closed below.
    	   if ((udtSocket == null)||(existHandle == 0))
               if (gooPack != null) {
    			   try {
    					gooPack.closePUNCHSocket2(this);
    				}
    				catch ( Exception e ) {
    				}            	   
               }
        }
        
		if (mSocket != null) 
		{
			mInput = null;
			mOutput = null;

			try {
				mSocket.shutdownInput();
			} catch (Exception e) {

			}

			try {
				mSocket.shutdownOutput();
			} catch (Exception e) {

			}

			try {
				mSocket.close();
			} catch (Exception e) {

			}

			mSocket = null;
			
            Log.e("", "tcp close");
		}
		
		// Without a UDT object there is nothing more to close, and the pack release at the end is
		// skipped.
		if (udtSocket == null) return;
		
		try {
			
	    	if (existHandle != 0) {
	    		Log.e("", "udt close start:" + existHandle);
                Log.e("", "udt close:" + udtSocket.udtClose(existHandle));
	    	}
	    	// cleanup runs even when no handle was open, and udtSocket is dropped so the next UDT
	    	// attempt creates a fresh one.
	    	udtSocket.cleanup(0);
	    	
	    	udtSocket = null;
		} catch (Exception e) {

		}

		if (reset)
         if (gooPack != null) {
        	 gooPack.closePUNCHSocket2(this);
         }
		} catch (Exception e) {
			
		}
	}
	/**
	 * Runs only in INTMODE and creates the thread once; the thread sends sendData every 300 ms
	 * while the state is Run, so calling this before setRunning(true) starts a thread that exits
	 * at once.
	 */
	public void startSendHeart(final byte[] sendData) {
		if(netMode != SydeFenPack.NetMode.INTMODE) return;
    	if(HeartThread == null) {
	        HeartThread = new Thread() {
				@Override
				public void run() {
					while (shouldReadMore() && netMode == SydeFenPack.NetMode.INTMODE) {
						
				    	write(sendData,0,sendData.length,true);
				    	Log.w("", "send heart");
		    	    	try { sleep(300); } catch ( InterruptedException e ) {	e.printStackTrace(); }
					}
				}
	        };
	        
	        try {
				HeartThread.start();
	        } catch (Exception e) {
		        e.printStackTrace();
	        }
     }
	}
}
