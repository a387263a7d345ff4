/*
 * Builds the hot-tag list once when the screen is created and then reacts to two inputs. onCreate
 * binds the views, wraps an empty mTagList in an ArrayAdapter and sends GetExploreHotRequest. On
 * success, its listener sets the title and refills mTagList. Tapping a row and submitting the edit
 * box both end in startSearchResultActivity, so the extra's name is written in one place only.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.HotTags;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetExploreHotRequest;
import com.gardafen.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Search tab of MainActivity. It shows the hot tags, and a tag or a typed keyword opens
 * SearchResultActivity with the String extra "keyword".
 */
public class SearchActivity extends BaseActivity {

	private EditText mEditContent;
	private TextView mTxtTitle;
	private ListView mListView;
	private ArrayAdapter<String> mTagAdapter;
	/**
	 * Shared by the adapter and the row click listener, so a row position is also an index into
	 * this list. It is assigned only in onCreate.
	 */
	private List<String> mTagList;

	private AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			// The position indexes mTagList, the same list the adapter was built with.
			startSearchResultActivity(mTagList.get(position));
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Trimming makes a keyword of only spaces count as empty, while "  ring " is sent as
			// "ring".
			String keyword = mEditContent.getText().toString().trim();
			// An empty keyword opens nothing.
			if (!TextUtils.isEmpty(keyword)) {
				startSearchResultActivity(keyword);
			}

			// True marks the editor action as handled whether or not a screen opened.
			return true;
		}
	};

	private GetExploreHotRequest.OnGetExploreHotFinishedListener mOnGetExploreHotFinishedListener = new GetExploreHotRequest.OnGetExploreHotFinishedListener() {
		@Override
		public void onGetExploreHotFinished(final Response response, final HotTags tags) {
			if (response.isSuccess()) {
				mTxtTitle.setText(tags.getTitle());

				// The list is filled in place because the adapter was given this same list object.
				mTagList.clear();
				mTagList.addAll(tags.getTags());
				mTagAdapter.notifyDataSetChanged();
			} else {
				// On failure the title and the list are left untouched.
				AppUtils.handleErrorResponse(SearchActivity.this, response);
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);

		mTxtTitle = (TextView) findViewById(R.id.txt_title);

		// The list and adapter exist before the request is sent, because its listener writes to
		// both.
		mTagList = new ArrayList<String>();
		mTagAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, mTagList);
		mListView = (ListView) findViewById(R.id.list_view);
		mListView.setOnItemClickListener(mOnItemClickListener);
		mListView.setAdapter(mTagAdapter);

		// Each creation of this screen sends its own request.
		getExploreHot();
	}

	private void getExploreHot() {
		GetExploreHotRequest getExploreHotRequest = new GetExploreHotRequest();
		getExploreHotRequest.setListener(mOnGetExploreHotFinishedListener);
		getExploreHotRequest.send(this);
	}

	private void startSearchResultActivity(final String keyword) {
		Intent intent = new Intent(this, SearchResultActivity.class);
		intent.putExtra("keyword", keyword);
		startActivity(intent);
	}
}
