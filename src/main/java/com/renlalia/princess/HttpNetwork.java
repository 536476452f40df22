/*
 * Sends one form-encoded POST on the calling thread and logs the server's status code. An
 * IOException is logged rather than thrown, so callers get no sign of failure.
 */
package com.renlalia.princess;

import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpNetwork
{
	// Posts params, already form-encoded, to url.
	public static void httpPostConnect(String url, StringBuilder params) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			// The body is written as UTF-8 bytes and nothing is escaped here, so params must
			// already be URL-encoded.
			out.write(params.toString().getBytes("UTF-8"));
			out.close();
			// Reading the response code completes the request and waits for the server's reply;
			// the response body is never read.
			Log.i("HttpNetwork", url + " " + connection.getResponseCode());
			connection.disconnect();
		} catch (IOException e) {
			Log.e("HttpNetwork", url, e);
		}
	}
}
