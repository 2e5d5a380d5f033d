package com.velritix.family.videomonitor;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.nordatra.bean.DownloadInfo;
import com.velritix.family.R;
import com.velritix.family.util.JsonUtil;
import com.velritix.family.videomonitor.media.MediaPlayer;
import com.velritix.family.view.TimeLineMediaController;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the robot's recordings from the media server that VideoMonitorActivity launched. The
 * stream address comes as the intent data, "ros://jnet/<connInfo>", the recordings that the time
 * line spans as EXTRA_FILES, the JSON list of their DownloadInfo.
 */
public class VideoView extends Activity {

    public static final String EXTRA_FILES = "files";

    private MediaPlayer mediaPlayer;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_video);

        mediaPlayer = (MediaPlayer) findViewById(R.id.surfaceView);
        loadingView = findViewById(R.id.loading);
        TimeLineMediaController controller = (TimeLineMediaController) findViewById(R.id.video_controller);

        controller.setMediaPlayer(mediaPlayer);
        List<TimeLineMediaController.TimeInfo> fills = new ArrayList<TimeLineMediaController.TimeInfo>();
        for (DownloadInfo file : JsonUtil.getObjects(getIntent().getStringExtra(EXTRA_FILES), DownloadInfo.class)) {
            fills.add(new TimeLineMediaController.TimeInfo(file.getOffset(), file.getOffset() + file.getDur()));
        }
        controller.addFillList(fills);
        mediaPlayer.setMediaController(controller);
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared() {
                // Called from the player's thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        loadingView.setVisibility(View.GONE);
                    }
                });
            }
        });

        Uri uri = getIntent().getData();
        if (uri == null) {
            finish();
            return;
        }
        mediaPlayer.setVideoPath(uri.toString(), 0);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mediaPlayer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mediaPlayer.start();
    }

    @Override
    protected void onDestroy() {
        mediaPlayer.stopPlayback();
        super.onDestroy();
    }
}
