/*
 * Lets the user pick at most one category per filter key, starting from the selection passed in,
 * and hands the selection back. Filters for the channel given in the intent are fetched, and on
 * success every group is expanded. Tapping a child toggles its entry in mCategories; the adapter
 * then redraws checkmarks by comparing each catalog against that map, and the header shows a
 * summary with a clear button. Complete returns the map as a bundle with RESULT_OK. Back finishes
 * without setting a result, so the caller keeps its old selection.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.MarketFilter;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetMarketFiltersRequest;
import com.gardafen.android.request.GetMarketFiltersRequest.OnGetMarketFiltersFinishedListener;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 【关心】商品列表 - 种类筛选器
 * 
 */
public class MarketCategoryActivity extends BaseActivity {

	private SwipeRefreshLayout mLayoutRefresh;
	private ExpandableListView mListView;
	private MarketFilterAdapter mMarketFilterAdapter;
	private List<MarketFilter> mMarketFilterList;
	private TextView mTxtCategory;
	private ImageView mImgClean;

	/**
	 * Maps each filter key to its chosen catalog; one entry per key is what limits each group to a
	 * single choice.
	 */
	private Map<String, String> mCategories;
	private String mChannel;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_market_category);

		Intent intent = getIntent();
		mChannel = intent.getStringExtra("channel");
		Bundle categories = intent.getBundleExtra("categories");
		// The selection starts from the bundle the caller passed under "categories".
		mCategories = DataUtils.bundleToMap(categories);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

		mMarketFilterList = new ArrayList<MarketFilter>();
		mMarketFilterAdapter = new MarketFilterAdapter();

		mListView = (ExpandableListView) findViewById(R.id.list_view);
		// Inflated with the list as parent so it gets fitting layout params, then added as a
		// non-selectable header before the adapter is set.
		View view = getLayoutInflater().inflate(R.layout.layout_market_category_select, mListView, false);
		mTxtCategory = (TextView) view.findViewById(R.id.txt_category);
		mImgClean = (ImageView) view.findViewById(R.id.btn_clean);
		mImgClean.setOnClickListener(mBtnCleanOnClickListener);
		mListView.addHeaderView(view, null, false);
		// Groups cannot be collapsed because the group listener consumes every click.
		mListView.setOnGroupClickListener(mOnGroupClickListener);
		mListView.setOnChildClickListener(mOnChildClickListener);
		mListView.setAdapter(mMarketFilterAdapter);

		mLayoutRefresh = (SwipeRefreshLayout) findViewById(R.id.layout_refresh);
		mLayoutRefresh.setOnRefreshListener(mOnRefreshListener);
		mLayoutRefresh.post(mInitDataRunnable);
	}

	private Runnable mInitDataRunnable = new Runnable() {
		@Override
		public void run() {
			mLayoutRefresh.setRefreshing(true);
			getMarketFilters();
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mBtnCleanOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Clearing needs both the adapter refresh, to drop checkmarks, and the header update,
			// to hide the summary and the clear button.
			mCategories.clear();
			mMarketFilterAdapter.notifyDataSetChanged();
			updateSelectedCategories();
		}
	};

	private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			Bundle categories = DataUtils.mapToBundle(mCategories);
			intent.putExtra("categories", categories);
			// This is the only place a result is set, so only Complete changes the caller's
			// selection.
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	private void updateSelectedCategories() {
		// A null text leaves the summary empty when nothing is selected.
		mTxtCategory.setText(mCategories.size() == 0 ? null : DataUtils.getSelectedCategories(this, mCategories));
		mImgClean.setVisibility(mCategories.size() == 0 ? View.GONE : View.VISIBLE);
	}

	private void getMarketFilters() {
		GetMarketFiltersRequest getMarketFiltersRequest = new GetMarketFiltersRequest();
		getMarketFiltersRequest.setChannel(mChannel);
		getMarketFiltersRequest.setListener(mOnGetMarketFiltersFinishedListener);
		getMarketFiltersRequest.send(this);
	}

	private OnGetMarketFiltersFinishedListener mOnGetMarketFiltersFinishedListener = new OnGetMarketFiltersFinishedListener() {
		@Override
		public void onGetMarketFiltersFinished(Response response, List<MarketFilter> marketFilterList) {
			if (response.isSuccess()) {
				mMarketFilterList.clear();
				mMarketFilterList.addAll(marketFilterList);
				// The list is replaced first so that every group index used by expandGroup below
				// exists in the adapter.
				mMarketFilterAdapter.notifyDataSetInvalidated();

				for (int i = 0; i < mMarketFilterList.size(); i++) {
					mListView.expandGroup(i);
				}
				// The header summary is filled only once filters arrive, so a preselected state
				// from the intent shows after the first load.
				updateSelectedCategories();
			} else {
				AppUtils.handleErrorResponse(MarketCategoryActivity.this, response);
			}

			mLayoutRefresh.setRefreshing(false);
		}
	};

	private ExpandableListView.OnGroupClickListener mOnGroupClickListener = new ExpandableListView.OnGroupClickListener() {
		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the click, which keeps every group expanded.
			return true;
		}
	};

	private ExpandableListView.OnChildClickListener mOnChildClickListener = new ExpandableListView.OnChildClickListener() {
		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			MarketFilter marketFilter = mMarketFilterList.get(groupPosition);
			String category = marketFilter.getCatalogs().get(childPosition);

			// Clicking the selected category deselects it, any other one replaces the selection
			if (!TextUtils.equals(mCategories.remove(marketFilter.getKey()), category)) {
				// Example with "size"→"M": tapping M removes it, remove returns "M", which equals
				// the tapped one, so it stays removed; tapping L removes M, "M" differs from L, so
				// L is put. With no entry, remove returns null and the tap is put.
				mCategories.put(marketFilter.getKey(), category);
			}
			mMarketFilterAdapter.notifyDataSetChanged();
			updateSelectedCategories();
			return true;
		}
	};

	private OnRefreshListener mOnRefreshListener = new OnRefreshListener() {
		@Override
		public void onRefresh() {
			getMarketFilters();
		}
	};

	/**
	 * Reads mMarketFilterList and mCategories directly, so any change to either must be followed
	 * by a notify call; ids are plain positions and are reported as not stable.
	 */
	private class MarketFilterAdapter extends BaseExpandableListAdapter {

		@Override
		public int getGroupCount() {
			return mMarketFilterList.size();
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			return mMarketFilterList.get(groupPosition).getCatalogs().size();
		}

		@Override
		public Object getGroup(int groupPosition) {
			return mMarketFilterList.get(groupPosition);
		}

		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return mMarketFilterList.get(groupPosition).getCatalogs().get(childPosition);
		}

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
		public View getGroupView(int groupPosition, boolean isExpanded, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.layout_market_category_group_item, parent, false);
			}

			// The group layout's root view is cast directly to TextView.
			TextView textView = (TextView) view;
			textView.setText(mMarketFilterList.get(groupPosition).getValue());
			return view;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View view, ViewGroup parent) {
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.layout_market_category_child_item, parent, false);
			}

			TextView txtName = (TextView) view.findViewById(R.id.txt_name);
			ImageView imgSelect = (ImageView) view.findViewById(R.id.img_select);
			MarketFilter marketFilter = mMarketFilterList.get(groupPosition);
			String category = marketFilter.getCatalogs().get(childPosition);
			// The checkmark shows when the map's entry for this group equals this catalog;
			// INVISIBLE keeps its space so the names stay aligned.
			boolean isSelected = TextUtils.equals(mCategories.get(marketFilter.getKey()), category);

			txtName.setText(category);
			imgSelect.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);
			return view;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}

	}

}
