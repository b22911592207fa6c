/*
 * Builds resource packs byte by byte and checks ResFileReader.ExtructResource, reading the pack
 * both from a FileInputStream and from a File. A match returns 1 and writes the resource's exact
 * bytes; names match without regard to case, and the last match wins. An unknown name, a missing
 * pack or cut-short data returns 0 and leaves no output file.
 */
package com.welberex.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;

/** The resource pack format read by ResFileReader (wallpapers inside dataWallpapers.afgpack). */
@RunWith(RobolectricTestRunner.class)
public class ResFileReaderTest {
	/**
	 * JUnit gives each test a fresh folder and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Writes the low 32 bits low byte first: 3 becomes 03 00 00 00.
	 */
	private static void le(ByteArrayOutputStream out, long value) {
		for (int i = 0; i < 4; i++)
			out.write((int) (value >> (8 * i)));
	}

	/**
	 * A length, then the characters; the length equals the byte count only for single-byte
	 * characters, and all names here are ASCII.
	 */
	private static void str(ByteArrayOutputStream out, String s) {
		le(out, s.length());
		out.write(s.getBytes(), 0, s.length());
	}

	/** A pack holding three resources: "small" (5 bytes), "big" (3000 bytes) and a second "SMALL" (4 bytes). */
	private File pack(byte[] small, byte[] big, byte[] small2) throws Exception {
		ByteArrayOutputStream head = new ByteArrayOutputStream();
		head.write(new byte[] { 'R', 'E', 'S', '1' });
		str(head, "wallpapers");
		le(head, 3); // version
		le(head, 1);
		str(head, "android"); // OS restrictions
		le(head, 0); // language restrictions
		le(head, 3);
		str(head, "small");
		str(head, "big");
		str(head, "SMALL");
		le(head, 3);
		// The header part is 74 bytes so far. Adding three 20-byte headers and 7 padding bytes
		// puts the data at 141. The padding means the reader has to use the offsets rather than
		// read on after the headers.
		int data = head.size() + 3 * 20 + 7; // 7 bytes of padding before the data
		// Offset, length and index for each resource: 141/5/0, 146/3000/1 and 3146/4/2.
		int[][] headers = { { data, small.length, 0 }, { data + small.length, big.length, 1 },
				{ data + small.length + big.length, small2.length, 2 } };
		for (int[] h : headers) {
			le(head, h[0]);
			le(head, h[1]);
			// The third and fifth ints of each header are written as 0.
			le(head, 0);
			le(head, h[2]);
			le(head, 0);
		}
		head.write(new byte[7]);
		head.write(small);
		head.write(big);
		head.write(small2);
		File file = tmp.newFile("dataWallpapers.afgpack");
		Files.write(file.toPath(), head.toByteArray());
		return file;
	}

	@Test
	public void extractsTheLastResourceOfTheNameWithItsExactBytes() throws Exception {
		byte[] small = { 1, 2, 3, 4, 5 }, small2 = { 9, 8, 7, 6 }, big = new byte[3000];
		for (int i = 0; i < big.length; i++)
			big[i] = (byte) (i * 7);
		File pack = pack(small, big, small2);

		File out = new File(tmp.getRoot(), "big.apk");
		// "BIG" finds "big", and 1 means success.
		assertEquals(1, new ResFileReader(new FileInputStream(pack)).ExtructResource("BIG", out));
		assertArrayEquals(big, Files.readAllBytes(out.toPath()));

		out = new File(tmp.getRoot(), "small.apk");
		new ResFileReader(pack).ExtructResource("small", out);
		// The File constructor reads the same pack as the stream above.
		assertArrayEquals(small2, Files.readAllBytes(out.toPath())); // names match without case; the last one wins

		out = new File(tmp.getRoot(), "none.apk");
		assertEquals(0, new ResFileReader(pack).ExtructResource("none", out));
		assertFalse(out.exists());

		// a missing pack, and a pack whose last resource's data is cut short: failure, and no file
		assertEquals(0, new ResFileReader(new File(tmp.getRoot(), "missing.afgpack")).ExtructResource("big", out));
		// Cutting 2 bytes leaves the last resource, small2, 2 bytes short of its header's length.
		Files.write(pack.toPath(), Arrays.copyOf(Files.readAllBytes(pack.toPath()), (int) pack.length() - 2));
		// out still points at none.apk, so the check below shows that the failed extraction left
		// no file.
		assertEquals(0, new ResFileReader(pack).ExtructResource("small", out));
		assertFalse(out.exists());
	}
}
