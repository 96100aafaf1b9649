package com.cyvenix.tweets.info;

/**
 * Wraps one Insert object in the field insert_id, which is null until assigned.
 */
public class GetInsert {

    public Insert insert_id;
}
