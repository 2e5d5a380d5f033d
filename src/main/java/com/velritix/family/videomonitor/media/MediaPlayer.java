/*
 * A SurfaceView that drives a native VideoPlayer and exposes it to a TimeLineMediaController.
 * setVideoPath() releases any previous player and builds a new one for the path and start
 * position; the surface callbacks attach the current surface when it appears and release the
 * player when it goes away. Playback messages from the native side record the video size, then
 * resize the view on the UI thread through setDispRate. Seeks go to the player while it is playing
 * and otherwise to the OnSeekListener, and a repeating runnable pushes the current position to the
 * controller every 500 ms.
 */
package com.velritix.family.videomonitor.media;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import com.nordatra.media.VideoPlayer;
import com.velritix.family.view.TimeLineMediaController;

import java.util.logging.Logger;

public class MediaPlayer extends SurfaceView implements 
		TimeLineMediaController.MediaPlayerControl, VideoPlayer.OnPlaybackListener {
	
	public static interface OnSeekListener {
		
		void onSeek(int msec);
	}
	
	public static interface OnPreparedListener{
		
		void onPrepared();
	}
	
	static {
		// Loaded once when the class is first used, before any VideoPlayer native call.
		System.loadLibrary("videoplayer_jni");
	}
	
	public MediaPlayer(Context context) {
		super(context);
		
		init();
	}
	
	public MediaPlayer(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    init();
	}
	
	public MediaPlayer(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
	    init();
	}
	
	public void setMediaController(TimeLineMediaController mediaController) {
		this.mediaController = mediaController;
		if (this.mediaController != null) {
			// Starts the 500 ms progress loop on the controller's message queue.
			this.mediaController.post(progressUpdater);
		}
	}
	
	public void setOnSeekListener(OnSeekListener seekListener) {
		this.seekListener = seekListener;
	}
	
	public void setOnPreparedListener(OnPreparedListener preparedListener) {
		this.preparedListener = preparedListener;
	}
	
	/**
	 * Each constructor calls this so the surface callback is registered before the surface exists;
	 * focus lets the view receive key events.
	 */
	private void init() {
	    videoWidth = 0;
	    videoHeight = 0;
	    getHolder().addCallback(surfaceCallback);
	    getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	    setFocusable(true);
	    setFocusableInTouchMode(true);
	    requestFocus();
	}
	
	private void openVideo() {
		logger.info("openVideo");
		
		// Any earlier player is stopped and released first, so one view holds at most one native
		// player.
		release();
		VideoPlayer.nativeInit(getContext());
		player = new VideoPlayer();
		VideoPlayer.setLogEnable(true, 0);
		player.setOnPlaybackListener(this);
		player.setDataSource(videoPath, startPosition);

		// If the surface already exists the new player gets it now; otherwise surfaceCreated
		// supplies it later.
		if (holder != null) setDisplay(holder);
	}
	
	public void setVideoPath(String path, int position) {
		logger.info("setVideoPath: " + path);
		
		videoPath = path;
		startPosition = position;
		
		openVideo();
		
	}
	
	public void setDisplay(SurfaceHolder holder) {
		this.holder = holder;
		
		// A null holder detaches the surface from the player; with no player the call only records
		// the holder.
		applyVideoSurface(holder != null ? holder.getSurface() : null);
		applyKeepScreenOn();
	}
	
	private void applyKeepScreenOn() {
		if (holder != null) {
			holder.setKeepScreenOn(true);
		}
	}
	
	private void applyVideoSurface(Surface surface) {
		if (player != null) {
			player.setVideoSurface(surface);
		}
	}
	
	@Override
	public boolean isPlaying() {
		// False when no player exists, so callers can poll before a video is opened or after
		// release.
		return player != null && player.isPlaying();
	}

	@Override
	public int getBufferPercentage() {
		return player.getCacheLevel();
	}
	
	@Override
	public void OnPlayerMessage(int msg, int arg1, Object arg2) {
		logger.info("msg: " + msg + " arg1: " + arg1 + " arg2: " + arg2);
		
		switch (msg) {
		case 6: // playback started
			logger.info("MEDIA_PLAYBACK_START");
			
			videoWidth = player.getVideoWidth();
			videoHeight = player.getVideoHeight();
			
			// Posted to this view's queue so the layout change runs on the UI thread.
			post(new Runnable() {
				
				@Override
				public void run() {
					setDispRate(0);
				}
			});
			
			if (preparedListener != null) {
				// Called directly on the thread that delivered the message, not posted.
				preparedListener.onPrepared();
			}
			break;
			
		case 11: { // video size changed, width in the high 16 bits, height in the low 16 bits
			// For example arg1 0x050002D0 gives width 1280 (0x0500) and height 720 (0x02D0).
			videoWidth = arg1 >> 16;
			videoHeight = arg1 & 0xFFFF;
			
			post(new Runnable() {
				
				@Override
				public void run() {
					setDispRate(0);
				}
			});
			break;
		} 
		default:
			break;
		}
	}
	
	private SurfaceHolder.Callback surfaceCallback = new SurfaceHolder.Callback() {
		
		@Override
		public void surfaceCreated(SurfaceHolder holder) {
			logger.info("surfaceCreated");
			
			MediaPlayer.this.holder = holder;
			setDisplay(MediaPlayer.this.holder);
		}
		
		@Override
		public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			logger.info("surfaceChanged");
			
			MediaPlayer.this.holder = holder;
			setDisplay(MediaPlayer.this.holder);
		}
		
		@Override
		public void surfaceDestroyed(SurfaceHolder holder) {
			logger.info("surfaceDestroyed");
			
			MediaPlayer.this.holder = null;
			// The player goes away with its surface, so playback must be reopened through
			// setVideoPath() once a surface returns.
			release();
		}
	};
	
	/**
	 * Reposts itself every 500 ms for as long as a controller is set.
	 */
	private Runnable progressUpdater = new Runnable() {
		
		@Override
		public void run() {
			// Position is only pushed while playing; a paused or missing player leaves the
			// controller's last position.
			if (mediaController != null && player != null && player.isPlaying()) {
				mediaController.setPostion(player.getCurrentPosition());
			}
			
			if (mediaController != null) {
				mediaController.postDelayed(progressUpdater, 500);
			}
		}
	};
	
	@Override
	public void seekTo2(String position) {
		
	}
	
	@Override
	public void seekTo(int msec) {
		logger.info("seekTo: " + msec);
		
		// While a player is playing the seek goes straight to it; otherwise it is handed to the
		// OnSeekListener and dropped if none is set.
		if (player != null && player.isPlaying()) {
			logger.info("点播服务已连接，直接SEEK: " + msec);
			
			player.seekTo(msec);
		} else {
			if (seekListener != null) {
				seekListener.onSeek(msec);
			}
		}
	}

	@Override
	public void start() {
		if (player != null) {			
			player.start();
		}
	}

	@Override
	public void pause() {
		if (player != null) {			
			player.pause();
		}
	}

	@Override
	public long getDuration() {
		return 0;
	}

	@Override
	public long getCurrentPosition() {
		return 0;
	}

	@Override
	public void seekTo(long pos) {
	}
	
	public void stop() {
		if (player != null) {
			player.stop();
		}
	}
	
	/**
	 * Stops before releasing and clears the field, so later calls do nothing and isPlaying() turns
	 * false.
	 */
	public void release() {
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
	}

	public void stopPlayback() {
		release();
	}
	
	/**
	 * Fits the view inside the screen at an aspect ratio: iRate 0 uses the video's own, 2 uses
	 * 16:9 and 3 uses 4:3, and the side that would overflow is shrunk.
	 */
	private void setDispRate(int iRate) {
        ViewGroup.LayoutParams lp = getLayoutParams();
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        int w_screen = metrics.widthPixels;
        int h_screen = metrics.heightPixels;
        double rate_screen = (double) w_screen / h_screen;
        double rate_dpi = metrics.density;
        double rate_video = (double) videoWidth / videoHeight;

        if (0 == iRate) {   //原始窗口
            // For example a 1080x1920 screen (ratio 0.5625) and a 1280x720 video (1.778): the
            // screen is narrower, so height becomes 1080 / 1.778 = 607 and width stays 1080.
            if (rate_screen < rate_video) 
                h_screen = (int) (w_screen / rate_video);
            else
                w_screen = (int) (h_screen * rate_video);
        } else if (1 == iRate) { //全屏
            if (rate_screen < rate_screen)                
                h_screen = (int) (w_screen / rate_screen);
            else
                w_screen = (int) (h_screen * rate_screen);
        } else if (2 == iRate) { //16:9
            double rate = 16.0 / 9.0;
            if (rate_screen < rate)
                h_screen = (int) (w_screen / rate);
            else
                w_screen = (int) (h_screen * rate);
        } else if (3 == iRate) { //4:3
            double rate = 4.0 / 3.0;
            if (rate_screen < rate)
                h_screen = (int) (w_screen / rate);
            else
                w_screen = (int) (h_screen * rate);
        }

        // The surface buffer keeps the video's pixel size while the layout params scale the view
        // to the fitted size.
        getHolder().setFixedSize(videoWidth, videoHeight);
        lp.width = w_screen;
        lp.height = h_screen;
        setLayoutParams(lp);

        logger.info("mVideoWidth: " + videoWidth + " mVideoHeight: " + videoHeight);
    }

	/**
	 * Taken from the native player on start or size messages; 0 until then.
	 */
	private int videoWidth;
	private int videoHeight;
	private int displayRate = 0;

	private Logger logger = Logger.getLogger(MediaPlayer.class.getSimpleName());

	private VideoPlayer player;
	private TimeLineMediaController mediaController;
	
	private OnSeekListener seekListener;
	private OnPreparedListener preparedListener;

	/**
	 * Current surface holder, null while no surface exists; openVideo() uses it to attach new
	 * players.
	 */
	private SurfaceHolder holder;
	private String videoPath;
	private long startPosition;

}
