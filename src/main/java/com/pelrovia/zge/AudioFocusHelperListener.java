/*
 * Maps platform audio-focus changes onto the audio worker's queue. Regaining focus resumes every
 * player, and any loss (transient, duckable or permanent) pauses them all.
 */
package com.pelrovia.zge;

import android.media.AudioManager;

public class AudioFocusHelperListener implements AudioManager.OnAudioFocusChangeListener
{
	@Override
	public void onAudioFocusChange(int focusChange)
	{
		switch (focusChange)
		{		
			case AudioManager.AUDIOFOCUS_GAIN:
				AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
			case AudioManager.AUDIOFOCUS_LOSS:
				AudioSystem.postCommandEvent(AudioSystemEvent.PAUSE_ALL, -1);
				break;
				
		}
	}
}
