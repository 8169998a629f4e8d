package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKWalkingRouteResult: a search result the stand-in search never produces.
 */
public class MKWalkingRouteResult {
}
