/*
 * Lets the user pick a sort order and a price range, starting from the intent extras "sort",
 * "price_max" and "price_min". Complete sends the choices back under the same keys with RESULT_OK;
 * back finishes without setting a result. Row labels come from SortType.TEXT_RESOURCES and sort
 * keys from SortType.VALUES at the same index. mSort holds the chosen key, and the adapter marks
 * the row whose key equals it.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.constant.SortType;

import java.util.List;

public class MarketFilterActivity extends BaseActivity {

	/**
	 * Holds the chosen sort key, not a row index. It may be null if the caller passed none, and
	 * then no row is marked, because TextUtils.equals handles null.
	 */
	private String mSort;
	private List<Integer> mSortList;
	private EditText mEditPriceMax;
	private EditText mEditPriceMin;
	private ListView mListView;
	private SortAdapter mSortAdapter;

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private OnClickListener mBtnResetOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sets the key to "default" and clears both fields. Nothing is returned until
			// complete, and notifyDataSetChanged redraws the selection marks.
			mSort = "default";
			mEditPriceMax.setText("");
			mEditPriceMin.setText("");
			mSortAdapter.notifyDataSetChanged();
		}
	};

	private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// The prices are returned as trimmed strings, possibly empty. They are not parsed or
			// checked against each other here.
			String priceMax = mEditPriceMax.getText().toString().trim();
			String priceMin = mEditPriceMin.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("sort", mSort);
			intent.putExtra("price_max", priceMax);
			intent.putExtra("price_min", priceMin);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	private OnItemClickListener mOnItemClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// The clicked position indexes VALUES, which relies on VALUES being in the same order
			// as the labels in TEXT_RESOURCES.
			mSort = SortType.VALUES.get(position);
			mSortAdapter.notifyDataSetChanged();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用父类的onCreate
		super.onCreate(savedInstanceState);
		// 设置本Activity的布局
		setContentView(R.layout.activity_market_filter);
		// 获取上个Activity传递的参数
		Intent intent = getIntent();
		mSort = intent.getStringExtra("sort");
		String priceMax = intent.getStringExtra("price_max");
		String priceMin = intent.getStringExtra("price_min");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

		FrameLayout btnReset = (FrameLayout) findViewById(R.id.btn_reset);
		btnReset.setOnClickListener(mBtnResetOnClickListener);

		mEditPriceMax = (EditText) findViewById(R.id.edit_price_max);
		mEditPriceMin = (EditText) findViewById(R.id.edit_price_min);
		mEditPriceMax.setText(priceMax);
		mEditPriceMin.setText(priceMin);

		// The list holds string resource ids, which setText(int) resolves in getView.
		mSortList = SortType.TEXT_RESOURCES;
		mSortAdapter = new SortAdapter();
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mSortAdapter);
	}

	private class SortAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mSortList.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself, since rows carry no object beyond their index.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as it is, and a new one is inflated only when none is
			// given.
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.layout_market_filter_item, parent, false);

			TextView txtName = (TextView) convertView.findViewById(R.id.txt_name);
			ImageView imgSelect = (ImageView) convertView.findViewById(R.id.img_select);
			// A row is marked when its key equals mSort, so exactly one row is marked if mSort
			// matches a key, and none otherwise.
			boolean isSelected = TextUtils.equals(mSort, SortType.VALUES.get(position));
			txtName.setText(mSortList.get(position));
			imgSelect.setVisibility(isSelected ? View.VISIBLE : View.INVISIBLE);

			return convertView;
		}
	}
}
