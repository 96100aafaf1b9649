package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.ArticleActivity;
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.adapter.UserDataAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.info.UserSort;
import com.cyvenix.tweets.listener.ConfirmCleanListener;
import com.cyvenix.tweets.util.DialogUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 数据界面
 * 
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class DataFragment extends Fragment implements View.OnClickListener {
	// Root view, inflated on the first onCreateView and returned as-is on later calls, so the
	// headers, tabs and listeners are set up once per fragment instance.
	private View view = null;
	// Static, so it holds the context of the most recent constructor call or attach; the static
	// handler and deleteArticle depend on it being set.
	static Context mContext;

	// Rebuilt on every attach; each request reads the stored USER_ID from it, and judgeLogin reads
	// OPENID.
	protected static SharePreferenceUtil shareUtils = null;

	// Today's counters in the first list header; getUserInfoToDay fills them from the server, or
	// sets them to "0" when no USER_ID is stored.
	private TextView tvRead;
	private TextView tvSend;
	private TextView tvUserSend;
	// Copy of the tab bar in the fragment layout; it is shown only after the list has scrolled
	// past its first two rows (see the scroll listener).
	private View headerview_in;

	// One-based page numbers, one per tab; getData sends the page of the selected tab, and a
	// response for page 1 replaces the list while higher pages append to it.
	int lPages = 1;
	int rPages = 1;

	// headerview1 holds the chart WebView and the three counters; headerview2 holds the tab bar
	// that scrolls with the list.
	private View headerview1, headerview2;
	// tabLayout scrolls inside the list header and tabLayoutCover sits over the list; selecting a
	// tab in either selects the same position in the other.
	TabLayout tabLayout, tabLayoutCover;
	// Static so deleteArticle can refresh it; null until getData or a response first creates it
	// for the current list view.
	private static UserDataAdapter myAdapter;
	// True for tab 0 (lArticles, the user's posts) and false for tab 1 (rArticles, read history);
	// it picks the endpoint, the page counter and which list the adapter shows.
	static boolean isleft = true;
	WebView webView;
	// Static, so cached articles outlive the view; a page-1 response assigns a new list object
	// rather than clearing this one.
	public static ArrayList<Article> lArticles = new ArrayList<Article>();
	public static ArrayList<Article> rArticles = new ArrayList<Article>();

	// reflectS of setIndicator
	public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
		Class<?> tabsClass = tabs.getClass();
		Field tabStrip = null;
		try {
			tabStrip = tabsClass.getDeclaredField("mTabStrip");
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

		// applyDimension returns a float, and the cast drops any fraction.
		int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
		int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

		for (int i = 0; i < llTab.getChildCount(); i++) {
			View child = llTab.getChildAt(i);
			child.setPadding(0, 0, 0, 0);
			// Width 0 with weight 1 splits the strip's width equally among the tabs, so both tabs
			// get half before margins.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
			params.leftMargin = left;
			params.rightMargin = right;
			child.setLayoutParams(params);
			child.invalidate();
		}
	}

	// Sets the static context and preferences at construction; onAttach sets them again, which
	// covers instances made through the no-argument constructor.
	public DataFragment(Context context) {
		mContext = context;
		shareUtils = new SharePreferenceUtil(context);
	}

	public DataFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		shareUtils = new SharePreferenceUtil(context);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragament_data, null);
		} else {
			return view; // built once: its tabs and list headers are in place
		}
		data = new ArrayList<String>();
		headerview_in = view.findViewById(R.id.listview_headerview2);
		pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		myAdapter = null; // a new list view gets its own adapter

		headerview1 = View.inflate(mContext, R.layout.listview_headerview_web, null);
		tvRead = (TextView) headerview1.findViewById(R.id.tv_read);
		tvSend = (TextView) headerview1.findViewById(R.id.tv_send);
		tvUserSend = (TextView) headerview1.findViewById(R.id.tv_user_send);

		headerview2 = View.inflate(mContext, R.layout.listview_headerview, null);

		webView = (WebView) headerview1.findViewById(R.id.webview);

		tabLayout = (TabLayout) headerview2.findViewById(R.id.tab_layout);
		// Both tab bars get the same two tabs in the same order, so a position from one indexes
		// the matching tab in the other.
		tabLayout.addTab(tabLayout.newTab().setText("我的发布"));
		tabLayout.addTab(tabLayout.newTab().setText("历史浏览"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
		// Posted so setIndicator runs after the tab views are laid out in the strip rather than
		// during onCreateView.
		tabLayout.post(new Runnable() {
			@Override
			public void run() {
				setIndicator(tabLayout, 50, 50);
			}
		});

		tabLayoutCover = (TabLayout) view.findViewById(R.id.tab_layout);
		tabLayoutCover.addTab(tabLayoutCover.newTab().setText("我的发布"));
		tabLayoutCover.addTab(tabLayoutCover.newTab().setText("历史浏览"));
		tabLayoutCover.setTabGravity(TabLayout.GRAVITY_FILL);
		tabLayoutCover.post(new Runnable() {
			@Override
			public void run() {
				setIndicator(tabLayoutCover, 50, 50);
			}
		});

		// Selecting a tab sets isleft, then redraws from the cached list if it has items or
		// fetches the current page otherwise; unlike the cover's listener, this one also reloads
		// today's counters when fetching. Selecting the mirror tab fires the other listener, and
		// when that reaches an already selected tab TabLayout reports a reselect, which is ignored
		// here, so the mirroring stops there.
		tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {

			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				tabLayoutCover.getTabAt(tab.getPosition()).select();
				if (tab.getPosition() == 0) {
					isleft = true;
					if (lArticles.size() > 0) {
						myAdapter.refresh(lArticles, rArticles, isleft);
					} else {
						getData();
						getUserInfoToDay();
					}
				} else {
					isleft = false;
					if (rArticles.size() > 0) {
						myAdapter.refresh(lArticles, rArticles, isleft);
					} else {
						getData();
						getUserInfoToDay();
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
				tabLayout.getTabAt(tab.getPosition()).select();
				if (tab.getPosition() == 0) {
					isleft = true;
					if (lArticles.size() > 0) {
						myAdapter.refresh(lArticles, rArticles, isleft);
					} else {
						getData();
					}
				} else {
					isleft = false;
					if (rArticles.size() > 0) {
						myAdapter.refresh(lArticles, rArticles, isleft);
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

		// The headers are added before getData sets the adapter; headerview1 comes first and
		// headerview2 second.
		ListView mListView = pullToRefreshListView.getRefreshableView();
		mListView.addHeaderView(headerview1);
		mListView.addHeaderView(headerview2);

		// 启用支持javascript
		WebSettings settings = webView.getSettings();
		// The chart page loaded into this WebView by getUserInfoToDay relies on JavaScript being
		// enabled here.
		settings.setJavaScriptEnabled(true);

		pullToRefreshListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// firstVisibleItem counts header rows too, so at 2 or more the in-list tab bar has
				// scrolled off and the cover copy takes its place.
				headerview_in.setVisibility(firstVisibleItem >= 2 ? View.VISIBLE : View.GONE);
			}
		});

		pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pull-down resets both tabs to page 1 so the next responses replace the cached
				// lists instead of appending.
				lPages = 1;
				rPages = 1;
				getData();
				getUserInfoToDay();
			}
		});

		pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
			@Override
			public void onLastItemVisible() {
				// Reaching the end loads the next page of the selected tab only; the counter is
				// raised before getData reads it.
				if (isleft)
					lPages++;
				else
					rPages++;
				getData();
			}
		});

		pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// List positions include the header rows, so subtracting 3 maps the first article
				// row to index 0; position 3 becomes lArticles.get(0) on tab 0.
				position = position - 3;
				if (position < 0) {
					return; // today's counts or the tabs
				}
				if (isleft) {
					if (lArticles.size() > 0) {
						// Tab 0 opens the forwarding screen for the user's own post, passing the
						// stored USER_ID as well.
						Intent intent = new Intent(mContext, ForwardArticleActivity.class);
						intent.putExtra("article_id", lArticles.get(position).article_id);
						intent.putExtra("remark", lArticles.get(position).remark);
						intent.putExtra("title", lArticles.get(position).title);
						intent.putExtra("thumbImgUrl", lArticles.get(position).thumb);
						intent.putExtra("user_id", "" + shareUtils.getParam("USER_ID", ""));
						mContext.startActivity(intent);

					}
				} else {
					if (rArticles.size() > 0) {
						// Tab 1 opens the article screen with the read-history fields, and
						// isAddUrl set to "no".
						Intent intent = new Intent(mContext, ArticleActivity.class);
						intent.putExtra("article_id", rArticles.get(position).article_id);
						intent.putExtra("table_name", rArticles.get(position).table_name);
						intent.putExtra("collect", rArticles.get(position).collect);
						intent.putExtra("collect_id", rArticles.get(position).collect_id);
						intent.putExtra("url", rArticles.get(position).url);
						intent.putExtra("isAddUrl", "no");
						mContext.startActivity(intent);
					}
				}
			}
		});
		// Initial load: the current tab's first page, today's counters and chart, and the
		// read-history list.
		getData();
		getUserInfoToDay();
		getReadListData();

		return view;
	}

	private ArrayList<String> data;
	private PullToRefreshListView pullToRefreshListView;

	@Override
	public void onClick(View v) {
	}

	// Binds the adapter to the cached lists first, so rows appear before the request returns, then
	// posts for the selected tab's current page. A code "200" response is parsed from "data" into
	// Articles and stored in the matching list; any other code leaves the lists as they are unless
	// no USER_ID is stored.
	private void getData() {
		if (myAdapter == null) {
			myAdapter = new UserDataAdapter(mContext, lArticles, rArticles, isleft);
			pullToRefreshListView.setAdapter(myAdapter);
		} else {
			myAdapter.refresh(lArticles, rArticles, isleft);
		}

		Gson gson = new Gson();
		try {
			RequestParams requestParams = new RequestParams();
			// Sends lPages on tab 0 and rPages on tab 1, as a string.
			requestParams.put("pages", isleft ? "" + lPages : "" + rPages);
			requestParams.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
			Log.i("mylog", "获取数据" + lPages);
			String url = isleft ? "/recommend/api/actions/user.php?a=userSendList" : "/recommend/api/actions/user.php?a=getReadList";
			final boolean left = isleft; // the tab this page is for, if another is chosen meanwhile
			HttpUtil.post("https://app-server.example" + url, requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						Log.i("mylog", "获取数据" + shareUtils.getParam("OPENID", "") + jsonObj.toString());
						if (jsonObj != null && jsonObj.getString("code").equals("200")) {
							if (left) {
								ArrayList<Article> pageArticles = gson.fromJson(jsonObj.optString("data").toString(), new TypeToken<ArrayList<Article>>() {
								}.getType());
								// Page 1 replaces the list object while later pages append; for
								// example, rPages 2 appends the second page to rArticles.
								if (lPages == 1) {
									lArticles = pageArticles;
								} else {
									lArticles.addAll(pageArticles);
								}
								// The adapter is refreshed with the current references because a
								// page-1 response assigns a new list object, which the adapter
								// would not otherwise receive.
								if (myAdapter == null) {
									myAdapter = new UserDataAdapter(mContext, lArticles, rArticles, isleft);
									pullToRefreshListView.setAdapter(myAdapter);
								} else {
									myAdapter.refresh(lArticles, rArticles, isleft);
								}
							} else {
								ArrayList<Article> pageArticles = gson.fromJson(jsonObj.optString("data").toString(), new TypeToken<ArrayList<Article>>() {
								}.getType());
								if (rPages == 1) {
									rArticles = pageArticles;
								} else {
									rArticles.addAll(pageArticles);
								}
								if (myAdapter == null) {
									myAdapter = new UserDataAdapter(mContext, lArticles, rArticles, isleft);
									pullToRefreshListView.setAdapter(myAdapter);
								} else {
									myAdapter.refresh(lArticles, rArticles, isleft);
								}
							}
						} else {
							// With no USER_ID stored, both cached lists are emptied so a
							// signed-out user sees no articles.
							if (shareUtils.getParam("USER_ID", "").equals("")) {
								lArticles.clear();
								rArticles.clear();
							}
							if (myAdapter == null) {
								myAdapter = new UserDataAdapter(mContext, lArticles, rArticles, isleft);
								pullToRefreshListView.setAdapter(myAdapter);
							} else {
								myAdapter.refresh(lArticles, rArticles, isleft);
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Ends the pull-to-refresh animation; onFinish does the same, which also ends
					// the animation after a failed request.
					pullToRefreshListView.onRefreshComplete();
					super.onSuccess(statusCode, jsonObj);
				}

				@Override
				public void onFailure(java.lang.Throwable e, JSONObject errorResponse) {
					super.onFailure(e, errorResponse);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					pullToRefreshListView.onRefreshComplete();
				}
			});
		} catch (Exception e) {
		}
	}

	// Fetches page rPages of the read history into rArticles when a USER_ID is stored, without
	// touching the adapter; the new list appears the next time the adapter is refreshed, such as
	// on switching to tab 1.
	private void getReadListData() {
		Gson gson = new Gson();
		try {
			if (!shareUtils.getParam("USER_ID", "").equals("")) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("pages", "" + rPages);
				requestParams.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
				HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=getReadList", requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("mylog", "获取历史浏览" + shareUtils.getParam("OPENID", "") + jsonObj.toString());
							if (jsonObj != null && jsonObj.getString("code").equals("200")) {
								// Assigns a new list object in place of rArticles, replacing every
								// cached history item.
								rArticles = gson.fromJson(jsonObj.optString("data").toString(), new TypeToken<ArrayList<Article>>() {
								}.getType());
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, jsonObj);
					}

					@Override
					public void onFailure(java.lang.Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
			}
		} catch (Exception e) {
		}
	}

	// Loads the chart page with the stored USER_ID in its query string, then, if a USER_ID is
	// stored, posts for today's figures, parses "data" into a UserSort and writes its read, send
	// and user_send values into the three counters.
	private void getUserInfoToDay() {
		webView.loadUrl("https://app-server.example/recommend/tweets_assistant/chart.html?user_id=" + shareUtils.getParam("USER_ID", ""));
		Gson gson = new Gson();
		try {
			if (!shareUtils.getParam("USER_ID", "").equals("")) {
				RequestParams requestParams = new RequestParams();
				requestParams.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
				HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=getUserInfoToday", requestParams, new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, JSONObject jsonObj) {
						try {
							Log.i("mylog", "获取今日数据" + shareUtils.getParam("OPENID", "") + jsonObj.toString());
							UserSort userSort = gson.fromJson(jsonObj.optString("data").toString(), UserSort.class);
							// The chart page is loaded again once today's figures have arrived.
							webView.loadUrl("https://app-server.example/recommend/tweets_assistant/chart.html?user_id=" + shareUtils.getParam("USER_ID", ""));
							tvRead.setText("" + userSort.read);
							tvSend.setText("" + userSort.send);
							tvUserSend.setText("" + userSort.user_send);
						} catch (Exception e) {
							e.printStackTrace();
						}
						super.onSuccess(statusCode, jsonObj);
					}

					@Override
					public void onFailure(java.lang.Throwable e, JSONObject errorResponse) {
						super.onFailure(e, errorResponse);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
			} else {
				// Without a USER_ID, no request is made, so the counters show zero and the refresh
				// animation is ended here.
				tvRead.setText("0");
				tvSend.setText("0");
				tvUserSend.setText("0");
				pullToRefreshListView.onRefreshComplete();
			}
		} catch (Exception e) {
		}
	}

	// Each time the fragment starts, both tabs return to page 1 and all three loads run again, so
	// the lists and counters are refreshed on return from another screen.
	@Override
	public void onStart() {
		super.onStart();
		lPages = 1;
		rPages = 1;
		getData();
		getUserInfoToDay();
		getReadListData();
	}

	// Returns false and starts LoginActivity when no OPENID is stored; otherwise returns true.
	boolean judgeLogin() {
		boolean isLogin = true;
		if (shareUtils.getParam("OPENID", "").equals("")) {
			isLogin = false;
			Intent intentLogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentLogin);
		}
		return isLogin;
	}

	// Static handler keyed on msg.what: 1 takes an Article from msg.obj and asks for confirmation
	// before deleting it, and 2 opens the login dialog with the stored USER_ID. Both cases use the
	// static context and preferences, so a fragment must have been created or attached first.
	public static Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				final Article article = (Article) msg.obj;
				DialogUtil.ConfirmClean(mContext, "确定删除吗？", article, new ConfirmCleanListener() {
					@Override
					public void confirm(Article article) {
						deleteArticle(article);
					}

					@Override
					public void confirm(String openid) {

					}

					@Override
					public void clean(Article article) {

					}
				});
				break;
			case 2:
				DialogUtil.login(mContext, shareUtils.getParam("USER_ID", "") + "");
				break;
			}
			super.handleMessage(msg);
		}
	};

	// Posts a record that the stored user read the given article from the given table; the
	// response does not change any local state.
	private void readArticle(String article_id, String table_name) {
		Gson gson = new Gson();
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("article_id", article_id);
			requestParams.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
			requestParams.put("table_name", table_name);
			HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=readArticle", requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					if (jsonObj != null) {
						try {
							if (jsonObj.getString("code").equals("200")) {

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					super.onSuccess(statusCode, jsonObj);
				}

				@Override
				public void onFailure(java.lang.Throwable e, JSONObject errorResponse) {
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

	// Static so the static handler can call it. It posts the article and send ids with the stored
	// USER_ID; on code "200" it removes that Article object from lArticles and redraws the
	// adapter, and otherwise shows the server's "msg" as a short toast.
	private static void deleteArticle(final Article article) {
		Gson gson = new Gson();
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.put("article_id", article.article_id);
			requestParams.put("send_id", article.send_id);
			requestParams.put("user_id", "" + shareUtils.getParam("USER_ID", ""));
			Log.i("mylog", article.send_id + "删除转发文章" + article.article_id);
			HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=delSend", requestParams, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject jsonObj) {
					try {
						Log.i("mylog", "删除转发文章" + jsonObj.toString());
						if (jsonObj != null && jsonObj.getString("code").equals("200")) {
							lArticles.remove(article);
							myAdapter.refresh(lArticles, rArticles, isleft);
						} else {
							ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, jsonObj);
				}

				@Override
				public void onFailure(java.lang.Throwable e, JSONObject errorResponse) {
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
}
