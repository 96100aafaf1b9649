package com.cyvenix.tweets.info;

/**
 * Holds a thumb and a url string, both null until assigned.
 */
public class StartInfo {

    public String thumb;

    public String url;
}
