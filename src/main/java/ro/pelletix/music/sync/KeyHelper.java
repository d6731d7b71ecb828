/*
 * Downloads a key over an instrumented URL connection and parses an IV from a URL query parameter;
 * both static methods are independent and keep no state.
 */
package ro.pelletix.music.sync;

import android.net.Uri;

import com.newrelic.agent.android.instrumentation.HttpInstrumentation;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class KeyHelper {


	/**
	 * Method to get the decryption key.
	 * @param url
	 * @return byte[] - the key
	 * @throws Exception 
	 */
	public static byte[] getDRMDecryptionKey(String url) throws Exception{
		byte[] key = new byte[2048];
		int realsize = 0;
		URL keyUrl;
		try {
			keyUrl = new URL(url);
			URLConnection conn = HttpInstrumentation.openConnection(keyUrl.openConnection());
			InputStream in = conn.getInputStream();
			int read = 0;
			// Reads up to 128 bytes at a time at offset realsize, until read returns -1 at end of
			// stream.
			while((read = in.read(key, realsize, 128)) >= 0)
				realsize += read;
			// Only a response of exactly 16 bytes is accepted as a key.
			if(realsize != 16){
				throw new Exception(realsize + " Invalid DRM key url.");
			}
			in.close();
			byte[] realkey = new byte[realsize];
			for(int i=0;i<realsize;i++)
				realkey[i] = key[i];
			return realkey;
		} catch (MalformedURLException e) {
			throw new Exception("Invalid DRM key url.", e);
	       
	    } catch (IOException e) {
	    	throw new Exception("Technical error occured while executing the request.", e);
	    }

	}
	
	public static byte[] getIv(String url){
		final int IV_LENGTH = 16;
		byte[] iv = new byte[IV_LENGTH];
		
		// The "iv" query parameter holds the bytes as hex pairs, last byte first.
		String stringIv = Uri.parse(url).getQueryParameter("iv");
		if(stringIv != null){
			for(int i=0;i<IV_LENGTH;i++){
				// For i = 0 this takes characters 30-31 and for i = 15 characters 0-1, so the
				// parameter needs at least 32 hex digits or substring throws.
				iv[i] = (byte) Integer.parseInt(stringIv.substring( (IV_LENGTH-1-i)*2 , (IV_LENGTH-1-i)*2+2 ),16);
			}
		}
		
		// Without the parameter, the array is returned as allocated.
		return iv;
	}

}
