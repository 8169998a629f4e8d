package com.baidu.mapapi;

/**
 * Stand-in for the Baidu map SDK's MKGeneralListener: network and key-check reports of
 * BMapManager. The stand-in never calls them.
 */
public interface MKGeneralListener {
	void onGetNetworkState(int iError);

	void onGetPermissionState(int iError);
}
