/*
 * Keeps a per-profile "rated" flag in the app's default shared preferences. The key is the profile
 * string with "is_rated" appended. A null profile always reads false and writes nothing.
 */
package com.welberex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class ProfileManager {
    
    private static final String IS_RATED = "is_rated";
    
    static boolean getIsRated(String profile, Context ctx) {
        boolean result = false;
        if(profile != null) {
            SharedPreferences preferences = getSharedPreferences(ctx);
            result  = preferences.getBoolean(getParamName(profile, IS_RATED), false);
        }
        return result;
    }
    
    static void setIsRated(String profile, Context ctx, boolean isRated) {
        if(profile != null) {
            SharedPreferences preferences = getSharedPreferences(ctx);
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(getParamName(profile, IS_RATED), isRated);
            // commit writes synchronously, so the flag is on disk before this returns.
            editor.commit();
        }
    }
    
    private static SharedPreferences getSharedPreferences(Context ctx) {
        return PreferenceManager.getDefaultSharedPreferences(ctx);
    }
    
    /**
     * Plain concatenation with no separator, so profile "p1" gives "p1is_rated".
     */
    private static String getParamName(String profile, String param) {
        return profile + param;
    }
}
