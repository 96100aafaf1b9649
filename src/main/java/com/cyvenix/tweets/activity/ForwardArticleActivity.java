/*
 * Shows an article preview page in a WebView and lets the user share it to WeChat, then reports
 * the forward to the server. loadContentView reads the article id, description, title, thumbnail
 * URL, noSend flag and user id from the launching Intent and builds a default share link. initData
 * loads the preview page with a JavaScript bridge, through which the page can replace the share
 * fields and open the share popup. A share button runs share on a background thread and sets the
 * static isStayWeChat flag; when the activity becomes visible again, onStart posts to the static
 * handler, which calls sendArticle unless noSend is "yes".
 */
package com.cyvenix.tweets.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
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
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.PhoneUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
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

import java.util.ArrayList;

/**
 * 文章详情
 */

public class ForwardArticleActivity extends BaseActivity{
    WebView webView ;
    TextView tvShare;
    LinearLayout llCollection;
    ImageView imgCollection;
    /**
     * Static so the static handler and the static sendArticle can read them; each loadContentView
     * overwrites them, so the most recently created instance's values are the ones reported.
     */
    static String article_id;
    static String remark;
    /**
     * Only the exact value "yes" suppresses the forward report; when the Intent has no such extra
     * this becomes null, and the report still goes out.
     */
    static String noSend = "";
    /**
     * Comes from the Intent, or from the stored USER_ID when the extra is absent; it is put into
     * both the loaded page URL and the default share link.
     */
    static String user_id = "";
    /**
     * Id returned by the collect request in addArticle; deleteArticle takes it as its first
     * argument.
     */
    String collect_id;
    String collect;//收藏状态 1为已收藏，0为取消收藏

    /**
     * Raw JSON string the page last passed to saveArticleDetail.
     */
    String htmlJson = "";
    /**
     * These four share fields start with the Intent values and the default link; saveArticleDetail
     * overwrites all of them from the page's JSON before the popup opens.
     */
    String title = "";
    String des = "";
    String shareUrl = "";
    String thumbImgUrl = "";

    /**
     * Only message what == 1 is acted on; onStart posts it after a share, and it reports the
     * forward for the static article_id unless noSend is "yes".
     */
    public static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1 && !"yes".equals(noSend)) {
                sendArticle("r_user_article", article_id);
            }
        }
    };

    /**
     * Callbacks that hand a picked image back to the WebView; onActivityResult answers each with a
     * Uri or null and then clears it, so it is answered at most once.
     */
    ValueCallback<Uri> mUploadMessage;//<5.0 获取图片值
    ValueCallback<Uri[]> mUploadMessages;//>5.0
    WebChromeClient.FileChooserParams mfileChooserParams;


    @Override
    protected void loadContentView() {
        // Reset because the flag is static; a value left by another instance would otherwise
        // trigger a forward report on this activity's first onStart.
        isStayWeChat = false;
        mContext = this;
        setContentView(R.layout.activity_webview);
        article_id = getIntent().getStringExtra("article_id");
        des = getIntent().getStringExtra("remark");
        title = getIntent().getStringExtra("title");
        thumbImgUrl = getIntent().getStringExtra("thumbImgUrl");
        noSend = getIntent().getStringExtra("noSend");
        if(getIntent().getStringExtra("user_id") == null){
            // Concatenating with "" turns whatever getParam returns into a String; with no stored
            // id the default "" makes it empty.
            user_id =  "" + shareUtils.getParam("USER_ID","");
        }else{
            user_id = getIntent().getStringExtra("user_id");
        }

        // Same page as the one loaded in initData, minus the app=1 parameter; it is used only if
        // the page never calls saveArticleDetail.
        shareUrl = "https://app-server.example/recommend/tweets_assistant/preview.html?user_id="+user_id +"&article_id="+article_id;
    }

    @Override
    protected void initView() {
        // The API is created and registered before share can call sendReq on it.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        // The right-hand title bar text is the tv_right view that onClick uses to open the share
        // popup.
        initTitlebar("文章详情",R.mipmap.go_back,0,"发布");
        webView = (WebView)findViewById(R.id.webview);
        tvShare = (TextView)findViewById(R.id.tv_share);
        llCollection = (LinearLayout)findViewById(R.id.ll_collection);
        imgCollection = (ImageView)findViewById(R.id.img_collection);
        llCollection.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Network images stay blocked until onPageFinished lifts the block, so the page text can
        // render before its images load.
        webSettings.setBlockNetworkImage(true);
        // Page scripts reach the ArticleDetailInterface methods under the name articleDetail.
        webView.addJavascriptInterface(new ArticleDetailInterface(),"articleDetail");
        webView.loadUrl("https://app-server.example/recommend/tweets_assistant/preview.html?user_id="+user_id+"&article_id="+article_id+"&app=1");
        Log.i("mylog","https://app-server.example/recommend/tweets_assistant/preview.html?user_id="+user_id+"&article_id="+article_id+"&app=1");

        webView.setWebViewClient(new WebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The bridge is attached only while navigating within the app server's host; for
                // any other host, or a URL with no host (getHost returns null, so the comparison
                // fails), it is removed before the load, so pages from other hosts cannot reach
                // saveArticleDetail, postMessage or login.
                if ("app-server.example".equalsIgnoreCase(Uri.parse(url).getHost())) {
                    view.addJavascriptInterface(new ArticleDetailInterface(), "articleDetail");
                } else {
                    view.removeJavascriptInterface("articleDetail");
                }
                view.loadUrl(url);//在当前的webview中跳转到新的url
                // Returning true tells the WebView the navigation is handled, since loadUrl above
                // has already started it.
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
                // Lifts the image block set in initData once the page has finished loading.
                webView.getSettings().setBlockNetworkImage(false);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                L.e("webview - onReceivedError");
            }
        });
    }

    @Override
    protected void setListener() {
        tvShare.setOnClickListener(this);
        llCollection.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // img_left closes the screen and tv_right opens the share popup; any other id falls
        // through to default and does nothing.
        switch (v.getId()){
            case R.id.img_left:
                finish();
                break;
            case R.id.tv_right:
                initPopupWindow();
                break;
            default:
                break;
        }
    }

    class ArticleDetailInterface{
        @JavascriptInterface
        public void saveArticleDetail(String msg){
            htmlJson = msg;
            // Gson maps the JSON keys title, des, url and thumb onto Param by field name; for
            // example {"title":"A","des":"B","url":"u","thumb":"t"} fills all four share fields,
            // while a missing key leaves its field null.
            Gson gson = new Gson();
            Param param = gson.fromJson(msg,Param.class);
            title = param.title;
            des = param.des;
            shareUrl = param.url;
            thumbImgUrl = param.thumb;

            // The popup must be created and shown on the UI thread, hence the post.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    initPopupWindow();
                }
            });
        }

        @JavascriptInterface
        public void postMessage(final String phone){
            Log.i("mylog",phone);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Dialing the number the page sent is handed to PhoneUtil, which runs on the
                    // UI thread.
                    PhoneUtil.call(ForwardArticleActivity.this,mContext,phone);
                }
            });

        }

        @JavascriptInterface
        public void login(){

            Intent intent = new Intent(ForwardArticleActivity.this, LoginActivity.class);
            // The login result returns through onActivityResult under the request code
            // Constant.REQ_LOGIN.
            startActivityForResult(intent, Constant.REQ_LOGIN);

        }
    }

    /**
     * Shape of the JSON that saveArticleDetail receives; field names must match the page's keys
     * for Gson to fill them.
     */
    class Param{
        String title;
        String des;
        String url;
        String thumb;
    }

    /**
     * Set by both share buttons in the popup and consumed by onStart, which is how returning from
     * WeChat triggers the forward report.
     */
    public static boolean isStayWeChat = false;// 是否停留微信
    @Override
    protected void onStart() {
        super.onStart();
        if (isStayWeChat) {
            // Cleared before posting so each share leads to at most one report, even if onStart
            // runs again later.
            isStayWeChat = false;
            Message message = new Message();
            message.what = 1;
            handler.sendMessage(message);
        }
    }

    /**
     * 添加收藏
     */
    private void addArticle(String article_id, final String table_name) {
        // Posts the article id, table name and stored user id; on code "200" the returned data
        // becomes collect_id and the heart turns pink, otherwise the server's msg is shown as a
        // toast.
        Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("article_id",article_id);
            params.put("table_name",table_name);
            params.put("user_id", "" + shareUtils.getParam("USER_ID",""));
            HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=collectArticle", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "添加收藏文章" + jsonObj.toString());
                        if (null != jsonObj && jsonObj.getString("code").equals("200")) {
                             collect_id = jsonObj.getString("data");
                            collect = "1";
                            imgCollection.setImageResource(R.mipmap.icon_xin_pink);
                        } else {
                            ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj) {
                    super.onFailure(throwable, jsonObj);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish runs after success or failure, so the collection row is re-enabled
                    // whatever the outcome.
                    llCollection.setEnabled(true);
                    llCollection.setFocusable(true);
                    llCollection.setFocusableInTouchMode(true);

                }
            });
        } catch (Exception e) {
        }
    }
    /**
     * 删除收藏
     */
    private void deleteArticle(String collect_id,String article_id) {
        // Posts the collect id, article id and stored user id; on code "200" the state becomes "0"
        // and the heart turns gray, otherwise the server's msg is shown.
        Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("collect_id", collect_id);
            params.put("article_id", article_id);
            params.put("user_id", "" + shareUtils.getParam("USER_ID",""));
            HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=delCollect", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "删除收藏文章" + jsonObj.toString());
                        if (null != jsonObj && jsonObj.getString("code").equals("200")) {
                            collect = "0";
                            imgCollection.setImageResource(R.mipmap.icon_xin_gray);
                        } else {
                            ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj) {
                    super.onFailure(throwable, jsonObj);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // As in addArticle, the row is re-enabled after any outcome.
                    llCollection.setEnabled(true);
                    llCollection.setFocusable(true);
                    llCollection.setFocusableInTouchMode(true);

                }
            });
        } catch (Exception e) {
        }
    }

    /**
     * 转发文章
     */
    private static void sendArticle(String table_name,String article_id) {
        // Static so the static handler can call it; it sends an empty article_id, puts the id in
        // new_id, fixes status at "1" and adds the stored user id, and the response is only
        // logged.
        Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("table_name",table_name);
            params.put("article_id","");
            params.put("new_id",article_id);
            params.put("status","1");
            params.put("user_id", "" + shareUtils.getParam("USER_ID",""));
            HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=sendArticle", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "转发文章" + jsonObj.toString());
                        if (null != jsonObj ) {
                            if(jsonObj.getString("code").equals("200")){
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, jsonObj);
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj) {
                    super.onFailure(throwable, jsonObj);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        } catch (Exception e) {
        }
    }
    /**获得打开网页的图片**/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK answers both pending image callbacks with null and
        // clears them, so the WebView's chooser is not left waiting.
        if (resultCode != RESULT_OK) {
            if (mUploadMessage != null) {
                mUploadMessage.onReceiveValue(null);
                mUploadMessage = null;
            }

            if (mUploadMessages != null) {
                mUploadMessages.onReceiveValue(null);
                mUploadMessages = null;
            }
            return;
        }
        // Codes 0 and 1 open a gallery chooser and re-enter here as 2 and 3; for example a
        // successful code 1 opens the chooser under code 3, and the picked image's Uri then goes
        // to mUploadMessage.
        if (requestCode == 0) {
            //调用android的图库
            Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
            intentImage.addCategory(Intent.CATEGORY_OPENABLE);
            intentImage.putExtra("return-data", true);
            intentImage.setType("image/*");
            // setDataAndType sets the external images URI and the image type together, replacing
            // what setType alone had set.
            intentImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intentImage, "选择相册"), 2);

        } else if (requestCode == 1) {
            //调用android的图库
            Intent intentImage = new Intent(Intent.ACTION_GET_CONTENT);
            intentImage.addCategory(Intent.CATEGORY_OPENABLE);
            intentImage.putExtra("return-data", true);
            intentImage.setType("image/*");
            intentImage.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
            startActivityForResult(Intent.createChooser(intentImage, "选择相册"), 3);

        } else if (requestCode == 3) {
            // Only the single-Uri callback is answered on this path; a null Intent answers it with
            // null.
            if (mUploadMessage != null) {
                if (data == null) {
                    mUploadMessage.onReceiveValue(null);
                    mUploadMessage = null;
                } else {
                    Uri uri = null;
                    if (data != null && resultCode == RESULT_OK)
                        uri = data.getData();
                    mUploadMessage.onReceiveValue(uri);
                    mUploadMessage = null;
                }
            }

        } else if (requestCode == 2) {
            if (mUploadMessages != null) {
                if (data != null) {
                    ArrayList<String> imagePath = data.getStringArrayListExtra("data");
                    Uri uri = data.getData();
                    // The single picked Uri is wrapped in a one-element array for the newer
                    // callback; if the Intent has no data the array holds one null.
                    mUploadMessages.onReceiveValue(new Uri[]{uri});
                    mUploadMessages = null;
                } else {
                    mUploadMessages.onReceiveValue(null);
                }
            }
        }
    }

    // 构造一个唯一的事务ID
    private String buildTransaction(final String type) {
        // Produces type followed by the current millisecond count, for example "webpage" plus the
        // clock value; a null type gives just the milliseconds.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    private PopupWindow popupWindow;

    protected void initPopupWindow() {
        View popupWindowView = getLayoutInflater().inflate(R.layout.pop_share, null);
        popupWindowView.setAlpha(1);
        //设置SelectPicPopupWindow的View
        if (null == popupWindow) {
            // Created on the first call only; later calls reuse the same window, along with its
            // animation and touch settings.
            popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            //设置SelectPicPopupWindow弹出窗体动画效果
            popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

        }
        // Shown at the bottom of the screen, centered horizontally, with no offset.
        popupWindow.showAtLocation(this.getLayoutInflater().inflate(R.layout.activity_webview, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        View view = popupWindowView.findViewById(R.id.dismiss_view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        LinearLayout llWechat = (LinearLayout) popupWindowView.findViewById(R.id.ll_wechat);
        LinearLayout llWechatCircle = (LinearLayout) popupWindowView.findViewById(R.id.ll_wechat_circle);
        TextView cancel = (TextView) popupWindowView.findViewById(R.id.cancel);
        // Scene 0 is a chat share and scene 1 is a Moments share; both buttons also set
        // isStayWeChat and WXEntryActivity.isSend before dismissing the popup.
        llWechat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //微信
                share(0);
                isStayWeChat = true;
                WXEntryActivity.isSend = true;
                popupWindow.dismiss();
            }
        });
        llWechatCircle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //朋友圈
                share(1);
                WXEntryActivity.isSend = true;
                isStayWeChat = true;
                popupWindow.dismiss();

            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }


    IWXAPI api;

    /**
     * Runs on a new thread because the thumbnail bitmap is fetched from thumbImgUrl before the
     * request can be built.
     */
    void share(final int scene){
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = shareUrl;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = title.trim();
                msg.description = des;
                Bitmap thumb = ImageUntil.getBitmap(thumbImgUrl);
                // With no thumbnail a toast is shown on the UI thread, but the request is still
                // sent without thumbData.
                if (null==thumb) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(mContext,"图片不能为空",Toast.LENGTH_SHORT).show();
                        }
                    });
                } else{
                    // The thumbnail is scaled to 140 by 140 pixels and converted to bytes, then
                    // the scaled bitmap is recycled since only the bytes are kept.
                    thumb = Bitmap.createScaledBitmap(thumb, 140, 140, true);
                    msg.thumbData = ImageUntil.bmpToByteArray(thumb, true);
                    thumb.recycle();
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                req.scene = scene;
                // Hands the request to the WeChat app; the scene chooses between chat and Moments.
                api.sendReq(req);

            }
        };
        new Thread(runnable).start();
    }
}
