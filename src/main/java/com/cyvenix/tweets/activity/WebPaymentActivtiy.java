/*
 * Hosts the membership payment web page in a WebView, picking one of two server pages by the "tip"
 * extra and passing the stored USER_ID, OPENID and the "member" extra as query parameters. The
 * first load, the back-button reloads and the links routed through shouldOverrideUrlLoading all
 * carry the Referer header held in extraHeaders. The page calls back through the
 * "webPaymentDetail" JavaScript bridge. setPage stores a marker in isFinish, which decides whether
 * back closes the activity or reloads the start page. postMessage forwards a phone number to
 * PhoneUtil only while an app.example page is showing.
 */
package com.cyvenix.tweets.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.util.PhoneUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.nostra13.universalimageloader.utils.L;

import java.util.HashMap;
import java.util.Map;

public class WebPaymentActivtiy extends BaseActivity {
    /**
     * Read from the intent in loadContentView, so initData must run after it; "yes" selects
     * tip.html and any other value selects order1.html.
     */
    String tip = "";
    /**
     * Stays "0" until the page calls setPage; while it is "0", back closes the activity, and any
     * other value makes back reload the start page instead.
     */
    String isFinish = "0";
    String member = "0";
    WebView webView;
    /**
     * Created in initData and passed to every loadUrl call here, so it must exist before onClick
     * or onKeyDown reloads the page.
     */
    Map<String, String> extraHeaders;

    @Override
    protected void loadContentView() {
        Log.i("mylog", "loadContentView()+++++++++++++++++++++++++++++++++++");
        mContext = this;
        setContentView(R.layout.activity_course_webview);
        tip = getIntent().getStringExtra("tip");
        // Appended to the URLs exactly as received, e.g. "1" becomes "&member=1".
        member = getIntent().getStringExtra("member");
    }

    @Override
    protected void initView() {
        initTitlebar("我的会员", R.mipmap.go_back, 0, "");
        webView = (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", "https://app.example");
        Log.i("mylog", "https://app.example/recommend/tweets_assistant/order1.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", ""));
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        // Exposes WebPaymentInterface to page scripts as window.webPaymentDetail; only its
        // @JavascriptInterface methods are callable from JavaScript.
        webView.addJavascriptInterface(new WebPaymentInterface(), "webPaymentDetail");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        if (tip.equals("yes")) {
            webView.loadUrl("https://app.example/recommend/tweets_assistant/tip.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", "")+"&member="+member,extraHeaders);
        } else {
            webView.loadUrl("https://app.example/recommend/tweets_assistant/order1.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", "")+"&member="+member,extraHeaders);
        }
        // Returning true hands every intercepted navigation to this code: payment schemes leave
        // the WebView, and other URLs are reloaded with the extra headers.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Payment app schemes are handed off to the system
                if (url.startsWith("weixin://") || url.startsWith("alipays://")) {
                    // ACTION_VIEW lets an installed app registered for the scheme open the link;
                    // if none is installed, the ActivityNotFoundException is caught and a short
                    // toast is shown.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    try {
                        startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        ToastUtil.ToastMsgShort(WebPaymentActivtiy.this, "未安装支付应用");
                    }
                } else {
                    // Loading through view.loadUrl with extraHeaders keeps the Referer header on
                    // followed links; because of the true return below, the WebView does not also
                    // load the URL without it.
                    view.loadUrl(url,extraHeaders);
                }
                return true;

            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                L.i("webview - onLoadResource");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                L.i("webview - onPageStarted");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.i("webview - onPageFinished");
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                L.i("webview - onReceivedError");
            }
        });
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                // Same branch as onKeyDown: with isFinish "0" the activity closes, otherwise the
                // start page chosen by tip is reloaded.
                if (isFinish.equals("0")) {
                    finish();
                } else {
                    if (tip.equals("yes")) {
                        webView.loadUrl("https://app.example/recommend/tweets_assistant/tip.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", "")+"&member="+member,extraHeaders);
                    } else {
                        webView.loadUrl("https://app.example/recommend/tweets_assistant/order1.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", "")+"&member="+member,extraHeaders);
                    }
                }
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isFinish.equals("0")) {
                finish();
            } else {
                if (tip.equals("yes")) {
                    webView.loadUrl("https://app.example/recommend/tweets_assistant/tip.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", "")+"&member="+member,extraHeaders);
                } else {
                    webView.loadUrl("https://app.example/recommend/tweets_assistant/order1.html?user_id=" + shareUtils.getParam("USER_ID", "") + "&openid=" + shareUtils.getParam("OPENID", "")+"&member="+member,extraHeaders);
                }
            }
        }
        // Returns false even after handling back, after either finishing or reloading.
        return false;
    }

    private boolean isAppPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "app.example".equalsIgnoreCase(uri.getHost());
    }

    class WebPaymentInterface {
        @JavascriptInterface
        public void setPage(String page) {
            Log.i("mylog", "----------------" + page);
            // Stores the page's string verbatim; only exactly "0" lets back close the activity.
            isFinish = page;
        }

        @JavascriptInterface
        public void postMessage(final String phone) {
            // JavascriptInterface methods run on a WebView background thread, so the work moves to
            // the UI thread, where webView.getUrl may be called.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checks the page shown at the moment the call is handled, so a script on any
                    // other host cannot reach PhoneUtil.call.
                    if (!isAppPage(webView.getUrl())) {
                        Log.i("mylog", "postMessage ignored for page " + webView.getUrl());
                        return;
                    }
                    PhoneUtil.call(WebPaymentActivtiy.this, mContext, phone);
                }
            });
        }
    }
}
