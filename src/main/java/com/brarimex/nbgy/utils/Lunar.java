/*
 * Converts a Calendar's instant to the lunar month, day and leap flag once, in the constructor,
 * and then formats them as Chinese text without the year.
 */
package com.brarimex.nbgy.utils;

import android.icu.util.ChineseCalendar;

import java.util.Calendar;

/**
 * 农历: the Chinese lunar date of a Gregorian day, computed by the platform's ChineseCalendar.
 */
public class Lunar {
	private static final String[] MONTHS = { "正", "二", "三", "四", "五", "六", "七", "八", "九", "十", "冬", "腊" };
	private static final String[] TENS = { "初", "十", "廿", "三" };
	private static final String[] DIGITS = { "一", "二", "三", "四", "五", "六", "七", "八", "九", "十" };

	private int month;
	private int day;
	private boolean leap;

	public Lunar(Calendar calendar) {
		ChineseCalendar chinese = new ChineseCalendar(calendar.getTime());
		// ChineseCalendar months are 0-based, so 1 is added here and noYearString indexes MONTHS
		// with month - 1.
		month = chinese.get(ChineseCalendar.MONTH) + 1;
		day = chinese.get(ChineseCalendar.DAY_OF_MONTH);
		leap = chinese.get(ChineseCalendar.IS_LEAP_MONTH) == 1;
	}

	/**
	 * 不含年份的农历日期, 如 冬月初八、闰四月廿一
	 */
	public String noYearString() {
		String dayString;
		if (day == 10) {
			dayString = "初十";
		} else if (day == 20) {
			dayString = "二十";
		} else if (day == 30) {
			dayString = "三十";
		} else {
			// The tens prefix is day / 10 and the digit is DIGITS[day % 10 - 1], so 21 gives 廿 +
			// 一. Multiples of ten are handled above because day % 10 - 1 would be -1.
			dayString = TENS[day / 10] + DIGITS[day % 10 - 1];
		}
		return (leap ? "闰" : "") + MONTHS[month - 1] + "月" + dayString;
	}
}
