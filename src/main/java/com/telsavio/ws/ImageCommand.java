/*
 * Downloads one image with an HTTP GET and decodes it into a Bitmap. Each execute() makes a new
 * client and shuts its connection manager down in finally, whatever happens. It returns true only
 * for a 200 response whose body decodes; any exception, including a failed decode, ends in false.
 */
package com.telsavio.ws;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class ImageCommand implements WSCommand {

	private String url;
	private Bitmap bitmapResult;	
	private String reason;

	@Override
	public void setParameter(String name, Object value) {
		// The name is ignored; the value's string form becomes the URL.
		url = value.toString();
	}

	@Override
	public boolean execute() {
		HttpClient httpclient = new DefaultHttpClient();

		HttpGet request = new HttpGet(url);

		try {
			HttpResponse httpResponse = httpclient.execute(request);
			int responseCode = httpResponse.getStatusLine().getStatusCode();
			// Kept for status(); if the request throws before a response arrives, the previous
			// reason phrase remains.
			reason = httpResponse.getStatusLine().getReasonPhrase();
			HttpEntity entity = httpResponse.getEntity();
			if (responseCode == HttpStatus.SC_OK && entity != null) {

				InputStream instream = entity.getContent();

				bitmapResult = BitmapFactory.decodeStream(instream);
				if (bitmapResult == null) {
					throw new RuntimeException("Error during image decoding");
				}
				instream.close();
				Log.d("==== imageurl >>>>>", url);
				return true;
			}
		} catch (Exception e) {
			// failures are reported through the return value
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return false;
	}

	@Override
	public boolean execute(String fromString) {
		return false;
	}

	@Override
	public String status() {
		return reason;
	}

	@Override
	public Object getResult(String name) {
		// The name is ignored; after a non-200 response this still returns the bitmap of an
		// earlier successful call.
		return bitmapResult;
	}

}
