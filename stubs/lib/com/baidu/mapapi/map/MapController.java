package com.baidu.mapapi.map;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's MapController: zoom and centre of the map. The stand-in map
 * shows no map, so both have no effect.
 */
public class MapController {

	public void setZoom(int zoom) {
	}

	public void setCenter(GeoPoint center) {
	}
}
