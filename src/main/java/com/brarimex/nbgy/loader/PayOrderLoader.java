/*
 * Downloads the reply for a configured URL and parameters, logs it, and parses its XML with
 * PayOrderParerHandler into a PayOrderResult. The request constructor sets the context, URL and
 * parameter list and does not call addSignedData. Download, parse and cast failures are printed
 * and yield null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;
import android.util.Log;

import com.brarimex.nbgy.models.PayOrderResult;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.PayOrderParerHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class PayOrderLoader extends BaseLoader {

	public PayOrderLoader(Context context) {
		super(context);
	}

	public PayOrderLoader(Context context, String requestUrl, List<NameValuePair> namePairs) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
	}

	@Override
	protected Object myLoadInBackground() {
		PayOrderResult object = null;
		String resultContent = "";
		try {
			resultContent = this.getResultContentFromUrl();
			// The whole response body is written to the Android log at info level under the tag
			// "info" before parsing, so it appears even when parsing later fails.
			Log.i("info", resultContent);
			BaseParserHandler handler = new PayOrderParerHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser parser = spf.newSAXParser();
			StringReader read = new StringReader(resultContent);
			InputSource source = new InputSource(read);
			parser.parse(source, handler);
			object = (PayOrderResult) handler.getObjects();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
