package com.cyvenix.tweets.internal;

import android.view.View;

/**
 * Declares two methods that each take a View: setEmptyView and setEmptyViewInternal.
 */
public interface EmptyViewMethodAccessor {
    void setEmptyViewInternal(View emptyView);

    void setEmptyView(View emptyView);
}
