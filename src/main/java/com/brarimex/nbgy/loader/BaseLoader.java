/*
 * Base class for loaders that send a signed parameter list to `requestUrl`, parse the XML reply
 * and cache the last result. A subclass constructor sets `requestUrl` and `namePairs` and usually
 * calls `addSignedData`. `loadInBackground` then runs the subclass's `myLoadInBackground` on the
 * loader's worker thread, which normally calls `getResultContentFromUrl` and parses the returned
 * string again with its own handler. Each result passes through `deliverResult`, which stores it
 * in `appEntry`. `onStartLoading` hands the stored result back at once and reloads only when it is
 * missing or content has changed.
 */
package com.brarimex.nbgy.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.utils.HttpUtils;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.Static;
import com.brarimex.nbgy.xml.BaseParserHandler;
import com.brarimex.nbgy.xml.CommonStringParserHandler;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public abstract class BaseLoader extends AsyncTaskLoader<Object> {

    protected Context context;
    /**
     * Last delivered result. It is shared by `onStartLoading`, which re-delivers it, and
     * `deliverResult`, which replaces it and releases the previous one.
     */
    protected Object appEntry;
    protected String requestUrl;
    /**
     * Subclass constructors store the caller's list here, so the pairs `addSignedData` appends
     * also appear in that caller's list.
     */
    protected List<NameValuePair> namePairs;

    public BaseLoader(Context context) {
        super(context);
    }

    /**
     * Runs on the loader's background thread and returns whatever the subclass produces, null
     * included.
     */
    public Object loadInBackground() {
        return myLoadInBackground();
    }

    protected abstract Object myLoadInBackground();

    @Override
    protected void onStartLoading() {
        // Sends the cached result first so a restarted loader shows data without waiting for the
        // network.
        if (appEntry != null) {
            deliverResult(appEntry);
        }

        // `takeContentChanged` also clears the pending-change flag, so one change notice triggers
        // one reload.
        if (takeContentChanged() || appEntry == null) {
            forceLoad();
        }
    }

    @Override
    public void deliverResult(Object apps) {
        // After a reset nothing is started to receive the result, so its resources are released
        // here; it is still stored in `appEntry` below.
        if (isReset()) {
            if (apps != null) {
                onReleaseResources(apps);
            }
        }

        // The old result is released only after the new one is delivered. The identity check stops
        // the same object from being released when it is delivered twice in a row.
        Object oldApps = appEntry;
        appEntry = apps;

        if (isStarted()) {
            super.deliverResult(apps);
        }

        if (oldApps != null && oldApps != apps) {
            onReleaseResources(oldApps);
        }
    }

    @Override
    protected void onStopLoading() {
        // Attempt to cancel the current load task if possible.
        cancelLoad();
    }

    @Override
    public void onCanceled(Object result) {
        // Release whatever the canceled load produced.
        super.onCanceled(result);
        // In this base class release does nothing; subclasses that hold resources in results
        // override `onReleaseResources`.
        onReleaseResources(result);
    }

    protected void onReleaseResources(Object apps) {
        //nothing to do.
    }

    /**
     * Gets the response stream from `HttpUtils.postRequest` for `requestUrl` and `namePairs`,
     * parses it with `CommonStringParserHandler` and returns that handler's object as a `String`.
     * If any step throws, it returns the initial empty string.
     */
    protected String getResultContentFromUrl() {

        if (namePairs != null) {
            Static.printLog(String.valueOf(namePairs));
        }

        InputStream inputStream = null;
        String cache_content = "";

        try {
            HttpUtils httpUtils = new HttpUtils();
            inputStream = httpUtils.postRequest(requestUrl, namePairs);

            BaseParserHandler parserHandler = new CommonStringParserHandler();
            SAXParserFactory factory = SAXParserFactory.newInstance();
            // Namespace awareness makes SAX report element local names, which the handlers can
            // match on.
            factory.setNamespaceAware(true);
            SAXParser parser = factory.newSAXParser();
            parser.parse(inputStream, parserHandler);

            // If the handler's object is not a `String`, the `ClassCastException` is caught below
            // and `""` is returned.
            cache_content = (String) parserHandler.getObjects();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(Static.LOG_NAME, e.getMessage());
        } finally {

            // The stream is closed whether parsing succeeded or threw.
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        if (Static.UAT_MODE) {
            Log.d(Static.LOG_NAME, "request= " + requestUrl);
            Log.d(Static.LOG_NAME, cache_content);
        }

        return cache_content;
    }

    /**
     * Reads 4096-byte chunks until `read` returns -1 and decodes each chunk separately with the
     * platform default charset; an empty stream gives `""`.
     */
    public String inputStream2String(InputStream inputStream) throws IOException {
        StringBuffer out = new StringBuffer();
        int n = 0;
        byte[] b = new byte[4096];
        while ((n = inputStream.read(b)) != -1) {
            out.append(new String(b, 0, n));
        }
        return out.toString();
    }


    /**
     * Requires `namePairs` to be set. The pairs are joined in list order as name=value with `&`,
     * then `S_KEY` is appended with no separator; for example, [a=1, b=2] gives "a=1&b=2" followed
     * by the key. That text and `charsetName` go to `MD5Utils`, and `getSign` supplies the
     * signature.
     */
    public void addSignedData(String charsetName) {
        String stringSrc = "";
        for (int i = 0; i < namePairs.size(); i++) {
            NameValuePair p = namePairs.get(i);
            if (i > 0) {
                stringSrc += "&";
            }
            stringSrc += p.getName() + "=" + p.getValue();
        }
        stringSrc += NBPingYiApplication.S_KEY;
        MD5Utils m = new MD5Utils(stringSrc, charsetName);
        String sign = m.getSign();

        // These pairs are added after the signing string is built, so they are not part of it.
        // `signData` is added only when `IfValain` is true.
        namePairs.add(new BasicNameValuePair("partnerID", NBPingYiApplication.PARTNER_ID));
        namePairs.add(new BasicNameValuePair("signType", ""));
        if (NBPingYiApplication.IfValain) {
            namePairs.add(new BasicNameValuePair("signData", sign));
        }


    }

    /**
     * Uses gb2312 for the signing text; loaders needing UTF-8 call the one-argument form.
     */
    public void addSignedData() {
        addSignedData("gb2312");
    }
}
