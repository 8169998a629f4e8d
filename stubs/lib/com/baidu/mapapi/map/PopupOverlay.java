package com.baidu.mapapi.map;

import android.graphics.Bitmap;

import com.baidu.platform.comapi.basestruct.GeoPoint;

/**
 * Stand-in for the Baidu map SDK's PopupOverlay: a bitmap shown over a map point. The stand-in map
 * draws nothing, so show and hide have no effect.
 */
public class PopupOverlay {

	public PopupOverlay(MapView mapView, PopupClickListener listener) {
	}

	public void showPopup(Bitmap bitmap, GeoPoint point, int yOffset) {
	}

	public void hidePop() {
	}
}
