package com.cyvenix.tweets.listener;

public interface DeleteListener {
    /**
     * Both arguments are strings, including down_timer.
     */
    void delete(String delete_id, String down_timer);
}
