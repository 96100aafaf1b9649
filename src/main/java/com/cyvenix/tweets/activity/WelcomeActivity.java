/*
 * Splash screen that runs a three-second countdown with a skip label, shows a start advertisement
 * image fetched from the server, and then opens HomePageActivity. onCreate wires the views, calls
 * getData for the ad image and its link, calls setLog when a USER_ID is stored, and starts
 * loadWelcome. loadWelcome drives the countdown from Timer threads by sending messages to handler,
 * which updates the label on the main thread. The skip label, the ad image and the back key clear
 * isFinish, so the timer does not open HomePageActivity a second time. Tapping the ad image swaps
 * it for a WebView showing the fetched link.
 */
package com.cyvenix.tweets.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.appindexing.AppIndex;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.StartInfo;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 启动界面
 */
public class WelcomeActivity extends BaseActivity {

    ImageView imgStartbg;
    RelativeLayout llStartbg, rlWebview;
    LinearLayout llNumber;
    WebView webView;
    ImageView imgLeft;
    TextView tvNumber;
    /**
     * Default link; getData replaces it when the server answers with code "200", and the ad image
     * click loads whichever value is current.
     */
    String url = "https://www.baidu.com/";
    private GoogleApiClient client;
    /**
     * Read by the final timer task; the skip label, the ad image click and the back key set it to
     * false, so the timer's own navigation is cancelled.
     */
    boolean isFinish = true;
    /**
     * Countdown value; handler shows it and then decrements it, so the label reads 3, 2, 1 and
     * finally 0.
     */
    int number = 3;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_startlogin);
        setEnableGesture(false);
        mContext = this;
        llStartbg = (RelativeLayout) findViewById(R.id.ll_start_bg);
        llNumber = (LinearLayout) findViewById(R.id.ll_number);
        // Hidden until the first handler message drops number to 2.
        llNumber.setVisibility(View.GONE);
        rlWebview = (RelativeLayout) findViewById(R.id.rl_webview);
        imgLeft = (ImageView) findViewById(R.id.img_left);
        imgStartbg = (ImageView) findViewById(R.id.img_start_bg);
        webView = (WebView) findViewById(R.id.webview);
        tvNumber = (TextView) findViewById(R.id.ntv_number);
        // Stays hidden until loadWelcome shows it one second after start.
        imgStartbg.setVisibility(View.GONE);
        tvNumber.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears isFinish before leaving, so the pending timer task does not start
                // HomePageActivity again.
                isFinish = false;
                Intent it = new Intent(WelcomeActivity.this, HomePageActivity.class);
                startActivity(it);
                finish();
            }
        });
        imgLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent it = new Intent(WelcomeActivity.this, HomePageActivity.class);
                startActivity(it);
                finish();
            }
        });
        imgStartbg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Showing the ad cancels the timed navigation; the user leaves through imgLeft or
                // the back key instead.
                isFinish = false;
                llNumber.setVisibility(View.GONE);
                rlWebview.setVisibility(View.VISIBLE);
                imgStartbg.setVisibility(View.GONE);
                webView.loadUrl(url);
                WebSettings settings = webView.getSettings();
                settings.setJavaScriptEnabled(true);
                // LOAD_NO_CACHE makes the ad page come from the network on each visit.
                settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                settings.setSupportZoom(true);
                settings.setBuiltInZoomControls(true);
                webView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Keeps links the ad page opens inside this WebView.
                        view.loadUrl(url);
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
        });
        // Must be created before getData and setLog, which both read USER_ID through it.
        shareUtils = new SharePreferenceUtil(this);
        sp = getSharedPreferences("welcomeState",
                android.content.Context.MODE_PRIVATE);
        // Reads the "flag" entry of the "welcomeState" preferences, defaulting to true when it has
        // never been written.
        flag = sp.getBoolean("flag", true);
        getData();
        // The "" + prefix turns the stored value into a string; setLog runs only when that string
        // is not empty.
        if (!("" + shareUtils.getParam("USER_ID", "")).equals("")) {
            setLog();
        }
        loadWelcome();
        client = new GoogleApiClient.Builder(this).addApi(AppIndex.API).build();
    }

    @Override
    protected void loadContentView() {
        // Only clears showDialog; the layout and all views are set up directly in onCreate.
        showDialog = false;

    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {

    }

    private ViewPager viewPager;
    private ArrayList<View> views;
    private ImageView[] points;
    private int currentIndex;

    private ArrayList<String> mList = new ArrayList<String>();
    /**
     * Its length of 4 bounds the positions accepted by setCurView and setCurDot to 0 through 3.
     */
    private int[] pics = new int[4];
    private SharedPreferences sp;
    private boolean flag;
    private Context mContext;


    private SharedPreferences.Editor mEditor;


    /**
     * Created when the activity is constructed on the main thread, so handleMessage runs there and
     * may touch views even when messages come from Timer threads.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The post-decrement shows the old value: with number 3 the label reads "3 | 跳过" and
            // number becomes 2.
            tvNumber.setText((number--) + " | 跳过");
            if (number == 2) {
                llNumber.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Timeline: at 0 s the label shows 3; at 1 s it shows 2 and the ad image appears; at 2 s it
     * shows 1; at 3 s, if isFinish is still true, it shows 0 and HomePageActivity opens. Each
     * delay uses a new Timer, and each one runs off the main thread.
     */
    private void loadWelcome() {
        try {
            handler.sendMessage(new Message());
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.sendMessage(new Message());
                    new Timer().schedule(new TimerTask() {
                        @Override
                        public void run() {
                            handler.sendMessage(new Message());
                        }
                    }, 1000);
                    // The timer thread may not change view visibility, so the ad image is shown on
                    // the UI thread, and the last two-second delay is scheduled from there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            imgStartbg.setVisibility(View.VISIBLE);
                            new Timer().schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    // Checked only when the task fires, so any user action in the
                                    // preceding three seconds that cleared the flag cancels this
                                    // navigation.
                                    if (isFinish) {
                                        handler.sendMessage(new Message());
                                        Intent it = new Intent(WelcomeActivity.this, HomePageActivity.class);
                                        startActivity(it);
                                        finish();
                                    }
                                }
                            }, 2000);
                        }
                    });
                }
            }, 1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Ignores positions outside 0 to pics.length - 1 before moving the pager.
     */
    private void setCurView(int position) {
        if (position < 0 || position >= pics.length) {
            return;
        }
        viewPager.setCurrentItem(position);
    }

    /**
     * Also returns when the position is already current; otherwise it disables the new dot,
     * re-enables the old one and records the new index.
     */
    private void setCurDot(int position) {
        if (position < 0 || position > pics.length - 1 || currentIndex == position) {
            return;
        }
        points[position].setEnabled(false);
        points[currentIndex].setEnabled(true);

        currentIndex = position;
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Posts to the start-advert endpoint; on success it stores the ad link in url and loads the
     * thumbnail into imgStartbg, which loadWelcome shows after one second.
     */
    private void getData() {
        Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            HttpUtil.post("https://app.example/recommend/api/actions/user.php?a=getStartAdver", params, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        Log.i("mylog", "获取首页启动图" + response.toString());
                        if (response != null) {
                            // The server's code is compared as the string "200"; any other code
                            // shows the server's msg text as a toast.
                            if (response.getString("code").equals("200")) {
                                StartInfo info = gson.fromJson(response.optString("data").toString(), StartInfo.class);
                                url = info.url;
                                // Appending the current time gives each launch a distinct image
                                // URL, so a copy stored under an earlier URL is not reused.
                                ImageUntil.loadStartImage(mContext, info.thumb + "?&time=" + System.currentTimeMillis(), imgStartbg);
                            } else {
                                ToastUtil.ToastMsgShort(mContext, response.getString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(Throwable e, JSONObject errorResponse) {
                    super.onFailure(e, errorResponse);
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
     * Reports the stored USER_ID to the setUserArticleLog endpoint; the reply is only logged.
     */
    private void setLog() {
        try {
            RequestParams params = new RequestParams();
            params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://app.example/recommend/api/actions/user.php?a=setUserArticleLog", params, new JsonHttpResponseHandler() {
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        Log.i("mylog", "setLog" + response.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }
            });
        } catch (Exception e) {

        }
    }

    /**
     * Back goes to HomePageActivity at once and clears isFinish so the countdown does not open it
     * again; other keys are left to the system.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isFinish = false;
            Intent it = new Intent(WelcomeActivity.this, HomePageActivity.class);
            startActivity(it);
            finish();
        }
        return false;
    }
}
