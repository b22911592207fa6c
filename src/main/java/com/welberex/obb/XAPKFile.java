package com.welberex.obb;

/**
 * One expected APK expansion file: main or patch, its version code and its size in bytes.
 */
public class XAPKFile {
    /**
     * False marks the patch file rather than the main one.
     */
    public final boolean mIsMain;
    public final int mFileVersion;
    public final long mFileSize;

    public XAPKFile(boolean isMain, int fileVersion, long fileSize) {
        mIsMain = isMain;
        mFileVersion = fileVersion;
        mFileSize = fileSize;
    }
}
