/*
 * Plain record of a sale unit, matched by UnitID in SellStation.
 */
package com.brarimex.nbgy.models;

/**
 * 售票单位及其预售期
 */
public class SellUnit {
	public String UnitID = "";
	public String UnitName = "";
	public String presellBeginDate = "";
	public String presellEndDate = "";
}
