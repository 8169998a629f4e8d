package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKPoiResult: a search result the stand-in search never produces.
 */
public class MKPoiResult {
}
