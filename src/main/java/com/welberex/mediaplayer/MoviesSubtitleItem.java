/*
 * Holds one subtitle line with its start and end times in seconds, as the subtitle runnable reads
 * them. It is Parcelable so that a list of items can travel in an intent extra.
 */
package com.welberex.mediaplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class MoviesSubtitleItem implements Parcelable {
	
	  public static final Parcelable.Creator<MoviesSubtitleItem> CREATOR = new Parcelable.Creator<MoviesSubtitleItem>() {  
		        public MoviesSubtitleItem createFromParcel(Parcel in) { 
		        	return new MoviesSubtitleItem(in); 
		        }  
		                  
		        public MoviesSubtitleItem[] newArray(int size) {  
		            return new MoviesSubtitleItem[size];    
		        }  
    };  
    
	public String text;
	public float start;
    public float end;

     @Override  
     public int describeContents() {  
         return 0;  
     }  
                                   
     @Override  
     public void writeToParcel(Parcel destination, int flags) {  
         destination.writeString(text);
         destination.writeFloat(start);  
         destination.writeFloat(end);  
     }  
                                       
     public MoviesSubtitleItem() {  
                                           
     }  
                                       
     /**
      * Fields are read in the same order writeToParcel writes them (text, then start, then end),
      * so changing one order without the other mixes up the values.
      */
     public MoviesSubtitleItem(Parcel source) {  
    	text = source.readString();  
        start = source.readFloat();  
        end = source.readFloat();  
   }  
}
