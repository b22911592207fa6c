/*
 * Requests long-term music-stream focus from the Android audio manager for the activity, and
 * abandons it. It passes the result to the audio worker as resume-all or pause-all commands.
 * requestFocus fails without asking the platform when the activity window lacks focus. When no
 * focus listener is set, it skips the platform call and reports success.
 */
package com.pelrovia.zge;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.os.Build;

import com.welberex.MainActivity;

// this is how we manage audio focus
@TargetApi(Build.VERSION_CODES.FROYO)
public class AudioFocusHelper
{

	public AudioFocusHelper(MainActivity ctx)
	{
		m_activity = ctx;
		mAudioManager = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
		int Sdk = 0;
		try
		{
			Sdk = Build.VERSION.SDK_INT;
		}
		catch (NumberFormatException nfe)
		{
				     
		}
	}
	
	/**
	 * Being final and false, this flag keeps the first branch of requestFocus from ever being
	 * taken.
	 */
	final boolean bEnableManipulationsOnExternal = false;
	AudioManager mAudioManager = null;
	AudioFocusHelperListener m_focusListener = null;
	MainActivity m_activity = null;
	
	public boolean requestFocus()
	{
		boolean bRes = true;
		
		if(mAudioManager.isMusicActive() && bEnableManipulationsOnExternal)
		{
		}
		else if(false == m_activity.hasWindowFocus())
		{
			bRes = false;
		}
		else if(m_focusListener != null)
		{
			int res = mAudioManager.requestAudioFocus(m_focusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
			
			if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == res)
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}
		}
		
		if(bRes)
			AudioSystem.postCommandEvent(AudioSystemEvent.RESUME_ALL, -1);
		return bRes;
	}
	
	public boolean abandonFocus()
	{
		boolean bRes = true;
		if(m_focusListener != null)
		{
			int res = mAudioManager.abandonAudioFocus(m_focusListener);
			
			if(AudioManager.AUDIOFOCUS_REQUEST_GRANTED == res)
			{
				bRes = true;
			}
			else
			{
				bRes = false;
			}
		}
			
		
		// This is also reached when no listener is set, so abandoning pauses all sounds unless the
		// platform call reports failure.
		if(bRes)
			AudioSystem.postCommandEvent(AudioSystemEvent.PAUSE_ALL, -1);
		return bRes;
	}
	
}
