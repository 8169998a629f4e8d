/*
 * Runs the loaders' loadInBackground directly against the server and checks the objects they
 * return. It also feeds short XML strings straight into each SAX handler through parse. The order
 * test follows one order through its states: made, looked up unpaid, refused a refund, paid by a
 * POST to the bank notice path under Waiter.ROOT, looked up as refundable, refunded, and finally
 * shown with status 12. Small helpers build the request pairs and the dates.
 */
package com.brarimex.nbgy.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.loader.GetBusTotalLoader;
import com.brarimex.nbgy.loader.GetOrderLoader;
import com.brarimex.nbgy.loader.GetQueryOrderLoader;
import com.brarimex.nbgy.loader.GetReturnOrderLoader;
import com.brarimex.nbgy.loader.MakeOrderLoader;
import com.brarimex.nbgy.loader.SellStationsLoader;
import com.brarimex.nbgy.models.BusTotal;
import com.brarimex.nbgy.models.Member;
import com.brarimex.nbgy.models.Order;
import com.brarimex.nbgy.models.OrderStatus;
import com.brarimex.nbgy.models.SellStation;

import java.io.OutputStream;
import java.io.StringReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Scanner;

import javax.xml.parsers.SAXParserFactory;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * The rules the SAX handlers carry, on the server's real replies through the loaders.
 */
@RunWith(RobolectricTestRunner.class)
public class HandlersTest {

	static List<NameValuePair> pairs(String... nameValues) {
		List<NameValuePair> list = new ArrayList<NameValuePair>();
		// The arguments are read as name, value pairs, so an odd count throws on the last name.
		for (int i = 0; i < nameValues.length; i += 2) {
			list.add(new BasicNameValuePair(nameValues[i], nameValues[i + 1]));
		}
		return list;
	}

	static String day(int fromToday) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, fromToday);
		// The date is offset from today and formatted as yyyy-MM-dd; on 2024-02-29, day(1) gives
		// "2024-03-01".
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	static BusTotal total(NBPingYiApplication app, String date) {
		// Only busDate varies between calls. The destination is 1101 and the other fields are
		// empty or fixed.
		return (BusTotal) new GetBusTotalLoader(app, NBPingYiApplication.GET_BUS4, pairs("unitID", "NB01", "busDate", date, "desStationID", "1101",
				"sellStationID", "", "timeBegin", "", "timeEnd", "", "pageSize", "0", "pageSerial", "1", "returnMode", "0")).loadInBackground();
	}

	static Order order(NBPingYiApplication app, String number) {
		List<?> orders = (List<?>) new GetOrderLoader(app, NBPingYiApplication.GET_ORDER, pairs("orderID", number, "orderPassword", "", "idCard", "")).loadInBackground();
		// A lookup by order number must return exactly one order.
		assertEquals(1, orders.size());
		return (Order) orders.get(0);
	}

	static String refund(NBPingYiApplication app, String number, String password) {
		// The refund amounts are fixed. Only the number and password come from the order that was
		// made.
		return (String) new GetReturnOrderLoader(app, NBPingYiApplication.GET_RETURNORDER2, pairs("orderID", number, "orderPassword", password,
				"ticketAmount", "66.00", "orderCharge", "7.00", "chargeAmount", "0", "insAmount", "0", "expressAmount", "0")).loadInBackground();
	}

	@Test
	public void busTotalOrItsError() {
		NBPingYiApplication app = Waiter.initApp();
		BusTotal ok = total(app, day(1));
		// Tomorrow has 14 buses and an empty error. Thirty days out is past the presale window, so
		// the total is 0 and the error holds the server's message.
		assertEquals(14, ok.total);
		assertEquals("", ok.errorMsg);
		BusTotal outside = total(app, day(30));
		assertEquals(0, outside.total);
		assertEquals("所选日期不在预售期内", outside.errorMsg);
	}

	@Test
	public void sellStationsThatDoNotSellAreDropped() {
		NBPingYiApplication app = Waiter.initApp();
		@SuppressWarnings("unchecked")
		List<SellStation> stations = (List<SellStation>) new SellStationsLoader(app, NBPingYiApplication.GET_SELL_STATION, pairs("unitID", "")).loadInBackground();
		String ids = "";
		for (SellStation s : stations) {
			ids += s.ID + " ";
		}
		// Each id is followed by a space, so the string ends in one. The ids appear in the order
		// the loader returns them.
		assertEquals("1001 1002 2001 2002 ", ids);
	}

	@Test
	public void orderRefundableFlagAndRefundReply() throws Exception {
		NBPingYiApplication app = Waiter.initApp();
		Order made = (Order) new MakeOrderLoader(app, NBPingYiApplication.MAKE_ORDER2, pairs("unitID", "", "busID", "H102", "busDate", day(1),
				"beginStationID", "1001", "endStationID", "1101", "seatTypeID", "01", "fullTicketCount", "1", "fullTicketPrice", "66.0",
				"halfTicketCount", "0", "halfTicketPrice", "0.0", "childerCount", "0", "idCard", "330203199001011234", "telphone", "13800000000",
				"ttpId", ""), app).loadInBackground();
		// The 16-digit orderID splits into a 10-digit order number and a 6-digit password.
		assertTrue(made.orderID, made.orderID.matches("\\d{16}"));
		String number = made.orderID.substring(0, 10), password = made.orderID.substring(10);

		Order unpaid = order(app, number);
		// Status 10 with IfReturn 0 is unpaid, and the refund reply carries the server's refusal
		// text.
		assertEquals("10", unpaid.orderStatus);
		assertEquals("0", unpaid.IfReturn);
		assertEquals("订单状态为10，不能退票", refund(app, number, password));

		// After the notice, the order is status 8 with IfReturn 1, the refund returns an empty
		// string, and the order then reads 12.
		assertEquals("SUCCESS", notifyPaid(number));
		Order paid = order(app, number);
		assertEquals("8", paid.orderStatus);
		assertEquals("1", paid.IfReturn);
		assertEquals("", refund(app, number, password));
		assertEquals("12", order(app, number).orderStatus);
	}

	@Test
	public void indentedOrSplitRepliesKeepTheirText() throws Exception {
		// The whitespace between elements must not replace the text already read. The body 14
		// still has to parse as the total.
		assertEquals(14, ((BusTotal) parse(new GetBus4Handler(), "<root>\n <body>14</body>\n <ErrorMsg></ErrorMsg>\n</root>")).total);
		// the entity splits the text in two
		assertEquals("3.0,3.13,http://h/a.apk?v=1&t=2", parse(new GetClientVersionHandler(), "<root><body>3.0,3.13,http://h/a.apk?v=1&amp;t=2</body>\n</root>"));
		assertEquals("8", ((OrderStatus) parse(new GetOrderStatusHandler(), "<root><body>8</body>\n<ErrorMsg></ErrorMsg></root>")).Status);
		assertEquals("6.50", parse(new GetVCodeHandler(), "<root><body>6.50</body>\n</root>"));
		assertEquals("订单状态为10，不能退票", parse(new GetReturnOrderHandler(), "<root><body></body><ErrorMsg>订单状态为10，不能退票</ErrorMsg>\n</root>"));
		assertEquals("12", ((Member) parse(new LoginHandler(), "<Member>\n <MemberID>12</MemberID>\n</Member>")).MemberID);
		// ParserHandler is an inner class, so it needs a loader instance to be created.
		GetQueryOrderLoader.ParserHandler query = new GetQueryOrderLoader(RuntimeEnvironment.getApplication()).new ParserHandler();
		parse(query, "<root><ErrorMsg>无订单</ErrorMsg><body></body></root>");
		// A reply with an error and an empty body leaves orderIdListString empty.
		assertEquals("", query.orderIdListString);
	}

	static Object parse(DefaultHandler handler, String xml) throws Exception {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// With namespace awareness on, SAX passes element names in localName as well as qName.
		factory.setNamespaceAware(true);
		factory.newSAXParser().parse(new InputSource(new StringReader(xml)), handler);
		// Only a BaseParserHandler has getObjects. For other handlers parse returns null, and the
		// test reads their fields instead.
		return handler instanceof BaseParserHandler ? ((BaseParserHandler) handler).getObjects() : null;
	}

	/** The bank's payment notice. */
	static String notifyPaid(String number) throws Exception {
		// Setting setDoOutput(true) makes HttpURLConnection send a POST, with the form body
		// written below.
		HttpURLConnection c = (HttpURLConnection) new URL(Waiter.ROOT + "/ccb/notify").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write(("ORDERID=" + number).getBytes("UTF-8"));
		out.close();
		Scanner in = new Scanner(c.getInputStream(), "UTF-8");
		// Only the first line of the reply is read and compared.
		String reply = in.nextLine();
		in.close();
		return reply;
	}
}
