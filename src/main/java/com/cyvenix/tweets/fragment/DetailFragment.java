/*
 * Shows the current user's money records, fetched page by page from a server, in a pull-to-refresh
 * list. onCreateView inflates the layout once and wires two listeners: pulling down resets to page
 * 1, and reaching the last item moves to the next page. Every onCreateView call then loads page 1.
 * getData posts the stored user id and the page number. Its callback either replaces the list and
 * adapter or appends to them, then shows or hides the no-data image. The callback reads the shared
 * field pages when the response arrives, not when the request was sent.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.WalletDetailAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.GetMoneyInfos;
import com.cyvenix.tweets.info.MoneyInfo;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * ValidFragment is suppressed because the class keeps a constructor that takes arguments alongside
 * the no-argument one.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class DetailFragment extends Fragment implements View.OnClickListener {
	PullToRefreshListView pullToRefreshListView;
    // Static, so all instances share one reference, and whichever instance inflated its layout
    // last sets it.
    static ImageView imgNoData;
    // Holds the inflated layout so later onCreateView calls return the same view without inflating
    // again.
    View view;
    Context mContext;
    SharePreferenceUtil shareUtils;
    WalletDetailAdapter walletDetailAdapter;
    // One-based page number sent to the server; 1 makes the response replace the list, and any
    // higher value makes it append.
    int pages=1;
    // Sets the context and preferences helper early; onAttach sets them again, so an instance
    // built with the no-argument constructor gets them too.
    public DetailFragment(Context context) {
        mContext=context;
        shareUtils = new SharePreferenceUtil(context);
    }

    public DetailFragment() {
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext=context;
        shareUtils = new SharePreferenceUtil(context);
    }

    // Rows backing the adapter; a page-1 response swaps in the server's list object, and later
    // pages add to it.
    ArrayList<MoneyInfo> moneyList=new ArrayList<MoneyInfo>();
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Listeners are registered only on the first inflation, so a reused view keeps its
        // original listeners.
        if (view == null) {
            view = inflater.inflate(R.layout.fragament_detail,null);
            imgNoData=(ImageView)view.findViewById(R.id.img_no_data);
            pullToRefreshListView=(PullToRefreshListView)view.findViewById(R.id.listview);
            pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					// A pull-down always restarts paging, so the response rebuilds the adapter
					// instead of appending.
					pages=1;
					getData();
				}
			});
            pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
    	        @Override
    	        public void onLastItemVisible() {
    	    		// For example, after page 1 is shown, scrolling to the end sets pages to 2,
    	    		// and that response is appended to the existing rows.
    	    		pages=pages + 1;
    		       	getData();
    	        }
    	    });
         }
         // Runs on every onCreateView, including when the cached view is reused, so returning to
         // the fragment reloads from page 1.
         pages = 1;
         getData();
         return view;
    }

    @Override
    public void onClick(View v) {
    }


    private void getData() {
        final Gson gson = new Gson();
        try {

            RequestParams params = new RequestParams();
            // A missing USER_ID falls back to the default, so an empty user_id is sent.
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            params.put("pages",""+pages);
            HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=getOverLog", params,
                    new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, JSONObject jsonObj) {
                            try {
                            	Log.i("mylog",""+jsonObj.toString());
                                // Only a code field equal to the string 200 counts as success; the
                                // data field is then parsed into GetMoneyInfos.
                                if (jsonObj != null&&jsonObj.getString("code").equals("200")) {
                                    GetMoneyInfos list = gson.fromJson(jsonObj.optString("data")
                                            .toString(), GetMoneyInfos.class);
                                    // Page 1 creates a fresh adapter over the new list. The append
                                    // branch relies on an adapter already made by an earlier
                                    // page-1 response.
                                    if(pages==1){
                                    	moneyList=list.list;
                                    	walletDetailAdapter=new WalletDetailAdapter(mContext, moneyList);
                                    	pullToRefreshListView.setAdapter(walletDetailAdapter);
                                    }else{
                                    	moneyList.addAll(list.list);
                                    	walletDetailAdapter.refresh(moneyList);
                                    }
                                    // The parsed list can be null as well as empty, and in either
                                    // case the no-data image is shown.
                                    if (moneyList == null) {
                                    	imgNoData.setVisibility(View.VISIBLE);
                                    } else if(moneyList.size()==0){
                                    	 imgNoData.setVisibility(View.VISIBLE);
                                    }else{
                                    	imgNoData.setVisibility(View.GONE);
                                    }
                                }else{
                                	// On a server error the image depends only on the rows already
                                	// held, so earlier results stay visible while the server's msg
                                	// is toasted.
                                	if(moneyList.size()==0){
                                		imgNoData.setVisibility(View.VISIBLE);
                                	}else{
                                		imgNoData.setVisibility(View.GONE);
                                	}
                                	ToastUtil.ToastMsgShort(mContext,   jsonObj.getString("msg"));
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

                        // The refresh indicator is stopped here, which covers both success and
                        // failure responses.
                        @Override
                        public void onFinish() {
                                super.onFinish();
                                pullToRefreshListView.onRefreshComplete();
                            }
                    });
        } catch (Exception e) {
        }
    }
}
