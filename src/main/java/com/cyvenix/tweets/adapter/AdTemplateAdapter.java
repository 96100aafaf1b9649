/*
 * Supplies the pages of a tabbed pager: position 0 builds an AdOpenFragment and position 1 an
 * AdBottomFragment, each given the stored Context. getCount reports the tab count passed to the
 * constructor, and getItem returns null for any position other than 0 and 1.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvenix.tweets.fragment.AdBottomFragment;
import com.cyvenix.tweets.fragment.AdOpenFragment;

public class AdTemplateAdapter extends FragmentStatePagerAdapter {
    int mNumOfTabs;
    Context mContext;

    public AdTemplateAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new AdOpenFragment(mContext);
            case 1:
                return new AdBottomFragment(mContext);
        }
        return null;
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
