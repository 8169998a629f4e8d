/*
 * Sends a gb2312-signed request and parses the reply string with `GetOrderStatusHandler`. It
 * returns that handler's untyped object. The result is null whenever fetching or parsing throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetOrderStatusHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

/**
 * Description: 获取订单状态
 */
public class GetOrderStatusLoader extends BaseLoader {
    /**
     * Sets no URL or parameters and skips signing; the three-argument constructor chains here
     * before filling them.
     */
    public GetOrderStatusLoader(Context context) {
        super(context);
    }

    public GetOrderStatusLoader(Context context, String requestUrl, List<NameValuePair> namePairs) {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;

        // Adds partner, sign-type and, when enabled, signature pairs to `namePairs` using gb2312
        // signing text.
        addSignedData();
    }

    @Override
    protected Object myLoadInBackground() {
        // Assigned only after the whole reply parses, so an exception returns null rather than
        // partial data.
        Object objects = null;
        try {

            String requestResult = getResultContentFromUrl();

            BaseParserHandler parserHandler = new GetOrderStatusHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            // On a failed fetch the reply is `""`, and parsing it throws, so null is returned.
            StringReader strReader = new StringReader(requestResult);
            InputSource inputSource = new InputSource(strReader);
            parser.parse(inputSource, parserHandler);
            objects = parserHandler.getObjects();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }
}
