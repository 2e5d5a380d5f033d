/*
 * Native network port: the constructor passes the ip string to nativeSetup, and send and recv each
 * work on the slice of data starting at start for length bytes, returning an int.
 */
package com.nordatra.net;

public class JnetPort {
	public static final int OPT_TIMEOUT = 0;
	public static final int OPT_KEEP_ALIVE = 1;
	/**
	 * The error codes are all negative, running from -1 down to -4.
	 */
	public static final int ERROR_PEER_NOT_EXIST = -1;
	public static final int ERROR_SERVER_UNREACHABLE = -2;
	public static final int ERROR_PEER_LEAVE = -3;
	public static final int ERROR_GENERAL_ERROR = -4;
	
	private int mNtContext;
	
	public JnetPort(String ip) {
		nativeSetup(ip);
	}
	
    public native void nativeSetup(String ip);
	public native void setOption(int name, int value);
	public native int open();
	public native int send(byte[] data, int start, int length);
    public native int recv(byte[] data, int start, int length);
    public native void release();
}
