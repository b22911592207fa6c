/*
 * Converts between strings and zlib-deflated bytes at the default compression level, copying
 * through a 1024-byte buffer into a growing output. Both directions release native zlib memory
 * with end() in a finally block.
 */
package com.net.http.request;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

/**
 * Deflates UTF-8 text to bytes (zlib format) and inflates it back.
 */
public final class Compressor {

	public static byte[] compress(String text) throws UnsupportedEncodingException {
		Deflater deflater = new Deflater();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			deflater.setInput(text.getBytes("UTF-8"));
			deflater.finish();
			// finish was called first, so deflate keeps producing output until finished turns
			// true, however many 1024-byte rounds that takes.
			while (!deflater.finished()) {
				int count = deflater.deflate(buffer);
				out.write(buffer, 0, count);
			}
		} finally {
			deflater.end();
		}
		return out.toByteArray();
	}

	/**
	 * Data that ends before the deflated stream does (an empty array too) throws
	 * DataFormatException.
	 */
	public static String decompress(byte[] data) throws UnsupportedEncodingException,
			DataFormatException {
		Inflater inflater = new Inflater();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		try {
			inflater.setInput(data);
			while (!inflater.finished()) {
				int count = inflater.inflate(buffer);
				// Without this check, truncated input would make inflate return 0 on every pass
				// and the loop would never end.
				if (count == 0 && (inflater.needsInput() || inflater.needsDictionary())) {
					throw new DataFormatException("incomplete deflated data");
				}
				out.write(buffer, 0, count);
			}
		} finally {
			inflater.end();
		}
		return new String(out.toByteArray(), "UTF-8");
	}
}
