/*
 * Implements a search screen that keeps a local history of entered keywords in a SQLite table
 * named records and sends keywords to a server search action. Article results are added as rows
 * inside a pull-to-refresh scroll view. Typing filters the history with a LIKE query. Pressing
 * Enter or tapping a history entry hides the history, resets pages to 1 and fetches results.
 * Pulling down reloads page 1, and pulling up asks for the next page and appends it. The shared
 * pages field is read again when each response arrives to decide whether the result rows are
 * cleared first. Tapping an article needs a stored OPENID; the article is then marked read on the
 * server and ArticleActivity opens.
 */
package com.cyvenix.tweets.activity;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CursorAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.util.ImageUntil;
import com.cyvenix.tweets.util.RecordSQLiteOpenHelper;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.MyGridView;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshScrollView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Implements the refresh listener itself, so both pull directions of mPullRefreshScrollView come
 * back to onPullDownToRefresh and onPullUpToRefresh below.
 */
public class SearchActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ScrollView> {

    private EditText et_search;//搜索框
    private ImageView img_clear;//清除搜索记录
    private ImageView img_delete_key;//清空搜索框
    private ImageView img_no_data;//暂无数据
    private TextView tvFinish;//取消按钮
    private MyGridView listView;//搜索记录列表
    private TextView tv_tip;//搜索提示
    private ScrollView sv_history;//搜索历史


    private SQLiteDatabase db;//数据库
    private RecordSQLiteOpenHelper helper;//数据库
    private BaseAdapter adapter;//适配器

    /**
     * Holds the inflated article rows; it is emptied whenever the search text changes and on every
     * page-1 response, and later pages append to it.
     */
    LinearLayout llAddView;
    PullToRefreshScrollView mPullRefreshScrollView;

    /**
     * One-based page index sent as "pages". A new search or a pull down sets it to 1, a pull up
     * increments it, and the response handler reads its value at arrival time.
     */
    int pages = 1;

    @Override
    protected void loadContentView() {
        mContext = this;
        // Asks for the soft keyboard to be shown when the window gets focus, so typing can start
        // at once.
        setContentView(R.layout.activity_search);
//        设置软键盘显示方式
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
    }

    @Override
    protected void initView() {
        llAddView = (LinearLayout) findViewById(R.id.ll_addview);
        mPullRefreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pull_refresh_scrollview);
        // BOTH enables pull down (reload page 1) and pull up (next page) on the same view.
        mPullRefreshScrollView.setMode(PullToRefreshBase.Mode.BOTH);
        mPullRefreshScrollView.setOnRefreshListener(this);

        et_search = (EditText) findViewById(R.id.et_search);
        img_clear = (ImageView) findViewById(R.id.img_clear);
        img_delete_key = (ImageView) findViewById(R.id.img_delete_key);
        img_no_data = (ImageView) findViewById(R.id.img_no_data);
        tv_tip = (TextView) findViewById(R.id.tv_tip);

        tvFinish = (TextView) findViewById(R.id.tv_finish);
        listView = (MyGridView) findViewById(R.id.listView);
        sv_history = (ScrollView) findViewById(R.id.sv_history);

        // Keeps one helper for the whole screen; each query or write below opens its database
        // through it.
        helper = new RecordSQLiteOpenHelper(mContext);
//       第一次进来查询所有的历史记录
        queryData("");

//        清空搜索历史
        img_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
//              清空数据库，更新适配器
                deleteData();
                queryData("");
            }
        });

//        输入监听
        et_search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty for the label and the clear icon, but the
                // untrimmed text is still used for the query below.
                if (s.toString().trim().length() == 0) {
                    tv_tip.setText("搜索历史");
                    img_delete_key.setVisibility(View.INVISIBLE);
                } else {
                    tv_tip.setText("搜索结果");
                    img_delete_key.setVisibility(View.VISIBLE);
                }


//                设置数据
                {
                    // Shows the history first; queryData then hides it again if no stored name
                    // matches.
                    sv_history.setVisibility(View.VISIBLE);
                    // Drops the results of the previous search so they never sit under a different
                    // search term.
                    llAddView.removeAllViews();
                    img_no_data.setVisibility(View.GONE);
                    String tempName = et_search.getText().toString();
//       进行模糊查询，查询包含tempName的所有数据
                    queryData(tempName);

                }
            }

        });

//        清空搜索
        img_delete_key.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_search.setText("");
            }
        });

//        回车事件
        et_search.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
//                回车键
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Stores the trimmed text only when no identical name exists. For example,
                    // entering " news " saves "news" once, while the untrimmed " news " is what
                    // gets sent to the server.
                    boolean hasData = hasData(et_search.getText().toString().trim());
                    if (!hasData) {
                        insertData(et_search.getText().toString().trim());
                        // Re-queries with an empty term so the new entry appears at the top,
                        // because rows are ordered by id descending.
                        queryData("");
                    }
                    // Hidden after queryData, which may have just made the history visible.
                    sv_history.setVisibility(View.GONE);
                    pages = 1;
                    getData(et_search.getText().toString());
                }
                return false;
            }
        });
//        点击事件
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Reads the keyword from the row's tv_name view, which the cursor adapter filled
                // from the name column.
                TextView textView = (TextView) view.findViewById(R.id.tv_name);
                String name = textView.getText().toString();
                // setText fires afterTextChanged, which shows the history and re-queries. For this
                // reason the history is hidden only after this call.
                et_search.setText(name);
                et_search.requestFocus();
                // Moves the cursor to the end of the inserted keyword.
                et_search.setSelection(name.length());

                sv_history.setVisibility(View.GONE);
                pages = 1;
                getData(name);
            }
        });

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setListener() {
        tvFinish.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_finish:
                this.finish();
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Pull down always restarts at page 1 with the current text, and the page-1 response
        // clears the existing rows.
        pages = 1;
        getData(et_search.getText().toString());
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
        // Increments before requesting: with pages at 1, a pull up asks for page 2, and the
        // response appends without clearing.
        pages++;
        getData(et_search.getText().toString());
    }

    private void init() {
        initView();
    }

    /**
     * 插入数据
     */
    private void insertData(String tempName) {
        // Each write opens a writable database and closes it right after.
        db = helper.getWritableDatabase();
        db.execSQL("insert into records(name) values(?)", new Object[]{tempName});
        db.close();
    }

    /**
     * 模糊查询数据
     */
    private void queryData(String tempName) {
        // id is aliased to _id because CursorAdapter requires a column with that name. The term is
        // wrapped in %, so "ab" matches "cab" and "abc". Any % or _ typed by the user also acts as
        // a LIKE wildcard.
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name like ? order by id desc ",
                new String[]{"%" + tempName + "%"});
//        创建adapter适配器对象，装入cursor
        adapter = new SimpleCursorAdapter(mContext, R.layout.item_search_name, cursor,
                new String[]{"name"}, new int[]{R.id.tv_name}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
        // With no matching rows the whole history panel is hidden, not just left empty.
        if (cursor.getCount() == 0) {
            sv_history.setVisibility(View.GONE);
        } else {
            sv_history.setVisibility(View.VISIBLE);
        }
//        设置适配器
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * 判断某个记录是否已经存在数据库中
     */
    private boolean hasData(String tempName) {
//        从name这个字段查询tempName
        Cursor cursor = helper.getReadableDatabase().rawQuery(
                "select id as _id,name from records where name =?", new String[]{tempName});
//        判断是否有下一个
        boolean has = cursor.moveToNext();
        cursor.close();
        return has;
    }

    /**
     * 删除数据库中所有数据
     */
    private void deleteData() {
        db = helper.getWritableDatabase();
        // Removes every history row; the click handler re-queries afterwards so the list and panel
        // update.
        db.execSQL("delete from records");
        db.close();
    }

    /**
     * Inflates one item_article row without a parent and binds its images, title and source. A
     * click handler is attached that first checks login. The row is then appended to llAddView.
     */
    private void addArticleView(final Article article) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_article, null);
        ImageView imgItemArticle = view.findViewById(R.id.img_item_article);
        ImageUntil.loadImage(mContext, article.thumb, imgItemArticle);
        ImageView imgType = view.findViewById(R.id.img_type);
        ImageUntil.loadImage(mContext, article.icon, imgType);
        TextView tvTitle = view.findViewById(R.id.tv_title);
        tvTitle.setText(article.title);
        TextView tvSource = view.findViewById(R.id.tv_source);
        tvSource.setText(article.source);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // When judgeLogin returns false it has already started LoginActivity, so nothing
                // else happens for this tap.
                if (judgeLogin()) {
//              文章已读
                    readArticle(article.id, article.table_name);

                    Intent intent = new Intent(mContext, ArticleActivity.class);
                    intent.putExtra("article_id", article.id);
                    intent.putExtra("table_name", article.table_name);

                    intent.putExtra("collect", article.collect);
                    intent.putExtra("collect_id", article.collect_id);

                    intent.putExtra("url", article.url);
                    intent.putExtra("isAddUrl", "no");
                    mContext.startActivity(intent);
                }
            }
        });
        llAddView.addView(view);
    }

    /**
     * Posts pages and keywords. On code "200" the data field is parsed into an Article list. A
     * page-1 reply clears the rows and shows or hides the no-data image. Any later page shows a
     * toast when empty. Every article is then appended. Any other code shows the server's msg.
     * Exceptions inside the handler are printed and the UI is left as it is.
     */
    private void getData(String keywords) {
        final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("pages", "" + pages);
            params.put("keywords", keywords);
            HttpUtil.post("https://wxapp.newsfeed.example/recommend/api/actions/user.php?a=searchArticle", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "获取搜索文章" + jsonObj.toString());
                        if (jsonObj != null) {
                            if (jsonObj.getString("code").equals("200")) {
                                ArrayList<Article> articles = gson.fromJson(jsonObj.getString("data"), new TypeToken<ArrayList<Article>>() {
                                }.getType());

                                // Page 1 replaces the shown results; a null or empty list shows
                                // the no-data image.
                                if (pages == 1) {
                                    llAddView.removeAllViews();
                                    if (articles == null) {
                                        img_no_data.setVisibility(View.VISIBLE);
                                    } else {
                                        if (articles.size() == 0) {
                                            img_no_data.setVisibility(View.VISIBLE);
                                        } else {
                                            img_no_data.setVisibility(View.GONE);
                                        }
                                    }
                                } else {
                                    // On later pages an empty reply keeps the rows already shown
                                    // and only shows a toast.
                                    if (articles.size() == 0) {
                                        ToastUtil.ToastMsgShort(mContext, "暂无数据");
                                    }
                                }
                                for (int i = 0; i < articles.size(); i++) {
                                    addArticleView(articles.get(i));
                                }
                            } else {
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
                    // Runs after success or failure, so the pull indicator is always released.
                    mPullRefreshScrollView.onRefreshComplete();
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }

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
                public void onFailure(Throwable throwable, JSONObject jsonObj) {
                    super.onFailure(throwable, jsonObj);
                }

                @Override
                public void onFinish() {
                    mPullRefreshScrollView.onRefreshComplete();
                    super.onFinish();
                }
            });
        } catch (Exception e) {

        }

    }

    /**
     * Treats an empty stored OPENID as logged out. In that case it opens LoginActivity and returns
     * false; otherwise it returns true without side effects.
     */
    boolean judgeLogin() {
        boolean flag = true;
// 判断是否登录
        if (shareUtils.getParam("OPENID", "").equals("")) {
            Intent intentLogin = new Intent(mContext, LoginActivity.class);
            startActivity(intentLogin);
            flag = false;
        }
        return flag;
    }
}
