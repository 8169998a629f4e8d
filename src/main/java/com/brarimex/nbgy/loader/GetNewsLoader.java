/*
 * Loads a list of `NewsDefault` objects. It sends a gb2312-signed request, reads the reply string
 * and parses it with `GetNewsHandler`. The result is null if fetching or parsing throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.NewsDefault;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.GetNewsHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class GetNewsLoader extends BaseLoader {
    /**
     * Sets no URL or parameters and skips signing; the three-argument constructor chains here
     * before filling them.
     */
    public GetNewsLoader(Context context) {
        super(context);
    }

    public GetNewsLoader(Context context, String requestUrl, List<NameValuePair> namePairs) {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;

        // Adds partner, sign-type and, when enabled, signature pairs to `namePairs` using gb2312
        // signing text.
        addSignedData();
    }

    @Override
    public List<NewsDefault> myLoadInBackground() {
        // Stays null on any exception because it is assigned only after the parse completes.
        List<NewsDefault> objects = null;
        try {

            String requestResult = getResultContentFromUrl();

            BaseParserHandler parserHandler = new GetNewsHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            // An empty reply string from a failed fetch throws during parsing, giving null.
            StringReader strReader = new StringReader(requestResult);
            InputSource inputSource = new InputSource(strReader);
            parser.parse(inputSource, parserHandler);
            // Unchecked cast: the handler's object must be a `List` of `NewsDefault`, or the
            // exception is caught and null is returned.
            objects = (List<NewsDefault>) parserHandler.getObjects();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }
}
