/*
 * Holds a file descriptor with the offset and length of a region.
 */
package com.pelrovia.zge;

import java.io.FileDescriptor;

public class AssetsFileDescriptorData
{
	public FileDescriptor FD = null;
	public long Offset = 0;
	public long Length = 0;
	
	public AssetsFileDescriptorData() 
	{
	}
}
