/*
 * Holds app-wide state in static fields, namely the logged-in member and the server time. It also
 * has helpers that format dates in the app's Chinese styles, log under one tag and map server
 * order status codes to names. getNow is synchronized and remembers its last value, so its
 * timestamps strictly increase across threads.
 */
package com.brarimex.nbgy.utils;

import android.util.Log;

import com.brarimex.nbgy.models.Member;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Shared constants, the logged-in member, the server time and the date and status formats.
 */
public class Static {
	public static final String LOG_NAME = "nbgy";
	public static final boolean UAT_MODE = false;
	public static final boolean HAS_MAP = true;

	public static Member Member;
	public static String ServerTime = "";

	/**
	 * 等待支付
	 */
	public static final String NoPay = "等待支付";

	/**
	 * The constant names are the Chinese status texts, so toString gives the text to show; NoPay
	 * equals the 等待支付 name.
	 */
	public enum EOrderStatus {
		等待支付, 购票成功, 订单完成, 订单取消, 已退票
	}

	public static void printLog(String msg) {
		// String.valueOf turns a null message into "null" so Log.d always gets text.
		Log.d(LOG_NAME, String.valueOf(msg));
	}

	/**
	 * 今天, 如 2014年06月05日
	 */
	public static String getToday() {
		return new SimpleDateFormat("yyyy年MM月dd日").format(new Date());
	}

	/**
	 * 当前时间, 如 9:05
	 */
	public static String getCurrentTime() {
		return new SimpleDateFormat("H:mm").format(new Date());
	}

	private static long lastNow = 0;

	/**
	 * 当前时间, 精确到毫秒; never the same text twice, since the order cache is keyed by it
	 */
	public static synchronized String getNow() {
		// If the clock has not moved or has gone back, the last value plus one is used, so two
		// calls at millisecond 1000 give 1000 and 1001.
		lastNow = Math.max(System.currentTimeMillis(), lastNow + 1);
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date(lastNow));
	}

	/**
	 * yyyy-MM-dd 转为当天零点的Calendar
	 */
	public static Calendar getCalender(String date) {
		// A parse failure is only printed, and the result is then the current date and time rather
		// than midnight.
		Calendar calendar = Calendar.getInstance();
		try {
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * 如 12月17日 星期四
	 */
	public static String dayForFormatDayAndWeekWithCalendar(Calendar calendar) {
		String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		// DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), hence the -1 when indexing weeks.
		return new SimpleDateFormat("M月d日").format(calendar.getTime()) + " "
				+ weeks[calendar.get(Calendar.DAY_OF_WEEK) - 1];
	}

	/**
	 * 订单状态码转为文字
	 */
	public static String OrderStatusString(String status) {
		// Codes are compared as strings. "8" gives 购票成功, while an unknown code such as "7", or
		// null, comes back unchanged.
		if ("10".equals(status)) {
			return EOrderStatus.等待支付.toString();
		} else if ("8".equals(status)) {
			return EOrderStatus.购票成功.toString();
		} else if ("9".equals(status)) {
			return EOrderStatus.订单完成.toString();
		} else if ("11".equals(status)) {
			return EOrderStatus.订单取消.toString();
		} else if ("12".equals(status)) {
			return EOrderStatus.已退票.toString();
		}
		return status;
	}
}
