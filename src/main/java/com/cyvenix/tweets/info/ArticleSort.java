package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Holds three strings and an article list that starts empty, not null.
 */
public class ArticleSort {
    public String send;
    public String read;
    public String user_send;
    public ArrayList<Article> sort = new ArrayList<>();
}
