/*
 * Static native controls for video encoders keyed by an int source id, a single audio encoder with
 * no id, a camera, named sources and recording; the class keeps no Java-side state.
 */
package com.nordatra.media;

import android.view.Surface;

public class RosSources {
	static {
		// Loads only mtkhwex; unlike RosCamera, this class does not load videoplayer_jni itself.
		System.loadLibrary("mtkhwex");
	}
	
	/**
	 * Every video-encoder method takes srcId first; createVideoEncoder reports its outcome as a
	 * boolean, while startVideoEncoder and setRtVideoBitrate return an int.
	 */
	public static native boolean createVideoEncoder(int srcId);
	public static native void releaseVideoEncoder(int srcId);
	public static native int startVideoEncoder(int srcId);
	public static native void stopVideoEncoder(int srcId);
	public static native void setVideoSize(int srcId, int width, int height);
	public static native void setVideoFrameRate(int srcId, int fps);
	public static native void setVideoParameters(int srcId, String param);
	public static native int setRtVideoBitrate(int srcId, int bps);
		
	public static native boolean createAudioEncoder();
	public static native int startAudioEncoder();
	public static native void stopAudioEncoder();
	public static native void releaseAudioEncoder();
	public static native void setAudioParameters(String param);
	
	public static native int createCamera(int cameraId, String dev);
	public static native void releaseCamera();
	public static native void setCameraFrameParameters(int width, int height, int fps);
	public static native void setCameraPreviewSurface(Surface surface);
	public static native String createSource(int type, String name);
	public static native void releaseSource(String name);
	public static native int capturePicture(String path);
	public static native boolean startRecording(int videoSrc, String path);
	public static native void stopRecording();
}
