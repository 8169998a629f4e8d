package com.baidu.mapapi.search;

/**
 * Stand-in for the Baidu map SDK's MKSuggestionResult: a search result the stand-in search never produces.
 */
public class MKSuggestionResult {
}
