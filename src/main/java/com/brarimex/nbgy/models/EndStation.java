/*
 * Serializable station and area record whose public string fields all start empty, plus a private
 * letter and abbreviation reached only through accessors. toString returns just the name, so
 * anything that turns the object into text shows the station name.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

/**
 * 
 * @ClassName: EndStation
 * @Description: (终点站)
 */
@SuppressWarnings("serial")
public class EndStation implements Serializable {

	/**
	 * <b>id</b><br/>
	 * 地区iD
	 */
	public String id = "";

	/**
	 * <b>name</b><br/>
	 * 地区name
	 */
	public String name = "";

	/**
	 * <b>areaCode</b><br/>
	 * 地区areaCode
	 */
	public String areaCode = "";

	/**
	 * <b>areaName</b><br/>
	 * 地区areaName
	 */
	public String areaName = "";

	/**
	 * <b>sellStationCode</b><br/>
	 * 地区sellStationCode
	 */
	public String sellStationCode = "";

	/**
	 *  <b>cityCode</b><br/>
	 *  地区cityCode
	 */
	public String cityCode = "";
	
	/**
	 *  <b>areaType</b><br/>
	 *  地区areaType
	 */
	public String areaType = "";
	
	/**
	 *  <b>cityName</b><br/>
	 *  地区cityName
	 */
	public String cityName = "";
	
	/**
	 *  <b>provinceCode</b><br/>
	 *  地区provinceCode
	 */
	public String provinceCode = "";
	
	/**
	 *  <b>provinceName</b><br/>
	 *  地区provinceName
	 */
	public String provinceName = "";

	/**
	 *  <b>unitID</b><br/>
	 *  地区unitID
	 */
	public String unitID = "";
	
	/**
	 *  <b>unitName</b><br/>
	 *  地区unitName
	 */
	public String unitName = "";
	
	/**
	 * Starts as "A" until setLetter replaces it.
	 */
	private String letter = "A";

	/**
	 * Starts as "ab" until setAbbreviation replaces it.
	 */
	private String abbreviation = "ab";

	public String getLetter() {
		return letter;
	}

	public void setLetter(String letter) {
		this.letter = letter;
	}

	@Override
	public String toString() {
		// An unset station prints as an empty string rather than null.
		return name;
	}

	public void setAbbreviation(String abbreviation) {
		this.abbreviation = abbreviation;
	}

	public String getAbbreviation() {
		return abbreviation;
	}

}
