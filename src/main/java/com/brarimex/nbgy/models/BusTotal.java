package com.brarimex.nbgy.models;

/**
 * 
 * @ClassName: BusTotal
 * @Description: (班次信息)
 */
public class BusTotal {

	/**
	 * <b>total</b><br/>
	 * 班次数量
	 */
	public int total = 0;

	/**
	 * <b>errorMsg</b><br/>
	 * 错误信息
	 */
	public String errorMsg = "";
}
