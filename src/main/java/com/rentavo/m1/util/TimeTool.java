package com.rentavo.m1.util;

import java.text.SimpleDateFormat;

/**
 * Local time as yyyyMMddHHmmss. SimpleDateFormat is not thread-safe, so each call makes its own.
 */
public class TimeTool {
	static final String YMDHMS = "yyyyMMddHHmmss";

	public static String ymdhms() {
		return ymdhms(System.currentTimeMillis());
	}

	public static String ymdhms(long millis) {
		return new SimpleDateFormat(YMDHMS).format(millis);
	}

	/**
	 * @return epoch ms of a yyyyMMddHHmmss text, 0 when it does not parse
	 */
	public static long toTime(String ymdhms) {
		try {
			SimpleDateFormat f = new SimpleDateFormat(YMDHMS);
			f.setLenient(false);
			return f.parse(ymdhms.trim()).getTime();
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * True when now lies outside the window [from, to] (HHmmss, both ends included; a window with
	 * from later than to runs over midnight). A blank, non-numeric or empty (from == to) window
	 * means always in service.
	 */
	public static boolean isOutOfService(String fromHHmmss, String toHHmmss) {
		return isOutOfService(fromHHmmss, toHHmmss, ymdhms().substring(8));
	}

	static boolean isOutOfService(String fromHHmmss, String toHHmmss, String nowHHmmss) {
		String from = fromHHmmss.trim();
		String to = toHHmmss.trim();
		if (!from.matches("\\d{6}") || !to.matches("\\d{6}") || from.equals(to)) return false;
		boolean afterFrom = nowHHmmss.compareTo(from) >= 0;
		boolean beforeTo = nowHHmmss.compareTo(to) <= 0;
		return from.compareTo(to) < 0 ? !(afterFrom && beforeTo) : !(afterFrom || beforeTo);
	}
}
