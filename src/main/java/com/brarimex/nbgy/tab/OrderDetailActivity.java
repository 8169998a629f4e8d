/*
 * Shows the details of one order taken from the intent extra "order": onCreate fills the views
 * from that object, then loader 0 asks the server for the same order by its id. The server reply
 * updates the status, gate and seat views and the local database. The same reply also decides
 * whether the refund button and a QR code are shown, and it computes totalPrice for the refund
 * screen. The QR bitmap is built on an EncodeThread and comes back through myHandler. Any result
 * from the refund screen (request 1) closes this screen, and sendSMS opens the messaging app with
 * a text holding the order's details.
 */
package com.brarimex.nbgy.tab;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.encode.EncodeThread;
import com.brarimex.nbgy.BaseActivity;
import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.loader.GetOrderLoader;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class OrderDetailActivity extends BaseActivity implements
		LoaderManager.LoaderCallbacks<Object> {

	private TextView orderid;
	private TextView routerName;
	private TextView orderTime;
	private TextView priceInfo;
	private TextView pass;
	private TextView status;
	private ImageView statusImage;
	private TextView busid;
	private TextView busdate;
	private TextView startname;
	private TextView endname;
	private TextView telPhone;
	private TextView idCard;
	private TextView orderNumber;
	LinearLayout ticketList;
	private Order order;

	private OrderStatus orderstatus;

	private List<NameValuePair> ordernameValuePairs;

	LinearLayout sendSmsLayout;

	private TextView checkGate;
	private TextView textViewSeatNum;
	private LinearLayout linearLayOutSeat;

	private ImageView imageViewCode;

	/**
	 * Stays false, and CheckTicketNote stays "", when no station in app.stationList matches the
	 * loaded order.
	 */
	boolean CheckTicketEnabled = false;

	String CheckTicketNote = "";

	private TextView textViewNote;

	Boolean isLoadTicket = false;

	/**
	 * Set only in onLoadFinished, from the ticket prices and counts, and passed to
	 * OrderReturnActivity as "totalPrice".
	 */
	private String totalPrice;

	// 接收生成的二维码图片
	Handler myHandler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			// Only what == 1 is handled, and its obj is taken as the Bitmap to show; other
			// messages are ignored. The handler is created with the activity, so it runs on the
			// thread that created the activity.
			switch (msg.what) {
			case 1:
				Bitmap mBitmap = (Bitmap) msg.obj;
				imageViewCode.setImageBitmap(mBitmap);
				break;
			}
		}

	};

	private Button buttonReturn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCustomTitleContentView(R.layout.order_detail, "订单详情");
		order = (Order) getIntent().getSerializableExtra("order");
		orderid = (TextView) findViewById(R.id.orderdefail_orderID);
		routerName = (TextView) findViewById(R.id.bus_router);
		orderTime = (TextView) findViewById(R.id.order_time);
		priceInfo = (TextView) findViewById(R.id.priceInfo);
		pass = (TextView) findViewById(R.id.orderdefail_pass);
		status = (TextView) findViewById(R.id.order_status);
		statusImage = (ImageView) findViewById(R.id.status_image);
		busid = (TextView) findViewById(R.id.orderdefail_busid);
		busdate = (TextView) findViewById(R.id.orderdefail_busdate);
		startname = (TextView) findViewById(R.id.orderdefail_startname);
		endname = (TextView) findViewById(R.id.orderdefail_endname);

		telPhone = (TextView) findViewById(R.id.textViewtel); // 电话
		idCard = (TextView) findViewById(R.id.textViewidcard); // 身份证

		ticketList = (LinearLayout) findViewById(R.id.ticket_list);// 票列表

		sendSmsLayout = (LinearLayout) findViewById(R.id.sendSmsLayout);

		checkGate = (TextView) findViewById(R.id.check_ticket_port);

		// 二维码
		imageViewCode = (ImageView) findViewById(R.id.imageViewCode);

		// 座位信息
		textViewSeatNum = (TextView) findViewById(R.id.textViewSeatNum);

		linearLayOutSeat = (LinearLayout) findViewById(R.id.linearLaoutSeat);
		// 取票提示
		textViewNote = (TextView) findViewById(R.id.textViewNote);
		// 退票
		buttonReturn = (Button) findViewById(R.id.buttonReturn);

		// Built once and reused by onCreateLoader; orderPassword and idCard go to the server as
		// empty strings, with only the order id filled in.
		ordernameValuePairs = getNameValuePairsForDate();

		orderid.setText(order.getOrderid() + "("+order.getStartName() + ")");
		SpannableString content = new SpannableString("复制订单号和密码");
		content.setSpan(new UnderlineSpan(), 0, content.length(), 0);
		// The password is shown only when the status text matches Static.OrderStatusString("8");
		// otherwise a hint to pay is shown instead.
		if (order.getOrderStatus().equals(Static.OrderStatusString("8"))) {
			pass.setText(order.getOrderPass() + content);
		} else {
			pass.setText("支付后得到密码");
		}
		status.setText(order.getOrderStatus());
		orderTime.setText(order.GetBuyTime());

		// This first pass has no gate or seat data, so both are empty; onLoadFinished calls it
		// again with the server's values.
		updateOrderStatusUI(order.getOrderStatus(), "", "");
		routerName.setText(order.routerName);
		busid.setText(order.getBusID() + "次" + " " + order.typeName + " "
				+ order.vehicleModel);
		busdate.setText(order.getBusTime());
		startname.setText(order.getStartName());
		endname.setText(order.getEndName());

		telPhone.setText(order.telphone);
		idCard.setText(order.idCard);
		checkGate.setText(order.CheckGate);

		priceInfo.setText(order.getBusPrice());
		// 取票列表
		for (int i = 0; i < 2; i++) {
			final LinearLayout layout = (LinearLayout) LayoutInflater.from(this)
					.inflate(R.layout.order_detail_ticket, null);
			((TextView) layout.findViewById(R.id.seat_number)).setText("01");
			((TextView) layout.findViewById(R.id.ticket_type)).setText("全");
			((TextView) layout.findViewById(R.id.ticket_number))
					.setText("(demo)Z0001X");
			TextView tv_two_dimensional_code = (TextView) layout
					.findViewById(R.id.two_dimensional_code);
			SpannableString content_tv_two_dimensional_code = new SpannableString(
					"查看");
			content_tv_two_dimensional_code.setSpan(new UnderlineSpan(), 0,
					content_tv_two_dimensional_code.length(), 0);
			tv_two_dimensional_code.setText(content_tv_two_dimensional_code);
			tv_two_dimensional_code.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

				}
			});
			ticketList.addView(layout);
		}

		// 退票
		buttonReturn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(OrderDetailActivity.this,
						OrderReturnActivity.class);
				// The refund screen gets the id, password and totalPrice, so the refund needs the
				// order load to have finished first for totalPrice to hold a value.
				intent.putExtra("orderID", order.getOrderid());
				intent.putExtra("orderPassword", order.getOrderPass());
				intent.putExtra("totalPrice", totalPrice);
				startActivityForResult(intent, 1);
			}
		});

		// Loader 0 shows the progress dialog in onCreateLoader, and onLoadFinished dismisses it.
		getSupportLoaderManager().initLoader(0, null, this);
	}

	private List<NameValuePair> getNameValuePairsForDate() {
		List<NameValuePair> valuePairs = new ArrayList<NameValuePair>();
		valuePairs.add(new BasicNameValuePair("orderID", order.getOrderid()));
		valuePairs.add(new BasicNameValuePair("orderPassword", ""));
		valuePairs.add(new BasicNameValuePair("idCard", ""));
		return valuePairs;
	}

	@Override
	public Loader<Object> onCreateLoader(int id, Bundle args) {
		dialog.show();
		return new GetOrderLoader(this, app.GET_ORDER, ordernameValuePairs);
	}

	@Override
	public void onLoadFinished(Loader<Object> loader, Object data) {
		dialog.dismiss();

		// A null result is treated as a network failure and leaves the views as onCreate filled
		// them.
		if (data == null) {
			printDialog("网络故障", OrderDetailActivity.this);
		} else {
			@SuppressWarnings("unchecked")
			List<Order> orderList = (List<Order>) data;
			orderstatus = new OrderStatus();
			Boolean IfReturn = false;
			if (orderList.size() > 0) {
				// 查询站点检票设置
				for (int i = 0; i < app.stationList.size(); i++) {
					// 售票站点与单位都相同时，使用该站点的检票设置
					if (app.stationList.get(i).ID.equals(orderList.get(0).sellStationID)
							&& app.stationList.get(i).UnitID
									.equals(orderList.get(0).unitID)) {
						CheckTicketEnabled = app.stationList.get(i).CheckTicketEnabled
								.equals("1");
						CheckTicketNote = app.stationList.get(i).CheckTicketNote;
						break;
					}
				}
				orderstatus.Status = orderList.get(0).orderStatus;
				orderstatus.CheckGate = orderList.get(0).CheckGate;
				orderstatus.SeatNum = orderList.get(0).SeatNum;
				// Any value other than "0" allows a refund.
				IfReturn = !orderList.get(0).IfReturn.equals("0");
				
				// Full price times full count plus half price times half count. For example,
				// "20.5" × "2" + "10" × "1" gives 51.0, stored as "51.0". A non-numeric field
				// makes parseFloat or parseInt throw NumberFormatException, which is not caught
				// here.
				totalPrice = "" + (Float.parseFloat(orderList.get(0).fullTicketPrice)*Integer.parseInt(orderList.get(0).fullTicketCount) + Float.parseFloat(orderList.get(0).halfTicketPrice)* Integer.parseInt(orderList.get(0).halfTicketCount));
			} else {
				orderstatus.ErrorMsg = "未找到订单信息";
			}

			// Only a non-empty ErrorMsg is treated as an error. The branch above sets it when no
			// order is found.
			if (!"".equals(orderstatus.ErrorMsg)) {
				printDialog(orderstatus.ErrorMsg, OrderDetailActivity.this);
			} else {
				//更新退票按钮
				if (orderstatus.Status.equals("8") && IfReturn) {
					buttonReturn.setVisibility(View.VISIBLE);
				} 
				//生成二维码
				if (CheckTicketEnabled && orderstatus.Status.equals("8") ) {
					// The QR content is the order id with the password appended, 400 in size; the
					// finished image reaches imageViewCode through myHandler.
					EncodeThread encodeThread = new EncodeThread(order.getOrderid()+order.getOrderPass(), myHandler,
							400, BarcodeFormat.QR_CODE);
					encodeThread.start();
					textViewNote.setVisibility(View.VISIBLE);
					textViewNote.setText(CheckTicketNote);
				}
				//更新订单状态信息
				 SqliteHelper.getSqliteaHelper().updateOrder(order.getOrderID(),
						 Static.OrderStatusString(orderstatus.Status),
						 OrderDetailActivity.this);
				 String orderString = Static.OrderStatusString(orderstatus.Status);
				updateOrderStatusUI(orderString,orderstatus.CheckGate,orderstatus.SeatNum);
				
			}
		}

	}

	/**
	 * Chooses the icon and visible fields by exact status text. "购票成功" and "订单完成" also show the
	 * SMS layout and the password, and any unmatched status hides the seat block, which the matched
	 * ones show again.
	 */
	private void updateOrderStatusUI(String orderStatus,String CheckGate, String SeatNum) {
		status.setText(orderStatus);
		linearLayOutSeat.setVisibility(View.VISIBLE);
		if (orderStatus.equals("购票成功")) {
			statusImage.setImageResource(R.drawable.success);
			sendSmsLayout.setVisibility(View.VISIBLE);
			checkGate.setText(CheckGate);
			textViewSeatNum.setText(SeatNum);
			pass.setText(order.getOrderPass());
		} else if (orderStatus.equals("等待支付")) {
			statusImage.setImageResource(R.drawable.question);
			textViewSeatNum.setText(SeatNum);
			checkGate.setText(CheckGate);
		} else if (orderStatus.equals("订单完成")) {
			statusImage.setImageResource(R.drawable.info);
			sendSmsLayout.setVisibility(View.VISIBLE);
			checkGate.setText(CheckGate);
			textViewSeatNum.setText(SeatNum);
			pass.setText(order.getOrderPass());
		} else {
			statusImage.setImageResource(R.drawable.cancel);
			linearLayOutSeat.setVisibility(View.GONE);
		}
		
	}

	@Override
	public void onLoaderReset(Loader<Object> loader) {

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The result code is not checked, so both a finished and a cancelled refund screen close
		// this one.
		if (requestCode == 1) {
			finish();
		}
	}

	public void sendSMS(View view) {

		String format_bustime = getFormatBusTime(order.getBusTime());


		// The bus time is cut to minutes first. The body uses the order object from the intent,
		// not the reloaded server data.
		String smscontent = "订单号:" + order.getOrderid() + ",取票密码:"
				+ order.getOrderPass() + ",车次:" + order.getBusID() + ",上车站："
				+ order.getStartName() + ",到站:" + order.getEndName() + ",票价信息："
				+ order.getBusPrice() + ",发车日期:" + format_bustime;

		// "smsto:" carries no recipient, so the user picks the number in the messaging app; the
		// text goes in the "sms_body" extra.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent("android.intent.action.SENDTO", smsToUri);
		intent.putExtra("sms_body", smscontent);
		startActivity(intent);

	}

	// 将2013-09-17 12:17:00格式化为2013-09-17 12:17
	private String getFormatBusTime(String busTime) {

		SimpleDateFormat sf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat sf2 = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// If the time does not parse, the stack trace is printed and the input is returned
		// unchanged.
		String format_bustime = busTime;
		try {
			Date date_bustime = sf1.parse(busTime);
			format_bustime = sf2.format(date_bustime);

		} catch (ParseException e) {
			e.printStackTrace();
		}

		return format_bustime;
	}

}
