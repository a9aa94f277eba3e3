/*
 * Base fragment whose overlay helpers start another activity from the hosting activity, passing an
 * optional bundle as the intent extras.
 */
package com.app.demos.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

/**
 * 所有 Fragment 的基类
 */
public class BaseFragment extends Fragment {

	//打开另一个界面
	public void overlay(Class<?> classObj) {
		// A null bundle adds no extras.
		overlay(classObj, null);
	}

	//打开另一个界面，bundle 作为 intent 的 extras
	public void overlay(Class<?> classObj, Bundle params) {
		Intent intent = new Intent(getActivity(), classObj);
		if (params != null) {
			intent.putExtras(params);
		}
		startActivity(intent);
	}
}
