/*
 * Polls the video view's playback position every 100 ms on the main thread and shows the subtitle
 * whose time window contains it, clearing the text view when none does. The constructor schedules
 * the first run, and each run reschedules itself until stop() sets the flag, after which the next
 * run returns without posting again. The position is read only while playing, so a paused video
 * keeps the subtitle of the last sampled position.
 */
package com.welberex.mediaplayer;

import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import java.util.ArrayList;

public class MediaPlayerSubtitlesRunnable implements Runnable {

        public MediaPlayerSubtitlesRunnable(VideoViewPatched videoView, ArrayList<MoviesSubtitleItem> subtitles, TextView subtitlesTextView) {
            mVideoView = videoView;
            mSubtitles = subtitles;
            mSubtitleTextView = subtitlesTextView;
            mUpdateSubtitleHandler = new Handler(Looper.getMainLooper());
            mUpdateSubtitleHandler.postDelayed(this, 100);
        }

        public int getCurrentPosition() {
            return mCurrentPosition;
        }

        public void run() {
            
            if (killMe) {
                return;
            }
            
            boolean subtitle_available = false;
            if (mVideoView.isPlaying()) {
                mCurrentPosition = mVideoView.getCurrentPosition();
            }

            for (int i = 0; i < mSubtitles.size(); ++i) {
                MoviesSubtitleItem item = mSubtitles.get(i);
                // Subtitle times are in seconds and the position in milliseconds, so an item with
                // start 2.5 and end 4.0 shows only for positions strictly between 2500 and 4000;
                // the first matching item in list order wins.
                if (mCurrentPosition > item.start * 1000.f && mCurrentPosition < item.end * 1000.0f) {
                    subtitle_available = true;

                    // Setting the text only when the item changes keeps the view from being reset
                    // to the same subtitle on every 100 ms tick.
                    if (current_subtitle != item.text) {
                        current_subtitle = item.text;
                        mSubtitleTextView.setText(current_subtitle);
                    }

                    break;
                }
            }
            if (!subtitle_available) {
                current_subtitle = "";
                mSubtitleTextView.setText("");
            }
            mUpdateSubtitleHandler.postDelayed(this, 100);
        }

        public void stop() {

            killMe = true;

            // Wait for runnable to complete
            try {
                synchronized (this)
                {
                   this.wait(300);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        private volatile boolean killMe = false;

        private VideoViewPatched mVideoView = null;
        private ArrayList<MoviesSubtitleItem> mSubtitles = null;
        private TextView mSubtitleTextView = null;
        private Handler mUpdateSubtitleHandler = null;
        private int mCurrentPosition = 0;
        String current_subtitle = "";
    }
