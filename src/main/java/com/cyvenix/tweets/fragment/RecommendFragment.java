/*
 * Shows a paged, pull-to-refresh list of recommendation entries that the server returns for the
 * stored user. onCreateView inflates the layout once and wires two listeners: pulling down reloads
 * page 1, and reaching the last row loads the next page. It then requests page 1. getData posts
 * the user id and the pages counter. On page 1 its callback replaces the list with a new adapter;
 * on later pages it appends and refreshes the adapter, then toggles an empty-state image. Both
 * listeners share pages, and the callback reads it again, so it must still hold the requested page
 * when the response arrives.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.WalletRecommendAdapter;
import com.cyvenix.tweets.http.ApiUtils;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.GetRecommendInfos;
import com.cyvenix.tweets.info.RecommendInfo;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshBase.OnLastItemVisibleListener;
import com.cyvenix.tweets.view.PullToRefreshBase.OnRefreshListener;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class RecommendFragment extends Fragment implements OnClickListener {
	// Sets the context and preference helper at once. The no-argument constructor leaves both null
	// until onAttach fills them, and the framework calls onAttach before onCreateView, so getData
	// can rely on shareUtils.
	public RecommendFragment(Context mContext) {
		this.mContext = mContext;
		shareUtils = new SharePreferenceUtil(mContext);
	}

	public RecommendFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		shareUtils = new SharePreferenceUtil(context);
	}

	View view;
	// Page number sent with each request. It starts at 1, is reset to 1 on a pull-down and on
	// every onCreateView, and grows by one each time the last row becomes visible.
	int pages = 1;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragament_detail, null);
			imgNoData = (ImageView) view.findViewById(R.id.img_no_data);
			pullToRefreshListView = (PullToRefreshListView) view
					.findViewById(R.id.listview);
			pullToRefreshListView
					.setOnRefreshListener(new OnRefreshListener<ListView>() {

						@Override
						public void onRefresh(
								PullToRefreshBase<ListView> refreshView) {
							pages = 1;
							getData();
						}
					});
			pullToRefreshListView
					.setOnLastItemVisibleListener(new OnLastItemVisibleListener() {

						@Override
						public void onLastItemVisible() {
							// Example: after two scrolls to the end the counter goes 1, 2, 3 and
							// page 3 is requested; a pull-down then sets it back to 1.
							pages = pages + 1;
							getData();
						}
					});
		}
		// Runs on every onCreateView, including calls that return the cached view, so coming back
		// to the fragment reloads from page 1.
		pages = 1;
		getData();
		return view;
	}

	ArrayList<RecommendInfo> recommendList = new ArrayList<RecommendInfo>();
	PullToRefreshListView pullToRefreshListView;
	WalletRecommendAdapter walletRecommendAdapter;

	Context mContext;

	@Override
	public void onClick(View v) {

	}

	SharePreferenceUtil shareUtils;
	static ImageView imgNoData;

	private void getData() {
		Gson gson = new Gson();
		try {
			RequestParams params = new RequestParams();
			params.put("user_id", shareUtils.getParam("USER_ID", "") + "");
			params.put("pages", pages + "");
			// Resolves to HttpUtil's overload that takes a JsonHttpResponseHandler, which logs the
			// params and sends the joined base URL and path unchanged.
			HttpUtil.post(ApiUtils.DEFAULT_BASE_URL + ApiUtils.GETRECOMMENDLIST,
					params, new JsonHttpResponseHandler() {
						public void onSuccess(int statusCode,
								org.json.JSONObject jsonObj) {
							try {
								Log.i("mylog", jsonObj.toString());
								if (jsonObj != null
										&& jsonObj.getString("code").equals(
												"200")) {
									GetRecommendInfos infos = gson.fromJson(
											jsonObj.optString("data").toString(),
											GetRecommendInfos.class);
									// Page 1 replaces the list and builds a fresh adapter. Later
									// pages append to the list kept from earlier responses and
									// pass the grown list to refresh.
									if (pages == 1) {
										recommendList = infos.list;
										walletRecommendAdapter = new WalletRecommendAdapter(
												mContext, recommendList);
										pullToRefreshListView
												.setAdapter(walletRecommendAdapter);
									} else {
										recommendList.addAll(infos.list);
										walletRecommendAdapter.refresh(recommendList);
									}
									if (recommendList == null) {
										imgNoData.setVisibility(View.VISIBLE);
									} else {
										if (recommendList.size() == 0) {
											imgNoData.setVisibility(View.VISIBLE);
										} else {
											imgNoData.setVisibility(View.GONE);
										}

									}

								} else {
									if (recommendList == null) {
										imgNoData.setVisibility(View.VISIBLE);
									} else {
										imgNoData.setVisibility(View.GONE);
									}
									ToastUtil.ToastMsgShort(mContext,
											jsonObj.getString("msg"));
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							super.onSuccess(statusCode, jsonObj);
						};

						public void onFailure(Throwable error,
								org.json.JSONObject jsonObj) {
							super.onFailure(error, jsonObj);
						};

						public void onFinish() {
							super.onFinish();
							// onFinish runs after either success or failure, so stopping the
							// refresh indicator here covers both outcomes.
							pullToRefreshListView.onRefreshComplete();
						};
					});
		} catch (Exception e) {
		}
	}

}
