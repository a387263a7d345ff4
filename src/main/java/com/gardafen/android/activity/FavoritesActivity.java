/*
 * Shows four favorites counts and links to a separate list screen for each kind of favorite.
 * onCreate binds the back button and the four tappable rows to click listeners, stores the four
 * count TextViews, and then sends a single GetFavoritesCountRequest. When that request reports
 * back, its listener writes each count into its TextView on success, or passes the response to
 * AppUtils.handleErrorResponse otherwise. Each row listener starts one activity with a plain
 * intent that carries no extras.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.FavoritesCount;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetFavoritesCountRequest;
import com.gardafen.android.util.AppUtils;

public class FavoritesActivity extends BaseActivity {

	private TextView mTxtItemsCount;
	private TextView mTxtCollectionsCount;
	private TextView mTxtChicsCount;
	private TextView mTxtFeaturesCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_favorites);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		LinearLayout btnItems = (LinearLayout) findViewById(R.id.btn_items);
		btnItems.setOnClickListener(mBtnItemsOnClickListener);

		LinearLayout btnCollections = (LinearLayout) findViewById(R.id.btn_collections);
		btnCollections.setOnClickListener(mBtnCollectionsOnClickListener);

		LinearLayout btnChics = (LinearLayout) findViewById(R.id.btn_chics);
		btnChics.setOnClickListener(mBtnChicsOnClickListener);
		
		LinearLayout btnFeatures = (LinearLayout) findViewById(R.id.btn_features);
		btnFeatures.setOnClickListener(mBtnFeaturesOnClickListener);

		// The count views must be stored before the request is sent below, because the finished
		// listener writes straight into these fields.
		mTxtItemsCount = (TextView) findViewById(R.id.txt_items_count);
		mTxtCollectionsCount = (TextView) findViewById(R.id.txt_collections_count);
		mTxtChicsCount = (TextView) findViewById(R.id.txt_chics_count);
		mTxtFeaturesCount = (TextView) findViewById(R.id.txt_features_count);
		
		getFavoritesCount();
	}

	/**
	 * Builds a fresh request for each call and attaches the shared listener field before sending
	 * it with this activity as context.
	 */
	private void getFavoritesCount() {
		GetFavoritesCountRequest getFavoritesCountRequest = new GetFavoritesCountRequest();
		getFavoritesCountRequest.setListener(mOnGetFavoritesCountFinishedListener);
		getFavoritesCountRequest.send(this);
	}

	/**
	 * This field is initialized with the instance, before onCreate runs, so it is already set when
	 * getFavoritesCount attaches it. On failure, the count views keep whatever text they had.
	 */
	private GetFavoritesCountRequest.OnGetFavoritesCountFinishedListener mOnGetFavoritesCountFinishedListener = new GetFavoritesCountRequest.OnGetFavoritesCountFinishedListener() {
		
		@Override
		public void onGetFavoritesCountFinished(Response response,
				FavoritesCount count) {
			if (response.isSuccess()) {
				// String.valueOf is needed because passing a bare int to setText would be read as
				// a string resource id.
				mTxtItemsCount.setText(String.valueOf(count.getItemsCount()));
				mTxtCollectionsCount.setText(String.valueOf(count.getCollectionsCount()));
				mTxtChicsCount.setText(String.valueOf(count.getChicsCount()));
				mTxtFeaturesCount.setText(String.valueOf(count.getFeaturesCount()));
			} else {
				AppUtils.handleErrorResponse(FavoritesActivity.this, response);
			}
		}
	};

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * The items row opens FavoritesGoodsActivity, and each other row opens the activity named
	 * after it.
	 */
	private OnClickListener mBtnItemsOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FavoritesActivity.this, FavoritesGoodsActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener mBtnCollectionsOnClickListener = new OnClickListener() {
	
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FavoritesActivity.this, FavoritesCollectionsActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener mBtnChicsOnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FavoritesActivity.this, FavoritesChicsActivity.class);
			startActivity(intent);
		}
	};

	private OnClickListener mBtnFeaturesOnClickListener = new OnClickListener() {
			
		@Override
		public void onClick(View v) {
			Intent intent = new Intent(FavoritesActivity.this, FavoritesFeaturesActivity.class);
			startActivity(intent);
		}
	};
}
