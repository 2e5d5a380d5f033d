/*
 * Native session whose kind is the int the constructor passes to nativeSetup; the media file,
 * tracks, ports, address and a StateListener are all set through native methods.
 */
package com.nordatra.media;

public class RosSection {
	
	/**
	 * The two named values for the constructor's type argument; the constructor forwards type to
	 * nativeSetup without checking it against them.
	 */
	public static final int UDT_SECTION = 1;
	public static final int JNET_SECTION = 2;
	
	private int mNtContext;
	
	public RosSection(int type) {
		nativeSetup(type);
	}
	
	public native void nativeSetup(int type);
	public native void setMediaFile(String file);
	public native void setVideoTrack(RosVideoTrack track);
	public native void setAudioTrack(RosAudioTrack track);
	public native void pauseAudioTrack();
	public native void setStateListener(StateListener listener);
	public native boolean start();
	public native void stop();
	public native void release();
	public native void setJnetAddr(String addr);

	public native void setPort(int port, int type);
	public interface StateListener{
		void OnSectionOpen(int context);
		void OnSectionError(int error);
		void OnSectionClosed();
	}
}
