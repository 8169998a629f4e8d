/*
 * Opens the StationDetail screen under Robolectric with a city and address in its extras, then
 * checks what it shows once the screen's background work has run. The first test waits for the
 * geocode's "未找到结果" toast, and only then reads the city label, the three day rows, today's
 * temperature and the lunar date. The second test waits for the no-weather toast that an unknown
 * city brings. Each test calls Waiter.initApp through open before building the activity, and
 * Waiter.waitFor polls a condition.
 */
package com.brarimex.nbgy.tab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarimex.nbgy.R;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.utils.Lunar;

import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Job 13: the station's weather for three days and the lunar date, fetched from the weather URL
 * StationDetail names (through the proxy surefire sets), then the map stand-in's empty geocode;
 * an unknown city has no weather.
 */
@RunWith(RobolectricTestRunner.class)
public class StationDetailTest {

	static StationDetail open(String city) {
		Waiter.initApp();
		// the extras BusActivity.selectGetOffLocation gives
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StationDetail.class);
		intent.putExtra("station", city);
		intent.putExtra("city", city);
		intent.putExtra("address", "杭州市萧山区站前路");
		// setup() takes the activity through create, start and resume, so its requests have
		// already started when open returns.
		return Robolectric.buildActivity(StationDetail.class, intent).setup().get();
	}

	static String day(StationDetail screen, int layout) {
		// A day row's first child is the TextView with its date. The tests split that text on a
		// space and take the second word, so the date must come after the first space.
		return ((TextView) ((LinearLayout) screen.findViewById(layout)).getChildAt(0)).getText().toString();
	}

	@Test
	public void showsThreeDaysAndLunarDateThenGeocoderFindsNothing() {
		// Checks the proxy properties before opening any screen, so that an unset proxy fails here
		// and not as a timeout in the wait below.
		assertEquals("http.proxyHost from surefire", "127.0.0.1", System.getProperty("http.proxyHost"));
		assertEquals("8088", System.getProperty("http.proxyPort"));
		final StationDetail screen = open("杭州");
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				// Only the latest toast is compared, so the wait ends as soon as this exact text
				// is the newest toast.
				return "抱歉，未找到结果".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
		assertEquals("杭州", ((TextView) screen.findViewById(R.id.cityTextView)).getText().toString());
		Calendar today = Calendar.getInstance();
		Calendar tomorrow = Calendar.getInstance();
		tomorrow.add(Calendar.DATE, 1);
		Calendar after = Calendar.getInstance();
		after.add(Calendar.DATE, 2);
		// Today's row need only contain the date, such as 3月5日 for 5 March. The next two rows must
		// match the date followed by 明天 or 后天 exactly.
		assertTrue(day(screen, R.id.todayLayoutId).contains(monthDay(today)));
		assertEquals(monthDay(tomorrow) + "(明天)", day(screen, R.id.tommorrowLayoutId).split(" ")[1]);
		assertEquals(monthDay(after) + "(后天)", day(screen, R.id.nextTomorrowLayoutId).split(" ")[1]);
		// The third child of today's row holds the temperature, and it is used as the failure
		// message.
		String temperature = ((TextView) ((LinearLayout) screen.findViewById(R.id.todayLayoutId)).getChildAt(2)).getText().toString();
		assertTrue(temperature, temperature.endsWith("℃"));
		// The expected text comes from the same Lunar class with the 农历 prefix, so this checks
		// that the screen shows today's lunar date. CodecTest checks the lunar arithmetic.
		assertEquals("农历" + new Lunar(today).noYearString(), ((TextView) screen.findViewById(R.id.nongliTextView)).getText().toString());
	}

	@Test
	public void unknownCityHasNoWeather() {
		open("火星");
		assertTrue(Waiter.waitFor(new Waiter.Condition() {
			public boolean met() {
				return "没有找到天气数据!".equals(ShadowToast.getTextOfLatestToast());
			}
		}));
	}

	static String monthDay(Calendar c) {
		// Calendar months start at zero, hence the +1. For 5 March, MONTH is 2 and the result is
		// "3月5日", with no zero padding.
		return (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DAY_OF_MONTH) + "日";
	}
}
