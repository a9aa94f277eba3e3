/*
 * A countdown for the verification-code button. While it runs, the TextView is not clickable and
 * shows the whole seconds left followed by "秒后重发", with the first two characters in red and the
 * rest in white. On finish it restores "获取验证码" and makes the button clickable again.
 */
package com.ellevex.shop.customview;

import android.annotation.SuppressLint;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

import com.app.demos.base.BaseUi;
import com.ellevex.R;

/**
 * 获取验证码的计时器
 * 
 */
public class TimeCountUtil extends CountDownTimer {
	private TextView btn;
	private BaseUi mActivity;

	public TimeCountUtil(BaseUi baseUi, long millisInFuture, long countDownInterval, TextView btn) {
		super(millisInFuture, countDownInterval);
		this.mActivity = baseUi;
		this.btn = btn;
	}

	@Override
	@SuppressLint("NewApi")
	public void onTick(long millisUntilFinished) {
		btn.setClickable(false);
		// Integer division rounds down, so 59999 ms left shows "59秒后重发".
		btn.setText((millisUntilFinished / 1000) + "秒后重发");
		btn.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
		Spannable span = new SpannableString(btn.getText().toString()); // 用来包含一段文本
		// The span colours characters 0 and 1 red, which are the two digits when 10 or more
		// seconds remain. The white set by setTextColor below applies only to the characters
		// outside the span.
		span.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.red)), 0, 2, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		btn.setText(span);
		btn.setTextColor(mActivity.getResources().getColor(R.color.white));
	}

	@Override
	@SuppressLint("NewApi")
	public void onFinish() {
		btn.setText("获取验证码");
		btn.setTextColor(mActivity.getResources().getColor(R.color.white));
		btn.setClickable(true);
		btn.setBackgroundColor(mActivity.getResources().getColor(R.color.transparent));
	}

}
