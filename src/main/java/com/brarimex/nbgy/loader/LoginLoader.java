/*
 * Downloads the reply for a configured URL and parameters and parses its XML with LoginHandler
 * into a Member. Unlike the loaders here that call addSignedData, the request constructor only
 * stores the context, URL and parameters. myLoadInBackground narrows its return type to Member, so
 * callers holding a LoginLoader reference get a typed result. Failures in download, parsing or the
 * cast are printed and give null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.Member;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.LoginHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class LoginLoader extends BaseLoader
{

    public LoginLoader(Context context)
    {
        super(context);
    }

    public LoginLoader(Context context, String requestUrl,
                       List<NameValuePair> namePairs)
    {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
    }

    @Override
    public Member myLoadInBackground()
    {
        Member object = null;
        try
        {
            String resultContent = this.getResultContentFromUrl();
            BaseParserHandler handler = new LoginHandler();
            SAXParserFactory spf = SAXParserFactory.newInstance();
            spf.setNamespaceAware(true);
            SAXParser parser = spf.newSAXParser();
            StringReader read = new StringReader(resultContent);
            InputSource source = new InputSource(read);
            parser.parse(source, handler);
            // getObjects returns Object; the cast only succeeds if the handler built a Member,
            // otherwise the exception is caught below and null is returned.
            object = (Member) handler.getObjects();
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
