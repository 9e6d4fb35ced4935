package com.fenbenex.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 时间显示。服务器的时间有的是秒、有的是毫秒：小于 MILLIS_FROM 的数按秒处理
 * （1e11毫秒是1973年，1e11秒是5138年，两者不会混淆）。
 * 各方法都有long和String两种参数；String不是数字时返回""。
 */
public class DateUtils {

	private static final long MILLIS_FROM = 100000000000L;

	private static final long MINUTE = 60 * 1000L;
	private static final long HOUR = 60 * MINUTE;
	private static final long DAY = 24 * HOUR;

	private static long toMillis(long time) {
		return time < MILLIS_FROM ? time * 1000 : time;
	}

	private static long parse(String time) {
		return Long.parseLong(time.trim());
	}

	private static String format(String pattern, long time) {
		return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(toMillis(time)));
	}

	private static String format(String pattern, String time) {
		try {
			return format(pattern, parse(time));
		} catch (Exception e) {
			return "";
		}
	}

	/** 与now相差的整天数（按日历日） */
	private static int daysBetween(long time, long now) {
		return (int) Math.round((startOfDay(now) - startOfDay(time)) / (double) DAY);
	}

	private static long startOfDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(toMillis(time));
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	private static boolean sameYear(long time, long now) {
		return format("yyyy", time).equals(format("yyyy", now));
	}

	/**
	 * 相对时间，如"刚刚"、"2分钟前"、"3小时前"、"昨天"、"5天前"，再早显示日期
	 */
	public static String getRelativeTime(long time, long now) {
		long diff = toMillis(now) - toMillis(time);
		if (diff < MINUTE) {
			return "刚刚";
		} else if (diff < HOUR) {
			return diff / MINUTE + "分钟前";
		} else if (diff < DAY) {
			return diff / HOUR + "小时前";
		}
		int days = daysBetween(time, now);
		if (days <= 1) {
			return "昨天";
		} else if (days < 30) {
			return days + "天前";
		} else if (sameYear(time, now)) {
			return format("MM-dd", time);
		}
		return format("yyyy-MM-dd", time);
	}

	public static String getRelativeTime(String time, long now) {
		try {
			return getRelativeTime(parse(time), now);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 随笔的相对时间：一天内同getRelativeTime，昨天显示"昨天 HH:mm"，再早显示日期和时间
	 */
	public static String getEssayRelativeTime(long time, long now) {
		long diff = toMillis(now) - toMillis(time);
		if (diff < DAY) {
			return getRelativeTime(time, now);
		}
		if (daysBetween(time, now) <= 1) {
			return "昨天 " + format("HH:mm", time);
		} else if (sameYear(time, now)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getEssayRelativeTime(String time, long now) {
		try {
			return getEssayRelativeTime(parse(time), now);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 会话列表中的时间：今天"HH:mm"，昨天"昨天"，今年"MM-dd"，再早"yyyy-MM-dd"
	 */
	public static String getLetterTime(long time, long now) {
		int days = daysBetween(time, now);
		if (days <= 0) {
			return format("HH:mm", time);
		} else if (days == 1) {
			return "昨天";
		} else if (sameYear(time, now)) {
			return format("MM-dd", time);
		}
		return format("yyyy-MM-dd", time);
	}

	public static String getLetterTime(String time, long now) {
		try {
			return getLetterTime(parse(time), now);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * 会话详情中的时间：今天"HH:mm"，昨天"昨天 HH:mm"，今年"MM-dd HH:mm"，再早"yyyy-MM-dd HH:mm"
	 */
	public static String getLetterDetailTime(long time, long now) {
		int days = daysBetween(time, now);
		if (days <= 0) {
			return format("HH:mm", time);
		} else if (days == 1) {
			return "昨天 " + format("HH:mm", time);
		} else if (sameYear(time, now)) {
			return format("MM-dd HH:mm", time);
		}
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getLetterDetailTime(String time, long now) {
		try {
			return getLetterDetailTime(parse(time), now);
		} catch (Exception e) {
			return "";
		}
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String getStringFromTimeMillis(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getStringFromTimeMillis(String time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String getCommentTimeFromTimeMillis(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getCommentTimeFromTimeMillis(String time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** 酒局时间，如"05月20日 周三 19:30" */
	public static String getPartyTimeFromTimeMillis(long time) {
		return format("MM月dd日 EEE HH:mm", time);
	}

	public static String getPartyTimeFromTimeMillis(String time) {
		return format("MM月dd日 EEE HH:mm", time);
	}

	/** "yyyy-MM-dd HH:mm" */
	public static String getPartyCommentTimeFromTimeMillis(long time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	public static String getPartyCommentTimeFromTimeMillis(String time) {
		return format("yyyy-MM-dd HH:mm", time);
	}

	/** "MM-dd HH:mm" */
	public static String getPartyCommentTimeFromTimeMillis2(long time) {
		return format("MM-dd HH:mm", time);
	}

	public static String getPartyCommentTimeFromTimeMillis2(String time) {
		return format("MM-dd HH:mm", time);
	}

	/** "yyyy-MM-dd"，可再用getDayFromTime、getMothFromTime取出日和月 */
	public static String getPartyCommentTimeFromTimeMillis3(long time) {
		return format("yyyy-MM-dd", time);
	}

	public static String getPartyCommentTimeFromTimeMillis3(String time) {
		return format("yyyy-MM-dd", time);
	}

	/**
	 * 从"yyyy-MM-dd"中取出日，如"05"；格式不对时返回""
	 */
	public static String getDayFromTime(String date) {
		String[] parts = date == null ? new String[0] : date.split("-");
		return parts.length == 3 ? parts[2] : "";
	}

	/**
	 * 从"yyyy-MM-dd"中取出月，如"5月"；格式不对时返回""
	 */
	public static String getMothFromTime(String date) {
		String[] parts = date == null ? new String[0] : date.split("-");
		if (parts.length != 3) {
			return "";
		}
		try {
			return Integer.parseInt(parts[1]) + "月";
		} catch (NumberFormatException e) {
			return "";
		}
	}
}
