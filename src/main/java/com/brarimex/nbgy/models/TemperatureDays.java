/*
 * Read-only weather entry for one day, reached through TemperatureCity.getWeather_data. Its fields
 * have no setters and are filled by whatever maps the reply onto them.
 */
package com.brarimex.nbgy.models;

/**
 * 一天的天气; field names are the reply's JSON keys.
 */
public class TemperatureDays {
	private String date;
	private String dayPictureUrl;
	private String weather;
	private String wind;
	private String temperature;

	public String getDate() {
		return date;
	}

	public String getDayPictureUrl() {
		return dayPictureUrl;
	}

	public String getWeather() {
		return weather;
	}

	public String getWind() {
		return wind;
	}

	public String getTemperature() {
		return temperature;
	}
}
