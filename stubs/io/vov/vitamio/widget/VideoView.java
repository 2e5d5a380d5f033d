// Stand-in for Vitamio VideoView (a renderer): a SurfaceView with the player controls of a player that has
// no source open, which is all the app asks of it.
package io.vov.vitamio.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class VideoView extends SurfaceView implements MediaController.MediaPlayerControl {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void start() {
    }

    @Override
    public void pause() {
    }

    /** -1 while nothing is playing, as in Vitamio. */
    @Override
    public long getDuration() {
        return -1;
    }

    @Override
    public long getCurrentPosition() {
        return 0;
    }

    @Override
    public void seekTo(long pos) {
    }

    @Override
    public boolean isPlaying() {
        return false;
    }

    @Override
    public int getBufferPercentage() {
        return 0;
    }

    public void stopPlayback() {
    }

    /** The view keeps the size its layout gives it. */
    public void setVideoLayout(int layout, float aspectRatio) {
        requestLayout();
    }
}
