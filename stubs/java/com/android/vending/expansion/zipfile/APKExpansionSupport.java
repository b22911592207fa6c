// Stand-in for the Google Play expansion-file zip support: opens the app's expansion files (or
// given zip files) as one ZipResourceFile.
package com.android.vending.expansion.zipfile;

import android.content.Context;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class APKExpansionSupport
{
	/** The main then the patch expansion file of the obb folder, those that exist; null if neither. */
	public static ZipResourceFile getAPKExpansionZipFile(Context ctx, int mainVersion, int patchVersion)
			throws IOException
	{
		ArrayList<String> files = new ArrayList<String>();
		if (mainVersion > 0) {
			files.add(Helpers.getSaveFilePath(ctx) + "/" + Helpers.getExpansionAPKFileName(ctx, true, mainVersion));
		}
		if (patchVersion > 0) {
			files.add(Helpers.getSaveFilePath(ctx) + "/" + Helpers.getExpansionAPKFileName(ctx, false, patchVersion));
		}
		return getResourceZipFile(files.toArray(new String[files.size()]));
	}

	/** The given zip files that exist, later ones overriding earlier entries; null if none exists. */
	public static ZipResourceFile getResourceZipFile(String[] expansionFiles) throws IOException
	{
		ZipResourceFile zip = null;
		for (String path : expansionFiles) {
			File file = new File(path);
			if (file.isFile()) {
				if (zip == null) {
					zip = new ZipResourceFile();
				}
				zip.addPatchFile(file);
			}
		}
		return zip;
	}
}
