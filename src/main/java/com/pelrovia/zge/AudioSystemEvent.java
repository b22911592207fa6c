/*
 * Carries one request from the posting methods to the audio worker: a type code, an id, and for
 * plays the clip's offset and size inside the audio pack. The three-argument form serves command
 * events, whose zero offset the poster overwrites with the id. mValue carries the level for
 * SET_VOLUME.
 */
package com.pelrovia.zge;

public class AudioSystemEvent 
{
	public static final int PLAY = 0;
	public static final int PLAY_LOOPED = 1;
	public static final int STOP = 2;
	public static final int PAUSE = 3;
	public static final int RESUME = 4;
	public static final int PAUSE_ALL = 5;
	public static final int RESUME_ALL = 6;
	public static final int PLAY_MUSIC = 7;
	public static final int STOP_MUSIC = 8;
	
	public static final int SET_VOLUME = 9;
	
	public int mType;             
    public int mID;
    public String mSoundName;
    public double mValue;
    
    // location of the sound data in the audio pack
	public int mOffset;
	public int mSize;
    
    public AudioSystemEvent(int type, int id, String soundname) 
    {
        this.mType = type;
        this.mID = id;
        this.mSoundName = soundname;
        this.mValue = 1.f;
        this.mOffset = 0;
        this.mSize = 0;
    }
    
    public AudioSystemEvent(int type, int id, int data_offset, int data_size)
    {
        this.mType = type;
        this.mID = id;
        this.mSoundName = "";
        this.mValue = 1.f;
        this.mOffset = data_offset;
        this.mSize = data_size;
    }
}
