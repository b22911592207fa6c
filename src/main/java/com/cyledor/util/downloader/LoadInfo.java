/*
 * Returned by Downloader.getDownloaderInfors; both values are fixed at construction, so seeing
 * later progress needs a new instance.
 */
package com.cyledor.util.downloader;

/**
 * 下载文件的大小和已下载的字节数
 */
public class LoadInfo
{
	private int fileSize;
	private int complete;

	public LoadInfo( int fileSize, int complete )
	{
		this.fileSize = fileSize;
		this.complete = complete;
	}

	public int getFileSize()
	{
		return fileSize;
	}

	public int getComplete()
	{
		return complete;
	}
}
