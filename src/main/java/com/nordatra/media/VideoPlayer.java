/*
 * Plays media through native code: the constructor runs nativeSetup, and callers then set a data
 * source, a surface and an OnPlaybackListener. Events arrive through the static
 * postEventFromNative, which takes the player as weak_this, forwards a fixed subset of event codes
 * to that player's listener, only logs the codec choice, and drops every other code. Static
 * helpers read a file's duration, media info and thumbnails without needing a player instance.
 */
package com.nordatra.media;

import android.util.Log;
import android.view.Surface;

/**
 * 视频播放器类.
 */
public class VideoPlayer {
    
    /**
     * 播放状态:空闲
     */
    public static final int MEDIA_IDLE = 0;
    
    /**
     * 播放状态:准备
     */
    public static final int MEDIA_PREPARED = 1;
    
    /**
     * 播放状态:完成
     */
    public static final int MEDIA_PLAYBACK_COMPLETE = 2;
    
    /**
     * 播放状态:缓冲.
     * 播放状态:更新.
     */
    public static final int MEDIA_BUFFERING_UPDATE = 3;
    
    /**
     * 播放状态:搜索完成
     */
    public static final int MEDIA_SEEK_COMPLETE = 4;
    
    /**
     * 设置视频尺寸
     */
    public static final int MEDIA_SET_VIDEO_SIZE = 5;
    
    /**
     * 播放开始
     */
    public static final int MEDIA_PLAYBACK_START = 6;
    
    /**
     * 播放暂停
     */
    public static final int MEDIA_PLAYBACK_PAUSED = 7;
    
    /**
     * 播放恢复
     */
    public static final int MEDIA_PLAYBACK_RESUME = 8;
    
    /**
     * 播放停止
     */
    public static final int MEDIA_PLAYBACK_STOPED = 9;
    
    /**
     * 更新字幕
     */
    public static final int MEDIA_UPDATE_SUBTITLE = 10;
    
    /**
     * 设置视频尺寸
     */
    public static final int MEDIA_SESIZE_VIDEO = 11;
    
    /**
     * 是否使用omx编码
     */
    public static final int MEDIA_VIDEOCODED_OMX = 12;
    
    /**
     * 播放状态:错误
     */
    public static final int MEDIA_ERROR = 100;
    
    /** 播放事件监听 */
    OnPlaybackListener mOnPlaybackListener;
    
    public boolean mUseOMXCodec = false;
    
    /**
     * Package-private with package-private fields, so although extractMeidaInfo is public, only
     * code in com.nordatra.media can name the type it takes or read its fields.
     */
    static class MeidaInfo{
    	long filesize;
    	int duration;
    	short videoWidth;
    	short videoHeight;
    }

	static public native void extractMeidaInfo(String url, MeidaInfo info);

    /** 播放监听 */
    public interface OnPlaybackListener {
        void OnPlayerMessage(int what, int arg1, Object s);
    }

    public static native void setThumbSize(int width, int height);

    public static native int extractThumb(String file, String imgFile, int timeMs);

    /**
     * 获取指定文件的播放时长(毫秒)
     */
    public static native int getFileDuration(String file);

    /**
     * JNI层调用JAVA层的函数
     * 主要分发播放相关的事件给界面层调用函数
     */
    public static void postEventFromNative(Object weak_this, int what, int arg1,
            Object obj) {
    	// Logs every event at error level before any dispatch, including the codes that are
    	// dropped afterwards.
    	Log.e("RoobMP", "---------------RoobMP activity get event " + what + "---------------");
        // The cast throws ClassCastException if weak_this is not a VideoPlayer; a null passes the
        // cast and fails with NullPointerException only in the forwarding cases below.
        VideoPlayer mediaPlayer = (VideoPlayer) weak_this;
        switch (what) {
            // These eight codes reach the listener unchanged; MEDIA_IDLE, MEDIA_PREPARED,
            // MEDIA_BUFFERING_UPDATE, MEDIA_SEEK_COMPLETE and MEDIA_SET_VIDEO_SIZE fall to default
            // and are dropped.
            case MEDIA_PLAYBACK_COMPLETE:
            case MEDIA_PLAYBACK_START:
            case MEDIA_PLAYBACK_PAUSED:
            case MEDIA_PLAYBACK_RESUME:
            case MEDIA_PLAYBACK_STOPED:
            case MEDIA_UPDATE_SUBTITLE:
            case MEDIA_SESIZE_VIDEO:
            case MEDIA_ERROR:
            	// setOnPlaybackListener must have been given a non-null listener before any of
            	// these events arrive, otherwise this call throws NullPointerException.
            	mediaPlayer.mOnPlaybackListener.OnPlayerMessage(what, arg1, obj);
                break;

            case MEDIA_VIDEOCODED_OMX:
            	// arg1 equal to 1 is logged as OMX and any other value as the soft codec; nothing
            	// is stored and the listener is not told.
            	if(arg1 == 1){
            		Log.e("RoobMP", "---------------play use omxcodec---------------");
            	}else{
            		Log.e("RoobMP", "---------------play use softcodec---------------");
            	}
            	break;
            default:
                break;

        }
    }
    
    /**
     * JNI层调用JAVA层的函数
     * called when c/c++ crashes
     */
    public static void onNativeCrash(String path){
    	// Only writes the received path to the log; no player state changes.
    	Log.e("RoobMP","---------------RoobMP onNativeCrash:"+ path + "---------------");
    }

    public static native void setLogFolder(String path);

    public static native void setLogEnable(boolean flush, int level);

    /**************************** 以下为用户调用接口 *****************************/

    /**
     * 构造函数.
     */
    public VideoPlayer(){

        // nativeSetup runs inside the constructor, so it has already been called before any other
        // instance method can be invoked.
        nativeSetup();

    }

    /**
     * 初始化
     */
    public static native void nativeInit(Object weak_this);

    public native void nativeSetup();

    /**
     * 释放资源
     */
    public native void release();

    /**
     * 设置本地url. 
     * @param path 文件路径
     * @param offset
     */
    public native void setDataSource(String path, long offset);

	public native void setVideoSurface(Surface surface);

    /**
     * 检测是否正在播放.
     */
    public native boolean isPlaying();
    public native boolean isPaused();

    /**
     * 启动播放器.
     */
    public native boolean start();

    /**
     * 暂停播放器.
     */
    public native void pause();

    /**
     * 停止播放器.
     */
    public native void stop();

    /**
     * 获正在播放器的播放位置,单位毫秒.
     */
    public native long getCurrentPosition();
    public native int getCacheLevel();
    public native int getReadSpeed();

    /**
     * 获取当前播放文件的播放时长(毫秒)
     */
    public native long getDuration();
    public native int getVideoWidth();
    public native int getVideoHeight();

	public native void seekTo(long pos);
    /**
     * 获得当前帧图.
     */
    public native boolean getCurrentFrame(String path);

    /**
     * 设置播放监听
     */
    public void setOnPlaybackListener(VideoPlayer.OnPlaybackListener onPlaybackListener) {
        // A plain field write with no synchronization; postEventFromNative reads this field when
        // it forwards an event.
        mOnPlaybackListener = onPlaybackListener;
    }

}
