package com.cyvenix.tweets.info;

import java.util.ArrayList;

/**
 * Wraps a list of MoneyInfo entries; this list starts null, not empty.
 */
public class GetMoneyInfos {

    public ArrayList<MoneyInfo> list;
}
