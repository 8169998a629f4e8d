/*
 * Sends a UTF-8 form-encoded POST and returns the whole reply decoded as UTF-8. Any exception is
 * printed and turned into null. That includes an error status, because
 * HttpURLConnection.getInputStream throws for those.
 */
package com.brarimex.nbgy.unionpay.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 银联接口的表单POST
 */
public class UpmpHttpUtil {

	/**
	 * Posts the form body and returns the reply text, or null when the request fails.
	 */
	public static String post(String url, String body) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setConnectTimeout(30000);
			connection.setReadTimeout(30000);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int n;
			// read returns -1 only at end of stream, and each pass copies the n bytes just read
			// from the 4096-byte buffer.
			while ((n = in.read(buffer)) != -1) {
				reply.write(buffer, 0, n);
			}
			in.close();
			return reply.toString("UTF-8");
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// connection is still null if the URL is malformed or openConnection throws, hence the
			// check before disconnect.
			if (connection != null) {
				connection.disconnect();
			}
		}
	}
}
