package com.cyvenix.tweets.tag;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * Long-press drag of the category chips; each move is reported to the listener (the adapter),
 * and a chip can only be dropped over a chip of its own group. Headers don't move.
 */
public class OnItemCallbackHelper extends ItemTouchHelper.Callback {
    private RecyclerViewAddItemCallBackListener listener;

    public OnItemCallbackHelper(RecyclerViewAddItemCallBackListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // View types equal the items' tags: 1 is the user's group, 3 the other categories.
        // Position 1 (the first chip of the user's group) stays put, as the adapter's onMove says.
        int type = viewHolder.getItemViewType();
        if ((type != 1 && type != 3) || viewHolder.getAdapterPosition() == 1) {
            return 0;
        }
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean canDropOver(RecyclerView recyclerView, RecyclerView.ViewHolder current, RecyclerView.ViewHolder target) {
        return current.getItemViewType() == target.getItemViewType() && target.getAdapterPosition() != 1;
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        listener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }
}
