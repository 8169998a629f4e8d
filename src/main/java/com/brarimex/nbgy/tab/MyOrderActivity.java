/*
 * Acts as the "my orders" hub screen, whose click handlers open other activities. The three list
 * handlers each open OrderListActivity with an "order_list_type" extra of "recent", "normal" or
 * "failed", which selects the list to show. Two more handlers open the find-back and
 * privacy-clearing screens. testClick calls the SQLite helper's get_cache_order and then saves 20
 * generated test orders through it.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

public class MyOrderActivity extends BaseActivity
{

	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		setCustomTitleContentView( R.layout.my_order, "我的订单", R.color.order_banner_color );
	}

	@Override
	public boolean onCreateOptionsMenu( Menu menu )
	{
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate( R.menu.my_order, menu );
		return true;
	}

	@Override
	public boolean onOptionsItemSelected( MenuItem item )
	{
		int id = item.getItemId();
		// The settings item is consumed here without any action.
		if ( id == R.id.action_settings )
		{
			return true;
		}
		return super.onOptionsItemSelected( item );
	}

	public void showRecentOrders( View view )
	{
		Intent intent = new Intent(this, OrderListActivity.class);
		intent.putExtra("order_list_type", "recent");
		startActivity(intent);
	}

	public void showSuccessfulOrders( View view )
	{
		Intent intent = new Intent( this, OrderListActivity.class );
		intent.putExtra( "order_list_type", "normal" );
		startActivity(intent);
	}

	public void showFailedOrders( View view )
	{
		Intent intent = new Intent(this, OrderListActivity.class);
		intent.putExtra( "order_list_type", "failed" );
		startActivity( intent );
	}

	public void testClick( View view )
	{
		// Runs before the test orders are added; what it does depends on SqliteHelper.
		SqliteHelper.getSqliteaHelper().get_cache_order( this, true, "" );

		for ( int i = 0; i < 20; i++ )
		{
			this.addTestOrder( random20LenNumber(), randomOrderStatus() );
		}
	}

	/**
	 * Builds a 20-character numeric ID. (int)(Math.random()*9) yields 0 to 8, so the digit 9 never
	 * appears.
	 */
	private String random20LenNumber()
	{
		String str = "";
		for ( int i = 0; i < 20; i++ )
		{
			str += String.valueOf( ( int ) ( Math.random() * 9 ) );
		}
		return str;
	}

	private String randomOrderStatus()
	{
		Random random = new Random();
		// Picks one EOrderStatus value uniformly at random and returns its toString name, which is
		// what Order.setOrderStatus receives.
		List<Static.EOrderStatus> orderStatusList = Collections.unmodifiableList( Arrays.asList( Static.EOrderStatus.values() ) );
		int size = orderStatusList.size();
		return orderStatusList.get( random.nextInt( size ) ).toString();
	}

	/**
	 * Saves one order with fixed trip details, the given ID and status, and the current time as
	 * buy time, formatted "yyyy-MM-dd HH:mm:ss".
	 */
	private void addTestOrder( String randomOrderID, String randomOrderStatus )
	{
		SimpleDateFormat sdf = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
		String nowTime = sdf.format( new Date() );

		Order order = new Order();
		order.setOrderID( randomOrderID );
		order.setOrderStatus( randomOrderStatus );
		order.idCard = "333333333";
		order.setBusTime( "2015-04-20 12:12" );
		order.setBuyTime( nowTime );
		order.setBusPrice( "全票1张, 单价：88.00" );
		order.typeName = "普通";
		order.setBusID( "6001" );
		order.setStartName( "慈溪站" );
		order.setEndName( "上海南" );
		order.childTicketCount = "0";
		order.CheckGate = "08";
		order.halfTicketCount = "0";
		order.fullTicketCount = "1";
		order.routerName = "慈溪-上海9";
		order.telphone = "15000000000";
		order.vehicleModel = "高二大";

		SqliteHelper.getSqliteaHelper().saveOrder( order, this );
	}

	public void findOrderBack( View view )
	{
		Intent intent = new Intent(this, FindBackOrderActivity.class);
		startActivity(intent);
	}
	public void clearPrivacyData( View view )
	{
		Intent intent = new Intent( this, ClearPrivacyDataActivity.class );
		startActivity( intent );
	}
}
