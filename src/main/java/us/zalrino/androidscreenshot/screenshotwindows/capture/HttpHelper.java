/*
 * Posts URL-encoded form fields to a URL and returns the response body as a string, without ever
 * throwing to the caller. postForm builds an Apache HttpClient with 3000 ms connect and read
 * timeouts and hands it to executePost. executePost sends the request and retries exactly once if
 * the socket times out. Any other failure comes back as the string "err_connection:" followed by
 * the exception message. That includes a second timeout, a status rejected by the response
 * handler, and even a thrown Error.
 */
package us.zalrino.androidscreenshot.screenshotwindows.capture;

import android.util.Log;

import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class HttpHelper
{
	public static String postForm(List<NameValuePair> nameValuePairs,String url) {
		String result = "";
	    try
	    {
	    	// Create a new HttpClient and Post Header
	    	BasicHttpParams httpParameters = new BasicHttpParams();
	    	// Set the timeout in milliseconds until a connection is established.
	    	// The default value is zero, that means the timeout is not used. 
	    	int timeoutConnection = 3000;
	    	HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    	// Set the default socket timeout (SO_TIMEOUT) 
	    	// in milliseconds which is the timeout for waiting for data.
	    	int timeoutSocket = 3000;
	    	HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    	// A fresh client is built on every call, so these timeout settings apply to this
	    	// request only.
	    	DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
			// executePost catches everything itself, so the catch blocks here only see failures
			// from building the client.
			result = executePost(nameValuePairs,url,httpClient);
	    }
	    catch (Exception e)
	    {
	    	Log.e("getHttpResponse error", "getHttpResponse error 2: " + e.getMessage(), e);
	    	result = "err_connection:" + e.getMessage();
		}
	    catch (Error e)
	    {
	    	Log.e("getHttpResponse error", "getHttpResponse error 2: " + e.getMessage(), e);
	    	result = "err_connection:" + e.getMessage();
		}
	    return result;
	} 
	private static String executePost(List<NameValuePair> nameValuePairs,String url,HttpClient httpClient)
	{
		String result = "";
		try
		{
			try
			{
				BasicResponseHandler br = new BasicResponseHandler();
	    		HttpPost httppost = new HttpPost(url);
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    		// BasicResponseHandler returns the body as text for a success status and throws
	    		// for status 300 or higher. That exception lands in the outer catch below.
	    		result = httpClient.execute(httppost, br);
			}
			catch (SocketTimeoutException e)
			{
				Log.e("getHttpResponse error", "getHttpResponse error 1: " + e.getMessage(), e);
				// retry once after a short pause
				try
				{
					// The pause is 500 ms; an interrupt is swallowed and the retry goes ahead at
					// once.
					Thread.sleep(500);
				}
				catch (Exception e5)
				{
				}
				
				BasicResponseHandler br = new BasicResponseHandler();
	    		HttpPost httppost = new HttpPost(url);
	    		httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	    		// A second timeout is not retried: it escapes this catch block and is turned into
	    		// the error string by the outer handler.
	    		result = httpClient.execute(httppost, br);
			}
		}
	    catch (Exception e)
	    {
	    	Log.e("getHttpResponse error", "getHttpResponse error 2: " + e.getMessage(), e);
	    	result = "err_connection:" + e.getMessage();
		}
	    catch (Error e)
	    {
	    	Log.e("getHttpResponse error", "getHttpResponse error 2: " + e.getMessage(), e);
	    	result = "err_connection:" + e.getMessage();
		}
		return result;
	}
}
