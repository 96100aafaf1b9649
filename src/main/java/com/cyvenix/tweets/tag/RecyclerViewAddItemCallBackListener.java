package com.cyvenix.tweets.tag;

/**
 * Callback for moving an item from one list position to another; RecyclerView_Add_Adapter
 * implements it.
 */
public interface RecyclerViewAddItemCallBackListener {
    void onMove(int fromPosition, int toPosition);
}
