/*
 * Native video track: the constructor calls nativeSetup, frame rate, size and a parameter string
 * are set through native methods, and setRtBitrate returns an int.
 */
package com.nordatra.media;

public class RosVideoTrack {

	private int mNtContext;
	
	public RosVideoTrack() {
		nativeSetup();
	}
	
	public native void nativeSetup();
	public native void setFrameRate(int fps);
	public native void setVideoSize(int width, int height);
	public native void setParameters(String param);
	public native boolean prepare();
	public native boolean start();
	public native int setRtBitrate(int bps);
	public native void stop();
	public native void release();
}
