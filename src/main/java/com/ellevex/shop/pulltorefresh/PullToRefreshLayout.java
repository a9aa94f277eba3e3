/*
 * Moves the content, head and foot together by one vertical offset, pullDownY + pullUpY, which
 * onLayout applies. dispatchTouchEvent sees every touch before the children. Once a drag passes
 * the touch slop where the content can't scroll further, it takes the gesture over, cancels the
 * child's touch and moves the offset at half the finger speed. The state runs from INIT to a
 * RELEASE_TO_* state while dragged, then REFRESHING or LOADING after a release past the threshold.
 * It becomes DONE after a finish call and goes back to INIT when the hide slide ends. Every offset
 * change goes through requestLayout.
 */
package com.ellevex.shop.pulltorefresh;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Holds exactly one child declared in XML, the pullable content (best a {@link Pullable}).
 * It adds a head above and a foot below it in code. Pulling the content down past the head's
 * height and releasing refreshes, pulling it up past the foot's height loads more; the indicator
 * stays shown until refreshFinish / loadmoreFinish, shows the result for a moment and hides.
 */
public class PullToRefreshLayout extends ViewGroup {

    /**
     * Result codes for refreshFinish and loadmoreFinish. Any value other than SUCCEED shows the
     * failure text.
     */
    public static final int SUCCEED = 0;
    public static final int FAIL = 1;

    /**
     * The state machine values. changeState sets them and updates the indicator texts to match.
     */
    private static final int INIT = 0;
    private static final int RELEASE_TO_REFRESH = 1;
    private static final int REFRESHING = 2;
    private static final int RELEASE_TO_LOAD = 3;
    private static final int LOADING = 4;
    private static final int DONE = 5;

    // how far the content moves per pixel the finger moves
    private static final float RATIO = 2f;
    /**
     * How long the result text stays before hideRunnable slides the indicator away.
     */
    private static final long RESULT_SHOW_MS = 1000;

    /**
     * Both callbacks run synchronously from release or autoLoad. The listener must later call
     * refreshFinish or loadmoreFinish, or the indicator stays shown and no new operation can
     * start.
     */
    public interface OnRefreshListener {
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }

    private OnRefreshListener mListener;
    /**
     * Decides what release does, and finish acts only when this matches the operation being ended.
     */
    private int state = INIT;
    // > 0 while the head shows, < 0 while the foot shows
    private float pullDownY;
    /**
     * Always kept at or below 0. A drag changes only one offset at a time, so while one is
     * non-zero the other stays 0. For example, with pullDownY at 30, a finger moving up by 80 px
     * gives max(0, 30 - 40) = 0 rather than opening the foot.
     */
    private float pullUpY;

    /**
     * Indicators built in code, each 60 dp tall. Their layout height is the pull distance that
     * arms a refresh or a load.
     */
    private TextView headView;
    private TextView footView;
    /**
     * The first XML child, or null when the layout was inflated empty.
     */
    private View pullableView;

    /**
     * downY is the point the slop is measured from. lastY is the previous finger position, so each
     * move adds only its own delta.
     */
    private float downY, lastY;
    /**
     * True once this layout owns the current gesture; moves then shift the offsets instead of
     * reaching the child.
     */
    private boolean pulling;
    /**
     * True after the child got a synthetic ACTION_CANCEL in this gesture. This way the cancel is
     * sent only once, and an ACTION_DOWN is replayed if the content takes the gesture back.
     */
    private boolean childCancelled;
    private final int touchSlop;
    /**
     * The single offset animation. Starting a new one cancels the old, so two animations never
     * write the offsets at once.
     */
    private ValueAnimator animator;

    /**
     * Posted by finish. It slides both offsets to 0 and, on its last frame, resets DONE to INIT.
     */
    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            animateTo(0, 0, true);
        }
    };

    public PullToRefreshLayout(Context context) {
        this(context, null);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Moves shorter than the system slop stay with the child, as taps or as its own scrolling.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        headView = makeIndicator(context);
        footView = makeIndicator(context);
        // Sets the INIT texts before the first layout.
        showTexts();
    }

    private TextView makeIndicator(Context context) {
        TextView tv = new TextView(context);
        // 60 dp in pixels; for example, a density of 2.0 gives 120 px.
        int h = (int) (60 * context.getResources().getDisplayMetrics().density);
        // The touch and release code read this height as the trigger distance, so it must stay a
        // fixed pixel value.
        tv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, h));
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(Color.GRAY);
        tv.setTextSize(15);
        tv.setBackgroundColor(Color.rgb(0xF2, 0xF2, 0xF2));
        return tv;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Takes the XML child before the indicators are added. Afterwards the head is at index 0,
        // the content at 1 and the foot at 2.
        if (getChildCount() > 0) {
            pullableView = getChildAt(0);
        }
        addView(headView, 0);
        addView(footView);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Ends the refresh in progress: 0 succeeded, 1 failed. */
    public void refreshFinish(int refreshResult) {
        finish(REFRESHING, refreshResult);
    }

    /** Ends the load in progress: 0 succeeded, 1 failed. */
    public void loadmoreFinish(int loadResult) {
        finish(LOADING, loadResult);
    }

    /** Ends the operation {@code running} only if it is the one in progress. */
    private void finish(int running, int result) {
        // A late or repeated call changes nothing, for example refreshFinish while loading or any
        // call once DONE.
        if (state != running) {
            return;
        } else if (state == REFRESHING) {
            headView.setText(result == SUCCEED ? "刷新成功" : "刷新失败");
        } else {
            footView.setText(result == SUCCEED ? "加载成功" : "加载失败");
        }
        // DONE stops drags from changing the texts or the state until the hide slide resets it.
        state = DONE;
        // Only one hide is ever pending, so the result is always shown for the full delay from
        // this call.
        removeCallbacks(hideRunnable);
        postDelayed(hideRunnable, RESULT_SHOW_MS);
    }

    /** Shows the foot and loads more, as a pull up would; ignored while busy. */
    public void autoLoad() {
        // Runs only from INIT with a listener set, so it never overlaps a refresh, a running load
        // or a result being shown.
        if (state != INIT || mListener == null) {
            return;
        }
        changeState(LOADING);
        // Slides the foot fully into view by setting pullUpY to minus the foot height, for example
        // -120 px at density 2.0.
        animateTo(0, -footView.getLayoutParams().height, false);
        mListener.onLoadMore(this);
    }

    private void changeState(int to) {
        state = to;
        showTexts();
    }

    /**
     * DONE has no case, so the result text set by finish stays until INIT restores both defaults.
     * Every other case sets only the indicator it concerns.
     */
    private void showTexts() {
        switch (state) {
            case INIT:
                headView.setText("下拉刷新");
                footView.setText("上拉加载更多");
                break;
            case RELEASE_TO_REFRESH:
                headView.setText("释放立即刷新");
                break;
            case REFRESHING:
                headView.setText("正在刷新...");
                break;
            case RELEASE_TO_LOAD:
                footView.setText("释放立即加载");
                break;
            case LOADING:
                footView.setText("正在加载...");
                break;
        }
    }

    /**
     * A Pullable child decides for itself. Any other child counts as at its top when it can't
     * scroll further up, and with no child no pull is possible.
     */
    private boolean canPullDown() {
        if (pullableView instanceof Pullable) {
            return ((Pullable) pullableView).canPullDown();
        }
        return pullableView != null && !pullableView.canScrollVertically(-1);
    }

    /**
     * Mirrors canPullDown for the bottom edge.
     */
    private boolean canPullUp() {
        if (pullableView instanceof Pullable) {
            return ((Pullable) pullableView).canPullUp();
        }
        return pullableView != null && !pullableView.canScrollVertically(1);
    }

    /**
     * Moves both offsets in a straight line from their current values to the targets over 200 ms,
     * laying out on each frame. With resetAfter set, the last frame returns DONE to INIT; if the
     * state has changed in the meantime, it is left alone.
     */
    private void animateTo(final float down, final float up, final boolean resetAfter) {
        if (animator != null) {
            animator.cancel();
        }
        // Captures the start values, so an animation that replaces a cancelled one continues from
        // where the content is.
        final float fromDown = pullDownY, fromUp = pullUpY;
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(200);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                float f = a.getAnimatedFraction();
                pullDownY = fromDown + (down - fromDown) * f;
                pullUpY = fromUp + (up - fromUp) * f;
                requestLayout();
                // Checked only on the final frame. A cancelled animation never gets there, so it
                // never resets the state.
                if (f >= 1f && resetAfter && state == DONE) {
                    changeState(INIT);
                }
            }
        });
        animator.start();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Works at dispatch level, before the child and any interception, so the layout can take a
        // gesture midway and hand it back. Moves it doesn't take fall through to normal dispatch
        // at the end.
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = ev.getY();
                pulling = false;
                childCancelled = false;
                // Pressing the content stops a running slide, so the finger carries on from the
                // current offset. The hide slide after a result is left running so that DONE still
                // resets.
                if (animator != null && animator.isRunning() && state != DONE) {
                    animator.cancel();
                }
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                // only the first finger pulls; avoid a jump when fingers change
                lastY = ev.getY(0);
                break;
            case MotionEvent.ACTION_MOVE: {
                // Only pointer 0 is followed, and its change since the last event drives the
                // offset.
                float y = ev.getY(0);
                float dy = y - lastY;
                lastY = y;
                // A pull starts only once the finger is past the slop from downY. The content must
                // also be at its edge in the drag's direction, unless an indicator already shows.
                // A pull down is refused while loading, and a pull up while refreshing.
                if (!pulling && Math.abs(y - downY) > touchSlop) {
                    if (pullDownY > 0 || pullUpY < 0
                            || (dy > 0 && canPullDown() && state != LOADING)
                            || (dy < 0 && canPullUp() && state != REFRESHING)) {
                        pulling = true;
                    }
                }
                if (pulling) {
                    if (pullUpY == 0 && (pullDownY > 0 || dy > 0)) {
                        // Moves by half the finger distance, so a 100 px move down adds 50 px to
                        // pullDownY. The value is clamped at 0, so pushing back never opens the
                        // foot within the same move.
                        pullDownY = Math.max(0, pullDownY + dy / RATIO);
                    } else {
                        pullUpY = Math.min(0, pullUpY + dy / RATIO);
                    }
                    // The texts follow the offset only in the drag states. REFRESHING, LOADING and
                    // DONE are kept while an indicator is dragged.
                    if (state == INIT || state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                        // Arms at the full indicator height; with a 120 px head, that takes 240 px
                        // of finger travel at RATIO 2.
                        if (pullDownY >= headView.getLayoutParams().height) {
                            changeState(RELEASE_TO_REFRESH);
                        } else if (-pullUpY >= footView.getLayoutParams().height) {
                            changeState(RELEASE_TO_LOAD);
                        } else {
                            changeState(INIT);
                        }
                    }
                    requestLayout();
                    if (pullDownY == 0 && pullUpY == 0) {
                        // pushed back: the content scrolls again from here
                        pulling = false;
                        // The child was cancelled earlier, so it gets a fresh ACTION_DOWN here and
                        // sees the rest of the move as a new gesture.
                        if (childCancelled) {
                            MotionEvent down = MotionEvent.obtain(ev);
                            down.setAction(MotionEvent.ACTION_DOWN);
                            super.dispatchTouchEvent(down);
                            down.recycle();
                            childCancelled = false;
                        }
                        // Resetting the slop origin means a new pull needs another full slop of
                        // travel before it begins.
                        downY = y;
                        return true;
                    }
                    // The first pulled move cancels the child's press or scroll once, and later
                    // moves are used up here.
                    if (!childCancelled) {
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                        childCancelled = true;
                    }
                    return true;
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Decides the outcome before the child sees the up event. A child that was
                // cancelled gets nothing more from this gesture.
                release();
                if (childCancelled) {
                    childCancelled = false;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Chooses what to do by state. An armed pull starts its operation, a running one that was
     * dragged snaps back to the full indicator, and anything else slides back to 0. The listener
     * is called after the state and animation are set, so a listener that finishes at once still
     * finds REFRESHING or LOADING.
     */
    private void release() {
        pulling = false;
        int headH = headView.getLayoutParams().height;
        int footH = footView.getLayoutParams().height;
        // Without a listener, an armed pull falls through to the last branch and just slides back.
        if (state == RELEASE_TO_REFRESH && mListener != null) {
            changeState(REFRESHING);
            animateTo(headH, 0, false);
            mListener.onRefresh(this);
        } else if (state == RELEASE_TO_LOAD && mListener != null) {
            changeState(LOADING);
            animateTo(0, -footH, false);
            mListener.onLoadMore(this);
        } else if (state == REFRESHING && pullDownY > 0) {
            animateTo(headH, 0, false);
        } else if (state == LOADING && pullUpY < 0) {
            animateTo(0, -footH, false);
        } else if (pullDownY != 0 || pullUpY != 0) {
            if (state == RELEASE_TO_REFRESH || state == RELEASE_TO_LOAD) {
                changeState(INIT);
            }
            // while a result shows, its pending hide resets the state
            animateTo(0, 0, state == DONE);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = 0, h = 0;
        if (pullableView != null) {
            measureChild(pullableView, widthMeasureSpec, heightMeasureSpec);
            w = pullableView.getMeasuredWidth();
            h = pullableView.getMeasuredHeight();
        }
        int width = resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec);
        int height = resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec);
        setMeasuredDimension(width, height);
        int exactW = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        if (pullableView != null) {
            pullableView.measure(exactW, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        headView.measure(exactW, MeasureSpec.makeMeasureSpec(headView.getLayoutParams().height, MeasureSpec.EXACTLY));
        footView.measure(exactW, MeasureSpec.makeMeasureSpec(footView.getLayoutParams().height, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int offset = (int) (pullDownY + pullUpY);
        int w = r - l;
        // Without content, the foot sits just below the layout's own height.
        int contentH = pullableView != null ? pullableView.getMeasuredHeight() : b - t;
        headView.layout(0, offset - headView.getMeasuredHeight(), w, offset);
        if (pullableView != null) {
            pullableView.layout(0, offset, w, offset + contentH);
        }
        footView.layout(0, offset + contentH, w, offset + contentH + footView.getMeasuredHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(hideRunnable);
        if (animator != null) {
            animator.cancel();
        }
        if (state == DONE) {
            pullDownY = 0;
            pullUpY = 0;
            changeState(INIT);
        }
        super.onDetachedFromWindow();
    }
}
