package com.baidu.mapapi.search;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MKAddrInfo: a geocoding result, the position of an address.
 */
public class MKAddrInfo {
	public GeoPoint geoPt;
}
