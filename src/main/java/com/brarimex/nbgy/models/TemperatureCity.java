package com.brarimex.nbgy.models;

import java.util.List;

/**
 * 一个城市的天气; field names are the reply's JSON keys.
 */
public class TemperatureCity {
	private List<TemperatureDays> weather_data;

	public List<TemperatureDays> getWeather_data() {
		return weather_data;
	}
}
