/*
 * A banner that scrolls by itself: it holds a list of image URLs and gives it to a RollAdapter
 * when rolling starts. The URLs are set directly or taken from banner JSON, where each item's
 * picture gets a "?size=750x300" suffix. The first startRoll call sets white and blue2 dot hints,
 * a 3000 ms delay and the adapter. Later calls only tell the adapter that its data changed.
 */
package com.ellevex.shop.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.app.demos.util.JsonUtil;
import com.ellevex.R;
import com.ellevex.shop.model.BannerBean;
import com.jude.rollviewpager.RollPagerView;
import com.jude.rollviewpager.hintview.ColorPointHintView;

import java.util.ArrayList;
import java.util.List;

public class RollViewPager extends RollPagerView {

	private Context mcontext;

	public List<String> topImageUrls;

	public RollAdapter mLoopAdapter;

	private boolean addSize;

	public RollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mcontext = context;

	}

	public RollViewPager(Context context) {
		super(context);
		mcontext = context;

	}

	public void initTopImageUrls(List<String> topImageUrls) {
		this.topImageUrls = topImageUrls;

	}

	public void initImageUrlsSize(List<String> topImageUrls) {
		this.topImageUrls = topImageUrls;
		addSize = true;
		initBannerUrls(topImageUrls.toString());
	}

	/**
	 * topImageUrls is replaced only when the JSON parses and has items; otherwise the previous
	 * list stays.
	 */
	public void initBannerUrls(String banners) {
		BannerBean bannerBean = JsonUtil.fromJson(banners, BannerBean.class);
		ArrayList<String> arrstr = new ArrayList<String>();
		if (bannerBean != null && bannerBean.get_items() != null) {
			for (int i = 0; i < bannerBean.get_items().size(); i++) {
				arrstr.add(bannerBean.get_items().get(i).getPicture() + "?size=750x300");
			}
			this.topImageUrls = arrstr;

		}

	}

	public void startRoll() {
		if (mLoopAdapter == null) {
			setHintView(new ColorPointHintView(mcontext, getResources().getColor(R.color.white), getResources().getColor(R.color.blue2)));
			setPlayDelay(3000);
			// The adapter keeps this exact list reference, so URLs must be set before the first
			// startRoll. A list assigned afterwards never reaches the adapter on later calls.
			mLoopAdapter = new RollAdapter(this, topImageUrls);
			// size stays null on this path, so the adapter loads the URLs unchanged even when
			// addSize is true.
			mLoopAdapter.addSize = addSize;
			setAdapter(mLoopAdapter);
		} else {
			mLoopAdapter.notifyDataSetChanged();
		}
	}
	public void startRoll(String size) {
		if (mLoopAdapter == null) {
			setHintView(new ColorPointHintView(mcontext, getResources().getColor(R.color.white), getResources().getColor(R.color.blue2)));
			setPlayDelay(3000);
			mLoopAdapter = new RollAdapter(this, topImageUrls);
			mLoopAdapter.addSize = true;
			mLoopAdapter.size=size;
			setAdapter(mLoopAdapter);
		} else {
			mLoopAdapter.notifyDataSetChanged();
		}
	}


}
