/*
 * Adds a list header row holding a LoadingLayout that stays GONE until a pull from the top
 * refreshes; the refreshing text then shows in that row while the outer layout scrolls back, so
 * the list keeps scrolling during the refresh. The list's scroll listener is kept internally to
 * detect the end of the list, and every event is passed on to the listener set with
 * setOnScrollListener.
 */
package com.cyvenix.tweets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.cyvenix.tweets.internal.EmptyViewMethodAccessor;

/**
 * 下拉刷新的ListView。列表的第一行(位置0)是刷新提示行：刷新时在列表顶部显示"正在刷新..."，
 * 平时高度为0，所以行点击的位置要减一。最后一项滚动进入屏幕时通知OnLastItemVisibleListener。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {
    private LoadingLayout mListHeader;
    private AbsListView.OnScrollListener mOnScrollListener;
    private OnLastItemVisibleListener mOnLastItemVisibleListener;
    private boolean mLastItemVisible;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListHeader = new LoadingLayout(context, true);
        mListHeader.setVisibility(View.GONE);
        FrameLayout frame = new FrameLayout(context);
        frame.addView(mListHeader, FrameLayout.LayoutParams.MATCH_PARENT, mLoadingHeight);
        // Added in the constructor, before any setAdapter call, as a non-selectable header with no
        // data, so taps on it are not reported.
        getRefreshableView().addHeaderView(frame, null, false);
        // The only scroll listener set on the list; a caller's listener is stored in
        // mOnScrollListener and called from here.
        getRefreshableView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScrollStateChanged(view, scrollState);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // 列表离开顶部后最后一项进入屏幕才算，避免刚加载时整页可见就触发
                boolean lastVisible = firstVisibleItem > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
                // totalItemCount includes the header row: 20 items give 21, and first 13 plus 8
                // visible reaches 21; the callback fires only on the change from not visible to
                // visible.
                if (lastVisible && !mLastItemVisible && mOnLastItemVisibleListener != null) {
                    mOnLastItemVisibleListener.onLastItemVisible();
                }
                // Saved on every scroll, so the callback fires again only after the end has left
                // the screen and come back.
                mLastItemVisible = lastVisible;
                if (mOnScrollListener != null) {
                    mOnScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
                }
            }
        });
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        return new InternalListView(context);
    }

    @Override
    protected boolean isReadyForPullStart() {
        return !getRefreshableView().canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollList(1);
    }

    /** 下拉刷新时提示改由列表的第一行显示，列表可以照常滚动 */
    @Override
    protected void onRefreshing(boolean fromStart) {
        // A pull from the bottom keeps the base behaviour of holding the footer prompt in view.
        if (!fromStart) {
            super.onRefreshing(false);
            return;
        }
        mListHeader.setState(STATE_REFRESHING);
        mListHeader.setVisibility(View.VISIBLE);
        // Scrolling back to 0 hides the outer header, while setSelection(0) jumps the list to its
        // header row so the refreshing text is on screen.
        scrollTo(0, 0);
        getRefreshableView().setSelection(0);
    }

    @Override
    protected void onReset() {
        // The header row is hidden before the base class resets the prompts and the scroll.
        mListHeader.setVisibility(View.GONE);
        super.onReset();
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /**
     * Stored and called from the internal listener; the list's own listener is not replaced.
     */
    public void setOnScrollListener(AbsListView.OnScrollListener listener) {
        mOnScrollListener = listener;
    }

    public void setOnLastItemVisibleListener(OnLastItemVisibleListener listener) {
        mOnLastItemVisibleListener = listener;
    }

    private class InternalListView extends ListView implements EmptyViewMethodAccessor {
        InternalListView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
