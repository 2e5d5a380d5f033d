/*
 * Thin Java face of a native server: the constructor calls nativeSetup, and start, setPort, stop
 * and release are all native methods.
 */
package com.nordatra.media;

public class RosServer {

	private int mNtContext;
	
	public static final int PORT_COMMON = 0;
	public static final int PORT_CTRL = 1;
	public static final int PORT_AUDIO = 2;
	public static final int PORT_VIDEO = 3;
	
	public RosServer() {
		nativeSetup();
	}
	
    public native void nativeSetup();
    public native boolean start();
    public native void setPort(int port, int type);
	public native void stop();
	public native void release();
	
}
