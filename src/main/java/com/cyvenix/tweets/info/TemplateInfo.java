package com.cyvenix.tweets.info;

/**
 * Holds a body string, an int id and a show flag that defaults to false.
 */
public class TemplateInfo {

    public String body; //内容
    public int bgid; //id
    public boolean show = false;
}
