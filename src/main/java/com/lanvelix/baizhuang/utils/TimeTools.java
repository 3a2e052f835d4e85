package com.lanvelix.baizhuang.utils;

/**
 * Time formatting for countdowns.
 */
public class TimeTools {

	/**
	 * Formats a remaining time in milliseconds as "HH:mm:ss". Hours are the total hours (they do
	 * not wrap at 24) and each field has at least two digits; e.g. 90061000 ms gives "25:01:01".
	 * Negative values count as 0.
	 */
	public static String getCountTimeByLong(long finishTime) {
		// Division truncates, so 1999 ms counts as 1 second.
		int totalTime = (int) (finishTime / 1000);// 秒
		// The clamp comes before the split, so no field can be negative.
		if (totalTime < 0) {
			totalTime = 0;
		}
		int hour = totalTime / 3600;
		int minute = totalTime % 3600 / 60;
		int second = totalTime % 60;

		StringBuilder sb = new StringBuilder();
		sb.append(twoDigits(hour)).append(":");
		sb.append(twoDigits(minute)).append(":");
		sb.append(twoDigits(second));
		return sb.toString();
	}

	private static String twoDigits(int value) {
		// Values of 10 or more keep all their digits, e.g. 100 hours gives "100".
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
