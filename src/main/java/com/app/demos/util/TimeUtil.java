/*
 * Converts between the server's UTC time text and the device's local time. Most methods pass
 * straight through to NotNullUtil; only Long2UTCDate formats here.
 */
package com.app.demos.util;

import com.ellevex.shop.web.NotNullUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
 * 时间工具：服务器时间是 UTC，界面显示本地时间
 */
public class TimeUtil {

	/**
	 * UTC 时间文本按 utcTimePatten 读入，按 localTimePatten 以本机时区输出
	 */
	public static String UTC2Local(String utcTime, String utcTimePatten, String localTimePatten) {
		return NotNullUtil.UTC2Local(utcTime, utcTimePatten, localTimePatten);
	}

	/**
	 * 到期时间（UTC，yyyy-MM-dd'T'HH:mm:ss'Z'）距现在的倒计时 "d天h时m分"，已过期时带负号
	 */
	public static String Expired2TimeCount(String exptime) {
		return NotNullUtil.Expired2TimeCount(exptime);
	}

	/**
	 * 毫秒时间按 pattern 格式化成 UTC 时间文本
	 */
	public static String Long2UTCDate(String pattern, long millSec) {
		// A new SimpleDateFormat is made per call because one instance must not be shared across
		// threads. For example, pattern "HH:mm" with 3600000 gives "01:00" whatever the device's
		// time zone.
		SimpleDateFormat utcFormater = new SimpleDateFormat(pattern);
		utcFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		return utcFormater.format(new Date(millSec));
	}
}
