/*
 * Walks booking through every screen under Robolectric. Each step builds a screen, captures the
 * intent it started (next, or forResult for the booking screen's own requests) and builds the
 * following screen from that intent. Where a screen expects a result, receiveResult delivers it by
 * hand. Tests change the local TicketServer (city filter, unpaid timeout, stopping it) and undo
 * this in finally. Every wait goes through until, which fails the test if Waiter.waitFor gives up.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.loader.GetBusLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.server.TicketServer;

/**
 * Jobs 4-7 (booking search, bus detail, tickets, pay), each through the app's own screens from 购票.
 */
@RunWith(RobolectricTestRunner.class)
public class BookingTest {
	NBPingYiApplication app;
	/**
	 * Controller of the 购票 screen. forResult reads its started-for-result queue and fillForm
	 * delivers new intents to it, so busList (or an explicit build) must run before either.
	 */
	ActivityController<BusActivity> booking;
	/**
	 * The first for-result start of the booking screen, expected to be the start-city picker.
	 */
	IntentForResult toStart;
	StartStationActivity start;
	EndStationActivity end;
	SelectedDateActivity date;

	@Before
	public void setUp() {
		// initApp starts the server, loads param.properties, points ROOT_URL at the local /api/
		// and builds every address. The loaders read these statics, so they must be set before any
		// screen is built.
		app = Waiter.initApp();
	}

	@Test
	public void searchFindsTomorrowsBusesAndMovesInsideThePresaleWindow() {
		final BusListActivity list = busList();
		// The booking screen's own loads: three seat types, and a per-person order limit of 5
		// stored on the account.
		assertEquals(3, booking.get().seatTypeList.size());
		assertEquals("5", NBPingYiApplication.Account.PersonOrderCountMax);
		assertEquals(4, NBPingYiApplication.stationList.size());
		// Request code 2 with isExit true opens the start-city picker for result.
		assertEquals(2, toStart.requestCode);
		assertTrue(toStart.intent.getBooleanExtra("isExit", false));
		// start city: one row per city, the buy notes as disclaimer
		assertEquals("宁波", rowText(start.listView, 0, R.id.station_name));
		assertEquals("芜湖", rowText(start.listView, 1, R.id.station_name));
		assertEquals(View.VISIBLE, start.content.getVisibility());
		assertTrue(start.disclaimerDescription.getText().toString().contains("实名制"));
		// destination: hot ones in the header, the letter column
		assertEquals("1001", end.startStation.ID);
		assertEquals(1, end.listView.getHeaderViewsCount());
		assertEquals("杭州", ((TextView) ((ViewGroup) end.hotLayout.getChildAt(0)).getChildAt(0)).getText());
		// getPositionForSection counts the one header row, so list position h is endStations index
		// h - 1, the first H station. Index h - 2 must then be a different letter.
		int h = end.adapter.getPositionForSection('H');
		assertEquals("H", end.endStations.get(h - 1).getLetter());
		assertFalse("H".equals(end.endStations.get(h - 2).getLetter()));
		// Letter A is child 1 of the letter column, so 1 + 'H' - 'A' = 8 is the H button, and its
		// click must select position h.
		end.letterLayout.getChildAt(1 + 'H' - 'A').performClick();
		assertEquals(h, end.listView.getSelectedItemPosition());
		int destinations = end.endStations.size();
		// Refreshing the adapter with the same list must leave its count unchanged.
		end.adapter.notifyDataSetChanged(end.endStations);
		assertEquals(destinations, end.adapter.getCount());
		// date: today .. PresellEndDate (today+6)
		assertEquals(7, date.listView.getAdapter().getCount());
		// Row 0 is today, and busList picked row 1, which is tomorrow.
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(day(0)), date.listView.getAdapter().getItem(0));
		// the list of station 1001 (the first station of 宁波): H101-H108
		assertEquals(8, list.listView.getAdapter().getCount());
		assertEquals("6:30发车", rowText(list.listView, 0, R.id.bus_time));
		assertTrue(list.dateAndBusCount.getText().toString().endsWith("共8班"));
		// next day, back to today, then yesterday is refused
		list.nextDayLayout.performClick();
		// Starting from tomorrow, one step forward shows day(2). Each step waits for the date
		// prefix and for the loading dialog to close.
		waitDay(list, day(2));
		list.preDayLayout.performClick();
		waitDay(list, day(1));
		list.preDayLayout.performClick();
		waitDay(list, day(0));
		// A third step back would reach yesterday, which is outside the presale window, so only a
		// toast appears and the list stays on today.
		list.preDayLayout.performClick();
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(day(-1)) + " 不在预售期范围内。", ShadowToast.getTextOfLatestToast());
		assertTrue(list.dateAndBusCount.getText().toString().startsWith(new SimpleDateFormat("M月d日").format(day(0).getTime())));
		// recreated (e.g. turned), the list and the booking screen get their own loaders' results
		ActivityController<BusListActivity> turned = Robolectric.buildActivity(BusListActivity.class, list.getIntent()).setup();
		waitRows(turned.get(), 8);
		turned.recreate();
		waitRows(turned.get(), 8);
		// The rebuilt booking screen must hold the three seat types again.
		booking.recreate();
		assertEquals(3, booking.get().seatTypeList.size());
	}

	@Test
	public void withoutStationsOrServerTheBookingSaysSo() {
		TicketServer server = Waiter.server();
		// Filtering to a city that does not exist leaves the booking screen with no stations,
		// which it reports as 网络故障.
		server.setOnlyCity("无此城市");
		try {
			Robolectric.buildActivity(BusActivity.class).setup();
			until(OrdersTest.dialog("网络故障"));
			ShadowAlertDialog.getLatestAlertDialog().dismiss();
			// The date screen is built straight from a prepared intent for station 1001 and 杭州,
			// skipping both pickers.
			date = open(SelectedDateActivity.class, TicketRulesTest.dateIntent(TicketRulesTest.station("1001", 0, 6), TicketRulesTest.dest("1101", "杭州")));
			date.listView.performItemClick(null, 1, 0);
			Intent toList = next(BusListActivity.class);
			// The server stops only after the list intent is captured, so the bus list's own
			// request is the one that fails.
			server.stop();
			openList(toList);
			until(OrdersTest.dialog("网络故障"));
		} finally {
			// Starts the server again and clears the filter for later tests.
			Waiter.server().setOnlyCity(null);
		}
	}


	@Test
	public void oneCityGoesFromDestinationToDateToTheWholeUnitsBusList() {
		TicketServer server = Waiter.server();
		// With only 宁波 served, the booking screen skips the start picker. It shows 宁波 itself and
		// opens the destination picker with request code 2.
		server.setOnlyCity("宁波");
		try {
			booking = Robolectric.buildActivity(BusActivity.class).setup();
			IntentForResult toEnd = forResult(EndStationActivity.class);
			assertEquals(2, toEnd.requestCode);
			assertEquals("宁波", booking.get().getOnCity.getText());
			SellStation unit = (SellStation) toEnd.intent.getSerializableExtra("start_station");
			// The start is the unit rather than a station: ID is empty and the name is the unit's,
			// so the list spans the unit's stations (14 buses instead of 8).
			assertEquals("", unit.ID);
			assertEquals("宁波客运中心", unit.UnitName);
			end = open(EndStationActivity.class, toEnd.intent);
			// setCallingActivity gives the picker a caller to return to. receiveResult then hands
			// the picker's result intent to the booking screen.
			shadowOf(end).setCallingActivity(booking.get().getComponentName());
			waitLoaded(end);
			end.selectEndStation(destination(end, "杭州"));
			shadowOf(booking.get()).receiveResult(toEnd.intent, Activity.RESULT_OK, shadowOf(end).getResultIntent());
			IntentForResult toDate = forResult(SelectedDateActivity.class);
			assertEquals(3, toDate.requestCode);
			date = open(SelectedDateActivity.class, toDate.intent);
			shadowOf(date).setCallingActivity(booking.get().getComponentName());
			// Row 1 (tomorrow) is picked, and the date screen finishes with its result.
			date.listView.performItemClick(null, 1, 0);
			assertTrue(date.isFinishing());
			shadowOf(booking.get()).receiveResult(toDate.intent, Activity.RESULT_OK, shadowOf(date).getResultIntent());
			IntentForResult toList = forResult(BusListActivity.class);
			assertEquals(4, toList.requestCode);
			final BusListActivity list = openList(toList.intent);
			// The first page shows 10 of the 14 buses; the count text already gives the total.
			waitRows(list, 10);
			assertTrue(list.dateAndBusCount.getText().toString().endsWith("共14班"));
			// scrolling to the end loads page 2
			list.listView.setSelection(9);
			waitRows(list, 14);
			assertEquals("17:30发车", list.dataList.get(13).get("time"));
		} finally {
			server.setOnlyCity(null);
		}
	}

	@Test
	public void busDetailShowsTheClassesAndGoesOnToTickets() {
		BusListActivity list = busList();
		// getView builds row 0 outside any layout pass so that its detail button can be clicked
		// directly.
		View row = list.busListAdpter.getView(0, null, list.listView);
		row.findViewById(R.id.bus_detail_button).performClick();
		Intent toDetail = next(BusDetailActivity.class);
		BusDetailActivity detail = open(BusDetailActivity.class, toDetail);
		assertEquals("宁波客运中心", text(detail, R.id.start_station));
		assertEquals("杭州", text(detail, R.id.end_station));
		assertEquals("H101", text(detail, R.id.bus_number));
		assertEquals("66.00", text(detail, R.id.full_price));
		assertEquals("33.00", text(detail, R.id.half_price));
		// The detail's remaining seats must match the row they came from.
		assertEquals(((TextView) row.findViewById(R.id.restSeat)).getText(), text(detail, R.id.rest_seat));
		// H101 has only the normal seat type, so the bed and additional labels stay hidden.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.normal_label).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.bed_label).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.additional_label).getVisibility());
		// selectBus is called with a null View. The ticket intent must carry the bus, destination,
		// start station and date unchanged from the detail's intent.
		detail.selectBus(null);
		Intent toTicket = next(BusTicketDetailActivity.class);
		assertEquals("H101", ((Bus) toTicket.getSerializableExtra("bus")).id);
		assertEquals("杭州", ((EndStation) toTicket.getSerializableExtra("endStation")).name);
		assertEquals("1001", ((SellStation) toTicket.getSerializableExtra("start_station")).ID);
		assertEquals(toDetail.getSerializableExtra("busDateCalender"), toTicket.getSerializableExtra("busDateCalender"));
	}

	@Test
	public void ticketsRefreshUnpaidOrdersThenFillTheBookingForm() {
		BusTicketDetailActivity ticket = open(BusTicketDetailActivity.class, ticketIntent());
		// an unpaid order of this device that the server has cancelled since
		Order unpaid = (Order) new MakeOrderLoader(app, NBPingYiApplication.MAKE_ORDER2, orderFields("H102"), app).loadInBackground();
		unpaid.setOrderStatus(Static.NoPay);
		SqliteHelper.getSqliteaHelper().saveOrder(unpaid, app);
		TicketServer server = Waiter.server();
		// A zero unpaid timeout makes the server count that order as cancelled already.
		server.setUnpaidTimeoutMillis(0);
		try {
			// Six presses stop at 5, the PersonOrderCountMax asserted in the search test: 5 ×
			// 66.00 = 330.00. Six reductions then stop at 0.
			press(ticket, R.id.fullAddAmount, 6);
			assertEquals("5", text(ticket, R.id.fullAmount));
			assertEquals("330.00", text(ticket, R.id.total));
			press(ticket, R.id.fullReduceAmount, 6);
			assertEquals("0", text(ticket, R.id.fullAmount));
			press(ticket, R.id.fullAddAmount, 1);
			assertEquals("66.00", text(ticket, R.id.total));
			BusActivity form = fillForm(ticket);
			// By the time the form is filled, the cached H102 order has been refreshed from the
			// server to 订单取消.
			Order cached = SqliteHelper.getSqliteaHelper().get_cache_order(app, true, "").get(0);
			assertEquals(unpaid.getOrderID(), cached.getOrderID());
			assertEquals("订单取消", cached.getOrderStatus());
			assertEquals("宁波客运中心", form.getOnStation.getText());
			assertEquals("杭州", form.getOffStation.getText());
			// The start time is the date as yyyy年M月dd日 followed by H101's departure, 6:30.
			assertEquals(new SimpleDateFormat("yyyy年M月dd日").format(day(1).getTime()) + " 6:30", form.startTime.getText());
			assertEquals("H101次 宇通ZK6127H 大型高级", form.selectedBusNumber.getText());
			assertEquals("宁波-杭州", form.busRoadTextView.getText());
			assertEquals("66.00", form.ticketPrice.getText());
			assertEquals("全票1张 半票0张", form.fullTicketInfo.getText());
			// The get-on and get-off buttons open StationDetail, with the start station as station
			// and the destination as address.
			form.selectGetOnLocation(null);
			assertEquals("宁波客运中心", next(StationDetail.class).getStringExtra("station"));
			form.selectGetOffLocation(null);
			assertEquals("杭州", next(StationDetail.class).getStringExtra("address"));
		} finally {
			// Restores the 15-minute unpaid timeout: 15 × 60 × 1000 = 900000 ms.
			server.setUnpaidTimeoutMillis(15 * 60 * 1000L);
		}
	}

	@Test
	public void payMakesTheOrderCachesItAndOpensTheBanksPage() throws Exception {
		BusActivity form = fillForm(open(BusTicketDetailActivity.class, ticketIntent()));
		// goMakeOrder starts the pay screen for result from the booking screen.
		form.goMakeOrder(null);
		IntentForResult toPay = forResult(PayOrderNBActivity.class);
		final PayOrderNBActivity pay = open(PayOrderNBActivity.class, toPay.intent);
		final ViewGroup banks = (ViewGroup) pay.findViewById(R.id.pay_bank_group);
		// The bank list loads asynchronously, and the server offers exactly one bank.
		until(new Waiter.Condition() {
			public boolean met() {
				return banks.getChildCount() == 1;
			}
		});
		View makeBuy = pay.findViewById(R.id.makeBuy);
		// The checks run in order: the phone first, then the ID card, each with its own toast.
		makeBuy.performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		EditText tel = (EditText) pay.findViewById(R.id.pay_tel);
		tel.setText("13900000000");
		makeBuy.performClick();
		assertEquals("请输入身份证号码", ShadowToast.getTextOfLatestToast());
		// the phone and ID card saved by an earlier purchase are chosen
		SqliteHelper.getSqliteaHelper().addPeopleInfo("13811112222", 1002, pay);
		SqliteHelper.getSqliteaHelper().addPeopleInfo("330203199001011234", 1001, pay);
		pay.findViewById(R.id.pay_choose_tel_id).performClick();
		IntentForResult toChoose = forResult(ChooseTelAndIdActivity.class);
		ChooseTelAndIdActivity choose = open(ChooseTelAndIdActivity.class, toChoose.intent);
		choose.findViewById(R.id.chooseBtn).performClick();
		// The chooser's result is delivered to the pay screen by hand, which fills both fields.
		shadowOf(pay).receiveResult(toChoose.intent, Activity.RESULT_OK, shadowOf(choose).getResultIntent());
		assertEquals("13811112222", tel.getText().toString());
		assertEquals("330203199001011234", ((EditText) pay.findViewById(R.id.pay_idcard)).getText().toString());
		// Seats are read before buying so that the drop by one can be checked against a fresh
		// GET_BUS4 query.
		int seats = Integer.parseInt(((Bus) toPay.intent.getSerializableExtra("bus")).seatRemain);
		makeBuy.performClick();
		Intent toBank = next(WebViewActivity.class);
		Order cached = SqliteHelper.getSqliteaHelper().get_cache_order(pay, false, "").get(0);
		assertEquals(Static.NoPay, cached.getOrderStatus());
		assertEquals("H101", cached.getBusID());
		assertEquals("杭州", cached.getEndName());
		// The pay screen shows the order id that was cached for the new order.
		assertEquals("订单号：" + cached.getOrderid(), text(pay, R.id.tvorder));
		assertEquals(String.valueOf(seats - 1), seatsLeft("H101"));
		String url = toBank.getStringExtra("URL");
		WebViewActivity bank = open(WebViewActivity.class, toBank);
		assertEquals(url, shadowOf((WebView) bank.findViewById(R.id.webViewUrl)).getLastLoadedUrl());
		// The bank page is fetched directly from the server, which answers with a page naming the
		// order as 订单未支付.
		InputStream in = new URL(url).openStream();
		String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		in.close();
		assertTrue(page.contains(cached.getOrderid()));
		assertTrue(page.contains("订单未支付"));
	}

	/** 购票 -> 宁波 -> 杭州 -> tomorrow. */
	BusListActivity busList() {
		booking = Robolectric.buildActivity(BusActivity.class).setup();
		toStart = forResult(StartStationActivity.class);
		start = open(StartStationActivity.class, toStart.intent);
		// The start city is chosen only after the content turns visible, that is, after the city
		// list has loaded.
		until(new Waiter.Condition() {
			public boolean met() {
				return start.content.getVisibility() == View.VISIBLE;
			}
		});
		start.selectStation(null);
		end = open(EndStationActivity.class, next(EndStationActivity.class));
		waitLoaded(end);
		((ViewGroup) end.hotLayout.getChildAt(0)).getChildAt(0).performClick();
		date = open(SelectedDateActivity.class, next(SelectedDateActivity.class));
		date.listView.performItemClick(null, 1, 0);
		BusListActivity list = openList(next(BusListActivity.class));
		// Station 1001 has eight buses, H101-H108.
		waitRows(list, 8);
		return list;
	}

	/** The first bus of the list, H101, chosen for tickets. */
	Intent ticketIntent() {
		// Runs the whole busList path again, so booking and the picker fields are replaced by
		// fresh screens.
		BusListActivity list = busList();
		list.busListAdpter.getView(0, null, list.listView).findViewById(R.id.selected_bus_row_layout_id).performClick();
		return next(BusTicketDetailActivity.class);
	}

	/** 立即购票: the booking screen (singleTask) gets the ticket screen's intent. */
	BusActivity fillForm(BusTicketDetailActivity ticket) {
		// makeOrderBtn starts BusActivity again. newIntent delivers that intent to the existing
		// controller instead of building a second booking screen.
		ticket.findViewById(R.id.makeOrderBtn).performClick();
		booking.newIntent(next(BusActivity.class));
		return booking.get();
	}

	List<NameValuePair> orderFields(String busId) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		String[] f = { "unitID", "", "busID", busId, "busDate", new SimpleDateFormat("yyyy-M-d").format(day(1).getTime()),
				"beginStationID", "1001", "endStationID", "1101", "seatTypeID", "01", "fullTicketCount", "1", "fullTicketPrice", "66.0",
				"halfTicketCount", "0", "halfTicketPrice", "0.0", "childerCount", "0", "idCard", "330203199001011234", "telphone", "13811112222", "ttpId", "" };
		// f alternates name and value, so the loop takes two entries at a time. The fields
		// describe one full ticket at 66.0 on H-route 1001 to 1101 for tomorrow.
		for (int i = 0; i < f.length; i += 2) {
			p.add(new BasicNameValuePair(f[i], f[i + 1]));
		}
		return p;
	}

	@SuppressWarnings("unchecked")
	String seatsLeft(String busId) {
		List<NameValuePair> p = new ArrayList<NameValuePair>();
		String[] f = { "unitID", "NB01", "busDate", new SimpleDateFormat("yyyy-MM-dd").format(day(1).getTime()), "desStationID", "1101",
				"sellStationID", "1001", "timeBegin", "", "timeEnd", "", "pageSize", "10", "pageSerial", "1", "returnMode", "1" };
		for (int i = 0; i < f.length; i += 2) {
			p.add(new BasicNameValuePair(f[i], f[i + 1]));
		}
		// The bus loader's result is used as a List of Bus, hence the unchecked cast.
		for (Bus bus : (List<Bus>) new GetBusLoader(app, NBPingYiApplication.GET_BUS4, p).loadInBackground()) {
			if (busId.equals(bus.id)) {
				return bus.seatRemain;
			}
		}
		return null;
	}

	/**
	 * Linear search by station name; returns null if none matches.
	 */
	static EndStation destination(EndStationActivity end, String name) {
		for (EndStation e : end.endStations) {
			if (name.equals(e.name)) {
				return e;
			}
		}
		return null;
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// A missing intent fails here as an assertion instead of inside buildActivity.
		assertNotNull(intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static BusListActivity openList(Intent intent) {
		return open(BusListActivity.class, intent);
	}

	/** The next activity started of that class (the queue is shared by all activities). */
	static Intent next(final Class<?> cls) {
		// A one-element array lets the anonymous Condition hand back what it found, since the
		// locals it captures must be final.
		final Intent[] found = new Intent[1];
		until(new Waiter.Condition() {
			public boolean met() {
				Intent i;
				// Starts of other classes are taken off the shared queue and dropped during the
				// search, so a later next cannot see them.
				while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
					if (cls.getName().equals(i.getComponent().getClassName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/**
	 * Unlike next, this reads only the activities the booking screen started for result, each with
	 * its request code.
	 */
	IntentForResult forResult(final Class<?> cls) {
		final IntentForResult[] found = new IntentForResult[1];
		until(new Waiter.Condition() {
			public boolean met() {
				IntentForResult i;
				while ((i = shadowOf(booking.get()).getNextStartedActivityForResult()) != null) {
					if (cls.getName().equals(i.intent.getComponent().getClassName())) {
						found[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		return found[0];
	}

	static void until(Waiter.Condition condition) {
		// Fails the test if the condition is not met within Waiter's limit of 800 rounds of about
		// 25 ms.
		assertTrue(Waiter.waitFor(condition));
	}

	static void waitLoaded(final EndStationActivity end) {
		until(new Waiter.Condition() {
			public boolean met() {
				// Both the station list and the hot-station row must be filled before a pick is
				// made.
				return end.endStations.size() > 0 && end.hotLayout.getChildCount() > 0;
			}
		});
	}

	static void waitRows(final BusListActivity list, final int rows) {
		until(new Waiter.Condition() {
			public boolean met() {
				// A matching row count is not enough: the loading dialog must also be closed, so
				// the screen has settled.
				return list.dataList.size() == rows && !list.dialog.isShowing();
			}
		});
	}

	static void waitDay(final BusListActivity list, Calendar day) {
		// The prefix is the date as M月d日, for example 6月5日, which is how dateAndBusCount begins.
		final String prefix = new SimpleDateFormat("M月d日").format(day.getTime());
		until(new Waiter.Condition() {
			public boolean met() {
				return list.dateAndBusCount.getText().toString().startsWith(prefix) && !list.dialog.isShowing();
			}
		});
	}

	static Calendar day(int offset) {
		// Today goes through yyyy-MM-dd and back to get midnight, and then offset days are added:
		// -1 is yesterday and 1 is tomorrow.
		Calendar c = Static.getCalender(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
		c.add(Calendar.DATE, offset);
		return c;
	}

	static void press(Activity a, int button, int times) {
		// The clicks have no waits between them, so each click must take effect synchronously.
		for (int i = 0; i < times; i++) {
			a.findViewById(button).performClick();
		}
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static String rowText(ListView list, int row, int id) {
		// Header rows come first in the adapter, so data row 0 sits at position
		// getHeaderViewsCount().
		int at = row + list.getHeaderViewsCount();
		return ((TextView) list.getAdapter().getView(at, null, list).findViewById(id)).getText().toString();
	}
}
