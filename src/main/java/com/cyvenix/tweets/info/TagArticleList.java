package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Holds two Sort lists, all_list and user_list, each created empty.
 */
public class TagArticleList {

    public ArrayList<Sort> all_list = new ArrayList<>();
    public ArrayList<Sort> user_list = new ArrayList<>();
}
