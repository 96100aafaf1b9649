package com.cyvenix.tweets.listener;

import com.cyvenix.tweets.info.Article;

/**
 * Callback with two confirm overloads, one taking an id string and one an Article, plus clean,
 * which takes an Article.
 */
public interface ConfirmCleanListener {
    void confirm(String id);

    void clean(Article article);

    void confirm(Article article);
}
