/*
 * A FragmentActivity base that creates a SwipeBackLayout in onCreate and attaches it in
 * onPostCreate, after the subclass has set its content; the SwipeBackActivityBase methods pass the
 * gesture switch and scroll-to-finish on to that layout.
 */
package com.cyvenix.tweets.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.jalvano.mylibrary.SwipeBackActivityBase;
import com.jalvano.mylibrary.SwipeBackLayout;

/**
 * 可从左边缘侧滑关闭的Activity，setEnableGesture(false)关闭此功能
 */
public class SlideBackActivity extends FragmentActivity implements SwipeBackActivityBase {
    private SwipeBackLayout mSwipeBackLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A subclass calling getSwipeBackLayout or setEnableGesture must do so after
        // super.onCreate, since this field is null before then.
        mSwipeBackLayout = new SwipeBackLayout(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // 子类在onCreate里设置好内容后再包上侧滑布局
        mSwipeBackLayout.attachToActivity(this);
    }

    @Override
    public SwipeBackLayout getSwipeBackLayout() {
        return mSwipeBackLayout;
    }

    @Override
    public void setSwipeBackEnable(boolean enable) {
        mSwipeBackLayout.setEnableGesture(enable);
    }

    /**
     * 是否允许侧滑关闭
     */
    public void setEnableGesture(boolean enable) {
        setSwipeBackEnable(enable);
    }

    @Override
    public void scrollToFinishActivity() {
        mSwipeBackLayout.scrollToFinishActivity();
    }
}
