package com.bellera.app.top.uilayer.custom_view.video_player;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * Video view of the demo videos and the card brand animation; it reports start and pause to a
 * VideoViewCallback and shows its controller's title.
 */
public class UniversalVideoView extends VideoView {

    /**
     * Playback events of the view.
     */
    public interface VideoViewCallback {
        void onScaleChange(boolean isFullscreen);

        void onPause(MediaPlayer mediaPlayer);

        void onStart(MediaPlayer mediaPlayer);

        void onBufferingStart(MediaPlayer mediaPlayer);

        void onBufferingEnd(MediaPlayer mediaPlayer);
    }

    private VideoViewCallback videoViewCallback;
    private UniversalMediaController mediaController;
    private MediaPlayer mediaPlayer;

    public UniversalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(mp -> mediaPlayer = mp);
        setOnInfoListener((mp, what, extra) -> {
            if (videoViewCallback != null) {
                if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                    videoViewCallback.onBufferingStart(mp);
                } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                    videoViewCallback.onBufferingEnd(mp);
                }
            }
            return false;
        });
    }

    public void setMediaController(UniversalMediaController controller) {
        this.mediaController = controller;
    }

    public void setVideoViewCallback(VideoViewCallback callback) {
        this.videoViewCallback = callback;
    }

    @Override
    public void start() {
        super.start();
        if (videoViewCallback != null) {
            videoViewCallback.onStart(mediaPlayer);
        }
    }

    @Override
    public void pause() {
        super.pause();
        if (videoViewCallback != null) {
            videoViewCallback.onPause(mediaPlayer);
        }
    }

    /**
     * Stops playback and frees the player.
     */
    public void closePlayer() {
        stopPlayback();
        mediaPlayer = null;
    }
}
