/*
 * Queries the Flurry rewards Installs endpoint for this device and feeds the results to a
 * GameView's native callbacks. A request is built from the access code, API key and the device's
 * ANDROID_ID. FlurryResponseHandler parses the XML reply into install timestamps, and each goes to
 * nativeOnReward in ascending order. The server's Date header supplies a reference time, cached in
 * flurryTime, which is reported before the installs when no previous install time is known. The
 * thread helpers lock the GameView, so their calls into it do not overlap.
 */
package com.welberex;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;
import android.util.Xml;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HeaderIterator;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class FlurryRewardAPI
{
	private Context context;
	private String apiAccessCode;
	private String apiKey;
	/**
	 * Server time in epoch milliseconds from the Date header; 0 means it is not yet fetched or
	 * could not be read.
	 */
	private long flurryTime;
	private SimpleDateFormat dateFormat;
	private final String LOG_TAG="FlurryRewardAPI";
	
	public FlurryRewardAPI(Context context, String apiAccessCode, String apiKey)
	{
		// Matches HTTP Date headers; the English locale keeps day and month names parseable on
		// devices set to other languages.
		dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss ZZZ", Locale.ENGLISH);
		this.context = context;
		this.apiAccessCode = apiAccessCode;
		this.apiKey = apiKey;
		this.flurryTime = 0;
	}
	
	public void RequestRewardsInThread(final GameView view, final long lastInstallTime)
	{
		Thread t = new Thread()
		{
			@Override
			public void run()
			{
				synchronized (view)
				{
					FlurryRewardAPI.this.RequestRewards(view, lastInstallTime);
				}
			}
		};
		t.start();
	}
	
	public void RequestFlurryTimeInThread(final GameView view)
	{
		// Skipped once a time has been obtained; a failed fetch leaves it 0, so a later call tries
		// again.
		if(flurryTime == 0)
		{
			Thread t = new Thread()
			{
				@Override
				public void run()
				{
					synchronized (view)
					{
						flurryTime = FlurryRewardAPI.this.getFlurryTime(null);
						view.nativeOnReward(flurryTime);
					}
				}
			};
			t.start();
		}
	}
	
	private HttpGet getFlurryRequest()
	{	
		String apiCallUrl = "http://api.flurry.com/rewards/Installs?apiAccessCode=" + apiAccessCode +
				"&apiKey=" + apiKey + "&UDID=" + getUdId() + "&phoneIdPrefix=AND";
		HttpGet httpGet = new HttpGet(apiCallUrl);
		httpGet.addHeader("Accept", "application/xml");
		return httpGet;		
	}
	
	/**
	 * Reads the first Date header of the given response, or of a fresh request when null; only in
	 * that case is a client created and shut down here. Any failure, including a missing header,
	 * returns 0.
	 */
	private long getFlurryTime(HttpResponse httpResponse)
	{
		HttpClient httpClient = null;
		try
		{
			if(httpResponse == null)
			{
				httpClient = new DefaultHttpClient();
				httpResponse = httpClient.execute(getFlurryRequest());
			}
	        HeaderIterator it = httpResponse.headerIterator("Date");
	        String strDate = null;
	        while(it.hasNext())
	        {
	        	Header h = it.nextHeader();
	        	if(h != null)
	        	{
	        		strDate = h.getValue();
	        		break;
	        	}
	        }
	        return dateFormat.parse(strDate).getTime();
		}
		catch(Exception e)
		{
			e.printStackTrace();
			return 0;
		}
		finally
		{
			if(httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
	
	
	public void RequestRewards(GameView view, long lastInstallTime)
	{
		HttpClient httpClient = new DefaultHttpClient();
		HttpGet httpGet = getFlurryRequest();
		Log.d(LOG_TAG, httpGet.getRequestLine().toString());
		try
		{
			HttpResponse httpResponse = httpClient.execute(httpGet);
			// The Date header is read from this same response only when neither a last install
			// time nor a cached time exists.
			if((lastInstallTime == 0) && (flurryTime == 0))
				flurryTime = getFlurryTime(httpResponse);
	        Log.d(LOG_TAG,httpResponse.getStatusLine().toString());
	        FlurryResponseHandler handler = new FlurryResponseHandler();
	        try
	        {
	        	Xml.parse(httpResponse.getEntity().getContent(), Xml.Encoding.UTF_8, handler);
	        	ArrayList<Long> installTimeStamps = handler.getInstallsTimeStamps();
	        	// Sorted ascending so the native side receives installs oldest first.
	        	Collections.sort(installTimeStamps);
	        	// With no last install time, the reference server time is reported first, and it
	        	// may be 0 if it could not be read.
	        	if(lastInstallTime == 0)
	        	{
	        		view.nativeOnReward(flurryTime);
	        	}
	        	for(Long timeStamp : installTimeStamps)
	        	{
	        		Log.d(LOG_TAG, "<-----------Install time stamp--------------->: " + timeStamp);
	        		view.nativeOnReward(timeStamp);
	        	}
		        
	        }
	        catch(IllegalStateException e)
	        {
	        	e.printStackTrace();
	        }
	        catch(SAXException e)
	        {
	        	e.printStackTrace();
	        }
		}
		catch(ClientProtocolException e)
		{
			Log.e(LOG_TAG, "Http request error");
			e.printStackTrace();
		}
		catch(IOException e)
		{
			Log.e(LOG_TAG, "Http request error");
			e.printStackTrace();
		}
		finally
		{
			// nativeOnRewardComplete is called after every attempt, whether the request and
			// parsing succeeded or failed.
			httpClient.getConnectionManager().shutdown();
			view.nativeOnRewardComplete();
		}
	}
	
	
	
	private String getUdId()
	{
		return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID); 
	}
	
	/**
	 * SAX handler that collects the text of each installTimestamp element, matched by local name
	 * ignoring case, as a long.
	 */
	private class FlurryResponseHandler extends DefaultHandler
	{
		private final String TAG_NAME_INSTALL = "installTimestamp";
		private String tagContent;
		private ArrayList<Long> installTimeStamps;
		private FlurryResponseHandler()
		{
			installTimeStamps = new ArrayList<Long>();
		}
		@Override
		public void startElement(String uri, String localName, String qName, Attributes attributes)
		{
			if(localName.equalsIgnoreCase(TAG_NAME_INSTALL))
			{
				tagContent = new String();
				return;
			}
		}
		@Override
		public void characters(char[] ch, int start, int length)
		{
			// tagContent is non-null only inside an installTimestamp element, and text may arrive
			// in several chunks, so they are appended.
			if(tagContent != null)
				tagContent += String.copyValueOf(ch, start, length);
		}
		@Override
		public void endElement(String uri, String localName, String qName)
		{
			if(localName.equalsIgnoreCase(TAG_NAME_INSTALL))
			{
				installTimeStamps.add(Long.parseLong(tagContent));
				tagContent = null;
			}
		}
		public ArrayList<Long> getInstallsTimeStamps()
		{
			return installTimeStamps;
		}

	}
}
