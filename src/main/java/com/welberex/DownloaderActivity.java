/*
 * Screen that fetches the game's resource files before play and returns a result to the activity
 * that started it. When APK expansions are supported, the work goes to OBBSupportHelper, and
 * progress comes back through the IDownloaderClient callbacks onDownloadProgress and
 * onDownloadStateChanged. Otherwise a worker thread walks the URL list and downloads each needed
 * file over HTTP into a .tmp file, resuming a partial one. It checks afgpack files in native code
 * and renames each file into place. The worker posts all view changes through mHandler to the main
 * thread, and the result stays RESULT_USER_CANCELED unless afterDownload sets RESULT_OK.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Messenger;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.welberex.obb.OBBSupportHelper;
import com.welberex.statistics.FlurryReportAPI;
import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URISyntaxException;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class DownloaderActivity extends Activity implements IDownloaderClient
{
	public static final int DOWNLOAD_REQUEST = 1;
	/**
	 * Inside this class RESULT_OK means this field, with value 1, not the inherited Activity
	 * constant of the same name.
	 */
	public static final int RESULT_OK = 1;
	public static final int RESULT_USER_CANCELED = 2;

	private Handler mHandler = null;
	/**
	 * True while the cellular-permission dialog is showing, so repeated paused-for-cellular states
	 * do not open a second one.
	 */
	private boolean mAskForCellularDialogIsVisible = false;
	/**
	 * Chunk size used for both buffered streams and the read buffer in downloadFile.
	 */
	static final int BUFFER_SIZE = 8192; 
	/**
	 * Implemented in native code; a false result makes downloadFile delete the .tmp file so the
	 * next attempt starts from byte 0.
	 */
	public native boolean nativeCheckFileCRC(String filePath);
	private OBBSupportHelper mOBBSupportHelper = null;
	protected static final String LOG_TAG="DownloaderActivity";
	
	
	@Override
    public void onCreate( Bundle savedInstanceState )
	{   
		mOBBSupportHelper = new OBBSupportHelper(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download);
        
        
        // Created on the main thread in onCreate, so runnables posted from the download thread run
        // on the UI thread where views may be changed.
        mHandler = new Handler();
    	// Default result: if the activity finishes by any path other than afterDownload, the
    	// caller sees a user cancel.
    	setResult(RESULT_USER_CANCELED);
    	

        runDownload();
	}
	
	@Override
    public void onServiceConnected(Messenger m) 
	{
		// The helper is consulted only when expansions are supported; otherwise these lifecycle
		// callbacks add nothing.
		if(SupportedFeaturesHelper.isApkExpansionsSupported())
		{
			mOBBSupportHelper.onServiceConnected(m);
		}
	}
	
	@Override
    protected void onStart() 
	{
        super.onStart();
        if(SupportedFeaturesHelper.isApkExpansionsSupported())
        {
        	mOBBSupportHelper.onStart();
        }
    }
	
	@Override
    protected void onStop() 
	{
        super.onStop();
        if(SupportedFeaturesHelper.isApkExpansionsSupported())
        {
        	mOBBSupportHelper.onStop();
        }
    }
	
	/**
	 * Only success exit: replaces the default cancel result before closing.
	 */
	void afterDownload()
	{   
		setResult(RESULT_OK);
		finish();    
	}

	/**
	 * Returns null when the lookup throws, after processException has logged the error and shown
	 * it in a dialog.
	 */
	public ProgressBar getDownloadProgressBar()
	{
		ProgressBar progressBar = null;
	
		try
		{
			progressBar = (ProgressBar)findViewById(R.id.progressBar1);
		}
		catch( Exception e )
		{
			processException("getDownloadProgressBar",e);
		}
		return progressBar;
	}

	public TextView getDownloadProgressTxt()
	{
		TextView out = null;
		try
		{
			out = (TextView)findViewById(R.id.progressTxt);
		}
		catch( Exception e )
		{
			Log.e(LOG_TAG,"error in getDownloadProgressTxt");
			processException("getDownloadProgressBar",e);
		}
		return out;
	}

	/**
	 * Result is the downloading string, a space, then the file name, e.g. the name "x.afgpack"
	 * appended after that text.
	 */
	public String getDownloadTxt( String resFileName )
	{
		return getString( R.string.downloading ) + " " + resFileName ;
	}

	/**
	 * Logs the full stack trace under logTag, or under "error" when it is null, and shows the same
	 * text in a dialog that only dismisses. It must run on the UI thread because it builds a
	 * dialog.
	 */
	public void processException(String logTag,Exception e)
	{
		if (logTag == null)
		{
			logTag = "error"; 
		}
		Log.e(logTag,getStackTrace(e) );
		showMessage(getStackTrace(e));
	}

	public void processException(Exception e)
	{
		this.processException(null, e);
	}
	/**
	 * Routes printStackTrace output through a StringWriter to get the trace as one String.
	 */
	public static final String getStackTrace( Throwable throwable )
	{
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter( writer );
		throwable.printStackTrace( printWriter );
		return writer.toString();
	}


	/**
	 * Informational dialog; OK or cancel only dismisses it and the activity stays open.
	 */
	public void showMessage(String msg)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
		{           
			public void onClick(DialogInterface dialog, int which) 
			{
				dialog.dismiss();
			}   
		});
		alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{   
			public void onCancel(DialogInterface dialog)
			{
				dialog.dismiss();
			}
		});

		alertDialog.show();
	}
	/**
	 * Like showMessage, but OK and cancel both set RESULT_USER_CANCELED and finish the activity.
	 */
	public void showMessageAndQuit(String msg)
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(msg);
		alertDialog.setButton("OK", new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
            {
        		dialog.dismiss();
        		setResult(RESULT_USER_CANCELED);
        		finish();
        	}
        });   
	
        alertDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
 		{
 			public void onCancel(DialogInterface dialog)
 			{
 				dialog.dismiss();
 				setResult(RESULT_USER_CANCELED);
 				finish();
 			}
 		});

		alertDialog.show();
	 
	}

	/**
	 * Sets up the pause button for the expansion path, then starts the worker thread named "1".
	 * The worker either runs the plain HTTP download loop or posts StartDownloadIfRequired back to
	 * the UI thread.
	 */
	public void runDownload()
	{
		if(SupportedFeaturesHelper.isApkExpansionsSupported())
		{
	    	// The button is shown only on the expansion path, and its handler lets the helper
	    	// toggle pause.
	    	Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
	    	if( pause_button != null )
	    	{
	    		pause_button.setVisibility(View.VISIBLE);
	    		pause_button.setOnClickListener(new View.OnClickListener() 
	    		{
					public void onClick(View v)
					{
						mOBBSupportHelper.OnDownloadingPauseTouched(pause_button);
					}
	    		});
	    	}
		}
		
		Thread t = new Thread( new Runnable(){
			
			
			public void run()
			{//http request
				// Looked up once here and captured by the runnables posted below.
				final ProgressBar progressBar = getDownloadProgressBar();
				final TextView progressTxt = getDownloadProgressTxt();

				try
				{
					if(!SupportedFeaturesHelper.isApkExpansionsSupported())
					{
						mHandler.post( new Runnable()
						{
							@Override
							public void run()
							{	
								if( progressBar != null )
								{
									progressBar.setProgress(0);
								}
							}
						});
					}
					
					// Starts a timed analytics event; the success path and the failure catch both
					// end it.
					if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
					{
						FlurryReportAPI.ReportEvent(getString(R.string.DownloadTimeEvent),true);
					}
					
					if(!SupportedFeaturesHelper.isApkExpansionsSupported())
					{
						String[] urls = ResValuesManager.getUrls(DownloaderActivity.this,AppData.GetPackFilesManager()  );
		
						// try_count counts attempts at the current URL and resets on moving on; i
						// advances only once a file is no longer needed.
						int try_count = 0;
						int i = 0;
						// a file is downloaded again until it is no longer needed
						while( i < urls.length )
						{
		
							String url = urls[i];
							
							if( !AppData.GetPackFilesManager().IsNeedFile(url))
							{
								++i;
								try_count = 0;
								continue;
							}
	
							// Trace: attempts 1 to 4 raise try_count to 4, and on the fifth pass 4
							// > 3 holds. The activity then finishes with the cancel result after
							// four attempts at one file, skipping the success events and
							// afterDownload.
							if(try_count > 3)
							{
								Log.e("Test","the servers afgpack is checksum mismatched");
								setResult(RESULT_USER_CANCELED);
								finish();
								return;
							}
	
							++try_count;
						
							// Example: "a/b/x.afgpack" gives resName "x.afgpack"; a URL with no
							// slash gives lastSlash -1 and so the whole string.
							int lastSlash = url.lastIndexOf('/');
							String resName = url.substring( lastSlash + 1 );
	
							Log.v("java","downloading " + resName);
							Log.v("java","from " + url );
							
							// An exception here leaves the loop for the catch below, which reports
							// failure and quits. Cases that only return, such as a redirect or a
							// checksum mismatch, are retried by this loop.
							downloadFile(progressBar, progressTxt, new URL(url), resName);
							
							Log.v("java","downloading " + resName + " done");
						}
				
						if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
						{
							FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
							FlurryReportAPI.ReportDowloadEvent(DownloaderActivity.this, FlurryReportAPI.DownloadEventValue.COMPLETE, null);
						}
							
						// Posted so that afterDownload and its finish run on the UI thread; any
						// exception there is shown through processException.
						mHandler.post( new Runnable()
						{
							@Override
							public void run()
				    		{	
								try
								{		
									afterDownload();
								}
								catch( Exception e)
								{
									processException(e);
								}
				    		}
						});
					}
					else
					{
						// Expansion path: the worker does no transfer itself and leaves it to the
						// helper on the UI thread, with progress then arriving via
						// onDownloadProgress.
						mHandler.post(new Runnable()
						{
							@Override
							public void run()
							{
								if(SupportedFeaturesHelper.isApkExpansionsSupported())
								{
									mOBBSupportHelper.StartDownloadIfRequired();
								}
							}
						});
					}
									
			  }
			  catch(final Exception e1)
			  {
				  // Closes the timed event with a FAILED report that carries the exception
				  // message.
				  if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
				  {
					  FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
					  FlurryReportAPI.ReportDowloadEvent(DownloaderActivity.this, FlurryReportAPI.DownloadEventValue.FAILED, e1.getMessage());
				  }
				  mHandler.post( new Runnable()
				  {
					 @Override
					 public void run()
					 {			
						 // showMessageAndQuit later replaces this result with RESULT_USER_CANCELED
						 // when its dialog is dismissed or cancelled.
						 setResult(RESULT_CANCELED);
						 showMessageAndQuit(getString(R.string.ConnectionFailed));						
					 }
				  });
			  }
		  }


		  // Downloads one URL into destination + ".tmp", resuming from the existing tmp length. It
		  // renames the file to the destination only when the status is 200 or 206 and, for
		  // afgpack names, the native check passes. Returning without a rename keeps the file
		  // needed, so the caller's loop retries it.
		  private void downloadFile(final ProgressBar progressBar,final TextView progressTxt,URL url,final String resFileName) throws IOException,
				FileNotFoundException {
					mHandler.post(new Runnable()
			  												{
			  													@Override
			  													public void run()
			  													{
			  														progressTxt.setText(getDownloadTxt(resFileName));
			  													}
			  												});

				String destination = AppData.GetPackFilesManager().GetDestinationFileName(resFileName) ;
				String tmp = destination + ".tmp";
				File fout = new File( tmp );
				
				// Size of a partial tmp file left by an earlier attempt; File.length gives 0 when
				// the file does not exist.
				final long already_downloaded_length = fout.length();
				
				HttpGet request = null;
				try
				{
					request = new HttpGet(url.toURI());
					if( already_downloaded_length > 0 )
					{
						// Example: 1048576 bytes already on disk sends "Range: bytes=1048576-",
						// asking only for the rest of the file.
						request.addHeader("Range", "bytes=" + already_downloaded_length + "-" );
					}					
				}
				catch(URISyntaxException e)
				{
					e.printStackTrace();
				}
				
				HttpClient httpclient = new DefaultHttpClient();
				try
				{
				//Execute the request
				HttpResponse response;
				response = httpclient.execute(request);

				InputStream input_stream = response.getEntity().getContent();

				final int statuscode = response.getStatusLine().getStatusCode();
				
				Log.v("engine",response.getStatusLine().toString() );
				Log.v("engine","code:" + statuscode );
				// Redirect statuses are not followed here; the method returns with nothing written
				// and the tmp file untouched, and the caller counts it as an attempt.
				if( statuscode == HttpStatus.SC_MOVED_TEMPORARILY || statuscode == HttpStatus.SC_MOVED_PERMANENTLY || statuscode == HttpStatus.SC_SEE_OTHER ||
					statuscode == HttpStatus.SC_TEMPORARY_REDIRECT )
				{
					Log.v("engine",response.getStatusLine().toString() );
					return;
				}
				if( statuscode != HttpStatus.SC_OK && statuscode != HttpStatus.SC_PARTIAL_CONTENT )
				{
					// the server refuses this file or the rest of it: start it again next time
					fout.delete();
					throw new IOException( response.getStatusLine().toString() );
				}
				
				// Length of this response only, which for a 206 is the remaining part. Adding the
				// bytes on disk gives the full size, e.g. 1048576 on disk plus 3145728 remaining
				// sets a max of 4194304.
				int length = (int)response.getEntity().getContentLength();
				
				progressBar.setMax( (int)already_downloaded_length + length);
	
				BufferedInputStream in = new BufferedInputStream(input_stream, BUFFER_SIZE);
	
				
				// A fresh download creates the tmp file, while a resumed one starts the bar at the
				// bytes already present.
				if (already_downloaded_length == 0)
				{
					fout.createNewFile();
				}
				else
				{
					progressBar.setProgress((int)already_downloaded_length);
				}
				
				// a server that ignores the Range header sends the whole file again
				FileOutputStream fos = new FileOutputStream(fout, statuscode == HttpStatus.SC_PARTIAL_CONTENT);
				BufferedOutputStream bout = new BufferedOutputStream(fos,
						BUFFER_SIZE);
				byte[] data = new byte[BUFFER_SIZE];
				int downloaded = 0;
				try
				{
				for (;;)
				{
					// Reads until end of stream (-1); each chunk is written and its running total
					// posted so the bar shows on-disk plus newly read bytes.
					int bytesRead = in.read(data, 0, BUFFER_SIZE);
					if (bytesRead < 0)
					{
						break;
					}
					bout.write(data, 0, bytesRead);
					downloaded += bytesRead;
					// Copied into a final local so the posted runnable sees this chunk's total and
					// not a later one.
					final int pos = downloaded;
					mHandler.post(new Runnable()
			  {
				@Override
				public void run()
				{	
					progressBar.setProgress(pos + (int)already_downloaded_length);
				}
			  });
	
					// update status bar
				}
				}
				finally
				{
					// Closing bout flushes the buffered tail into the tmp file before the checksum
					// and rename below read it.
					bout.close();
					in.close();
				}
	
				// Only names containing "afgpack" are verified; a failed check deletes the tmp
				// file so the retry downloads it from the start.
				if (resFileName.indexOf("afgpack") != -1)
				{  
					if (!nativeCheckFileCRC(tmp))
					{
						fout.delete();
						return;
					}
				}
				// Moves the completed tmp file to the destination name the pack manager supplied.
				fout.renameTo(new File(destination));
				}
				finally
				{
					// Shuts down the client's connections on every exit, including redirects,
					// errors and checksum failures.
					httpclient.getConnectionManager().shutdown();
				}
			}
		  
	  
    },"1");
		
    t.start();
	
	}

	@Override
    public void onDownloadProgress(DownloadProgressInfo progress)
	{  	  	
        // The pause label, text and bar change only on the expansion path, and the text and bar
        // only once a total size is known.
        long downloadedSize = progress.mOverallProgress;
        long overallSize = progress.mOverallTotal;
        if(SupportedFeaturesHelper.isApkExpansionsSupported())
        {
        	Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
        	if(pause_button != null)
        	{
        		if(mOBBSupportHelper.isPauseActive())
        			pause_button.setText(R.string.downloading_resume);
        		else
        			pause_button.setText(R.string.downloading_pause);
        	
        		if(overallSize > 0)
        		{
        			// Multiplying in long before dividing keeps large sizes from overflowing;
        			// 52428800 of 209715200 bytes gives 25.
        			int procents = (int)((100 * downloadedSize) / overallSize);
        			// Sizes show in whole megabytes by integer division, so 52428800 bytes prints
        			// as 50Mb. Before any bytes arrive the text is the sending-request string, or
        			// null while paused.
        			String progress_text = null; 
        			if(downloadedSize > 0)
        				progress_text = getString(R.string.downloading) + " " + downloadedSize / (1024 * 1024) + "Mb/" + overallSize / (1024 * 1024)  +"Mb"+" (" + procents + "%)";
        			else 
        			{
        				if(!mOBBSupportHelper.isPauseActive())
        					progress_text = getString(R.string.downloading_sending_request);
        			}
        			getDownloadProgressTxt().setText(progress_text);
        			getDownloadProgressBar().setProgress(procents);
        		}
        	}
        }
    }

    /**
     * On completion it acts only when the helper reports the client connected, then ends
     * analytics, stops the helper and finishes with RESULT_OK. For the two cellular-permission
     * pause states it either pauses and asks the user, or grants at once if permission was already
     * given. Every state then writes the library's message for that state into the status text.
     */
    @Override
    public void onDownloadStateChanged(int newState)
    {
        int messageStringId;
        if (newState == STATE_COMPLETED)
        {
        	if(!mOBBSupportHelper.DownloaderClientConnected())
        		return;

			if(!SupportedFeaturesHelper.isFlurryReportFromEngineDisabled())
			{
				FlurryReportAPI.EndTimedEvent(getString(R.string.DownloadTimeEvent));
				FlurryReportAPI.ReportDowloadEvent(this, FlurryReportAPI.DownloadEventValue.COMPLETE, null);
			}
			try
			{
				if(SupportedFeaturesHelper.isApkExpansionsSupported())
					mOBBSupportHelper.onStop();
				afterDownload();
			}
			catch( Exception e )
			{
				processException(e);
			}
		}
        else if(newState == STATE_PAUSED_NEED_CELLULAR_PERMISSION || newState == STATE_PAUSED_WIFI_DISABLED_NEED_CELLULAR_PERMISSION)
		{
			// The flag keeps a second dialog from opening while one is still up.
			if(!mAskForCellularDialogIsVisible)
			{
				if(!mOBBSupportHelper.cellularPermissionGranted())
				{
					mOBBSupportHelper.setPause(true);
					Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
					pause_button.setText(R.string.downloading_resume);
					askForCellularDownloadingPermission();
				}
				else
				{
					mOBBSupportHelper.grantCellularDownloading();
					Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
					pause_button.setText(R.string.downloading_pause);
				}
			}
		}
        messageStringId = Helpers.getDownloaderStringResourceIDFromState(newState);
		TextView downloading_status = getDownloadProgressTxt();
		if(downloading_status != null)
			downloading_status.setText(messageStringId);
    }   
    
	/**
	 * Yes grants cellular downloading and switches the button to Pause, while No keeps the helper
	 * paused. Both clear the visibility flag, which is set just before the dialog is shown.
	 */
	private void askForCellularDownloadingPermission()
	{
		AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setTitle(R.string.app_name);
		alertDialog.setMessage(getString(R.string.downloading_ask_cellular_permission_dialog));
        alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(android.R.string.yes), new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
            {
        		mOBBSupportHelper.grantCellularDownloading();
				Button pause_button = (Button)findViewById(R.id.downloading_pause_button);
				pause_button.setText(R.string.downloading_pause);
				mAskForCellularDialogIsVisible = false;
            }
        });
        alertDialog.setButton(AlertDialog.BUTTON_NEGATIVE, getString(android.R.string.no), new DialogInterface.OnClickListener()
        {
        	public void onClick(DialogInterface dialog, int which)
            {
        		mOBBSupportHelper.setPause(true);
				mAskForCellularDialogIsVisible = false;
            }
        });
        mAskForCellularDialogIsVisible = true;
        alertDialog.show();
	}
}
