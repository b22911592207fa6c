/*
 * Reports whether any given name starts with "data"; a null array, or a null entry before a match,
 * yields false.
 */
package com.welberex;

public class GameResourcesHasher
{
	public static Boolean IsRawDataIncludedInProject(String[] names)
	{
		try
		{
			for(int i=0;i<names.length;++i)
			{
				if(names[i].startsWith("data"))
				{
					return true;
				}
			}
		}
		catch( Exception e )
		{
			return false;
		}
		return false;
	}
}
