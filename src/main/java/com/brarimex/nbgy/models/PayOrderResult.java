/*
 * Plain holder of a payment reply's result code and error message.
 */
package com.brarimex.nbgy.models;

/**
 * 支付结果
 */
public class PayOrderResult {
	public String ResultCode = "";
	public String ErrorMsg = "";
}
