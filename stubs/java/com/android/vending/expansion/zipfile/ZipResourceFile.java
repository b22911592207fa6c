// Stand-in for the Google Play expansion-file zip reader: reads the central directory of each zip
// file given (later files override earlier entries) and gives an AssetFileDescriptor at the data
// of a stored (uncompressed) entry.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipResourceFile
{
	private static final int EOCD_SIGNATURE = 0x06054b50;
	private static final int CENTRAL_SIGNATURE = 0x02014b50;
	private static final int LOCAL_SIGNATURE = 0x04034b50;
	private static final int EOCD_SIZE = 22;
	private static final int MAX_COMMENT = 0xffff;

	private static final class Entry
	{
		File mFile;
		long mOffset;
		long mLength;
		boolean mStored;
	}

	private final HashMap<String, Entry> mEntries = new HashMap<String, Entry>();

	/**
	 * Package-private and empty, unlike the library's public constructor, which opens the named
	 * zip file.
	 */
	ZipResourceFile()
	{
	}

	void addPatchFile(File file) throws IOException
	{
		RandomAccessFile raf = new RandomAccessFile(file, "r");
		try {
			// find the end-of-central-directory record, after which only a comment may follow
			long fileLength = raf.length();
			int tailLength = (int) Math.min(fileLength, EOCD_SIZE + MAX_COMMENT);
			ByteBuffer tail = read(raf, fileLength - tailLength, tailLength);
			int eocd = -1;
			for (int i = tailLength - EOCD_SIZE; i >= 0; i--) {
				if (tail.getInt(i) == EOCD_SIGNATURE) {
					eocd = i;
					break;
				}
			}
			if (eocd < 0) {
				throw new IOException("not a zip file: " + file);
			}
			int count = tail.getShort(eocd + ZipFile.ENDTOT) & 0xffff;
			long cdSize = tail.getInt(eocd + ZipFile.ENDSIZ) & 0xffffffffL;
			long cdOffset = tail.getInt(eocd + ZipFile.ENDOFF) & 0xffffffffL;

			ByteBuffer cd = read(raf, cdOffset, (int) cdSize);
			int pos = 0;
			for (int i = 0; i < count; i++) {
				if (cd.getInt(pos) != CENTRAL_SIGNATURE) {
					throw new IOException("bad central directory in " + file);
				}
				int method = cd.getShort(pos + ZipFile.CENHOW) & 0xffff;
				long compressedSize = cd.getInt(pos + ZipFile.CENSIZ) & 0xffffffffL;
				int nameLength = cd.getShort(pos + ZipFile.CENNAM) & 0xffff;
				int extraLength = cd.getShort(pos + ZipFile.CENEXT) & 0xffff;
				int commentLength = cd.getShort(pos + ZipFile.CENCOM) & 0xffff;
				long localOffset = cd.getInt(pos + ZipFile.CENOFF) & 0xffffffffL;
				byte[] name = new byte[nameLength];
				cd.position(pos + ZipFile.CENHDR);
				cd.get(name);

				// the data starts after the local header, whose name and extra field lengths may
				// differ from the central directory's
				ByteBuffer local = read(raf, localOffset, ZipFile.LOCHDR);
				if (local.getInt(0) != LOCAL_SIGNATURE) {
					throw new IOException("bad local header in " + file);
				}
				Entry entry = new Entry();
				entry.mFile = file;
				entry.mOffset = localOffset + ZipFile.LOCHDR + (local.getShort(ZipFile.LOCNAM) & 0xffff) + (local.getShort(ZipFile.LOCEXT) & 0xffff);
				entry.mLength = compressedSize;
				entry.mStored = method == ZipEntry.STORED;
				mEntries.put(new String(name, Charset.forName("UTF-8")), entry);

				pos += ZipFile.CENHDR + nameLength + extraLength + commentLength;
			}
		} finally {
			raf.close();
		}
	}

	private static ByteBuffer read(RandomAccessFile raf, long offset, int length) throws IOException
	{
		byte[] bytes = new byte[length];
		raf.seek(offset);
		raf.readFully(bytes);
		return ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
	}

	/** A descriptor over the entry's bytes, or null if there is no such entry or it is compressed. */
	public AssetFileDescriptor getAssetFileDescriptor(String assetPath)
	{
		Entry entry = mEntries.get(assetPath);
		if (entry == null || !entry.mStored) {
			return null;
		}
		try {
			ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
			return new AssetFileDescriptor(pfd, entry.mOffset, entry.mLength);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
