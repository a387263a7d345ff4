/*
 * Two-stage keyword search screen. While the user types, a delayed request fetches suggested
 * keywords into one list. Submitting a keyword fetches a list of result channels into a second
 * list. The two lists sit in sibling layouts and only one is visible at a time: any text change
 * shows the suggestion layout, and a successful result response switches to the result layout.
 * Tapping a suggestion runs a full search for it, and tapping a result row opens that channel's
 * search screen with the current keyword. The keyword from the launching intent is searched as
 * soon as the screen is created.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.adapter.SearchRelatedAdapter;
import com.gardafen.android.adapter.SearchResultAdapter;
import com.gardafen.android.api.Channel;
import com.gardafen.android.api.Response;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.request.GetExploreResultRequest;
import com.gardafen.android.request.GetExploreSuggestRequest;
import com.gardafen.android.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchResultActivity extends BaseActivity {

	private TextView mTxtBody;
	private LinearLayout mLayoutRelated;
	private LinearLayout mLayoutResult;
	private EditText mEditContent;
	private ListView mListViewRelated;
	private ListView mListViewResult;
	/**
	 * The handler and task together debounce suggestion requests. The task is reposted on each
	 * edit and cancelled in onDestroy.
	 */
	private Handler mSuggestHandler;
	private SuggestTask mSuggestTask;
	private SearchRelatedAdapter mSearchRelatedAdapter;
	private SearchResultAdapter mSearchResultAdapter;
	/**
	 * The related adapter holds this same list, so it is cleared and refilled in place rather than
	 * replaced.
	 */
	private List<String> mSuggestList;
	/**
	 * Result channels are kept in place the same way, and row positions index directly into this
	 * list.
	 */
	private List<Channel> mChannelList;

	private View.OnClickListener mBtnCancelOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private AdapterView.OnItemClickListener mRelatedOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			// The position indexes mSuggestList, which matches the rows because the adapter was
			// built over this same list.
			String keyword = mSuggestList.get(position);
			// Setting the text fires the text watcher. The watcher shows the suggestion layout and
			// schedules a suggestion request before the search below can switch to results.
			mEditContent.setText(keyword);

			int index = mEditContent.getText().length();
			mEditContent.setSelection(index);

			getExploreResult(keyword);
		}
	};

	private AdapterView.OnItemClickListener mResultOnItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {
			// This reads the edit box rather than a stored keyword. Any edit flips back to the
			// suggestion layout, so the result rows visible at tap time belong to the text
			// currently shown.
			String keyword = mEditContent.getText().toString().trim();
			String channel = mChannelList.get(position).getChannel();

			// Each known channel string maps to a search screen. Any other value leaves this null,
			// and the tap does nothing.
			Class<?> activityClass = null;
			if (TextUtils.equals(channel, "collection")) {
				activityClass = SearchCollectionsActivity.class;
			} else if (TextUtils.equals(channel, "item")) {
				activityClass = SearchGoodsActivity.class;
			} else if (TextUtils.equals(channel, "chic")) {
				activityClass = SearchChicsActivity.class;
			} else if (TextUtils.equals(channel, "feature")) {
				activityClass = SearchFeaturesActivity.class;
			} else if (TextUtils.equals(channel, "user")) {
				activityClass = SearchUsersActivity.class;
			}

			if (activityClass != null) {
				Intent intent = new Intent(SearchResultActivity.this, activityClass);
				intent.putExtra("keyword", keyword);
				startActivity(intent);
			}
		}
	};

	private TextView.OnEditorActionListener mOnEditorActionListener = new TextView.OnEditorActionListener() {
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// Any editor action, whatever its actionId, triggers a search. An empty trimmed
			// keyword is ignored by getExploreResult.
			String keyword = mEditContent.getText().toString().trim();
			getExploreResult(keyword);

			// Returning true consumes the action, so the editor does not run its default handling.
			return true;
		}
	};

	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			String keyword = mEditContent.getText().toString().trim();
			// A non-empty keyword is wrapped in quotes, so typing abc shows "abc". An empty
			// keyword is shown as empty text, not as a pair of quotes.
			mTxtBody.setText(!TextUtils.isEmpty(keyword) ? String.format("\"%s\"", keyword) : keyword);

			mLayoutRelated.setVisibility(View.VISIBLE);
			mLayoutResult.setVisibility(View.GONE);

			// Removing the pending task before reposting restarts the delay on every edit. A
			// suggestion request is therefore sent only once typing pauses for SEARCH_DELAY_TIME.
			mSuggestHandler.removeCallbacks(mSuggestTask);
			mSuggestHandler.postDelayed(mSuggestTask, AppConstant.SEARCH_DELAY_TIME);
		}
	};

	private GetExploreSuggestRequest.OnGetExploreSuggestFinishedListener mOnGetExploreSuggestFinishedListener = new GetExploreSuggestRequest.OnGetExploreSuggestFinishedListener() {
		@Override
		public void onGetExploreSuggestFinished(final Response response, final List<String> tags) {
			// On failure the previous suggestions stay in the list.
			if (response.isSuccess()) {
				mSuggestList.clear();
				mSuggestList.addAll(tags);
				mSearchRelatedAdapter.notifyDataSetInvalidated();
			} else {
				AppUtils.handleErrorResponse(SearchResultActivity.this, response);
			}
		}
	};

	private GetExploreResultRequest.OnGetExploreResultFinishedListener mOnGetExploreResultFinishedListener = new GetExploreResultRequest.OnGetExploreResultFinishedListener() {
		@Override
		public void onGetExploreResultFinished(final Response response, final List<Channel> channelList) {
			// On failure the layouts are not switched, so the suggestion layout stays visible.
			if (response.isSuccess()) {
				mChannelList.clear();
				mChannelList.addAll(channelList);
				mSearchResultAdapter.notifyDataSetInvalidated();

				mLayoutRelated.setVisibility(View.GONE);
				mLayoutResult.setVisibility(View.VISIBLE);
			} else {
				AppUtils.handleErrorResponse(SearchResultActivity.this, response);
			}
			
			// The progress dialog is hidden on both paths, pairing with the show in
			// getExploreResult.
			hideProgressDialog();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_search_result);

		mSuggestHandler = new Handler();
		mSuggestTask = new SuggestTask();

		// This may be null if the extra is absent. setText then leaves the box empty, and
		// getExploreResult skips an empty keyword.
		String keyword = getIntent().getStringExtra("keyword");

		TextView txtCancel = (TextView) findViewById(R.id.btn_cancel);
		txtCancel.setOnClickListener(mBtnCancelOnClickListener);

		mLayoutRelated = (LinearLayout) findViewById(R.id.layout_related);
		mLayoutResult = (LinearLayout) findViewById(R.id.layout_result);

		mSuggestList = new ArrayList<String>();
		mSearchRelatedAdapter = new SearchRelatedAdapter(this, mSuggestList);
		mListViewRelated = (ListView) mLayoutRelated.findViewById(R.id.list_view);
		mListViewRelated.setOnItemClickListener(mRelatedOnItemClickListener);
		mListViewRelated.setAdapter(mSearchRelatedAdapter);

		mChannelList = new ArrayList<Channel>();
		mSearchResultAdapter = new SearchResultAdapter(this, mChannelList);
		mListViewResult = (ListView) mLayoutResult.findViewById(R.id.list_view);
		mListViewResult.setOnItemClickListener(mResultOnItemClickListener);
		mListViewResult.setAdapter(mSearchResultAdapter);

		mEditContent = (EditText) findViewById(R.id.edit_content);
		mEditContent.setOnEditorActionListener(mOnEditorActionListener);
		// The watcher is attached before the initial setText below, so filling in the launch
		// keyword also schedules a suggestion request.
		mEditContent.addTextChangedListener(mTextWatcher);
		mTxtBody = (TextView) findViewById(R.id.txt_body);

		// The screen starts on the suggestion layout. The result layout appears only after a
		// successful search.
		mLayoutRelated.setVisibility(View.VISIBLE);
		mLayoutResult.setVisibility(View.GONE);

		mEditContent.setText(keyword);
		int index = mEditContent.getText().length();
		mEditContent.setSelection(index);

		getExploreResult(keyword);
	}

	@Override
	protected void onDestroy() {
		// Cancels a pending suggestion task so it neither reads the edit box nor sends a request
		// after the screen is destroyed.
		mSuggestHandler.removeCallbacks(mSuggestTask);
		super.onDestroy();
	}

	/**
	 * The keyword is sent as-is. Unlike getExploreResult there is no empty check, so clearing the
	 * box still requests suggestions.
	 */
	private void getExploreSuggest(final String keyword) {
		GetExploreSuggestRequest getExploreSuggestRequest = new GetExploreSuggestRequest();
		getExploreSuggestRequest.setKeyword(keyword);
		getExploreSuggestRequest.setListener(mOnGetExploreSuggestFinishedListener);
		getExploreSuggestRequest.send(this);
	}

	private void getExploreResult(final String keyword) {
		// A null or empty keyword shows no dialog and sends no request.
		if (!TextUtils.isEmpty(keyword)) {
			showProgressDialog();
			GetExploreResultRequest getExploreResultRequest = new GetExploreResultRequest();
			getExploreResultRequest.setKeyword(keyword);
			getExploreResultRequest.setListener(mOnGetExploreResultFinishedListener);
			getExploreResultRequest.send(this);
		}
	}

	private class SuggestTask implements Runnable {
		@Override
		public void run() {
			// The text is read when the task runs, not when it was scheduled, so the request uses
			// the latest edit after the delay.
			String keyword = mEditContent.getText().toString().trim();
			getExploreSuggest(keyword);
		}
	}
}
