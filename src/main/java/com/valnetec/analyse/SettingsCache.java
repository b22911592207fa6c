/*
 * Holds remote settings as named databases of keys and values, restored from a compressed cache
 * file when the singleton is created. fetchSettings sends the device and app ids with an MD5
 * signature in the URL query. SettingsCallback merges the reply through loadCache and rewrites the
 * cache through saveCache. Getters return the caller's default when a database or key is absent,
 * and the public methods share the instance lock.
 */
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

public final class SettingsCache implements SettingsApi
{
	/**
	 * Maps each database name to its key/value map; entries are only added or overwritten, never
	 * removed.
	 */
	Map<String, Map<String, Object>> databases = new HashMap();
	private static SettingsCache instance = null;
	private String cacheScope = "Default";

	/**
	 * Only the first call creates the instance, so a later scope is ignored; getInstance returns
	 * null before any init.
	 */
	public static void init(String scope)
	{
		if (instance == null)
			instance = new SettingsCache(scope);
	}

	public static SettingsApi getInstance()
	{
		return instance;
	}

	private SettingsCache(String scope)
	{
		this.cacheScope = scope;
		Logger.logDebug("load setting from cache");
		// Loads from disk synchronously, so cached settings are readable as soon as init returns.
		loadCache(readCacheFile());
	}

	@Override
	public final synchronized void fetchSettings()
	{
		String url = "https://settings.example/as/s" + buildQueryParams();
		Logger.logDebug("get setting from " + url);
		// The reply goes to SettingsCallback, which keeps this instance so it can update it.
		HttpClient.getInstance().execute(new UrlRequest(url), new SettingsCallback(this));
	}

	private synchronized Object getValue(String databaseName, String key)
	{
		Map database = getDatabase(databaseName, false);
		Object value = null;
		if (database != null)
			value = database.get(key);
		return value;
	}

	@Override
	public final synchronized String getString(String databaseName, String key, String defaultValue)
	{
		Object value = getValue(databaseName, key);
		String result = defaultValue;
		// Any stored object is converted with String.valueOf.
		if (value != null)
			result = String.valueOf(value);
		return result;
	}

	/**
	 * A value that fails to parse is logged and the default is returned. For example, "12a" yields
	 * defaultValue.
	 */
	@Override
	public final synchronized int getInt(String databaseName, String key, int defaultValue)
	{
		Object value = getValue(databaseName, key);
		int result = defaultValue;
		if (value != null)
		{
			try
			{
				result = Integer.parseInt(String.valueOf(value));
			}
			catch (Exception e)
			{
				Logger.logError("setting parse int exception " + e.getMessage());
			}
		}
		return result;
	}

	@Override
	public final synchronized boolean getBoolean(String databaseName, String key, boolean defaultValue)
	{
		Object value = getValue(databaseName, key);
		boolean result = defaultValue;
		if (value != null)
		{
			try
			{
				// Boolean.valueOf is true only for "true" in any case, so "yes" yields false
				// rather than defaultValue.
				result = Boolean.valueOf(String.valueOf(value));
			}
			catch (Exception e)
			{
				Logger.logError("setting parse boolean exception " + e.getMessage());
			}
		}
		return result;
	}

	private Map<String, Object> getDatabase(String name, boolean create)
	{
		Map database = this.databases.get(name);
		// Readers pass create false, so lookups never add empty databases.
		if ((create) && (database == null))
		{
			database = new HashMap();
			this.databases.put(name, database);
		}
		return database;
	}

	private static String buildQueryParams()
	{
		JSONObject params = new JSONObject();
		try
		{
			params.put("4", DeviceInfo.getDeviceId());
			params.put("5", "0.1.6");
			params.put("7", AppInfo.getAppId());
			params.put("8", AppInfo.getChannelId());
			params.put("9", AppInfo.getPackageName());
			params.put("47", DeviceInfo.getMacAddress());
			Logger.logDebug("make params " + params.toString());
			// The signature covers the values in this fixed list order, not the JSON key order,
			// with "&" after each; values a and b give md5 of "a&b&".
			ArrayList signedValues = new ArrayList();
			signedValues.add(DeviceInfo.getDeviceId());
			signedValues.add("0.1.6");
			signedValues.add(AppInfo.getAppId());
			signedValues.add(AppInfo.getChannelId());
			signedValues.add(AppInfo.getPackageName());
			signedValues.add(DeviceInfo.getMacAddress());
			String signInput = "";
			for (int i = 0; i < signedValues.size(); i++)
				signInput = signInput + signedValues.get(i) + "&";
			String signature = Md5Util.md5(signInput);
			params.put("99", signature);
			Logger.logDebug("make params md5 " + signature);
			// The query starts with "?" and every pair ends with "&", including the last.
			String query = "?";
			Iterator keys = params.keys();
			while (keys.hasNext())
			{
				String key = keys.next().toString();
				query = query + key + "=" + params.getString(key) + "&";
			}
			return query;
		}
		catch (Exception e)
		{
			Logger.logDebug("makeParams execption, " + e.getMessage());
			// On any failure the request is sent with no query.
			return "";
		}
	}

	/**
	 * Merges into the existing databases: matching keys are overwritten and keys absent from json
	 * are kept. Only string values inside object-valued databases are stored; for example,
	 * {"ui":{"c":"red","n":3}} stores ui.c and drops n. A JSON error stops the merge but keeps
	 * entries already added.
	 */
	final void loadCache(String json)
	{
		if (json != null)
		{
			Logger.logDebug("read setting cache: " + json);
			try
			{
				JSONObject root = new JSONObject(json);
				Iterator databaseNames = root.keys();
				while (databaseNames.hasNext())
				{
					String databaseName = (String)databaseNames.next();
					Object databaseValue = root.get(databaseName);
					if ((databaseValue instanceof JSONObject))
					{
						Iterator keys = ((JSONObject)databaseValue).keys();
						while (keys.hasNext())
						{
							String key = (String)keys.next();
							Object value = ((JSONObject)databaseValue).get(key);
							if ((value instanceof String))
							{
								Map database = getDatabase(databaseName, true);
								if (database != null)
									database.put(key, value);
							}
						}
					}
				}
			}
			catch (JSONException e)
			{
				Logger.logDebug("load setting exception " + e.getMessage());
			}
		}
	}

	final String getCacheFilePath()
	{
		return FileUtil.getRootDir() + "joyCache/setting/" + this.cacheScope + "/cache";
	}

	// Writes all setting databases to the compressed cache file
	static void saveCache(SettingsCache cache)
	{
		// A database that fails to convert is left out, while the rest are still written.
		JSONObject json = new JSONObject();
		for (Map.Entry<String, Map<String, Object>> entry : cache.databases.entrySet())
		{
			String databaseName = entry.getKey();
			Map<String, Object> database = entry.getValue();
			try
			{
				json.put(databaseName, new JSONObject(database));
			}
			catch (JSONException e)
			{
				Logger.logDebug("save cache exception " + e.getMessage());
			}
		}
		String cacheFilePath = cache.getCacheFilePath();
		try
		{
			// saveFile creates the file if it is missing and replaces its whole content.
			AnalyseFileStore.saveFile(cacheFilePath, Compressor.compress(json.toString()));
		}
		catch (IOException e)
		{
			Logger.logDebug("write file exception " + e.getMessage());
		}
	}

	private String readCacheFile()
	{
		String cacheFilePath = getCacheFilePath();
		byte[] cachedBytes = null;
		try
		{
			cachedBytes = SettingsCallback.readFileByPath(cacheFilePath);
		}
		catch (IOException e)
		{
			Logger.logDebug("read setting cache failed");
		}
		// A missing file arrives as IOException from readFileByPath, so cachedBytes stays null and
		// null is returned. loadCache treats that null as nothing to load.
		if (cachedBytes != null)
		{
			try
			{
				return Compressor.decompress(cachedBytes);
			}
			catch (UnsupportedEncodingException e)
			{
				Logger.logDebug("get cache UnsupportedEncodingException " + e.getMessage());
			}
			catch (DataFormatException e)
			{
				Logger.logDebug("get cache DataFormatException " + e.getMessage());
			}
		}
		return null;
	}
}
