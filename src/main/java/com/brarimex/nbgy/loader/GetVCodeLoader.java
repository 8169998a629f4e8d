/*
 * Downloads the reply for a configured URL and parameters and extracts a String from its XML using
 * GetVCodeHandler. Construction stores the context, URL and parameters, then calls addSignedData
 * with "UTF-8", so the signing call runs after those fields are set. Loading reads the body into a
 * StringReader, parses it and casts the handler's result. IOException and every other exception
 * are caught separately but handled alike: the trace is printed and null comes back.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetVCodeHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetVCodeLoader extends BaseLoader
{

    public GetVCodeLoader(Context context)
    {
        super(context);
    }

    public GetVCodeLoader(Context context, String requestUrl,
                          List<NameValuePair> namePairs)
    {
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
            BaseParserHandler handler = new GetVCodeHandler();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser parser = spf.newSAXParser();
            StringReader read = new StringReader(resultContent);
            InputSource source = new InputSource(read);
            parser.parse(source, handler);
            // If the handler yields a non-String, the ClassCastException lands in the general
            // catch below and the method returns null.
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
