/*
 * Splits a remote file into threadcount byte ranges and keeps each range's progress in an SQLite
 * table keyed by URL. The unfinished ranges are then downloaded on separate threads into one
 * preallocated local file. getDownloaderInfors must run before download, because it fills infos,
 * which download iterates. Each DownloadThread writes at its own offset, saves its progress after
 * every chunk and stops once the static state, shared by all instances, becomes PAUSE.
 */
package com.cyledor.util.downloader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 多线程断点下载：文件按线程数分段，每段用Range请求下载到本地文件，
 * 各段的进度存在数据库dbName里，下次从已保存的进度继续。
 * 每写入一段数据给handler发 what=1, arg1=写入的字节数。
 */
public class Downloader
{
	private static final String TAG = "Downloader";
	/**
	 * Threads test only for PAUSE; any other value lets them keep reading.
	 */
	private static final int DOWNLOADING = 2;
	private static final int PAUSE = 3;

	/**
	 * 下载状态，为3时各线程停止下载
	 */
	public static volatile int state = 1;

	private String urlstr;
	private String localfile;
	private int threadcount;
	private Handler mHandler;
	private DBHelper dbHelper;
	private List<Part> infos;

	public Downloader( String urlstr, String localfile, int threadcount, Context context,
			String dbName, Handler mHandler )
	{
		this.urlstr = urlstr;
		this.localfile = localfile;
		this.threadcount = threadcount;
		this.mHandler = mHandler;
		dbHelper = new DBHelper( context, dbName );
	}

	/**
	 * 第一次下载时取得文件大小并分段保存到数据库，否则读出已保存的各段进度
	 */
	public LoadInfo getDownloaderInfors()
	{
		infos = getInfos( urlstr );
		if ( infos.isEmpty() )
		{
			// init returns 0 on failure and passes through a non-positive length, so no parts are
			// made, infos stays empty and a later download starts no thread.
			int fileSize = init();
			if ( fileSize > 0 )
			{
				// Example: fileSize 10 with threadcount 3 gives range 3 and parts 0-2, 3-5 and
				// 6-9; the last part takes the remainder.
				int range = fileSize / threadcount;
				for ( int i = 0; i < threadcount; i++ )
				{
					int end = ( i == threadcount - 1 ) ? fileSize - 1 : ( i + 1 ) * range - 1;
					infos.add( new Part( i, i * range, end, 0 ) );
				}
				saveInfos( infos );
			}
			return new LoadInfo( fileSize, 0 );
		}
		int fileSize = 0;
		int complete = 0;
		for ( Part info : infos )
		{
			// Ranges are inclusive, so each part adds end - start + 1, and the sum is the file
			// size.
			fileSize += info.endPos - info.startPos + 1;
			complete += info.completeSize;
		}
		return new LoadInfo( fileSize, complete );
	}

	private int init()
	{
		HttpURLConnection connection = null;
		try
		{
			connection = (HttpURLConnection) new URL( urlstr ).openConnection();
			connection.setConnectTimeout( 5000 );
			connection.setRequestMethod( "GET" );
			// When the server sends no length this is -1, so no local file is made.
			int fileSize = connection.getContentLength();
			if ( fileSize > 0 )
			{
				RandomAccessFile accessFile = new RandomAccessFile( new File( localfile ), "rw" );
				// Preallocating the full length lets each thread seek to its own range and write
				// in any order.
				accessFile.setLength( fileSize );
				accessFile.close();
			}
			return fileSize;
		}
		catch ( IOException e )
		{
			Log.e( TAG, "file size of " + urlstr, e );
			return 0;
		}
		finally
		{
			if ( connection != null )
			{
				connection.disconnect();
			}
		}
	}

	public void download()
	{
		state = DOWNLOADING;
		for ( Part info : infos )
		{
			// Parts that are already full are skipped, so calling download again after a pause
			// resumes only the remainder.
			if ( info.completeSize < info.endPos - info.startPos + 1 )
			{
				new DownloadThread( info ).start();
			}
		}
	}

	private class DownloadThread extends Thread
	{
		private Part info;

		DownloadThread( Part info )
		{
			this.info = info;
		}

		@Override
		public void run()
		{
			HttpURLConnection connection = null;
			RandomAccessFile randomAccessFile = null;
			InputStream is = null;
			// Starts from the saved progress; e.g. start 3, end 5 and completeSize 1 request
			// bytes=4-5 and write at offset 4.
			int completeSize = info.completeSize;
			try
			{
				connection = (HttpURLConnection) new URL( urlstr ).openConnection();
				connection.setConnectTimeout( 5000 );
				connection.setRequestMethod( "GET" );
				connection.setRequestProperty( "Range", "bytes=" + ( info.startPos + completeSize )
						+ "-" + info.endPos );
				randomAccessFile = new RandomAccessFile( localfile, "rw" );
				randomAccessFile.seek( info.startPos + completeSize );
				is = connection.getInputStream();
				byte[] buffer = new byte[4096];
				int length;
				// state is checked before each read, so a pause stops at a chunk boundary with the
				// saved progress matching the bytes written.
				while ( state != PAUSE && ( length = is.read( buffer ) ) != -1 )
				{
					randomAccessFile.write( buffer, 0, length );
					completeSize += length;
					// This is one database write per chunk of up to 4096 bytes.
					updateInfo( info.threadId, completeSize, urlstr );
					mHandler.sendMessage( mHandler.obtainMessage( 1, length, 0 ) );
				}
			}
			catch ( IOException e )
			{
				// A failed part keeps its last saved progress in the table, so a later run resumes
				// it from that point.
				Log.e( TAG, "download of part " + info.threadId, e );
			}
			finally
			{
				try
				{
					if ( is != null )
					{
						is.close();
					}
					if ( randomAccessFile != null )
					{
						randomAccessFile.close();
					}
				}
				catch ( IOException e )
				{
					e.printStackTrace();
				}
				if ( connection != null )
				{
					connection.disconnect();
				}
			}
		}
	}

	/**
	 * 删除该地址的下载记录
	 */
	public void delete( String url )
	{
		// Removes every part row for the URL, so the next getDownloaderInfors treats that URL as a
		// first run.
		dbHelper.getWritableDatabase().execSQL( "delete from download_info where url=?",
				new Object[] { url } );
	}

	private List<Part> getInfos( String url )
	{
		List<Part> list = new ArrayList<Part>();
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery(
				"select thread_id, start_pos, end_pos, complete_size from download_info where url=?",
				new String[] { url } );
		while ( cursor.moveToNext() )
		{
			list.add( new Part( cursor.getInt( 0 ), cursor.getInt( 1 ), cursor.getInt( 2 ),
					cursor.getInt( 3 ) ) );
		}
		cursor.close();
		return list;
	}

	private void saveInfos( List<Part> list )
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		for ( Part info : list )
		{
			db.execSQL(
					"insert into download_info(thread_id, start_pos, end_pos, complete_size, url) values (?,?,?,?,?)",
					new Object[] { info.threadId, info.startPos, info.endPos, info.completeSize,
							urlstr } );
		}
	}

	private void updateInfo( int threadId, int completeSize, String url )
	{
		// Rows are matched by thread_id and URL together, since each URL numbers its parts
		// starting from 0.
		dbHelper.getWritableDatabase().execSQL(
				"update download_info set complete_size=? where thread_id=? and url=?",
				new Object[] { completeSize, threadId, url } );
	}

	/**
	 * startPos and endPos are inclusive file offsets; completeSize counts the bytes of the range
	 * already written.
	 */
	private static class Part
	{
		int threadId;
		int startPos;
		int endPos;
		int completeSize;

		Part( int threadId, int startPos, int endPos, int completeSize )
		{
			this.threadId = threadId;
			this.startPos = startPos;
			this.endPos = endPos;
			this.completeSize = completeSize;
		}
	}

	private static class DBHelper extends SQLiteOpenHelper
	{
		DBHelper( Context context, String name )
		{
			// Schema version 1 with an empty onUpgrade, so raising the version would leave the
			// table unchanged.
			super( context, name, null, 1 );
		}

		@Override
		public void onCreate( SQLiteDatabase db )
		{
			db.execSQL( "create table download_info(_id integer PRIMARY KEY AUTOINCREMENT, thread_id integer, "
					+ "start_pos integer, end_pos integer, complete_size integer, url char)" );
		}

		@Override
		public void onUpgrade( SQLiteDatabase db, int oldVersion, int newVersion )
		{
		}
	}
}
