package com.cyvenix.tweets.info;

/**
 * Innermost level of the recommendation chain: four user strings and no further nesting.
 */
public class RecommendFatherTwo {
    public String thumb;
    public String nickname;
    public String create_time;
    public String user_id;

}
