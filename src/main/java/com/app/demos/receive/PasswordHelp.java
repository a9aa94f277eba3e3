/*
 * Keeps the last login mobile number, password and remember flag in a private SharedPreferences
 * file, and reads them back as three strings.
 */
package com.app.demos.receive;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 记住的手机号和密码
 */
public class PasswordHelp {

	private static final String FILE_NAME = "password";

	//返回 {mobile, password, remember}
	public static String[] readPassword(Context context) {
		SharedPreferences sp = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
		// The flag comes back as "true" or "false"; before any save, the three values are "", ""
		// and "false".
		return new String[]{sp.getString("mobile", ""), sp.getString("password", ""),
				String.valueOf(sp.getBoolean("remember", false))};
	}

	//不记住时只保存手机号
	public static void savePassword(Context context, String mobile, String password, boolean remember) {
		// commit writes synchronously, so the values are on disk when this returns.
		context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit()
				.putString("mobile", mobile)
				.putString("password", remember ? password : "")
				.putBoolean("remember", remember).commit();
	}
}
