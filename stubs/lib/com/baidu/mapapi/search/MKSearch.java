package com.baidu.mapapi.search;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.BMapManager;

/**
 * Stand-in for the Baidu map SDK's MKSearch, a geocoding service. The stand-in has no geocoder:
 * geocode answers onGetAddrResult(null, 100) ("no result"), posted on the main thread, so it comes
 * after the caller's code has run.
 */
public class MKSearch {
	private MKSearchListener listener;

	public boolean init(BMapManager manager, MKSearchListener listener) {
		this.listener = listener;
		return true;
	}

	/** Returns 0: the request was accepted. */
	public int geocode(String address, String city) {
		final MKSearchListener l = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (l != null) l.onGetAddrResult(null, 100);
			}
		});
		return 0;
	}
}
