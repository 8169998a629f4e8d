/*
 * Loads a list of `EndStation` objects. The loader fetches the signed request's reply string,
 * parses it with `EndStationParserHandler` and sorts the result with `LetterComparator`. It
 * returns null if fetching or parsing throws.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.utils.LetterComparator;
import com.brarimex.nbgy.xml.EndStationParserHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

public class EndStationsLoader extends BaseLoader {

    public EndStationsLoader(Context context, String requestUrl, List<NameValuePair> namePairs) {
        super(context);
        this.requestUrl = requestUrl;
        this.context = context;
        this.namePairs = namePairs;

        // Signs with UTF-8. The signature pairs are appended to the caller's `namePairs` list.
        addSignedData("UTF-8");
    }

    @Override
    public List<EndStation> myLoadInBackground() {

        // This empty list is replaced by the handler's list when the parse succeeds.
        List<EndStation> objects = new ArrayList<EndStation>();

        try {
            String cache_content = getResultContentFromUrl();

            EndStationParserHandler parserHandler;

            parserHandler = new EndStationParserHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();


            // `getResultContentFromUrl` returns `""` on network failure. Parsing an empty string
            // throws, which leads to the null return below.
            StringReader strReader = new StringReader(cache_content);
            InputSource inputSource = new InputSource(strReader);
            parser.parse(inputSource, parserHandler);

            objects = parserHandler.getObjects();

        } catch (Exception e) {
            e.printStackTrace();
            // Returning here skips the sort, so callers get null rather than an empty list on any
            // failure.
            return null;
        }

        // sort it
        Collections.sort(objects, new LetterComparator());

        // Reached only after a successful parse. The list is sorted in place by `LetterComparator`
        // before it is returned.
        return objects;
    }

}
