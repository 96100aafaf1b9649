package com.cyvenix.tweets.info;

/**
 * Answer of uploadFile: {"code", "msg", "data"}, where data is the uploaded picture's address.
 */
public class UploadPicInfo {
    private String data;

    public String getData() {
        return data;
    }
}
