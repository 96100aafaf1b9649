package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Wraps an article list that starts empty rather than null.
 */
public class GetNewArticleList {
    public ArrayList<Article> list = new ArrayList<>();
}
