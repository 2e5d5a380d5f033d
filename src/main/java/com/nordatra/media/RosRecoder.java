/*
 * Native recorder: the constructor runs nativeSetup, video and audio tracks are handed over as
 * RosVideoTrack and RosAudioTrack objects, and startRecording takes an output path.
 */
package com.nordatra.media;

public class RosRecoder {
	
	private int mNtContext;
	
	public RosRecoder() {
		nativeSetup();
	}

	public native void nativeSetup();
	public native void setVideoTrack(RosVideoTrack track);
	public native void setAudioTrack(RosAudioTrack track);
	public native boolean startRecording(String path);
	public native void stop();
	public native void release();
}
