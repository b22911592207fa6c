/*
 * Turns status codes posted by the update code into on-screen feedback on the thread that owns
 * this handler, choosing the reaction by msg.what. Codes 0, 1 and 4 show fixed toasts, 5 shows
 * msg.obj as toast text, 3 opens the APK path in msg.obj with the package installer and ends the
 * process, 6 shows an out-of-space dialog, and 7 shows two md5 values from a map. The context
 * passed in must be able to start activities and host dialogs.
 */
package com.cyledor.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.Toast;

import java.io.File;
import java.util.Map;

public class VersionHandler extends Handler
{
	private Context mContext;

	public VersionHandler( Context context )
	{
		mContext = context;
	}
	
	@Override
	public void handleMessage( Message msg )
	{
		super.handleMessage( msg );
		switch ( msg.what )
		{
			case 0 :
				Toast.makeText( mContext, "没有插入sd卡", Toast.LENGTH_SHORT ).show();
				break;
			case 1 :
				Toast.makeText( mContext, "网络连接错误", Toast.LENGTH_SHORT ).show();
				break;
			case 3 :
				// msg.obj must be a String path here; any other type throws ClassCastException.
				Uri uri = Uri.fromFile( new File( (String) msg.obj ) );
				Intent intent = new Intent( Intent.ACTION_VIEW );
				intent.setDataAndType( uri, "application/vnd.android.package-archive" );
				mContext.startActivity( intent );
				// The process ends right after the installer is launched, so the break below is
				// never reached.
				System.exit( 0 );
				break;
			case 4 :
				Toast.makeText( mContext, "md5错误", Toast.LENGTH_SHORT ).show();
				break;
			case 5 :
				Toast.makeText( mContext, msg.obj + "", Toast.LENGTH_SHORT ).show();

				break;

			case 6 :

				// msg.obj carries the isNecessary flag, where "1" marks a forced update; both
				// listeners read it, so a null value would throw when a key or the button is
				// pressed.
				final String isNecessary = (String) msg.obj;
				AlertDialog.Builder builder = new AlertDialog.Builder( mContext );
				builder.setTitle( "空间不足" );
				builder.setMessage( "sd卡空间不足，请清理下空间" );
				builder.setCancelable( false );
				builder.setOnKeyListener( new DialogInterface.OnKeyListener()
				{

					@Override
					public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event )
					{

						// For a forced update any key press ends the process; otherwise returning
						// true consumes the key, so the back key cannot dismiss the dialog either.
						if ( isNecessary.equals( "1" ) )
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
						if ( isNecessary.equals( "1" ) )
						{
							System.exit( 0 );
						}
					}
				} );
				builder.show();
				break;
			case 7 :
				// Only the "old" and "new" keys are read; VersionTask also puts a "necessary" key
				// that this dialog ignores.
				final Map<String, String> map = (Map<String, String>) msg.obj;
				AlertDialog.Builder md5Dialog = new AlertDialog.Builder( mContext );
				md5Dialog.setTitle( "md5" );
				md5Dialog.setMessage( "后台配置的包的md5是:" + map.get( "old" ) + "\n文件的md5是：" + map.get( "new" ) );
				md5Dialog.setPositiveButton( "确定", new DialogInterface.OnClickListener()
				{

					@Override
					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
					}

				} );
				md5Dialog.show();
				break;
		}
	}
}
