package com.cyvenix.tweets.info;

/**
 * Holds title, url and version strings, all null until assigned.
 */
public class ConfigInfo {

    public String title;
    public String url;
    public String version;
}
