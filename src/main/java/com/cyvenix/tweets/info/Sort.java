package com.cyvenix.tweets.info;

/**
 * Holds a Sort entry's fields as public strings; Constantsnew reads only name when it builds
 * HealthPushType entries.
 */
public class Sort {
    public String id;
    public String name;
    public String thumb;
    public String look_num;
    public String send_num;
    public String release_num;
    public String nickname;
    public String user_id;
    public String usercode;
    public String sort_id;
    public String table_name;
}
