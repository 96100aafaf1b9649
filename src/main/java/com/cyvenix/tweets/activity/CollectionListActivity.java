/*
 * Shows the user's collected articles in a pull-to-refresh list that pages data from the server.
 * onStart and pull-down reset pages to 1, then replace the list and adapter; pull-up increments
 * pages and appends the next page. The list, adapter, list view and context are static so that the
 * static handler and deleteArticle can reach them. A message with what 1 and an Article in obj
 * opens a delete confirmation, and confirming removes the article on the server and then from the
 * list. A no-data image is shown whenever the list is null or empty.
 */
package com.cyvenix.tweets.activity;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.CollectionAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.listener.ConfirmCleanListener;
import com.cyvenix.tweets.util.DialogUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * @Title Activity
 * @Descripton 收藏列表
 */
public class CollectionListActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView> {
	/**
	 * Static state shared with the static handler and deleteArticle; it always holds the objects
	 * of the most recently created instance of this screen.
	 */
	static CollectionAdapter collectionAdapter;
	static ArrayList<Article> articleList;
	static PullToRefreshListView pullToRefreshListView;
	LinearLayout llAddView;
	/**
	 * Hides BaseActivity's instance field with a static one, set in loadContentView so the static
	 * code can use it.
	 */
	static Context mContext;
	/**
	 * 1-based page number sent to the server.
	 */
	int pages = 1;
	ImageView imgNoData;

	@Override
	protected void loadContentView() {
		mContext = this;
		setContentView(R.layout.activity_template_list);
	}

	@Override
	protected void initView() {
		// A right resource of 0 and empty text leave no right button, so onClick only has to
		// handle img_left.
		initTitlebar("我的收藏", R.mipmap.go_back, 0, "");

		llAddView = (LinearLayout) findViewById(R.id.ll_addview);
		imgNoData = (ImageView) findViewById(R.id.img_no_data);
		pullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listlview);
		// 下拉刷新和上拉加载都可用
		pullToRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		pullToRefreshListView.setOnRefreshListener(this);

	}

	@Override
	protected void initData() {
	}

	@Override
	protected void setListener() {
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.img_left:
				finish();
				break;
			default:
				break;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// BaseActivity.onStart runs first; the list then reloads from page 1 each time the screen
		// comes back.
		pages = 1;
		getData();
	}

	private void getData() {
		Gson gson = new Gson();

		try {
			RequestParams params = new RequestParams();
			params.put("pages", "" + pages);
			// The user id comes from shared preferences, with "" if none is stored.
			params.put("user_id", "" + SharePreferenceUtil.getParam("USER_ID", ""));
			HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=userCollectList", params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						Log.i("mylog", "获取收藏文章" + jsonObj.toString());
						if (!(jsonObj == null) && jsonObj.getString("code").equals("200")) {
							ArrayList<Article> list = gson.fromJson(jsonObj.optString("data").toString(), new TypeToken<ArrayList<Article>>() {
							}.getType());
							// Page 1 replaces the list and builds a new adapter, while later pages
							// are appended; for example, after pulling up to pages 2 the list
							// holds pages 1 and 2.
							if (pages == 1) {
								articleList = list;
								collectionAdapter = new CollectionAdapter(mContext, articleList);
								pullToRefreshListView.setAdapter(collectionAdapter);
							} else {
								articleList.addAll(list);
								collectionAdapter.refresh(articleList);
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
							// A non-200 response keeps the current list as it is and shows the
							// server's msg as a toast.
							if (articleList == null || articleList.size() == 0) {
								imgNoData.setVisibility(View.VISIBLE);
							} else {
								imgNoData.setVisibility(View.GONE);
							}
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

					super.onSuccess(statusCode, jsonObj);
				}

				public void onFailure(Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				public void onFinish() {
					// onFinish runs after success or failure alike, so the refresh indicator
					// always stops.
					pullToRefreshListView.onRefreshComplete();
					super.onFinish();
				}

			});
		} catch (Exception e) {
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		pages = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The counter is advanced before the request is sent.
		pages++;
		getData();
	}

	private static void deleteArticle(Article art) {
		Gson gson = new Gson();

		try {
			RequestParams params = new RequestParams();
			// The server identifies the entry by collect_id and article_id together with the user
			// id.
			params.put("collect_id", art.collect_id);
			params.put("article_id", art.article_id);
			params.put("user_id", "" + SharePreferenceUtil.getParam("USER_ID", ""));
			Log.i("mylog", "" + art.collect_id + "删除收藏文章" + art.article_id);
			HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=delCollect", params, new JsonHttpResponseHandler() {
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						Log.i("mylog", "删除转发文章" + jsonObj.toString());
						if (!(jsonObj == null) && jsonObj.getString("code").equals("200")) {
							// The article is removed from the local list only after the server
							// answers 200.
							articleList.remove(art);
							collectionAdapter.refresh(articleList);
						} else {
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}

				public void onFailure(Throwable error, JSONObject jsonObj) {
					super.onFailure(error, jsonObj);
				}

				public void onFinish() {
					pullToRefreshListView.onRefreshComplete();
					super.onFinish();
				}

			});
		} catch (Exception e) {
		}
	}


	/**
	 * Static so other classes can post to it; a message with what 1 must carry the Article to
	 * delete in obj, and other codes are ignored.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 1:
					ConfirmCleanListener confirmCleanListener = new ConfirmCleanListener() {

						@Override
						public void confirm(Article article) {
							deleteArticle(article);
						}

						@Override
						public void confirm(String phone) {

						}

						@Override
						public void clean(Article article) {
						}
					};
					DialogUtil.ConfirmClean(mContext, "确定删除吗？", (Article) msg.obj, confirmCleanListener);
					break;
			}
			super.handleMessage(msg);
		}
	};
}
