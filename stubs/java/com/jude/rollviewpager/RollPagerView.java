// Stand-in for the RollViewPager banner library (com.jude.rollviewpager), written from the app's
// callers (com.ellevex.shop.customview.RollViewPager, RollAdapter): a FrameLayout holding a
// ViewPager and a page hint at the bottom. While it is attached to a window and the adapter has
// more than one page, it turns to the next page (after the last, the first) every play delay.
package com.jude.rollviewpager;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RollPagerView extends FrameLayout {

    private final ViewPager pager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private HintView hintView;
    private int playDelay;
    private boolean attached;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            int count = count();
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count);
            }
            schedule();
        }
    };

    public RollPagerView(Context context) {
        this(context, null);
    }

    public RollPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (hintView != null) {
                    hintView.setCurrent(position);
                }
            }
        });
    }

    /** Replaces the page hint (a View) shown at the bottom centre. */
    public void setHintView(HintView hint) {
        if (hintView instanceof View) {
            removeView((View) hintView);
        }
        hintView = hint;
        if (hint instanceof View) {
            addView((View) hint, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        }
        initHint();
    }

    /** Milliseconds between page turns; 0 or less stops turning. */
    public void setPlayDelay(int delay) {
        playDelay = delay;
        schedule();
    }

    public void setAdapter(PagerAdapter adapter) {
        pager.setAdapter(adapter);
        adapter.registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                initHint();
                schedule();
            }
        });
        initHint();
        schedule();
    }

    private int count() {
        PagerAdapter adapter = pager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    private void initHint() {
        if (hintView != null) {
            hintView.initView(count(), Gravity.CENTER);
            hintView.setCurrent(pager.getCurrentItem());
        }
    }

    private void schedule() {
        handler.removeCallbacks(turn);
        if (attached && playDelay > 0 && count() > 1) {
            handler.postDelayed(turn, playDelay);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        attached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        attached = false;
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }
}
