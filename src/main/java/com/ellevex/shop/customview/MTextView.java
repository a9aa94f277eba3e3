/*
 * A TextView that works as a checkbox over a list of category names owned by the caller.
 * performClick flips the flag, keeps the list in step and repaints through setColorNet.
 */
package com.ellevex.shop.customview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import java.util.List;

/**
 * A category toggle: a tap checks or unchecks it, adding its text to or removing it from the
 * list given by setCatelist. Checked shows white text on red, unchecked grey text on white.
 */
public class MTextView extends TextView {

    private static final int CHECKED_COLOR = Color.rgb(0xF2, 0x4E, 0x4E);

    /**
     * The caller's own list, not a copy; while it is null, taps change only the look.
     */
    private List<String> catelist;
    private boolean checked;

    public MTextView(Context context) {
        this(context, null);
    }

    public MTextView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.textViewStyle);
    }

    public MTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        setGravity(Gravity.CENTER);
        setColorNet();
    }

    public void setCatelist(List<String> catelist) {
        this.catelist = catelist;
    }

    public void setChecked(boolean checked) {
        // Only stores the flag and leaves the list alone; call setColorNet afterwards to repaint.
        this.checked = checked;
    }

    /** Shows the look of the current checked state. */
    public void setColorNet() {
        GradientDrawable bg = new GradientDrawable();
        // Radius and stroke scale with density: at density 2 the corners are 12px and the stroke
        // is 2px, and the stroke never drops below 1px.
        bg.setCornerRadius(6 * getResources().getDisplayMetrics().density);
        int stroke = Math.max(1, (int) getResources().getDisplayMetrics().density);
        if (checked) {
            bg.setColor(CHECKED_COLOR);
            bg.setStroke(stroke, CHECKED_COLOR);
            setTextColor(Color.WHITE);
        } else {
            bg.setColor(Color.WHITE);
            bg.setStroke(stroke, Color.rgb(0xCC, 0xCC, 0xCC));
            setTextColor(Color.rgb(0x66, 0x66, 0x66));
        }
        setBackground(bg);
    }

    @Override
    public boolean performClick() {
        checked = !checked;
        if (catelist != null) {
            String text = getText().toString();
            if (checked) {
                // The contains check keeps a text from being added twice when the list already
                // holds it.
                if (!catelist.contains(text)) {
                    catelist.add(text);
                }
            } else {
                catelist.remove(text);
            }
        }
        setColorNet();
        // super.performClick runs any click listener after the new state is in place.
        return super.performClick();
    }
}
