/*
 * Wraps one inflated row for CommonBaseAdapter and caches child views by id, so each lookup runs
 * findViewById only once per row. The setters fetch their view through that cache and return this
 * so calls can be chained.
 */
package com.app.demos.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.demos.ui.AppImageLoad;

/**
 * 一行的视图和它的子视图（按 id 缓存），供 CommonBaseAdapter 使用
 */
public class ViewHolder {

	private final Context context;
	private final View convertView;
	private final SparseArray<View> views = new SparseArray<View>();
	/**
	 * Written by CommonBaseAdapter.getView on each bind and read back by getOneVuew.
	 */
	int position;

	ViewHolder(Context context, ViewGroup parent, int layoutId) {
		this.context = context;
		// Passing parent with attachToRoot false gives the row the parent's layout params without
		// adding it to the parent.
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
	}

	public View getConvertView() {
		return convertView;
	}

	@SuppressWarnings("unchecked")
	public <T extends View> T getViewById(int viewId) {
		// An id absent from the row yields null, and the setters that use the view then throw
		// NullPointerException.
		View view = views.get(viewId);
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		// The unchecked cast means a wrong target type fails with ClassCastException at the
		// caller's assignment.
		return (T) view;
	}

	public EditText getEditText(int viewId) {
		return getViewById(viewId);
	}

	public ViewHolder setText(int viewId, String text) {
		TextView tv = getViewById(viewId);
		tv.setText(text);
		return this;
	}

	//圆角 8dp 的网络图片
	public ViewHolder setImageResource8(String url, int viewId, int placeholder) {
		return setImageResource(url, viewId, placeholder, 8);
	}

	//圆角 n dp 的网络图片，加载完成前显示 placeholder
	public ViewHolder setImageResource(String url, int viewId, int placeholder, int n) {
		ImageView iv = getViewById(viewId);
		AppImageLoad.sshowImageGlide(iv, url, placeholder, context, n);
		return this;
	}

	public ViewHolder setOnclickListener(int viewId, View.OnClickListener listener) {
		getViewById(viewId).setOnClickListener(listener);
		return this;
	}

	public ViewHolder setTag(int viewId, Object tag) {
		getViewById(viewId).setTag(tag);
		return this;
	}

	public ViewHolder setVisibility(int viewId, int visibility) {
		getViewById(viewId).setVisibility(visibility);
		return this;
	}
}
