/*
 * A Serializable station record passed between screens as an Intent extra, plus a factory for a
 * placeholder station that stands for a whole sale unit.
 */
package com.brarimex.nbgy.models;

import com.brarimex.nbgy.NBPingYiApplication;

import java.io.Serializable;

/**
 * 售票站点. Every field starts as "" so the parser can append to it.
 */
@SuppressWarnings("serial")
public class SellStation implements Serializable {
	public String ID = "";
	public String Name = "";
	public String StationID = "";
	public String StationName = "";
	public String UnitID = "";
	public String UnitName = "";
	public String CityName = "";
	public String CityCode = "";
	/**
	 * 2 可支付, 0 不显示
	 */
	public String SaleEnabled = "";
	public String PresellBeginDate = "";
	public String PresellEndDate = "";
	public String CheckTicketNote = "";
	public String CheckTicketEnabled = "";

	/**
	 * 代表整个售票单位的站点: 单位及预售期取自 Account 的 SellUnit, 其余字段为空
	 */
	public static SellStation getEmptySellStation(String unitID) {
		SellStation station = new SellStation();
		station.UnitID = unitID;
		// With no Account, or no SellUnit whose UnitID matches, only UnitID is set and the name
		// and presale dates stay empty. The first matching unit wins, and unitID must not be null
		// because equals is called on it.
		if (NBPingYiApplication.Account != null) {
			for (SellUnit unit : NBPingYiApplication.Account.SellUnits) {
				if (unitID.equals(unit.UnitID)) {
					station.UnitName = unit.UnitName;
					station.PresellBeginDate = unit.presellBeginDate;
					station.PresellEndDate = unit.presellEndDate;
					break;
				}
			}
		}
		return station;
	}
}
