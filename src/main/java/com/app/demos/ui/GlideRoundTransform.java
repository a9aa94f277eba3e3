/*
 * Glide bitmap transformation that centre-crops the loaded picture to the target size and then
 * redraws it through a clamped shader as a rounded rectangle. It borrows and returns bitmaps
 * through Glide's pool. The radius is fixed at construction from dp and the screen density, and
 * getId feeds Glide's cache key.
 */
package com.app.demos.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.TransformationUtils;

/**
 * Glide 图片变换：居中裁剪后切 dp 大小的圆角（0 为直角）
 */
public class GlideRoundTransform extends BitmapTransformation {

	private final int dp;
	private final float radius;

	public GlideRoundTransform(Context context, int dp) {
		super(context);
		this.dp = dp;
		// Example: dp 8 on a density 2.0 screen gives a 16 px corner radius.
		this.radius = context.getResources().getDisplayMetrics().density * dp;
	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap toTransform, int outWidth, int outHeight) {
		//bitmapTransform 取代了调用处的 centerCrop，这里先居中裁剪
		Bitmap toReuse = pool.get(outWidth, outHeight, getConfig(toTransform));
		Bitmap source = TransformationUtils.centerCrop(toReuse, toTransform, outWidth, outHeight);
		// The pooled bitmap goes back when centerCrop did not draw into it, for instance when the
		// source already had the target size; if the pool refuses it, it is recycled.
		if (toReuse != null && toReuse != source && !pool.put(toReuse)) {
			toReuse.recycle();
		}
		// With dp 0 the cropped bitmap is returned unchanged.
		if (source == null || radius <= 0) {
			return source;
		}
		Bitmap result = pool.get(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		if (result == null) {
			result = Bitmap.createBitmap(source.getWidth(), source.getHeight(), Bitmap.Config.ARGB_8888);
		}
		// A pooled bitmap may hold old pixels, so it is cleared to keep the cut-off corners
		// transparent.
		result.eraseColor(Color.TRANSPARENT);
		Canvas canvas = new Canvas(result);
		Paint paint = new Paint();
		paint.setShader(new BitmapShader(source, BitmapShader.TileMode.CLAMP, BitmapShader.TileMode.CLAMP));
		paint.setAntiAlias(true);
		RectF rectF = new RectF(0f, 0f, source.getWidth(), source.getHeight());
		canvas.drawRoundRect(rectF, radius, radius, paint);
		// The intermediate crop is released only when it is not Glide's input bitmap, which Glide
		// still owns.
		if (source != toTransform && !pool.put(source)) {
			source.recycle();
		}
		return result;
	}

	private static Bitmap.Config getConfig(Bitmap bitmap) {
		return bitmap.getConfig() != null ? bitmap.getConfig() : Bitmap.Config.ARGB_8888;
	}

	@Override
	public String getId() {
		// Includes dp so that transforms with different radii are cached separately.
		return "GlideRoundTransform(dp=" + dp + ")";
	}
}
