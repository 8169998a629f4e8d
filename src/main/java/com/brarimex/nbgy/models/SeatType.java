package com.brarimex.nbgy.models;

/**
 * 座位类型: 01 座位, 02 卧铺, 03 加班座位
 */
public class SeatType {
	public String id = "";
	public String name = "";
	public String note = "";
}
