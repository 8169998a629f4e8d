/*
 * Downloads the reply for a configured URL and parameters and parses its XML into a List of
 * SellStation with SellStationsParserHandler. The constructor calls super(context) directly, sets
 * only the URL and parameters, then calls addSignedData.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.SellStationsParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class SellStationsLoader extends BaseLoader {

	public SellStationsLoader(Context context, String requestUrl,
			List<NameValuePair> namePairs) {
		super(context);
		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		// 添加签名数据
		this.addSignedData();
	}

	@Override
	public Object myLoadInBackground() {
		List<SellStation> object = null;

		// Only IOException, ParserConfigurationException and SAXException are caught; unchecked
		// exceptions such as a ClassCastException from the cast below propagate out of the method
		// instead of returning null.
		try {
			String resultContent = this.getResultContentFromUrl();
			BaseParserHandler handler = new SellStationsParserHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser parser = spf.newSAXParser();
			StringReader read = new StringReader(resultContent);
			InputSource source = new InputSource(read);
			parser.parse(source, handler);
			// The element type is not checked at runtime, so a list holding other objects passes
			// here and fails only when an element is read as SellStation.
			object = (List<SellStation>) handler.getObjects();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		}
		return object;
	}

}
