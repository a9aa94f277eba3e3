/*
 * Base activity giving every screen shortcuts for its context, the BaseApp instance, short toasts,
 * starting another activity with optional extras, and finishing.
 */
package com.app.demos.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.app.demos.util.AppUtil;

/**
 * 所有界面的基类
 */
public class BaseUi extends AppCompatActivity {

	public Context getContext() {
		return this;
	}

	public BaseApp getApp() {
		// The cast holds only while the application class declared for the app is BaseApp;
		// otherwise it throws ClassCastException.
		return (BaseApp) getApplication();
	}

	public void toast(String msg) {
		AppUtil.toast(msg, this);
	}

	//打开另一个界面
	public void overlay(Class<?> classObj) {
		overlay(classObj, null);
	}

	//打开另一个界面，bundle 作为 intent 的 extras
	public void overlay(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(this, classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		startActivity(intent);
	}

	public void doFinish() {
		finish();
	}
}
