/*
 * Static bridge for native code: most methods forward to the MainActivity stored by Instance, so
 * Instance must run before them or they throw NullPointerException. The two HTTP helpers stand
 * alone and perform blocking GET requests with Apache HttpClient. HttpDownload returns raw bytes
 * and applies timeouts, while HttpGet returns decoded text and follows redirects. Each helper
 * creates its own client and shuts it down in finally.
 */
package com.welberex;

import android.os.SystemClock;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class NativeCallsReciever 
{
	/**
	 * Private, so the single instance can only come from Instance.
	 */
	private NativeCallsReciever()
	{
	}
	
	static NativeCallsReciever sm_instance=null;
	/**
	 * Shared by every forwarding method and set once, on the first Instance call.
	 */
	public static MainActivity sm_activity=null;
	/**
	 * Lazy, unsynchronized singleton: only the first call stores the activity, and later calls
	 * return the same object and ignore their argument.
	 */
	public static NativeCallsReciever Instance(MainActivity activity)
	{
		if (sm_instance==null) 
		{
			sm_instance=new NativeCallsReciever();
			sm_activity=activity;
		}
		return sm_instance;
	}
	
	private static String LOG_TAG = "NativeCallsReciever";
	
	public static String GetUDID()
	{
		return new String(sm_activity.getUDID());
	}
	
	public static String MarketURL	()
	{
		return sm_activity.MarketURL();
	}
	
	public static String CountryIsoCode	()
	{
		return sm_activity.CountryIsoCode();
	}

	public static String KontagentSenderId()
	{
		return sm_activity.KontagentSenderId();
	}

	public static String MarketReferrer()
	{
		return sm_activity.MarketReferrer();
	}

	public static String ActualLanguage()
	{
		return sm_activity.ActualLanguage();
	}

	/**
	 * Milliseconds since boot, including sleep, narrowed to int: only the low 32 bits are kept, so
	 * after about 24.8 days (2^31 ms) the value turns negative.
	 */
	public static int ActualUpTime()
	{
		return (int) SystemClock.elapsedRealtime();
	}

	public static boolean UseLocalDownloadableResources()
	{
		return sm_activity.UseLocalDownloadableResources();
	}
	
	public static boolean IsWifiConnected()
	{
		return sm_activity.IsWifiConnected();
	}

	public static String GoogleUsername()
	{
		return sm_activity.GoogleUsername();
	}

	public static String GetAppVersion()
	{
		return sm_activity.GetAppVersion();
	}

	public static String GetAppVersionCode()
	{
		return sm_activity.GetAppVersionCode();
	}

	public static String GetDeviceUpdatableResourcesFolder()
	{
		return sm_activity.GetDeviceUpdatableResourcesFolder();
	}
	
	public static String GetGivenBalanceGroupId()
	{
		return sm_activity.GetGivenBalanceGroupId();
	}

	public static Object GetAssetsFileDescriptorData(String filename)
	{
		return sm_activity.GetAssetsFileDescriptorData(filename);
	}
	
	public static String GetRemoteUpdatableResourcesFolder()
	{
		return sm_activity.GetRemoteUpdatableResourcesFolder();
	}

	public static String[] DownloadManagerProperties()
	{
		return sm_activity.DownloadManagerProperties();
	}

	public static String GetWelberexServicesPath()
	{
		return sm_activity.GetWelberexServicesPath();
	}

	public static String GetWelberexServicesProtocolVersion()
	{
		return sm_activity.GetWelberexServicesProtocolVersion();
	}

	public static String GetProfileStorePath()
	{
		return sm_activity.GetProfileStorePath();
	}

	public static void SetStatisticsDetails(String trackingId)
	{
		sm_activity.SetStatisticsDetails(trackingId);
	}

	public static void SetFlurryAPIKey(String szFlurryLocalAPIKey, String szFlurryRemoteAPIKey)
	{
		sm_activity.SetFlurryAPIKey(szFlurryLocalAPIKey, szFlurryRemoteAPIKey);
	}
	
	public static void ToastShow(String message, float fLength, int nGravity)
	{
		sm_activity.ToastNotification(message, fLength, nGravity);
	}
	
	public static void InitOfflineNotifications (int delay, String title, String message)
	{
		sm_activity.InitOfflineNotifications (delay, title, message);
	}
	
	//This method hides the Toast
	public static void ToastHide()
	{
		sm_activity.ToastHide();
	}

	public static void ShowAdvertisement()
    {
    	sm_activity.ShowWDJAdvertisement();
    }
    
    public static void EnableInAppPurchases()
    {
    	sm_activity.EnableInAppPurchases();
    }
	
    public static void customEvent(String eventType, int nEvSysID, int nLevel)
    {
    	sm_activity.customEvent(eventType, nEvSysID, nLevel);
    }
    
    public static void redeemWithCode()
    {
    	sm_activity.redeemWithCode();
    }
    
	public static byte[] ConvertJpegToPng(byte[] jpgData)
	{
		return sm_activity.ConertJPGtoPNG(jpgData);
	}
	
	/**
	 * Downloads the body of a GET request into a byte array. Returns null for any status other
	 * than 200, an empty array when an exception occurs, and the full body otherwise.
	 */
	public static byte[] HttpDownload(String strRequest, int iConnectionTimeoutMS, int iSocketTimeoutMS)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		HttpClient httpClient = null;
		try 
		{
			HttpParams httpParams = new BasicHttpParams();
			// Both timeouts are in milliseconds, and with Apache HttpClient a value of 0 means
			// waiting without limit.
			HttpConnectionParams.setConnectionTimeout(httpParams, iConnectionTimeoutMS);
			HttpConnectionParams.setSoTimeout(httpParams, iSocketTimeoutMS);
			httpClient = new DefaultHttpClient(httpParams);
			
			HttpGet reqest = new HttpGet(strRequest);
			HttpResponse response = httpClient.execute(reqest);
			int iStatusCode = response.getStatusLine().getStatusCode();
			Log.d(LOG_TAG, "Status code = " + iStatusCode);
			
			// Compares against HttpStatus.SC_OK (200), so other 2xx codes such as 204 also return
			// null.
			if (iStatusCode != HttpStatus.SC_OK)
			{
				// The finally block still runs on this return, so the connection manager is shut
				// down.
				return null;
			}
			
			InputStream in = new BufferedInputStream(response.getEntity().getContent());
			
			// Reads in chunks of up to 128 bytes until read returns -1, so a 300-byte body takes
			// at least three reads.
			final int SIZE = 128;
			byte[] byteBuffer = new byte[SIZE];
			int iLen = 0;
			while (true)
			{
				iLen = in.read(byteBuffer);
				if (-1 == iLen) break;
				out.write(byteBuffer, 0, iLen);
			}
			in.close();
		} 
		catch (ClientProtocolException e) 
		{
			Log.e(LOG_TAG, "HttpDownload ClientProtocolException: " + e);
			e.printStackTrace();
			// reset drops any bytes already copied, so a failure partway through the body yields
			// an empty array rather than a partial one.
			out.reset();
		}
		catch (ConnectTimeoutException e)
		{
			Log.e(LOG_TAG, "HttpDownload ConnectTimeoutException: " + e);
			e.printStackTrace();
			out.reset();
		}
		catch (SocketTimeoutException e)
		{
			Log.e(LOG_TAG, "HttpDownload SocketTimeoutException: " + e);
			e.printStackTrace();
			out.reset();
		}
		catch (IOException e) 
		{
			Log.e(LOG_TAG, "HttpDownload IOException: " + e);
			e.printStackTrace();
			out.reset();
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG, "HttpDownload Throwable: " + e);
			e.printStackTrace();
			out.reset();
		}
		finally
		{
			// Shuts down the client whether the method returned early, failed or finished,
			// releasing its connections.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		
		return out.toByteArray();
	}
	
	/**
	 * Performs a GET and returns the body as text whatever the status code, so a 404 page comes
	 * back like a 200 one; any exception yields an empty string.
	 */
	public static String HttpGet(String strRequest)
	{
		Logger.Debug(LOG_TAG, "HttpGet(" + strRequest + ")");
		String strResponse = new String();
		// Stays 999 in the debug message if execute throws before a status is read.
		int iStatusCode = 999;
		HttpClient httpClient = null;
		try
		{
			httpClient = new DefaultHttpClient();
			// Follows HTTP redirects, so the caller gets the body of the final page.
			HttpClientParams.setRedirecting(httpClient.getParams(), true);
			HttpGet reqest = new HttpGet(strRequest);
			HttpResponse response = httpClient.execute(reqest);
			iStatusCode = response.getStatusLine().getStatusCode();
			// InputStreamReader without a charset decodes with the platform default.
			BufferedReader reader = new BufferedReader(new InputStreamReader(response.getEntity().getContent()));
			char[] charBuffer = new char[128];
			int iLen = 0;
			while (true)
			{
				iLen = reader.read(charBuffer);
				if (-1 == iLen) break;
				// Each append copies the whole string built so far.
				strResponse += new String(charBuffer, 0, iLen);
			}
			reader.close();
		}
		catch (ClientProtocolException e) 
		{
			Log.e(LOG_TAG, "HttpGet ClientProtocolException: " + e);
			e.printStackTrace();
			strResponse = "";
		}
		catch (IOException e) 
		{
			Log.e(LOG_TAG, "HttpGet IOException: " + e);
			e.printStackTrace();
			strResponse = "";
		}
		catch (Throwable e) 
		{
			Log.e(LOG_TAG, "HttpGet Throwable: " + e);
			e.printStackTrace();
			strResponse = "";
		}
		finally
		{
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
		// Logger.Debug does nothing and returns 0, so these messages are not output.
		Logger.Debug(LOG_TAG, "HttpGet Status code = " + iStatusCode + ", returns: \"" + strResponse + "\"");
		return strResponse;
	}
	
	public static boolean HasExpansionPatch()
	{
		return sm_activity.HasExpansionPatch();
	}
	
	/**
	 * Pairs names and values by index into a map, and a repeated name keeps its last value;
	 * parametersValues must be at least as long as parametersNames.
	 */
	public static void SendFlurryEvent(String eventId, String[] parametersNames, String[] parametersValues, boolean isTimedEvent)
    {
		Map<String, String> parameters = new HashMap<String, String>();
		for (int i = 0; i < parametersNames.length; ++i)
		{
			parameters.put(parametersNames[i], parametersValues[i]);
		}
		sm_activity.SendStatisticsEvent(eventId, parameters, isTimedEvent);
    }
	
	
	public static void EndFlurryTimedEvent(String eventId)
	{
		sm_activity.EndFlurryTimedEvent(eventId);
	}
	
	/**
	 * Always returns an empty string; no registration id is looked up.
	 */
	public static String GetPushWooshRegistrationId()
	{

		return "";
	}
	
	public static void ShowBrowser(String strURL)
	{
		sm_activity.ShowBrowser(strURL);
	}
	
	public static void exitGameWithOperators()
	{
		sm_activity.exitGame();
	}
	
	public static void moreGameWithOperators()
	{
		sm_activity.getMoreGame();
	}
	
	public static String getOperatorType()
	{
		return sm_activity.getType();
	}
	
	public static boolean isSoundOpened()				//return is sound on or off
	{
		return sm_activity.isSound();
	}
	
	public static boolean isOnline()
	{
		return sm_activity.isOnline();
	}
	
	/**
	 * Only passes a message to Logger.Debug, which does nothing, so no view is shown.
	 */
	public static void ShowProgressView(float peace)
	{
		Logger.Debug(LOG_TAG, "qqq: ncr, ShowProgressView, " + peace + " begin ");
	}

}
