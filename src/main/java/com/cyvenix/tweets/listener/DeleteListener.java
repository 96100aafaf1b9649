package com.cyvenix.tweets.listener;

public interface DeleteListener {
    /**
     * Both arguments are strings, including type.
     */
    void delete(String delete_id, String type);
}
