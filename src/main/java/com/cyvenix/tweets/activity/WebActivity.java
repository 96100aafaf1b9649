/*
 * Displays a web page in a WebView under a title bar. Subclasses override only pageTitle and
 * pageUrl, which initView and initData read. JavaScript is enabled, and the back key walks back
 * through the WebView's history before the page closes.
 */
package com.cyvenix.tweets.activity;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.ApiUtils;

/**
 * 使用教程页面
 */
public class WebActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_course_webview);
    }

    @Override
    protected void initView() {
        initTitlebar(pageTitle(), R.mipmap.go_back, 0, "");
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        // Without a WebViewClient, tapped links would open in an external browser instead of in
        // this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(pageUrl());
    }

    /** 标题栏文字 */
    protected String pageTitle() {
        return "使用教程";
    }

    /** 要打开的页面 */
    protected String pageUrl() {
        return ApiUtils.COURSE;
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 教程内跳转过的页面先逐页返回
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // Once there is no history left, the default handling closes the activity.
        return super.onKeyDown(keyCode, event);
    }
}
