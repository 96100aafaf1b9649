/*
 * Lists the articles of one table as rows added to a LinearLayout inside a pull-to-refresh scroll
 * view, paging in both directions. The table name is given to the constructor and also stored in
 * the arguments, which onAttach reads back. getData posts the page, table name and user id. A
 * page-1 response clears the existing rows, then each returned article is inflated and appended by
 * addArticleView. Tapping a row checks the stored OPENID: a logged-in user's read is recorded and
 * ArticleActivity opens with the article's details, otherwise LoginActivity opens.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.info.SortAndArticleList;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.StringUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class HomeArticleFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ScrollView> {
    /**
     * 存放文章整合数据
     */
    public ArrayList<Article> article_list = new ArrayList<Article>();
    // Container for the article rows, appended in response order and emptied only when page 1
    // arrives.
    LinearLayout llAddView;
    private View view = null;
    // One-based page number; 1 clears the rows before adding, and higher pages add below what is
    // already shown.
    int pages = 1;
    PullToRefreshScrollView mPullRefreshScrollView;
    Context mContext;
    // Sent with every list and read-history request, and passed on to ArticleActivity.
    String tableName;
    protected SharePreferenceUtil shareUtils = null;
    @SuppressLint("ValidFragment")
    public HomeArticleFragment(Context context, String table_name) {
        mContext = context;
        tableName = table_name;
        shareUtils = new SharePreferenceUtil(context);
        Bundle args = new Bundle();
        args.putString("table_name", table_name);
        setArguments(args);
    }

    public HomeArticleFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        // Requires arguments holding table_name, as the two-argument constructor sets them.
        tableName = getArguments().getString("table_name");
        shareUtils = new SharePreferenceUtil(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflation, listener setup and the first load all happen only once; later calls just
        // return the cached view.
        if (view == null) {
            view = inflater.inflate(R.layout.fragement_home_article, null);
            initView();
        }
        return view;
    }

    private void initView() {
        llAddView = (LinearLayout) view.findViewById(R.id.ll_addview);
        mPullRefreshScrollView = (PullToRefreshScrollView) view.findViewById(R.id.pull_refresh_scrollview);
        // BOTH enables pull-down, which calls onPullDownToRefresh, and pull-up, which calls
        // onPullUpToRefresh.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(this);
        mPullRefreshScrollView.getRefreshableView();
        getData();
    }

    // Builds one row from an article, binds its text and images, and attaches the click handling
    // that needs a login.
    private void addArticleView(final Article article) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_article, null);
        //判断文章是否有图片
        ImageView imgItemArticle=(ImageView)view.findViewById(R.id.img_item_article);
        // An empty thumb hides the thumbnail; any other value makes it visible and loads that
        // image.
        if (article.thumb.equals("")) {
            imgItemArticle.setVisibility(View.GONE);
        } else {
        	imgItemArticle.setVisibility(View.VISIBLE);
            ImageUntil.loadImage(mContext, article.thumb, imgItemArticle);
        }
        ImageView imgType=(ImageView)view.findViewById(R.id.img_type);
        ImageUntil.loadImage(mContext, article.icon, imgType);
        TextView tvTitle=(TextView)view.findViewById(R.id.tv_title);
        TextView tvTime=(TextView)view.findViewById(R.id.tv_time);
        TextView tvLookNum=(TextView)view.findViewById(R.id.tv_look_num);
        TextView tvSendNum=(TextView)view.findViewById(R.id.tv_send_num);
        tvTitle.setText(article.title);
        TextView tvSource=(TextView)view.findViewById(R.id.tv_source);
         tvSource.setText(article.source);
         tvLookNum.setText(article.read_num);
         tvSendNum.setText(article.send_num);
         // The raw create_time is shown as the text StringUtil.friendly_time returns for it.
         tvTime.setText(StringUtil.friendly_time(article.create_time));
        view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//判断是否登录过
				if(judgeLogin()){
					// Posts the read-history record without waiting for it; its outcome has no
					// effect on opening the article.
					readArticle(article.id);
					Intent intent = new Intent(mContext, ArticleActivity.class);
					intent.putExtra("article_id", article.id); // 传文章id
					intent.putExtra("table_name", tableName);// 传表名
					intent.putExtra("collect", article.collect);// 传收藏信息
					intent.putExtra("collect_id", article.collect_id);// 传收藏信息
					intent.putExtra("url", article.url);//传文章url
					intent.putExtra("isAddUrl", "no");// 是否在文章后面加上链接
					mContext.startActivity(intent);
				}
			}
		});
        // Rows are added at the end, so the screen order follows the order of calls.
        llAddView.addView(view);
    }

    @Override
    public void onStart() {
        super.onStart();
    }



    private void getData() {
        final Gson gson = new Gson();
        try {

            RequestParams params = new RequestParams();
            // The page is sent as a string, and a missing USER_ID is sent as an empty user_id, as
            // in readArticle.
            params.put("pages", "" + pages);
            params.put("table_name", tableName);
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://api.example/recommend/api/actions/article.php?a=getIndex", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("mylog", "获取文章sort_id为" + tableName + ":" + jsonObj.toString());
                                // Only a code equal to the string 200 counts as success; data is
                                // then parsed into SortAndArticleList.
                                if (jsonObj != null && jsonObj.getString("code").equals("200")) {
                                    SortAndArticleList list = gson.fromJson(jsonObj.getString("data"), SortAndArticleList.class);
                                    // Clearing only on page 1 makes a pull-down replace the list;
                                    // for example, a pull-up that asks for page 2 adds its
                                    // articles below page 1's.
                                    if (pages == 1) {
                                        llAddView.removeAllViews();
                                    }
                                    for (int i = 0; i < list.article_list.article.size(); i++) {
                                        addArticleView(list.article_list.article.get(i));
                                    }
                                } else {
                                    // Any other code shows the server's msg, and the rows already
                                    // shown stay as they are.
                                    ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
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
                            // Stops the pull indicator for either direction, whether the request
                            // succeeded or failed.
                            mPullRefreshScrollView.onRefreshComplete();
                            super.onFinish();
                        }
                    });
        } catch (Exception e) {
        }
    }

    // Records that the user opened an article by posting the article id, user id and table name.
    // The response is only logged and does not change the UI.
    private void readArticle(String article_id) {
        try {

            RequestParams params = new RequestParams();
            params.put("article_id", article_id);
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            params.put("table_name", tableName);
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=readArticle", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                                Log.i("mylog", "添加阅读历史" + tableName + ":" + jsonObj.toString());
                                if (jsonObj != null) {
                                    jsonObj.getString("code").equals("200");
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

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Restarts at page 1 so the response clears the rows and reloads them from the first page.
        pages = 1;
        getData();
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Asks for the next page; its articles are appended because pages is now greater than 1.
        pages = pages + 1;
        getData();
    }

	/**
	 * 判断用户是否登录
	 */
	boolean judgeLogin() {
		// Login state is taken only from whether a non-empty OPENID is stored.
		boolean isLogin;
		// A missing OPENID falls back to an empty string, so a user who never logged in is sent to
		// LoginActivity and false is returned.
		if (shareUtils.getParam("OPENID", "")
				.equals("")) {
			Intent intentLogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentLogin);
			isLogin = false;
		} else {
			isLogin = true;
		}
		return isLogin;
	}

}
