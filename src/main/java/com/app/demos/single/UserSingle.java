/*
 * Caches the logged-in user and token in static fields, filled lazily from the "userjson" JSON
 * saved in SPUtils, which holds both. The BaseUi getters send the user to the login screen with a
 * toast when nothing is saved; the Context getters just return null in that case. loginOut clears
 * the saved keys and the cache so the next getter reads from storage again.
 */
package com.app.demos.single;

import android.content.Context;

import com.app.demos.base.BaseUi;
import com.app.demos.util.AppUtil;
import com.app.demos.util.JsonUtil;
import com.app.demos.util.SPUtils;
import com.ellevex.shop.model.User;
import com.ellevex.shop.model.UserBean;
import com.ellevex.shop.ui.UiRegLogin;

/**
 * @类说明：UserSingle
 */
public class UserSingle {

	private static User user;
	private static String token;

	public static void loginOut(BaseUi ui) {
		SPUtils.remove(ui.getContext(), "token");
		SPUtils.remove(ui.getContext(), "im_token");
		SPUtils.remove(ui.getContext(), "_id");
		SPUtils.remove(ui.getContext(), "userjson");
		ui.getApp().logoutIM();
		// Nulling both fields matters because the getters only reload from storage while their
		// field is null.
		user=null;token=null;
	}
	
	public static User getUser(BaseUi ui) {
		if (user==null) {
			try {
				String userString=(String) SPUtils.get(ui, "userjson", "");
				// A saved text of one character or less counts as not logged in. Any exception
				// while reading or parsing is printed and swallowed, and the field's current value
				// is returned.
				if (userString.length()>1) {
					user=JsonUtil.fromJson(userString, UserBean.class).getUser();
					token=JsonUtil.fromJson(userString, UserBean.class).getToken();
				}else{
					ui.overlay(UiRegLogin.class);
					AppUtil.toast("请先登录",ui);
				}	
			} catch (Exception e) {e.printStackTrace();}
		}
		return user;
	}
	
	/***
	 * 不跳转到登录界面
	 */
	public static User getUserNoUi(Context context) {
		if (user==null) {
			try {
				String userString=(String) SPUtils.get(context, "userjson", "");
				if (userString.length()>1) {
					user=JsonUtil.fromJson(userString, UserBean.class).getUser();
					token=JsonUtil.fromJson(userString, UserBean.class).getToken();
				}	
			} catch (Exception e) {e.printStackTrace();}
		}
		return user;
	}
	
	public static  void setUser(User user) {  UserSingle.user = user; }
	
	public static String getToken(BaseUi ui) {
		// Both user and token are set from the one saved JSON, so a token lookup also fills the
		// user cache.
		if (token==null) {
			try {
				String userString=(String) SPUtils.get(ui, "userjson", "");
				if (userString.length()>1) {
					user=JsonUtil.fromJson(userString, UserBean.class).getUser();
					token=JsonUtil.fromJson(userString, UserBean.class).getToken();
				}else{
					AppUtil.toast("请先登录",ui);
					ui.overlay(UiRegLogin.class);
				}	
			} catch (Exception e) {e.printStackTrace();}
		}
		return token;
	}
	
	public static String getTokenNoUi(Context context) {
		if (token==null) {
			try {
				String userString=(String) SPUtils.get(context, "userjson", "");
				if (userString.length()>1) {
					user=JsonUtil.fromJson(userString, UserBean.class).getUser();
					token=JsonUtil.fromJson(userString, UserBean.class).getToken();
				}	
			} catch (Exception e) {e.printStackTrace();}
		}
		return token;
	}

	public static  void setToken(String token) { UserSingle.token = token; }
	
	
}
