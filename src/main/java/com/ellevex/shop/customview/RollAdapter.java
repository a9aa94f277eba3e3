/*
 * Gives a looping pager one centre-cropped ImageView per page, sized to fill its parent. Each
 * image is loaded asynchronously from the URL list with a face placeholder. When no list was
 * given, the image comes from the single local drawable in imgs.
 */
package com.ellevex.shop.customview;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.app.demos.ui.AppImageLoad;
import com.ellevex.R;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.adapter.LoopPagerAdapter;

import java.util.List;

public class RollAdapter extends LoopPagerAdapter {
	private final AppImageLoad bitmapUtils;
	public int[] imgs = { R.drawable.face};
	private final List<String> topImageUrls;
	public boolean addSize;
	public String size;

	public RollAdapter(RollPagerView viewPager, List<String> topImageUrls) {
		super(viewPager);
		this.topImageUrls = topImageUrls;
		bitmapUtils = new AppImageLoad();
		
	}

	@Override
	public View getView(ViewGroup container, int position) {
		ImageView view = new ImageView(container.getContext());
		view.setScaleType(ScaleType.CENTER_CROP);
		view.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		if (topImageUrls != null) {

			// The suffix is added only when addSize is set and size is non-null. For example, URL
			// "a.jpg" with size "?s=1" loads "a.jpg?s=1".
			if (addSize == true && size != null) {
				bitmapUtils.showImageAsyn0(view, topImageUrls.get(position) + size, R.drawable.face, container.getContext());

			} else {
				bitmapUtils.showImageAsyn0(view, topImageUrls.get(position), R.drawable.face, container.getContext());
			}

		}

		else {
			view.setImageResource(imgs[position]);
		}
		return view;
	}

	@Override
	protected int getRealCount() {
		// The page count is the URL list's size, or 1 from imgs when the list is null. The list
		// reference is fixed at construction, so changes to that same list object change the
		// count.
		return topImageUrls == null ? imgs.length : topImageUrls.size();
	}
}
