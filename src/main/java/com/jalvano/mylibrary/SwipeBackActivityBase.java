/*
 * Contract for activities that expose a swipe-back layout, can toggle swiping, and finish by
 * sliding.
 */
package com.jalvano.mylibrary;

public interface SwipeBackActivityBase {

	/**
	 * 获取侧滑布局
	 */
	SwipeBackLayout getSwipeBackLayout();

	/**
	 * 是否允许侧滑
	 */
	void setSwipeBackEnable(boolean enable);

	/**
	 * 滑动关闭当前Activity
	 */
	void scrollToFinishActivity();

}
