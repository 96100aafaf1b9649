/*
 * Builds three tabs over a ViewPager whose IndexPagerAdapter gets the tab count and context, and
 * links tabs and pager in both directions. The pages belong to getChildFragmentManager, so they
 * live and die with this fragment. mContext comes from the one-argument constructor and is
 * overwritten in onAttach, so a fragment recreated through the no-argument constructor still has a
 * context by the time onCreateView runs.
 */
package com.cyvenix.tweets.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.IndexPagerAdapter;

/**
 * 指数界面：最新文章、文章排行、用户排行
 */
@SuppressLint({ "NewApi", "ValidFragment" })
public class IndexFragment extends Fragment {
	Context mContext;

	public IndexFragment(Context context) {
		mContext = context;
	}

	public IndexFragment() {
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		mContext = context;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_index, null);
		TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
		tabLayout.addTab(tabLayout.newTab().setText("最新文章"));
		tabLayout.addTab(tabLayout.newTab().setText("文章排行"));
		tabLayout.addTab(tabLayout.newTab().setText("用户排行"));
		tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);

		ViewPager viewPager = (ViewPager) view.findViewById(R.id.view_pager);
		// getTabCount() is 3 here because all three tabs are added before the adapter is built.
		viewPager.setAdapter(new IndexPagerAdapter(getChildFragmentManager(), tabLayout.getTabCount(), mContext));
		// The two listeners keep the pager and the tabs in step: swiping moves the tab indicator,
		// and tapping a tab moves the pager.
		viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
		tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
		return view;
	}
}
