/*
 * Returns a key string built by joining, in order, the pieces of a "publicKeyPieces" string-array
 * resource. It falls back to the built-in constant when the context is null, when the resource is
 * absent, or when the pieces join to an empty string.
 */
package com.welberex;

import android.content.Context;
import android.util.Log;

public class PublicKeyExtractor {

    private final static String BASE64_PUBLIC_KEY = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAqFb8unUQfyGNIjQz4T4yeW4N7req84S1srcV6Jpkc7U4yueVNTKQ4R/3WOvk0zkXI+d+Ny5R9oCFOhJrHKs9t5smq96p0pXAuvENF1QYkA0tl7eYaoRluvK0VmfJGtPiq1n5L4zBrLlTPoGXwGAKzqm1NtkueZURCVW9u6+zfysqlqpsg9FQedtnQFkkpYO8v2gcWtZOs3i1a4/zIY88Uq3+258dWMaLOHD5ZTcaPFiSvpkZ85CUdfVhxzIMOJ4hLk+dfyIc+tRZQhHDj4rsjEMz+eGtmymC0ExMo1Q9BNUNPxIl+IsVjRoBcdIFloX1FRu15b1Hmm9USlB4xiF3SQIDAQAB";
	
	static public String getPublicKey(Context context)
	{ 
		//Get public key
		if(context != null)
		{
			// getIdentifier returns 0 when the app package has no array of this name, which is why
			// the next check compares against 0.
			int keyPiecesId = context.getResources().getIdentifier("publicKeyPieces", "array", context.getPackageName());
		
			if(keyPiecesId != 0)
			{
				String[] key_pieces = context.getResources().getStringArray(keyPiecesId);
				StringBuilder str_builder = new StringBuilder();
				for(String key_piece : key_pieces)
				{
					str_builder.append(key_piece);
				}
				
				String key_str = str_builder.toString();
				
				// An array with no pieces, or only empty ones, falls through to the default
				// without the warning below being logged.
				if(key_str.length() > 0)
				{
					return key_str;
				}
			}
			else
			{
				Log.w("PublicKeyExtractor", "Public key was not found, will use default");
			}
		}
		else
		{
			Log.w("PublicKeyExtractor", "Public key was not found, will use default");
		}
		
		return BASE64_PUBLIC_KEY;
	}
}
