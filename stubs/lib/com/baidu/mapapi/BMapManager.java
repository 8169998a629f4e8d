package com.baidu.mapapi;

import android.content.Context;

/**
 * Stand-in for the Baidu map SDK's BMapManager: the SDK's engine, here with nothing to start.
 */
public class BMapManager {

	public BMapManager(Context context) {
	}

	/** Always succeeds; the listener is never called. */
	public boolean init(MKGeneralListener listener) {
		return true;
	}
}
