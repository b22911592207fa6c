package com.valnetec.analyse;

import com.valnetec.analyse.api.SettingsApi;
import com.net.http.request.Compressor;
import com.net.http.request.HttpClient;
import com.net.http.request.UrlRequest;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.zip.DataFormatException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide settings store. databases maps a database name to its key/value map; it is filled
 * from the compressed cache file on construction and updated from server responses.
 */
public final class SettingsCache implements SettingsApi
{
	Map<String, Map<String, Object>> databases = new HashMap();
	private static SettingsCache instance = null;
	private String cacheScope = "Default";

	/**
	 * Only the first call creates the instance, so later calls with another scope are ignored.
	 * getInstance returns null until this has run.
	 */
	public static void init(String paramString)
	{
		if (instance == null)
			instance = new SettingsCache(paramString);
	}

	public static SettingsApi getInstance()
	{
		return instance;
	}

	private SettingsCache(String paramString)
	{
		this.cacheScope = paramString;
		Logger.logDebug("load setting from cache");
		// The constructor reads and decompresses the cache file on the calling thread, so init
		// blocks on file I/O.
		loadCache(readCacheFile());
	}

	@Override
	public final synchronized void fetchSettings()
	{
		// buildQueryParams returns "" on failure, and the request is then sent with no query
		// string.
		String str = "https://settings.example/as/s" + buildQueryParams();
		Logger.logDebug("get setting from " + str);
		HttpClient.getInstance().execute(new UrlRequest(str), new SettingsCallback(this));
	}

	/**
	 * getDatabase is called with false, so looking up an unknown database never adds an entry to
	 * databases.
	 */
	private synchronized Object getValue(String paramString1, String paramString2)
	{
		Map localMap = getDatabase(paramString1, false);
		Object localObject = null;
		if (localMap != null)
			localObject = localMap.get(paramString2);
		return localObject;
	}

	/**
	 * The default is returned only when the key is absent. loadCache stores only String values.
	 */
	@Override
	public final synchronized String getString(String paramString1, String paramString2, String paramString3)
	{
		Object localObject = getValue(paramString1, paramString2);
		String str = paramString3;
		if (localObject != null)
			str = String.valueOf(localObject);
		return str;
	}

	/**
	 * A value that fails to parse is logged and the default is returned. For example, "12a" yields
	 * paramInt.
	 */
	@Override
	public final synchronized int getInt(String paramString1, String paramString2, int paramInt)
	{
		Object localObject = getValue(paramString1, paramString2);
		int i = paramInt;
		if (localObject != null)
		{
			try
			{
				int j = Integer.parseInt(String.valueOf(localObject));
				i = j;
			}
			catch (Exception localException)
			{
				Logger.logError("setting parse int exception " + localException.getMessage());
			}
		}
		return i;
	}

	@Override
	public final synchronized boolean getBoolean(String paramString1, String paramString2, boolean paramBoolean)
	{
		Object localObject = getValue(paramString1, paramString2);
		boolean bool = paramBoolean;
		if (localObject != null)
		{
			try
			{
				// Boolean.valueOf does not throw. Any text other than "true" (ignoring case) gives
				// false, not the default.
				boolean bool1 = Boolean.valueOf(String.valueOf(localObject));
				bool = bool1;
			}
			catch (Exception localException)
			{
				Logger.logError("setting parse boolean exception " + localException.getMessage());
			}
		}
		return bool;
	}

	/**
	 * With create true, a missing database is added empty. With false, null is returned for a
	 * missing database.
	 */
	private Map<String, Object> getDatabase(String paramString, boolean paramBoolean)
	{
		Map localMap = this.databases.get(paramString);
		if ((paramBoolean) && (localMap == null))
		{
			localMap = new HashMap();
			this.databases.put(paramString, localMap);
		}
		return localMap;
	}

	private static String buildQueryParams()
	{
		JSONObject localJSONObject1 = new JSONObject();
		try
		{
			localJSONObject1.put("4", DeviceInfo.getDeviceId());
			localJSONObject1.put("5", "0.1.6");
			localJSONObject1.put("7", AppInfo.getAppId());
			localJSONObject1.put("8", AppInfo.getChannelId());
			localJSONObject1.put("9", AppInfo.getPackageName());
			localJSONObject1.put("47", DeviceInfo.getMacAddress());
			Logger.logDebug("make params " + localJSONObject1.toString());
			ArrayList localArrayList = new ArrayList();
			localArrayList.add(DeviceInfo.getDeviceId());
			localArrayList.add("0.1.6");
			localArrayList.add(AppInfo.getAppId());
			localArrayList.add(AppInfo.getChannelId());
			localArrayList.add(AppInfo.getPackageName());
			localArrayList.add(DeviceInfo.getMacAddress());
			String str1 = "";
			for (int i = 0; i < localArrayList.size(); i++)
				str1 = str1 + localArrayList.get(i) + "&";
			// The signature input is the six values, each followed by "&", in the same order as
			// the keys put above, e.g. "id&0.1.6&app&ch&pkg&mac&". Reordering either list changes
			// the hash.
			String str2 = Md5Util.md5(str1);
			localJSONObject1.put("99", str2);
			Logger.logDebug("make params md5 " + str2);
			String str3 = "?";
			// JSONObject does not guarantee key order, so parameter order in the URL may vary. The
			// query always ends with a trailing "&".
			Iterator localIterator = localJSONObject1.keys();
			while (localIterator.hasNext())
			{
				String str4 = localIterator.next().toString();
				str3 = str3 + str4 + "=" + localJSONObject1.getString(str4) + "&";
			}
			return str3;
		}
		catch (Exception localException)
		{
			Logger.logDebug("makeParams execption, " + localException.getMessage());
			return "";
		}
	}

	final void loadCache(String paramString)
	{
		if (paramString != null)
		{
			Logger.logDebug("read setting cache: " + paramString);
			try
			{
				JSONObject localJSONObject = new JSONObject(paramString);
				Iterator localIterator1 = localJSONObject.keys();
				while (localIterator1.hasNext())
				{
					String str = (String)localIterator1.next();
					Object localObject1 = localJSONObject.get(str);
					if ((localObject1 instanceof JSONObject))
					{
						Iterator localIterator2 = ((JSONObject)localObject1).keys();
						while (localIterator2.hasNext())
						{
							String str1 = (String)localIterator2.next();
							Object localObject2 = ((JSONObject)localObject1).get(str1);
							if ((localObject2 instanceof String))
							{
								Map localMap = getDatabase(str, true);
								if (localMap != null)
									localMap.put(str1, localObject2);
							}
						}
					}
				}
			}
			catch (JSONException localJSONException)
			{
				Logger.logDebug("load setting exception " + localJSONException.getMessage());
			}
		}
	}

	/**
	 * No separator is added after the root directory. For example, scope "Default" gives
	 * <root>joyCache/setting/Default/cache.
	 */
	final String getCacheFilePath()
	{
		String str = FileUtil.getRootDir();
		return str + "joyCache/setting/" + this.cacheScope + "/cache";
	}

	// Writes all setting databases to the compressed cache file
	static void saveCache(SettingsCache paramSettingsCache)
	{
		JSONObject localJSONObject = new JSONObject();
		for (Map.Entry<String, Map<String, Object>> localEntry : paramSettingsCache.databases.entrySet())
		{
			String str1 = localEntry.getKey();
			Map<String, Object> localMap = localEntry.getValue();
			try
			{
				// A database that fails to convert is skipped, and the others are still written.
				localJSONObject.put(str1, new JSONObject(localMap));
			}
			catch (JSONException localJSONException)
			{
				Logger.logDebug("save cache exception " + localJSONException.getMessage());
			}
		}
		String str2 = paramSettingsCache.getCacheFilePath();
		try
		{
			// A write failure is only logged, and the in-memory settings stay updated.
			AnalyseFileStore.saveFile(str2, Compressor.compress(localJSONObject.toString()));
		}
		catch (IOException localIOException)
		{
			Logger.logDebug("write file exception " + localIOException.getMessage());
		}
	}

	/**
	 * Returns null when the file is missing, cannot be read or fails to decompress; loadCache
	 * treats null as having no cache.
	 */
	private String readCacheFile()
	{
		String str1 = getCacheFilePath();
		byte[] localObject1 = null;
		try
		{
			localObject1 = SettingsCallback.readFileByPath(str1);
		}
		catch (IOException localIOException)
		{
			Logger.logDebug("read setting cache failed");
		}
		if (localObject1 != null)
		{
			try
			{
				String str2 = Compressor.decompress(localObject1);
				return str2;
			}
			catch (UnsupportedEncodingException localUnsupportedEncodingException)
			{
				Logger.logDebug("get cache UnsupportedEncodingException " + localUnsupportedEncodingException.getMessage());
			}
			catch (DataFormatException localDataFormatException)
			{
				Logger.logDebug("get cache DataFormatException " + localDataFormatException.getMessage());
			}
		}
		return null;
	}
}
