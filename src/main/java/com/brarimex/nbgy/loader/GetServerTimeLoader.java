/*
 * Returns the raw reply text for the configured URL and parameters without any XML parsing. The
 * constructor keeps the context in its own mcontext field and calls addSignedData with "UTF-8".
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import java.util.List;

import org.apache.http.NameValuePair;

public class GetServerTimeLoader extends BaseLoader {
	
	private Context mcontext;

	public GetServerTimeLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		super(context);
		this.mcontext = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		// 添加签名数据
		this.addSignedData("UTF-8");
	}

	@Override
	protected Object myLoadInBackground() {
		// Starts as an empty string, so a thrown exception returns "" rather than null.
		String object = "";
		try {
			object = this.getResultContentFromUrl();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
