/*
 * Shows the user's advertisements of type "2" in a pull-to-refresh list and lets the user mark one
 * as the default or delete one. getData posts the page number and the stored USER_ID, then fills
 * arrayList. Every other request reads and rewrites that list. A row click calls
 * setUserAdvertisement or unSetUserAdvertisement depending on the row's type flag, and a confirmed
 * delete calls deleteAdTemplate, which reloads page one. Pull-down, onStart and deletes reload
 * page one, while pull-up fetches the next page. A reply counts as successful only when its JSON
 * code is "200"; otherwise the server's msg is shown as a toast.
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
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.AdBottomAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Advertisement;
import com.cyvenix.tweets.listener.DeleteListener;
import com.cyvenix.tweets.util.DialogUtil;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" }) 
public class AdBottomFragment extends Fragment implements PullToRefreshBase.OnRefreshListener2<ListView>{
    // Inflated once and kept, so later onCreateView calls return the same view tree and initView
    // does not run twice.
    private View view = null;
    Context mContext;
    protected SharePreferenceUtil shareUtils = null;
    PullToRefreshListView mPullRefreshListView;
    // Page to request next: 1 replaces arrayList, and any higher value appends to it.
    int pages = 1;
    AdBottomAdapter adapter = null;
    // Every loaded advertisement in list order. Click positions index into it, and the set/unset
    // handlers rewrite each element's type in place. It stays null until the first successful
    // page-one reply.
    ArrayList<Advertisement> arrayList = null;
    
    // Fills the fields at construction. With the no-argument constructor below they stay null
    // until onAttach sets them, and that constructor is the one the framework uses when it
    // re-creates the fragment.
    public AdBottomFragment(Context context){
    	this.mContext = context;
    	shareUtils = new SharePreferenceUtil(context);
    }

    public AdBottomFragment() {
    }

    // Refreshes mContext and shareUtils from the host on every attach, so the fields are set
    // whichever constructor was used.
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mContext = context;
        shareUtils = new SharePreferenceUtil(context);
    }
    
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override  
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {  
    	if(view == null){
	    	view = inflater.inflate(R.layout.fragement_ad_bottom, null);
	    	initView();
    	}
       	return view;
    }  
    
    private void initView(){
    	mPullRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_scrollview);
    	// BOTH enables both gestures, which reach onPullDownToRefresh and onPullUpToRefresh
    	// through the listener set next.
    	mPullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
    	mPullRefreshListView.setOnRefreshListener(this);
    	
    	mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

    		// A type of "0" sends a set request, and any other type sends an unset. Example: with
    		// three ads and the header at position 0, tapping position 2 checks arrayList.get(1);
    		// if its type is "0", its id goes out with index 1.
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    			// 列表带有下拉刷新头部，位置需减一
    			if(arrayList.get(position-1).type.equals("0")){
    				setUserAdvertisement(arrayList.get(position-1).id, position - 1);
    			} else {
    				unSetUserAdvertisement(arrayList.get(position-1).id);
    			}
    		}
    	});
    	
    }
	
    @Override
    public void onStart() {
    	super.onStart();
    	// Every start reloads from the first page, replacing whatever was shown before.
    	pages = 1;
    	getData();
    }
    
    private void getData(){
    	final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("pages", pages + "");
            params.put("type", "2");
            // Concatenating with "" turns the stored preference into a String, so an unset USER_ID
            // is sent as the default "".
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://wxapp.adserver.example/recommend/api/actions/user.php?a=getAdvertisementList", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "获取底部广告2:" + jsonObj.toString());
                        if (jsonObj != null && jsonObj.getString("code").equals("200")) {
                        	// The data field is read as text and parsed by Gson into a list of
                        	// Advertisement objects.
                        	ArrayList<Advertisement> list = gson.fromJson(jsonObj.optString("data").toString(), new TypeToken<ArrayList<Advertisement>>(){}.getType());
                        	// Page 1 swaps in the new list, and later pages append to the same
                        	// object. For example, 10 rows on page 1 plus 10 on page 2 give 20.
                        	if (pages == 1) {
                        		arrayList = list;
                        	} else {
                        		arrayList.addAll(list);
                        	}
                        	// A new adapter is built over arrayList on every successful reply. Its
                        	// delete callback first shows a confirmation dialog through
                        	// DialogUtil, and only the dialog's own listener calls
                        	// deleteAdTemplate with the id and type it passes back.
                        	adapter = new AdBottomAdapter(mContext, arrayList, new DeleteListener() {

								@Override
								public void delete(String id, String type) {
									DialogUtil.delete(mContext, "确定要删除吗？", id, type, new DeleteListener() {
										
										@Override
										public void delete(String id, String type) {
											deleteAdTemplate(id, type);
										}
									});
								}
							});
                        	mPullRefreshListView.setAdapter(adapter);
                        } else {
                        	ToastUtil.ToastMsgShort(mContext, jsonObj.getString("msg"));
                        }
                        
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Parsing exceptions above are printed and swallowed, so the base handler
                    // still gets this call.
                    super.onSuccess(statusCode, jsonObj);
                }

                @Override
                public void onFailure(Throwable throwable, JSONObject jsonObj) {
                    super.onFailure(throwable, jsonObj);
                }

                @Override
                public void onFinish() {
                	// onFinish follows both success and failure, so the pull indicator is
                	// dismissed either way.
                	mPullRefreshListView.onRefreshComplete();
                    super.onFinish();
                }
            });
        } catch (Exception e) {
        }
    }
    
    // index is the clicked item's position in arrayList, already shifted past the list header, and
    // it is used to mark that entry once the server agrees.
    private void setUserAdvertisement(String id, final int index){
    	final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("id", id);
            params.put("type", "2");
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://wxapp.adserver.example/recommend/api/actions/user.php?a=setUserAdvertisement", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "设置默认底部广告1:" + jsonObj.toString());
                        if (jsonObj != null && jsonObj.getString("code").equals("200")) {
                        	// Leaves exactly one entry marked "1". With index 1 in a three-item
                        	// list the types become "0", "1", "0", so any earlier default is
                        	// cleared locally without reloading.
                        	for (int i = 0; i < arrayList.size(); i++) {
								if(i == index){
									arrayList.get(i).type = "1";
								} else {
									arrayList.get(i).type = "0";
								}
							}
                        	// Hands the updated flags to the existing adapter instead of building
                        	// a new one.
                        	adapter.refresh(arrayList);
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
                }
            });
        } catch (Exception e) {
        }
    }
    
    // On success every local entry is set to "0", so no row stays marked as the default.
    private void unSetUserAdvertisement(String id){
    	final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("id", id);
            params.put("type", "2");
            params.put("user_id", ""+shareUtils.getParam("USER_ID", ""));
            HttpUtil.post("https://wxapp.adserver.example/recommend/api/actions/user.php?a=unsetUserAdvertisement", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "取消默认开屏广告1:" + jsonObj.toString());
                        if (jsonObj != null && jsonObj.getString("code").equals("200")) {
                        	for (int i = 0; i < arrayList.size(); i++) {
								arrayList.get(i).type = "0";
							}
                        	adapter.refresh(arrayList);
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
                }
            });
        } catch (Exception e) {
        }
    }
    
    // type comes from the adapter's delete callback rather than the fixed "2" used by the other
    // requests, and this request sends no USER_ID.
    private void deleteAdTemplate(String id, String type){
    	final Gson gson = new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("id", id);
            params.put("type", type);
            HttpUtil.post("https://wxapp.adserver.example/recommend/api/actions/user.php?a=deleteAdvertisement", params, new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                        Log.i("mylog", "删除广告1:" + jsonObj.toString());
                        if (jsonObj != null && jsonObj.getString("code").equals("200")) {
                        	// The list is reloaded from page one rather than having the row
                        	// removed locally, so positions stay aligned with the server's order.
                        	pages = 1;
                        	getData();    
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
                }
            });
        } catch (Exception e) {
        }
    }

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down resets to page 1, so getData replaces the list.
		pages = 1;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-up moves the page, for example from 1 to 2, so getData appends that page's rows.
		pages++;
		getData();
	}
    
}
