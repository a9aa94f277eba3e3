/*
 * Scrolls itself horizontally to reveal the menu. A scrollX of 0 shows only the content, and a
 * scrollX equal to the menu's measured width shows the whole menu. onInterceptTouchEvent takes a
 * gesture once it turns horizontal, or at once for a tap on an open row's content. onTouchEvent
 * then follows the finger and, on release, settles the row open or closed. open changes only
 * through setOpen, which tells the listener once per real change, while onDown is reported on
 * every press.
 */
package com.ellevex.shop.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * A list row that slides left to show its menu. Its first child is the content (full width), its
 * second the menu, laid out right of the content and hidden until the row is dragged left (or
 * opened in code). A tap on the content of an open row closes it; otherwise touches reach the
 * children as usual.
 */
public class SlideLayout extends FrameLayout {

    /**
     * onOpen and onClose fire when a slide starts, not when it ends. onDown fires on every press
     * that onInterceptTouchEvent sees, whether the row is open or not.
     */
    public interface OnStateChangeListener {
        void onOpen(SlideLayout layout);

        void onClose(SlideLayout layout);

        void onDown(SlideLayout layout);
    }

    private OnStateChangeListener listener;
    private ValueAnimator animator;
    private final int touchSlop;
    /**
     * The logical state, set when an open or close starts, so it can already be true while the
     * slide is still running.
     */
    private boolean open;
    /**
     * downX and downY are where the slop is measured from. lastX is the previous finger x, so each
     * drag step adds only its own delta.
     */
    private float downX, downY, lastX;
    /**
     * True while the finger is sliding the row, from startDrag until the gesture ends.
     */
    private boolean dragging;
    /**
     * Set when a press lands on the visible content of an open row. That touch is then taken over
     * and ends in closeMenu.
     */
    private boolean closingTap;

    public SlideLayout(Context context) {
        this(context, null);
    }

    public SlideLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlideLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnStateChangeListener(OnStateChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Null when the row has no children, and measure and layout then fall back.
     */
    private View getContent() {
        return getChildAt(0);
    }

    private View getMenu() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    /**
     * 0 before the first measure or when there is no menu, so opening then scrolls nowhere.
     */
    private int getMenuWidth() {
        View menu = getMenu();
        return menu == null ? 0 : menu.getMeasuredWidth();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        View content = getContent();
        View menu = getMenu();
        if (content == null) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        measureChild(content, widthMeasureSpec, heightMeasureSpec);
        int width = resolveSize(content.getMeasuredWidth(), widthMeasureSpec);
        int height = resolveSize(content.getMeasuredHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Measured again at exactly the row's size, so the content spans the full width.
        content.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        if (menu != null) {
            ViewGroup.LayoutParams lp = menu.getLayoutParams();
            // A positive width from the XML is used as it is. MATCH_PARENT and WRAP_CONTENT are
            // negative constants, so they fall back to at most the row width.
            int menuW = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuW, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        View content = getContent();
        if (content == null) {
            return;
        }
        int w = right - left, h = bottom - top;
        content.layout(0, 0, w, h);
        View menu = getMenu();
        if (menu != null) {
            menu.layout(w, 0, w + menu.getMeasuredWidth(), h);
        }
        // A relayout keeps an open row open. While a slide runs, the animator owns scrollX
        // instead.
        if (open && (animator == null || !animator.isRunning())) {
            scrollTo(getMenuWidth(), 0);
        }
    }

    /** Slides the menu into view. */
    public void openMenu() {
        // setOpen follows the start of the slide, so onOpen fires while the animation is still
        // running.
        smoothTo(getMenuWidth());
        setOpen(true);
    }

    /** Slides the menu out of view. */
    public void closeMenu() {
        smoothTo(0);
        setOpen(false);
    }

    private void setOpen(boolean nowOpen) {
        // Ignores repeats, so closeMenu on a closed row scrolls it home without a second onClose.
        if (open == nowOpen) {
            return;
        }
        open = nowOpen;
        if (listener != null) {
            if (nowOpen) {
                listener.onOpen(this);
            } else {
                listener.onClose(this);
            }
        }
    }

    /**
     * Animates over 250 ms from the current scrollX. A slide interrupted by a drag or a new slide
     * therefore continues from where it stopped.
     */
    private void smoothTo(int x) {
        stopAnimation();
        animator = ValueAnimator.ofInt(getScrollX(), x);
        animator.setDuration(250);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                scrollTo((Integer) a.getAnimatedValue(), 0);
            }
        });
        animator.start();
    }

    /**
     * Cancels the animator and forgets it, so onLayout then treats the slide as finished.
     */
    private void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                dragging = false;
                // a tap on the content of an open row only closes it
                closingTap = open && ev.getX() < getWidth() - getScrollX();
                if (listener != null) {
                    listener.onDown(this);
                }
                return closingTap;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // A move counts as a drag only when the horizontal motion beats the vertical, so
                // vertical list scrolling keeps working.
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(dy)) {
                    startDrag(ev.getX());
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Stops a running slide so the finger takes over from the current scrollX. It also asks the
     * parent not to take the gesture for its own scrolling.
     */
    private void startDrag(float x) {
        dragging = true;
        lastX = x;
        stopAnimation();
        if (getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                // A closing tap or an unhandled press becomes a drag only after it passes the slop
                // horizontally.
                if (!dragging) {
                    float dx = ev.getX() - downX;
                    if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                        startDrag(ev.getX());
                    }
                    break;
                }
                // A finger moving left raises scrollX, so moving lastX from 200 to 170 adds 30 px.
                // The value is clamped between 0 and the menu width, so the row never slides past
                // either end.
                int x = (int) (getScrollX() + lastX - ev.getX());
                lastX = ev.getX();
                scrollTo(Math.max(0, Math.min(getMenuWidth(), x)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    // Settles toward the nearer end. With a 120 px menu, a release at scrollX 61
                    // opens the row and one at 60 closes it.
                    if (getScrollX() > getMenuWidth() / 2) {
                        openMenu();
                    } else {
                        closeMenu();
                    }
                } else if (closingTap) {
                    closeMenu();
                }
                dragging = false;
                closingTap = false;
                break;
        }
        return true;
    }

    @Override
    public void onStartTemporaryDetach() {
        // a row scrolled off the list is reused for another item: it comes back closed
        super.onStartTemporaryDetach();
        // Stops any slide first, so it can't scroll the reused row afterwards. setOpen then
        // reports onClose if the row was open.
        stopAnimation();
        scrollTo(0, 0);
        setOpen(false);
    }
}
