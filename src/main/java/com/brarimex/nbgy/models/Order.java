/*
 * Serializable bus-ticket order record holding identity, status, route, bus, ticket counts and
 * prices, and contact, gate and seat details, almost all as strings. Only some fields have setters
 * and getters; the rest are public and used directly. Two getters split orderID at its last six
 * characters.
 */
package com.brarimex.nbgy.models;

import java.io.Serializable;

public class Order implements Serializable {

	// 基本信息
	public String orderID = "";
	public String orderStatus = "";
	public String orderPass = "";
	/**
	 * Unlike most fields, error, busTime, startName, busPrice and buyTime start as null.
	 */
	public String error;
	public String busTime;

	// 额外信息
	public String startName;
	public String endName = "";
	public String busID = "";
	public String busPrice;// 订单定价
	public String buyTime;
	
	// 详细信息
	public String routerName = "";
	public String typeName = "";
	public String vehicleModel = "";
	/**
	 * Ticket counts and prices are strings that default to "0", not numbers.
	 */
	public String fullTicketCount = "0";
	public String fullTicketPrice = "0";
	public String halfTicketCount = "0";
	public String halfTicketPrice = "0";
	public String childTicketCount = "0";
	public String sellStationID = "";
	public String unitID = "";
	public String idCard = "";
	public String telphone = "";
	public String CheckGate = "";
	public String SeatNum = "";
	public String IfReturn = "0";

	public void setOrderStatus(String orderStatus) {
		this.orderStatus = orderStatus;
	}

	public void setOrderID(String orderID) {
		this.orderID = orderID;
	}

	public void setError(String error) {
		this.error = error;
	}
	
	public void setBusTime(String busTime){
		this.busTime=busTime;
	}
	
	public void setStartName(String startName){
		this.startName=startName;
	}
	public void setEndName(String endName){
		this.endName=endName;
	}
	public void setBusID(String busID){
		this.busID=busID;
	}
	public void setBusPrice(String busPrice){
		this.busPrice=busPrice;
	}
	
	public void setBuyTime(String buyTime){
		this.buyTime=buyTime;
	}
	
	public String getOrderID() {
		return this.orderID;
	}

	public String getOrderStatus() {
		return this.orderStatus;
	}

	/**
	 * Drops the last six characters of orderID, e.g. "A1B2C3456789" gives "A1B2C3"; an ID shorter
	 * than six characters throws StringIndexOutOfBoundsException.
	 */
	public String getOrderid(){
		return this.orderID.substring(0, this.orderID.length()-6);
	}
	/**
	 * Returns those last six characters of orderID, e.g. "456789", rather than the orderPass
	 * field.
	 */
	public String getOrderPass(){
		return this.orderID.substring(this.orderID.length()-6, this.orderID.length());
	}
	
	public String getError(){
		return this.error;
	}
	
	public String getBusTime(){
		return this.busTime;
	}
	
	public String getStartName(){
		return this.startName;
	}
	public String getEndName(){
		return this.endName;
	}
	public String getBusID(){
		return this.busID;
	}
	public String getBusPrice(){
		return this.busPrice;
	}
	
	public String GetBuyTime(){
		return this.buyTime;
	}
}
