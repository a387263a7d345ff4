/*
 * Lets the user pick at most one category per filter group from a shop's filter list, then hands
 * the choice back to the caller. The starting selection arrives as a Bundle extra "categories",
 * turned into a map from filter key to chosen category. The groups are fetched by subdomain on
 * first show and on pull-to-refresh, and all of them are kept expanded. Child clicks toggle
 * entries in the map, and each change redraws both the adapter and the header with the selection
 * text and clean button. The complete button packs the map back into a Bundle and finishes with
 * RESULT_OK; the back button finishes without setting a result.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.MarketFilter;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetMarketShopCategoriesRequest;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MarketShopCategoryActivity extends BaseActivity {

    /**
     * Shop subdomain from the intent; passed to every category request.
     */
    private String mSubdomain;

    /**
     * Filter groups backing the adapter; replaced wholesale on each successful fetch.
     */
    private List<MarketFilter> mMarketFilterList;

    /**
     * Current selection, filter key to chosen catalog name, with at most one entry per key; an
     * empty map means nothing is selected. It is cleared, edited by child clicks and returned on
     * completion.
     */
    private Map<String, String> mCategories;

    private SwipeRefreshLayout mLayoutRefresh;
    private ExpandableListView mListView;
    private MarketFilterAdapter mMarketFilterAdapter;

    private TextView mTxtCategory;
    private ImageView mImgClean;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_market_shop_category);

        Intent intent = getIntent();
        mSubdomain = intent.getStringExtra("subdomain");
        Bundle mapBundle = intent.getBundleExtra("categories");
        mCategories = DataUtils.bundleToMap(mapBundle);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

        mMarketFilterList = new ArrayList<>();
        mMarketFilterAdapter = new MarketFilterAdapter();

        mListView = (ExpandableListView) findViewById(R.id.list_view);

        // Header is inflated against the list but not attached, then added as non-selectable so it
        // takes no list clicks.
        View layoutCategory = getLayoutInflater().inflate(R.layout.layout_market_category_select, mListView, false);
        mTxtCategory = (TextView) layoutCategory.findViewById(R.id.txt_category);
        mImgClean = (ImageView) layoutCategory.findViewById(R.id.btn_clean);
        mImgClean.setOnClickListener(mBtnCleanOnClickListener);
        mListView.addHeaderView(layoutCategory, null, false);

        // The group listener consumes clicks so groups cannot be collapsed.
        mListView.setOnGroupClickListener(mOnGroupClickListener);
        mListView.setOnChildClickListener(mOnChildClickListener);
        mListView.setAdapter(mMarketFilterAdapter);

        mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
        mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
        // Posting queues the first fetch to run after onCreate returns.
        mLayoutRefresh.post(mInitDataRunnable);
    }

    private Runnable mInitDataRunnable = new Runnable() {

        @Override
        public void run() {
            mLayoutRefresh.setRefreshing(true);
            getMarketShopCategories();
        }

    };

    /**
     * Derives the header from the map: when empty, the text is null and the clean button is GONE;
     * otherwise the text comes from DataUtils and the button shows. Called after each fetch, clear
     * and child click so the header always matches the map.
     */
    private void updateSelectedCategories() {
        CharSequence categories = (mCategories.size() == 0) ?
                null : DataUtils.getSelectedCategories(this, mCategories);
        mTxtCategory.setText(categories);
        mImgClean.setVisibility((mCategories.size() == 0) ? View.GONE : View.VISIBLE);
    }

    private void getMarketShopCategories() {
        // A new request object is built for each fetch.
        GetMarketShopCategoriesRequest getMarketShopCategoriesRequest = new GetMarketShopCategoriesRequest(mSubdomain);
        getMarketShopCategoriesRequest.setListener(mOnGetMarketShopCategoriesFinishedListener);
        getMarketShopCategoriesRequest.send(this);
    }

    private GetMarketShopCategoriesRequest.OnGetMarketShopCategoriesFinishedListener mOnGetMarketShopCategoriesFinishedListener = new GetMarketShopCategoriesRequest.OnGetMarketShopCategoriesFinishedListener() {

        @Override
        public void onGetMarketShopCategoriesFinished(Response response, List<MarketFilter> filters) {
            if (response.isSuccess()) {
                mMarketFilterList.clear();
                mMarketFilterList.addAll(filters);
                // Invalidating makes the list rebuild from the replaced groups.
                mMarketFilterAdapter.notifyDataSetInvalidated();

                //展開所有群組
                for (int i = 0; i < mMarketFilterList.size(); i++) {
                    // Groups exist only after the list is filled, so expansion must follow each
                    // successful fetch; together with the consuming group listener they stay open.
                    mListView.expandGroup(i);
                }

                //更新已選類別
                updateSelectedCategories();
            } else {
                // On failure the previous groups and selection are left unchanged.
                AppUtils.handleErrorResponse(MarketShopCategoryActivity.this, response);
            }

            // Reset on success and failure alike so the spinner never stays on.
            mLayoutRefresh.setRefreshing(false);
        }
    };

    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private View.OnClickListener mBtnCleanOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //清空類別選取
            mCategories.clear();
            // Redraw so every checkmark disappears, then refresh the header.
            mMarketFilterAdapter.notifyDataSetChanged();
            updateSelectedCategories();
        }

    };

    private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            //回傳類別
            Intent intent = new Intent();

            // Packed under the same "categories" key this activity reads, so the caller can pass
            // the result straight back in later.
            Bundle bundle = DataUtils.mapToBundle(mCategories);
            intent.putExtra("categories", bundle);

            setResult(Activity.RESULT_OK, intent);
            finish();
        }

    };

    private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {

        @Override
        public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
            //禁止收合群組
            return true;
        }

    };

    private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {

        @Override
        public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
            //選取類別
            MarketFilter marketFilter = mMarketFilterList.get(groupPosition);
            String category = marketFilter.getCatalogs().get(childPosition);

            // Toggle per group: the old choice for this key is removed, and the tapped one is
            // stored only if it differs. With "color" mapped to "red", tapping "red" leaves no
            // entry (deselect), while tapping "blue" replaces it. With no entry, remove returns
            // null, which differs, so the tap stores it.
            String selectedCategory = mCategories.remove(marketFilter.getKey());
            if (!TextUtils.equals(selectedCategory, category)) {
                mCategories.put(marketFilter.getKey(), category);
            }

            mMarketFilterAdapter.notifyDataSetChanged();
            updateSelectedCategories();
            // Returning true marks the click as handled.
            return true;
        }

    };

    private SwipeRefreshLayout.OnRefreshListener mOnRefreshListener = new SwipeRefreshLayout.OnRefreshListener() {

        @Override
        public void onRefresh() {
            getMarketShopCategories();
        }
        
    };

    /**
     * Reads directly from mMarketFilterList and mCategories; groups are filters, and the children
     * are each filter's catalog strings.
     */
    private class MarketFilterAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {
            return mMarketFilterList.size();
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            MarketFilter marketFilter = mMarketFilterList.get(groupPosition);
            return marketFilter.getCatalogs().size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            return mMarketFilterList.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            MarketFilter marketFilter = mMarketFilterList.get(groupPosition);
            return marketFilter.getCatalogs().get(childPosition);
        }

        /**
         * Ids are plain positions, so they are not stable across data changes, which is why
         * hasStableIds returns false.
         */
        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_market_category_group_item, parent, false);
            }

            // The group layout's root must be a TextView, because the recycled or inflated view is
            // cast to it directly.
            TextView textView = (TextView) convertView;
            textView.setText(mMarketFilterList.get(groupPosition).getValue());

            return convertView;
        }

        @Override
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.layout_market_category_child_item, parent, false);
            }

            TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
            final ImageView imgSelect = (ImageView) convertView.findViewById(R.id.img_select);

            MarketFilter marketFilter = mMarketFilterList.get(groupPosition);
            String category = marketFilter.getCatalogs().get(childPosition);
            // The checkmark shows when the map's entry for this group's key equals this child's
            // name; INVISIBLE rather than GONE keeps its space, so rows do not shift.
            boolean isSeleted = TextUtils.equals(mCategories.get(marketFilter.getKey()), category);

            txtName.setText(category);
            imgSelect.setVisibility(isSeleted ? View.VISIBLE : View.INVISIBLE);

            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }
    }

}
