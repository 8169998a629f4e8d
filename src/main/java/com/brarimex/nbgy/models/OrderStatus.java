/*
 * Holds an order's returned status, error message, check gate and seat number, all empty
 * initially.
 */
package com.brarimex.nbgy.models;

/**
 * 储存订单状态相关
 * 
 *
 */
public class OrderStatus {

	public String Status; // 返回订单状态
	public String ErrorMsg; // 错误信息
	public String CheckGate; // 检票口
	public String SeatNum; // 座位号

	public OrderStatus() {
		this.Status = "";
		this.ErrorMsg = "";
		this.CheckGate = "";
		this.SeatNum = "";
	}
}
