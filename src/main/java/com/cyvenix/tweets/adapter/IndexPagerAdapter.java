/*
 * Supplies the index screen's view pager with three pages, building a fresh fragment for position
 * 0, 1 or 2 from the stored context whenever the pager asks for one.
 */
package com.cyvenix.tweets.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.cyvenix.tweets.fragment.IndexArticleFragment;
import com.cyvenix.tweets.fragment.IndexNewArticleFragment;
import com.cyvenix.tweets.fragment.IndexUserFragment;

public class IndexPagerAdapter extends FragmentStatePagerAdapter {
    /**
     * The page count reported to the pager comes from the caller. getItem only builds pages for
     * positions 0 to 2 and returns null for anything beyond them.
     */
    int mNumOfTabs;
    Context mContext;

    public IndexPagerAdapter(FragmentManager fm, int NumOfTabs, Context context) {
        super(fm);
        this.mNumOfTabs = NumOfTabs;
        this.mContext = context;
    }

    @Override
    public Fragment getItem(int position) {

        switch (position) {
            case 0:
                return new IndexNewArticleFragment(mContext);
            case 1:
                return new IndexArticleFragment(mContext);
            case 2:
                return new IndexUserFragment(mContext);
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        return mNumOfTabs;
    }
}
