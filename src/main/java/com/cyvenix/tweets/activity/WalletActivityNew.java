/*
 * Shows a wallet screen made of a pull-to-refresh list. The list's headers are a WebView page and
 * a two-tab bar, and a second copy of the tab bar outside the list appears once those headers
 * scroll away. Selecting a tab on either bar mirrors the choice to the other bar and sets the
 * shared isleft flag. It then redisplays rows already held or calls getData. getData posts a paged
 * request to one of two server actions chosen by isleft, then replaces or appends to moneyList or
 * recommendList, while the page's script calls back through MyWalletInterface.
 */
package com.cyvenix.tweets.activity;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.support.design.widget.TabLayout;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.WalletDetailAndRecommendAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.info.GetMoneyInfos;
import com.cyvenix.tweets.info.GetRecommendInfos;
import com.cyvenix.tweets.info.MoneyInfo;
import com.cyvenix.tweets.info.RecommendInfo;
import com.cyvenix.tweets.listener.CopyArticleListener;
import com.cyvenix.tweets.util.DialogUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.utils.L;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

public class WalletActivityNew extends BaseActivity implements View.OnClickListener {

  /**
   * Header page, reloaded by every getData call, including paging and tab switches.
   */
  WebView webView;
  TabLayout tabLayout;
  /**
   * Copy of the tab bar taken from the activity layout rather than from a list header, so it stays
   * in place while the list scrolls.
   */
  TabLayout tabLayoutCover;

  private View headerview1;
  private View headerview2;
  /**
   * Holder for the cover tab bar; the scroll listener shows it only while both list headers are
   * scrolled off.
   */
  private View headerview_in;
  private PullToRefreshListView pullToRefreshListView;
  WalletDetailAndRecommendAdapter walletDRAdapter;

  /**
   * Static context set in loadContentView and used for the adapter, dialogs and toasts.
   */
  static Context mContext;

  /**
   * Static helper; both request methods read USER_ID through it for the request body.
   */
  protected static SharePreferenceUtil shareUtils = null;

  private View view = null;
  /**
   * True while the first tab is selected. It picks the server action, the page counter, the list
   * that is filled and the adapter mode. Because it is static, loadContentView resets it so each
   * new screen starts on the first tab.
   */
  static boolean isleft = true;
  public static ArrayList<Article> lArticles = new ArrayList<Article>();
  public static ArrayList<Article> rArticles = new ArrayList<Article>();
  /**
   * Rows for the first tab; page 1 replaces this reference and later pages append to it.
   */
  ArrayList<MoneyInfo> moneyList = new ArrayList<MoneyInfo>();
  ArrayList<RecommendInfo> recommendList = new ArrayList<RecommendInfo>();
  private ArrayList<String> data;
  /**
   * One-based page numbers, one per tab, reset to 1 on pull-down refresh and in onStart.
   */
  int lPages = 1;
  int rPages = 1;

  @Override
  protected void loadContentView() {
    setContentView(R.layout.activity_data);
    mContext = this;
    isleft = true;
  }

  @Override
  protected void initView() {
    initTitlebar("推荐收益", R.mipmap.go_back, R.mipmap.icon_jiaocheng, "");

    data = new ArrayList<String>();
    headerview_in = findViewById(R.id.listview_wallet_headerview2);
    pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.listview);

    headerview1 = View.inflate(mContext, R.layout.listview_wallet_headerview_web, null);
    webView = (WebView) headerview1.findViewById(R.id.webview);

    WebSettings webSettings = webView.getSettings();
    webSettings.setJavaScriptEnabled(true); //支持执行Javascript
    // Network images stay blocked until onPageFinished clears this flag, so images load only after
    // the main document finishes.
    webSettings.setBlockNetworkImage(true);

    //设置Web视图
    webView.addJavascriptInterface(new MyWalletInterface(), "myWalletInterface");
    webView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Loads every link inside this same WebView and returns true so the system does not hand
        // the URL to another app.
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
        webView.getSettings().setBlockNetworkImage(false);
      }

      @Override
      public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);

        L.e("webview - onReceivedError");
      }
    });

    headerview2 = View.inflate(mContext, R.layout.listview_wallet_headerview, null);
    tabLayout = (TabLayout) headerview2.findViewById(R.id.tab_layout);
    tabLayout.addTab(tabLayout.newTab().setText("奖励明细"));
    tabLayout.addTab(tabLayout.newTab().setText("我的推荐"));
    tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

    // Posting defers the margin change until the tab bar's message queue runs, after initView has
    // returned.
    tabLayout.post(new Runnable() {
      @Override
      public void run() {
        // Sets 50 dip margins on both sides of every tab; the same values are used for the cover
        // bar.
        setIndicator(tabLayout, 50, 50);
      }
    });

    tabLayoutCover = (TabLayout) findViewById(R.id.tab_layout);
    tabLayoutCover.addTab(tabLayoutCover.newTab().setText("奖励明细"));
    tabLayoutCover.addTab(tabLayoutCover.newTab().setText("我的推荐"));
    tabLayoutCover.setTabGravity(TabLayout.GRAVITY_FILL);

    tabLayoutCover.post(new Runnable() {
      @Override
      public void run() {
        setIndicator(tabLayoutCover, 50, 50);
      }
    });

    // Selecting the same position on the other bar calls that bar's listener, which selects back
    // on this one. TabLayout reports an already-selected tab as reselected, and onTabReselected is
    // empty here, so the mirroring stops after one round.
    tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        tabLayoutCover.getTabAt(tab.getPosition()).select();
        if (tab.getPosition() == 0) {
          isleft = true;
          // If this tab already holds rows, they are shown from memory; otherwise getData requests
          // the current page for this tab.
          if (moneyList != null && moneyList.size() > 0) {
            walletDRAdapter.refresh(moneyList, recommendList, isleft);
          } else {
            getData();
          }
        } else {
          isleft = false;
          if (recommendList != null && recommendList.size() > 0) {
            walletDRAdapter.refresh(moneyList, recommendList, isleft);
          } else {
            getData();
          }
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    tabLayoutCover.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
      @Override
      public void onTabSelected(TabLayout.Tab tab) {
        // Mirror of the first listener with the roles of the two bars swapped; any change to the
        // branch logic must be made in both.
        tabLayout.getTabAt(tab.getPosition()).select();
        if (tab.getPosition() == 0) {
          isleft = true;
          if (moneyList != null && moneyList.size() > 0) {
            walletDRAdapter.refresh(moneyList, recommendList, isleft);
          } else {
            getData();
          }
        } else {
          isleft = false;
          if (recommendList != null && recommendList.size() > 0) {
            walletDRAdapter.refresh(moneyList, recommendList, isleft);
          } else {
            getData();
          }
        }
      }

      @Override
      public void onTabUnselected(TabLayout.Tab tab) {

      }

      @Override
      public void onTabReselected(TabLayout.Tab tab) {

      }
    });

    ListView listView = pullToRefreshListView.getRefreshableView();
    // The web header and then the tab header take list positions 0 and 1, and the scroll check
    // below relies on that order.
    listView.addHeaderView(headerview1);
    listView.addHeaderView(headerview2);

    pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
      @Override
      public void onScrollStateChanged(AbsListView absListView, int i) {

      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // For example, at firstVisibleItem 1 the tab header is still at least partly on screen, so
        // the cover stays GONE; at 2 both headers are gone and the cover takes over.
        headerview_in.setVisibility((firstVisibleItem >= 2 ? View.VISIBLE : View.GONE));
      }
    });

    pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
      @Override
      public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting both counters makes the next response replace the lists instead of appending
        // to them.
        lPages = 1;
        rPages = 1;
        getData();
      }
    });

    pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
      @Override
      public void onLastItemVisible() {
        // Only the counter of the visible tab moves forward; getData then asks for that page and
        // appends its rows.
        if (isleft)
          lPages++;
        else
          rPages++;
        getData();
      }
    });
    pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override
      public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
      }
    });

    // Initial load: getData fills the selected tab, and getRecommendData fetches the second tab's
    // rows ahead of time.
    getData();
    getRecommendData();
  }

  @Override
  protected void initData() {

  }

  @Override
  protected void setListener() {

  }

  @Override
  public void onClick(View view) {
    // Title bar buttons: the left one closes the screen and the right one shows the explanation
    // dialog.
    switch (view.getId()) {
      case R.id.img_left:
        finish();
        break;
      case R.id.img_right:
        DialogUtil.showExplain(mContext);
        break;
    }
  }

  /**
   * Reads TabLayout's private field mTabStrip by reflection to get the row that holds the tab
   * views. It converts the dip values to pixels with the system display metrics, then gives each
   * tab zero padding, an equal share of the width and the given side margins. At density 2.0, for
   * example, 50 dip becomes 100 px on each side.
   */
  public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
    Class<?> tabLayoutClass = tabs.getClass();
    Field tabStrip = null;
    try {
      tabStrip = tabLayoutClass.getDeclaredField("mTabStrip");
    } catch (NoSuchFieldException e) {
      e.printStackTrace();
    }

    tabStrip.setAccessible(true);
    LinearLayout llTab = null;
    try {
      llTab = (LinearLayout) tabStrip.get(tabs);
    } catch (IllegalAccessException e) {
      e.printStackTrace();
    }

    // The cast truncates, so a fractional pixel result such as 112.5 becomes 112.
    int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
    int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

    for (int i = 0; i < llTab.getChildCount(); i++) {
      View child = llTab.getChildAt(i);
      child.setPadding(0, 0, 0, 0);
      // Width 0 with weight 1 splits the row equally among the tabs after the margins are taken
      // out.
      LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
      params.leftMargin = left;
      params.rightMargin = right;
      child.setLayoutParams(params);
      child.invalidate();
    }
  }

  @Override
  public void onStart() {
    super.onStart();
    // Runs on every start, including the first one after initView, so coming back to the screen
    // reloads page 1 of both lists.
    lPages = 1;
    rPages = 1;
    getData();
    getRecommendData();
  }

  private void getData() {
    // The user id is appended as a query parameter so the header page can show this user's data.
    webView.loadUrl("https://app.example/recommend/tweets_assistant/recom1.html?user_id="+SharePreferenceUtil.getParam("USER_ID",""));

    Gson gson = new Gson();

    // The adapter is created on the first call and refreshed on later ones, before the request is
    // sent, so the list shows the rows already held for the selected tab.
    if (walletDRAdapter == null) {
      walletDRAdapter = new WalletDetailAndRecommendAdapter(mContext, moneyList, recommendList, isleft);
      pullToRefreshListView.setAdapter(walletDRAdapter);
    } else {
      walletDRAdapter.refresh(moneyList, recommendList, isleft);
    }

    try {
      RequestParams params = new RequestParams();
      params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
      // Sends the counter of the selected tab as a decimal string.
      params.put("pages", isleft ? "" + lPages : "" + rPages);

      String url = "";
      if (isleft) {
        url = "/recommend/api/actions/user.php?a=getOverLog";
      } else {
        url = "/recommend/api/actions/user.php?a=getRecommendList";
      }
      HttpUtil.post("https://app.example" + url, params, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject jsonObj) {
          try {
            Log.i("mylog", jsonObj.toString());
            // The server signals success with the string code "200"; any other code has its msg
            // shown as a short toast.
            if (jsonObj != null && jsonObj.getString("code").equals("200")) {      //成功
              if (isleft) {
                GetMoneyInfos list = gson.fromJson(jsonObj.optString("data").toString(), GetMoneyInfos.class);
                // For example, with lPages at 3, the third page's rows are appended after the rows
                // already held; with lPages at 1, the parsed list replaces the old one outright.
                if (lPages == 1)
                  moneyList = list.list;
                else
                  moneyList.addAll(list.list);
                if (walletDRAdapter == null) {
                  walletDRAdapter = new WalletDetailAndRecommendAdapter(mContext, moneyList, recommendList, isleft);
                  pullToRefreshListView.setAdapter(walletDRAdapter);
                } else {
                  walletDRAdapter.refresh(moneyList, recommendList, isleft);
                }
              } else {
                GetRecommendInfos list = gson.fromJson(jsonObj.optString("data").toString(), GetRecommendInfos.class);
                if (rPages == 1)
                  recommendList = list.list;
                else
                  recommendList.addAll(list.list);
                if (walletDRAdapter == null) {
                  walletDRAdapter = new WalletDetailAndRecommendAdapter(mContext, moneyList, recommendList, isleft);
                  pullToRefreshListView.setAdapter(walletDRAdapter);
                } else {
                  walletDRAdapter.refresh(moneyList, recommendList, isleft);
                }
              }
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
          // Stops the pull-to-refresh indicator after both success and failure.
          pullToRefreshListView.onRefreshComplete();
        }
      });
    } catch (Exception ew) {

    }

  }

  /**
   * Always calls the recommend-list action and replaces recommendList without refreshing the
   * adapter. The rows appear the next time refresh is passed the list, for example when the second
   * tab is selected. The pages value follows whichever counter isleft selects at call time.
   */
  private void getRecommendData() {

    Gson gson = new Gson();

    try {
      RequestParams params = new RequestParams();
      params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
      params.put("pages", isleft ? "" + lPages : "" + rPages);

      String url = "/recommend/api/actions/user.php?a=getRecommendList";
      HttpUtil.post("https://app.example" + url, params, new JsonHttpResponseHandler() {
        @Override
        public void onSuccess(int statusCode, JSONObject jsonObj) {
          try {
            Log.i("mylog", jsonObj.toString());
            if (jsonObj != null && jsonObj.getString("code").equals("200")) {      //成功
                GetRecommendInfos list = gson.fromJson(jsonObj.optString("data").toString(), GetRecommendInfos.class);

                // Replaces the reference, so rows appended by earlier paging on the second tab are
                // dropped.
                recommendList = list.list;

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
          // Ends the refresh indicator as well, so either request finishing can stop it.
          pullToRefreshListView.onRefreshComplete();
        }
      });
    } catch (Exception ew) {

    }

  }

  /**
   * Methods marked JavascriptInterface are called by WebView on a background thread, so each one
   * hands its UI work to runOnUiThread.
   */
  class MyWalletInterface {
    @JavascriptInterface
    public void extract(final String msg) {
      Gson mGson = new Gson();
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Shows the page's message in a dialog; on confirm, the page's own withdraw() function
          // is run through a javascript: URL on the same WebView.
          DialogUtil.showExtract(mContext, msg, new CopyArticleListener() {
            @Override
            public void confirm() {
              //调用提现接口~~~
              webView.loadUrl("javascript:withdraw()");
            }

            @Override
            public void onDismiss() {
            }
          });
        }
      });
    }

    @JavascriptInterface
    public void showToast(final String msg) {
      Gson mGson = new Gson();
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          // Shows the text passed from page script as a short toast.
          ToastUtil.ToastMsgShort(mContext, msg);
        }
      });
    }
  }
}
