// Stand-in for the RollViewPager banner library (com.jude.rollviewpager): the page hint as text,
// "current/count" counting from 1.
package com.jude.rollviewpager.hintview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jude.rollviewpager.HintView;

public class TextHintView extends TextView implements HintView {

    private int length;

    public TextHintView(Context context) {
        super(context);
    }

    public TextHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void initView(int length, int gravity) {
        this.length = length;
        setTextColor(Color.WHITE);
        setGravity(gravity);
        setCurrent(0);
    }

    @Override
    public void setCurrent(int current) {
        setText((current + 1) + "/" + length);
    }
}
