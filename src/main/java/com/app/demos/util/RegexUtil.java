/*
 * Checks mobile numbers: true only for exactly 11 digits that start with 1 followed by a digit
 * from 3 to 9, and never for null.
 */
package com.app.demos.util;

import java.util.regex.Pattern;

public class RegexUtil {

	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	//11位中国大陆手机号
	public static Boolean isMobile(String mobile) {
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
