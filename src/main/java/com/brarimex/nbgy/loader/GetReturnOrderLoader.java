/*
 * Downloads the reply for a configured URL and parameter list and turns it into a String by
 * running the XML text through a SAX parser with GetReturnOrderHandler. The request constructor
 * stores the URL and parameters on inherited fields and then calls addSignedData with "UTF-8".
 * myLoadInBackground later downloads the body, parses it from an in-memory reader and casts the
 * handler's result. Any exception, including a failed String cast, is printed and the method
 * returns null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetReturnOrderHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetReturnOrderLoader extends BaseLoader
{

    public GetReturnOrderLoader(Context context)
    {
        super(context);
    }

    public GetReturnOrderLoader(Context context, String requestUrl,
                             List<NameValuePair> namePairs)
    {
        // Chaining to the one-argument constructor runs super(context) first; the fields below are
        // then assigned, so they are already set when addSignedData runs.
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        // 添加签名数据
        this.addSignedData("UTF-8");
    }

    @Override
    protected Object myLoadInBackground()
    {
        String object = null;
        String resultContent = "";
        try
        {
            resultContent = this.getResultContentFromUrl();
            BaseParserHandler handler = new GetReturnOrderHandler();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser parser = spf.newSAXParser();
            StringReader read = new StringReader(resultContent);
            InputSource source = new InputSource(read);
            parser.parse(source, handler);
            object = (String) handler.getObjects();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return object;
    }

}
