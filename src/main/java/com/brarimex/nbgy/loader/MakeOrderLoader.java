/*
 * Downloads the reply for a configured URL and parameters and parses its XML into an Order with
 * MakeOrderParserHandler. The four-argument constructor keeps the NBPingYiApplication instance in
 * the app field, which is handed to the handler at parse time; the one-argument constructor leaves
 * app null. Fields are set before addSignedData is called. Exceptions are printed and the result
 * stays null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.MakeOrderParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class MakeOrderLoader extends BaseLoader {

	NBPingYiApplication app;

	public MakeOrderLoader(Context context) {
		super(context);
	}

	public MakeOrderLoader(Context context, String requestUrl, List<NameValuePair> namePairs, NBPingYiApplication app) {
		this(context);
		this.context = context;
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		
		this.app = app;
		// 添加签名数据
		this.addSignedData();
	}

	@Override
	protected Object myLoadInBackground() {
		Order object = null;
		String resultContent = "";
		try {
			resultContent = this.getResultContentFromUrl();
			// A fresh handler is built on each load and receives the app instance stored by the
			// constructor.
			BaseParserHandler handler = new MakeOrderParserHandler(app);
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser parser = spf.newSAXParser();
			StringReader read = new StringReader(resultContent);
			InputSource source = new InputSource(read);
			parser.parse(source, handler);
			object = (Order) handler.getObjects();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
