package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKBusLineResult: a search result the stand-in search never produces.
 */
public class MKBusLineResult {
}
