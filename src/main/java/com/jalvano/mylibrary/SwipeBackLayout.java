/*
 * Lets the user close an Activity by dragging its content rightward from the left edge.
 * attachToActivity must run first: it moves the DecorView's first child into this layout and sets
 * mContent, and until then both touch methods ignore every event. onInterceptTouchEvent watches a
 * down inside the edge strip until checkDrag sees a mostly horizontal move past the touch slop,
 * then takes the gesture. onTouchEvent then moves the content with the finger, and on release
 * either calls scrollToFinishActivity or animates the content back to zero.
 */
package com.jalvano.mylibrary;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 侧滑关闭布局：包在Activity的内容外面(DecorView的子View)，
 * 从左边缘向右拖动时内容跟随手指，松手超过30%宽度(或快速滑动)即关闭Activity，否则弹回。
 */
public class SwipeBackLayout extends FrameLayout {

	/** 松手时滑出宽度超过此比例就关闭 */
	private static final float FINISH_RATIO = 0.3f;

	private Activity mActivity;
	private View mContent;
	private boolean mEnable = true;
	/** 左边缘可触发的宽度、滑动判定距离、快速滑动速度(像素) */
	private final int mEdgeSize, mTouchSlop, mFlingVelocity;
	/** 按下在左边缘 / 已开始拖动 */
	private boolean mTracking, mDragging;
	private float mDownX, mDownY;
	private VelocityTracker mVelocityTracker;

	public SwipeBackLayout(Context context) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		// With density 2.0 the strip is (int)(40 + 0.5) = 40 px, and a fling needs more than 2000
		// px per second.
		mEdgeSize = (int) (20 * density + 0.5f);
		mFlingVelocity = (int) (1000 * density);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * 把Activity的内容移入本布局，本布局放到DecorView里
	 */
	public void attachToActivity(Activity activity) {
		mActivity = activity;
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		// When the layout is already attached or the decor is empty, mActivity is kept but
		// mContent stays null, so gestures stay off.
		if (getParent() != null || decor.getChildCount() == 0) {
			return;
		}
		mContent = decor.getChildAt(0);
		// 内容带上窗口背景，滑开后露出的部分才看得出来
		TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowBackground});
		Drawable background = a.getDrawable(0);
		a.recycle();
		if (mContent.getBackground() == null && background != null) {
			mContent.setBackground(background);
			// This layout gets its own translucent dark fill only when the content takes the
			// window background, and that fill is what shows in the strip the content uncovers.
			setBackgroundColor(0x66000000);
		}
		decor.removeView(mContent);
		addView(mContent);
		decor.addView(this);
	}

	public void setEnableGesture(boolean enable) {
		mEnable = enable;
	}

	/**
	 * 内容滑出并关闭Activity
	 */
	public void scrollToFinishActivity() {
		if (mContent != null) {
			mContent.animate().cancel();
			// The content is put fully off screen before finishing, and the zero transition below
			// skips the window animation, so the screen is gone at once; before layout the screen
			// width is used instead of getWidth().
			mContent.setTranslationX(getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels);
		}
		mActivity.finish();
		mActivity.overridePendingTransition(0, 0);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		if (!mEnable || mContent == null) {
			return false;
		}
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				mDownX = ev.getX();
				mDownY = ev.getY();
				mDragging = false;
				// Only downs within mEdgeSize of the left edge are tracked, and a running
				// snap-back animation is cancelled so it does not fight the finger.
				mTracking = mDownX <= mEdgeSize;
				if (mTracking) {
					mContent.animate().cancel();
					trackVelocity(ev);
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if (mTracking && !mDragging) {
					trackVelocity(ev);
					checkDrag(ev);
				}
				break;
			default:
				mTracking = false;
				break;
		}
		// Once checkDrag sets mDragging this returns true, so the child gets a cancel and the rest
		// of the gesture goes to onTouchEvent.
		return mDragging;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!mEnable || !mTracking) {
			return false;
		}
		trackVelocity(ev);
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_MOVE:
				if (!mDragging) {
					checkDrag(ev);
				}
				if (mDragging) {
					// The offset is clamped at 0, so a finger left of the down point leaves the
					// content in place instead of shifting it left.
					mContent.setTranslationX(Math.max(0, ev.getX() - mDownX));
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (mDragging) {
					mVelocityTracker.computeCurrentVelocity(1000);
					float offset = mContent.getTranslationX();
					int width = getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
					boolean fling = mVelocityTracker.getXVelocity() > mFlingVelocity && offset > 0;
					// With width 1080 a release finishes past 324 px or on a fast rightward fling;
					// a cancel always snaps back.
					if (ev.getActionMasked() == MotionEvent.ACTION_UP && (offset > width * FINISH_RATIO || fling)) {
						scrollToFinishActivity();
					} else {
						mContent.animate().translationX(0).setDuration(200);
					}
				}
				mTracking = false;
				mDragging = false;
				mVelocityTracker.recycle();
				mVelocityTracker = null;
				break;
			default:
				break;
		}
		return true;
	}

	/** 向右移动超过判定距离且以水平为主才算侧滑；先竖向移动则放弃 */
	private void checkDrag(MotionEvent ev) {
		float dx = ev.getX() - mDownX;
		float dy = Math.abs(ev.getY() - mDownY);
		// With a slop of 16, dx 20 and dy 5 start a drag, while dx 5 and dy 20 drop tracking; a
		// leftward move never starts one.
		if (dx > mTouchSlop && dx > dy) {
			mDragging = true;
		} else if (dy > mTouchSlop) {
			mTracking = false;
		}
	}

	private void trackVelocity(MotionEvent ev) {
		if (mVelocityTracker == null) {
			mVelocityTracker = VelocityTracker.obtain();
		}
		mVelocityTracker.addMovement(ev);
	}
}
