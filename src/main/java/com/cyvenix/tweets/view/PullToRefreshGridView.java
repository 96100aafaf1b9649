/*
 * Supplies a GridView as the refreshable view, with its column count read from the layout
 * attributes, and counts an edge as reached when the grid cannot scroll further that way.
 * setEmptyView on the inner grid goes through the base class, so the empty view sits inside the
 * refresh layout.
 */
package com.cyvenix.tweets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.cyvenix.tweets.internal.EmptyViewMethodAccessor;

/**
 * 下拉刷新、上拉加载的GridView(不加头部行)，列数取布局里的android:numColumns
 */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {

    public PullToRefreshGridView(Context context) {
        super(context);
    }

    public PullToRefreshGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected GridView createRefreshableView(Context context, AttributeSet attrs) {
        GridView gridView = new InternalGridView(context);
        if (attrs != null) {
            // A missing attribute gives 1 column.
            gridView.setNumColumns(attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "numColumns", 1));
        }
        return gridView;
    }

    @Override
    protected boolean isReadyForPullStart() {
        // An empty or fully visible grid cannot scroll either way, so it counts as being at both
        // edges.
        return !getRefreshableView().canScrollList(-1);
    }

    @Override
    protected boolean isReadyForPullEnd() {
        return !getRefreshableView().canScrollList(1);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    private class InternalGridView extends GridView implements EmptyViewMethodAccessor {
        InternalGridView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            // Sends the call to the outer view, which adds the empty view to its wrapper and then
            // calls setEmptyViewInternal.
            PullToRefreshGridView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
