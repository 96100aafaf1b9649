/*
 * Implements a screen for one user's profile, taken from Intent extras, above a paginated list of
 * that user's forwarded articles from the userSendList action. onStart resets to page 1 and
 * reloads every time the screen becomes visible. A page-1 reply replaces the list and its adapter.
 * Later pages append to the same list and refresh the adapter. Tapping a row marks the article
 * read and opens ForwardArticleActivity with that article's details. The list, adapter, views and
 * context are static, so they are shared by all instances of the class.
 */
package com.cyvenix.tweets.activity;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.UserDetailAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.CircleImageView;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserDetails extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
    ImageView goBack;
    CircleImageView imgAvatar;
    TextView tvName;
    TextView tvReleaseNum;
    TextView tvLookNum;
    TextView tvSendNum;

    /**
     * These are static, so a newer instance of this screen overwrites them, and they outlive the
     * activity that set them.
     */
    static Context mContext;
    static PullToRefreshListView pullToRefreshListView;
    static UserDetailAdapter adapter;

    static ImageView imgNoData;

    int pages = 1;

    String thumb = "";
    String user_id = "";
    String release_num = "";
    String look_num = "";
    String send_num = "";
    String nickname = "";


    /**
     * Replaced on page 1 and grown on later pages. Its index is one less than the list position
     * passed to item clicks.
     */
    static ArrayList<Article> articleList;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_user_detail);

        // getStringExtra returns null for any extra that is missing; these values go straight to
        // the image loader, the name and the counters.
        thumb = getIntent().getStringExtra("thumb");
        nickname = getIntent().getStringExtra("nickname");
        user_id = getIntent().getStringExtra("user_id");

        release_num = getIntent().getStringExtra("release_num");
        look_num = getIntent().getStringExtra("look_num");
        send_num = getIntent().getStringExtra("send_num");


    }

    @Override
    protected void initView() {

        goBack = (ImageView) findViewById(R.id.img_goback);
        imgAvatar = (CircleImageView) findViewById(R.id.img_avatar);
        tvName = (TextView) findViewById(R.id.tv_name);

        tvReleaseNum = (TextView) findViewById(R.id.tv_release_num);
        tvLookNum = (TextView) findViewById(R.id.tv_look_num);
        tvSendNum = (TextView) findViewById(R.id.tv_send_num);
        imgNoData = (ImageView) findViewById(R.id.img_no_data);
        pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listlview);
        // BOTH lets pull down reload page 1 and pull up load the next page through this activity's
        // listener methods.
        pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullToRefreshListView.setOnRefreshListener(this);

    }

    @Override
    protected void initData() {


        ImageUntil.loadAvatarImage(mContext, thumb, imgAvatar);

        tvName.setText(nickname);

        tvReleaseNum.setText(release_num);
        tvLookNum.setText(look_num);
        tvSendNum.setText(send_num);

    }

    @Override
    protected void setListener() {
        goBack.setOnClickListener(this);

        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Subtracts one from the list position: position 1 maps to articleList.get(0). The
                // read mark uses the fixed table name "r_user_article".
                readArticle(articleList.get(position - 1).article_id, "r_user_article");
                Intent intent = new Intent(mContext, ForwardArticleActivity.class);
                intent.putExtra("article_id", articleList.get(position - 1).article_id);

                intent.putExtra("remark", articleList.get(position - 1).remark);

                intent.putExtra("title", articleList.get(position - 1).title);
                intent.putExtra("thumbImgUrl", articleList.get(position - 1).thumb);

                // Passes the profile's user_id, not the reader's stored USER_ID.
                intent.putExtra("user_id", user_id);

                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.img_goback:
                this.finish();
                break;
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        pages = 1;
        getData();
    }

    /**
     * Posts pages and user_id to userSendList. On code "200" the data field becomes the article
     * list; any other code keeps the current list and shows the server's msg. onFinish releases
     * the pull indicator either way.
     */
    private void getData() {
        final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("pages", "" + pages);
            params.put("user_id", user_id);
            HttpUtil.post("https://wxapp.newsfeed.example/recommend/api/actions/user.php?a=userSendList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "获取转发文章" + jsonObj.toString());
                        if (jsonObj != null) {
                            if (jsonObj.getString("code").equals("200")) {
                                // optString gives "" when data is absent, and Gson parses "" to
                                // null. The null check below then shows the no-data image.
                                ArrayList<Article> list = gson.fromJson(jsonObj.optString("data").toString(), new TypeToken<ArrayList<Article>>() {
                                }.getType());
                                // Page 1 builds a new adapter around the new list. Later pages add
                                // to the same list and call refresh, so the list position stays
                                // where it is.
                                if (pages == 1) {
                                    articleList = list;
                                    adapter = new UserDetailAdapter(mContext, articleList);
                                    pullToRefreshListView.setAdapter(adapter);
                                } else {
                                    articleList.addAll(list);
                                    adapter.refresh(articleList);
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
                                // On an error reply the no-data image appears only if no list was
                                // ever loaded; rows already shown stay.
                                if (articleList == null) {
                                    imgNoData.setVisibility(View.VISIBLE);
                                } else {
                                    imgNoData.setVisibility(View.GONE);
                                }
                                ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
                    // Called after success or failure, so the pull indicator is always released.
                    pullToRefreshListView.onRefreshComplete();
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resets to page 1, which replaces the list and adapter when the reply arrives.
        pages = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Increments first, so with pages at 1 this requests page 2 and appends it.
        pages++;
        getData();
    }

    /**
     * 标记文章已读
     */
    private void readArticle(String article_id, String tableName) {
        final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("article_id", article_id);
            params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
            params.put("table_name", tableName);
            HttpUtil.post("https://wxapp.newsfeed.example/recommend/api/actions/user.php?a=readArticle", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", jsonObj.toString());
                        if (jsonObj != null) {
                            if (jsonObj.getString("code").equals("200")) {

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
}
