/*
 * Generic list adapter: getView inflates a row from layoutId when no known recycled row is given,
 * remembers its ViewHolder by view identity, records the position and parent, then lets the
 * subclass fill the row through convert. getOneVuew uses the same map and the remembered parent to
 * find the row currently shown for a position.
 */
package com.app.demos.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * 通用列表适配器：每行用 layoutId 布局，子类在 convert 里填充
 */
public abstract class CommonBaseAdapter<T> extends BaseAdapter {

	protected Context context;
	protected List<T> datas;
	private final int layoutId;
	//每个行视图的 ViewHolder（不占用视图的 tag，调用方可自由设置 tag）
	private final Map<View, ViewHolder> holders = new IdentityHashMap<View, ViewHolder>();
	//最近显示行视图的列表
	private ViewGroup parent;

	public CommonBaseAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	public abstract void convert(ViewHolder holder, int position);

	@Override
	public int getCount() {
		// A null list shows as zero rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public T getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled view that is not in the map gets a fresh holder and a new inflated row
		// instead of being reused.
		ViewHolder holder = convertView == null ? null : holders.get(convertView);
		if (holder == null) {
			holder = new ViewHolder(context, parent, layoutId);
			holders.put(holder.getConvertView(), holder);
		}
		// Set on every bind, so a reused row always reports the position it last showed.
		holder.position = position;
		this.parent = parent;
		convert(holder, position);
		return holder.getConvertView();
	}

	/**
	 * 列表中当前显示某个位置的行视图（测量用的行不算），否则 null
	 */
	public View getOneVuew(int position) {
		// Returns the first child whose holder's latest position matches, and null when no list
		// has been bound yet.
		for (int i = 0; parent != null && i < parent.getChildCount(); i++) {
			ViewHolder holder = holders.get(parent.getChildAt(i));
			if (holder != null && holder.position == position) {
				return parent.getChildAt(i);
			}
		}
		return null;
	}
}
