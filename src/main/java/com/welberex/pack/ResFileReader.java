/*
 * Reads a resource pack sequentially and copies one named resource's bytes into an output file.
 * Numbers are 4-byte little-endian values, strings are a length followed by one byte per char, and
 * lists are a count followed by their items. m_iTotalReadBytes tracks how far the stream has
 * advanced, so the reader can skip to a resource's absolute offset; every read must therefore go
 * through these helpers in file order. ExtructResource closes the input, so a reader can extract
 * only one resource.
 */
package com.welberex.pack;

import android.util.Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

public class ResFileReader {
    /**
     * One entry of the header table, read as five ints in field order; m_iPointer is an absolute
     * offset compared with m_iTotalReadBytes.
     */
    class sResourceFileHeader
    {
        int m_iPointer;        // a pointer in the file
        int m_iSize;  // The size of the resource data
        int m_iType;
        int m_iName; // index into the list of resource names
        int m_iArcMethod;
    }

    private BufferedInputStream m_in = null;
    /**
     * Byte count from the start of the stream; it must match the stream position for the skip step
     * to land on the data.
     */
    private int m_iTotalReadBytes = 0;


public ResFileReader(File file) {
    super();
    try {
        m_in = new BufferedInputStream(new FileInputStream(file));
    } catch (FileNotFoundException e) {
        e.printStackTrace();
    }
}
public ResFileReader(FileInputStream fInStream) throws FileNotFoundException
{	
    m_in = new BufferedInputStream(fInStream);
}

/**
 * Assembles four bytes, least significant first. Example: bytes 16, 2, 0, 0 give 16 + 2*256 = 528;
 * the result lies in 0 to 4294967295.
 */
private long ReadSize() throws IOException	
{
    byte[] bytes = new byte[4];
    int[] unsignedBytes = new int[4];
    m_iTotalReadBytes += m_in.read(bytes);

    long iSize = 0;
    for (int lc = 0; lc < 4; ++lc)
    {
        unsignedBytes[lc] = bytes[lc];
        // Java bytes are signed, so -1 is lifted to 255 before shifting.
        if(bytes[lc] < 0)
        	unsignedBytes[lc] += 256;
        long shifted = (long)unsignedBytes[lc];
        shifted = shifted << (lc * 8); 
        iSize += shifted;
    }
    return iSize;
}

/**
 * Each byte becomes one char directly, so only single-byte character values read back as written.
 */
private String ReadString() throws IOException		
{
    String out = new String();
    long iSize = ReadSize();
    byte[] szBuf = new byte[(int) iSize];
    m_iTotalReadBytes += m_in.read(szBuf);
    for (int lc = 0; lc < iSize; ++lc)
        out += (char)(szBuf[lc]);
    return out;
}

private sResourceFileHeader ReadHeader() throws IOException		{
    sResourceFileHeader out = new sResourceFileHeader();
    out.m_iPointer  = ReadInt();
    out.m_iSize     = ReadInt();
    out.m_iType     = ReadInt();
    out.m_iName     = ReadInt();
    out.m_iArcMethod = ReadInt();
    return out;
}

private int ReadInt() throws IOException		{
    // Values of 2^31 and above wrap to negative ints.
    return (int)ReadSize();
}

private Vector<String> ReadStringVector() throws IOException
{
    Vector<String> out = new Vector<String>();
    long iSize = ReadSize();
    for (int lc = 0; lc < iSize; ++lc)
        out.add(ReadString());
    return out;
}

private Vector<sResourceFileHeader> ReadHeaderVector() throws IOException
{
    Vector<sResourceFileHeader> out = new Vector<sResourceFileHeader>();
    long iSize = ReadSize();
    for (int lc = 0; lc < iSize; ++lc)
        out.add(ReadHeader());
    return out;
}

/**
 * The file is read in this order: 4 magic bytes, pack name, version, OS and language restriction
 * lists, the name table, and the header table. Then the stream skips forward to the chosen
 * resource's data. Returns 1 once the whole resource is written, else 0.
 */
public int ExtructResource(String strResName, File outFile) 
{
	sResourceFileHeader header = null;
    Vector<String> aNames = new Vector<String>();
    Vector<sResourceFileHeader>  aHeaders = new Vector<sResourceFileHeader>();
    int iReadSize, iActualReadBytes, i, remainingSize;
    byte[] szFileOutBuffer;
    FileOutputStream outStream = null;
    boolean extracted = false;
    
    try
    {
        if(m_in == null)
        	throw new FileNotFoundException("the pack could not be opened");
        byte[] buffer = new byte[4];
		// The magic bytes are only logged, not checked.
		m_iTotalReadBytes += m_in.read(buffer);
        for (i = 0; i < 4; i ++)
            Log.w("test", "xxx: magic number " + i + " = " + buffer[i]);
        aNames = new Vector<String>();
        // The pack name, version and restriction lists are read only to advance the stream to the
        // name table.
        String strPackName = ReadString();
        int iVersion = ReadInt();
        Vector<String> aOSRestrictions = ReadStringVector();
        Vector<String> aLanguageRestriction = ReadStringVector();
        aNames = ReadStringVector();
        aHeaders = ReadHeaderVector();
        for(sResourceFileHeader h : aHeaders)
        {
        	// m_iName must index the name table; otherwise elementAt throws an unchecked exception
        	// that this catch does not handle, though finally still closes the input.
        	String strName = aNames.elementAt(h.m_iName);
        	if(strResName.compareToIgnoreCase(strName) == 0)
        	{
        		// With several matches that differ only in case, the last one wins.
        		header = h;
        	}
        }
        
        if(header == null)
        {
        	// Returning here still runs finally, closing the input.
        	return 0;
        }
        
        // Create the output stream	
		outFile.createNewFile();
		outStream = new FileOutputStream(outFile);
		
        iReadSize = 1024;
        remainingSize = header.m_iSize;
        // Skipping only moves forward, so the data must start after the tables already read.
        assert m_iTotalReadBytes <= header.m_iPointer;
        while(m_iTotalReadBytes != header.m_iPointer) // skip to start of data
            m_iTotalReadBytes += m_in.skip(header.m_iPointer - m_iTotalReadBytes);	
        szFileOutBuffer = new byte[iReadSize];
        iActualReadBytes = 0;
        // Copies in chunks until all bytes are written or the stream ends. Example: a 2500-byte
        // resource reads 1024, then 1024, then the buffer shrinks to 452 for the last read.
        while (remainingSize != 0 && iActualReadBytes != -1)
        {
        	if(iReadSize > remainingSize)
        	{
        		iReadSize = remainingSize;
        		szFileOutBuffer = new byte[iReadSize];
        	}
            iActualReadBytes = m_in.read(szFileOutBuffer);
            if (iActualReadBytes != -1)
            {
            	outStream.write(szFileOutBuffer, 0, iActualReadBytes);
            	outStream.flush();
                remainingSize -= iActualReadBytes;
            }
        }
        
        // A stream that ends early leaves remainingSize above zero, so the result is 0.
        extracted = (remainingSize == 0);
        
    }
    catch(IOException e)
    {
        e.printStackTrace();
    }
    finally
    { 
    	if(outStream != null)
    	{
    	    try {
    			outStream.close();
    		} catch (IOException e) {
    			e.printStackTrace();
    		}
    	}
    	// The input is closed on every path, including a missing resource.
    	if(m_in != null)
    	{
    	    try {
				m_in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
    	}
    }
    
    // A resource that could not be read whole leaves no partial file behind.
    if(!extracted && outStream != null)
    	outFile.delete();
    return extracted ? 1 : 0;
}

/**
 * Closes the input when ExtructResource is not called; closing again after it is allowed because
 * BufferedInputStream.close has no effect once closed.
 */
public void Close()
{
    if(m_in != null)
    {
        try {
            m_in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}


}
