/*
 * Video request codes. Each is a distinct power of two, so each occupies its own bit.
 */
package com.nordatra.basic;

public  class VideoRequestType {

  public static final int VIDEO_TYPE_FETCH_VIDEO_LIST = 2;

  public static final int VIDEO_TYPE_START_VIDEO_SERVER = 4;

  public static final int VIDEO_TYPE_STOP_VIDEO_SERVER = 8;

  public static final int VIDEO_TYPE_DOWNLOAD_FILE = 16;

  public static final int VIDEO_TYPE_FETCH_VIDEO_INFO = 32;

}
