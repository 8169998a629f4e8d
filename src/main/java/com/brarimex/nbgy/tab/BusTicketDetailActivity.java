/*
 * Lets the user pick full, half and child ticket counts and a seat type for the bus passed in the
 * intent, showing a running total, then checks the request before moving to BusActivity with a
 * MakeOrder. Each plus or minus button clamps its count through validTicketCount and refreshes the
 * total. Tapping the order button first runs local checks: counts, per-bus caps, remaining seats,
 * and children against full tickets. If there are unpaid orders, it refreshes their status one at
 * a time through a restarted loader, writes each status to SQLite, and only then applies the daily
 * order limits in TotalOrder. The fields ordernopays and count are shared by the click handler and
 * the loader callbacks, and they drive that chain.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager.LoaderCallbacks;
import android.support.v4.content.Loader;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.models.Orders;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements LoaderCallbacks so the same loader id 0 can be restarted once for each unpaid order.
 */
public class BusTicketDetailActivity extends BaseActivity implements
		LoaderCallbacks<Object> {

	/**
	 * Read from the launching intent in onCreate; selectedBus also holds the live ticket counts
	 * and the chosen SeatType, and all of these are forwarded again in goMakeOrder.
	 */
	private Bus selectedBus;
	private EndStation endStation;
	private SellStation sellStation;

	// 购票详情
	private TextView busNumber;// 车次
	private TextView restSeat;//剩余票数
	private Button fullAddAmount;// 全价票加
	private TextView fullAmount;// 全价票数
	private Button fullReduceAmount;// 全价票减
	private Button halfAddAmount;// 半价票加
	private TextView halfAmount;// 半价票数
	private Button halfReduceAmount;// 半价票减
	private Button childrenAddAmount;// 儿童票加
	private TextView childrenAmount;// 儿童票数
	private Button childrenReduceAmount;// 儿童票减
	private TextView total;// 总价格
	private TextView totalTicketCountView;// 总票数
	private TextView fullPrice;//全价票单价
	private TextView halfPrice;//半价票单价
	private TextView amoutTakeChildren;//最多可带免票儿童
	private Calendar busDateCalender;
	/**
	 * Each of the three counts is clamped to 0..5 on its own, so the displayed total can reach 15.
	 */
	private int MAX_AMOUNT = 5;

	/**
	 * Index into ordernopays of the order whose status is being fetched; it is reset to 0 on each
	 * order tap and advanced in onLoadFinished.
	 */
	private int count = 0;
	
	/**
	 * Recorded by the show*Price handlers; the ordering checks read selectedBus.SeatType codes
	 * "01", "02" and "03" instead.
	 */
	int NORMAL = 1;
	int BED = 2;
	int ADDTIONAL =3;
	int currentSeatType = NORMAL;
	
	/**
	 * 订单信息
	 */
	private Button makeOrderBtn;// 立即购票

	/**
	 * Unpaid orders read from local storage when the order button is tapped; a non-empty list
	 * makes the loader callbacks walk through it.
	 */
	private List<Order> ordernopays;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.bus_ticket_detail, "请输入购票信息");
		// These extra keys are the same ones goMakeOrder writes for the next screen.
		selectedBus = (Bus) getIntent().getSerializableExtra("bus");
		busDateCalender = (Calendar) getIntent().getSerializableExtra(
				"busDateCalender");
		sellStation = (SellStation) getIntent().getSerializableExtra(
				"start_station");
		endStation = (EndStation) getIntent()
				.getSerializableExtra("endStation");
		// 购票详情
		busNumber = (TextView) findViewById(R.id.busNumber);
		restSeat = (TextView) findViewById(R.id.restSeat);
		fullPrice = (TextView) findViewById(R.id.fullPrice);
		halfPrice = (TextView) findViewById(R.id.halfPrice);
		
		amoutTakeChildren = (TextView) findViewById(R.id.amoutTakeChildren);
		// A negative CanChildrenQuantity means no cap, so the text leaves out the number; a
		// non-numeric value makes parseInt throw.
		String childString = "可带免票儿童"+selectedBus.CanChildrenQuantity+"位";
		if (Integer.parseInt(selectedBus.CanChildrenQuantity) < 0) {
			childString = "可免票携带儿童";
		}
		amoutTakeChildren.setText(childString);
		
		busNumber.setText(selectedBus.id + "次车");
	
		fullAddAmount = (Button) findViewById(R.id.fullAddAmount);// 全价票加
		fullAmount = (TextView) findViewById(R.id.fullAmount);// 全价票数
		fullReduceAmount = (Button) findViewById(R.id.fullReduceAmount);// 全价票减
		fullAddAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The pre-increment writes count+1 into the field, then the clamped result
				// overwrites it; for example, 5 becomes 6 and is clamped back to 5.
				selectedBus.fullTicketCount = validTicketCount(++selectedBus.fullTicketCount);
				fullAmount.setText(String.valueOf(selectedBus.fullTicketCount));
				updateTotalPrice();
			}
		});

		fullReduceAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// At 0 the decrement gives -1, which validTicketCount turns back into 0.
				selectedBus.fullTicketCount = validTicketCount(--selectedBus.fullTicketCount);
				fullAmount.setText(String.valueOf(selectedBus.fullTicketCount));
				updateTotalPrice();
			}
		});

		halfAddAmount = (Button) findViewById(R.id.halfAddAmount);// 半价票加
		halfAmount = (TextView) findViewById(R.id.halfAmount);// 半价票数
		halfReduceAmount = (Button) findViewById(R.id.halfReduceAmount);// 半价票减
		halfAddAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.halfTicketCount = validTicketCount(++selectedBus.halfTicketCount);
				halfAmount.setText(String.valueOf(selectedBus.halfTicketCount));
				updateTotalPrice();
			}
		});

		halfReduceAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.halfTicketCount = validTicketCount(--selectedBus.halfTicketCount);
				halfAmount.setText(String.valueOf(selectedBus.halfTicketCount));
				updateTotalPrice();
			}
		});
		
		//若不允许购买半票 则隐藏半票购买选项
		int canHalf = Integer.valueOf(selectedBus.CanHalfQuantity);
		if(canHalf == 0){
			findViewById(R.id.half_ticket_linearlayout).setVisibility(View.GONE);
		}

		childrenAddAmount = (Button) findViewById(R.id.childrenAddAmount);// 儿童票加
		childrenAmount = (TextView) findViewById(R.id.childrenAmount);// 儿童票数
		childrenReduceAmount = (Button) findViewById(R.id.childrenReduceAmount);// 儿童票减
		
		//若选择不允许儿童票，则隐藏之
		int canChildren = Integer.valueOf(selectedBus.CanChildrenQuantity);
		if(canChildren == 0){
			findViewById(R.id.children_ticket_linearlayout).setVisibility(View.GONE);
			findViewById(R.id.children_split_line_id).setVisibility(View.GONE);
		}
		
		childrenAddAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.childrenTicketCount = validTicketCount(++selectedBus.childrenTicketCount);
				childrenAmount.setText(String
						.valueOf(selectedBus.childrenTicketCount));
				updateTotalPrice();
			}
		});

		childrenReduceAmount.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedBus.childrenTicketCount = validTicketCount(--selectedBus.childrenTicketCount);
				childrenAmount.setText(String
						.valueOf(selectedBus.childrenTicketCount));
				updateTotalPrice();
			}
		});
		total = (TextView) findViewById(R.id.total); // 总价
		totalTicketCountView = (TextView) findViewById(R.id.total_ticket_number); // 总票数

		// The displays start from the counts stored on the Bus extra rather than from zero.
		fullAmount.setText(String.valueOf(selectedBus.fullTicketCount));
		halfAmount.setText(String.valueOf(selectedBus.halfTicketCount));
		childrenAmount
				.setText(String.valueOf(selectedBus.childrenTicketCount));

		makeOrderBtn = (Button) findViewById(R.id.makeOrderBtn);
		makeOrderBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The checks read the displayed text, not the fields; the click handlers keep the
				// two equal.
				if (Integer.parseInt(halfAmount.getText().toString()) == 0
						&& Integer.parseInt(fullAmount.getText().toString()) == 0) {
					printToast("请选择票数");
				} else if (Integer.parseInt(fullAmount.getText().toString()) == 0) {
					printToast("必须购买一张全票");
				} 
				else if(Integer.parseInt(selectedBus.CanHalfQuantity) > 0 && Integer.parseInt(halfAmount.getText().toString())>Integer.parseInt(selectedBus.CanHalfQuantity)){
					printToast("半票数不能超过" + selectedBus.CanHalfQuantity + "张");
				}
				else if(Integer.parseInt(selectedBus.CanChildrenQuantity) > 0 && Integer.parseInt(childrenAmount.getText().toString())>Integer.parseInt(selectedBus.CanChildrenQuantity)){
					printToast("携童数不能超过" + selectedBus.CanChildrenQuantity + "张");
				}
				else {
					// Children do not take seats; the remaining-seat check runs only when kind is
					// "0", and it compares against the counter that matches SeatType.
					int seats = Integer.parseInt(halfAmount.getText().toString()) +  Integer.parseInt(fullAmount.getText().toString());
					if("0".equals(selectedBus.kind)){
						if(selectedBus.SeatType.equals("01")){
							if(seats > Integer.parseInt(selectedBus.seatRemain)){
								printToast("购票数不能大于余票数");
								return;
							}
						}else if(selectedBus.SeatType.equals("02")){
							if(seats > Integer.parseInt(selectedBus.bedRemain)){
								printToast("购票数不能大于余票数");
								return;
							}
						}else if(selectedBus.SeatType.equals("03")){
							if(seats > Integer.parseInt(selectedBus.additionalRemain)){
								printToast("购票数不能大于余票数");
								return;
							}
						}
					}
					
					// Each child needs a full-price ticket, so 2 full tickets with 3 children is
					// refused.
					if (Integer.parseInt(childrenAmount.getText().toString()) > Integer
							.parseInt(fullAmount.getText().toString())) {
						printToast("携童票数不能大于全票数");
					} else {
						// Unpaid orders are refreshed first, so TotalOrder counts today's orders
						// with up-to-date statuses.
						Orders order = new Orders(BusTicketDetailActivity.this);
						ordernopays = order.getOrdersNoPay();
						count = 0;
						if (ordernopays.size() > 0) {
							getSupportLoaderManager().restartLoader(0, null,
									BusTicketDetailActivity.this);
						} else if (TotalOrder()) {
							goMakeOrder();
						}
					}
				}
			}
		});
		// Hides a seat-type label when its full price is 0 or less or its remain is "0";
		// parseFloat throws on a non-numeric price.
		if(Float.parseFloat(selectedBus.fullPrice)<=0||selectedBus.seatRemain.equals("0")){
			findViewById(R.id.normal_label).setVisibility(View.GONE);
		}
		if(Float.parseFloat(selectedBus.bedFullPrice)<=0||selectedBus.bedRemain.equals("0")){
			findViewById(R.id.bed_label).setVisibility(View.GONE);
		}
		if(Float.parseFloat(selectedBus.additionalFullPrice)<=0||selectedBus.additionalRemain.equals("0")){
			findViewById(R.id.additional_label).setVisibility(View.GONE);
		}
		showPriceAndSeat();
	}

	/**
	 * 根据座位类型选择总票价格的计算方法
	 * */
	private String getTotalPrice(){
		
		String[] priceAndSeat = selectedBus.getSeatInfo();
		
		String mfullPrice = priceAndSeat[Bus.INDEX_FULL_PRICE];
		String mhalfPrice = priceAndSeat[Bus.INDEX_HALF_PRICE];
		String mfullAmount = fullAmount.getText().toString();
		String mhalfAmount = halfAmount.getText().toString();
		float fullPriceInt = Float.parseFloat(mfullPrice.replace("￥", ""));
		float halfPriceInt = Float.parseFloat(mhalfPrice.replace("￥", ""));
		int fullAmountInt = Integer.parseInt(mfullAmount.replace("￥", ""));
		int halfAmountInt = Integer.parseInt(mhalfAmount.replace("￥", ""));
		float total = fullPriceInt * fullAmountInt + halfAmountInt * halfPriceInt;
		DecimalFormat fnum = new DecimalFormat("##0.00");
		return fnum.format(total);
	}

	/**
	 * Clamps a count into 0..MAX_AMOUNT.
	 */
	int validTicketCount(int count) {
		if (count < 0)
			return 0;
		if (count > MAX_AMOUNT)
			return MAX_AMOUNT;
		return count;
	}

	/**
	 * Unlike the seat and per-order limits, the total count shown here includes children.
	 */
	void updateTotalPrice() {
		total.setText(getTotalPrice());
		totalTicketCountView.setText(String.valueOf(selectedBus.fullTicketCount
				+ selectedBus.childrenTicketCount
				+ selectedBus.halfTicketCount));
	}

	/**
	 * The status request carries only the order id.
	 */
	private List<NameValuePair> getNameValuePairsForDate(Order order) {
		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
		nameValuePairs.add(new BasicNameValuePair("orderID", order.getOrderid()));
		return nameValuePairs;
	}

	@Override
	public Loader<Object> onCreateLoader(int arg0, Bundle arg1) {

		Loader<Object> loader = null;
		if (!dialog.isShowing()) {
			dialog.show();
		}
		if (ordernopays.size() > 0) {
			loader = new GetOrderStatusLoader(this, NBPingYiApplication.Get_Order_Status,
					getNameValuePairsForDate(ordernopays.get(count)));
		}
		return loader;
	}

	@Override
	public void onLoadFinished(Loader<Object> arg0, Object object) {
		if (ordernopays.size() > 0) {
			if (null != object) {
				OrderStatus orderstatus = (OrderStatus) object;
				if (!orderstatus.Status.equals("")) {
					SqliteHelper
							.getSqliteaHelper()
							.updateOrder(
									ordernopays.get(count).getOrderID(),
									Static.OrderStatusString(orderstatus.Status),
									BusTicketDetailActivity.this);
				}
			}
			if (count < ordernopays.size() - 1) {
				count++;
				getSupportLoaderManager().restartLoader(0, null,
						BusTicketDetailActivity.this);
				return;
			}
		}
		dialog.dismiss();
		if (TotalOrder()) {
			goMakeOrder();
		}
	}

	/**
	 * Counts today's cached orders (date as yyyy-MM-dd) as successful when the status equals the
	 * mapping of "8", and as failed otherwise. A limit of "-1" turns a check off. The comparison
	 * is strict: with a limit of 3, 3 successful orders still pass and 4 block. When blocked, it
	 * shows a dialog and returns false.
	 */
	private boolean TotalOrder() {
		int SucessOrders = 0;
		int FailOrders = 0;
		List<Order> orders = SqliteHelper.getSqliteaHelper().get_cache_order(
				BusTicketDetailActivity.this, true, new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		for (int i = 0; i < orders.size(); i++) {
			Order order = orders.get(i);
			String status = order.getOrderStatus();
			if (status.equals(Static.OrderStatusString("8"))) {
				SucessOrders++;
			} else {
				FailOrders++;
			}
		}
		//检查当日有效订单是否过多
		if (!NBPingYiApplication.Account.PersonOrderCountMax.equals("-1")
				&& (Integer.valueOf(NBPingYiApplication.Account.PersonOrderCountMax) < SucessOrders)) {
			printDialog("您今天产生的有效订单已超过"
					+ NBPingYiApplication.Account.PersonOrderCountMax + "单，今天不能再下单",
					BusTicketDetailActivity.this);
			return false;
		}
		//检查当日无效订单是否过多
		if (!NBPingYiApplication.Account.PersonOrderCancelMax.equals("-1")
				&& (Integer.valueOf(NBPingYiApplication.Account.PersonOrderCancelMax) < FailOrders)) {
			printDialog("你今天产生的无效订单已超过"
					+ NBPingYiApplication.Account.PersonOrderCancelMax + "单，今天不能再下单",
					BusTicketDetailActivity.this);
			return false;
		}
		return true;
	}

	@Override
	public void onLoaderReset(Loader<Object> arg0) {

	}

	/**
	 * 前往下单页面
	 * */
	public void goMakeOrder() {
		// Children are not counted; with PersonOrderTicketMax "4", 3 full plus 2 half is refused,
		// and "-1" turns the check off.
		int ticketCount = 0;//购票数，携童和免票是不计入的
		if (Integer.parseInt(halfAmount.getText().toString()) != 0) {
			ticketCount += Integer.parseInt(halfAmount.getText().toString());
		}
		if (Integer.parseInt(fullAmount.getText().toString()) != 0) {
			ticketCount += Integer.parseInt(fullAmount.getText().toString());
		}
		//检查一次性购票数是否过多
		if (!NBPingYiApplication.Account.PersonOrderTicketMax.equals("-1")
				&& ticketCount > Integer
						.valueOf(NBPingYiApplication.Account.PersonOrderTicketMax)) {
			printToast("一次性购票不能超过"
					+ Integer.valueOf(NBPingYiApplication.Account.PersonOrderTicketMax) + "张");
			return;
		}
		MakeOrder makeorder = new MakeOrder();
		makeorder.busdate = selectedBus.time;
		makeorder.busid = selectedBus.id;
		makeorder.startStationID = selectedBus.sellStationID;
		makeorder.endStationgID = selectedBus.endStationID;
		// Counts are read back from the displayed text, which the handlers keep in step with
		// selectedBus.
		makeorder.fullTicketCount = Integer.parseInt((String) fullAmount.getText());
		makeorder.halfTicketCount = Integer.parseInt((String) halfAmount.getText());
		makeorder.childrenCount = Integer.parseInt((String) childrenAmount.getText());
		makeorder.seatTypeID = selectedBus.SeatType;
		// Unit prices are set only for ticket kinds actually bought, taken from the displayed
		// labels with ￥ stripped.
		if(makeorder.fullTicketCount>0){
			makeorder.fullTicketPrice = Double.valueOf(fullPrice.getText().toString().replace("￥", ""));
		}
		if(makeorder.halfTicketCount>0){
			makeorder.halfTicketPrice = Double.valueOf(halfPrice.getText().toString().replace("￥", ""));
		}
		selectedBus.fullTicketCount = makeorder.fullTicketCount;
		selectedBus.halfTicketCount = makeorder.halfTicketCount;
		selectedBus.childrenTicketCount = makeorder.childrenCount;


		Intent intent = new Intent(BusTicketDetailActivity.this,
				BusActivity.class);
		intent.putExtra("bus", selectedBus);
		intent.putExtra("busDateCalender", busDateCalender);
		intent.putExtra("endStation", endStation);
		intent.putExtra("start_station", sellStation);
		selectedBus.fullTicketCount = makeorder.fullTicketCount;
		selectedBus.halfTicketCount = makeorder.halfTicketCount;
		selectedBus.childrenTicketCount = makeorder.childrenCount;
		intent.putExtra("makeorder", makeorder);
		// Passes the formatted total string exactly as it is shown on screen.
		intent.putExtra("mTotal", total.getText().toString());
		startActivity(intent);
	}
	
	/**
	 * Fills the remain and price labels from getSeatInfo, then recomputes the total.
	 */
	public void showPriceAndSeat(){
		String[] priceAndSeat = selectedBus.getSeatInfo();

		restSeat.setText(priceAndSeat[Bus.INDEX_SEAT_REMAIN]);
		fullPrice.setText(priceAndSeat[Bus.INDEX_FULL_PRICE]);
		halfPrice.setText(priceAndSeat[Bus.INDEX_HALF_PRICE]);
		updateTotalPrice();
	}
	
	/**
	 * Sets SeatType "01", so the order check compares against seatRemain, and shows the
	 * normal-seat remain and prices; the total itself comes from getSeatInfo.
	 */
	public void showNormalPrice(View view){
		currentSeatType = NORMAL;
		selectedBus.SeatType = "01";
		restSeat.setText(selectedBus.seatRemain);
		fullPrice.setText(selectedBus.fullPrice);
		halfPrice.setText(selectedBus.halfPrice);
		updateTotalPrice();
	}
	
	/**
	 * Seat code "02": the order check uses bedRemain, and the labels show the bed prices.
	 */
	public void showBedPrice(View view){
		currentSeatType = BED;
		selectedBus.SeatType = "02";
		restSeat.setText(selectedBus.bedRemain);
		fullPrice.setText(selectedBus.bedFullPrice);
		halfPrice.setText(selectedBus.bedHalfPrice);
		updateTotalPrice();
	}
	/**
	 * Seat code "03": the order check uses additionalRemain, and the labels show the
	 * additional-seat prices.
	 */
	public void showAdditionPrice(View view){
		currentSeatType = ADDTIONAL;
		selectedBus.SeatType = "03";
		restSeat.setText(selectedBus.additionalRemain);
		fullPrice.setText(selectedBus.additionalFullPrice);
		halfPrice.setText(selectedBus.additionalHalfPrice);
		updateTotalPrice();
	}

}
