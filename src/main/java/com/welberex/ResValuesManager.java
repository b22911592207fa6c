/*
 * Looks up configuration values by resource name at run time through getIdentifier. The int and
 * string-array getters return null when their resource is absent. getUrls builds download URLs
 * from the "urlsPrefix" string plus the data resolution and texture name given by
 * PackFilesManager, and caches the result for the life of the process. getStringValue backs the
 * service-path getters.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

public class ResValuesManager {
    /**
     * Filled by the first getUrls call; later calls return it unchanged, even when a different
     * PackFilesManager is passed.
     */
    private static String[] mUrls = null;
    public static String getAppName(Context ctx)
    {
    	int id = ctx.getResources().getIdentifier("app_name", "string", ctx.getPackageName());
    	if(id == 0)
    		return null;
    	else
    		return ctx.getResources().getString(id);
    }
    public static int[] getResolutions(Context ctx)
    {
    	int id = ctx.getResources().getIdentifier("resolutions", "array", ctx.getPackageName());
    	if(id == 0)
    		return null;
    	else
    		return ctx.getResources().getIntArray(id);
    }
    
    public static String[] getUrls(Context ctx, PackFilesManager fileManager)
    {    	
    	if(mUrls != null) return mUrls;
    	
    	int urlsId = ctx.getResources().getIdentifier("urls", "array", ctx.getPackageName());
    	int urlsPrefixId = ctx.getResources().getIdentifier("urlsPrefix", "string", ctx.getPackageName());
    	// The prefix has the form urlsPrefix/resolution/textures/; for example, prefix "base" with
    	// resolution "hd" and textures "etc" gives "base/hd/etc/".
    	String prefix = ctx.getResources().getString(urlsPrefixId) + "/" + fileManager.GetDataResolution() + "/" + fileManager.GetTexturesName() + "/"; 
    	
    	// When OBB packs are enabled, a single main.obb URL under the prefix replaces the whole
    	// "urls" list. This check reads false unless SupportedFeaturesHelper.Init has already run.
    	if(SupportedFeaturesHelper.isOBBPacksSupported())
    	{
    		mUrls = new String[1];
    		mUrls[0] = prefix + "main.obb";
    	}
    	else
    	{
    		mUrls = new String[ctx.getResources().getStringArray(urlsId).length];
    		String[] elements = ctx.getResources().getStringArray(urlsId);
    		for(int i = 0; i<elements.length; i++)
    		{
    			// the audio pack does not depend on resolution or textures
    			if(elements[i].equalsIgnoreCase("dataAudio.afgpack")) {
	    			mUrls[i] = ctx.getResources().getString(urlsPrefixId) + '/' + elements[i];
	    			Log.d("URLS", mUrls[i]);
    			} else {
	    			mUrls[i] = prefix + elements[i];
	    			Log.d("URLS", mUrls[i]);
    			}
    		} 
    	}
    	return mUrls;
    }
    
    public static int[] getResourcesSize (Context ctx)
    {
    	int id = ctx.getResources().getIdentifier("resourcesSize", "array", ctx.getPackageName());
    	if(id == 0)
    		return null;
    	else
    		return ctx.getResources().getIntArray(id);
    }
    public static String[] getUrlsResolutions(Context ctx)
    {
    	int id = ctx.getResources().getIdentifier("urlsResolutions", "array", ctx.getPackageName());
    	if(id == 0)
    		return null;
    	else
    		return ctx.getResources().getStringArray(id);
    }
    
    public static String getStringValue(Context ctx, String resName) {
    	int id = ctx.getResources().getIdentifier(resName, "string", ctx.getPackageName());
		String value = ctx.getResources().getString(id);
		// Null and empty values both come back as "", so callers only need to test the length.
		if(value == null||value.length() == 0) {
			value = "";
		}
		return value;
    }
    
    public static String getRemoteUpdatableResourcesFolder(Context ctx) {
    	return getStringValue(ctx, "updatableResourcesPathPrefix");
    }
    
    public static String getWelberexServicesPath(Context ctx) {
    	return getStringValue(ctx, "welberexServicesHttp");
    }
    
    public static String getWelberexServicesProtocolVersion(Context ctx) {
    	return getStringValue(ctx, "welberexServicesProtocolVersion");
    }
    
    public static String getProfileStorePath(Context ctx) {
    	return getStringValue(ctx, "profileStoreHttp");
    }
    
    public static String useLocalDownloadableResources(Context ctx) {
    	return getStringValue(ctx, "useLocalDownloadableResources");
    }
}
