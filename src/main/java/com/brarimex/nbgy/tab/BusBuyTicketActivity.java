/*
 * Places a bus ticket order as soon as the screen opens, shows the resulting order number or
 * error, and hands the order to PayOrderNBActivity for payment. onCreate reads the bus, the
 * display totals and a MakeOrder from the Intent, builds the signed order parameters, fills the
 * views and starts loader 0. onCreateLoader and onLoadFinished both branch on Operation, so the
 * loader that runs and the way its result is read stay paired. When the payment screen returns
 * RESULT_OK, this screen passes RESULT_OK to its own caller and finishes.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.BaseLoader;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

@Deprecated
public class BusBuyTicketActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private Button makeBuy;
	private Order order;
	private TextView busRouterName, busStartTime, busAmount, total, tvOrder;
	private String mTotal;
	private List<NameValuePair> nameValuePairs,ordernameValuePairs;
	/**
	 * Picks the request the loader callbacks handle; onCreateLoader and onLoadFinished must see
	 * the same value or the result is cast to the wrong type.
	 */
	private String Operation = app.MAKE_ORDER2;
	private Bus bus;
	private MakeOrder makeOrder;

	@Override
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_ticket_buy);
		setContentView(R.layout.pay_order_nb);

		bus = (Bus) getIntent().getSerializableExtra("bus");
		String selected = getIntent().getStringExtra("selectedAmount");
		mTotal = getIntent().getStringExtra("total");
		makeOrder = (MakeOrder) getIntent().getSerializableExtra("makeorder");
		// makeOrder must be non-null; only the text before the first space of busdate is used, so
		// a value shaped "yyyy-MM-dd HH:mm" becomes "yyyy-MM-dd".
		nameValuePairs = getNameValuePairsForDate(makeOrder.busdate.split(" ")[0]);

		makeBuy = (Button) findViewById(R.id.makeBuy);
		// Request code 0 here is the code onActivityResult checks; order is whatever the loader
		// last stored.
		makeBuy.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(BusBuyTicketActivity.this,PayOrderNBActivity.class);
				intent.putExtra("mTotal", mTotal);
				intent.putExtra("order", order);
				startActivityForResult(intent, 0);

			}
		});

		busRouterName = (TextView) findViewById(R.id.busRouterName);
		busStartTime = (TextView) findViewById(R.id.busStartTime);
		busAmount = (TextView) findViewById(R.id.busAmount);
		total = (TextView) findViewById(R.id.total);
		tvOrder = (TextView) findViewById(R.id.tvorder);
		busRouterName.setText(bus.routerName);
		// After the 'T' is replaced, bus.time must be at least 16 characters long, or substring
		// throws.
		busStartTime.setText(bus.time.replace("T", " ").substring(0, 16)
				+ "发车");
		busAmount.setText(selected);
		total.setText(mTotal);
		// 下单
		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Passes the payment screen's success back to whoever started this screen.
		if (requestCode == 0 && resultCode == RESULT_OK) {
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	// 按车次下订单
	private  List<NameValuePair> getNameValuePairsForDate(String busDate) {
		Static.printLog(busDate);
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		// 去掉日期里月和日的前导零
		String mBusData = formatDataForSignMd5(busDate);
		// signType and unitID are sent empty, and seatTypeID is fixed to "01"; the signature below
		// repeats these same values.
		nameValuePairs.add(new BasicNameValuePair("partnerID", app.PARTNER_ID));
		nameValuePairs.add(new BasicNameValuePair("signType", ""));
		nameValuePairs.add(new BasicNameValuePair("unitID", ""));	//车站代码
		nameValuePairs.add(new BasicNameValuePair("busID", makeOrder.busid));
		nameValuePairs.add(new BasicNameValuePair("busDate", mBusData));
		nameValuePairs.add(new BasicNameValuePair("beginStationID", makeOrder.startStationID));
		
		nameValuePairs.add(new BasicNameValuePair("endStationID", makeOrder.endStationgID));
		nameValuePairs.add(new BasicNameValuePair("seatTypeID", "01"));//座位类型
		nameValuePairs.add(new BasicNameValuePair("fullTicketCount", String.valueOf(makeOrder.fullTicketCount)));
		nameValuePairs.add(new BasicNameValuePair("fullTicketPrice", String.valueOf(makeOrder.fullTicketPrice)));
		nameValuePairs.add(new BasicNameValuePair("halfTicketCount", String.valueOf(makeOrder.halfTicketCount)));
		nameValuePairs.add(new BasicNameValuePair("halfTicketPrice", String.valueOf(makeOrder.halfTicketPrice)));
		nameValuePairs.add(new BasicNameValuePair("childerCount", String.valueOf(makeOrder.childrenCount)));
		
		// 签名为参数串加密钥后的MD5
		if (app.IfValain) {
			// The signed text is every posted parameter except partnerID and signType, joined as
			// key=value with "&", with S_KEY appended directly and no separator; it uses the
			// zero-stripped date, so the signature matches the busDate actually posted.
			String beSignedKey = String.format(
					"unitID=%s&busID=%s&busDate=%s&beginStationID=%s&endStationID=%s&seatTypeID=%s" +
					"&fullTicketCount=%s&fullTicketPrice=%s&halfTicketCount=%s" +
					"&halfTicketPrice=%s&childerCount=%s%s",
					"",makeOrder.busid,mBusData,makeOrder.startStationID,makeOrder.endStationgID,"01"
					,makeOrder.fullTicketCount,makeOrder.fullTicketPrice,makeOrder.halfTicketCount,
					makeOrder.halfTicketPrice,makeOrder.childrenCount,app.S_KEY);
			MD5Utils md5 = new MD5Utils(beSignedKey);
			String signKey = md5.getSign();
			nameValuePairs.add(new BasicNameValuePair("signData", signKey));
		}
		return nameValuePairs;
	}
	/**
	 * Builds the order-status request from the current order's id, so order must already be set by
	 * a successful order load; it is signed as "orderID=" plus the id plus S_KEY.
	 */
	private  List<NameValuePair> getNameValuePairsForDate() {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("partnerID", app.PARTNER_ID));
		nameValuePairs.add(new BasicNameValuePair("signType", ""));
		nameValuePairs.add(new BasicNameValuePair("orderID", order.getOrderid()));
		if (app.IfValain) {
			String beSignedKey = String.format("orderID=%s%s", order.getOrderid(),app.S_KEY);
			MD5Utils md5 = new MD5Utils(beSignedKey);
			String signKey = md5.getSign();
			nameValuePairs.add(new BasicNameValuePair("signData", signKey));
		}
		return nameValuePairs;
	}

	/**
	 * Drops one leading zero from month and day, so "yyyy-03-07" becomes "yyyy-3-7" and "12" stays
	 * "12"; the input needs three dash-separated parts and non-empty month and day, or split
	 * indexing or substring throws.
	 */
	private  String formatDataForSignMd5(String busDate) {
		String[] splitData = busDate.split("-");
		String year = splitData[0];
		String month = splitData[1];
		String day = splitData[2];
		if ("0".equals(month.substring(0, 1))) {
			month = month.substring(1, 2);
		}
		if ("0".equals(day.substring(0, 1)))
			day = day.substring(1, 2);

		return year + "-" + month + "-" + day;

	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		// The progress dialog opened here is dismissed at the start of onLoadFinished.
		dialog.show();
		BaseLoader loader ;
		if (Operation== app.MAKE_ORDER2) {
			loader = new MakeOrderLoader(this, app.MAKE_ORDER2,nameValuePairs, app);
		}else {
			loader = new GetOrderStatusLoader(this,app.Get_Order_Status ,ordernameValuePairs);
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();
		if (Operation == app.MAKE_ORDER2) {
			// A null result is reported as a network fault, and an empty id as an order error.
			// Otherwise the order is filled with bus details and marked unpaid, so the pay button
			// passes a complete order.
			order = (Order) data;
			if (order == null) {
				printDialog("网络故障", this);
			} else {
				if ("".equals(order.getOrderID())) {
					tvOrder.setText("订单出错："+order.getError());
				} else {
					tvOrder.setText("订单号："+order.getOrderid());
					order.setBusID(bus.id);
					order.setBusPrice(makeOrder.getTicketPriceText());
					order.setBusTime(bus.time);
					order.setStartName(bus.startStationName);
					order.setEndName(bus.endStationName);
					order.setOrderStatus(Static.NoPay);
				}
			}

		}else {
			// A non-empty ErrorMsg takes priority. After that, only status "10" goes on to
			// payment, and any other status is shown through Static.OrderStatusString.
			OrderStatus orderstatus = (OrderStatus) data;
			if (!"".equals(orderstatus.ErrorMsg)) {
				printDialog(orderstatus.ErrorMsg, this);
			}else {
				if (!orderstatus.Status.equals("10")) {
					printDialog(Static.OrderStatusString(orderstatus.Status), this);
				}else {
					Intent intent = new Intent(BusBuyTicketActivity.this,PayOrderNBActivity.class);
					intent.putExtra("mTotal", mTotal);
					intent.putExtra("order", order);
					startActivityForResult(intent, 0);
				}
			}
		}
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		// Nothing from the loader is kept in views, so a reset only logs.
		Log.i("info", "重新");
	}
}
