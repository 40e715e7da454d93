/*
 * Plays one video, whose title and URL come from the starting intent's extras, in a
 * UniversalVideoView with an attached UniversalMediaController. The layout is stretched to fill
 * its parent in a runnable posted to the view. That runnable then sets the video path, and its
 * callback starts playback and sets the controller title, so play never begins before a path is
 * set. Buffering with no network pauses playback and shows a toast. Finishing the video, back, DEL
 * and pause/destroy all end or halt playback.
 */
package com.bellera.app.top.uilayer.settings.demo_videos;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bellera.app.top.R;
import com.bellera.app.top.uilayer.custom_view.video_player.UniversalMediaController;
import com.bellera.app.top.uilayer.custom_view.video_player.UniversalVideoView;
import com.bellera.app.top.uilayer.interfaces.RunnableCallBack;
import com.bellera.app.top.utility.Utils;

public class UIVideoPlayerActivity extends AppCompatActivity {

    private static final String VIDEO_URL = "http://clips.vorwaerts-gmbh.de/big_buck_bunny.mp4";
    private static final String VIDEO_URL1 = "https://media.istockphoto.com/videos/three-solar-energy-specialists-walking-through-a-solar-park-at-sunset-video-id1285283013";
    private static final String SALE_TXN_VIDEO_URL = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/saleTransactionDemoVideo.mp4?alt=media&token=YOUR_TOKEN";
    private static final String SALE_TXN_S3_VIDEO_URL = "https://demo-bucket.storage.example/saleTransactionDemoVideo.mp4";
    private static final String SALE_TXN_PORTAL_VIDEO_URL = "https://api.portal.example/v1/assets/demo/videos/saleTransactionDemoVideo.mp4";
    private static final String SALE_TXN_PUBLITIO_VIDEO_URL = "https://media.publit.io/file/q_100/saleTransactionDemoVideo.mp4";
    /**
     * Set to this activity in onCreate. Used for the offline toast.
     */
    private Context context = null;
    private FrameLayout mVideoLayout;
    private UniversalVideoView mVideoView;
    private UniversalMediaController mMediaController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_player);
        context = this;
        mVideoLayout = findViewById(R.id.avp_videoLayout);
        mVideoView = findViewById(R.id.avp_videoView);
        mMediaController = findViewById(R.id.avp_mediaController);
        // Requires an intent with extras carrying "title" and "url", as UIVideoListActivity
        // supplies. getExtras() returning null here would crash onCreate.
        initVideoPlayer(getIntent().getExtras().getString("title"), getIntent().getExtras().getString("url"));
    }

    private void initVideoPlayer(final String title, String url) {
        // The controller is attached before the callback and path are set, so it is bound when
        // playback starts.
        mVideoView.setMediaController(mMediaController);
        mVideoView.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                Utils.logPrint('D', "media-player-onScaleChange");
            }

            @Override
            public void onPause(MediaPlayer mediaPlayer) { // Video pause
                Utils.logPrint('D', "media-player-onPause");
            }

            @Override
            public void onStart(MediaPlayer mediaPlayer) { // Video start/resume to play
                Utils.logPrint('D', "media-player-onStart");
            }

            @Override
            public void onBufferingStart(MediaPlayer mediaPlayer) {// stream start loading
                Utils.logPrint('D', "media-player-onBufferingStart");
                // Each time the stream begins loading, connectivity is rechecked. When offline,
                // playback is paused rather than closed, so the user can resume later.
                if (!Utils.isNetWorkConnected()) {
                    Toast.makeText(context, "Please check the Internet Connectivity", Toast.LENGTH_SHORT).show();
                    mVideoView.pause();
                }

            }

            @Override
            public void onBufferingEnd(MediaPlayer mediaPlayer) {// stream end loading
                Utils.logPrint('D', "media-player-onBufferingEnd");
            }
        });
        // The lambda is the RunnableCallBack, run only after setVideoPath inside the posted
        // runnable.
        setVideoAreaSize(() -> {
            mVideoView.start();
            mMediaController.setTitle(title);
        }, url);
        // Reaching the end of the video closes the page with RESULT_CANCELED, the same code as the
        // back paths.
        mVideoView.setOnCompletionListener(mediaPlayer -> {
            Utils.logPrint('D', "media-player-completed");
            closePage(RESULT_CANCELED);
        });
    }
    private void setVideoAreaSize(RunnableCallBack runnableCallBack, String url) {
        // post() queues the work on the view's message queue, so it runs after the view is
        // attached. Sizing, path, focus and the callback then run in that fixed order.
        mVideoLayout.post(() -> {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT, so the video area fills its parent in
            // both directions.
            int width = -1;
            int height = -1;
            ViewGroup.LayoutParams videoLayoutParams = mVideoLayout.getLayoutParams();
            videoLayoutParams.width = width;
            videoLayoutParams.height = height;
            mVideoLayout.setLayoutParams(videoLayoutParams);
            mVideoView.setVideoPath(url);
            // Focus goes to the video view so the key events handled in onKeyUp arrive while it
            // plays.
            mVideoView.requestFocus();
            runnableCallBack.onRunnableExecuted();
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only a playing video is paused. An unstarted or already paused view is left alone.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // closePlayer is called only if the video is still playing at destroy time.
        if (mVideoView != null && mVideoView.isPlaying()) {
            mVideoView.closePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling, so the activity finishes with RESULT_CANCELED.
        closePage(RESULT_CANCELED);
    }

    private void closePage(int resultCode) {
        setResult(resultCode,new Intent());
        finish();
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        Utils.logPrint('I', "keyCode::::CBS::" + keyCode);
        // 67 is KEYCODE_DEL and cancels. 4 is KEYCODE_BACK and returns RESULT_FIRST_USER. Other
        // keys only go to the superclass.
        if (keyCode == 67) {
            closePage(RESULT_CANCELED);
        } else if (keyCode == 4) {
            closePage(RESULT_FIRST_USER);
        }
        return super.onKeyUp(keyCode, event);
    }


}
