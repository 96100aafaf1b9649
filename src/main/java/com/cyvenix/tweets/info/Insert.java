package com.cyvenix.tweets.info;

/**
 * Holds the title and thumb strings carried inside GetInsert.
 */
public class Insert {

    public String title;
    public String thumb;
}
