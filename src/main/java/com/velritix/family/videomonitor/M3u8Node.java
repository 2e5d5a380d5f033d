/*
 * Holds one playlist segment, made of a duration and a file path, along with the HLS tag strings
 * that M3u8Util writes.
 */
package com.velritix.family.videomonitor;

public class M3u8Node{

    public static final String NODE_ID = "#EXTINF";
    public static final String START_TAG = "#EXTM3U";
    public static final String VERSION = "#EXT-X-VERSION:3";// 版本号
    /**
     * With M3u8Util.DURATION at 10, this is "#EXT-X-TARGETDURATION:10".
     */
    public static final String DURATION = "#EXT-X-TARGETDURATION:" + M3u8Util.DURATION;//最大时长
    public static final String SEQUENCE = "#EXT-X-MEDIA-SEQUENCE:0";// 起始序列号
    public static final String END_TAG = "#EXT-X-ENDLIST";

	public long duration;
	/**
	 * Only the part after the last slash reaches the playlist.
	 */
	public String filePath;

	@Override
	public String toString() {
		return "[ filePath: " + filePath + " " + "duration: " + duration + " ]"; 
	}
}
