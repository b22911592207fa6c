/*
 * Plays one movie stored inside a pack file, with subtitles, and closes when it ends or when
 * tapped after its first five seconds. onCreate checks resolutions, inflates the layout and wires
 * the touch and completion callbacks to the video view. startVideo then reads the pack name, byte
 * offset, size, volume and subtitle list from the intent extras, and gives the subtitle runnable
 * the same video view. onResume restarts playback from zero, onPause pauses it, and onDestroy
 * stops the subtitle polling.
 */
package com.welberex.mediaplayer;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.welberex.MainActivity;
import com.welberex.PackFilesManager;
import com.welberex.R;

import java.util.ArrayList;

public class MoviePlayerActivity extends Activity implements View.OnTouchListener, MediaPlayer.OnCompletionListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		MainActivity.setupOrientationForActivity(this);

		mPackFilesManager = new PackFilesManager();
		mPackFilesManager.Init(this);

		// finish() only marks the activity to close, so setup ends here when the resolution check fails.
		if (!mPackFilesManager.SetUpAndCheckResolutions(this)) {
			finish();
			return;
		}

		setContentView(R.layout.video);

		mVideoView = (VideoViewPatched) findViewById(R.id.video_view);

		mVideoView.setFocusable(true);
	    mVideoView.setFocusableInTouchMode(true);
		mVideoView.setOnTouchListener(this);
		mVideoView.setOnCompletionListener(this);

		mVideoView.requestFocus();
		mVideoView.requestLayout();
		mVideoView.invalidate();

		if (!startVideo())
			finish();
	}

	/**
	 * Returns false when the pack's file descriptor cannot be opened, and onCreate then finishes
	 * the activity; in that case the subtitle runnable is never created.
	 */
	private boolean startVideo() {

		boolean result = false;
	
		Bundle bundle = getIntent().getExtras();
		String packName 	= bundle.getString("packName");
		int offset			= bundle.getInt("offset");
		int size			= bundle.getInt("size");
		float volume 		= bundle.getFloat("volume");
		
		AssetFileDescriptor afd = mPackFilesManager.GetAssetFileDescriptorByName(packName, false);
		
		if (afd == null) {
			Log.w("MoviePlayerActivity", "startVideo failed. Cant open file descriptor.");
		} else {
			// The movie lies inside the pack, so its start is the descriptor's own start offset
			// plus the extra offset; a descriptor starting at 4096 with offset 1000 plays size
			// bytes from byte 5096.
			mVideoView.setDataSource(afd.getFileDescriptor(), afd.getStartOffset() + offset, size);

			mVideoView.setVolume(volume);

			TextView subtitlesText = (TextView)findViewById(R.id.subtitle_text_view);
			ArrayList<MoviesSubtitleItem> subtitles = getIntent().getParcelableArrayListExtra("subtitles");
			mUpdateSubtitlesRunnable = new MediaPlayerSubtitlesRunnable(mVideoView, subtitles, subtitlesText);
			result = true;
		}

		return result;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
		MainActivity.setupOrientationForActivity(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mVideoView.pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Seeking to 0 before start means coming back from a pause replays the movie from the
		// beginning instead of resuming.
		mVideoView.seekTo(0);
		mVideoView.start();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mUpdateSubtitlesRunnable != null)
			mUpdateSubtitlesRunnable.stop();
	}


	@Override
	public boolean onTouch(View v, MotionEvent event) {

        // A touch closes the movie only after its first five seconds
        if (mUpdateSubtitlesRunnable.getCurrentPosition() > 5000)
        {
            finish();
            overridePendingTransition(0, 0);
        }

		return true;
	}

	@Override
	public void onCompletion(MediaPlayer mediaPlayer) {
		Log.w("MoviePlayerActivity", "onCompletion");
		finish();
		overridePendingTransition(0, 0);

	}

	private VideoViewPatched mVideoView = null;
	private MediaPlayerSubtitlesRunnable mUpdateSubtitlesRunnable = null;
	private PackFilesManager mPackFilesManager = null;
}
