package com.cyvenix.tweets.info;

/**
 * Holds amount, reason and create_time strings for one entry.
 */
public class MoneyInfo {
    public String amount;
    public String reason;
    public String create_time;
}
