/*
 * Reuses WebActivity's page with its own title and loads SHARE_IMG with a user_id query parameter
 * taken from the stored USER_ID, or from the default "" that getParam is given.
 */
package com.cyvenix.tweets.activity;

import com.cyvenix.tweets.http.ApiUtils;

/**
 * 我的二维码：显示带用户id的分享图页面
 */
public class MyQRCodeActivity extends WebActivity {

    @Override
    protected String pageTitle() {
        return "我的二维码";
    }

    @Override
    protected String pageUrl() {
        return ApiUtils.SHARE_IMG + "?user_id=" + shareUtils.getParam("USER_ID", "");
    }
}
