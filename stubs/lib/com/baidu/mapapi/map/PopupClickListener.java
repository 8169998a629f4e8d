package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's PopupClickListener: taps on a PopupOverlay. Never called here.
 */
public interface PopupClickListener {
	void onClickedPopup(int index);
}
