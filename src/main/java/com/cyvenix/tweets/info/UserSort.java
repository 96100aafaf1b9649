package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Same shape as ArticleSort, but its list holds Sort entries instead of articles.
 */
public class UserSort {
    public String send;
    public String read;
    public String user_send;
    public ArrayList<Sort> sort = new ArrayList<>();
}
