/*
 * Reads the locally cached orders and filters them by the order_list_type extra. onCreate sets the
 * title and wires the list, and onResume rebuilds orders each time, either with a date cutoff or
 * by keeping two status strings. OrderListAdapter then draws the result. An unknown or missing
 * type leaves the list empty under the title 我的订单.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 订单列表 from the local cache. order_list_type "recent": bought in the last 7 days; "normal":
 * 购票成功 and 订单完成; "failed": 订单取消 and 已退票. Rows open OrderDetailActivity.
 */
public class OrderListActivity extends BaseActivity {

	ListView listView;
	String type;
	List<Order> orders = new ArrayList<Order>();
	OrderListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// May be null; each check puts the literal first, so a null type matches no branch.
		type = getIntent().getStringExtra("order_list_type");
		String title = "我的订单";
		if ("recent".equals(type)) {
			title = "近期订单";
		} else if ("normal".equals(type)) {
			title = "成功订单";
		} else if ("failed".equals(type)) {
			title = "失败订单";
		}
		setCustomTitleContentView(R.layout.order_list, title, R.color.order_list_banner_color);

		listView = (ListView) findViewById(R.id.order_list);
		// The empty view is shown whenever orders has no rows.
		listView.setEmptyView(findViewById(R.id.order_list_empty));
		adapter = new OrderListAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
				// The position maps straight to orders, since this list has no header views.
				intent.putExtra("order", orders.get(position));
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reread on every return, since the detail screen updates the cached status.
		orders.clear();
		// For recent, today minus 7 days, formatted yyyy-MM-dd, is passed to get_cache_order as
		// the from date.
		if ("recent".equals(type)) {
			Calendar from = Calendar.getInstance();
			from.add(Calendar.DATE, -7);
			String fromDate = new SimpleDateFormat("yyyy-MM-dd").format(from.getTime());
			orders.addAll(SqliteHelper.getSqliteaHelper().get_cache_order(this, true, fromDate));
		} else if ("normal".equals(type)) {
			// Static.OrderStatusString turns the codes into the status text stored on orders: 8
			// and 9 here, and 11 and 12 for failed.
			addOrders(Static.OrderStatusString("8"), Static.OrderStatusString("9"));
		} else if ("failed".equals(type)) {
			addOrders(Static.OrderStatusString("11"), Static.OrderStatusString("12"));
		}
		adapter.notifyDataSetChanged();
	}

	private void addOrders(String status1, String status2) {
		// get_cache_order compares fromdate with ==, so the literal "" means no date limit.
		List<Order> all = SqliteHelper.getSqliteaHelper().get_cache_order(this, true, "");
		for (Order order : all) {
			// An order is kept when its status equals either string; any other status is skipped.
			if (status1.equals(order.getOrderStatus()) || status2.equals(order.getOrderStatus())) {
				orders.add(order);
			}
		}
	}

	class OrderListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return orders.size();
		}

		@Override
		public Object getItem(int position) {
			return orders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is given; otherwise the old row's text
			// views are overwritten.
			if (convertView == null) {
				convertView = LayoutInflater.from(OrderListActivity.this).inflate(R.layout.order_list_row, null);
			}
			Order order = orders.get(position);
			((TextView) convertView.findViewById(R.id.order_list_orderid)).setText("订单号：" + order.getOrderid());
			((TextView) convertView.findViewById(R.id.order_list_status)).setText(order.getOrderStatus());
			((TextView) convertView.findViewById(R.id.order_list_trip)).setText(order.getStartName() + "-" + order.getEndName());
			((TextView) convertView.findViewById(R.id.order_list_bustime)).setText("发车时间：" + order.getBusTime());
			return convertView;
		}
	}
}
