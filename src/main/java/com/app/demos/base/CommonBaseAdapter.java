package com.app.demos.base;

import android.content.Context;
import android.util.SparseArray;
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
	//位置 -> 当前显示该位置的行视图
	private final SparseArray<View> rowViews = new SparseArray<View>();

	public CommonBaseAdapter(Context context, List<T> datas, int layoutId) {
		this.context = context;
		this.datas = datas;
		this.layoutId = layoutId;
	}

	public abstract void convert(ViewHolder holder, int position);

	@Override
	public int getCount() {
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
		ViewHolder holder = convertView == null ? null : holders.get(convertView);
		if (holder == null) {
			holder = new ViewHolder(context, parent, layoutId);
			holders.put(holder.getConvertView(), holder);
		} else if (rowViews.get(holder.position) == convertView) {
			//复用的视图不再代表原来的位置
			rowViews.remove(holder.position);
		}
		holder.position = position;
		rowViews.put(position, holder.getConvertView());
		convert(holder, position);
		return holder.getConvertView();
	}

	/**
	 * 某个位置的行视图（已创建且未被其他行复用），否则 null
	 */
	public View getOneVuew(int position) {
		return rowViews.get(position);
	}
}
