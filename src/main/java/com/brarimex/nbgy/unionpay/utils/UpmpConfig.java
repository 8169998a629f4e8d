/*
 * Holds UnionPay payment settings as mutable static fields shared across the app, plus a check on
 * the installed payment plugin. Init copies values from a string map into those fields, so every
 * reader sees whatever the last Init call left. Fields without an initializer stay null until a
 * map supplies them. checkPluginVersion does not use that state; it only asks the package manager
 * for the plugin package's version.
 */
package com.brarimex.nbgy.unionpay.utils;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Map;

public class UpmpConfig {
    public static String SIGNATURE = "signature";
    public static String SIGN_METHOD = "signMethod";
    public static String RESPONSE_CODE = "respCode";
    public static String RESPONSE_MSG = "respMsg";
    /**
     * These are the map keys Init looks for, each feeding one public field below; sign.method
     * fills SIGN_TYPE, not SIGN_METHOD.
     */
    private static final String KEY_MER_FRONT_END_URL ="mer.front.end.url";
    private static final String KEY_MER_BACK_END_URL ="mer.back.end.url";
    private static final String KEY_SIGN_METHOD ="sign.method";
    private static final String KEY_SECURITY_KEY ="security.key";
    private static final String KEY_VERSION = "version";
    private static final String KEY_CHARSET = "charset";
    private static final String KEY_TRADE_URL = "upmp.trade.url";
    private static final String KEY_QUERY_URL = "upmp.query.url";
    private static final String KEY_MER_ID = "mer.id";

    public static String SECURITY_KEY;
    public static String VERSION;
    public static String CHARSET;
    public static String SIGN_TYPE;
    public static String TRADE_URL;

    public static String QUERY_URL;


    public final static String RESPONSE_CODE_SUCCESS = "00";

    public static String PayMode = "00";

    public static String MER_FRONT_RETURN_URL;
    public static String MER_ID;
    public static String MER_FRONT_END_URL;
    public static String MER_BACK_END_URL;

    public static String R_SUCCESS = "success";
    public static String R_FAIL = "fail";
    public static String R_CANCEL = "cancel";
    public static int PLUGIN_VALID = 0;
    public static int PLUGIN_NOT_INSTALLED = -1;
    public static int PLUGIN_NEED_UPGRADE = 2;

    /**
     * A key absent from the map leaves the field's previous value, while a key present with a null
     * value sets the field to null. A null map throws inside the try and is only printed, leaving
     * all fields unchanged.
     */
    public static void Init(Map<String,String> maps)
    {
        try {

            if(maps.containsKey(KEY_VERSION))
                VERSION = maps.get(KEY_VERSION);
            if(maps.containsKey(KEY_CHARSET))
                CHARSET = maps.get(KEY_CHARSET);
            if(maps.containsKey(KEY_TRADE_URL))
                TRADE_URL = maps.get(KEY_TRADE_URL);
            if(maps.containsKey(KEY_QUERY_URL))
                QUERY_URL = maps.get(KEY_QUERY_URL);
            if(maps.containsKey(KEY_MER_ID))
                MER_ID = maps.get(KEY_MER_ID);
            if(maps.containsKey(KEY_MER_BACK_END_URL))
                MER_BACK_END_URL = maps.get(KEY_MER_BACK_END_URL);
            if(maps.containsKey(KEY_MER_FRONT_END_URL))
                MER_FRONT_END_URL = maps.get(KEY_MER_FRONT_END_URL);
            if(maps.containsKey(KEY_SIGN_METHOD))
                SIGN_TYPE = maps.get(KEY_SIGN_METHOD);
            if(maps.containsKey(KEY_SECURITY_KEY))
                SECURITY_KEY = maps.get(KEY_SECURITY_KEY);

        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // Returns true when the UnionPay plugin is missing or older than the required version
    public static boolean checkPluginVersion(Activity activity) {
        String sPlistr = "com.unionpay.uppay";
        int iUnionpayVersion = 33;
        boolean bRet = true;

        PackageManager mPackageManager = activity.getPackageManager();
        PackageInfo mPackageInfo;
        try {
            // The flags only add signature and permission data to the result, and only versionCode
            // is read. For example, versionCode 32 yields true and 33 or higher yields false,
            // while a missing package lands in the catch and yields true.
            mPackageInfo = mPackageManager.getPackageInfo(sPlistr, PackageManager.GET_SIGNATURES
                    | PackageManager.GET_PERMISSIONS);
            if (mPackageInfo.versionCode < iUnionpayVersion) {
                bRet = true;
            } else {
                bRet = false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            bRet = true;
            return bRet;
        }

        return bRet;
    }

}
