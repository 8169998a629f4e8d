package com.baidu.mapapi.map;

/**
 * Stand-in for the Baidu map SDK's Overlay: something MapView.getOverlays() holds. Nothing is drawn.
 */
public class Overlay {
}
