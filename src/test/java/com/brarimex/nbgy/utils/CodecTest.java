/*
 * Checks three utilities on fixed inputs. MD5Utils's hex digest is checked with the default
 * charset and with a named charset. GetBankTypeLoader's bank list is checked after it fetches and
 * decrypts the server's reply. Lunar's month-and-day text is checked for dates beside new moons
 * and in a leap month.
 */
package com.brarimex.nbgy.utils;

import static org.junit.Assert.assertEquals;

import com.brarimex.nbgy.NBPingYiApplication;
import com.brarimex.nbgy.Waiter;
import com.brarimex.nbgy.loader.GetBankTypeLoader;
import com.brarimex.nbgy.models.BankType;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The signature digest, the decryption of the server's DES text, and the lunar date.
 */
@RunWith(RobolectricTestRunner.class)
public class CodecTest {

	@Test
	public void md5IsLowercaseHexOfTheTextInItsCharset() {
		assertEquals("900150983cd24fb0d6963f7d28e17f72", new MD5Utils("abc").getSign());
		// The same Chinese text gives different digests with the one-argument constructor and with
		// gb2312, because the bytes being hashed differ by charset.
		assertEquals("8ea3eb655e48a6d19304674b418e7b4c", new MD5Utils("宁波汽车票").getSign());
		assertEquals("10c3ae73530159addd4939b497d9df63", new MD5Utils("宁波汽车票", "gb2312").getSign());
	}

	@Test
	public void bankMerchantIdIsDecryptedFromTheServersDesText() {
		NBPingYiApplication app = Waiter.initApp();
		@SuppressWarnings("unchecked")
		List<BankType> banks = (List<BankType>) new GetBankTypeLoader(app, NBPingYiApplication.GET_BANK_TYPE, new ArrayList<NameValuePair>(), app).loadInBackground();
		assertEquals(1, banks.size());
		assertEquals("CCB", banks.get(0).BankType);
		// P1 and P2 are compared as they come from the loader after its decryption.
		assertEquals("105332100900001", banks.get(0).P1);
		assertEquals("310600101", banks.get(0).P2);
	}

	@Test
	public void lunarMonthAndDayWithoutYear() {
		// new moons (Beijing time): 2022-12-23, 2023-01-22, 2023-03-22 (闰二月), 2023-04-20,
		// 2023-12-13 (冬月), 2024-01-11 (腊月), 2024-02-10 (正月)
		assertEquals("腊月三十", lunar(2023, 1, 21));
		assertEquals("正月初一", lunar(2023, 1, 22));
		// 2023-04-19 is the day before the 04-20 new moon, so it is the last day, 廿九, of the leap
		// second month.
		assertEquals("闰二月廿九", lunar(2023, 4, 19));
		assertEquals("三月初一", lunar(2023, 4, 20));
		// Counting from 2023-12-13 as 初一, 12-22 is nine days later, which gives 初十.
		assertEquals("冬月初十", lunar(2023, 12, 22));
		assertEquals("腊月三十", lunar(2024, 2, 9));
		assertEquals("正月初一", lunar(2024, 2, 10));
		// Counting from 2024-02-10 as 初一, 02-29 is nineteen days later, which gives 二十.
		assertEquals("正月二十", lunar(2024, 2, 29));
	}

	static String lunar(int year, int month, int day) {
		// GregorianCalendar months start at zero, so month - 1 turns 2 for February into 1.
		return new Lunar(new GregorianCalendar(year, month - 1, day)).noYearString();
	}
}
