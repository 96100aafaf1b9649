package com.cyvenix.tweets.info;

/**
 * Holds the same four user strings as RecommendInfo, plus one nested RecommendFatherTwo level.
 */
public class RecommendFather {
    public String thumb;
    public String nickname;
    public String create_time;
    public String user_id;
    public RecommendFatherTwo father;
}
