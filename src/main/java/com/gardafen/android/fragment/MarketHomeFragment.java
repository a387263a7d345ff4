/*
 * Builds the market home screen: a list of trend items with a header holding three shortcut tiles
 * and an auto-scrolling banner pager. Cached cover images and adverts are shown first, and a
 * posted runnable then fetches fresh banners and page 1 of the trends. The banner callback
 * replaces both caches and the pager's data, while the trend callback replaces the list on page 1
 * and appends on later pages. Pull-to-refresh repeats both requests, and reaching the list end
 * asks for the next page.
 */
package com.gardafen.android.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.activity.MarketCaresActivity;
import com.gardafen.android.activity.MarketCollectionsActivity;
import com.gardafen.android.activity.MarketFeatureDetailActivity;
import com.gardafen.android.activity.MarketShopDetailActivity;
import com.gardafen.android.adapter.MarketTrendAdapter;
import com.gardafen.android.api.Advert;
import com.gardafen.android.api.MarketTrend;
import com.gardafen.android.api.Page;
import com.gardafen.android.api.Response;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.request.GetMarketBannersRequest;
import com.gardafen.android.request.GetMarketHomeRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.Utils;
import com.gardafen.android.widget.LoadMoreListView;
import com.gardafen.android.widget.LoopViewPager;
import com.gardafen.android.wrap.ItemViewClickWrap;
import com.gardafen.android.wrap.OnItemViewClickListener;
import com.gardafen.android.wrap.SharedPreferencesWrap;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketHomeFragment extends BaseFragment {
    /**
     * Name of the SharedPreferencesWrap store that keeps the three tile cover images between
     * launches.
     */
    public static final String TABLE_NAME = "market_images";

    /**
     * These keys are used both to read the banner response's images map and as the preference
     * keys, so one value links the server field to its cached copy.
     */
    public static final String FIELD_CUNGUAN = "cunguan";
    public static final String FIELD_CARE = "care";
    public static final String FIELD_COLLECTION = "collection";

    /**
     * Last trend page the server confirmed; 0 until the first success, so load-more always asks
     * for the page after the one actually shown.
     */
    private int mCurrentPage = 0;

    /**
     * Read by BannerAdapter on every call and by the banner click listener by position, so it must
     * hold the same data the pager is showing.
     */
    private List<Advert> mBannerList;
    private List<MarketTrend> mTrendList;

    private BannerAdapter mBannerAdapter;
    private MarketTrendAdapter mTrendAdapter;

    private SwipeRefreshLayout mLayoutRefresh;
    private LoopViewPager mLoopViewPager;
    private CirclePageIndicator mPageIndicator;
    private LoadMoreListView mListView;

    private SharedPreferencesWrap mSharedPreferencesWrap;

    private ImageView mImgCunguanCover;
    private ImageView mImgCareCover;
    private ImageView mImgCollectionsCover;

    /**
     * Posted to the refresh layout in onInitView rather than run there, so the spinner is switched
     * on from the view's message queue once the view is up.
     */
    private Runnable mInitDataRunnable = new Runnable() {
        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getMarketBanners();
            getMarketHome(1);
        }
    };

    /**
     * Handles the banner request: on success it caches the cover images and adverts, then swaps in
     * the new banner list.
     */
    private GetMarketBannersRequest.OnGetMarketBannersFinishedListener mOnGetMarketBannersFinishedListener = new GetMarketBannersRequest.OnGetMarketBannersFinishedListener() {
        @Override
        public void onGetMarketBannersFinished(Response response, List<Advert> banners, Map<String, String> images) {
            if (response.isSuccess()) {
                // Each value may be absent from the map; whatever get returns is stored and
                // displayed as is.
                String careImage = images.get(FIELD_CARE);
                String cunguanImage = images.get(FIELD_CUNGUAN);
                String collectionImage = images.get(FIELD_COLLECTION);

                mSharedPreferencesWrap.putString(FIELD_CARE, careImage);
                mSharedPreferencesWrap.putString(FIELD_CUNGUAN, cunguanImage);
                mSharedPreferencesWrap.putString(FIELD_COLLECTION, collectionImage);

                GardaFenApplication.getImageManager().setImage(mImgCareCover, careImage);
                GardaFenApplication.getImageManager().setImage(mImgCunguanCover, cunguanImage);
                GardaFenApplication.getImageManager().setImage(mImgCollectionsCover, collectionImage);

                // Clearing before adding keeps the table to exactly the latest set, which
                // onInitView loads on the next start.
                GardaFenApplication.getSQLiteManager().clearAdverts();
                GardaFenApplication.getSQLiteManager().addAdverts(banners);

                // The adapter reads mBannerList on every call and reports every page as gone, so
                // reassigning the field and then notifying rebuilds the pages.
                mBannerList = banners;
                mBannerAdapter.notifyDataSetChanged();
                mPageIndicator.notifyDataSetChanged();
                // Jumping to page 0 without animation keeps the pager's position inside the new
                // list, which may be shorter than the old one.
                mLoopViewPager.setCurrentItem(0, false);
                mLoopViewPager.startAutoScroll();
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }

            // Only this callback stops the spinner, so after a refresh it ends when the banners
            // arrive, whatever the trend request is still doing.
            mLayoutRefresh.setRefreshing(false);
        }
    };

    /**
     * Page 1 replaces the trend list and any later page appends to it; the same list object is
     * kept because the adapter was built around it.
     */
    private GetMarketHomeRequest.OnGetMarketHomeFinishedListener mOnGetMarketHomeFinishedListener = new GetMarketHomeRequest.OnGetMarketHomeFinishedListener() {
        @Override
        public void onGetMarketHomeFinished(Response response, Page page, List<MarketTrend> trendList) {
            if (response.isSuccess()) {
                // For example, after page 1 mCurrentPage is 1, load-more requests 2, and page 2's
                // items are added after the first page's.
                mCurrentPage = page.getCurrentPage();

                if (mCurrentPage == 1) {
                    mTrendList.clear();
                    mTrendList.addAll(trendList);
                    mTrendAdapter.notifyDataSetInvalidated();
                } else {
                    mTrendList.addAll(trendList);
                    mTrendAdapter.notifyDataSetChanged();
                }
            } else {
                AppUtils.handleErrorResponse(getActivity(), response);
            }

            // The null check covers a failed request with no page; load-more is then switched off,
            // and the loading flag is cleared in both cases so another load can start.
            mListView.setHasMore(page != null && page.hasMore());
            mListView.setLoadingMore(false);
        }
    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            // Both requests start from page 1 again, so a successful refresh drops appended trend
            // pages.
            getMarketBanners();
            getMarketHome(1);
        }
    };

    private LoadMoreListView.OnLoadMoreListener mOnLoadMoreListener = new LoadMoreListView.OnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            getMarketHome(mCurrentPage + 1);
        }
    };

    private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

        }
    };

    private View.OnClickListener mBtnCunguanOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MarketShopDetailActivity.class);
            // The extra carries the same text as FIELD_CUNGUAN, picking which shop the detail
            // screen opens.
            intent.putExtra("subdomain", "cunguan");
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnCareOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MarketCaresActivity.class);
            startActivity(intent);
        }
    };

    private View.OnClickListener mBtnCollectionsOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MarketCollectionsActivity.class);
            startActivity(intent);
        }
    };

    private OnItemViewClickListener mImgCoverOnItemViewClickListener = new OnItemViewClickListener() {
        @Override
        public void onClick(View view, int position) {
            // position is the banner page index given to ItemViewClickWrap in instantiateItem, so
            // it indexes mBannerList.
            Advert advert = mBannerList.get(position);

            // Only adverts of target type "feature" open a screen; taps on any other type do
            // nothing.
            if ("feature".equals(advert.getTargetType())) {
                Intent intent = new Intent(getActivity(), MarketFeatureDetailActivity.class);
                // The target id arrives as a string and is converted with Utils.stringToInt before
                // being passed as an int extra.
                intent.putExtra("id", Utils.stringToInt(advert.getTargetId()));
                startActivity(intent);
            }
        }
    };

    @Override
    public View onInitView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_home, container, false);

        // Each fragment view gets its own wrapper over the shared store named TABLE_NAME.
        mSharedPreferencesWrap = new SharedPreferencesWrap(getActivity(), TABLE_NAME);

        mTrendList = new ArrayList<>();
        mTrendAdapter = new MarketTrendAdapter(getActivity(), mTrendList);

        mListView = (LoadMoreListView) view.findViewById(R.id.list_view);
        mListView.setOnLoadMoreListener(mOnLoadMoreListener);
        mListView.setOnItemClickListener(mOnItemClickListener);

        // Inflated with the list as parent but not attached, so it gets list layout params and is
        // added later as a header.
        View header = inflater.inflate(R.layout.layout_market_home_header, mListView, false);

        FrameLayout btnCunguan = (FrameLayout) header.findViewById(R.id.btn_cunguan);
        btnCunguan.setOnClickListener(mBtnCunguanOnClickListener);

        FrameLayout btnCare = (FrameLayout) header.findViewById(R.id.btn_care);
        btnCare.setOnClickListener(mBtnCareOnClickListener);

        FrameLayout btnCollections = (FrameLayout) header.findViewById(R.id.btn_collections);
        btnCollections.setOnClickListener(mBtnCollectionsOnClickListener);

        // Each tile holds a child with the same id img_cover, so the lookup is scoped to that
        // tile's view.
        mImgCareCover = (ImageView) btnCare.findViewById(R.id.img_cover);
        mImgCunguanCover = (ImageView) btnCunguan.findViewById(R.id.img_cover);
        mImgCollectionsCover = (ImageView) btnCollections.findViewById(R.id.img_cover);

        // Covers show the last cached images at once, falling back to "" when nothing has been
        // stored yet.
        String careImage = mSharedPreferencesWrap.getString(FIELD_CARE, "");
        String cunguanImage = mSharedPreferencesWrap.getString(FIELD_CUNGUAN, "");
        String collectionImage = mSharedPreferencesWrap.getString(FIELD_COLLECTION, "");

        GardaFenApplication.getImageManager().setImage(mImgCareCover, careImage);
        GardaFenApplication.getImageManager().setImage(mImgCunguanCover, cunguanImage);
        GardaFenApplication.getImageManager().setImage(mImgCollectionsCover, collectionImage);

        // The pager starts from the adverts saved by the last successful banner request.
        mBannerList = GardaFenApplication.getSQLiteManager().getAdverts();
        mBannerAdapter = new BannerAdapter();

        mLoopViewPager = (LoopViewPager) header.findViewById(R.id.view_pager);
        mLoopViewPager.setAdapter(mBannerAdapter);

        mPageIndicator = (CirclePageIndicator) header.findViewById(R.id.page_indicator);
        mPageIndicator.setFillColor(getResources().getColor(R.color.white));
        mPageIndicator.setPageColor(getResources().getColor(R.color.alpha_white));
        mPageIndicator.setStrokeWidth(0);
        mPageIndicator.setViewPager(mLoopViewPager);

        // Passing false makes the header non-selectable, so it isn't treated as a clickable list
        // item.
        mListView.addHeaderView(header, null, false);
        mListView.setAdapter(mTrendAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) view.findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        mLayoutRefresh.post(mInitDataRunnable);

        return view;
    }

    @Override
    public void onPause() {
        super.onPause();

        // Auto-scroll runs only while the fragment is resumed; onResume starts it again.
        mLoopViewPager.stopAutoScroll();
    }

    @Override
    public void onResume() {
        super.onResume();

        mLoopViewPager.startAutoScroll();
    }

    /**
     * The result comes back through mOnGetMarketBannersFinishedListener.
     */
    private void getMarketBanners() {
        GetMarketBannersRequest getMarketBannersRequest = new GetMarketBannersRequest();
        getMarketBannersRequest.setListener(mOnGetMarketBannersFinishedListener);
        getMarketBannersRequest.send(getActivity());
    }

    /**
     * currentPage is sent as-is; the callback takes the page number from the response rather than
     * from this argument.
     */
    private void getMarketHome(int currentPage) {
        GetMarketHomeRequest getMarketHomeRequest = new GetMarketHomeRequest();
        getMarketHomeRequest.setPage(currentPage);
        getMarketHomeRequest.setListener(mOnGetMarketHomeFinishedListener);
        getMarketHomeRequest.send(getActivity());
    }

    /**
     * Pages are plain ImageViews built on demand from mBannerList, and each view is also the
     * page's key object.
     */
    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return mBannerList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // instantiateItem returns the ImageView itself, so identity comparison is enough here.
            return view == (View) obj;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is built for every page because getItemPosition forces every page to be
            // rebuilt on change.
            ImageView imageView = new ImageView(getActivity());
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            imageView.setOnClickListener(new ItemViewClickWrap(position, mImgCoverOnItemViewClickListener));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

            String imageUrl = mBannerList.get(position).getImage();
            GardaFenApplication.getImageManager().setImage(imageView, imageUrl);

            ((ViewPager) container).addView(imageView, 0);

            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the same view that instantiateItem added, so the pager holds only live
            // pages.
            container.removeView((View) object);
        }
    }
}
