package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Pairs an Articles wrapper, which is null until set, with a Sort list that starts empty.
 */
public class SortAndArticleList {
    public Articles article_list;
    public ArrayList<Sort> sort = new ArrayList<>();

}
