/*
 * Exposes static native camera controls plus a nested DataReader, whose constructor runs
 * nativeSetup and whose read takes a caller's ByteBuffer and returns an int.
 */
package com.nordatra.media;

import android.view.Surface;

import java.nio.ByteBuffer;

public class RosCamera {
	
	static {
		// Both libraries load when RosCamera itself is initialized; DataReader is a static nested
		// class, so creating one does not by itself run this block.
		System.loadLibrary("videoplayer_jni");
		System.loadLibrary("mtkhwex");
	}
	
	public static native int createCamera(int cameraId, String dev);
	public static native void releaseCamera();
	public static native void setCameraParameters(int width, int height, int fps);
	public static native void setCameraPreviewSurface(Surface surface);
	public static native int capturePicture(String path);
	
	public static class DataReader{
		
		private int mNtContext;
		
		public DataReader(){
			nativeSetup();
		}
		
		public native  void setPictureSize(short width, short height);
		public native  void nativeSetup();
		public native  boolean prepare();
		public native  boolean start();
		public native  void stop();
		public native  void release();
		
		public native int read(ByteBuffer data);
	}

}
