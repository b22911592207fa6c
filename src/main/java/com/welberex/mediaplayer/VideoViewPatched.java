/*
 * Keeps one MediaPlayer behind this SurfaceView. setDataSource replaces any current player with a
 * newly prepared one. The SurfaceHolder callbacks attach or detach the display as the surface
 * comes and goes, so a player made before or after the surface exists still ends up drawing on it.
 * The completion listener lives in a field so it outlasts each player. Every control method checks
 * for a null player: that is the state before any data source, after a failed open and after
 * detach.
 */
package com.welberex.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.FileDescriptor;
import java.io.IOException;

/**
 * The movie view of video.xml: plays a byte range of a file descriptor with a MediaPlayer that
 * draws on this view's surface. The player is released when the view leaves its window.
 */
public class VideoViewPatched extends SurfaceView implements SurfaceHolder.Callback {

	private static final String LOG_TAG = "VideoViewPatched";

	public VideoViewPatched(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Registering for this view's own holder is what lets surfaceCreated and surfaceDestroyed
		// keep mSurfaceHolder current.
		getHolder().addCallback(this);
	}

	/**
	 * Opens and prepares the range; a failure is logged and leaves no player, so the calls below
	 * then do nothing.
	 */
	public void setDataSource(FileDescriptor fd, long offset, long length) {
		// Releasing first means repeated calls never leave an older player alive.
		release();
		mMediaPlayer = new MediaPlayer();
		// Applying the stored listener here means a listener set before any data source still
		// reaches the new player.
		mMediaPlayer.setOnCompletionListener(mOnCompletionListener);
		// The holder is null until the surface exists; in that case surfaceCreated sets the
		// display later.
		if (mSurfaceHolder != null)
			mMediaPlayer.setDisplay(mSurfaceHolder);
		try {
			mMediaPlayer.setDataSource(fd, offset, length);
			// prepare is synchronous, so start can be called as soon as this returns.
			mMediaPlayer.prepare();
		} catch (IOException e) {
			Log.w(LOG_TAG, "Cant open movie: " + e.getMessage());
			release();
		}
	}

	public void setVolume(float volume) {
		if (mMediaPlayer != null)
			mMediaPlayer.setVolume(volume, volume);
	}

	public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
		mOnCompletionListener = listener;
		if (mMediaPlayer != null)
			mMediaPlayer.setOnCompletionListener(listener);
	}

	public void start() {
		if (mMediaPlayer != null)
			mMediaPlayer.start();
	}

	public void pause() {
		if (mMediaPlayer != null)
			mMediaPlayer.pause();
	}

	public void seekTo(int msec) {
		if (mMediaPlayer != null)
			mMediaPlayer.seekTo(msec);
	}

	public boolean isPlaying() {
		return mMediaPlayer != null && mMediaPlayer.isPlaying();
	}

	public int getCurrentPosition() {
		// Returns 0 both when there is no player and when the movie is at its start.
		return mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		mSurfaceHolder = holder;
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(holder);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// The display is cleared so the player holds no surface that is gone; the next
		// surfaceCreated attaches the new one.
		mSurfaceHolder = null;
		if (mMediaPlayer != null)
			mMediaPlayer.setDisplay(null);
	}

	@Override
	protected void onDetachedFromWindow() {
		// The player is released before the superclass call, so it never outlives the view's time
		// in a window.
		release();
		super.onDetachedFromWindow();
	}

	private void release() {
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			// Nulling the field turns the later control calls into no-ops and makes a second
			// release harmless.
			mMediaPlayer = null;
		}
	}

	private MediaPlayer mMediaPlayer = null;
	private SurfaceHolder mSurfaceHolder = null;
	private MediaPlayer.OnCompletionListener mOnCompletionListener = null;
}
