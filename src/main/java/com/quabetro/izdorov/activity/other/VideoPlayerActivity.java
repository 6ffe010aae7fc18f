/*
 * Plays a video whose URL is read from HPRuntimeModel, with standard media controls attached.
 * Playback starts once the player is prepared, and the activity closes itself when the video
 * completes.
 */
package com.quabetro.izdorov.activity.other;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.quabetro.izdorov.R;
import com.quabetro.izdorov.activity.base.BaseActivity;
import com.quabetro.izdorov.app.HPRuntimeModel;

public class VideoPlayerActivity extends BaseActivity {

    private VideoView videoView;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.screen_video_player);
        super.onCreate(savedInstanceState);

        // Parsing happens before any view is shown, so the URL stored in HPRuntimeModel must be
        // set before this activity starts.
        Uri video = Uri.parse(HPRuntimeModel.getInstance().getVideoUrl());

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);

        videoView.setVideoURI(video);
    }

    @Override
    public void initListeners() {

        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                videoView.start();
                // The progress bar is hidden only when the player reports a positive duration. If
                // no duration is known, the bar stays visible while the video plays.
                if (videoView.getDuration() > 0)
                    progress.setVisibility(View.GONE);
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                finish();
            }
        });

    }

    @Override
    public void initComponents() {
        videoView = (VideoView) findViewById(R.id.video);
        progress = (ProgressBar) findViewById(R.id.progress);
    }

    @Override
    public void onBackPressed() {
        // finish() after the default handling makes sure the player screen closes on back.
        super.onBackPressed();
        finish();
    }

}
