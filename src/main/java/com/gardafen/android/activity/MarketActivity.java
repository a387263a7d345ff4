/*
 * Hosts three market fragments in a swipeable pager and keeps a segment bar in step with it.
 * onCreate records the fragment class names in page order, and the pager adapter builds each page
 * from that list when it is needed. Two listeners mirror the selection both ways: a tab tap moves
 * the pager, and a page change moves the tab. The list is filled before the adapter is set because
 * the adapter reads its size and entries.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;

import com.gardafen.android.R;
import com.gardafen.android.fragment.MarketChicsFragment;
import com.gardafen.android.fragment.MarketFeaturesFragment;
import com.gardafen.android.fragment.MarketHomeFragment;
import com.gardafen.android.widget.SegmentBar;

import java.util.ArrayList;
import java.util.List;

public class MarketActivity extends BaseFragmentActivity {

    private SegmentBar mSegmentBar;
    private ViewPager mViewPager;
    /**
     * Fully qualified fragment class names in page order; entry i is both page i and tab i.
     */
    private List<String> mFragmentList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market);

        mFragmentList = new ArrayList<>();
        mFragmentList.add(MarketHomeFragment.class.getName());
        mFragmentList.add(MarketFeaturesFragment.class.getName());
        mFragmentList.add(MarketChicsFragment.class.getName());

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new DiscoverPagerAdapter(getSupportFragmentManager()));

        mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
        mSegmentBar.setTabSelectionListener(mOnTabSelectionChanged);
    }

    private SegmentBar.OnTabSelectionChanged mOnTabSelectionChanged =
            new SegmentBar.OnTabSelectionChanged() {
        @Override
        public void onTabSelectionChanged(int index) {
            // The tab index is used directly as the page position, so the tab order must match the
            // order of mFragmentList.
            mViewPager.setCurrentItem(index);
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the segment bar in step when the user swipes instead of tapping a tab.
            mSegmentBar.setCurrentTab(position);
        }
    };

    private class DiscoverPagerAdapter extends FragmentPagerAdapter {
        public DiscoverPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            String className = mFragmentList.get(position);
            // Creates the fragment from its class name through its public no-argument constructor;
            // FragmentPagerAdapter only asks for a position it has no fragment for yet.
            Fragment fragment = Fragment.instantiate(MarketActivity.this, className);
            return fragment;
        }

        @Override
        public int getCount() {
            // The page count follows the list, so adding a class name adds a page and needs a
            // matching tab.
            return mFragmentList.size();
        }

        // Pages are kept alive instead of being destroyed when scrolled away
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }
    }
}
