/*
 * Sets up the process-wide services once when the application starts: the shared OkHttp client
 * with a host-rewriting interceptor, the greenDAO session over the local database, the picture
 * helper and the RongIM chat client. Screens reach the session through getDaoSession and drive the
 * chat connection with connectIM and logoutIM.
 */
package com.app.demos.base;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.app.demos.sqlite.DaoMaster;
import com.app.demos.sqlite.DaoSession;
import com.app.demos.util.LocalImageHelper;
import com.app.demos.util.SPUtils;
import com.ellevex.shop.fragment.Contents;
import com.zhy.http.okhttp.OkHttpUtils;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 应用：网络客户端、聊天连接和本地数据库
 */
public class BaseApp extends Application {

	/**
	 * System property naming the backend to use instead of the hosts written in the code, for
	 * example http://127.0.0.1:8123; the path and query of each request are kept.
	 */
	public static final String API_PROPERTY = "shop.api";

	private DaoSession daoSession;

	@Override
	public void onCreate() {
		super.onCreate();
		// The client is installed first, so every request made through OkHttpUtils afterwards
		// passes through HostInterceptor.
		OkHttpUtils.initClient(new OkHttpClient.Builder().addInterceptor(new HostInterceptor()).build());
		// getWritableDatabase opens the file synchronously and, on first run, creates the tables
		// through DaoMaster.OpenHelper.onCreate.
		SQLiteDatabase db = new DaoMaster.DevOpenHelper(this, Contents.DB_NAME, null).getWritableDatabase();
		daoSession = new DaoMaster(db).newSession();
		LocalImageHelper.init(this);
		// RongIM must be initialised before connectIM calls connect.
		RongIM.init(this);
		connectIM();
	}

	public DaoSession getDaoSession() {
		return daoSession;
	}

	//用保存的 im_token 连接聊天
	public void connectIM() {
		String imToken = (String) SPUtils.get(this, "im_token", "");
		// An empty stored token, which is also the default, means no chat connection is attempted.
		if (imToken.length() > 0) {
			RongIM.connect(imToken, null);
		}
	}

	public void logoutIM() {
		RongIM.getInstance().logout();
	}

	/**
	 * While the setting is given, sends every request to its scheme, host and port.
	 */
	static class HostInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			Request request = chain.request();
			// The property is read on every request, so setting or clearing it takes effect on the
			// next call without rebuilding the client.
			String api = System.getProperty(API_PROPERTY);
			if (api == null || api.length() == 0) {
				return chain.proceed(request);
			}
			HttpUrl target = HttpUrl.get(api);
			HttpUrl url = request.url().newBuilder().scheme(target.scheme()).host(target.host())
					.port(target.port()).build();
			return chain.proceed(request.newBuilder().url(url).build());
		}
	}
}
