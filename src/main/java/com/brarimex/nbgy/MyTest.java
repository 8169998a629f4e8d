/*
 * Instrumentation tests that run against the device database through the SqliteHelper singleton
 * and against the UnionPay gateway through UpmpHttpUtil.post. Three of the five make no assertion
 * and fail only if a call throws.
 */
package com.brarimex.nbgy;

import android.content.Context;
import android.test.AndroidTestCase;

import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.unionpay.utils.UpmpHttpUtil;
import com.brarimex.nbgy.utils.SqliteHelper;

import java.util.List;

public class MyTest extends AndroidTestCase {
	Context context;
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		context = this.getContext();
	}
	public void testGetOrder() {
		SqliteHelper sh = SqliteHelper.getSqliteaHelper();
		List<Order> off = sh.get_cache_order(context, false,"");
		List<Order> on = sh.get_cache_order(context, true,"");
		off.size();
	}
	
	public void testAddPeopleInfo() {
		String idCords [] = {"330802190001013611",
				"330802190001013612",
				"330802190001013613",
				"330802190001013614"};
		SqliteHelper sh = SqliteHelper.getSqliteaHelper();
		String phones[] = {"12000000000","14000000000","18000000000"};
		for(String i:idCords) {
			sh.addPeopleInfo(i, 1001, context);
		}
	}
	
	public void testGetPeopleInfo() {
		SqliteHelper sh = SqliteHelper.getSqliteaHelper();
		// Passes only when the database already holds three or more entries under 1002. JUnit 3
		// does not fix method order, so the add and clear tests may run before or after this one.
		List<String> pis = sh.getPeopleInfo(context,1002);
		for(String s:pis) {
			System.out.println(s);
		}
		assertEquals(true,pis.size()>2);
	}
	
	public void testCleanPeopleInfo() {
		SqliteHelper sh = SqliteHelper.getSqliteaHelper();
		sh.clearPeopleInfo(context);
	}
	
	public void testTradUnioneBank() {
		String url = "https://mgate.unionpay.com/gateway/merchant/trade";
		String test = "signMethod=MD5&transType=01&backEndUrl=http%3A%2F%2Fpay.example%2Funionpay_mob_notify.aspx&orderAmount=10500&orderNumber=20140625000005&charset=UTF-8&merId=MERCHANT_ID&orderTime=20140625101103&orderCurrency=156&frontEndUrl=http%3A%2F%2Fpay.example%2Funionpay_mob_notify.aspx&orderTimeout=20140625102603&signature=c8121b9f26b30899b4481309f068ad8a&version=1.0.0";
		// The body is a prebuilt URL-encoded form string, and the test asserts only that some
		// response came back, not what it contains.
		String resp = UpmpHttpUtil.post(url, test);
		assertEquals(true, resp!=null);		
	}
}
