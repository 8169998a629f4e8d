/*
 * Cache entry keyed by stationNames, tagged with one of the two type constants and stamped with
 * its last update time. The static where-helpers build filter strings that match each type.
 * isExpired checks a stamp against NBPingYiApplication.gpxzCacheTimeout, and the format getters
 * split stationNames on colons into a city part and a station part.
 */
package com.brarimex.nbgy.models;

import com.brarimex.nbgy.NBPingYiApplication;

import java.util.Date;

import net.tsz.afinal.annotation.sqlite.Id;
import net.tsz.afinal.annotation.sqlite.Transient;

/**
 * 获取宁波动态
 */
@SuppressWarnings("serial")
public class GetNews2 {

	@Transient
	public static final String TYPE_GPXZ = "gpxz";
	@Transient
	public static final String TYPE_HOTSTATION = "hotStation";

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public Date getLastUpdateDate() {
		return lastUpdateDate;
	}

	public void setLastUpdateDate(Date lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	/**
	 * @return the stationNames
	 */
	public String getStationNames() {
		return stationNames;
	}

	/**
	 * "NB:South" gives "South" and text with no colon comes back whole; "A:B:C" gives only "B".
	 */
	public String getFormatStationName() {
		String[] stations = stationNames.split(":");
		return stations.length > 1 ? stations[1] : stationNames;
	}

	/**
	 * For ":" alone, split drops the trailing empty parts and returns no elements, so the length
	 * check returns "" instead of failing.
	 */
	public String getFormatStationCityName() {
		String[] stations = stationNames.split(":");
		return stations.length > 0 ? stations[0] : "";
	}

	/**
	 * @param stationNames
	 *            the stationNames to set
	 */
	public void setStationNames(String stationNames) {
		this.stationNames = stationNames;
	}

	public static String getWhereHotstation() {
		return ("type=\"" + TYPE_HOTSTATION + "\"");
	}

	public static String getWhereGpxz() {
		return ("type=\"" + TYPE_GPXZ + "\"");
	}

	/**
	 * Elapsed time is in milliseconds and must be strictly greater than the timeout; a stamp in
	 * the future gives a negative delta and counts as fresh.
	 */
	public static boolean isExpired(Date lastRefreshDate) {
		Date now = new Date();
		long deltaTime = now.getTime() - lastRefreshDate.getTime();
		return deltaTime > NBPingYiApplication.gpxzCacheTimeout;
	}

	@Id
	private String stationNames;

	private String type;
	private Date lastUpdateDate;

}
