/*
 * Wraps a Context to read locally cached orders through SqliteHelper; getOrdersNoPay passes false
 * and an empty date to get_cache_order.
 */
package com.brarimex.nbgy.models;

import android.content.Context;

import com.brarimex.nbgy.utils.SqliteHelper;

import java.util.List;

/**
 * 本机缓存的订单
 */
public class Orders {
	private Context context;

	public Orders(Context context) {
		this.context = context;
	}

	/**
	 * 未支付的订单
	 */
	public List<Order> getOrdersNoPay() {
		return SqliteHelper.getSqliteaHelper().get_cache_order(context, false, "");
	}
}
