/*
 * Mutable partner record; SellUnits starts as an empty list, not null, so callers can add units
 * without a null check.
 */
package com.brarimex.nbgy.models;

import java.util.ArrayList;
import java.util.List;

public class Account {
	public String name;// 核心企业名称
	public String parterID;// 核心企业ID
	public String PersonOrderCancelMax;
	public String PersonOrderCountMax;
	public String PersonOrderTicketMax;
	public List<SellUnit> SellUnits = new ArrayList<SellUnit>();
}
