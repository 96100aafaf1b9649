/*
 * Shows two tabs, 开屏广告 and 底部广告, over a ViewPager, and opens AdvertSettingActivity from the title
 * bar's right text. initData and setListener both use the tabLayout and viewPager fields that
 * initView looks up, so they depend on initView having run first.
 */
package com.cyvenix.tweets.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.cyvenix.tweets.R;
import com.cyvenix.tweets.adapter.AdTemplateAdapter;

/**
 * 我的广告模板：开屏广告和底部广告两页，右上角添加新广告
 */
public class AdTemplateActivity extends BaseActivity {
    TabLayout tabLayout;
    ViewPager viewPager;

    @Override
    protected void loadContentView() {
        mContext = this;
        setContentView(R.layout.activity_ad_template);
    }

    @Override
    protected void initView() {
        initTitlebar("广告模板", R.mipmap.go_back, 0, "添加");
        tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
    }

    @Override
    protected void initData() {
        tabLayout.addTab(tabLayout.newTab().setText("开屏广告"));
        tabLayout.addTab(tabLayout.newTab().setText("底部广告"));
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        // The adapter is built after both tabs are added, so getTabCount() hands it a page count
        // of 2.
        viewPager.setAdapter(new AdTemplateAdapter(getSupportFragmentManager(), tabLayout.getTabCount(), this));
    }

    @Override
    protected void setListener() {
        // These two listeners keep the pager and the tabs in step in both directions: swiping
        // selects the matching tab, and tapping a tab scrolls the pager.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_left:
                finish();
                break;
            // tv_right is the "添加" text that initTitlebar puts on the right of the title bar.
            case R.id.tv_right:
                startActivity(AdvertSettingActivity.class);
                break;
        }
    }
}
