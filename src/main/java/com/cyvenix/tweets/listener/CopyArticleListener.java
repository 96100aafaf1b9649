package com.cyvenix.tweets.listener;

/**
 * Callback pair for dismissal and confirmation, neither of which takes arguments.
 */
public interface CopyArticleListener {
    void onDismiss();
    void confirm();
}
