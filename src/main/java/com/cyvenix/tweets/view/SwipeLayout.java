/*
 * Lets a row slide left to reveal its second child by scrolling this layout horizontally between 0
 * and that child's width. A horizontal move past the touch slop starts a drag and stops the parent
 * from intercepting. On release the row snaps open or closed. Because onTouchEvent consumes every
 * event, a tap is turned by hand into the enclosing AdapterView's item click, or closes the row if
 * it is open.
 */
package com.cyvenix.tweets.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.FrameLayout;

/**
 * 左滑删除的列表行：第一个子View是行内容，第二个子View(删除按钮)排在内容右边，
 * 向左拖动露出删除按钮，向右拖动收起。
 */
public class SwipeLayout extends FrameLayout {
    private final int mTouchSlop;
    private float mDownX, mDownY;
    /**
     * Scroll offset at the down point; a drag adds the finger movement to it, so dragging an open
     * row continues from open.
     */
    private int mDownScrollX;
    private boolean mDragging;

    public SwipeLayout(Context context) {
        this(context, null);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // With fewer than two children the normal FrameLayout layout is used and menuWidth is 0,
        // so nothing can slide.
        if (getChildCount() < 2) {
            super.onLayout(changed, left, top, right, bottom);
            return;
        }
        int width = right - left;
        View content = getChildAt(0);
        View menu = getChildAt(1);
        content.layout(0, 0, width, content.getMeasuredHeight());
        // The menu is laid out just past the right edge and stays out of sight until scrollX moves
        // it in.
        menu.layout(width, 0, width + menu.getMeasuredWidth(), menu.getMeasuredHeight());
    }

    /**
     * 收起删除按钮
     */
    public void close() {
        scrollTo(0, 0);
    }

    private int menuWidth() {
        return getChildCount() < 2 ? 0 : getChildAt(1).getMeasuredWidth();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                down(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                checkDrag(ev);
                if (mDragging) {
                    // Moving left makes the difference negative and raises scrollX: with menu
                    // width 200, a down at offset 0 and a 150px left drag give x = 150, within 0
                    // to 200.
                    int x = mDownScrollX - (int) (ev.getX() - mDownX);
                    scrollTo(Math.max(0, Math.min(menuWidth(), x)), 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // With menu width 200, a release at 120 snaps open to 200, while one at 100 snaps
                // closed because 100 is not greater than 100.
                if (mDragging) {
                    // 松手时超过一半就展开，否则收起
                    scrollTo(getScrollX() > menuWidth() / 2 ? menuWidth() : 0, 0);
                } else if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
                    // A tap on an open row only closes it and does not count as an item click.
                    if (getScrollX() > 0) {
                        close();
                    } else {
                        performRowClick();
                    }
                }
                mDragging = false;
                break;
            default:
                break;
        }
        // Returning true even for ACTION_DOWN keeps the whole gesture here, which is why taps need
        // performRowClick.
        return true;
    }

    private void down(MotionEvent ev) {
        mDownX = ev.getX();
        mDownY = ev.getY();
        mDownScrollX = getScrollX();
        mDragging = false;
    }

    /** 横向移动超过判定距离就开始拖动，并不让列表拦截 */
    private void checkDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - mDownX);
        if (!mDragging && dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY)) {
            mDragging = true;
            if (getParent() != null) {
                // Keeps an enclosing list from turning the rest of the gesture into a vertical
                // scroll.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
        }
    }

    /** 本View接管了按下事件，点击时替列表触发行点击 */
    private void performRowClick() {
        View row = this;
        ViewParent parent = getParent();
        while (parent instanceof View && !(parent instanceof AdapterView)) {
            row = (View) parent;
            parent = parent.getParent();
        }
        // Without an AdapterView ancestor, or with an invalid position, a tap does nothing.
        if (parent instanceof AdapterView) {
            AdapterView<?> adapterView = (AdapterView<?>) parent;
            int position = adapterView.getPositionForView(row);
            if (position != AdapterView.INVALID_POSITION) {
                adapterView.performItemClick(row, position, adapterView.getItemIdAtPosition(position));
            }
        }
    }
}
