/*
 * Keeps payment-gateway parameters in static fields with built-in defaults that Init can override
 * from a string map, so readers see the defaults until Init runs.
 */
package com.brarimex.nbgy.utils;

import java.util.Map;

public class CCBCConfig {
	public static final String KEY_TXCODE="txcode";
	public static final String KEY_WAPVER="wapver";
	public static final String KEY_MERCHANTID="merchantid";
	public static final String KEY_BRANCHID="branchid";
	public static final String KEY_POSID="posid";
	public static final String KEY_URL="url";
	
	public static String TXCODE = "MP6000";
	public static String WAPVER = "wap1.2";
	public static String MERCHANTID = "";
	public static String BRANCHID = "331000000";
	public static String POSID="YOUR_POS_ID";
	public static String URL = "http://wap.ccb.com/payIndex.jsp?";
	
	/**
	 * Only keys present in the map replace a field, even when the mapped value is null; a null map
	 * throws NullPointerException to the caller.
	 */
	public static void Init(Map<String,String> maps) {

		if (maps.containsKey(KEY_TXCODE)) {
			TXCODE = maps.get(KEY_TXCODE);
		}

		if (maps.containsKey(KEY_WAPVER)) {
			WAPVER = maps.get(KEY_WAPVER);
		}
		if (maps.containsKey(KEY_MERCHANTID)) {
			MERCHANTID = maps.get(KEY_MERCHANTID);
		}
		if (maps.containsKey(KEY_BRANCHID)) {
			BRANCHID = maps.get(KEY_BRANCHID);
		}
		
		if (maps.containsKey(KEY_POSID)) {
			POSID = maps.get(KEY_POSID);
		}
		
		if (maps.containsKey(KEY_URL)) {
			URL = maps.get(KEY_URL);
		}

	}
}
