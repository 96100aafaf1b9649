/*
 * Shows an article editing page from the server in a WebView and lets the user share it to WeChat,
 * then reports that share back to the server. initData builds the page URL from intent extras and
 * saved user params and installs a JavaScript bridge named articleDetail. When the page calls
 * saveArticleDetail, the article metadata is stored in fields and a share popup opens. share sends
 * a webpage message on a worker thread and sets isStayWeChat, so the next onStart posts message 1
 * to the static handler. That handler calls sendArticle, whose returned ids are later used by
 * message 2 to delete the forward.
 */
package com.cyvenix.tweets.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.Constant;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.util.TestWebChromeClient;
import com.cyvenix.tweets.wxapi.WXEntryActivity;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.L;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * Several fields are static so that the static handler and its static request methods can read
 * values set by the current instance.
 */
public class ArticleActivity extends BaseActivity {
    WebView webView;
    TextView tvShare;
    /**
     * htmlJson keeps the raw JSON from the last saveArticleDetail call; the four fields below it
     * are filled from that JSON and read by share.
     */
    String htmlJson = "";
    String title = "";
    String des = "";
    String shareUrl = "";
    String thumbImgUrl = "";
    IWXAPI api;
    /**
     * Each pending WebView file-chooser callback is held here until onActivityResult answers it,
     * then set to null so the page can open a new chooser.
     */
    ValueCallback<Uri> mUploadMessage;
    ValueCallback<Uri[]> mUploadMessages;
    WebChromeClient.FileChooserParams mfileChooserParams;
    ImageView imgCollection;
    LinearLayout llCollection;
    /**
     * sendArticleId and sendId come from a successful sendArticle response; share resets sendId to
     * empty, and handler case 2 deletes only when sendId is non-empty.
     */
    static String sendArticleId = "";
    static String sendId = "";
    /**
     * status comes from the page's JSON and is passed unchanged to sendArticle.
     */
    static String status = "";

    /**
     * These are overwritten by each loadContentView and read later by handler case 1, so they
     * always describe the most recently opened article.
     */
    static String article_id;
    static String table_name;
    String collect;
    String collect_id;
    String url;//推广链接地址
    String isAddUrl;
    String type;
    /**
     * mArticle_id holds the page's a_id and is sent to the server as new_id.
     */
    static String mArticle_id = "";
    /**
     * isStayWeChat is set by the share buttons and cleared by onStart, so one share produces at
     * most one report.
     */
    public static boolean isStayWeChat = false;

    @Override
    protected void loadContentView() {
        Log.i("mylog", "loadContentView()+++++++++++++++++++++++++++++++++++");
        // Resetting here stops a share flag left by an earlier instance from triggering a report
        // when this instance first starts.
        isStayWeChat = false;
        mContext = this;
        setContentView(R.layout.activity_webview);
        // initData calls isAddUrl.equals, so every caller must supply the isAddUrl extra; the
        // other extras may be absent.
        article_id = getIntent().getStringExtra("article_id");
        table_name = getIntent().getStringExtra("table_name");
        collect = getIntent().getStringExtra("collect");
        collect_id = getIntent().getStringExtra("collect_id");
        url = getIntent().getStringExtra("url");
        isAddUrl = getIntent().getStringExtra("isAddUrl");
        type = getIntent().getStringExtra("type");
    }

    @Override
    protected void initView() {
        // The app id is registered with the SDK here, before share can call api.sendReq.
        api = WXAPIFactory.createWXAPI(ArticleActivity.this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The right-hand text of the title bar is handled as R.id.tv_right in onClick, which asks
        // the page to save.
        initTitlebar("文章详情", R.mipmap.go_back, 0, "发布");
        webView = (WebView) findViewById(R.id.webview);
        tvShare = (TextView) findViewById(R.id.tv_share);
        llCollection = (LinearLayout) findViewById(R.id.ll_collection);
        imgCollection = (ImageView) findViewById(R.id.img_collection);

        // The collection button stays hidden, so its click branch in onClick runs only if
        // something shows it again.
        llCollection.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished clears this flag, so text renders
        // first.
        webSettings.setBlockNetworkImage(true); // 把图片加载放在最后来加载渲染
        // Page scripts can call saveArticleDetail and login through the name articleDetail.
        webView.addJavascriptInterface(
                new ArticleDetailInterface(), "articleDetail");
        // If table_name were null, string concatenation would put the text "null" into the query.
        if(table_name == null){
            table_name = "";
        }
        // The three URL forms differ as follows: with isAddUrl "yes", the promotion url is sent
        // Base64-encoded as the url parameter. Otherwise, a missing type extra sends type=0, and
        // any present value, for example "abc", sends type=1.
        if(isAddUrl.equals("yes")){

            // The MEMBER value defaults to "0" and USER_ID defaults to an empty string when they
            // are not stored.
            webView.loadUrl("https://api.example/recommend/tweets_assistant/article_edit.php?url=" + StringUtil.toBase64String(url) + "&adver_id=1&position=1&read=1&visit=1&user_id=" + shareUtils.getParam("USER_ID", "")
                    +"&article_id=" + article_id + "&table_name=" + table_name + "&member="+shareUtils.getParam("MEMBER", "0"));
            Log.i("mylog", "https://api.example/recommend/tweets_assistant/article_edit.php?url=" + StringUtil.toBase64String(url) + "&adver_id=1&position=1&read=1&visit=1&user_id=" + shareUtils.getParam("USER_ID", "")
                    +"&article_id=" + article_id + "&table_name=" + table_name + "&member="+shareUtils.getParam("MEMBER", "0"));
        }else {
            if(type == null){
                webView.loadUrl("https://api.example/recommend/tweets_assistant/article_edit.php?adver_id=1&position=1&read=1&visit=1&user_id=" + shareUtils.getParam("USER_ID", "")
                        +"&article_id=" + article_id + "&table_name=" + table_name + "&type=0&member="+shareUtils.getParam("MEMBER","0"));
                Log.i("mylog", "https://api.example/recommend/tweets_assistant/article_edit.php?adver_id=1&position=1&read=1&visit=1&user_id=" + shareUtils.getParam("USER_ID", "")
                        +"&article_id=" + article_id + "&table_name=" + table_name + "&type=0&member="+shareUtils.getParam("MEMBER", "0"));
            }else {
                webView.loadUrl("https://api.example/recommend/tweets_assistant/article_edit.php?adver_id=1&position=1&read=1&visit=1&user_id=" + shareUtils.getParam("USER_ID", "")
                        +"&article_id=" + article_id + "&type=1&table_name=" + table_name + "&type=1&member="+shareUtils.getParam("MEMBER","0"));
                Log.i("mylog", "https://api.example/recommend/tweets_assistant/article_edit.php?adver_id=1&position=1&read=1&visit=1&user_id=" + shareUtils.getParam("USER_ID", "")
                        +"&article_id=" + article_id + "&table_name=" + table_name + "&type=1&member="+shareUtils.getParam("MEMBER", "0"));
            }
        }
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true after loading the URL manually sends every link navigation
                // through this check. The bridge stays only on http or https pages whose host is
                // api.example, and it is removed for any other host.
                if (isArticleHost(url)) {
                    view.addJavascriptInterface(new ArticleDetailInterface(), "articleDetail");
                } else {
                    view.removeJavascriptInterface("articleDetail");
                }
                view.loadUrl(url);
                return true;
            }
            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                L.e("webview - onLoadResource");
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                L.e("webview - onPageStarted");

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                L.e("webview - onPageFinished");
                // Re-enables the image loading that was deferred at the start of initData.
                webView.getSettings().setBlockNetworkImage(false);

            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                L.e("webview - onReceivedError");
            }
        });
        webView.setWebChromeClient(new TestWebChromeClient(new WebChromeClient()) {
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
                // Without storage permission, the callback is answered with null and the chooser
                // is not opened. In that case the page input gets no file for this attempt.
                if (ContextCompat.checkSelfPermission(ArticleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ArticleActivity.this, perms, 0);
                    filePathCallback.onReceiveValue(null); // the input is free again once storage is granted
                } else {
                    // The callback and params are kept until onActivityResult delivers the chosen
                    // image under request code 2.
                    mUploadMessages = filePathCallback;
                    mfileChooserParams = fileChooserParams;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.putExtra("return-data", true);
                    i.setType("image/*");
                    i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    // Request code 2 makes onActivityResult answer mUploadMessages with a
                    // one-element Uri array.
                    ArticleActivity.this.startActivityForResult(Intent.createChooser(i, "选择相册"), 2);
                }
                // Returning true tells the WebView that the app owns filePathCallback and will
                // answer it.
                return true;
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
                if (ContextCompat.checkSelfPermission(ArticleActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                    String[] perms = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
                    ActivityCompat.requestPermissions(ArticleActivity.this, perms, 1);
                } else {
                    mUploadMessage = valueCallback;
                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.putExtra("return-data", true);
                    i.setType("image/*");
                    i.setDataAndType(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            "image/*");
                    ArticleActivity.this.startActivityForResult(Intent.createChooser(i, "选择相册"), 3);
                }
            }
        });
    }
    @SuppressWarnings("deprecation")
    @Override
    protected void setListener() {
        tvShare.setOnClickListener(this);
        llCollection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_right:
                // Runs the page's saveArticle() function; the share popup appears only if the page
                // then calls articleDetail.saveArticleDetail.
                webView.loadUrl("javascript:saveArticle()");
                break;
            case R.id.ll_collection:
                // The button is disabled before the icon swaps, so repeated taps are ignored. A
                // collect value of "0" shows the gray icon, and any other value shows the pink
                // one.
                llCollection.setEnabled(false);
                llCollection.setFocusable(false);
                llCollection.setFocusableInTouchMode(false);
                if (collect.equals("0")) {
                    imgCollection.setImageResource(R.mipmap.icon_xin_gray);

                } else {
                    imgCollection.setImageResource(R.mipmap.icon_xin_pink);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs again when the user comes back from WeChat. Clearing the flag first means a
        // later restart does not report the same share twice.
        if(isStayWeChat){
            isStayWeChat = false;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }
    /**
     * A Handler built without a Looper binds to the thread that initializes the class, and it
     * stays shared by every instance of this activity.
     */
    public static Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The report uses the static values from the last opened article and the last
                    // page callback.
                    sendArticle(table_name, article_id, mArticle_id, status);
                    break;
                case 2:
                    // An empty sendId means no report has succeeded since the last share, so there
                    // is nothing to delete.
                    if(!sendId.equals("")){
                        Log.i("mylog","调用了删除接口");
                        deleteArticle(sendArticleId, sendId);
                    }
                    break;
            }
        }
    };

    /**
     * Posts the share report. Only a response whose code is "200" updates sendArticleId and
     * sendId; failures and exceptions leave them unchanged.
     */
    private static void sendArticle(String table_name, String article_id, String new_id,String status) {
        final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("table_name", table_name);
            params.put("article_id", article_id);
            params.put("new_id", new_id);
            params.put("status", status);
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=sendArticle", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "转发文章" + jsonObj.toString());

                        if(jsonObj != null){
                            if(jsonObj.getString("code").equals("200")){
                                // If data is missing, optString returns "" and Gson returns null
                                // for it. The following field access then throws and is caught
                                // below, so the ids keep their old values.
                                Article article = gson.fromJson(jsonObj.optString("data").toString(), Article.class);
                                sendArticleId = article.article_id;
                                sendId = article.send_id;

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }
                @Override
                public void onFailure(Throwable error, JSONObject jsonObj) {
                    super.onFailure(error, jsonObj);
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * Any result other than RESULT_OK answers both pending callbacks with null, so the page's file
     * input can be used again. OK results are routed by request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }
            if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }
        } else {
            // Codes 0 and 1 open the chooser with codes 2 and 3, which match the array and
            // single-Uri callbacks respectively.
            if (requestCode == 0) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.putExtra("return-data", true);
                i.setType("image/*");
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ArticleActivity.this.startActivityForResult(Intent.createChooser(i, "选择相册"), 2);
            } else if (requestCode == 1) {
                Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                i.addCategory(Intent.CATEGORY_OPENABLE);
                i.putExtra("return-data", true);
                i.setType("image/*");
                i.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                ArticleActivity.this.startActivityForResult(Intent.createChooser(i, "选择相册"), 3);
            } else if (requestCode == 3) {
                if (mUploadMessage != null) {
                    if (null == data) {
                        // 把已经传过去的给清掉，让下次重新生成新的
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    } else {
                        // 把已经src给到html，并且是onReceiveValue把路径给到>onReceiveValue来使用
                        Uri result = data != null && resultCode == RESULT_OK
                                ? data.getData() : null;
                        mUploadMessage.onReceiveValue(result);
                        mUploadMessage = null;
                    }
                }
            } else {
                if (requestCode == 2) {
                    if (mUploadMessages != null) {
                        if (null != data) {
                            // 选择的相册，每次只有一张
                            data.getStringArrayListExtra("data");
                            Uri result = data.getData();
                            mUploadMessages.onReceiveValue(new Uri[]{result});
                            mUploadMessages = null;
                        } else {
                            mUploadMessages.onReceiveValue(null);
                            mUploadMessages = null;
                        }
                    }
                }
            }
        }
    }


    class ArticleDetailInterface {
        @JavascriptInterface
        public void saveArticleDetail(String msg) {
            htmlJson = msg;
            Gson gson = new Gson();
            // The page's JSON supplies the keys title, remark, a_id, url, thumb and status, and
            // remark becomes the share description.
            Param param = gson.fromJson(msg, Param.class);
            title = param.title;
            des = param.remark;
            mArticle_id = param.a_id;
            shareUrl=param.url;
            thumbImgUrl = param.thumb;

            status = param.status;
            // The popup is built on the UI thread because this bridge call arrives on a background
            // thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initPopupWindow();//分享
                }
            });
        }


        @JavascriptInterface
        public void login() {
            Intent intent = new Intent(ArticleActivity.this, LoginActivity.class);
            // Opens the login screen with Constant.REQ_LOGIN as the request code, so its result
            // also passes through onActivityResult.
            startActivityForResult(intent, Constant.REQ_LOGIN);
        }
    }

    class Param {
        String title;
        String remark;
        String a_id;
        String url;
        String thumb;
        String des;
        String status;
    }

    private static boolean isArticleHost(String url) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && "api.example".equalsIgnoreCase(uri.getHost());
    }

    private String buildTransaction(final String type) {
        // Appends the current time in milliseconds so each request gets its own transaction; for
        // example, "webpage" with 12345 gives "webpage12345".
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    //定义一个PopupWindow
    private PopupWindow popupWindow;

    /**
     * 弹出分享窗口
     */
    protected void initPopupWindow() {
        // A new content view is inflated on every call, but the PopupWindow itself is created only
        // on the first call and reused afterwards.
        View popupWindowView = getLayoutInflater().inflate(R.layout.pop_share, null);
        popupWindowView.setAlpha(1.0f);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
        }
        popupWindow.showAtLocation(getLayoutInflater().inflate(R.layout.activity_webview, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View dismiss = popupWindowView.findViewById(R.id.dismiss_view);
        dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        LinearLayout llWechat = (LinearLayout) popupWindowView.findViewById(R.id.ll_wechat);//分享微信好友
        LinearLayout llWechatCircle = (LinearLayout) popupWindowView.findViewById(R.id.ll_wechat_circle);//分享微信朋友圈
        TextView cancel = (TextView) popupWindowView.findViewById(R.id.cancel);//取消
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scene 0 targets a chat and scene 1 targets the moments timeline in the SDK's
                // scene constants. Setting isStayWeChat makes the next onStart report the share.
                share(0);
                isStayWeChat = true;
                WXEntryActivity.isSend = false;
                WXEntryActivity.isBitmap = false;
                popupWindow.dismiss();
            }
        });
        llWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(1);
                isStayWeChat = true;
                WXEntryActivity.isSend = false;
                WXEntryActivity.isBitmap = false;
                popupWindow.dismiss();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
    }

    /**
     * Clearing sendId first keeps handler case 2 from deleting an older forward. The thumbnail is
     * fetched on a worker thread, off the UI thread.
     */
    void share(final int scene) {
        sendId = "";
        new Thread(new Runnable() {
            @Override
            public void run() {
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title.trim();
                msg.description = des;
                Bitmap thumb = ImageUntil.getBitmap(thumbImgUrl);
                // A missing thumbnail only shows a toast; the message is still sent, just without
                // thumbData.
                if (thumb == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext, "图片不能为空", Toast.LENGTH_SHORT).show();
                        }
                    });
                } else {
                    // The thumbnail is scaled to 140 by 140 before it is converted to bytes, and
                    // the bitmap is recycled once its bytes are taken.
                    thumb = Bitmap.createScaledBitmap(thumb, 140, 140, true);
                    msg.thumbData = ImageUntil.bmpToByteArray(thumb, true);
                    thumb.recycle();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = scene;
                api.sendReq(req);
            }
        }).start();
    }

    /**
     * Posts the delete request for a reported forward. The response is only logged, and sendId is
     * not cleared here.
     */
    private static void deleteArticle(String article_id, String send_id) {
        final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("article_id", article_id);
            params.put("send_id", send_id);
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=delSend", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "删除转发文章" + jsonObj.toString());
                        if(jsonObj != null){
                            if(jsonObj.getString("code").equals("200")){

                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }
                @Override
                public void onFailure(Throwable error, JSONObject jsonObj) {
                    super.onFailure(error, jsonObj);
                }
                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
        }
    }
}
