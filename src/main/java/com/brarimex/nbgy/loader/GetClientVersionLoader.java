/*
 * Fetches the reply for `requestUrl` with `namePairs` exactly as given, and parses it with
 * `GetClientVersionHandler` into a `String`. This loader does not add signature pairs, unlike the
 * loaders that call `addSignedData`.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetClientVersionHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

/**
 * return client_version description
 */
public class GetClientVersionLoader extends BaseLoader {
    /**
     * The context is kept here; the inherited `context` field is not set by this constructor.
     */
    private Context mcontext;


    /**
     * Stores the URL and parameter list without calling `addSignedData`, so no partner or
     * signature pairs are appended.
     */
    public GetClientVersionLoader(Context context, String requestUrl, List<NameValuePair> namePairs)
    {
        super(context);
        this.mcontext = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
    }

    @Override
    public String myLoadInBackground() {
        // Starts as `""`, so any failure returns an empty string instead of null.
        String objects = "";
        try {

            String requestResult = getResultContentFromUrl();

            BaseParserHandler parserHandler = new GetClientVersionHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            // If the fetch failed, `requestResult` is `""`, the parse throws and the empty string
            // above is returned.
            StringReader strReader = new StringReader(requestResult);
            InputSource inputSource = new InputSource(strReader);
            parser.parse(inputSource, parserHandler);
            // If the handler's object is not a `String`, the cast throws and is caught, leaving
            // `""`.
            objects = (String) parserHandler.getObjects();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }
}
