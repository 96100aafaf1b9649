package com.cyvenix.tweets.info;

/**
 * Holds one user's profile fields; counts and end_time are also strings, so code that reads them
 * must parse them.
 */
public class UserInfo {
    public String user_id;
    public String nickname;
    public String mobile;
    public String end_time;
    public String thumb;
    public String release_num;
    public String look_num;
    public String collect_num;
    public String send_num;
    public String usercode;
}
