/*
 * Checks a server for a newer build of the installed app, then downloads, verifies and installs
 * it. doInBackground fetches JSON through getData and parses it with getVersionData; onPostExecute
 * compares version codes and offers the update, and confirming calls processThread. processThread
 * shows a progress dialog and starts a worker that either installs a matching APK already on
 * storage, reports low space, or starts Downloader, whose progress messages reach mProHandler; at
 * completion mProHandler checks the md5 and installs or reports to VersionHandler. Context,
 * handler, version and dialog are static, so each new task replaces the objects that all pending
 * callbacks use.
 */
package com.cyledor.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.util.Log;
import android.view.KeyEvent;

import com.cyledor.util.downloader.Downloader;
import com.cyledor.util.downloader.LoadInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONException;
import org.json.JSONObject;

public class VersionTask extends AsyncTask<Void, Void, Void>
{

	/**
	 * Request URL fetched in doInBackground, normally built by getVersionInstall.
	 */
	String url;
	/**
	 * Static and overwritten by every constructor call; mProHandler and the dialog listeners read
	 * whichever instance was stored last.
	 */
	static VersionHandler mHandler;
	static Context mContext;
	/**
	 * Set by getVersionInstall; when true the update dialog appears even if the server version
	 * code is not higher.
	 */
	static boolean mIsTest = false;

	public VersionTask( String url, Context context, VersionHandler handler )
	{
		this.url = url;
		mContext = context;
		mHandler = handler;

	}

	/**
	 * 
	 * 服务器返回的版本信息
	 * 
	 */
	static Version version;

	@Override
	protected Void doInBackground( Void... args )
	{
		// getData returns null on any failure, getVersionData then returns null, and onPostExecute
		// shows nothing.
		version = getVersionData( getData( url ) );
		return null;
	}

	/**
	 * Created in processThread and advanced by mProHandler as chunks arrive.
	 */
	static ProgressDialog dialog;
	static Downloader downloader;
	static LoadInfo loadInfo;
	/**
	 * Cleared by the progress dialog's cancel listener.
	 */
	static boolean isDownload = true;

	@Override
	protected void onPostExecute( Void result )
	{

		super.onPostExecute( result );
		if ( version != null )
		{

			if ( version.isSuccess() )
			{
				// The dialog appears only when isNecessary is non-empty and the server code is
				// higher than the installed one, or in test mode. Example: installed 5, server 6
				// gives a dialog; server 5 gives none. getVersionCode yields 0 when the lookup
				// fails, so any positive server code then counts as newer.
				if ( !version.getIsNecessary().equals( "" )
						&& ( version.getVc() > getVersionCode( mContext ) || mIsTest ) )
				{
					// dialog
					AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
					builder.setTitle( "更新" );
					builder.setMessage( version.getUpdateintro() );
					builder.setCancelable( false );
					builder.setOnKeyListener( new DialogInterface.OnKeyListener()
					{

						@Override
						public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
						{

							// A forced update ("1") ends the process on any key press instead of
							// letting the user skip it.
							if ( version.getIsNecessary().equals( "1" ) )
							{
								if ( keyCode == KeyEvent.KEYCODE_SEARCH )
								{
									System.exit( 0 );
								}
								else
								{
									System.exit( 0 );
									return false;
								}
							}
							return true;
						}
					} );
					builder.setPositiveButton( "确定", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							dialog.dismiss();
							// Runs on the main thread, which processThread needs to create and
							// show its progress dialog.
							processThread( mContext, version, mHandler );

						}
					} );
					builder.setNegativeButton( "取消", new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick( DialogInterface dialog, int which )
						{
							// Cancelling a forced update ends the process; an optional one is just
							// dismissed.
							if ( version.getIsNecessary().equals( "1" ) )
							{
								System.exit( 0 );
							}
							else
							{
								dialog.dismiss();
							}
						}
					} );

					builder.show();
				}
			}
			else
			{
				// The server answered with a status other than "ok"; code 5 makes VersionHandler
				// toast the error code and info.
				final Message message = new Message();
				message.what = 5;
				message.obj = "ErroCode为" + version.getErrorCode() + ",error info ："
						+ version.getErrorInfo();
				mHandler.sendMessage( message );
			}
		}

	}

	/**
	 * A new client is built per call with a 20 s connect timeout, a 60 s read timeout and
	 * redirects followed. Only a 200 response returns the body; any other status or any exception
	 * returns null, and the client's connection manager is shut down in every case.
	 */
	public String getData( String requestUrl )
	{
		HttpClient client = null;
		try
		{

			HttpGet get = new HttpGet( requestUrl );
			HttpParams params = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout( params, 20 * 1000 );
			HttpConnectionParams.setSoTimeout( params, 60 * 1000 );
			HttpConnectionParams.setSocketBufferSize( params, 8192 );
			HttpClientParams.setRedirecting( params, true );

			HttpProtocolParams
					.setUserAgent(
							params,
							"Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1; Trident/4.0; SLCC2; .NET CLR 2.0.50727; .NET CLR 3.5.30729; .NET CLR 3.0.30729; MASM; .NET4.0C; .NET4.0E)" );

			client = new DefaultHttpClient( params );
			HttpResponse resp;
			// Serializes execute calls only among threads using this same task instance.
			synchronized ( this )
			{
				resp = client.execute( get );
			}
			int statusCode = resp.getStatusLine().getStatusCode();
			if ( HttpStatus.SC_OK == statusCode )
			{
				return inputStreamToString( resp.getEntity().getContent() );
			}
			else
			{
				Log.i( "MLAndroid", "Failed to retrieve article - invalid HTTP status code: "
						+ statusCode );
				return null;
			}

		}
		catch ( Exception e )
		{
			Log.i( "MLAndroid", "Failed to retrieve json: ", e );
			return null;
		}
		finally
		{
			if ( client != null )
			{
				client.getConnectionManager().shutdown();
			}
		}
	}

	/**
	 * Copies the stream in 1024-byte chunks until read returns 0 or -1, then decodes the bytes
	 * with the platform default charset.
	 */
	public static String inputStreamToString( InputStream is ) throws IOException
	{
		String all_content = null;
		try
		{
			all_content = new String();
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			byte data[] = new byte[1024];
			int read = 0;
			while ( ( read = is.read( data ) ) > 0 )
			{
				outputStream.write( data, 0, read );
			}
			all_content = outputStream.toString();

		}
		catch ( Exception e )
		{
			e.printStackTrace();
			throw e;
		}
		return all_content;
	}

	/**
	 * Returns null when the package lookup fails.
	 */
	public static String getVersionName( Context context )
	{
		String versionName = null;
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo( context.getPackageName(), 0 );
			versionName = packInfo.versionName;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		return versionName;
	}

	/**
	 * Returns null when the lookup fails; on success it is the context's own package name.
	 */
	public static String getPackageName( Context context )
	{
		String packageName = null;
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo( context.getPackageName(), 0 );
			packageName = packInfo.packageName;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		return packageName;
	}

	/**
	 * Returns 0 when the lookup fails, which makes any positive server version look newer.
	 */
	public static int getVersionCode( Context context )
	{
		int versionCode = 0;
		try
		{
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager
					.getPackageInfo( context.getPackageName(), 0 );
			versionCode = packInfo.versionCode;
		}
		catch ( PackageManager.NameNotFoundException e )
		{
			e.printStackTrace();
		}
		return versionCode;
	}

	/**
	 * Returns null for null input. With status "ok" it fills md5, url, newversioncode, isNecessary
	 * and updateintro; otherwise errcode and errinfo. A missing key throws JSONException, which is
	 * only printed, so fields set before it are kept and the rest stay unset; for example, "ok"
	 * without "url" leaves success true and md5 set.
	 */
	public static Version getVersionData( String data )
	{
		Version version = null;
		if ( data != null )
		{
			version = new Version();
			JSONObject jsonObject;
			try
			{
				jsonObject = new JSONObject( data );
				if ( jsonObject.getString( "status" ).equals( "ok" ) )
				{
					version.setSuccess( true );
					version.setMd5( jsonObject.getString( "md5" ) );
					version.setUrl( jsonObject.getString( "url" ) );
					version.setVc( jsonObject.getInt( "newversioncode" ) );
					version.setIsNecessary( jsonObject.getString( "isNecessary" ) );
					version.setUpdateintro( jsonObject.getString( "updateintro" ) );
				}
				else
				{
					version.setSuccess( false );
					version.setErrorCode( jsonObject.getString( "errcode" ) );
					version.setErrorInfo( jsonObject.getString( "errinfo" ) );
				}
			}
			catch ( JSONException e )
			{
				e.printStackTrace();
			}
		}
		return version;
	}

	/**
	 * Latest worker started by processThread; the cancel listener checks it before clearing
	 * isDownload.
	 */
	public static Thread mThread;

	/**
	 * Must run on a thread with a Looper because it creates and shows a ProgressDialog; a forced
	 * update makes that dialog non-cancelable.
	 */
	public static void processThread( final Context context, final Version v,
			final VersionHandler handler )
	{
		// 设置进度条风格，风格为长形
		dialog = new ProgressDialog( context );
		dialog.setProgressStyle( ProgressDialog.STYLE_HORIZONTAL );
		// 设置ProgressDialog 标题
		dialog.setTitle( "提示信息" );
		// 设置ProgressDialog 提示信息
		dialog.setMessage( "正在下载，请稍等......" );
		// 设置ProgressDialog 进度条是否不明确
		dialog.setIndeterminate( false );
		// 强制更新时不允许按退回按键取消
		if ( v.getIsNecessary().equals( "1" ) )
		{
			dialog.setCancelable( false );
		}
		// 让ProgressDialog显示

		dialog.show();

		mThread = new Thread()
		{

			@Override
			public void run()
			{
				String sdcard = Environment.getExternalStorageDirectory().getPath();

				File sdFile = new File( sdcard );
				// The doubled separators are collapsed by File, giving an "apkPath" folder under
				// the external storage root.
				File apkDir = new File( sdcard + "//" + "apkPath" + "//" );
				if ( !apkDir.exists() )
				{
					apkDir.mkdirs();
				}

				// 下载的文件存放的路径
				final File apkFile = new File( apkDir, getPackageName( context ) + "_" + v.getVc()
						+ ".apk" );

				StatFs statFs = new StatFs( sdFile.getPath() );
				downloader = new Downloader( v.getUrl(), apkFile.getAbsolutePath(), 1, context,
						"version.db", mProHandler );

				loadInfo = downloader.getDownloaderInfors();
				// The bar starts at the amount loadInfo reports as already complete, so a resumed
				// download continues from there.
				dialog.setMax( loadInfo.getFileSize() );
				dialog.setProgress( loadInfo.getComplete() );
				long blockSize = statFs.getBlockSize();
				long availCount = statFs.getAvailableBlocks();

				// Free bytes are the block size times the available blocks, computed in long: 4096
				// × 600000 = 2,457,600,000, which would overflow an int.
				long availableSpare = blockSize * availCount;
				String md5;
				try
				{
					md5 = MD5Util.getMd5( apkFile.getAbsolutePath() );
					// A file already on storage with the server md5 and the expected size is
					// installed at once without downloading. If hashing throws IOException, for
					// instance when no file exists yet, the error is printed and the space check
					// follows.
					if ( v.getMd5().equals( md5 ) && loadInfo.getFileSize() == apkFile.length() )
					{
						Uri uri = Uri.fromFile( new File( apkFile.getAbsolutePath() ) );
						Intent intent = new Intent( Intent.ACTION_VIEW );
						intent.setDataAndType( uri, "application/vnd.android.package-archive" );
						context.startActivity( intent );
						System.exit( 0 );
						return;
					}
				}
				catch ( IOException e1 )
				{
					e1.printStackTrace();
				}

				// The full file size is compared, not just the remaining part; on shortfall code 6
				// carries the isNecessary flag so VersionHandler knows whether to exit.
				if ( availableSpare < loadInfo.getFileSize() )
				{
					dialog.dismiss();
					Message m = handler.obtainMessage();
					m.what = 6;
					m.obj = v.getIsNecessary();
					handler.sendMessage( m );
				}
				else
				{

					// The download runs on this worker thread; progress goes to mProHandler.
					downloader.download();
					Log.i( "tag", "run()-->" + Thread.currentThread().getName() );
				}

			}
		};

		mThread.start();

		dialog.setOnCancelListener( new DialogInterface.OnCancelListener()
		{

			@Override
			public void onCancel( DialogInterface dialog )
			{
				Log.e( "11", "1111111111111111" );
				if ( mThread != null )
				{
					// Cancelling only clears this flag; the dialog and thread are not touched
					// here.
					isDownload = false;
				}
			}
		} );
		Log.i( "tag", "processThread()-->" + Thread.currentThread().getName() );
	}

	/**
	 * Built during class initialization with the no-argument Handler constructor, so it binds to
	 * the Looper of the thread that first loads the class, normally the main thread.
	 */
	public static Handler mProHandler = new Handler()
	{
		@Override
		public void handleMessage( Message msg )
		{
			// For what == 1, arg1 is the number of bytes just written. The download counts as
			// finished when progress reaches the maximum, e.g. 3 chunks of 400000 against a max of
			// 1200000.
			if ( msg.what == 1 )
			{
				try
				{
					int length = msg.arg1;
					dialog.incrementProgressBy( length );
					String sdcard = Environment.getExternalStorageDirectory().getPath();

					File apkDir = new File( sdcard + "//" + "apkPath" + "//" );
					// 下载的文件存放的路径
					final File apkFile = new File( apkDir, getPackageName( mContext ) + "_"
							+ version.getVc() + ".apk" );
					if ( dialog.getProgress() == dialog.getMax() )
					{
						Log.e( "version getMd5=>", version.getMd5() );
						Downloader.state = 3;
						String md5 = MD5Util.getMd5( apkFile.getAbsolutePath() );
						Log.e( "file md5=>", md5 );
						// On a match, the downloader's record for this URL is deleted, the
						// installer is launched and the process ends. On a mismatch the dialog
						// closes, the record is deleted, and code 7 sends both md5 values to
						// VersionHandler.
						if ( version.getMd5().equals( md5 ) )
						{
							downloader.delete( version.getUrl() );
							Uri uri = Uri.fromFile( new File( apkFile.getAbsolutePath() ) );
							Intent intent = new Intent( Intent.ACTION_VIEW );
							intent.setDataAndType( uri, "application/vnd.android.package-archive" );
							mContext.startActivity( intent );
							System.exit( 0 );
						}
						else
						{
							dialog.dismiss();
							downloader.delete( version.getUrl() );
							final Message m = mHandler.obtainMessage();
							m.what = 7;
							Map<String, String> map = new HashMap<String, String>();
							map.put( "old", version.getMd5() );
							map.put( "new", md5 );
							map.put( "necessary", version.getIsNecessary() );
							m.obj = map;
							mHandler.sendMessage( m );
						}
					}
				}
				catch ( IOException e1 )
				{
					e1.printStackTrace();
				}
			}
		}
	};

	/**
	 * Reads header fields by index from 0 until getHeaderField returns null; index 0 is the status
	 * line, whose key is null. LinkedHashMap keeps arrival order, and a repeated key keeps only
	 * its last value.
	 */
	public static Map<String, String> getHttpResponseHeader( HttpURLConnection http )
	{
		Map<String, String> header = new LinkedHashMap<String, String>();
		for ( int i = 0;; i++ )
		{
			String fieldValue = http.getHeaderField( i );
			if ( fieldValue == null )
				break;
			header.put( http.getHeaderFieldKey( i ), fieldValue );
		}
		return header;
	}

	public static void printResponseHeader( HttpURLConnection http )
	{
		Map<String, String> header = getHttpResponseHeader( http );
		for ( Map.Entry<String, String> entry : header.entrySet() )
		{
			String key = entry.getKey() != null ? entry.getKey() + ":" : "";
		}
	}

	/**
	 * Sets the static mIsTest read by onPostExecute, so it must run before the task executes. nt
	 * is 1 on Wi-Fi, 4 on mobile data and 0 otherwise. Test mode returns a fixed URL with fixed
	 * parameters; otherwise the values are concatenated as they are.
	 */
	public static String getVersionInstall( Activity activity, String appid, String channelId,
			boolean isTest )
	{
		mIsTest = isTest;
		String macAddress = getMacAddress( activity );
		int nt = 0;
		String cc = "CN";
		String appver = getVersionName( activity );
		int vc = getVersionCode( activity );
		if ( isWifi( activity ) )
		{
			nt = 1;
		}
		else if ( is3G( activity ) )
		{
			nt = 4;
		}
		String url;
		if ( isTest )
		{
			url = "https://update.example/Common_AutoUpdate/checkUpdate/appid=YOUR_APP_ID&path=999999&mac=00:00:5e:00:53:01&appversion=1.0&versionnow=1&nt=1&cc=CN";
		}
		else
		{
			url = "https://update.example/Common_AutoUpdate/checkUpdate/appid=" + appid
					+ "&path=" + channelId + "&mac=" + macAddress + "&appversion=" + appver
					+ "&versionnow=" + vc + "&nt=" + nt + "&cc=" + cc;
		}

		return url;
	}

	/**
	 * Falls back to an all-zero address when there is no Wi-Fi manager, no connection info or no
	 * reported address.
	 */
	public static String getMacAddress( Context context )
	{
		WifiManager wifiMgr = (WifiManager) context.getSystemService( Context.WIFI_SERVICE );
		WifiInfo wifiInfo = ( null == wifiMgr ? null : wifiMgr.getConnectionInfo() );
		String macAddress = ( null == wifiInfo ? null : wifiInfo.getMacAddress() );
		if ( null == macAddress )
		{
			macAddress = "00:00:00:00:00:00";
		}
		return macAddress;
	}

	/**
	 * False when there is no active network or it is not Wi-Fi.
	 */
	public static boolean isWifi( Context context )
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if ( activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI )
		{
			return true;
		}
		return false;
	}

	/**
	 * False when there is no active network or it is not a mobile connection.
	 */
	public static boolean is3G( Context context )
	{
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService( Context.CONNECTIVITY_SERVICE );
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if ( activeNetInfo != null && activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE )
		{
			return true;
		}
		return false;
	}
}
