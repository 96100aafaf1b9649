/*
 * Shows a pull-to-refresh list of articles fetched from the getArticleSort endpoint, and opens a
 * tapped article in ForwardArticleActivity if the user is logged in. The list, adapter, list view,
 * empty-state image, context and preferences are all static. Every instance and the static handler
 * therefore share them and act on whichever view was set up last. getData runs on start, on
 * pull-down, on reaching the last item, on a tap of the empty image and on any handler message.
 * Each run replaces rArticles with the server's list and then switches between the list and the
 * empty image.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import com.cyvenix.tweets.activity.ForwardArticleActivity;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.adapter.IndexArticleDataAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Article;
import com.cyvenix.tweets.info.ArticleSort;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.view.PullToRefreshBase;
import com.cyvenix.tweets.view.PullToRefreshListView;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;

import org.json.JSONObject;

@SuppressLint({ "NewApi", "ValidFragment" })
public class IndexArticleFragment extends Fragment implements View.OnClickListener{
	static Context mContext;
	private static IndexArticleDataAdapter myAdapter;
    private static PullToRefreshListView pullToRefreshListView;
	protected static SharePreferenceUtil shareUtils = null;
	static  ImageView imgNoData;
	public static ArrayList<Article> rArticles=new ArrayList<Article>();
	// Any message, whatever its content, triggers a reload; IndexNewArticleFragment sends one when
	// its empty-state image is tapped. The handler has no fragment instance, so it can only reach
	// the static getData and static fields.
	public static Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			getData();
		}
	};
	// onAttach sets the shared context and preferences again, so the no-argument constructor used
	// when the system recreates a fragment also ends with both filled in.
	public IndexArticleFragment(Context context) {
		mContext=context;
		shareUtils=new SharePreferenceUtil(mContext);
	}

	public IndexArticleFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext=context;
		shareUtils=new SharePreferenceUtil(mContext);
	}
	private View view = null;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP) @Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			// The inflated layout is kept in the instance and reused on later calls, so the
			// listeners below are registered again on the same views.
			if (view == null) {
				view = inflater.inflate(R.layout.fragament_index_user, null);
			}
			imgNoData=(ImageView)view.findViewById(R.id.img_no_data);
			imgNoData.setOnClickListener(this);
			// Set a listener to be invoked when the list should be refreshed.
	        pullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
	        myAdapter = null; // a new list view gets its own adapter
			pullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
				@Override
				public void onRefresh(PullToRefreshBase<ListView> refreshView) {
					getData();
				}
			});
	        
	        pullToRefreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {

				@Override
				public void onLastItemVisible() {

					getData();
				}
			});

	       
	        pullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// The click position is one ahead of the list index, so a click reported at
					// position 1 reads element 0 of rArticles.
					position=position-1;
					if(judgeLogin()){
						// The read is posted without waiting for its reply, and the activity
						// starts at once.
						readArticle(rArticles.get(position).id,"r_user_article");
						Intent in= new Intent(mContext,ForwardArticleActivity.class);
						in.putExtra("article_id",rArticles.get(position).id);
						in.putExtra("remark",rArticles.get(position).remark);
						in.putExtra("title",rArticles.get(position).title);
						in.putExtra("thumbImgUrl",rArticles.get(position).thumb);
						in.putExtra("user_id",rArticles.get(position).user_id);
						in.putExtra("noSend","yes");
						mContext.startActivity(in);
					}
				}
			});

			return view;
		}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_no_data:
			getData();
			break;
		default:
			break;
		}
	}

	// Static so the handler can call it; every reference it uses is a static field, so it updates
	// the list view and image that onCreateView stored last.
	private static void getData() {
		Gson gson= new Gson();		
        try {
    		RequestParams params = new RequestParams();
            HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=getArticleSort", params, new JsonHttpResponseHandler() {
               @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                    	Log.i("mylog", "获取数据"+ shareUtils.getParam("OPENID", "")+ jsonObj.toString());
                    // Only a string code of "200" counts as success; any other code leaves
                    // rArticles as it was and just binds or refreshes the adapter with it.
                    if(jsonObj != null && jsonObj.getString("code").equals("200")){ 
						ArticleSort articleSort=gson.fromJson(jsonObj.optString("data").toString(), ArticleSort.class);
						// The server's list replaces the reference rather than being merged, so
						// each load shows only the latest result.
						rArticles=articleSort.sort ;
				        // The first successful load after onCreateView resets the adapter creates
				        // and binds a new one; later loads only hand it the new list.
				        if(myAdapter==null){
				        	myAdapter= new IndexArticleDataAdapter(mContext, rArticles);
				        	pullToRefreshListView.setAdapter(myAdapter);
				        }else {
				        	myAdapter.refresh(rArticles);
				        }
					}else {
						if(myAdapter==null){
				        	myAdapter= new IndexArticleDataAdapter(mContext, rArticles);
				        	pullToRefreshListView.setAdapter(myAdapter);
				        }else {
				        	myAdapter.refresh(rArticles);
				        }
					}
                    }catch (Exception e) {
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
                    // This runs after success and after failure, so the refresh indicator always
                    // stops. With zero articles the list is hidden and the image shown, and a tap
                    // on the image retries.
                    pullToRefreshListView.onRefreshComplete();
                    if (rArticles.size()==0) {
                    	imgNoData.setVisibility(View.VISIBLE);
        				pullToRefreshListView.setVisibility(View.GONE);
        				
        			} else {
        				imgNoData.setVisibility(View.GONE);
        				pullToRefreshListView.setVisibility(View.VISIBLE);
        			}
                }

            });
        } catch (Exception e) {
        }
	}
	

	@Override
	public void onStart() {
		super.onStart();
		getData();
	}

	// Returns true when a non-empty OPENID is stored; otherwise it starts LoginActivity and
	// returns false, and the caller does nothing more.
	boolean judgeLogin(){
		if(shareUtils.getParam("OPENID", "").equals("")){
			Intent intentLogin= new Intent(mContext, LoginActivity.class);
			startActivity(intentLogin);
			return false;
		}
		return true;
	}
	
	
	
    // Records that the current user opened an article by posting its id, the stored USER_ID (an
    // empty string if absent) and the given table name. The reply is only logged, and nothing in
    // the fragment changes.
    private  void readArticle(String article_id,String tableName){
		Gson gson= new Gson();
        try {
            RequestParams params = new RequestParams();
            params.put("article_id", article_id);
            params.put("user_id",shareUtils.getParam("USER_ID","")+"");
            params.put("table_name",tableName);
            HttpUtil.post("https://app-server.example/recommend/api/actions/user.php?a=readArticle", params, new JsonHttpResponseHandler() {

               @Override
                public void onSuccess(int statusCode, JSONObject jsonObj) {
                    try {
                    	Log.i("mylog", jsonObj.toString());
                    	 if(jsonObj != null && jsonObj.getString("code").equals("200")){

                         }
                    }catch (Exception e) {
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
