/*
 * Stacks a header prompt, the refreshable view inside a FrameLayout, and a footer prompt
 * vertically, with negative padding hiding both prompts. Touch handling waits for a vertical drag
 * that starts at an edge the subclass reports as reached, scrolls the whole layout by half the
 * finger distance, and moves mState through the state constants. Releasing past mLoadingHeight
 * calls startRefreshing, which keeps the prompt showing and notifies the listener that is set. The
 * caller ends a refresh with onRefreshComplete, and until then this layout handles no touches.
 */
package com.cyvenix.tweets.view;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cyvenix.tweets.internal.EmptyViewMethodAccessor;

/**
 * 下拉刷新/上拉加载的基类：竖向排列 头部提示、可刷新的View、底部提示。
 * 头部和底部平时藏在边界外，在顶部下拉(或在底部上拉)时整体滚动露出提示，
 * 超过提示高度松手即进入刷新状态并通知监听，onRefreshComplete()后复原。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /** 拖动距离与内容移动距离之比 */
    private static final float FRICTION = 2.0f;

    /**
     * Shared with LoadingLayout and subclasses: mState goes from RESET to PULL_TO_REFRESH or
     * RELEASE_TO_REFRESH while dragging, to REFRESHING on a release past the threshold, and back
     * to RESET through onRefreshComplete.
     */
    static final int STATE_RESET = 0;
    static final int STATE_PULL_TO_REFRESH = 1;
    static final int STATE_RELEASE_TO_REFRESH = 2;
    static final int STATE_REFRESHING = 3;

    /** 允许的拉动方向 */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * Alternative listener that tells a pull from the top apart from a pull from the bottom; only
     * one of the two listener kinds is kept at a time.
     */
    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T mRefreshableView;
    private final FrameLayout mRefreshableViewWrapper;
    private final LoadingLayout mHeaderLayout, mFooterLayout;
    /** 头部、底部提示的高度，也是松手刷新的距离 */
    final int mLoadingHeight;
    /**
     * Minimum movement in pixels before a move counts as a drag, taken from the platform's scaled
     * touch slop.
     */
    private final int mTouchSlop;

    private Mode mMode = Mode.PULL_FROM_START;
    private int mState = STATE_RESET;
    /**
     * mPullFromStart records which edge the current drag or refresh began at, and chooses between
     * the header and footer prompts.
     */
    private boolean mIsBeingDragged, mPullFromStart;
    /**
     * Position of the last ACTION_DOWN; each drag distance is measured from here, not from the
     * previous move.
     */
    private float mInitialX, mInitialY;
    private OnRefreshListener<T> mOnRefreshListener;
    private OnRefreshListener2<T> mOnRefreshListener2;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp rounded to whole pixels: density 2.0 gives 120, and density 1.5 gives 90.5
        // truncated to 90.
        mLoadingHeight = (int) (60 * getResources().getDisplayMetrics().density + 0.5f);

        mHeaderLayout = new LoadingLayout(context, true);
        mFooterLayout = new LoadingLayout(context, false);
        // This runs inside the base constructor, before the subclass's own fields are initialized,
        // so an override cannot rely on them.
        mRefreshableView = createRefreshableView(context, attrs);
        mRefreshableViewWrapper = new FrameLayout(context);
        mRefreshableViewWrapper.addView(mRefreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // super.addView is used because this class's addView sends children into a ViewGroup
        // refreshable view.
        super.addView(mHeaderLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // Height 0 with weight 1 lets the wrapper fill whatever space the fixed-height header and
        // footer leave.
        super.addView(mRefreshableViewWrapper, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
        super.addView(mFooterLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, mLoadingHeight));
        // 负的内边距把头部、底部藏到边界外
        setPadding(0, -mLoadingHeight, 0, -mLoadingHeight);
    }

    /** 建立可刷新的View */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** 已在顶部，可以下拉 */
    protected abstract boolean isReadyForPullStart();

    /** 已在底部，可以上拉 */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return mRefreshableView;
    }

    /**
     * 布局文件里写在本View内的子View放进可刷新的View(ScrollView)里
     */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // Later children, including those inflated from XML, go into a ViewGroup refreshable view
        // such as a ScrollView; AdapterViews reject addView, so they and non-group views fall back
        // to this layout.
        if (mRefreshableView instanceof ViewGroup && !(mRefreshableView instanceof AdapterView)) {
            ((ViewGroup) mRefreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    /**
     * Read at the next drag check; a refresh already running is not affected.
     */
    public void setMode(Mode mode) {
        mMode = mode;
    }

    /**
     * Setting either listener kind clears the other, so at most one is notified.
     */
    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        mOnRefreshListener = listener;
        mOnRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        mOnRefreshListener2 = listener;
        mOnRefreshListener = null;
    }

    /**
     * 空数据时显示的View，放在可刷新View的位置上
     */
    public void setEmptyView(View emptyView) {
        // The empty view is moved from any earlier parent into the wrapper, stacked over the
        // refreshable view; null skips this and only clears the inner view's empty view.
        if (emptyView != null) {
            ViewParent parent = emptyView.getParent();
            if (parent instanceof ViewGroup) {
                ((ViewGroup) parent).removeView(emptyView);
            }
            mRefreshableViewWrapper.addView(emptyView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // setEmptyViewInternal reaches the AdapterView's own setEmptyView without coming back
        // here, since the inner views send their public setEmptyView to this method.
        if (mRefreshableView instanceof EmptyViewMethodAccessor) {
            ((EmptyViewMethodAccessor) mRefreshableView).setEmptyViewInternal(emptyView);
        }
    }

    /**
     * 刷新完成，收起提示
     */
    public void onRefreshComplete() {
        // In RESET state this does nothing; the UP and CANCEL handler also calls it to undo a pull
        // that fell short.
        if (mState != STATE_RESET) {
            mState = STATE_RESET;
            onReset();
        }
    }

    /** 进入刷新状态时的显示：保持头部(或底部)提示露出 */
    protected void onRefreshing(boolean fromStart) {
        // A negative scroll reveals the header above and a positive one the footer below, by
        // exactly the prompt height.
        scrollTo(0, fromStart ? -mLoadingHeight : mLoadingHeight);
    }

    /** 复原显示 */
    protected void onReset() {
        mHeaderLayout.setState(STATE_RESET);
        mFooterLayout.setState(STATE_RESET);
        scrollTo(0, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // While disabled or refreshing, no gesture is intercepted and the inner view gets the
        // touches.
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Interception starts only once checkDrag accepts a pull; from then on the moves
                // arrive at onTouchEvent.
                if (!mIsBeingDragged) {
                    checkDrag(ev);
                }
                break;
            default:
                mIsBeingDragged = false;
                break;
        }
        return mIsBeingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mMode == Mode.DISABLED || mState == STATE_REFRESHING) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                // The gesture is claimed only when an edge is already reached; returning false on
                // down means this view gets no later events of that gesture.
                return isReadyForPullStart() || isReadyForPullEnd();
            case MotionEvent.ACTION_MOVE:
                if (!mIsBeingDragged) {
                    checkDrag(ev);
                }
                if (mIsBeingDragged) {
                    // The distance is measured from the down point, so pull sets an absolute
                    // scroll instead of adding steps.
                    pull(ev.getY() - mInitialY);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mIsBeingDragged) {
                    mIsBeingDragged = false;
                    // Only an ACTION_UP past the threshold starts a refresh; a cancel, or a
                    // release short of it, resets.
                    if (mState == STATE_RELEASE_TO_REFRESH && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                        startRefreshing();
                    } else {
                        onRefreshComplete();
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return false;
    }

    private void down(MotionEvent ev) {
        mInitialX = ev.getX();
        mInitialY = ev.getY();
        mIsBeingDragged = false;
    }

    /** 竖向移动超过判定距离，且在允许的一端已到边，就开始拉动 */
    private void checkDrag(MotionEvent ev) {
        float dy = ev.getY() - mInitialY;
        // Moves within the slop, or more sideways than vertical, wait for the next move: with slop
        // 16, dy 20 and dx 25 no drag starts.
        if (Math.abs(dy) <= mTouchSlop || Math.abs(dy) <= Math.abs(ev.getX() - mInitialX)) {
            return;
        }
        // A downward move needs the start edge allowed and reached, an upward move the end edge;
        // otherwise no drag starts and the next move is checked again.
        if (dy > 0 && mMode.permitsPullFromStart() && isReadyForPullStart()) {
            mPullFromStart = true;
            mIsBeingDragged = true;
        } else if (dy < 0 && mMode.permitsPullFromEnd() && isReadyForPullEnd()) {
            mPullFromStart = false;
            mIsBeingDragged = true;
        }
    }

    /** 按拖动距离滚动并更新提示 */
    private void pull(float dy) {
        // Negated and halved: a 300px downward drag gives -150; the clamp keeps a start pull at 0
        // or below and an end pull at 0 or above, so dragging back past the down point rests at 0.
        int scroll = Math.round(-dy / FRICTION);
        scroll = mPullFromStart ? Math.min(0, scroll) : Math.max(0, scroll);
        scrollTo(0, scroll);
        // With mLoadingHeight 120, a scroll of -150 gives RELEASE_TO_REFRESH and -100 gives
        // PULL_TO_REFRESH.
        mState = Math.abs(scroll) >= mLoadingHeight ? STATE_RELEASE_TO_REFRESH : STATE_PULL_TO_REFRESH;
        (mPullFromStart ? mHeaderLayout : mFooterLayout).setState(mState);
    }

    private void startRefreshing() {
        // The state is set first, so this layout ignores touches from here until onRefreshComplete
        // is called.
        mState = STATE_REFRESHING;
        (mPullFromStart ? mHeaderLayout : mFooterLayout).setState(mState);
        onRefreshing(mPullFromStart);
        if (mOnRefreshListener != null) {
            mOnRefreshListener.onRefresh(this);
        } else if (mOnRefreshListener2 != null) {
            if (mPullFromStart) {
                mOnRefreshListener2.onPullDownToRefresh(this);
            } else {
                mOnRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    /**
     * 提示文字：下拉/上拉、松开、刷新中三种状态各一句
     */
    static class LoadingLayout extends TextView implements ILoadingLayout {
        /**
         * mLastUpdatedLabel, when set, shows on a second line under the state label.
         */
        private CharSequence mPullLabel, mReleaseLabel, mRefreshingLabel, mLastUpdatedLabel;
        /**
         * Kept so that changing any label redraws the text for the current state.
         */
        private int mState = STATE_RESET;

        LoadingLayout(Context context, boolean header) {
            super(context);
            setGravity(Gravity.CENTER);
            if (header) {
                setPullLabel("下拉刷新");
                setReleaseLabel("松开刷新");
                setRefreshingLabel("正在刷新...");
            } else {
                setPullLabel("上拉加载更多");
                setReleaseLabel("松开加载更多");
                setRefreshingLabel("正在加载...");
            }
        }

        void setState(int state) {
            mState = state;
            // REFRESHING and RELEASE_TO_REFRESH pick their own labels; RESET and PULL_TO_REFRESH
            // both show the pull label.
            CharSequence label = state == STATE_REFRESHING ? mRefreshingLabel
                    : state == STATE_RELEASE_TO_REFRESH ? mReleaseLabel : mPullLabel;
            setText(mLastUpdatedLabel == null ? label : label + "\n" + mLastUpdatedLabel);
        }

        @Override
        public void setLastUpdatedLabel(CharSequence label) {
            mLastUpdatedLabel = label;
            setState(mState);
        }

        @Override
        public void setLoadingDrawable(Drawable drawable) {
            // Places the drawable to the left of the text at its intrinsic size.
            setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        }

        @Override
        public void setPullLabel(CharSequence pullLabel) {
            mPullLabel = pullLabel;
            setState(mState);
        }

        @Override
        public void setRefreshingLabel(CharSequence refreshingLabel) {
            mRefreshingLabel = refreshingLabel;
            setState(mState);
        }

        @Override
        public void setReleaseLabel(CharSequence releaseLabel) {
            mReleaseLabel = releaseLabel;
            setState(mState);
        }

        @Override
        public void setTextTypeface(Typeface tf) {
            setTypeface(tf);
        }
    }
}
