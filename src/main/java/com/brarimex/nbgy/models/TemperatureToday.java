package com.brarimex.nbgy.models;

import java.util.List;

/**
 * 天气接口的回复; field names are the reply's JSON keys.
 */
public class TemperatureToday {
	private String date;
	private List<TemperatureCity> results;

	public String getDate() {
		return date;
	}

	public List<TemperatureCity> getResults() {
		return results;
	}
}
