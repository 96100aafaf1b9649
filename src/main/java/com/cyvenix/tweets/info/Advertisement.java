/*
 * Plain data holder for one advertisement record, with every field a public string, including the
 * identifiers.
 */
package com.cyvenix.tweets.info;

public class Advertisement {
    public String adver_id;
    public String id;
    public String thumb;
    public String title;
    public String type;
    public String url;
    public String remark;
    public String user_id;
    public String adver_type;
}
