package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Wraps one article list that starts empty rather than null.
 */
public class Articles {
    public ArrayList<Article> article = new ArrayList<>();
}
