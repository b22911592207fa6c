/*
 * Finds and opens the game's resource pack files on Android. It picks a screen-resolution variant
 * and a texture-compression variant for the device, creates or clears the external-storage folders
 * that downloaded packs live in, decides whether any pack still needs downloading, and hands out
 * file descriptors for individual resources. Init must run first to store the context and, when
 * APK expansions are enabled, the main and patch expansion descriptions. SetUpAndCheckResolutions
 * then sets mResolution, which GetDataFolder builds into its cached path. The language checks, the
 * by-name descriptor cache and the descriptor-data export all go through GetAssetFileDescriptor,
 * which searches loose files, updatable resources, the expansion or OBB zip, and then APK assets.
 */
package com.welberex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.welberex.obb.OBBSupportHelper;
import com.welberex.obb.XAPKFile;
import com.welberex.obb.XAPKFileColl;
import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.pelrovia.zge.AssetsFileDescriptorData;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class PackFilesManager {
	private static final String LOG_TAG = "Pack Files Manager";
	
	/**
	 * Opened lazily by InitExpansionFile on the first lookup that reaches it. Once non-null it is
	 * reused for every later lookup.
	 */
	private ZipResourceFile mExpansionFile = null;
	private Context mContext = null;
	/**
	 * Cached on the first successful GetDataFolder call and never rebuilt afterwards.
	 */
	private String mDataFolder = null;
	private String mUpdatableResourcesDataFolder = null;
	/**
	 * Set by SetUpAndCheckResolutions as "WxH". IsNeedFile overwrites it with mUrlResolution
	 * whenever that is set.
	 */
	private String mResolution = null;
	/**
	 * Entry chosen from the URL resolutions list by platform index. When set, it takes precedence
	 * over mResolution for pack matching and GetDataResolution.
	 */
	private String mUrlResolution = null;
	private String mTexturesName = null;
	
	private int mPlatformType = 0; // Platform viewport (index in mResolutions)
	private Point[] mResolutions = null; // Platform viewport (width x height)
	private Point[] mResSize = null; // Platform resource size (width x height)
	private String mDisplayResolution = null;

	/**
	 * Cache used by GetAssetFileDescriptorByName. The descriptors it holds stay open and are
	 * handed to every caller that asks for the same name.
	 */
	private Map<String, AssetFileDescriptor> mAssetsFileDescriptors = new HashMap<String, AssetFileDescriptor>();
	/**
	 * Stays null until the first lookup reaches the raw-asset fallback. From then on it holds the
	 * answer for whichever asset folder that first call listed.
	 */
	public Boolean mIsRawDataIncluded = null;
	
	private static final int DEFAULT_TEXTURE = 0;
	private static final int ETC_TEXTURE = 1;
	private static final int PVRTC_TEXTURE = 2;
	private static final int ATC_TEXTURE = 3;
	private static final int DXT_TEXTURE = 4;
	/**
	 * Only types above ETC index into this array, at type minus one: PVRTC 2 gives "pvr" and DXT 4
	 * gives "dxt". DEFAULT and ETC both use index 0, "uni".
	 */
	private static String[] TEXTURE_NAME = new String[]{"uni", "pvr", "atc", "dxt"};
	
	private int mTexturesType = ETC_TEXTURE;
	
	/**
	 * Maps each GL extension name to its texture type. GetTextureCompressionType looks up every
	 * extension token in this map.
	 */
	private static final Map<String, Integer> textureCompressionTypes = new HashMap<String, Integer>();
	
	static {
		textureCompressionTypes.put("GL_OES_compressed_ETC1_RGB8_texture", ETC_TEXTURE);
		textureCompressionTypes.put("GL_IMG_texture_compression_pvrtc", PVRTC_TEXTURE);
		textureCompressionTypes.put("GL_AMD_compressed_ATC_texture", ATC_TEXTURE);
		textureCompressionTypes.put("GL_EXT_texture_compression_s3tc", DXT_TEXTURE);
	}
	
	/**
	 * Builds the main and patch expansion descriptions from the app metadata. A missing version
	 * code falls back to the app's versionCode, which stays 0 if the package lookup fails. A
	 * missing size becomes -1.
	 */
	static XAPKFile[] GetXApkFiles(Context context) {
	    int iAppVersionCode = 0;
		try {
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    iAppVersionCode = pinfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(LOG_TAG, "Failed to get PackageInfo");
			e.printStackTrace();
		}
	    
	    Bundle data = MainActivity.GetAppMetadata(context);
	    if (data == null) {
	    	Log.e(LOG_TAG, "Failed to get PackageInfo: Metadata is null");
	    }
	    
	    XAPKFile[] xAPKS = {
                        new XAPKFile(
                                true, // true signifies a main file
                                data.getInt("EXPANSION_VERSION_CODE_MAIN", iAppVersionCode), // the version code of the file
                                data.getInt("EXPANSION_SIZE_MAIN", -1) // the size in bytes of the file
                        ),
                        new XAPKFile(
                                false, // false signifies a patch file
                                data.getInt("EXPANSION_VERSION_CODE_PATCH", iAppVersionCode), // the version code of the file
                                data.getInt("EXPANSION_SIZE_PATCH", -1) // the size in bytes of the file
                        )
                };
	    
	    return xAPKS;
	}
	
	private XAPKFileColl m_xAPKS;
	
	public PackFilesManager() {
	}

	/**
	 * Must precede every other call, since nearly all methods read mContext. m_xAPKS is created
	 * only when expansions are supported, and it is read only on those same branches.
	 */
	public void Init(Context context) {
	    mContext = context;
	    
	    if (SupportedFeaturesHelper.isApkExpansionsSupported()) {
	    	m_xAPKS = new XAPKFileColl(GetXApkFiles(mContext));
	    }
	}
	
	public String GetResolution() {
		return mResolution;
	}
	
	/**
	 * Builds the external storage root, then "/android/data/", then the lower-cased package name.
	 * Both the version data folders and the updatable-resources folder sit under this path.
	 */
	private String GetAppDataSDFolder() {
		String path = Environment.getExternalStorageDirectory().getPath();
		path = path + "/android/data/" + mContext.getPackageName().toLowerCase();
	    
		return path;
	}
	
	/**
	 * Cached after the first call. The trailing slash lets callers append a bare file name.
	 */
	public String GetDataSDFolderForUpdatableResources() {
		if (mUpdatableResourcesDataFolder == null)
			mUpdatableResourcesDataFolder = GetAppDataSDFolder() + "/updatable_resources/";
	    
		return mUpdatableResourcesDataFolder;
	}
	
	public String GetTextureName() {
		return mTexturesName;
	}
	
	/**
	 * The result embeds mResolution and is cached, so SetUpAndCheckResolutions must run before the
	 * first call. If the version name can't be read, it returns null and tries again on the next
	 * call.
	 */
	public String GetDataFolder() {
		// <external storage>/android/data/<package>/<version>/<app name>/data/<resolution>/
		if (mDataFolder != null)
	    	return mDataFolder;
		
		Resources res = mContext.getResources();
		
	    try {
	        PackageInfo pinfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);        
	        String ver = pinfo.versionName;
	        mDataFolder = GetAppDataSDFolder() + "/" + ver + "/" + res.getString(R.string.app_name) + "/data/" + mResolution + "/";
	    } catch (PackageManager.NameNotFoundException e) {
	        e.printStackTrace();
	    }


	    return mDataFolder;
	}
	
	/**
	 * Creates the full versioned data path with mkdirs, and only logs if the folder still does not
	 * exist afterwards.
	 */
	private void InitDataDirectory() {
		String sdcardpath;
	    sdcardpath = GetDataFolder();
		Log.w("Test", "sdcardpath : " + sdcardpath);

		File dir = new File(sdcardpath); 
		dir.mkdirs();
		if (!dir.exists())
			Log.w("Test", "ERROR : Resources directory not created!");
	}
	
	private void InitDataDirectoryForUpdatableResources() {
		String sdcardpath = GetDataSDFolderForUpdatableResources();
	    Log.w("Test", "sdcardpath for updatable resources: " + sdcardpath);
	    File dir = new File(sdcardpath); 
	    dir.mkdirs();
	}
	
	/**
	 * Accepts only "a.b" where both parts are canonical integers. "1.10" passes, but "1.01" fails
	 * because it re-renders as "1.1". A non-numeric part, as in ".nomedia", fails too.
	 */
	private boolean ValidateVersionPair(String pair) {
		boolean result = false;
		
		// "1.2" splits into two parts and can pass. "1.2.3" splits into three, so it is kept by
		// CleanUpDataDirectory.
		String[] numbers = pair.split("\\.");
		if (numbers.length == 2) {
			try {
				int major = Integer.parseInt(numbers[0]);
				int minor = Integer.parseInt(numbers[1]);
				if (pair.equals(major + "." + minor)) {
					result = true;
				}
			} catch (NumberFormatException e) {
				result = false;
			}
		}
		
		return result;
	}
	
    private void DeleteDirectoryRecursive(File fileOrDirectory) {
    	Log.v("engine", "Clearing directories" + fileOrDirectory.getAbsolutePath());
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
            	DeleteDirectoryRecursive(child);
            }
        }

        fileOrDirectory.delete();
    }
	
	/**
	 * Deletes every child of the app folder whose name is a two-part version such as "1.4". Those
	 * folders are where GetDataFolder keeps per-version downloads when expansions are off.
	 */
	public void CleanUpDataDirectory() {
		File dir = new File(GetAppDataSDFolder());
		if (!dir.exists()) {
			return;
		}
		
		File[] files = dir.listFiles();
		for (File f : files) {
			String nameOfDir = f.getName();
			if (ValidateVersionPair(nameOfDir)) {
				DeleteDirectoryRecursive(f);
			}
		}
	}
	
	/**
	 * With expansions, packs come from the expansion files, so old version folders are removed
	 * instead of a new one being created. The updatable-resources folder is handled separately in
	 * either case.
	 */
	public void PrepareDataDirectory() {
		if (!SupportedFeaturesHelper.isApkExpansionsSupported()) {
			InitDataDirectory();
		}
		else {
			CleanUpDataDirectory();
		}
		
		if (SupportedFeaturesHelper.isResourcesUpdatable()) {
			InitDataDirectoryForUpdatableResources();
		}
	}
	
	/**
	 * Stops at the first URL that still needs a file. An empty array returns false.
	 */
	public boolean CheckIfNeedToDownloadAnyPackFile(String[] urls) {
		boolean needToDownload = false;

		for (int i=0; i<urls.length; i++) {
			String file = urls[i];
			needToDownload = IsNeedFile(file);
			if (needToDownload) {
		 		break;
			}
		}
		
		return needToDownload;
	}
	
	public String GetDestinationFileName(String resFileName) {
	  return GetDataFolder() + resFileName;
	}
	
	public String GetDestinationFilePathForUpdatableResources(String resFileName) {
		return GetDataSDFolderForUpdatableResources() + resFileName;
	}

	/**
	 * "data.afgpack" gives "data". ".nomedia" (dot at index 0) and "file." (nothing after the dot)
	 * both give "", as does a name with no dot.
	 */
	public String GetFileNameWithoutExtension(String fileName) {
		int dotIndex = fileName.lastIndexOf('.');
		if (dotIndex > 0 && dotIndex <= fileName.length() - 2)
			return fileName.substring(0, dotIndex);
		else 
			return "";
	}

	/**
	 * Takes the text after the last dot, so "a.b.afgpack" gives "afgpack" and "file." gives "".
	 */
	public final String GetFileExtension(String fileName) {
		int dotPlace = fileName.lastIndexOf('.');
		if(dotPlace >= 0)
			return fileName.substring(dotPlace+1);
		else
			return "";
	}
	
	public String GetDataResolution() {
		if (mUrlResolution != null) {
			return mUrlResolution;
		}
		return mResolution;
	}

	public String GetTexturesName() {
		return mTexturesName;
	}
	
	/**
	 * Example: an ATC-capable device gets type 3, and TEXTURE_NAME[2] makes the name "atc".
	 */
	public void SetUpGLExtensionsString(String extensions) {
		mTexturesType = GetTextureCompressionType(extensions);
		mTexturesName = (mTexturesType <= ETC_TEXTURE) ? TEXTURE_NAME[DEFAULT_TEXTURE] : 
			TEXTURE_NAME[mTexturesType-1];
	    Log.w("Test", "--------- setup textures for activity tcType:" + mTexturesType + " tcName:" + mTexturesName);
	}

	/**
	 * Any ETC1 match is recorded but the scan continues. The first token mapped to a type above
	 * ETC ends the scan. So "ETC1 ATC" gives 3, while "PVRTC ATC" gives 2, because PVRTC comes
	 * first.
	 */
	public int GetTextureCompressionType(String extensions) {
		
		String[] slices = extensions.split(" ");
		
		int tcType = DEFAULT_TEXTURE;
	    for (int i=0; i<slices.length; i++) {
	    	Log.w("GL", "................GL_EXTENSION: <" + slices[i] + ">");
	    	Integer val = textureCompressionTypes.get(slices[i]);
        	if (val != null) {
        		tcType = val;
        		if (tcType > ETC_TEXTURE)
        			break;
        	}
        }
	    
	    Log.w("GL", "................TEXTURE COMPRESSION: " + tcType);
	    
	    return tcType;
	}
	
	/**
	 * Only URLs whose path holds "/<resolution>/" or "dataAudio" are considered, and they are
	 * checked by their last path segment in the data folder. A missing file is needed unless it is
	 * a dotted-name afgpack for another language. For example, with curLang "en",
	 * "localization.de.afgpack" is skipped, while "localization.en.afgpack" and "main.afgpack" are
	 * needed. Any exception makes it return false.
	 */
	public boolean IsNeedFile(String fileName) {
		boolean needFile = false;

		try {
			String curLang = GetSupportedLanguage();
			
			if (mUrlResolution != null) {
				mResolution = mUrlResolution;
			}
			
			if(fileName.contains("/" + mResolution + "/") || fileName.contains("dataAudio"))
			{
				int slashIndex = fileName.lastIndexOf('/');
				String resName = fileName.substring(slashIndex + 1);
				String destinationFile = GetDestinationFileName(resName);
				File f = new File(destinationFile);
				if (!f.exists()) {
					String destFileName = f.getName();
					String fileNameNoExt = GetFileNameWithoutExtension(destFileName);
					if (fileNameNoExt.lastIndexOf(".") == -1 || GetFileExtension(destFileName).compareToIgnoreCase("afgpack") != 0 || fileNameNoExt.endsWith(curLang)) {
						Log.v("engine", "Need to download file " + destinationFile);
						needFile = true;
					}
				}
			}
		} catch (Exception e) {}

		return needFile;
	}
	 
	/**
	 * Tries language plus country first, then the language alone, then falls back to "en". For a
	 * pt_BR locale that means "ptbr", then "pt". Each try probes the pack files through
	 * IsLanguageSupported.
	 */
	public String GetSupportedLanguage() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		String country = locale.getCountry().toLowerCase(locale);
		String lang = locale.getLanguage().toLowerCase(locale);
		
		if (IsLanguageSupported(lang + country)) {
			lang = lang + country;
		} else if (!IsLanguageSupported(lang)) {
			lang = "en";
		}
		
		return lang;
	}

	/**
	 * With expansion or OBB packs, a language counts as supported only if
	 * "localization.<lang>.afgpack" can be opened. That descriptor is closed at once, and it never
	 * enters the by-name cache. Otherwise the language is matched as ".<lang>.afgpack" anywhere in
	 * the download URL list.
	 */
	public boolean IsLanguageSupported(String aLang) {
		boolean isSupported = true;
		
		if (SupportedFeaturesHelper.isApkExpansionsSupported() || SupportedFeaturesHelper.isOBBPacksSupported()) {
		    try {
	            AssetFileDescriptor afd = GetAssetFileDescriptor("localization." + aLang + ".afgpack", null);
	            if (afd != null)
	            	afd.close();
	            return (afd != null) ? true : false;
	        } catch (IOException e) {
	        	return false;
	        }
		} else {
			// "en" language included at the main pack file
			// so it is always supported
			if (aLang.compareToIgnoreCase("en") == 0) {
				return isSupported;
	        }
			
			String[] urls = ResValuesManager.getUrls(mContext, this);
			String localeFile = null;
			try {
				localeFile = "." + aLang + ".afgpack";
			} catch (Throwable e) {
				Log.e(LOG_TAG, e.getMessage());
				e.printStackTrace();
			}

			if (localeFile != null) {
				for (int i=0; i<urls.length; i++) {
					String file = urls[i];
					if (file.indexOf(localeFile) != -1) {
						return isSupported;
					}
				}
			}
			
			return false;
		}
	}
	
	/**
	 * Unlike GetSupportedLanguage, this returns the raw locale language without probing packs. It
	 * falls back to "en" only when the language is empty.
	 */
	public String GetActualLanguage() {
		Locale locale = mContext.getResources().getConfiguration().locale;
		String lang = locale.getLanguage();
		
		if (lang.length() <= 0) {
			lang = "en";
		}
		return lang;
	}

	/**
	 * Raw pack data bundled under the APK "Files" assets makes the data ready outright. Otherwise
	 * readiness depends on expansion delivery or on no listed URL still needing a download.
	 */
	public boolean IsDataReady() {
		boolean ready = true;
		
        boolean apk_contain_pack_files_as_assets = false;
        try {
        	apk_contain_pack_files_as_assets = GameResourcesHasher.IsRawDataIncludedInProject(mContext.getAssets().list("Files"));
        } catch (IOException e) {
            e.printStackTrace();
        }
        
        if (!apk_contain_pack_files_as_assets) {
        	if (SupportedFeaturesHelper.isApkExpansionsSupported()) {
        		boolean delivered = OBBSupportHelper.IsExpansionFilesDelivered(mContext, m_xAPKS.GetXApksArray());
        		if (!delivered) {
        			ready = false;
        		}
        	} else {
        		String[] urls = ResValuesManager.getUrls(mContext, this);
        		if (CheckIfNeedToDownloadAnyPackFile(urls)) {
        			ready = false;
        		}
            }
        }
		
		return ready;
	}
	
    private final ParcelFileDescriptor GetParcelFilDescriptor(File file, int mode) throws IOException
    {
        return ParcelFileDescriptor.open(file, mode);
    }
	
    /**
     * Expansion mode opens the main and patch files by their version codes. OBB mode opens
     * "main.obb" from the versioned data folder.
     */
    private final void InitExpansionFile() throws IOException {
    	if (mExpansionFile == null) {
            // open the APK expansion files or the downloaded OBB pack as a zip resource file
	    	if (SupportedFeaturesHelper.isApkExpansionsSupported()) {
	    		mExpansionFile = APKExpansionSupport.getAPKExpansionZipFile(mContext, m_xAPKS.GetXApk(true).mFileVersion,
	    				m_xAPKS.GetXApk(false).mFileVersion);
	    	}
	    	else if (SupportedFeaturesHelper.isOBBPacksSupported()) {
	    		String[] expFiles = new String[1];
	    		expFiles[0] = GetDestinationFileName("main.obb");
	    		mExpansionFile = APKExpansionSupport.getResourceZipFile(expFiles);
	    	}
        }
    }
    
	/**
	 * Each step returns or falls through only when the previous source lacks a readable file. A
	 * plain file gets a descriptor spanning offset 0 to its full length. If no source matches, the
	 * result is null, except that a missing raw asset makes openFd throw.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptor(String fileName, String resolution) throws IOException {
		// Lookup order: data folder, absolute path, updatable resources,
		// expansion/OBB file, raw assets in the APK
	
		AssetFileDescriptor afd = null;
		
        String fileSDCardPath = GetDestinationFileName(fileName);
        
        Log.v("pack man", "folder " + fileSDCardPath);
        
        File file = new File(fileSDCardPath);
        
        Log.v("pack man", "folder " + file.exists() + "read " + file.canRead());
        if (file.exists() && file.canRead()) {
            afd = new AssetFileDescriptor(GetParcelFilDescriptor(file, ParcelFileDescriptor.MODE_READ_ONLY), 0, file.length());
        } else {
            // fileName could be an absolute path
            File fileNow = new File(fileName);
            
            Log.v("pack man", "folder " + fileNow.exists() + "read " + fileNow.canRead());
            
            if (fileNow.exists() && fileNow.canRead()) {
                afd = new AssetFileDescriptor(GetParcelFilDescriptor(fileNow, ParcelFileDescriptor.MODE_READ_ONLY), 0, fileNow.length());
            } else {
            
            	if (SupportedFeaturesHelper.isResourcesUpdatable()) {
            		String fileSDCardPathForUpdatableResource = GetDestinationFilePathForUpdatableResources(fileName);
            		File fileUpdatableResource = new File(fileSDCardPathForUpdatableResource);
            		if (fileUpdatableResource.exists() && fileUpdatableResource.canRead()) {
                        afd = new AssetFileDescriptor(GetParcelFilDescriptor(fileUpdatableResource, ParcelFileDescriptor.MODE_READ_ONLY), 0, fileUpdatableResource.length());
                        return afd;
            		}
            	}
            	
               InitExpansionFile();
		
               if (mExpansionFile != null) {
                   // Removes the updatable-resources folder prefix from an absolute path, so it
                   // becomes the relative entry name the zip is indexed by.
                   if (fileName.contains(GetDataSDFolderForUpdatableResources())) {
                	   fileName = fileName.replace(GetDataSDFolderForUpdatableResources(), "");
                   }
                   
                   afd = mExpansionFile.getAssetFileDescriptor(fileName);
				
                   if (afd != null) {
                       return afd;
                   }
               }
               
               String folder = null;
	        
               // For example, resolution "1280x800" searches "Files/1280x800". Every call through
               // the by-name helpers passes null and uses "Files".
               if (resolution != null) {
                  folder = "Files/" + resolution;
               } else {
                  folder = "Files";
               }

               if (mIsRawDataIncluded == null) {
                   mIsRawDataIncluded = GameResourcesHasher.IsRawDataIncludedInProject(
                           mContext.getAssets().list(folder));
               }
    	    
               if (mIsRawDataIncluded.booleanValue()) {
                  if (fileName.contains(GetDataSDFolderForUpdatableResources())) {
                	  fileName = fileName.replace(GetDataSDFolderForUpdatableResources(), "");
                  }
                  
                  afd = mContext.getAssets().openFd(folder + "/" + fileName);
               }
            }
		}

		return afd;
	}

	/**
	 * A null result is also stored under the name. Because get then returns null again, a failed
	 * name is retried on the next call rather than remembered as missing.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorByName(String filename, boolean show_exception) {
		AssetFileDescriptor afd = mAssetsFileDescriptors.get(filename);
		if (afd == null) {
			try {
				AssetFileDescriptor assets_fd = GetAssetFileDescriptor(filename, null);
				mAssetsFileDescriptors.put(filename, assets_fd);
				return assets_fd;
			} catch (IOException e) {
				if (show_exception) {
					Log.w(LOG_TAG, "GetAssetFileDescriptor exception---------------------- " + filename);
					e.printStackTrace();
				}
			} catch (NullPointerException e) {
				Log.e(LOG_TAG, "NullPointerException at GetAssetFileDescriptorByName " + filename + " : " + e.getMessage());
				e.printStackTrace();
			}
		} else {
			return afd;
		}
		return null;
	}

	/**
	 * Always opens a fresh descriptor and leaves the cached one alone, so the caller can close it
	 * independently.
	 */
	public final AssetFileDescriptor GetAssetFileDescriptorForClose(String filename) {
		try {
			return GetAssetFileDescriptor(filename, null);
		} catch (IOException e) {
			Log.w("gameview", "GetAssetFileDescriptor exception---------------------- " + filename);
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Copies out the raw descriptor with its start offset and length. The offset is 0 for loose
	 * files and points inside the archive for zip entries.
	 */
	public AssetsFileDescriptorData GetAssetsFileDescriptorData(String name) {
		AssetsFileDescriptorData data = null;

		AssetFileDescriptor assets_fd = GetAssetFileDescriptorByName(name, true);
		if (assets_fd != null) {
			data = new AssetsFileDescriptorData();
			data.FD = assets_fd.getFileDescriptor();
			data.Offset = assets_fd.getStartOffset();
			data.Length = assets_fd.getLength();
		}
        return data;
	}

	/**
	 * Linear search for platform among the available indices.
	 */
	boolean IsPlatformResourcesAvaible(int[] avaible_platform, int platform) {
		for (int i = 0; i < avaible_platform.length; i++) {
			if (avaible_platform[i] == platform) {
				return true;
			}
		}

		return false;
	}

	String GetDisplayResolutionString() {
		return this.mDisplayResolution;
	}

	/**
	 * The values come as flat width,height pairs. With n pairs, each array gets n+1 slots, leaving
	 * the last for the actual display. It returns false after showing a dialog that finishes the
	 * activity when the longer screen side is below the first entry's width.
	 */
	public boolean SetUpAndCheckResolutions(Activity activity) {
		int[] platform_res = ResValuesManager.getResolutions(mContext);
		int[] platform_res_size = ResValuesManager.getResourcesSize(mContext);
		int[] avaible_platform_resources = new int[platform_res.length / 2 + 1];

		mResolutions = new Point[platform_res.length / 2 + 1];
		mResSize = new Point[platform_res.length / 2 + 1];
		for (int i = 0; i < platform_res.length/2; ++i) {
			mResolutions[i] = new Point(platform_res[i * 2], platform_res[i * 2 + 1]);
			mResSize[i] = new Point(platform_res_size[i * 2], platform_res_size[i * 2 + 1]);
			// The spare last slot keeps the default 0, so the array only ever holds indices 0
			// through n-1.
			avaible_platform_resources[i] = i;
		}

		// Check screen resolution, search resource viewport for screen resolution:
		WindowManager wm =  activity.getWindowManager();
		Display display = wm.getDefaultDisplay();
		// w is the longer side and h the shorter. A portrait orientation swaps them so that w
		// becomes the width.
		Integer w = Math.max(display.getWidth(), display.getHeight());
		if (w >= mResolutions[0].x) {
			Integer h = Math.min(display.getWidth(), display.getHeight());
			if (activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				Integer tmp = w;
				w = h;
				h = tmp;
			}

			StringBuilder sb = new StringBuilder();
			sb.append(w.toString()).append('x').append(h.toString());
			mDisplayResolution = sb.toString();

			mPlatformType = -1;
			for (int i = 0; i < mResolutions.length - 1; i++) {
				if (w == mResolutions[i].x && h == mResolutions[i].y) {
					mPlatformType = i;
					break;
				}
			}

			// No exact match: the real display size goes into the spare slot, borrowing the
			// previous entry's resource size. For example, entries 1024x768 and 1280x800 with a
			// 1920x1200 screen fill slot 2.
			if (mPlatformType == -1) {
				mPlatformType = mResolutions.length - 1;
				mResolutions[mPlatformType] = new Point(w, h);
				mResSize[mPlatformType] = new Point(mResSize[mPlatformType - 1].x, mResSize[mPlatformType - 1].y);
			}

			// Check resourcesViewports, search resourcesViewports for current resolution:
			if (avaible_platform_resources.length != 0) {
				// Walks down to the nearest available index. In the 1920x1200 example, index 2 is
				// absent, so the platform type becomes 1 and mResolution becomes "1280x800".
				for (int i = mPlatformType; i >= 0; --i) {
					if (IsPlatformResourcesAvaible(avaible_platform_resources, i)) {
						mPlatformType = i;
						break;
					}
				}
			} else {
				mPlatformType = 0;
			}

			String[] urlsResolution = ResValuesManager.getUrlsResolutions(mContext);
			
			if (urlsResolution != null) {
				// An index past the end of the URL resolution list is clamped to its last entry.
				mUrlResolution = (mPlatformType < urlsResolution.length) ? urlsResolution[mPlatformType] : urlsResolution[urlsResolution.length-1];
			}

			mResolution = mResolutions[mPlatformType].x + "x" + mResolutions[mPlatformType].y;
			Log.w("PackFilesManager", "Platform type=" + mPlatformType + " width=" + mResolutions[mPlatformType].x + " height=" + mResolutions[mPlatformType].y);

			return true;
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setMessage(mContext.getString(R.string.wrong_resolution_message)).setCancelable(false)
					.setPositiveButton(mContext.getString(R.string.wrong_resolution_button), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							activity.finish();
						}
					});
			AlertDialog alert = builder.create();
			alert.show();

			return false;
		}
	}
	
	public int GetTexturesType() {
		return mTexturesType;
	}
	
	public int GetPlatformType() {
		return mPlatformType;
	}

	Point GetPlatformResourceSize() {
		return mResSize[mPlatformType];
	}
}
