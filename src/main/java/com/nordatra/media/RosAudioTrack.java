/*
 * Java face of a native audio track: the constructor hands the caller's DataSource straight to
 * nativeSetup, and every other operation is a native method.
 */
package com.nordatra.media;

import java.nio.ByteBuffer;

public class RosAudioTrack {

	private int mNtContext;
	public RosAudioTrack(DataSource dataSource) {
		nativeSetup(dataSource);
	}
	
	public native void setParameters(String param);
	public native void nativeSetup(DataSource dataSource);
	public native boolean prepare();
	public native boolean start();
	public native void stop();
	public native void release();
	
	public interface DataSource{
		int Start();
		int Stop();
		int Read(ByteBuffer data);
	}
}
