/*
 * Shows a paged list of user entries fetched from the server and opens a details screen for the
 * entry tapped. onStart and pull-to-refresh reset pages to 1 and call getData. Reaching the last
 * visible row raises pages by one and calls getData again. The reply either replaces or extends
 * the shared sorts list, which the adapter then shows. onFinish stops the refresh indicator and
 * switches between the list and the no-data image depending on whether sorts is empty. mContext
 * and shareUtils are static, so all instances share whichever context and preferences helper the
 * latest constructor or onAttach set.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.UserDetails;
import com.cyvenix.tweets.adapter.IndexUserDataAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Sort;
import com.cyvenix.tweets.info.UserSort;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({"NewApi", "ValidFragment"})
public class IndexUserFragment extends Fragment implements View.OnClickListener {
    private View view = null;
    static Context mContext;
    ImageView imgNoData;
    private PullToRefreshListView pullToRefreshListView;
    private ArrayList<String> data;
    private IndexUserDataAdapter myAdapter;
    TabLayout tabLayout;
    protected static SharePreferenceUtil shareUtils = null;
    // Page number sent with each request, starting at 1; page 1 replaces sorts, and any higher
    // page is appended to it.
    int pages = 1;

    // Rows currently shown, and the source the click handler reads extras from; getData swaps in a
    // new list for page 1 and appends for later pages.
    public ArrayList<Sort> sorts = new ArrayList<>();

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is kept across onCreateView calls, so inflation happens only once, but the
        // lookups and listener registration below run again on each call.
        if (view == null) {
            view = inflater.inflate(R.layout.fragament_index_user, null);
        }
        data = new ArrayList<String>();
        imgNoData = (ImageView) view.findViewById(R.id.img_no_data);
        imgNoData.setOnClickListener(this);
        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
        pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull resets paging so the reply replaces the whole list instead of being
                // appended.
                pages = 1;
                getData();
            }
        });
        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                // Each time the last row becomes visible the page advances, for example from 1 to
                // 2, and that batch is added to the end of sorts.
                pages++;
                getData();
            }
        });
        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked row's position is lowered by one before it is used as the index into
                // sorts.
                position = position - 1;
                // 在这里获取相关数据项，以位置作为参数
                Intent intent = new Intent(mContext, UserDetails.class);
                intent.putExtra("thumb",sorts.get(position).thumb);
                intent.putExtra("user_id",sorts.get(position).user_id);
                intent.putExtra("release_num",sorts.get(position).release_num);
                intent.putExtra("look_num",sorts.get(position).look_num);
                intent.putExtra("send_num",sorts.get(position).send_num);
                intent.putExtra("nickname",sorts.get(position).nickname);
                mContext.startActivity(intent);
                }

        });
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_no_data:
                // Sends an empty Message, whose what is 0, to IndexArticleFragment's handler
                // before reloading this list.
                Message message = new Message();
                IndexArticleFragment.handler.sendMessage(message);
                getData();
                break;
        }
    }

    // Sets the shared static context and preferences helper; onAttach sets both again when the
    // fragment is attached.
    public IndexUserFragment(Context context) {
        this.mContext = context;
        shareUtils = new SharePreferenceUtil(context);
    }

    public IndexUserFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        shareUtils = new SharePreferenceUtil(context);
    }

    // Posts the current page and the stored USER_ID, then updates sorts and the adapter from the
    // JSON reply. Exceptions thrown while building the request are caught and ignored.
    private void getData() {
        Gson gson = new Gson();
        try {
            RequestParams rp = new RequestParams();
            rp.put("pages", ""+pages);
            rp.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=getUserSort", rp,new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject response) {
                    try {
                        Log.i("mylog","获取数据"+response.toString());
                        if(response!=null){
                            // Only a code of 200 changes sorts; any other code just shows the
                            // current list again.
                            if(response.getString("code").equals("200")){
                                UserSort userSort = gson.fromJson(response.optString("data").toString(),UserSort.class);
                                if(pages==1){
                                    sorts = userSort.sort;
                                }else {
                                    sorts.addAll(userSort.sort);
                                }
                                // The adapter is created on the first reply and reused afterwards,
                                // receiving the current sorts through refresh.
                                if(myAdapter==null){
                                    myAdapter = new IndexUserDataAdapter(mContext, sorts);
                                    pullToRefreshListView.setAdapter(myAdapter);
                                }else {
                                    myAdapter.refresh(sorts);
                                }
                            }else {
                                if(myAdapter==null){
                                    myAdapter = new IndexUserDataAdapter(mContext, sorts);
                                    pullToRefreshListView.setAdapter(myAdapter);
                                }else {
                                    myAdapter.refresh(sorts);
                                }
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
                    // onFinish runs after both success and failure, so the refresh indicator stops
                    // either way and the empty-state image appears whenever sorts has no entries.
                    super.onFinish();
                    pullToRefreshListView.onRefreshComplete();
                    if(sorts.size()==0){
                        imgNoData.setVisibility(View.VISIBLE);
                        pullToRefreshListView.setVisibility(View.GONE);
                    }else {
                        imgNoData.setVisibility(View.GONE);
                        pullToRefreshListView.setVisibility(View.VISIBLE);
                    }
                }
            });
        }catch (Exception e){

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every time the fragment starts, the list reloads from page 1.
        pages = 1;
        getData();
    }
}
