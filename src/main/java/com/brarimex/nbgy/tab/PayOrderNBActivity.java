/*
 * Collects contact details and a payment bank for the bus order passed in through the Intent, then
 * sends it. onCreate fills the trip summary and starts loader 0, which fills the bank radio group;
 * the buy button checks the phone and ID card and restarts loader 1. When MakeOrderCallbacks gets
 * an order ID, it caches the order locally as unpaid, signs the bank parameters and opens them in
 * WebViewActivity. The chosen bank is held in bankIndex, an index into the enabled banks in banks.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetBankTypeLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.BankType;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.utils.CCBCConfig;
import com.brarimex.nbgy.utils.MD5Utils;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * 预约付款: shows the trip and total, takes the phone and ID card, loads the payment banks (loader
 * 0), makes the order (loader 1), caches it as 等待支付 and opens the bank's page.
 */
public class PayOrderNBActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<Object> {

	/**
	 * Request code for the contact chooser; onActivityResult ignores every other code.
	 */
	private static final int REQUEST_CHOOSE_TEL_ID = 1;

	private Bus bus;
	private MakeOrder makeorder;
	private String mTotal;
	private TextView busRouterName, busStartTime, busAmount, total, tvOrder;
	private EditText telEdit, idEdit;
	private RadioGroup bankGroup;
	private Button makeBuy;
	private List<BankType> banks = new ArrayList<BankType>();
	/**
	 * An index into banks, which holds only enabled banks, kept in step with the checked radio
	 * button.
	 */
	private int bankIndex = 0;
	private String tel, idCard;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.pay_order_nb, "预约付款", R.color.orange);
		bus = (Bus) getIntent().getSerializableExtra("bus");
		makeorder = (MakeOrder) getIntent().getSerializableExtra("makeorder");
		String selectedAmount = getIntent().getStringExtra("selectedAmount");
		mTotal = getIntent().getStringExtra("mTotal");
		// BusActivity only has the amount text after a ticket-picker result; otherwise it is built
		// from the order's counts.
		if (selectedAmount == null || "".equals(selectedAmount)) {
			selectedAmount = "全票" + makeorder.fullTicketCount + "张 半票" + makeorder.halfTicketCount + "张 免票儿童"
					+ makeorder.childrenCount + "位";
		}

		busRouterName = (TextView) findViewById(R.id.busRouterName);
		busStartTime = (TextView) findViewById(R.id.busStartTime);
		busAmount = (TextView) findViewById(R.id.busAmount);
		total = (TextView) findViewById(R.id.total);
		tvOrder = (TextView) findViewById(R.id.tvorder);
		telEdit = (EditText) findViewById(R.id.pay_tel);
		idEdit = (EditText) findViewById(R.id.pay_idcard);
		bankGroup = (RadioGroup) findViewById(R.id.pay_bank_group);
		makeBuy = (Button) findViewById(R.id.makeBuy);

		busRouterName.setText(bus.id + "次 " + bus.routerName);
		// A time shaped yyyy-MM-ddTHH:mm:ss becomes yyyy-MM-dd HH:mm: the T turns into a space and
		// the seconds are cut off at 16 characters.
		String time = bus.time.replace("T", " ");
		if (time.length() > 16) {
			time = time.substring(0, 16);
		}
		busStartTime.setText(time + "发车");
		((TextView) findViewById(R.id.pay_start_name)).setText(bus.startStationName);
		((TextView) findViewById(R.id.pay_end_name)).setText(bus.endStationName);
		busAmount.setText(selectedAmount);
		total.setText(mTotal);

		findViewById(R.id.pay_choose_tel_id).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The chooser's result arrives in onActivityResult under the tel and id extras.
				startActivityForResult(new Intent(PayOrderNBActivity.this, ChooseTelAndIdActivity.class), REQUEST_CHOOSE_TEL_ID);
			}
		});
		makeBuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				makeBuy();
			}
		});

		getSupportLoaderManager().initLoader(0, null, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CHOOSE_TEL_ID && resultCode == RESULT_OK && data != null) {
			String chosenTel = data.getStringExtra("tel");
			String chosenId = data.getStringExtra("id");
			// An empty or missing value leaves the field as the user typed it.
			if (chosenTel != null && !"".equals(chosenTel)) {
				telEdit.setText(chosenTel);
			}
			if (chosenId != null && !"".equals(chosenId)) {
				idEdit.setText(chosenId);
			}
		}
	}

	void makeBuy() {
		// Stored in fields because MakeOrderCallbacks reads tel and idCard when it builds the
		// request.
		tel = telEdit.getText().toString().trim();
		idCard = idEdit.getText().toString().trim();
		if ("".equals(tel)) {
			printToast("请输入手机号码");
			return;
		}
		if ("".equals(idCard)) {
			printToast("请输入身份证号码");
			return;
		}
		// Both values are stored before the order is sent, so they are kept even when the order
		// fails.
		SqliteHelper.getSqliteaHelper().addPeopleInfo(tel, 1002, this);
		SqliteHelper.getSqliteaHelper().addPeopleInfo(idCard, 1001, this);
		// Uses restartLoader rather than initLoader, so each tap sends a new request instead of
		// returning the previous result.
		getSupportLoaderManager().restartLoader(1, null, new MakeOrderCallbacks());
	}

	/**
	 * "2014-06-05" gives "2014-6-5", as BusBuyTicketActivity sends it.
	 */
	private String formatBusDate(String busDate) {
		// Needs at least three dash-separated parts, or the indexing throws. Only one leading zero
		// is dropped from the month and day, and the year is kept unchanged.
		String[] splitData = busDate.split("-");
		String month = splitData[1];
		String day = splitData[2];
		if (month.startsWith("0")) {
			month = month.substring(1);
		}
		if (day.startsWith("0")) {
			day = day.substring(1);
		}
		return splitData[0] + "-" + month + "-" + day;
	}

	// 支付方式
	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		dialog.show();
		// Serves loader 0 only; the bank list request sends no parameters.
		return new GetBankTypeLoader(this, NBPingYiApplication.GET_BANK_TYPE, new ArrayList<NameValuePair>(), app);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();
		// Cleared before the null check, so a failed load leaves no banks and a later order ends
		// at the no-payment toast.
		banks.clear();
		bankGroup.removeAllViews();
		if (data == null) {
			return;
		}
		for (BankType bank : (List<BankType>) data) {
			// Banks whose Enabled is not "1" get no button and no slot in banks.
			if (!"1".equals(bank.Enabled)) {
				continue;
			}
			// index is the bank's slot among enabled banks, fixed per radio, so a click sets
			// bankIndex to it.
			final int index = banks.size();
			banks.add(bank);
			RadioButton radio = new RadioButton(this);
			radio.setText(bank.Note);
			radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					bankIndex = index;
				}
			});
			bankGroup.addView(radio);
			if (index == 0) {
				// The first enabled bank is checked by default, matching the bankIndex of 0 set
				// below.
				bankGroup.check(radio.getId());
			}
		}
		bankIndex = 0;
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {
		Static.printLog("reset");
	}

	/**
	 * 下单: the order is cached as 等待支付 and the chosen bank's page is opened.
	 */
	class MakeOrderCallbacks implements LoaderManager.LoaderCallbacks<Object> {

		@Override
		public Loader<Object> onCreateLoader(int id, Bundle args) {
			dialog.show();
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// unitID is sent empty; the bus, stations, seat type and counts come from the
			// MakeOrder passed in.
			nameValuePairs.add(new BasicNameValuePair("unitID", ""));
			nameValuePairs.add(new BasicNameValuePair("busID", makeorder.busid));
			// Only the date part before the first space is sent, reformatted by formatBusDate.
			nameValuePairs.add(new BasicNameValuePair("busDate", formatBusDate(makeorder.busdate.split(" ")[0])));
			nameValuePairs.add(new BasicNameValuePair("beginStationID", makeorder.startStationID));
			nameValuePairs.add(new BasicNameValuePair("endStationID", makeorder.endStationgID));
			nameValuePairs.add(new BasicNameValuePair("seatTypeID", makeorder.seatTypeID));
			nameValuePairs.add(new BasicNameValuePair("fullTicketCount", String.valueOf(makeorder.fullTicketCount)));
			nameValuePairs.add(new BasicNameValuePair("fullTicketPrice", String.valueOf(makeorder.fullTicketPrice)));
			nameValuePairs.add(new BasicNameValuePair("halfTicketCount", String.valueOf(makeorder.halfTicketCount)));
			nameValuePairs.add(new BasicNameValuePair("halfTicketPrice", String.valueOf(makeorder.halfTicketPrice)));
			nameValuePairs.add(new BasicNameValuePair("childerCount", String.valueOf(makeorder.childrenCount)));
			nameValuePairs.add(new BasicNameValuePair("idCard", idCard));
			nameValuePairs.add(new BasicNameValuePair("telphone", tel));
			nameValuePairs.add(new BasicNameValuePair("ttpId", NBPingYiApplication.DeviceId));
			return new MakeOrderLoader(PayOrderNBActivity.this, NBPingYiApplication.MAKE_ORDER2, nameValuePairs, app);
		}

		@Override
		public void onLoadFinished(Loader<Object> loader, Object data) {
			dialog.dismiss();
			Order order = (Order) data;
			// Null means the request failed, so no order is cached and no bank page opens.
			if (order == null) {
				printDialog("网络故障", PayOrderNBActivity.this);
				return;
			}
			// An empty order ID is treated as a failed order: the error text is shown and nothing
			// is cached.
			if ("".equals(order.getOrderID())) {
				tvOrder.setText("订单出错：" + order.getError());
				return;
			}
			tvOrder.setText("订单号：" + order.getOrderid());
			// The cached copy is given the trip, ticket counts and contact details that the reply
			// lacks.
			order.setBusID(bus.id);
			order.setBusPrice(makeorder.getTicketPriceText());
			order.setBusTime(bus.time);
			order.setStartName(bus.startStationName);
			order.setEndName(bus.endStationName);
			order.setOrderStatus(Static.NoPay);
			order.idCard = idCard;
			order.telphone = tel;
			order.fullTicketCount = String.valueOf(makeorder.fullTicketCount);
			order.halfTicketCount = String.valueOf(makeorder.halfTicketCount);
			order.childTicketCount = String.valueOf(makeorder.childrenCount);
			order.routerName = bus.routerName;
			order.typeName = bus.typeName;
			order.vehicleModel = bus.vehicleModel;
			order.CheckGate = bus.checkGate;
			// Saved before the bank check, so the order stays cached as unpaid even when no bank
			// is available.
			SqliteHelper.getSqliteaHelper().saveOrder(order, PayOrderNBActivity.this);

			if (banks.size() == 0) {
				printToast("暂无可用的支付方式");
				return;
			}
			// bankIndex only takes 0 or the index of a bank added in the last load.
			BankType bank = banks.get(bankIndex);
			// This text, in this field order, is exactly what gets signed, so reordering fields or
			// changing any value changes the MAC.
			String params = "MERCHANTID=" + bank.P1 + "&POSID=" + bank.P2 + "&BRANCHID=" + CCBCConfig.BRANCHID
					+ "&ORDERID=" + order.getOrderid() + "&PAYMENT=" + mTotal + "&CURCODE=01&TXCODE="
					+ CCBCConfig.TXCODE + "&WAPVER=" + CCBCConfig.WAPVER;
			// MD5Utils computes the MAC over the whole parameter string, and the MAC is then
			// appended after it.
			String mac = new MD5Utils(params).getSign();
			Intent intent = new Intent(PayOrderNBActivity.this, WebViewActivity.class);
			intent.putExtra("URL", CCBCConfig.URL + params + "&MAC=" + mac);
			startActivity(intent);
		}

		@Override
		public void onLoaderReset(Loader<Object> loader) {
			Static.printLog("reset");
		}
	}
}
