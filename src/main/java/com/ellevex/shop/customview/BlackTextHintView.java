/*
 * Shows the current page as a 1-based counter "current+1/length" in pageView, such as "1/5" for
 * page 0 of 5. The hint's own text is cleared and drawn transparent.
 */
package com.ellevex.shop.customview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.jude.rollviewpager.hintview.TextHintView;

public class BlackTextHintView extends TextHintView {
	public TextView pageView;
	private int length;

	public BlackTextHintView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BlackTextHintView(Context context) {
		super(context);

	}

	@Override
	public void initView(int length, int gravity) {
		this.length = length;
		setTextColor(Color.TRANSPARENT);
		setGravity(Gravity.CENTER);
		// This call writes to pageView, so pageView must be assigned before initView runs.
		setCurrent(0);
	}

	@Override
	public void setCurrent(int current) {
		setText("");
		pageView.setText((current + 1) + "/" + length);
	}

}
