/*
 * Downloads the reply for a configured URL and parameters and parses its XML into an Account with
 * GetDaysParserHandler. The constructor passes the context only to super, sets the URL and
 * parameters on inherited fields, and then calls addSignedData. The override narrows the return
 * type to Account so callers get a typed result; any exception, including a failed cast, is
 * printed and null is returned.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetDaysParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class UserCanSaleDaysLoader extends BaseLoader {

	public UserCanSaleDaysLoader(Context context, String requestUrl, List<NameValuePair> namePairs) {
		super(context);

		this.requestUrl = requestUrl;
		this.namePairs = namePairs;
		// 添加签名数据
		this.addSignedData();
	}

	@Override
	public Account myLoadInBackground() {
		Account object = null;

		try {
			String resultContent = this.getResultContentFromUrl();
			BaseParserHandler handler = new GetDaysParserHandler();
			SAXParserFactory spf = SAXParserFactory.newInstance();
			spf.setNamespaceAware(true);
			SAXParser parser = spf.newSAXParser();
			StringReader read = new StringReader(resultContent);
			InputSource source = new InputSource(read);
			parser.parse(source, handler);
			object = (Account) handler.getObjects();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return object;
	}

}
