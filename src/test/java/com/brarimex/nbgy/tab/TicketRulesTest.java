/*
 * Drives the booking flow the way a user would. SelectedDateActivity is built from a made-up sell
 * station and destination, a date row is tapped, the BusListActivity it starts is opened, one bus
 * row is tapped, and the resulting BusTicketDetailActivity is opened. Helpers set the ticket
 * counts with the minus and plus buttons, tap the order button, and read the newest toast or alert
 * dialog. setUp places a fresh Account with its limits in the static NBPingYiApplication.Account
 * before each test. A test that changes a limit sets it back before its next check. The
 * daily-limit checks read orders saved in the local SQLite cache.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.view.View;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.R;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.models.Account;
import com.brarimex.nbgy.models.Bus;
import com.brarimex.nbgy.models.EndStation;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.SellStation;
import com.brarimex.nbgy.utils.SqliteHelper;
import com.brarimex.nbgy.utils.Static;

import java.text.SimpleDateFormat;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the booking jobs rest on: ticket counts and the bus's limits, seat types, the per-order
 * and daily limits, and the presale window.
 */
@RunWith(RobolectricTestRunner.class)
public class TicketRulesTest {
	/**
	 * The application from initApp. It serves as the context for the order cache and as the place
	 * the tests read started activities from.
	 */
	NBPingYiApplication app;

	@Before
	public void setUp() {
		app = Waiter.initApp();
		Account account = new Account();
		account.PersonOrderCountMax = "5";
		account.PersonOrderCancelMax = "5";
		// Set to -1 here, and set back to -1 after the per-order check. The counts of 3, 5 and 10
		// tickets elsewhere are therefore refused by other rules.
		account.PersonOrderTicketMax = "-1";
		// Account is static. Replacing it in each setUp keeps a limit changed in one test from
		// reaching the next.
		NBPingYiApplication.Account = account;
	}

	@Test
	public void ticketScreenRefusesCountsTheBusDoesNotAllow() {
		BusTicketDetailActivity h201 = ticket("1002", "1101", "杭州", "H201");
		// validTicketCount clamps its argument into 0..5 for H201: -1 gives 0, 6 gives 5, and 3
		// stays 3.
		assertEquals(0, h201.validTicketCount(-1));
		assertEquals(5, h201.validTicketCount(6));
		assertEquals(3, h201.validTicketCount(3));
		// The arguments are full, half and children counts. Each case breaks one rule: 0/0/0 has
		// no tickets, 0/1/0 has no full ticket, 1/3/0 has more than 2 half tickets, and 1/0/2 has
		// more children than full tickets.
		assertRefused(h201, 0, 0, 0, "请选择票数");
		assertRefused(h201, 0, 1, 0, "必须购买一张全票");
		assertRefused(h201, 1, 3, 0, "半票数不能超过2张");
		assertRefused(h201, 1, 0, 2, "携童票数不能大于全票数");
		// S302: ordinary seats sold out, 8 additional seats; one child per bus
		BusTicketDetailActivity s302 = ticket("1001", "1102", "上海", "S302");
		// Two full tickets would allow two children, but S302 allows only one child.
		assertRefused(s302, 2, 0, 2, "携童数不能超过1张");
		// 5 full plus 5 half is 10 tickets, which exceeds the 8 seats shown for S302.
		assertRefused(s302, 5, 5, 0, "购票数不能大于余票数");
	}

	@Test
	public void pricesAndSeatsFollowTheSeatTypeTheListChose() {
		BusTicketDetailActivity h201 = ticket("1002", "1101", "杭州", "H201");
		// The bus the list placed in the "bus" extra. Its SeatType decides which prices the screen
		// shows.
		Bus bus = (Bus) h201.getIntent().getSerializableExtra("bus");
		assertEquals("01", bus.SeatType);
		// H201's remaining seat count is read from the bus itself. The S302 and W801 counts are
		// fixed numbers.
		assertShown(h201, "62.00", "31.00", bus.seatRemain);
		BusTicketDetailActivity s302 = ticket("1001", "1102", "上海", "S302");
		assertEquals("03", ((Bus) s302.getIntent().getSerializableExtra("bus")).SeatType);
		assertShown(s302, "98.00", "49.00", "8");
		// A bus of seat type 03 hides the ordinary-seat label.
		assertEquals(View.GONE, s302.findViewById(R.id.normal_label).getVisibility());
		BusTicketDetailActivity w801 = ticket("1001", "1118", "合肥", "W801");
		assertEquals("02", ((Bus) w801.getIntent().getSerializableExtra("bus")).SeatType);
		assertShown(w801, "210.00", "105.00", "32");
		// Seat type 02 hides the half and child rows, even though a half price is still shown.
		assertEquals(View.GONE, w801.findViewById(R.id.half_ticket_linearlayout).getVisibility());
		assertEquals(View.GONE, w801.findViewById(R.id.children_ticket_linearlayout).getVisibility());
	}

	@Test
	public void theSeatTypeTappedPricesChecksAndOrdersThatType() {
		Intent intent = ticket("1002", "1101", "杭州", "H201").getIntent();
		Bus bus = (Bus) intent.getSerializableExtra("bus");
		// The bed prices and seats are set on the deserialized bus, put back in the intent, and a
		// new ticket screen is opened with that intent.
		bus.bedFullPrice = "120";
		bus.bedHalfPrice = "60";
		bus.bedRemain = "3";
		BusTicketDetailActivity t = BookingTest.open(BusTicketDetailActivity.class, intent.putExtra("bus", bus));
		// Tapping the bed label switches the screen to bed seats. Four tickets is then over
		// bedRemain 3, and 2 × 120 gives a total of 240.00.
		t.findViewById(R.id.bed_label).performClick();
		assertRefused(t, 4, 0, 0, "购票数不能大于余票数");
		counts(t, 2, 0, 0);
		assertEquals("240.00", BookingTest.text(t, R.id.total));
		t.findViewById(R.id.makeOrderBtn).performClick();
		// The order reaches BusActivity in the "makeorder" extra carrying the tapped type, 02, and
		// the bed full price, 120.
		MakeOrder order = (MakeOrder) BookingTest.next(BusActivity.class).getSerializableExtra("makeorder");
		assertEquals("02", order.seatTypeID);
		assertEquals(120.0, order.fullTicketPrice, 0);
	}

	@Test
	public void perOrderAndDailyLimitsStopTheOrder() {
		BusTicketDetailActivity t = ticket("1002", "1101", "杭州", "H201");
		NBPingYiApplication.Account.PersonOrderTicketMax = "2";
		// With a per-order limit of 2, two full tickets and one half ticket make 3, which is
		// refused.
		assertRefused(t, 2, 1, 0, "一次性购票不能超过2张");
		NBPingYiApplication.Account.PersonOrderTicketMax = "-1";
		// the daily limits apply with no unpaid order, and after the unpaid orders' status is refreshed
		cache("99123100031234567", "购票成功");
		cache("99123100041234567", "购票成功");
		NBPingYiApplication.Account.PersonOrderCountMax = "1";
		assertDialog(t, "您今天产生的有效订单已超过1单，今天不能再下单");
		NBPingYiApplication.Account.PersonOrderCountMax = "5";
		// The two unpaid orders, with a cancel limit of 1, bring the invalid-order dialog. The
		// count limit goes back to 5 first so that only this rule applies.
		cache("99123100011234567", Static.NoPay);
		cache("99123100021234567", Static.NoPay);
		NBPingYiApplication.Account.PersonOrderCancelMax = "1";
		assertDialog(t, "你今天产生的无效订单已超过1单，今天不能再下单");
		// None of the refused taps started another activity.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void datesAndDayChangesStayInsideThePresaleWindow() {
		// The presale window runs from today+2 to today+4, so the list has three rows: row 0 is
		// day 2 and row 2 is day 4.
		SelectedDateActivity date = BookingTest.open(SelectedDateActivity.class, dateIntent(station("1001", 2, 4), dest("1101", "杭州")));
		assertEquals(3, date.listView.getAdapter().getCount());
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(BookingTest.day(2)), date.listView.getAdapter().getItem(0));
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(BookingTest.day(4)), date.listView.getAdapter().getItem(2));
		// Tapping row 2 opens the bus list on day 4. The next-day button would move to day 5,
		// which is outside the window, so the screen shows a toast and keeps day 4 in its label.
		date.listView.performItemClick(null, 2, 0);
		BusListActivity list = BookingTest.openList(BookingTest.next(BusListActivity.class));
		BookingTest.waitDay(list, BookingTest.day(4));
		list.nextDayLayout.performClick();
		assertEquals(Static.dayForFormatDayAndWeekWithCalendar(BookingTest.day(5)) + " 不在预售期范围内。", ShadowToast.getTextOfLatestToast());
		assertTrue(list.dateAndBusCount.getText().toString().startsWith(new SimpleDateFormat("M月d日").format(BookingTest.day(4).getTime())));
	}

	/** A station of NB01 whose presale runs from today+begin to today+end. */
	static SellStation station(String id, int begin, int end) {
		// SaleEnabled is "2" and the unit is NB01. The window dates are formatted as yyyy-MM-dd
		// from BookingTest.day offsets.
		SellStation s = new SellStation();
		s.ID = id;
		s.UnitID = "NB01";
		s.UnitName = "宁波客运中心";
		s.CityName = "宁波";
		s.SaleEnabled = "2";
		s.PresellBeginDate = new SimpleDateFormat("yyyy-MM-dd").format(BookingTest.day(begin).getTime());
		s.PresellEndDate = new SimpleDateFormat("yyyy-MM-dd").format(BookingTest.day(end).getTime());
		return s;
	}

	static EndStation dest(String id, String name) {
		EndStation e = new EndStation();
		e.id = id;
		e.name = name;
		return e;
	}

	static Intent dateIntent(SellStation s, EndStation e) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectedDateActivity.class);
		intent.putExtra("start_station", s);
		intent.putExtra("endStation", e);
		return intent;
	}

	/** Tomorrow's bus chosen from the list, as the list starts the ticket screen. */
	static BusTicketDetailActivity ticket(String stationId, String destId, String destName, String busId) {
		// A window of today to today+6, so row 0 is today and row 1 is tomorrow.
		SelectedDateActivity date = BookingTest.open(SelectedDateActivity.class, dateIntent(station(stationId, 0, 6), dest(destId, destName)));
		date.listView.performItemClick(null, 1, 0);
		final BusListActivity list = BookingTest.openList(BookingTest.next(BusListActivity.class));
		// Waits until rows have loaded and the progress dialog has closed. Without this, the loop
		// below could run over an empty list.
		BookingTest.until(new Waiter.Condition() {
			public boolean met() {
				return list.dataList.size() > 0 && !list.dialog.isShowing();
			}
		});
		for (int i = 0; i < list.dataList.size(); i++) {
			// Row ids begin with the bus number followed by 次. Matching on busId + "次" keeps H201
			// from matching a longer number such as H2010.
			if (String.valueOf(list.dataList.get(i).get("id")).startsWith(busId + "次")) {
				// getView builds the row through the list's own adapter, and clicking its layout
				// starts the ticket screen as a user's tap would.
				list.busListAdpter.getView(i, null, list.listView).findViewById(R.id.selected_bus_row_layout_id).performClick();
			}
		}
		// BookingTest.next picks up the ticket-screen intent that the row click started.
		return BookingTest.open(BusTicketDetailActivity.class, BookingTest.next(BusTicketDetailActivity.class));
	}

	static void counts(Activity t, int full, int half, int children) {
		// Five minus presses bring any count from 0..5 down to its floor. The plus presses then
		// set the count, whatever the screen held before.
		BookingTest.press(t, R.id.fullReduceAmount, 5);
		BookingTest.press(t, R.id.fullAddAmount, full);
		BookingTest.press(t, R.id.halfReduceAmount, 5);
		BookingTest.press(t, R.id.halfAddAmount, half);
		BookingTest.press(t, R.id.childrenReduceAmount, 5);
		BookingTest.press(t, R.id.childrenAddAmount, children);
	}

	static void assertRefused(Activity t, int full, int half, int children, String toast) {
		counts(t, full, half, children);
		t.findViewById(R.id.makeOrderBtn).performClick();
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
	}

	static void assertShown(Activity t, String full, String half, String seats) {
		assertEquals(full, BookingTest.text(t, R.id.fullPrice));
		assertEquals(half, BookingTest.text(t, R.id.halfPrice));
		assertEquals(seats, BookingTest.text(t, R.id.restSeat));
		// The total equals one full price, which means the screen opens with one full ticket
		// selected.
		assertEquals(full, BookingTest.text(t, R.id.total));
	}

	static void assertDialog(Activity t, final String message) {
		// A single full ticket passes the count rules, so only the daily limits can refuse it.
		counts(t, 1, 0, 0);
		t.findViewById(R.id.makeOrderBtn).performClick();
		BookingTest.until(new Waiter.Condition() {
			public boolean met() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				// ProgressDialog extends AlertDialog, so the latest dialog may be a progress
				// dialog. The wait skips it and keeps polling until a showing dialog has the
				// expected message.
				return d != null && !(d instanceof ProgressDialog) && d.isShowing() && message.equals(shadowOf(d).getMessage().toString());
			}
		});
	}

	/** An order of today in the local cache (an unknown number: the server leaves its status). */
	void cache(String orderID, String status) {
		// Only the order id and status are set. The order is saved in the local cache with the
		// application as context.
		Order order = new Order();
		order.setOrderID(orderID);
		order.setOrderStatus(status);
		SqliteHelper.getSqliteaHelper().saveOrder(order, app);
	}
}
