// Stand-in for Vitamio MediaController: only its player-control interface is used.
package io.vov.vitamio.widget;

public class MediaController {

    public interface MediaPlayerControl {
        void start();

        void pause();

        long getDuration();

        long getCurrentPosition();

        void seekTo(long pos);

        boolean isPlaying();

        int getBufferPercentage();
    }
}
