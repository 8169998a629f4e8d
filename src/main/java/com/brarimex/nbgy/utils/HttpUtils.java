/*
 * Sends a URL-encoded form POST and returns the response body as a stream. Each call uses a fresh
 * DefaultHttpClient, with connection and read timeouts taken from CONNECTION_TIMEOUT.
 */
package com.brarimex.nbgy.utils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class HttpUtils {
	public static String TAG = "HttpUtils" ;
	/**
	 * This value is static and public, so changing it affects every later request.
	 */
	public static int CONNECTION_TIMEOUT = 60000;
	static HttpURLConnection connection;
	public InputStream postRequest(String url, List<NameValuePair> param)
			throws IOException {
		
		
		HttpClient httpClient = new DefaultHttpClient();
		// Only spaces are escaped, so "a b" becomes "a%20b" while other characters pass through
		// unchanged.
		url = url.replace(" ", "%20");
		HttpPost httpRequest = new HttpPost(url);
		HttpParams params = httpClient.getParams();
		// 60000 ms is 60 s, for connecting and for each wait while reading the response.
		HttpConnectionParams.setConnectionTimeout(params, CONNECTION_TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, CONNECTION_TIMEOUT);
	
		// 设置http版本
		params.setParameter("http.protocol.version",
				HttpVersion.HTTP_1_1);
		// 设置user agent
		params.setParameter("http.useragent", "Android");
		// 设置buffer
		params.setParameter("http.socket.receivebuffer", 6 * 1024);
		
		
		// Each name-value pair is form-encoded in UTF-8 as the request body.
		httpRequest.setEntity(new UrlEncodedFormEntity(param, "UTF-8"));

		HttpResponse httpResponse = httpClient.execute(httpRequest);

		HttpEntity entity = httpResponse.getEntity();
		// BufferedHttpEntity reads the whole body into memory, which keeps the returned stream
		// readable after the connection manager is shut down below.
		BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
		InputStream is = bufHttpEntity.getContent();
		httpClient.getConnectionManager().shutdown();
		
		return is;
	}
}
