package com.cyvenix.tweets.listener;

/**
 * A single callback with no arguments, which makes it usable as a lambda target.
 */
public interface FinishListener {
    void finish();
}
