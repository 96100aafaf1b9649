/*
 * Watches each touch that the RecyclerView offers through onInterceptTouchEvent. When the
 * GestureDetector recognizes a single tap, it reports the child under the finger together with the
 * child's adapter position. It always returns false, so scrolling and the drag helper still
 * receive every event.
 */
package com.cyvenix.tweets.tag;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reports single taps on RecyclerView items with their adapter position. Long presses are left to
 * the drag helper.
 */
public class RecyclerViewAddItemOnClickListener implements RecyclerView.OnItemTouchListener {
    private OnItemClickListener listener;
    private GestureDetector gestureDetector;

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public RecyclerViewAddItemOnClickListener(Context context, RecyclerView recyclerView, OnItemClickListener listener) {
        this.listener = listener;
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Only onSingleTapUp returns true, so the detector reports true only on the up of
                // a tap; a press that became a long press does not trigger it, so starting a drag
                // is never reported as a click.
                return true;
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        View child = rv.findChildViewUnder(e.getX(), e.getY());
        if (gestureDetector.onTouchEvent(e) && child != null && listener != null) {
            int position = rv.getChildAdapterPosition(child);
            // getChildAdapterPosition gives NO_POSITION for a child being removed or while adapter
            // updates are pending, and such taps are dropped.
            if (position != RecyclerView.NO_POSITION) {
                listener.onItemClick(child, position);
            }
        }
        // Returning false means the listener never takes over the gesture, so onTouchEvent below
        // is left empty.
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView rv, MotionEvent e) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
