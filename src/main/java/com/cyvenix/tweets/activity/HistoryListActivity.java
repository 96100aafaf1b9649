/*
 * Shows the user's reading history as a paged pull-to-refresh list and opens a tapped entry in
 * ArticleActivity. onStart and pull-down request page 1, which replaces the list and creates a new
 * adapter; pull-up increments pages and appends the next page to the same list. The no-data image
 * is an instance field, and the screen has no delete path.
 */
package com.cyvenix.tweets.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.HistoryAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class HistoryListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Static and set in loadContentView, so it refers to the most recently created instance.
     */
    static Context mContext;
    LinearLayout llAddView;
    static PullToRefreshListView pullToRefreshListView;
    ImageView imgNoData;
    /**
     * Page number sent to the server. The response callback reads it when the reply arrives, so a
     * later pull changes what that callback sees.
     */
    int pages = 1;
    static HistoryAdapter historyAdapter;
    static ArrayList<Article> articleList;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_template_list);
    }

    @Override
    protected void initView() {
        initTitlebar("历史浏览", R.mipmap.go_back, 0, "");
        imgNoData = (ImageView) findViewById(R.id.img_no_data);
        llAddView = (LinearLayout) findViewById(R.id.ll_addview);

        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listlview);
        // BOTH lets the list both reload from the top and load further pages, through the two
        // OnRefreshListener2 methods below.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // Returning to the screen always restarts at page 1, replacing any appended pages.
        pages = 1;
        getData();
    }

    @Override
    protected void setListener() {
        //listview的点击事件
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, ArticleActivity.class);
                // Row positions are one past the list index, so position 1 reads element 0.
                intent.putExtra("article_id", articleList.get(position - 1).article_id);
                intent.putExtra("table_name", articleList.get(position - 1).table_name);
                intent.putExtra("collect", articleList.get(position - 1).collect);
                intent.putExtra("collect_id", articleList.get(position - 1).collect_id);
                intent.putExtra("url", articleList.get(position - 1).url);
                // This screen passes the literal no for isAddUrl with every entry it opens.
                intent.putExtra("isAddUrl", "no");
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
        }
    }

    private void getData() {
        Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("pages", pages + "");
            // user_id comes from the stored USER_ID parameter, with an empty default, sent as a
            // string.
            params.put("user_id", shareUtils.getParam("USER_ID", "") + "");
            HttpUtil.post("https://app.example/recommend/api/actions/user.php?a=getReadList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        Log.i("mylog", "获取历史浏览文章" + response.toString());
                        if (response != null) {
                            if (response.getString("code").equals("200")) {

                                java.lang.reflect.Type type = new TypeToken<ArrayList<Article>>() {
                                }.getType();
                                // Gson reads the data field as a JSON array of Article; on page 1
                                // a null result leaves articleList null.
                                ArrayList<Article> pageArticles = gson.fromJson(response.optString("data").toString(), type);
                                // Page 1 swaps in the new list and a new adapter; later pages
                                // append and refresh the existing adapter. For example, after
                                // onStart and one pull-up, pages is 2 and the list holds two
                                // pages.
                                if (pages == 1) {
                                    articleList = pageArticles;
                                    historyAdapter = new HistoryAdapter(mContext, articleList);
                                    pullToRefreshListView.setAdapter(historyAdapter);
                                } else {
                                    articleList.addAll(pageArticles);
                                    historyAdapter.refresh(articleList);
                                }

                                if (articleList == null) {
                                    imgNoData.setVisibility(View.VISIBLE);
                                } else {
                                    if (articleList.size() == 0) {
                                        imgNoData.setVisibility(View.VISIBLE);
                                    } else {
                                        imgNoData.setVisibility(View.GONE);
                                    }
                                }
                            } else {
                                // On a non-200 code the current list is kept. The image shows when
                                // that list is null or empty, then the server's msg is toasted.
                                if (articleList == null || articleList.size() == 0) {
                                    imgNoData.setVisibility(View.VISIBLE);
                                } else {
                                    imgNoData.setVisibility(View.GONE);
                                }
                                ToastUtil.ToastMsgShort(mContext, response.getString("msg"));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    super.onSuccess(statusCode, response);
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject errorResponse) {
                    super.onFailure(throwable, errorResponse);
                }

                @Override
                public void onFinish() {
                    // Called after success or failure, so the pull indicator stops either way.
                    pullToRefreshListView.onRefreshComplete();
                    super.onFinish();
                }
            });
        } catch (Exception e) {
        }


    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Back to page 1 so getData replaces the list instead of appending.
        pages = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Next page; with pages above 1, getData appends the results.
        pages++;
        getData();
    }
}
