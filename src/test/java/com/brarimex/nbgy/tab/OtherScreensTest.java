/*
 * Three screens are checked without the help or order flows. Buy notes load their text from the
 * server, and then one button moves on to BusActivity while the other only closes. The news detail
 * renders HTML content as plain text. The plain order screen sends a MakeOrder to the server and
 * then shows either the pay button or the server's error. Each screen is built from its own intent
 * and polled with Waiter until its asynchronous load settles.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brarimex.nbgy.R;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.models.MakeOrder;
import com.brarimex.nbgy.models.NewsDefault;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Job 14: the buy notes from the server and their buttons, the news detail, and the plain order
 * screen making a real order.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

	/**
	 * Reads a TextView's current text by ID from any activity.
	 */
	static String text(android.app.Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void buyNotesShowBothTextsAndButtonsGoOnOrClose() {
		Waiter.initApp();
		final BuyNoteActivity notes = Robolectric.buildActivity(BuyNoteActivity.class).setup().get();
		// The notes come from the server, so the text is polled until the expected phrase appears.
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return text(notes, R.id.textViewgpxz).contains("网上购票实行实名制");
			}
		}));
		assertEquals("购票须知", text(notes, R.id.TextView02));
		assertEquals("免责声明", text(notes, R.id.textView1));
		assertTrue(text(notes, R.id.TextViewmzsm).contains("不可抗力"));
		// Going on starts BusActivity and finishes the notes screen.
		notes.findViewById(R.id.buttonnext).performClick();
		assertEquals(BusActivity.class.getName(), shadowOf(notes).getNextStartedActivity().getComponent().getClassName());
		assertTrue(notes.isFinishing());

		BuyNoteActivity closing = Robolectric.buildActivity(BuyNoteActivity.class).setup().get();
		closing.findViewById(R.id.button_close).performClick();
		assertTrue(closing.isFinishing());
		// Closing finishes the screen without starting anything.
		assertEquals(null, shadowOf(closing).getNextStartedActivity());
	}

	@Test
	public void newsDetailShowsTitleAndContent() {
		NewsDefault news = new NewsDefault();
		news.Title = "春运购票提示";
		news.Content = "<p>请提前网上购票</p>";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewDefailActivity.class).putExtra("News", news);
		NewDefailActivity screen = Robolectric.buildActivity(NewDefailActivity.class, intent).setup().get();
		assertEquals("春运购票提示", text(screen, R.id.textViewtitle));
		// The HTML tags are gone from the shown text; trim removes any whitespace around it.
		assertEquals("请提前网上购票", text(screen, R.id.textViewConent).trim());
	}

	@Test
	public void makeOrderScreenMakesTheOrderAndOffersPay() throws Exception {
		Waiter.initApp();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		MakeOrder order = new MakeOrder();
		order.busid = "H101";
		// Tomorrow, so the bus date is not already past.
		order.busdate = new SimpleDateFormat("yyyy-MM-dd").format(tomorrow.getTime()) + " 06:30:00";
		order.endStationgID = "1101";
		order.fullTicketCount = 1;
		order.fullTicketPrice = 66.0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MakeOrderActivity.class).putExtra("MakeOrder", order);
		final MakeOrderActivity screen = Robolectric.buildActivity(MakeOrderActivity.class, intent).setup().get();
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return "订单生成成功".equals(text(screen, R.id.tvmake));
			}
		}));
		assertEquals(View.VISIBLE, screen.findViewById(R.id.buttonPay).getVisibility());
		// the order number + password it kept shows the server made it
		Field orderID = MakeOrderActivity.class.getDeclaredField("orderID");
		orderID.setAccessible(true);
		assertTrue(String.valueOf(orderID.get(screen)).matches("\\d{16}"));

		// a bus the server does not know: its error, and no pay button
		order.busid = "NONE";
		final MakeOrderActivity refused = Robolectric.buildActivity(MakeOrderActivity.class, intent.putExtra("MakeOrder", order)).setup().get();
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				// Waits for the progress dialog to close, after which tvmake holds the server's
				// error.
				return !refused.dialog.isShowing();
			}
		}));
		assertTrue(text(refused, R.id.tvmake), text(refused, R.id.tvmake).startsWith("订单出错："));
		// INVISIBLE rather than GONE, so the button keeps its space in the layout.
		assertEquals(View.INVISIBLE, refused.findViewById(R.id.buttonPay).getVisibility());
	}
}
