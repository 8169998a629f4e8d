/*
 * Sends a gb2312-signed request and uses an inner SAX handler to collect the text inside `body`
 * elements of the reply. It returns that text as a `String`. If fetching or parsing throws, the
 * result is null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class GetQueryOrderLoader extends BaseLoader {
    /**
     * Sets no URL or parameters and does not sign; the three-argument constructor chains here
     * first.
     */
    public GetQueryOrderLoader(Context context) {
        super(context);
    }

    public GetQueryOrderLoader(Context context, String requestUrl, List<NameValuePair> namePairs) {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;

        // Appends the signature pairs to the caller's `namePairs` list using the default gb2312
        // charset.
        addSignedData();
    }

    @Override
    public Object myLoadInBackground() {
        Object objects = null;
        try {

            String requestResult = getResultContentFromUrl();

            // A new handler per load, so collected text never carries over between loads.
            ParserHandler parserHandler = new ParserHandler();

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            StringReader strReader = new StringReader(requestResult);
            InputSource inputSource = new InputSource(strReader);
            parser.parse(inputSource, parserHandler);
            // Read only after a full parse. A reply with no `body` element yields `""`, while a
            // thrown exception yields null.
            objects = parserHandler.orderIdListString;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }


    /**
     * Matches on `localName`, which the parser fills because it is namespace-aware. It stays in
     * collecting mode from a `body` start tag to its end tag.
     */
    public class ParserHandler extends DefaultHandler {

        String elementName = "body";
        /**
         * Grows as text arrives. Several `body` elements are joined with no separator; for
         * example, `<body>12</body><body>34</body>` gives "1234".
         */
        public String orderIdListString = "";

        private String currentEleName;

        @Override
        public void startDocument() throws SAXException {

        }

        @Override
        public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {


            if (elementName.equals(localName)) {
                // Nested child elements do not change this flag, so their text inside `body` is
                // collected too.
                currentEleName = elementName;
            }

        }

        @Override
        public void endElement(String uri, String localName, String qName) throws SAXException {

            if (elementName.equals(localName)) {
                currentEleName = "";
            }
        }

        @Override
        public void characters(char[] ch, int start, int length) throws SAXException {
            String xmlString = new String(ch, start, length);
            if (elementName.equals(currentEleName)) {
                // SAX may split one text node across several `characters` calls, so pieces are
                // concatenated rather than replaced.
                orderIdListString += xmlString;
            }
        }
    }
}
