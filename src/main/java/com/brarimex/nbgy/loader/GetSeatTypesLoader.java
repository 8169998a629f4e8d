/*
 * Downloads the reply for a configured URL and parameter list and parses its XML with
 * GetSeatTypeParserHandler, returning whatever the handler collected without casting it. The
 * request constructor fills the inherited URL and parameter fields, then calls addSignedData with
 * no argument. Any exception during download or parsing is printed and the method returns null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetSeatTypeParserHandler;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetSeatTypesLoader extends BaseLoader
{

    public GetSeatTypesLoader(Context context)
    {
        super(context);
    }

    public GetSeatTypesLoader(Context context, String requestUrl,
                          List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // 添加签名数据
        this.addSignedData();
    }

    @Override
    public Object myLoadInBackground()
    {
        Object object = null;
        try
        {
            String resultContent = this.getResultContentFromUrl();
            BaseParserHandler handler = new GetSeatTypeParserHandler();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            // With namespace awareness on, the handler's element callbacks receive namespace URIs
            // and local names rather than only qualified names.
            spf.setNamespaceAware(true);
            SAXParser parser = spf.newSAXParser();
            StringReader read = new StringReader(resultContent);
            InputSource source = new InputSource(read);
            parser.parse(source, handler);
            // No cast is applied here, so the caller has to check the runtime type of the returned
            // object.
            object = handler.getObjects();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return object;
    }

}
