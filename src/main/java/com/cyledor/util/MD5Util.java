/*
 * Computes the MD5 of a file by streaming its bytes through a MessageDigest in 8192-byte chunks,
 * so a large file is never held in memory whole.
 */
package com.cyledor.util;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5Util
{
	/**
	 * 文件的md5，小写十六进制
	 */
	public static String getMd5( String path ) throws IOException
	{
		MessageDigest digest;
		try
		{
			digest = MessageDigest.getInstance( "MD5" );
		}
		catch ( NoSuchAlgorithmException e )
		{
			// A missing MD5 provider is rethrown as IOException, so callers handle only one
			// checked exception type.
			throw new IOException( e );
		}
		InputStream is = new FileInputStream( path );
		try
		{
			byte[] buffer = new byte[8192];
			int read;
			while ( ( read = is.read( buffer ) ) != -1 )
			{
				digest.update( buffer, 0, read );
			}
		}
		finally
		{
			// The stream is closed even when a read fails; that read error then propagates and no
			// digest is returned.
			is.close();
		}
		StringBuilder sb = new StringBuilder();
		for ( byte b : digest.digest() )
		{
			// Masking with 0xff maps the signed byte to 0..255, so -1 prints as "ff"; %02x pads 5
			// to "05", giving 32 characters in all.
			sb.append( String.format( "%02x", b & 0xff ) );
		}
		return sb.toString();
	}
}
