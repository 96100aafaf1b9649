package com.cyvenix.tweets.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.ApiUtils;

/**
 * 我的二维码：显示带用户id的分享图页面
 */
public class MyQRCodeActivity extends BaseActivity {
    WebView webView;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_course_webview);
    }

    @Override
    protected void initView() {
        initTitlebar("我的二维码", R.mipmap.go_back, 0, "");
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(ApiUtils.SHARE_IMG + "?user_id=" + shareUtils.getParam("USER_ID", ""));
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
}
