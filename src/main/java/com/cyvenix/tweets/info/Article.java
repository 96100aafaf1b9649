/*
 * Plain data holder for one article. Every field is a public string, including counts, times and
 * identifiers, so any code that needs a number or a date must parse it from the string.
 */
package com.cyvenix.tweets.info;

public class Article {
    public String article_id;
    public String id;
    public String title;
    public String remark;
    public String source;
    public String date_time;
    public String article_time;
    public String sort_id;
    public String thumb;
    public String url;
    public String visits;
    public String send_num;
    public String user_id;
    public String look_num;
    public String send_id;
    public String collect_id; //收藏ID
    public String read_num;
    public String user_thumb;
    public String collect;
    public String icon; //文章图像
    public String forward; //转发数量
    public String table_name; //表名
    public String create_time;
}
