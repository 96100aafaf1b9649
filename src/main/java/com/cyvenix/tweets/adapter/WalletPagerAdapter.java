/*
 * Supplies the wallet screen's pager with two pages. It builds a new DetailFragment for position 0
 * and a new RecommendFragment for position 1, each given the stored context.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvenix.tweets.fragment.DetailFragment;
import com.cyvenix.tweets.fragment.RecommendFragment;

public class WalletPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count comes from the caller, and getItem returns null for any position past 1.
     */
    int mNumOfTabs;
    Context mContext;

    public WalletPagerAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new DetailFragment(mContext);
            case 1:
                return new RecommendFragment(mContext);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
