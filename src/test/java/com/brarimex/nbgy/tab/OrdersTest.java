/*
 * Tests the order screens against orders that are either written straight into the SQLite cache or
 * made on the server and then cached. make creates a real order, posting the payment notice when a
 * paid order is wanted. save and cache write cache rows the way the pay screen does. backdate
 * rewrites buytime so the date filters can be checked. The screens are chained by replaying each
 * recorded intent. The waiting helpers poll dialogs, toasts and progress dialogs, because the
 * loaders answer asynchronously. Static state is reset around each test: stationList in tearDown,
 * and DeviceId and the server in a finally block.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.loader.GetOrderStatusLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.loader.SellStationsLoader;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.models.Orders;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 8-12 (my orders, order detail, refund, find back, clear privacy data) and the order cache
 * rules they rest on. Orders are made on the stand-in server with the app's MakeOrderLoader, cached
 * as PayOrderNBActivity caches them, and paid only by the bank's payment notice.
 */
@RunWith(RobolectricTestRunner.class)
public class OrdersTest {
	/**
	 * Static, so it keeps counting across tests. make turns it into buses H102 to H108 in turn,
	 * which spreads the orders over seven buses.
	 */
	static int busIndex = 0;
	NBPingYiApplication app;
	SqliteHelper db = SqliteHelper.getSqliteaHelper();

	@Before
	public void setUp() {
		// Each test starts from a fresh app through Waiter.initApp.
		app = Waiter.initApp();
	}

	@After
	public void tearDown() {
		// One test assigns this static list, so it is reset to keep that data out of later tests.
		NBPingYiApplication.stationList = new ArrayList<SellStation>();
	}

	@Test
	public void myOrdersListsTheCachedOrdersByKind() {
		// Two orders are pushed back 7 and 8 days below. Their treatment brackets the recent
		// list's cutoff: the one at 00:00:00.000 seven days back is listed, and the one at
		// 23:59:59.999 eight days back is not.
		Order lastWeek = cache("2601010001111111", "购票成功");
		Order eightDays = cache("2601010002222222", "订单完成");
		backdate(lastWeek, -7, "00:00:00.000");
		backdate(eightDays, -8, "23:59:59.999");
		Order unpaid = cache("2601010003333333", Static.NoPay);
		Order paid = cache("2601010004444444", "购票成功");
		Order done = cache("2601010005555555", "订单完成");
		Order cancelled = cache("2601010006666666", "订单取消");
		Order refunded = cache("2601010007777777", "已退票");
		// Lists come out newest first by buytime, which is why refunded leads and the backdated
		// orders trail. Normal holds "购票成功" and "订单完成"; failed holds "订单取消" and "已退票"; the unpaid
		// order appears only in recent.
		MyOrderActivity my = Robolectric.setupActivity(MyOrderActivity.class);

		my.showRecentOrders(null);
		OrderListActivity recent = list(my, "recent");
		assertEquals(rows(refunded, cancelled, done, paid, unpaid, lastWeek), shown(recent));
		my.showSuccessfulOrders(null);
		assertEquals(rows(done, paid, lastWeek, eightDays), shown(list(my, "normal")));
		my.showFailedOrders(null);
		assertEquals(rows(refunded, cancelled), shown(list(my, "failed")));

		((ListView) recent.findViewById(R.id.order_list)).performItemClick(null, 1, 1);
		Intent next = shadowOf(recent).getNextStartedActivity();
		assertEquals(OrderDetailActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(cancelled.orderID, ((Order) next.getSerializableExtra("order")).orderID);
	}

	@Test
	public void orderDetailRefreshesTheStatusAndShowsAPaidOrdersPasswordSmsRefundAndCode() {
		// The sell-station list is loaded into the static field before the detail screen opens.
		NBPingYiApplication.stationList = (ArrayList<SellStation>) new SellStationsLoader(app,
				NBPingYiApplication.GET_SELL_STATION, pairs("unitID", "")).loadInBackground();
		Order unpaid = save(make(false));
		Order paid = save(make(true));
		// The server has this order as paid. The detail screen must refresh the status to "购票成功"
		// and write it back to the cache, as checked two lines after the wait.
		db.updateOrder(paid.orderID, "订单取消", app); // a stale status, first shown without the seat

		// Row 0 is the newest cached order, paid; row 1 below is unpaid.
		final OrderDetailActivity detail = detail(0);
		// Both conditions are needed: the progress dialog must be gone and the code image must be
		// drawn before the paid fields are read.
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return !detail.dialog.isShowing() && ((ImageView) detail.findViewById(R.id.imageViewCode)).getDrawable() != null;
			}
		}));
		assertEquals("购票成功", text(detail, R.id.order_status));
		assertEquals("购票成功", cachedStatus(paid));
		assertEquals(paid.getOrderPass(), text(detail, R.id.orderdefail_pass));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linearLaoutSeat).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.sendSmsLayout).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.buttonReturn).getVisibility());
		assertNotNull(((BitmapDrawable) ((ImageView) detail.findViewById(R.id.imageViewCode)).getDrawable()).getBitmap());
		detail.sendSMS(null);
		Intent sms = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.contains("订单号:" + paid.getOrderid()) && body.contains("取票密码:" + paid.getOrderPass()));

		// The unpaid order keeps its status, shows the pay-first text in place of a password, and
		// has no refund button.
		OrderDetailActivity waiting = loaded(detail(1));
		assertEquals(Static.NoPay, text(waiting, R.id.order_status));
		assertEquals(Static.NoPay, cachedStatus(unpaid));
		assertEquals("支付后得到密码", text(waiting, R.id.orderdefail_pass));
		assertEquals(View.GONE, waiting.findViewById(R.id.buttonReturn).getVisibility());
	}

	@Test
	public void refundReturnsAPaidOrderAndIsRefusedForAnUnpaidOne() {
		Order unpaid = save(make(false));
		Order paid = save(make(true));
		OrderDetailActivity detail = loaded(detail(0));
		detail.findViewById(R.id.buttonReturn).performClick();
		// The same request intent is passed back with receiveResult later, so the detail screen
		// sees a reply to its own request.
		Intent request = shadowOf(detail).getNextStartedActivityForResult().intent;
		final ActivityController<OrderReturnActivity> refund = Robolectric.buildActivity(OrderReturnActivity.class, request).setup();
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				// The fee arrives asynchronously; 66.0 is the full-ticket price sent in make.
				return "6.50元".equals(text(refund.get(), R.id.textViewFee));
			}
		}));
		assertEquals(paid.getOrderid(), text(refund.get(), R.id.textViewOrderID));
		assertEquals("66.0元", text(refund.get(), R.id.textViewTotalPrice));
		refund.get().findViewById(R.id.buttonReturn).performClick();
		// turned while the refund runs: the new screen keeps the fee and gets the refund's reply
		refund.recreate();
		assertTrue(Waiter.waitFor(toast("退单成功")));
		assertTrue(refund.get().isFinishing());
		assertEquals("6.50元", text(refund.get(), R.id.textViewFee));
		// After the refund the server reports status "12"; the refused unpaid order below stays at
		// "10".
		assertEquals("12", serverStatus(paid));
		// A cancelled result is enough for the detail screen to finish.
		shadowOf(detail).receiveResult(request, Activity.RESULT_CANCELED, null);
		assertTrue(detail.isFinishing());

		// Its detail hides the button; its listener still gives the extras the return screen gets.
		OrderDetailActivity waiting = loaded(detail(1));
		waiting.findViewById(R.id.buttonReturn).performClick();
		OrderReturnActivity refused = loaded(Robolectric.buildActivity(OrderReturnActivity.class,
				shadowOf(waiting).getNextStartedActivityForResult().intent).setup().get());
		refused.findViewById(R.id.buttonReturn).performClick();
		assertTrue(Waiter.waitFor(toast("退单失败")));
		assertFalse(refused.isFinishing());
		assertEquals("10", serverStatus(unpaid));
	}

	@Test
	public void findBackPutsTheOrdersMadeOnThisDeviceInTheCache() {
		// Made but never saved, so only find-back can put them in the cache; make sent DeviceId as
		// ttpId.
		Order unpaid = make(false);
		Order paid = make(true);
		FindBackOrderActivity find = Robolectric.setupActivity(FindBackOrderActivity.class);
		find.recoverOrders(null);
		assertTrue(Waiter.waitFor(dialog("恢复成功")));
		assertEquals(Static.NoPay, cachedStatus(unpaid));
		assertEquals("购票成功", cachedStatus(paid));

		// another device has no orders; without a server the network fault is said
		NBPingYiApplication.DeviceId = "another-device";
		try {
			// The previous success dialog is dismissed, because dialog() requires isShowing and
			// would otherwise match the old dialog.
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			Robolectric.setupActivity(FindBackOrderActivity.class).recoverOrders(null);
			assertTrue(Waiter.waitFor(dialog("恢复成功")));
			// After stop() the same call must report "网络故障".
			Waiter.server().stop();
			Robolectric.setupActivity(FindBackOrderActivity.class).recoverOrders(null);
			assertTrue(Waiter.waitFor(dialog("网络故障")));
		} finally {
			NBPingYiApplication.DeviceId = null;
			// Called again to bring the server back for the tests that follow.
			Waiter.server();
		}
	}

	@Test
	public void clearPrivacyDataRemovesTheSavedIdCardsAndPhones() {
		// Rows saved with 1001 land in the ID list and rows saved with 1002 land in the phone
		// list, as the counts show.
		db.addPeopleInfo("330203199001011234", 1001, app);
		db.addPeopleInfo("330203198502023456", 1001, app);
		db.addPeopleInfo("13800000000", 1002, app);
		ChooseTelAndIdActivity choose = Robolectric.setupActivity(ChooseTelAndIdActivity.class);
		assertEquals(2, choose.idListView.getAdapter().getCount());
		assertEquals(1, choose.telListView.getAdapter().getCount());
		ClearPrivacyDataActivity clear = Robolectric.setupActivity(ClearPrivacyDataActivity.class);
		clear.clearData(null);
		assertEquals("隐私数据已清除", ShadowToast.getTextOfLatestToast());
		choose = Robolectric.setupActivity(ChooseTelAndIdActivity.class);
		assertEquals(0, choose.idListView.getAdapter().getCount());
		assertEquals(0, choose.telListView.getAdapter().getCount());
	}

	@Test
	public void cacheKeepsQuickSavesAndFiltersByStatusAndDate() {
		// Two saves in one second both stay (rows are keyed by the millisecond).
		Order first = cache("2601010008888888", Static.NoPay);
		Order second = cache("2601010009999999", Static.NoPay);
		List<Order> all = db.get_cache_order(app, true, "");
		// Newest first: second was saved last, so it leads.
		assertEquals(Arrays.asList(second.orderID, first.orderID), ids(all));
		// Unpaid only without ifall; fromdate keeps buytime >= it; the status changes by order id.
		db.updateOrder(second.orderID, "购票成功", app);
		assertEquals(Arrays.asList(first.orderID), ids(new Orders(app).getOrdersNoPay()));
		// all.get(0) is second, so using its buytime as fromdate keeps second and drops the
		// earlier first.
		assertEquals(Arrays.asList(second.orderID), ids(db.get_cache_order(app, true, all.get(0).buyTime)));
		assertEquals("购票成功", cachedStatus(second));
		assertEquals(Static.NoPay, cachedStatus(first));
	}

	// ---------------------------------------------------------------- helpers

	/** An order made on the server with PayOrderNBActivity's fields, paid by the bank's notice if asked. */
	Order make(boolean paid) {
		// The order is for tomorrow; busDate is sent as "yyyy-M-d" without zero padding.
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		String bus = "H10" + (2 + busIndex++ % 7);
		Order order = (Order) new MakeOrderLoader(app, NBPingYiApplication.MAKE_ORDER2, pairs("unitID", "", "busID", bus,
				"busDate", new SimpleDateFormat("yyyy-M-d").format(tomorrow.getTime()), "beginStationID", "1001",
				"endStationID", "1101", "seatTypeID", "01", "fullTicketCount", "1", "fullTicketPrice", "66.0",
				"halfTicketCount", "0", "halfTicketPrice", "0.0", "childerCount", "0", "idCard", "330203199001011234",
				"telphone", "13800000000", "ttpId", NBPingYiApplication.DeviceId), app).loadInBackground();
		// A 16-character ID shows the server made the order.
		assertEquals(16, order.getOrderID().length());
		order.setBusID(bus);
		// Fields the server call does not fill are set from the request, so later saves and
		// screens have them.
		order.setBusTime(new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 08:00:00");
		if (paid) {
			try {
				// The notice posts the ORDERID form field, and the reply must be exactly
				// "SUCCESS". Any I/O fault is rethrown as an AssertionError, so the test fails
				// with its cause.
				HttpURLConnection post = (HttpURLConnection) new URL(Waiter.ROOT + "/ccb/notify").openConnection();
				post.setDoOutput(true);
				OutputStream out = post.getOutputStream();
				out.write(("ORDERID=" + order.getOrderid()).getBytes(StandardCharsets.UTF_8));
				out.close();
				assertEquals(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8), "SUCCESS");
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		}
		return order;
	}

	/**
	 * Caches a made order as PayOrderNBActivity does.
	 */
	Order save(Order order) {
		order.setBusPrice("全票1张,单价66.0 ");
		order.setStartName("宁波客运中心");
		order.setEndName("杭州");
		order.setOrderStatus(Static.NoPay);
		order.fullTicketCount = "1";
		order.routerName = "宁波-杭州";
		db.saveOrder(order, app);
		return order;
	}

	/**
	 * Writes an unpaid row and then moves it to status. The object's status is set too, because
	 * rows() builds the expected text from the object.
	 */
	Order cache(String orderID, String status) {
		Order order = new Order();
		order.setOrderID(orderID);
		save(order).setOrderStatus(status);
		db.updateOrder(orderID, status, app); // as the detail screen leaves it
		return order;
	}

	/**
	 * Sets buytime to the day that is days away from today, plus the given time. The trailing
	 * space in the pattern separates date and time; for example, -7 with "00:00:00.000" gives that
	 * date's "yyyy-MM-dd 00:00:00.000".
	 */
	void backdate(Order order, int days, String time) {
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, days);
		SQLiteDatabase sql = SQLiteDatabase.openDatabase(app.getDatabasePath("ST6SellTicket.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		sql.execSQL("update ORDER_CACHE set buytime = ? where orderid = ?",
				new Object[] { new SimpleDateFormat("yyyy-MM-dd ").format(day.getTime()) + time, order.orderID });
		sql.close();
	}

	/**
	 * Checks the list type the menu asked for, then builds the list from that intent.
	 */
	OrderListActivity list(Activity from, String type) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(type, next.getStringExtra("order_list_type"));
		return Robolectric.buildActivity(OrderListActivity.class, next).setup().get();
	}

	/** The order detail opened from the recent list's row. */
	OrderDetailActivity detail(int row) {
		// Builds a fresh recent list each time, so row 0 is always the newest cached order at call
		// time.
		Intent intent = new Intent(app, OrderListActivity.class).putExtra("order_list_type", "recent");
		OrderListActivity list = Robolectric.buildActivity(OrderListActivity.class, intent).setup().get();
		((ListView) list.findViewById(R.id.order_list)).performItemClick(null, row, row);
		return Robolectric.buildActivity(OrderDetailActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Blocks until the screen's progress dialog is hidden, then returns the same screen for
	 * chaining.
	 */
	static <T extends com.brarimex.nbgy.BaseActivity> T loaded(final T screen) {
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return !screen.dialog.isShowing();
			}
		}));
		return screen;
	}

	/**
	 * Each row view is built through the adapter with no recycled view. The order-ID field carries
	 * the "订单号：" prefix that rows() adds.
	 */
	static List<String> shown(OrderListActivity list) {
		ListView view = (ListView) list.findViewById(R.id.order_list);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = view.getAdapter().getView(i, null, view);
			rows.add(text(row, R.id.order_list_orderid) + " " + text(row, R.id.order_list_status));
		}
		return rows;
	}

	static List<String> rows(Order... orders) {
		List<String> rows = new ArrayList<String>();
		for (Order order : orders) {
			rows.add("订单号：" + order.getOrderid() + " " + order.getOrderStatus());
		}
		return rows;
	}

	static List<String> ids(List<Order> orders) {
		List<String> ids = new ArrayList<String>();
		for (Order order : orders) {
			ids.add(order.orderID);
		}
		return ids;
	}

	String cachedStatus(Order order) {
		String status = null;
		// All cached rows are scanned. A second row with the same ID fails the null check, and
		// null is returned when none matches.
		for (Order cached : db.get_cache_order(app, true, "")) {
			if (cached.orderID.equals(order.orderID)) {
				assertEquals(null, status);
				status = cached.getOrderStatus();
			}
		}
		return status;
	}

	String serverStatus(Order order) {
		OrderStatus status = (OrderStatus) new GetOrderStatusLoader(app, NBPingYiApplication.Get_Order_Status,
				pairs("orderID", order.getOrderid())).loadInBackground();
		return status.Status;
	}

	/**
	 * Matches only a showing, non-progress alert whose message equals the given text.
	 */
	static Waiter.Condition dialog(final String message) {
		return new Waiter.Condition() {
			public boolean met() {
				AlertDialog shown = ShadowAlertDialog.getLatestAlertDialog();
				return shown != null && shown.isShowing() && !(shown instanceof ProgressDialog) && message.equals(shadowOf(shown).getMessage());
			}
		};
	}

	static Waiter.Condition toast(final String text) {
		return new Waiter.Condition() {
			public boolean met() {
				return text.equals(ShadowToast.getTextOfLatestToast());
			}
		};
	}

	/**
	 * Accepts an Activity or a View; anything else fails the cast.
	 */
	static String text(Object in, int id) {
		View view = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
		return ((TextView) view).getText().toString();
	}

	/**
	 * Expects name,value pairs; an odd count throws at the i + 1 index.
	 */
	static List<NameValuePair> pairs(String... namesAndValues) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		for (int i = 0; i < namesAndValues.length; i += 2) {
			pairs.add(new BasicNameValuePair(namesAndValues[i], namesAndValues[i + 1]));
		}
		return pairs;
	}
}
