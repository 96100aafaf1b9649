/*
 * Keeps a horizontal strip of column titles in step with a ViewPager of article pages, and offers
 * a popup for editing the user's tag list. On start, getData posts the stored user id, stores the
 * returned sort list and passes Constantsnew.getData(sorts) to setChangelView, which rebuilds the
 * titles, the pages and the sliding indicator in that order. Page scroll callbacks go through a
 * Handler to move the indicator, and page selection recolours and centres the chosen title. The
 * tag button, after a login check, loads the user's tags into addPinDaos and shows them in a grid
 * popup. Tapping a tag posts a new comma-separated id list and, on success, reloads the home data.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.cyvenix.tweets.R;
import com.cyvenix.tweets.activity.LoginActivity;
import com.cyvenix.tweets.activity.SearchActivity;
import com.cyvenix.tweets.activity.WebActivity;
import com.cyvenix.tweets.adapter.IntegralFragmentPagerAdapter;
import com.cyvenix.tweets.http.HttpUtil;
import com.cyvenix.tweets.info.Constantsnew;
import com.cyvenix.tweets.info.HealthPushType;
import com.cyvenix.tweets.info.Sort;
import com.cyvenix.tweets.info.SortAndArticleList;
import com.cyvenix.tweets.info.TagArticleList;
import com.cyvenix.tweets.tag.AddPinDao;
import com.cyvenix.tweets.tag.OnItemCallbackHelper;
import com.cyvenix.tweets.tag.RecyclerViewAddItemCallBackListener;
import com.cyvenix.tweets.tag.RecyclerViewAddItemExchange;
import com.cyvenix.tweets.tag.RecyclerViewAddItemOnClickListener;
import com.cyvenix.tweets.tag.RecyclerView_Add_Adapter;
import com.cyvenix.tweets.util.SharePreferenceUtil;
import com.cyvenix.tweets.util.ToastUtil;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONObject;

/**
 * ValidFragment is suppressed because of the constructor that takes a Context; onAttach sets
 * mContext and shareUtils again, so they are set even when the fragment was built with the empty
 * constructor.
 */
@SuppressLint({"NewApi", "ValidFragment"})
public class HomePageFragment extends Fragment implements OnClickListener {

	private View view = null;
	protected SharePreferenceUtil shareUtils = null;
	// Sort entries from the server: there is one pager page per entry, and an empty list makes
	// onStart fetch again and shows the no-data panel.
	private ArrayList<Sort> sorts = new ArrayList<Sort>();
	// Column entries shown as titles; replaced as a whole by initColumnData and then sorted by id
	// in place.
	private ArrayList<HealthPushType> curentHpushType = new ArrayList<HealthPushType>();
	// Read only while titles are built, to colour that index pink; nothing here changes it from 0.
	private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
	// One sixth of the screen width; each title and the indicator use this width, so six titles
	// fill the screen and more make the strip scroll.
	private int mItemWidth = 0;
	private HorizontalScrollView mColumnHorizontalScrollView;
	private LinearLayout mColumnContent;
	private ViewPager mViewPager;
	private IntegralFragmentPagerAdapter mAdapetr;
	private ArrayList<Fragment> fragments;
	private RecyclerView_Add_Adapter recyclerView_add_adapter = null;
	// Rows of the tag popup; the same list object is cleared and refilled, and it is shared by the
	// adapter, the span lookup and the click handler.
	private List<AddPinDao> addPinDaos = new ArrayList<AddPinDao>();
	private PopupWindow popupWindow;
	private TextView indicateTV;
	private ImageView imgSearch, imgCourse, imageButton_add_back;
	private LayoutParams indicateParams;
	LinearLayout llNoData;
	ImageView imgMyTag;
	private RecyclerView recyclerView_add;
	private RecyclerViewAddItemCallBackListener recyclerViewAddItemCallBackListener;
	TagArticleList tagArticleList;

	Context mContext;

	public HomePageFragment(Context context) {
		this.mContext = context;
		shareUtils = new SharePreferenceUtil(mContext);
	}

	// The system uses this constructor when recreating the fragment; context and preferences then
	// come from onAttach.
	public HomePageFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
		shareUtils = new SharePreferenceUtil(mContext);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The view is inflated once per fragment instance, and later calls return the same view,
		// so titles and pages built earlier are kept.
		if (view == null) {
			view = inflater.inflate(R.layout.fragement_homepage, null);
			initView();

		}

		return view;
	}

	private void initView() {
		mColumnHorizontalScrollView = (HorizontalScrollView) view.findViewById(R.id.mColumnHorizontalScrollView_IntegralShop);
		mColumnContent = (LinearLayout) view.findViewById(R.id.mRadioGroup_content_IntegralShop);
		llNoData = (LinearLayout) view.findViewById(R.id.ll_no_data);
		mViewPager = (ViewPager) view.findViewById(R.id.mViewPager_IntegralShop);
		indicateTV = (TextView) view.findViewById(R.id.indicateId);
		imgSearch = (ImageView) view.findViewById(R.id.img_search);
		imgCourse = (ImageView) view.findViewById(R.id.img_course);
		imgMyTag = (ImageView) view.findViewById(R.id.img_my_tag);
		// Kept so initIndicator and initStartAnimation can change the indicator's width and margin
		// in place.
		indicateParams = (LayoutParams) indicateTV.getLayoutParams();
		imgSearch.setOnClickListener(this);
		imgCourse.setOnClickListener(this);
		imgMyTag.setOnClickListener(this);
		llNoData.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_search:
			Intent intent = new Intent(getActivity(), SearchActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.img_course:
			Intent Courseintent = new Intent(getActivity(), WebActivity.class);
			getActivity().startActivity(Courseintent);
			break;
		case R.id.img_my_tag:
			// judgeLogin opens the login screen itself when there is no login, so only the
			// logged-in case is handled here.
			if (judgeLogin()) {
				getMyTagData();
			}

			break;
		// The no-data panel doubles as a retry button.
		case R.id.ll_no_data:
			getData();
			break;

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// onStart runs on every return to the foreground, so data is fetched only while nothing
		// has been loaded yet.
		if (sorts.size() == 0) {
			getData();
		}
	}

	// The order matters: titles read curentHpushType, so it is set first; selectMode inside
	// initIndicator checks fragments, so pages are built before it. A null list leaves every view
	// unchanged.
	private void setChangelView(ArrayList<HealthPushType> lists) {
		if (lists != null) {
			initColumnData(lists);
			initTabColumn();
			initFragment();
			initIndicator();
		}

	}

	// 当栏目项发生变化时候调用
	private void initColumnData(ArrayList<HealthPushType> pushTypes) {
		curentHpushType = pushTypes;

	}

	/**
	 * 初始化Column栏目项
	 */
	private void initTabColumn() {
		// Example: a 1080 px wide screen gives mItemWidth 180, and 8 titles give a content width
		// of 1440, wider than the screen, so the strip scrolls.
		mScreenWidth = getWindowsWidth(getActivity());
		mItemWidth = mScreenWidth / 6;
		mColumnContent.removeAllViews();
		int count = curentHpushType.size();
		// Sorting before the loop makes child index i match the sorted entry i; the count taken
		// above is unaffected because sorting keeps the size.
		sortList();
		for (int i = 0; i < count; i++) {
			LayoutParams params = new LayoutParams(mItemWidth, LayoutParams.WRAP_CONTENT);
			TextView localTextView = new TextView(mContext);
			localTextView.getPaint().setFakeBoldText(true);
			localTextView.setGravity(Gravity.CENTER);
			localTextView.setText(curentHpushType.get(i).getArname());
			localTextView.setTextColor(getResources().getColorStateList(R.color.black));
			if (columnSelectIndex == i) {
				localTextView.setTextColor(getResources().getColorStateList(R.color.pink));
			}
			mColumnContent.addView(localTextView, i, params);
		}
		LayoutParams columuParams = (LayoutParams) mColumnContent.getLayoutParams();
		// The content width is set to exactly count times the item width, so each title cell lines
		// up with indicator offsets of mItemWidth each.
		columuParams.width = mItemWidth * count;
		mColumnContent.setLayoutParams(columuParams);
		// Listeners are attached only after the title views exist.
		setModelClick();
	}

	/**
	 * 顺序排序
	 */
	private void sortList() {
		Collections.sort(curentHpushType, new Comparator<HealthPushType>() {

			@Override
			public int compare(HealthPushType lhs, HealthPushType rhs) {
				// Orders by id ascending, with the difference mapped to -1, 0 or 1; ids 5 and 3
				// give a difference of 2, so 3 sorts first.
				int diff = lhs.getId() - rhs.getId();
				return diff == 0 ? 0 : (diff > 0 ? 1 : -1);

			}
		});
	}

	// Builds one HomeArticleFragment per sort entry, each given that entry's table_name.
	private void initFragment() {
		fragments = new ArrayList<Fragment>();
		for (int i = 0; i < sorts.size(); i++) {
			HomeArticleFragment btf = new HomeArticleFragment(mContext, sorts.get(i).table_name);
			fragments.add(btf);
		}
		mViewPager.removeAllViews();
		// The offscreen limit equals the page count, so every page is kept alive rather than
		// recreated on swipe.
		mViewPager.setOffscreenPageLimit(sorts.size());
		// Fragments of a previous adapter are cleared before it is replaced on a reload.
		if (mAdapetr != null) {
			mAdapetr.clearFragment();
		}
		mAdapetr = new IntegralFragmentPagerAdapter(getActivity().getSupportFragmentManager(), fragments);

		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
	}

	/**
	 * 初始化底部导航
	 */
	private void initIndicator() {

		// Highlights the first title and scrolls the strip to it; the indicator then gets one
		// item's width at margin 0, so it sits under that first title.
		selectMode(0);

		indicateParams.width = mItemWidth;
		indicateParams.setMargins(0, 0, 0, 0);
		indicateTV.setLayoutParams(indicateParams);
	}

	// Scroll offsets arrive here from onPageScrolled, with the position in arg1 and a boxed Float
	// in obj that handleMessage unboxes.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			initStartAnimation(msg.arg1, (Float) msg.obj);
		}
	};

	/**
	 * 设定布局动画效果
	 * 
	 * @param position
	 * @param offset
	 */
	private void initStartAnimation(int position, float offset) {
		// The indicator is hidden while there are no pages.
		if (fragments.isEmpty()) {
			indicateTV.setVisibility(View.GONE);
		} else {
			indicateTV.setVisibility(View.VISIBLE);
		}
		// The left margin is width times (position plus offset); with width 180, position 2 and
		// offset 0.5 it is 450, halfway between the third and fourth titles.
		if (offset == 0) {
			indicateParams.setMargins(indicateParams.width * position, 0, 0, 0);
		} else {
			indicateParams.setMargins((int) (indicateParams.width * (position + offset)), 0, 0, 0);

		}
		indicateTV.setLayoutParams(indicateParams);
	}

	// Turns every title gray and the selected one pink, then scrolls so its centre meets the
	// screen centre. With left 540 and right 720 on a 1080 px screen, scrollTo(90) puts the centre
	// 630 at 540. Negative targets, as for early titles, are clamped to 0 by HorizontalScrollView.
	private void selectMode(int postion) {
		if (!fragments.isEmpty()) {
			TextView selTextView = null;
			for (int i = 0; i < mColumnContent.getChildCount(); i++) {
				TextView textView = (TextView) mColumnContent.getChildAt(i);
				textView.setTextColor(getResources().getColor(R.color.gray));
				if (i == postion) {
					selTextView = textView;
					selTextView.setTextColor(getResources().getColor(R.color.pink));
				}
			}
			int left = selTextView.getLeft();
			int right = selTextView.getRight();

			int sw = getResources().getDisplayMetrics().widthPixels;
			mColumnHorizontalScrollView.scrollTo(left - sw / 2 + (right - left) / 2, 0);
		}
	}

	class MyOnPageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {

		}

		@Override
		public void onPageScrolled(int position, float offset, int offsetPixels) {
			// Message.obtain takes a pooled message instead of allocating one for each scroll
			// frame.
			Message msg = Message.obtain();
			msg.arg1 = position;
			msg.obj = offset;
			handler.sendMessage(msg);
		}

		@Override
		public void onPageSelected(int position) {
			selectMode(position);
		}

	}

	/**
	 * 
	 * 获取分辨率
	 *
	 */
	public final static int getWindowsWidth(Activity activity) {
		// Reads the full pixel width of the activity's default display.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	private void setModelClick() {
		for (int i = 0; i < mColumnContent.getChildCount(); i++) {
			final TextView textView = (TextView) mColumnContent.getChildAt(i);
			// Each title's tag holds its own index, which the shared listener body reads back to
			// pick the page.
			textView.setTag(i);
			textView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					int id = (Integer) v.getTag();
					mViewPager.setCurrentItem(id);
				}
			});
		}
	}

	private void getData() {
		final Gson gson = new Gson();
		try {

			RequestParams params = new RequestParams();
			// The stored id is joined to an empty string so a String is always sent.
			params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));

			HttpUtil.post("https://api.example/recommend/api/actions/article.php?a=getIndex", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						Log.i("mylog", "获取首页标签" + response.toString());
						if (response != null) {
							// Only code "200" counts as success; any other code shows the server's
							// msg as a toast.
							if (response.getString("code").equals("200")) {
								SortAndArticleList sortAndArticlelist = gson.fromJson(response.getString("data"), SortAndArticleList.class);
								// sorts is replaced before setChangelView so initFragment builds
								// pages from the new list.
								sorts = sortAndArticlelist.sort;
								setChangelView(Constantsnew.getData(sorts));
							} else {
								ToastUtil.ToastMsgShort(mContext, response.getString("msg"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, response);
				}

				@Override
				public void onFailure(Throwable error, JSONObject response) {
					super.onFailure(error, response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// onFinish runs after both success and failure, so a failed first load, which
					// leaves sorts empty, also shows the no-data panel.
					if (sorts.size() == 0) {
						llNoData.setVisibility(View.VISIBLE);
						mViewPager.setVisibility(View.GONE);
					} else {
						llNoData.setVisibility(View.GONE);
						mViewPager.setVisibility(View.VISIBLE);
					}
				}
			});

		} catch (Exception e) {

		}
	}

	private void getMyTagData() {
		final Gson gson = new Gson();
		try {

			RequestParams params = new RequestParams();
			params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));

			HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=getUserArticleList", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						Log.i("mylog", "获取我的标签" + response.toString());
						if (response != null) {
							if (response.getString("code").equals("200")) {
								tagArticleList = gson.fromJson(response.getString("data"), TagArticleList.class);
								// Rows are built before the popup because popupWindowInitView
								// hands addPinDaos to the adapter and span lookup.
								popupWindowInitData(tagArticleList);
								initPopupWindow();
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, response);
				}

				@Override
				public void onFailure(Throwable error, JSONObject response) {
					super.onFailure(error, response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});

		} catch (Exception e) {

		}

	}

	protected void initPopupWindow() {
		// A new content view is inflated on every call, while the PopupWindow itself is created
		// once and reused with that new content.
		View popupWindowView = getActivity().getLayoutInflater().inflate(R.layout.pop_tag_main, null);
		popupWindowView.setAlpha(1);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(popupWindowView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setAnimationStyle(R.style.AnimationBottomFade);
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
		}
		popupWindow.setContentView(popupWindowView);
		popupWindow.showAtLocation(getActivity().getLayoutInflater().inflate(R.layout.fragement_homepage, null), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		// Row wiring runs on the same inflated view that was just set as content.
		popupWindowInitView(popupWindowView);

	}

	// Builds rows: a tag 0 header, tag 1 rows for the user's tags, a tag 2 header, tag 3 rows for
	// all tags, then a final tag 3 row with message "无". With 2 user tags and 3 in all_list that
	// gives 1+2+1+3+1 = 8 rows.
	private void popupWindowInitData(TagArticleList articleList) {
		addPinDaos.clear();
		for (int i = 0; i < 4; i++) {

			// Nothing is added for i == 3; tag 3 rows are appended after the loop.
			if (i == 3) {

			} else if (i == 1) {

				// With no user tags, every available tag appears as tag 1 using sort_id, and the
				// tag 3 section holds only the final "无" row.
				if (articleList.user_list.size() == 0) {
					for (int t = 0; t < articleList.all_list.size(); t++) {
						AddPinDao addPinDao = new AddPinDao();
						addPinDao.setTag(1);
						addPinDao.setId(articleList.all_list.get(t).sort_id);
						addPinDao.setMessage(articleList.all_list.get(t).name);
						addPinDao.setMyTag(0);
						addPinDaos.add(addPinDao);

					}
				} else {
					for (int t = 0; t < articleList.user_list.size(); t++) {

						AddPinDao addPinDao = new AddPinDao();
						addPinDao.setTag(1);
						addPinDao.setId(articleList.user_list.get(t).id);
						addPinDao.setMessage(articleList.user_list.get(t).name);
						addPinDao.setMyTag(0);
						addPinDaos.add(addPinDao);

					}
				}

			} else if (i == 2) {

				AddPinDao addPinDao = new AddPinDao();
				addPinDao.setTag(i);
				addPinDao.setMessage("添加" + i);
				addPinDao.setMyTag(0);
				addPinDaos.add(addPinDao);
			} else {

				AddPinDao addPinDao = new AddPinDao();
				addPinDao.setTag(i);
				addPinDao.setMessage("添加" + i);
				addPinDao.setMyTag(0);
				addPinDaos.add(addPinDao);
			}
		}
		if (articleList.user_list.size() > 0) {

			for (int t = 0; t < articleList.all_list.size(); t++) {
				AddPinDao addPinDao = new AddPinDao();
				addPinDao.setTag(3);
				addPinDao.setMessage(articleList.all_list.get(t).name);
				addPinDao.setId(articleList.all_list.get(t).sort_id);
				addPinDao.setMyTag(0);
				addPinDaos.add(addPinDao);
			}

		}
		// The "无" row is always last; taps on it return early in the click handler.
		AddPinDao addPinDao = new AddPinDao();
		addPinDao.setTag(3);
		addPinDao.setMessage("无");
		addPinDao.setMyTag(0);
		addPinDaos.add(addPinDao);

	}

	private void popupWindowInitView(View view) {
		imageButton_add_back = (ImageView) view.findViewById(R.id.imagebutton_add_back);
		imageButton_add_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		recyclerView_add = (RecyclerView) view.findViewById(R.id.recylerView_add);
		// The adapter is created once, bound to the addPinDaos object; later refills reach it only
		// because that same list is cleared and refilled.
		if (recyclerView_add_adapter == null) {
			recyclerView_add_adapter = new RecyclerView_Add_Adapter(addPinDaos, mContext);
		}
		// Four columns: headers (tag 0 and 2) take all four spans, every other row takes one cell.
		GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 4);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				AddPinDao addPinDao = addPinDaos.get(position);
				return addPinDao.getTag() == 0 || addPinDao.getTag() == 2 ? 4 : 1;
			}
		});

		recyclerView_add.setLayoutManager(gridLayoutManager);
		recyclerView_add.setAdapter(recyclerView_add_adapter);
		recyclerView_add.setItemAnimator(new DefaultItemAnimator());
		// Drag and swipe handling comes from OnItemCallbackHelper working on the same adapter.
		ItemTouchHelper.Callback callback = new OnItemCallbackHelper(recyclerView_add_adapter);
		final ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
		itemTouchHelper.attachToRecyclerView(recyclerView_add);
		recyclerView_add.addOnItemTouchListener(new RecyclerViewAddItemOnClickListener(mContext, recyclerView_add, new RecyclerViewAddItemOnClickListener.OnItemClickListener() {
			@Override
			public void onItemClick(View view, int position) {
				if (addPinDaos.get(position).getMessage().equals("无")) {
					return;
				}
				// A tag 1 tap sends every other tag 1 id, dropping the tapped one; a tag 3 tap
				// sends all tag 1 ids plus the tapped id. With tag 1 ids 4 and 7 and a tag 3 tap
				// on 9 the value is "4,7,9". The regex strips the trailing comma, and an empty
				// result is sent as is.
				if (addPinDaos.get(position).getTag() == 1 || addPinDaos.get(position).getTag() == 3) {
					StringBuffer values = new StringBuffer();
					if (addPinDaos.get(position).getTag() == 1) {
						for (int i = 0; i < addPinDaos.size(); i++) {
							if (addPinDaos.get(i).getTag() == 1 && position != i) {
								values.append(addPinDaos.get(i).getId() + ",");
							}
						}
					} else {
						for (int i = 0; i < addPinDaos.size(); i++) {
							if (addPinDaos.get(i).getTag() == 1) {
								values.append(addPinDaos.get(i).getId() + ",");
							}
						}
						values.append(addPinDaos.get(position).getId() + ",");
					}
					setTagData(values.toString().replaceAll(",$", ""));

				}

				// Created after any request has been started, for every tap except on the "无" row,
				// header rows included.
				new RecyclerViewAddItemExchange(position, recyclerView_add_adapter, addPinDaos);

			}
		}));

	}

	// Posts the chosen id list with the user id; on code "200" it calls getData, which rebuilds
	// titles, pages and indicator.
	private void setTagData(final String values) {

		final Gson gson = new Gson();
		try {

			RequestParams params = new RequestParams();
			params.put("value", values);
			params.put("user_id", "" + shareUtils.getParam("USER_ID", ""));

			Log.i("mylog", "设置首页标签json" + values + "+" + shareUtils.getParam("USER_ID", ""));
			HttpUtil.post("https://api.example/recommend/api/actions/user.php?a=setUserArticleList", params, new JsonHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, JSONObject response) {
					try {
						Log.i("mylog", "设置首页标签返回" + response.toString());
						if (response != null) {
							if (response.getString("code").equals("200")) {
								getData();
							} else {
								ToastUtil.ToastMsgShort(mContext, response.getString("msg"));
							}
						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					super.onSuccess(statusCode, response);
				}

				@Override
				public void onFailure(Throwable error, JSONObject response) {
					super.onFailure(error, response);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
			});

		} catch (Exception e) {

		}

	}

	// An empty OPENID means no login: LoginActivity is started from here and false is returned.
	boolean judgeLogin() {
		boolean isLogin;
		if (shareUtils.getParam("OPENID", "").equals("")) {
			isLogin = false;
			Intent intentLogin = new Intent(mContext, LoginActivity.class);
			startActivity(intentLogin);
		} else {
			isLogin = true;
		}
		return isLogin;
	}
}
