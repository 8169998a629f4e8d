/*
 * Loads a list of `BankType` objects. It sends a UTF-8-signed request, takes the reply string and
 * parses it with `BankTypeInfoHandler`, which is given the application object. Any failure leaves
 * the result null.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.xml.BankTypeInfoHandler;
import com.brarimex.nbgy.xml.BaseParserHandler;

import java.io.IOException;
import java.io.StringReader;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.xml.sax.InputSource;

/**
 * 返回BankType 列表
 */
public class GetBankTypeLoader extends BaseLoader {

    /**
     * Passed to `BankTypeInfoHandler`; it is set only by the four-argument constructor.
     */
    NBPingYiApplication app;

    /**
     * Sets no URL or parameters and does not sign. The four-argument constructor chains to it
     * before filling those fields.
     */
    public GetBankTypeLoader(Context context) {
        super(context);
    }

    public GetBankTypeLoader(Context context, String requestUrl, List<NameValuePair> namePairs, NBPingYiApplication app) {
        this(context);
        this.context = context;
        this.requestUrl = requestUrl;
        this.namePairs = namePairs;
        this.app = app;

        // Appends the partner, sign-type and, when enabled, signature pairs to `namePairs` using a
        // UTF-8 signing string.
        addSignedData("UTF-8");
    }

    @Override
    public List<BankType> myLoadInBackground() {
        // Stays null when fetching or parsing throws, because it is assigned only after the parse
        // completes.
        List<BankType> objects = null;
        try {

            String requestResult = getResultContentFromUrl();

            BaseParserHandler parserHandler;

            parserHandler = new BankTypeInfoHandler(app);

            SAXParserFactory factory = SAXParserFactory.newInstance();
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();

            StringReader strReader = new StringReader(requestResult);
            InputSource inputSource = new InputSource(strReader);
            parser.parse(inputSource, parserHandler);
            // Unchecked cast: the handler's object must be a `List` of `BankType`, otherwise the
            // exception is caught and null is returned.
            objects = (List<BankType>) parserHandler.getObjects();

        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return objects;
    }

}
