/*
 * Extends a VideoView to drive a TimeLineMediaController and a preloading hook through two
 * self-reposting runnables. start() enables them once playback is actually running:
 * positionUpdater on the controller every 500 ms, and preLoadChecker on this view every 15000 ms,
 * which calls the OnPreLoadingListener while playing. stopPlayback() disables updates and removes
 * both. Seeks by string position are forwarded to the OnSeekListener.
 */
package com.velritix.family.videomonitor.media;

import android.content.Context;
import android.util.AttributeSet;

import com.velritix.family.Base;
import com.velritix.family.view.TimeLineMediaController;

import io.vov.vitamio.widget.VideoView;

import org.apache.log4j.Logger;

public class RooboVideoView extends VideoView implements TimeLineMediaController.MediaPlayerControl {
	
	public static interface OnSeekListener {
		
		void onSeek(String position);
	}
	
	public static interface OnPreLoadingListener {
		
		void onPreLoading();
	}
	
	public RooboVideoView(Context context) {
		super(context);
		
		init();
	}
	
	public RooboVideoView(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    
	    init();
	}
	
	public RooboVideoView(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    
	    init();
	}
	
	public void setMediaController(TimeLineMediaController mediaController) {
		// Removing the runnable from the old controller first keeps a single position loop when
		// the controller is replaced or set again.
		if (this.mediaController != null) {
			this.mediaController.removeCallbacks(positionUpdater);
		}
		this.mediaController = mediaController;
		if (this.mediaController != null) {
			this.mediaController.post(positionUpdater);
		}
	}
	
	private void init() {
	}
	
	@Override
	public void start() {
		super.start();
		
		// Layout and both loops only begin if the base start() left the view playing; otherwise
		// nothing is scheduled.
		if (isPlaying()) {
			setVideoLayout(1, 0);
			
			logger.info("start update position and preload.");
			updatesEnabled = true;
			// Restarts the position updater on the set controller.
			setMediaController(mediaController);
			// One checker chain at a time, reposting itself every 15000 ms.
			removeCallbacks(preLoadChecker);
			postDelayed(preLoadChecker, 15000);
		}
	}
	
	public void setOnPreLoadingListener(OnPreLoadingListener onPreLoadingListener) {
		this.preLoadingListener = onPreLoadingListener;
	}
	
	@Override
	public void stopPlayback() {
		super.stopPlayback();
		
		// Stops reporting positions and ends both polling chains; start() begins them again.
		updatesEnabled = false;
		removeCallbacks(preLoadChecker);
		if (mediaController != null) {
			mediaController.removeCallbacks(positionUpdater);
		}
	}

	public void setOnSeekListener(OnSeekListener seekListener) {
		this.seekListener = seekListener;
	}
	
	@Override
	public void seekTo2(String position) {
		if (seekListener != null) {
			seekListener.onSeek(position);
		}
	}
	

	@Override
	public void seekTo(int msec) {
	}
	
	private Runnable positionUpdater = new Runnable() {
		
		@Override
		public void run() {
			// Both checks must pass; updatesEnabled stays false until start() sees playback
			// running.
			if (isPlaying() && updatesEnabled) {
				
				logger.info("duration: " + getDuration() + " currentPosition: " + getCurrentPosition());
				
				mediaController.setPostion(500L);
			}
			
			if (mediaController != null) {
				// Keeps polling every 500 ms until playback stops or the controller changes.
				mediaController.postDelayed(positionUpdater, 500);
			}
		}
	};
	
	private Runnable preLoadChecker = new Runnable() {
		
		@Override
		public void run() {
			// With no listener the chain still reposts but does nothing.
			if (isPlaying() && preLoadingListener != null) {
				preLoadingListener.onPreLoading();
				
				logger.info("mPreLoadingListener: " + getCurrentPosition());
			}
			
			// Reposts until stopPlayback() removes it.
			postDelayed(preLoadChecker, 15000);
		}
	};
	
	/**
	 * Shared logger from Base, not one per class.
	 */
	private final Logger logger = Base.VODLogger;
	
	private TimeLineMediaController mediaController;
	
	/**
	 * Set by start() and cleared by stopPlayback(); positionUpdater checks it on every run.
	 */
	private boolean updatesEnabled = false;
	
	private OnSeekListener seekListener;
	private OnPreLoadingListener preLoadingListener;
}
