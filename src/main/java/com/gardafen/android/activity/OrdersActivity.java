/*
 * Shows orders in five pages, one per status filter, in a ViewPager kept in step with a SegmentBar
 * of tabs. Each page is an OrdersFragment given its status string as the "status" argument.
 * Tapping a tab moves the pager, and swiping the pager selects the matching tab. The starting tab
 * comes from the "index" intent extra.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.fragment.OrdersFragment;
import com.gardafen.android.widget.SegmentBar;

import java.util.ArrayList;
import java.util.List;

public class OrdersActivity extends OrderPayActivity {

    /**
     * These page indices each match the position of their status string in mStatusList; for
     * example, ORDER_PAYMENT = 1 maps to "pending".
     */
    public static final int ORDER_ALL = 0;
    public static final int ORDER_PAYMENT = 1;
    public static final int ORDER_SEND = 2;
    public static final int ORDER_RECEIVE = 3;
    public static final int ORDER_COMMENT = 4;

    private ViewPager mViewPager;
    private SegmentBar mSegmentBar;

    /**
     * Status keys in page order. The list's size sets the page count, and each entry becomes one
     * fragment's filter.
     */
    private List<String> mStatusList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_orders);

        int index = getIntent().getIntExtra("index", 0);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mStatusList = new ArrayList<String>();
        mStatusList.add("all");
        mStatusList.add("pending");
        mStatusList.add("paid");
        mStatusList.add("delivered");
        mStatusList.add("finished");

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mViewPager.setOnPageChangeListener(mOnPageChangeListener);
        mViewPager.setAdapter(new OrderPagerAdapter(getSupportFragmentManager()));

        mSegmentBar = (SegmentBar) findViewById(R.id.segment_bar);
        mSegmentBar.setTabSelectionListener(mOnTabSelectionChanged);
        // This runs after the pager has its adapter and the tab listener is in place. The index
        // defaults to 0, which is the "all" page.
        mSegmentBar.setCurrentTab(index);
    }

    private class OrderPagerAdapter extends FragmentPagerAdapter {

        public OrderPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * The empty body means the superclass's fragment removal does not run when the pager
         * scrolls away from a page.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
        }

        @Override
        public Fragment getItem(int position) {

            // A new fragment is created for the position and filtered by the status at that index;
            // for example, position 2 gets "paid".
            Bundle args = new Bundle();
            args.putString("status", mStatusList.get(position));

            OrdersFragment fragment = new OrdersFragment();
            fragment.setArguments(args);

            return fragment;
        }

        @Override
        public int getCount() {
            return mStatusList.size();
        }
    }

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OrdersActivity.this.finish();
        }
    };

    private SegmentBar.OnTabSelectionChanged mOnTabSelectionChanged = new SegmentBar.OnTabSelectionChanged() {
        @Override
        public void onTabSelectionChanged(int tabIndex) {
            mViewPager.setCurrentItem(tabIndex);
        }
    };

    private ViewPager.OnPageChangeListener mOnPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Swipes are mirrored back onto the tab bar so the highlighted tab follows the visible
        // page.
        @Override
        public void onPageSelected(int position) {
            mSegmentBar.setCurrentTab(position);
        }
    };
}
