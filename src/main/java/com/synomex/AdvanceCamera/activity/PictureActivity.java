/*
 * Plays the video file whose path arrives in the "mFilePath" extra, in a full-screen VideoView
 * with the standard playback controls.
 */
package com.synomex.AdvanceCamera.activity;

import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Plays the recorded video given in the "mFilePath" extra.
 */
public class PictureActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        setContentView(videoView);
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoPath(getIntent().getStringExtra("mFilePath"));
        // Playback is requested at once, and VideoView starts it when the file is ready.
        videoView.start();
    }
}
