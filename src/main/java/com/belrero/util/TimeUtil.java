package com.belrero.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtil {

	/** "yyyy-MM-dd HH:mm:ss" text as 刚刚 / n分钟前 / n小时前 / n天前, older ones as the date. */
	public static String timeAgo(String time) {
		return timeAgo(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** Text that does not parse with format is returned as it is. */
	public static String timeAgo(String time, String format) {
		Date date;
		try {
			date = new SimpleDateFormat(format).parse(time.trim());
		} catch (Exception e) {
			return time == null ? "" : time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		if (minutes < 1)
			return "刚刚";
		if (minutes < 60)
			return minutes + "分钟前";
		if (minutes < 24 * 60)
			return minutes / 60 + "小时前";
		if (minutes < 30 * 24 * 60)
			return minutes / (24 * 60) + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}
}
