/*
 * Drives both gestures from onTouchEvent. While the finger moves, the raw distance divided by
 * OFFSET_RATIO grows the header's height at the top, or the footer label's bottom margin at the
 * end. On release, passing a threshold starts the listener's work and the view animates back.
 * mRefreshing and mLoading block a second start until stopRefresh or stopLoadMore clears them. The
 * list is its own scroll listener and passes every call on to any outside one.
 */
package com.ellevex.shop.customview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with pull-to-refresh (a header built here, always the first row) and load-more (a
 * footer, always the last row): pull the top down and release, or pull the end up and release,
 * tap the footer, or stop scrolling at the end. The listener's work ends with stopRefresh /
 * stopLoadMore. A scroll listener set from outside still gets every call.
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    private static final int STATE_NORMAL = 0;
    private static final int STATE_READY = 1;
    private static final int STATE_LOADING = 2;
    /**
     * A finger move of 90px changes the header height or the footer margin by 50px.
     */
    private static final float OFFSET_RATIO = 1.8f;
    private static final int SCROLL_DURATION = 400;

    private IXListViewListener mListener;
    private OnScrollListener mScrollListener;
    private ValueAnimator mHeaderAnimator;
    private ValueAnimator mFooterAnimator;
    /**
     * -1 means no gesture is being followed; onTouchEvent sets it back on release or cancel.
     */
    private float mLastY = -1;

    private LinearLayout mHeaderContainer;
    private TextView mHeaderText;
    /**
     * Serves as both the header label's height and the pull threshold: a header taller than this
     * on release starts a refresh.
     */
    private final int mHeaderContentHeight;
    private boolean mRefreshing;

    private LinearLayout mFooterView;
    private TextView mFooterText;
    private boolean mPullLoadEnable;
    private boolean mLoading;
    private boolean mFooterAdded;
    /**
     * The footer bottom margin past which a release loads more: 50dp, which is 100px at density 2.
     */
    private final int mPullLoadDelta;

    public XListView(Context context) {
        this(context, null);
    }

    public XListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public XListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = context.getResources().getDisplayMetrics().density;
        mHeaderContentHeight = (int) (60 * density);
        mPullLoadDelta = (int) (50 * density);
        // Registered through super because the public setOnScrollListener below only stores an
        // outside listener.
        super.setOnScrollListener(this);

        // header: a container whose height follows the pull, the label at its bottom
        LinearLayout header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        mHeaderContainer = new LinearLayout(context);
        mHeaderContainer.setGravity(Gravity.BOTTOM);
        mHeaderText = new TextView(context);
        mHeaderText.setGravity(Gravity.CENTER);
        mHeaderText.setTextColor(Color.GRAY);
        mHeaderContainer.addView(mHeaderText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, mHeaderContentHeight));
        // The container starts at height 0, so the header stays hidden until pulled.
        header.addView(mHeaderContainer, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, 0));
        setHeaderState(STATE_NORMAL);
        // Added as not selectable, so the header never acts as a clickable data row.
        addHeaderView(header, null, false);

        // footer: the label; its bottom margin grows while the end is pulled up
        mFooterView = new LinearLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(Color.GRAY);
        mFooterView.addView(mFooterText, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (50 * density)));
        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoadMore();
            }
        });
        setFooterState(STATE_NORMAL);
        // The label stays hidden until setPullLoadEnable(true).
        mFooterText.setVisibility(View.GONE);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // the footer is added once, after the caller's own headers, so it stays the last row
        if (!mFooterAdded) {
            mFooterAdded = true;
            // Adding the footer before super.setAdapter lets the list wrap the adapter with it; a
            // later setAdapter reuses the same footer.
            addFooterView(mFooterView, null, false);
        }
        super.setAdapter(adapter);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        // Not passed to super: the list stays the platform's listener and forwards every call to
        // l.
        mScrollListener = l;
    }

    public void setXListViewListener(IXListViewListener l) {
        mListener = l;
    }

    public void setPullLoadEnable(boolean enable) {
        mPullLoadEnable = enable;
        if (!enable) {
            mFooterText.setVisibility(View.GONE);
            mFooterView.setClickable(false);
        } else {
            // Enabling clears any unfinished loading, so the footer is ready for a new tap.
            mLoading = false;
            setFooterState(STATE_NORMAL);
            mFooterText.setVisibility(View.VISIBLE);
            mFooterView.setClickable(true);
        }
    }

    public void stopRefresh() {
        if (mRefreshing) {
            // The flag is cleared first so that resetHeaderHeight collapses the header to 0
            // instead of keeping it open.
            mRefreshing = false;
            setHeaderState(STATE_NORMAL);
            resetHeaderHeight();
        }
    }

    public void stopLoadMore() {
        if (mLoading) {
            mLoading = false;
            setFooterState(STATE_NORMAL);
        }
    }

    private void setHeaderState(int state) {
        if (state == STATE_READY) {
            mHeaderText.setText("松开刷新数据");
        } else if (state == STATE_LOADING) {
            mHeaderText.setText("正在刷新...");
        } else {
            mHeaderText.setText("下拉刷新");
        }
    }

    private void setFooterState(int state) {
        if (state == STATE_READY) {
            mFooterText.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            mFooterText.setText("正在加载...");
        } else {
            mFooterText.setText("查看更多");
        }
    }

    private int getHeaderHeight() {
        return mHeaderContainer.getLayoutParams().height;
    }

    private void setHeaderHeight(int height) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContainer.getLayoutParams();
        // A negative height, from pushing up past closed, is clamped to 0.
        lp.height = Math.max(0, height);
        mHeaderContainer.setLayoutParams(lp);
    }

    private int getFooterMargin() {
        return ((LinearLayout.LayoutParams) mFooterText.getLayoutParams()).bottomMargin;
    }

    private void setFooterMargin(int margin) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterText.getLayoutParams();
        lp.bottomMargin = Math.max(0, margin);
        mFooterText.setLayoutParams(lp);
    }

    private void updateHeaderHeight(float delta) {
        // The cast truncates toward zero, so a move of less than a pixel after the ratio is
        // dropped.
        setHeaderHeight((int) delta + getHeaderHeight());
        if (!mRefreshing) {
            // While refreshing, the label keeps its loading text.
            setHeaderState(getHeaderHeight() > mHeaderContentHeight ? STATE_READY : STATE_NORMAL);
        }
        // Keeps the first row, the header, in view while it grows.
        setSelection(0);
    }

    private void resetHeaderHeight() {
        int height = getHeaderHeight();
        // Nothing to do when the header is already closed, or while refreshing at or below the
        // label height, where a refresh rests.
        if (height == 0 || (mRefreshing && height <= mHeaderContentHeight)) {
            return;
        }
        // For example, a header released at 90dp that started a refresh animates to 60dp and stays
        // there until stopRefresh; without a refresh it closes to 0.
        int finalHeight = mRefreshing ? mHeaderContentHeight : 0;
        if (mHeaderAnimator != null) {
            // Cancelling first keeps two animators from setting the height at the same time.
            mHeaderAnimator.cancel();
        }
        mHeaderAnimator = ValueAnimator.ofInt(height, finalHeight);
        mHeaderAnimator.setDuration(SCROLL_DURATION);
        mHeaderAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator a) {
                setHeaderHeight((Integer) a.getAnimatedValue());
            }
        });
        mHeaderAnimator.start();
    }

    private void updateFooterMargin(float delta) {
        int margin = getFooterMargin() + (int) delta;
        // The footer label follows the margin only when loading more is enabled and not already
        // running.
        if (mPullLoadEnable && !mLoading) {
            setFooterState(margin > mPullLoadDelta ? STATE_READY : STATE_NORMAL);
        }
        setFooterMargin(margin);
    }

    private void resetFooterMargin() {
        int margin = getFooterMargin();
        if (margin > 0) {
            if (mFooterAnimator != null) {
                mFooterAnimator.cancel();
            }
            mFooterAnimator = ValueAnimator.ofInt(margin, 0);
            mFooterAnimator.setDuration(SCROLL_DURATION);
            mFooterAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator a) {
                    setFooterMargin((Integer) a.getAnimatedValue());
                }
            });
            mFooterAnimator.start();
        }
    }

    private void startRefresh() {
        if (mListener == null || mRefreshing) {
            return;
        }
        mRefreshing = true;
        setHeaderState(STATE_LOADING);
        mListener.onRefresh();
    }

    private void startLoadMore() {
        if (!mPullLoadEnable || mLoading || mListener == null) {
            return;
        }
        mLoading = true;
        setFooterState(STATE_LOADING);
        mListener.onLoadMore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // If ACTION_DOWN never reached this view, tracking starts from the first event's own
        // position.
        if (mLastY == -1) {
            mLastY = ev.getRawY();
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = ev.getRawY();
                if (mHeaderAnimator != null) {
                    // A new touch stops any return animation, so the finger takes over the current
                    // height or margin.
                    mHeaderAnimator.cancel();
                }
                if (mFooterAnimator != null) {
                    mFooterAnimator.cancel();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float deltaY = ev.getRawY() - mLastY;
                mLastY = ev.getRawY();
                // The header follows the finger only at the very top: first row visible, list
                // unable to scroll up, and either pulling down or the header already open, so
                // pushing up can close it.
                if (getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || deltaY > 0)
                        && !canScrollVertically(-1)) {
                    updateHeaderHeight(deltaY / OFFSET_RATIO);
                } else if (mPullLoadEnable && getLastVisiblePosition() == getCount() - 1
                        && (getFooterMargin() > 0 || deltaY < 0) && !canScrollVertically(1)) {
                    // The same rule applies at the end when loading more is enabled. deltaY is
                    // negated because pulling up gives a negative deltaY, which must grow the
                    // margin.
                    updateFooterMargin(-deltaY / OFFSET_RATIO);
                }
                break;
            default:
                // Every other action (up, cancel, pointer changes) ends the tracking and decides
                // on refresh or load more.
                mLastY = -1;
                if (getFirstVisiblePosition() == 0 && getHeaderHeight() > 0) {
                    if (getHeaderHeight() > mHeaderContentHeight) {
                        // startRefresh runs before resetHeaderHeight so the reset sees mRefreshing
                        // and stops at the label height.
                        startRefresh();
                    }
                    resetHeaderHeight();
                }
                // getCount includes the header and footer rows, so the last position is the footer
                // itself.
                if (getLastVisiblePosition() == getCount() - 1 && getFooterMargin() > 0) {
                    if (getFooterMargin() > mPullLoadDelta) {
                        startLoadMore();
                    }
                    resetFooterMargin();
                }
                break;
        }
        // super always gets the event, so normal scrolling and clicks keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // a scroll that comes to rest at the end of a list longer than the screen loads more
        if (scrollState == SCROLL_STATE_IDLE && mPullLoadEnable && canScrollVertically(-1)
                && getLastVisiblePosition() == getCount() - 1) {
            // startLoadMore itself ignores this call while loading or when no listener is set.
            startLoadMore();
        }
        if (mScrollListener != null) {
            mScrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (mScrollListener != null) {
            mScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
}
