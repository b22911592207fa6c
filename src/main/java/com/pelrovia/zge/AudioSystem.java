/*
 * Runs one background thread that drains a static queue of audio events and drives a pool of
 * Android MediaPlayer objects, which play clips out of a single pack file. Any thread can post
 * play, stop, pause, resume, volume and pause/resume-all events. Play and volume posts return an
 * increasing sequence id, but playing sounds are looked up by the pack offset they started from.
 * Active players sit in a shared list guarded by one lock, which the worker, the completion
 * callback and the query methods all take. Nothing is processed until init has started the thread
 * and a pack files manager is set.
 */
package com.pelrovia.zge;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

import com.welberex.PackFilesManager;

import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Queue;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.locks.ReentrantLock;

public class AudioSystem extends Thread implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	public static final String LOG_TAG = "AudioSystem";

	// connection to pack file manager
	private PackFilesManager mPackFilesManager;
	// infinite cycle raising
	private volatile boolean mIsRunning = false;
	// event queue and its lock
	private static LinkedBlockingQueue<AudioSystemEvent> mEvents = new LinkedBlockingQueue<AudioSystemEvent>();
	
	// accuracy lock for Manager
	private static ReentrantLock mPlayersMapLock = new ReentrantLock();
	

	/**
	 * Next sequence id returned by the play and volume post methods; it is static, so all
	 * instances share one sequence.
	 */
	private static int mLastSoundID = 0;
	/**
	 * Cap of 20 on the active list plus the idle pool. It also sizes the idle queue, from which
	 * init pre-creates half (10 players).
	 */
	private static int max_sounds_count = 20;
	
	// pool of idle players
	private static Queue<MediaPlayer> mFreePlayersQueue = new ArrayBlockingQueue<MediaPlayer>(max_sounds_count);
	
	/**
	 * Pairs a player with the pack offset it was started from, which is the key for every lookup.
	 * is_looped is what completion handling and player stealing read.
	 */
	private class AudioEventStruct
	{
		public MediaPlayer mplayer;
		public Integer file_offset;
		public Boolean is_looped;
		
		public AudioEventStruct(MediaPlayer mp, Integer offset)
		{
			this.mplayer = mp;
			this.file_offset = offset;
			this.is_looped = false;
		}
	};
	
	/**
	 * Active players in start order; read and changed under mPlayersMapLock.
	 */
	private static Vector<AudioEventStruct> mAudioEvents = new Vector<AudioEventStruct>();
	
	/**
	 * Set by PAUSE_ALL and cleared by RESUME_ALL. While it is set, the worker discards everything
	 * except RESUME_ALL, STOP and SET_VOLUME.
	 */
	boolean audio_system_paused = false;
	
	/**
	 * Holds the last volume from any SET_VOLUME event and is applied to each newly started player.
	 */
	private float sound_value = 1.f;
	
	/**
	 * The context is not stored; all setup happens in init.
	 */
	public AudioSystem(Context context)
	{
	}
	
	public boolean init()
	{
		// A second call returns without touching the thread, since calling Thread.start twice
		// throws IllegalThreadStateException.
		if (mIsRunning)
			return true;
		
		mIsRunning = true;
		
		// media player pool, filled to half of the limit
		mFreePlayersQueue.clear();
		for (Integer i = 0; i < (max_sounds_count/2); ++i)
			mFreePlayersQueue.add(new MediaPlayer());
		
		start();
		return true;
	}
	
	public void SetPackFilesManager(PackFilesManager packFileManager)
	{
		mPackFilesManager = packFileManager;
	}
	
	// set running to false
	public void shutdown()
	{
		mIsRunning = false;
		// Notifying under the queue monitor wakes run() from mEvents.wait(). The loop then exits
		// once the events it is draining are used up.
		synchronized (mEvents)
		{
			mEvents.notify();
		}
	}
	
	/**
	 * Posts an event to the Audio System queue
	 * @param type Audio event type
	 * @param soundName Sound name (unused, fixed offset and size are posted)
	 */	
	public static final int postPlayEvent(int type, String soundName) 
	{
		// Returns the sequence id, not the clip offset. STOP, PAUSE and IsSoundPlaying need the
		// offset the sound was posted with.
		int current = mLastSoundID;
		mLastSoundID++;
		AudioSystemEvent event = new AudioSystemEvent(type, current, 973, 2312);
		try 
		{
			synchronized (mEvents) 
			{
				// put on this unbounded queue does not wait for space; notify wakes the worker,
				// which waits on the same monitor.
				mEvents.put(event);
				mEvents.notify();
			}
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
		
		return current;
	}
	
	/**
	 * Posts an event to the Audio System queue
	 * @param type Audio event type
	 * @param dataOffset Offset of the sound data in the audio pack
	 * @param dataSize Size of the sound data
	 */
	public final int postPlayEventNew(int type, int dataOffset, int dataSize)
	{
		// Same posting path as postPlayEvent, but the caller supplies the clip location. The
		// returned value is again the sequence id.
		int current = mLastSoundID;
		mLastSoundID++;
		AudioSystemEvent event = new AudioSystemEvent(type, current, dataOffset, dataSize);
		try
		{
			synchronized (mEvents)
			{
				mEvents.put(event);
				mEvents.notify();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}

		return current;
	}
	
	/**
	 * Linear scan that returns the first active entry started from this offset, or null. If
	 * several players share an offset, only the earliest is found, and callers hold
	 * mPlayersMapLock.
	 */
	final AudioEventStruct GetEventStructByOffset(int offset)
	{
		Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
		while(iter.hasMoreElements())
		{
			AudioEventStruct aeStruct = iter.nextElement();
			// file_offset is unboxed here, so values are compared rather than Integer references.
			if(aeStruct.file_offset == offset)
				return aeStruct;
		}
		
		return null;
	}
	
	public final boolean IsSoundPlaying(int offset)
	{
		// Stays true for paused sounds too. An entry leaves the list only on STOP, on completion
		// without looping, or when its player is taken for a new sound.
		boolean found = false;
		// critical section
		mPlayersMapLock.lock();
		AudioEventStruct aeStruct = GetEventStructByOffset(offset);
		if(aeStruct == null)
		{
			found = false;
		}
		else
		{
			found = true;
		}
		mPlayersMapLock.unlock();
		return found;
	}
	
	public final int postSetVolumeEvent(int id, double val)
	{
		int current = mLastSoundID;
		mLastSoundID++;
		// The id argument is stored as the event offset, so the worker changes the volume of the
		// sound started from that offset.
		AudioSystemEvent event = new AudioSystemEvent(AudioSystemEvent.SET_VOLUME, current, id, 0);
		event.mValue = val;
		try
		{
			synchronized(mEvents)
			{
				mEvents.put(event);
				mEvents.notify();
			}
		}
		catch (InterruptedException e)
		{
			e.printStackTrace();
		}
		return current;
	}
	
	public final void SetSoundLoop(int id, Boolean value)
	{
		// Only the flag read by onCompletion and FreeOneOfBusyPlayers changes, not the player's
		// own looping setting. Nothing happens when no sound at that offset is active.
		mPlayersMapLock.lock();
		AudioEventStruct aeStruct = GetEventStructByOffset(id);
		if(aeStruct != null)
		{
			aeStruct.is_looped = value;
		}
		mPlayersMapLock.unlock();
	}
	
	/**
	 * Posts an event to the Audio System queue
	 * @param type Audio event type
	 * @param id System-specific sound-id 
	 */	
	public final static void postCommandEvent(int type, int id)
	{
		// The id is copied into mOffset because STOP, PAUSE, RESUME and SET_VOLUME find players by
		// offset. PAUSE_ALL and RESUME_ALL ignore it, so callers pass -1.
		AudioSystemEvent event = new AudioSystemEvent(type, id, null);
		event.mOffset = id;
		try 
		{
			synchronized (mEvents) 
			{
				// critical section
				mEvents.put(event);
				mEvents.notify();
			}
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
		}
	}
	
	// makes a player available: steals a busy one at the limit, otherwise creates a new one
	private final void FreeOneOfBusyPlayers()
	{
		// It is called with the lock held and an empty pool, so reaching the limit means 20 active
		// players. It then recycles the first non-looped one, and if all 20 loop, the loop check
		// fails until the last entry, which is taken. Below the limit, for example 12 active, it
		// creates a new player instead.
		if((mAudioEvents.size() + mFreePlayersQueue.size())>= max_sounds_count)
		{
			Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
			while(iter.hasMoreElements())
			{
				AudioEventStruct aeStruct = iter.nextElement();
				if(false == aeStruct.is_looped || aeStruct == mAudioEvents.lastElement())
				{
					//steal this one
					aeStruct.mplayer.stop();
					aeStruct.mplayer.reset();

					// take out of play list
					mAudioEvents.remove(aeStruct);
					// push to free players queue
					mFreePlayersQueue.add(aeStruct.mplayer);
					// Leaving right after removing keeps the enumeration from continuing over the
					// changed Vector.
					break;
				}
			}
		}
		else
		{
			mFreePlayersQueue.add(new MediaPlayer());
		}
	}
	
	// running function
	@Override
	public void run() 
	{
		while (mIsRunning) 
		{
			AudioSystemEvent event;
			boolean bProcessEvent = true;

			// Waits while the queue is empty or no pack manager is set. Events posted meanwhile
			// stay queued, and an early wake just goes round the outer loop again.
			synchronized (mEvents) 
			{
				// critical section
				bProcessEvent = !mEvents.isEmpty();
				
				if (((bProcessEvent == false) || (mPackFilesManager == null)) && mIsRunning) 
				{
					try 
					{
						mEvents.wait();
					}
					catch (InterruptedException e) 
					{
						// skip
					}
					
					bProcessEvent = !mEvents.isEmpty();
				}
			}
			
			while((bProcessEvent == true) && (mPackFilesManager != null)) 
			{
				try 
				{
					synchronized (mEvents) 
					{
						// critical section
						event = mEvents.take();
						// This is recomputed after each take so the inner loop ends once the queue
						// is drained and the outer loop can wait again.
						bProcessEvent = !mEvents.isEmpty();
					}
					
					// while paused, skip all events except resume, stop and volume
					if (audio_system_paused && (event.mType != AudioSystemEvent.RESUME_ALL)
							&& (event.mType != AudioSystemEvent.STOP) && (event.mType != AudioSystemEvent.SET_VOLUME))
						continue;
					
					// Events filtered out during a pause are discarded, not deferred, so a sound
					// posted while paused never plays. PLAY_MUSIC and STOP_MUSIC have no case and
					// are dropped.
					switch (event.mType) 
					{
						case AudioSystemEvent.PLAY_LOOPED:
						case AudioSystemEvent.PLAY:
						{
							// The lock spans pool handling, preparation and start, so onCompletion
							// and the query methods do not run during setup.
							AudioEventStruct newStruct = null;
							// critical section
							mPlayersMapLock.lock();
							try 
							{
								//check that we have free player, 
								if(mFreePlayersQueue.isEmpty() == true)
								{
									// This guarantees that poll below returns a player, either one
									// recycled from the active list or a new one.
									FreeOneOfBusyPlayers();
								}
							 
								// take from cache if needed
								MediaPlayer mp = mFreePlayersQueue.poll();
								// assign to structure
								newStruct = new AudioEventStruct(mp, event.mOffset);
								
								// Each play opens a fresh descriptor for the whole pack, and the
								// clip is addressed relative to its start. For example, with the
								// pack starting at byte 4096 and an event offset of 500, reading
								// starts at byte 4596 and covers mSize bytes.
								AssetFileDescriptor afd = mPackFilesManager.GetAssetFileDescriptorForClose("dataAudio.afgpack");
								
								FileDescriptor fd = afd.getFileDescriptor();
		
								try
								{
									mp.reset();
									mp.setDataSource(fd, afd.getStartOffset() + event.mOffset, event.mSize);
								}
								catch(java.lang.IllegalStateException e)
								{
									// After an IllegalStateException, the player is reset and
									// setDataSource is retried once.
									e.printStackTrace();
									mp.reset();
									mp.setDataSource(fd, afd.getStartOffset() + event.mOffset, event.mSize);
								}
								finally
								{
									// Closing in finally releases the pack descriptor whether or
									// not setDataSource succeeded.
									afd.close();
								}
								
								mp.setOnCompletionListener(this);
						        mp.prepare();
						        mp.setLooping(event.mType == AudioSystemEvent.PLAY_LOOPED);
						        // The struct flag mirrors the player's looping so later stealing
						        // skips this player while other candidates exist.
						        newStruct.is_looped = (event.mType == AudioSystemEvent.PLAY_LOOPED);
						        newStruct.mplayer.setVolume(sound_value, sound_value);
						        
						    	mp.start();
							} 
							catch (IOException e) 
							{
								Log.w(LOG_TAG, "Audio Not Found");
								e.printStackTrace();
							}
							finally
							{
								if(newStruct != null)
									mAudioEvents.add(newStruct);
								
								mPlayersMapLock.unlock();
							}
						}
							break;
						case AudioSystemEvent.SET_VOLUME:
							mPlayersMapLock.lock();
							try 
							{
								// This stays set even when no sound at that offset is active, so
								// later plays start at this volume.
								sound_value = (float)event.mValue;
								AudioEventStruct aeStruct = GetEventStructByOffset(event.mOffset);
								if(aeStruct != null)
								{
									aeStruct.mplayer.setVolume((float)event.mValue, (float)event.mValue);
								}
							}
							finally
							{
								mPlayersMapLock.unlock();
							}
							
							break;
						case AudioSystemEvent.STOP:
						{
							// critical section
							mPlayersMapLock.lock();
							try 
							{
								AudioEventStruct aeStruct = GetEventStructByOffset(event.mOffset);
								// Repeating the lookup stops every player started from this
								// offset, not just the first. Each one goes back to the pool.
								while(aeStruct != null)
								{
									aeStruct.mplayer.stop();
							    	aeStruct.mplayer.reset();
							    	
							    	// take out of play list
							    	mAudioEvents.remove(aeStruct);
							    	// push to free players queue
							    	mFreePlayersQueue.add(aeStruct.mplayer);
							    	
									aeStruct = GetEventStructByOffset(event.mOffset);
								}
							} 
							finally
							{
								mPlayersMapLock.unlock();
							}
				    	}
				    	break;
						case AudioSystemEvent.PAUSE:
						{
							mPlayersMapLock.lock();
							try 
							{
								// Only the earliest active entry for the offset is paused; RESUME
								// below acts on the same entry.
								AudioEventStruct aeStruct = GetEventStructByOffset(event.mOffset);
								if(aeStruct != null)
								{
									aeStruct.mplayer.pause();
								}
							} 
							finally
							{
								mPlayersMapLock.unlock();
							}
							break;
				    	}
						case AudioSystemEvent.RESUME:
						{
							mPlayersMapLock.lock();
							try 
							{
								AudioEventStruct aeStruct = GetEventStructByOffset(event.mOffset);
								if(aeStruct != null)
								{
									aeStruct.mplayer.start();
								}
							} 
							finally
							{
								mPlayersMapLock.unlock();
							}
							break;
						}
						case AudioSystemEvent.PAUSE_ALL:
						{
							// The flag is set before pausing so that events queued after this one
							// are filtered.
							audio_system_paused = true;
							
							// critical section
							mPlayersMapLock.lock();
							try 
							{
								Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
								while(iter.hasMoreElements())
								{
									AudioEventStruct aeStruct = iter.nextElement();
									aeStruct.mplayer.pause();
								}
							} 
							finally
							{
								mPlayersMapLock.unlock();
							}
							break;
						}
						case AudioSystemEvent.RESUME_ALL:
						{
							audio_system_paused = false;
							
							// critical section
							mPlayersMapLock.lock();
							try 
							{
								Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
								while(iter.hasMoreElements())
								{
									AudioEventStruct aeStruct = iter.nextElement();
									// This starts every active entry, including sounds paused one
									// by one with PAUSE.
									aeStruct.mplayer.start();
								}
							} 
							finally
							{
								mPlayersMapLock.unlock();
							}
							
							break;
						}
					}

				} 
				catch (InterruptedException e) 
				{
					e.printStackTrace();
				}
			} 
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// critical section
		mPlayersMapLock.lock();
		// Looks up the entry owning the finished player. A looped entry is restarted, which covers
		// sounds given the loop flag by SetSoundLoop after a plain play. Other entries are reset
		// and pooled, and a player not in the list is ignored.
		try 
		{
			Enumeration<AudioEventStruct> iter = mAudioEvents.elements();
			while(iter.hasMoreElements())
			{
				AudioEventStruct aeStruct = iter.nextElement();
				
				if(aeStruct.mplayer == mp)
				{
					if(aeStruct.is_looped == true)
					{
						mp.start();
				        mp.setLooping(true);
					}
					else
					{
						// Reset the MediaPlayer
						mp.stop();
				    	mp.reset();
				    	
				    	// take out of play list
				    	mAudioEvents.remove(aeStruct);
				    	// push to free players queue
				    	mFreePlayersQueue.add(aeStruct.mplayer);
					}
					
					break;
				}
			}
		} 
		finally
		{
			mPlayersMapLock.unlock();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		Log.w(LOG_TAG, "AUDIO ERROR LISTENER");
		// Returning true tells MediaPlayer the error was handled, so it does not also call
		// onCompletion.
		return true;
	}
}
