package com.cyvenix.tweets.info;

/**
 * Holds four user strings plus a RecommendFather, which nests one RecommendFatherTwo further.
 */
public class RecommendInfo {

    public String thumb;
    public String nickname;
    public String create_time;
    public String user_id;
    public RecommendFather father;

}
