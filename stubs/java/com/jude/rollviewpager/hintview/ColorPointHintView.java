// Stand-in for the RollViewPager banner library (com.jude.rollviewpager): a row of dots, the
// current page's in the focus colour. The app passes colour values.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import com.jude.rollviewpager.HintView;

public class ColorPointHintView extends View implements HintView {

    private final int focusColor;
    private final int normalColor;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float dot;
    private int length;
    private int current;

    public ColorPointHintView(Context context, int focusColor, int normalColor) {
        super(context);
        this.focusColor = focusColor;
        this.normalColor = normalColor;
        dot = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    public void initView(int length, int gravity) {
        this.length = length;
        requestLayout();
        invalidate();
    }

    @Override
    public void setCurrent(int current) {
        this.current = current;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // each dot takes twice its size; a dot's margin above and below
        setMeasuredDimension((int) (length * dot * 2), (int) (dot * 3));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < length; i++) {
            paint.setColor(i == current ? focusColor : normalColor);
            canvas.drawCircle(dot * (2 * i + 1), dot * 1.5f, dot / 2, paint);
        }
    }
}
