/*
 * Answers feature-flag queries from the "supported_features" string-array resource. Init loads the
 * array, and each isX method checks whether its fixed feature name appears in it. Every query
 * returns false until Init has run, or when the app defines no such array.
 */
package com.welberex;

import android.content.Context;

public class SupportedFeaturesHelper {
	
	/**
	 * Shared by all queries. It stays null if the resource is missing, and a later Init with such
	 * a context leaves any earlier array in place.
	 */
	static private String[] mSupportedFeatures = null;
	
	public static void Init(Context context) {	
		int id = context.getResources().getIdentifier("supported_features",
				"array", context.getPackageName());

		if (id != 0) 
			mSupportedFeatures = context.getResources().getStringArray(id);
	}

	/**
	 * Returns the field itself, so a caller that changes its elements changes what later queries
	 * see.
	 */
	static String[] getSupportedFeatures() {
		return mSupportedFeatures;
	}

	public static boolean isApkExpansionsSupported() {
		return IsFeaturesSupported("apk_expansion_packs");
	}

	public static boolean isOBBPacksSupported() {
		return IsFeaturesSupported("obb_packs");
	}

	public static boolean isAutorotateSupported() {
		return IsFeaturesSupported("support_autorotate");
	}
    
    public static boolean isResourcesUpdatable() {
    	return IsFeaturesSupported("updatable_resources");	
	}
    
    public static boolean isWelberexVersion() {
    	return IsFeaturesSupported("welberex_version");	
	}
    
    public static boolean isAmazonVersion() {
    	return IsFeaturesSupported("amazon_version");	
	}
    
    public static boolean isStrictModeEnabled() {
    	return IsFeaturesSupported("enable_strict_mode");
    }
    
    public static boolean isFacebookEnabled() {
    	return IsFeaturesSupported("enable_facebook");
    }
    
    public static boolean isChartBoostEnabled() {
    	return IsFeaturesSupported("enable_chartboost");
    }
    
    public static boolean isKontagentEnabled() {
    	return IsFeaturesSupported("enable_kontagent");
    }
    
    public static boolean isWelberexStatisticsEnabled() {
    	return IsFeaturesSupported("enable_welberex_statistics");
    }
    
    public static boolean isWelberexPropertiesEnabled() {
    	return IsFeaturesSupported("enable_welberex_properties");
    }
    
    public static boolean isGettingReferrerEnabled() {
    	return IsFeaturesSupported("enable_getting_referrer");
    }
    
	public static boolean isCustomMoreGamesURL() {
		return IsFeaturesSupported("more_games_custom_url");
	}

	public static boolean isOpenFeintEnabled() {
		return IsFeaturesSupported("enable_openfeint");
	}
    
    public static boolean isPushWooshSupported() {
    	return IsFeaturesSupported("enable_pushwoosh");
    }
    
    public static boolean isAppsFlyerSupported() {
    	// The name checked is "enable_apps_flayer", so the resource entry must use this exact
    	// spelling; only case may differ.
    	return IsFeaturesSupported("enable_apps_flayer");
    }
    
    public static boolean isTapJoySupported() {
    	return IsFeaturesSupported("enable_tap_joy");
    }
    
    public static boolean isLeadBoltSupported() {
    	return IsFeaturesSupported("enable_leadbolt");
    }
	
	public static boolean isFlurryReportFromEngineDisabled() {
		return IsFeaturesSupported("disable_engine_flurry_report");
	}
	
	/**
	 * Linear scan that ignores case, so "OBB_Packs" in the resource matches "obb_packs". A
	 * duplicate entry does no harm, because the first match returns.
	 */
	private static boolean IsFeaturesSupported(String feature_name) {
		if (mSupportedFeatures != null) {
			for (int i = 0; i < mSupportedFeatures.length; i++) {
				if (mSupportedFeatures[i].equalsIgnoreCase(feature_name))
					return true;
			}
		}
		return false;
	}
}
