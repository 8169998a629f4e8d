package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import com.baidu.platform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Baidu map SDK's ItemizedOverlay: a list of items on a map. The stand-in map
 * draws nothing and reports no taps, so onTap is only what subclasses override.
 */
public class ItemizedOverlay<T extends OverlayItem> extends Overlay {
	private final List<T> items = new ArrayList<T>();

	public ItemizedOverlay(Drawable defaultMarker, MapView mapView) {
	}

	public void addItem(T item) {
		items.add(item);
	}

	public T getItem(int index) {
		return items.get(index);
	}

	protected boolean onTap(int index) {
		return false;
	}

	public boolean onTap(GeoPoint pt, MapView mapView) {
		return false;
	}
}
