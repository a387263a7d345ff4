/*
 * Lets the user edit a list of tag strings that arrives in the "tag_list" extra and returns the
 * edited list under the same key with RESULT_OK. Each tag is a TextView inside a FlowLayout whose
 * last child is the text input, and every insert and removal is indexed relative to that last
 * child. Tags are added by an editor action on a non-empty input and removed one at a time by
 * pressing delete on an empty input. Back finishes without setting a result, so only the complete
 * button reports changes.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;
import com.gardafen.android.widget.FlowLayout;

import java.util.ArrayList;
import java.util.List;

public class CollectionTagActivity extends BaseActivity {

	/**
	 * Holds one TextView per tag followed by the input, so every child except the last is cast to
	 * TextView when the result is built.
	 */
	private FlowLayout mLayoutTags;

	private EditText mEditTag;

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			List<String> tags = new ArrayList<String>();

			// the last child is the tag input, not a tag
			int childCount = mLayoutTags.getChildCount() - 1;

			// Example: two tags plus the input give a child count of 3, so childCount is 2 and
			// indexes 0 and 1 are read, skipping the input at index 2.
			for (int i = 0; i < childCount; i++) {
				TextView tv = (TextView) mLayoutTags.getChildAt(i);
				tags.add(tv.getText().toString());
			}

			Intent data = new Intent();
			// Uses the same key as the incoming extra, so the caller can pass the returned value
			// straight back in next time.
			data.putExtra("tag_list", DataUtils.jointText(tags));
			setResult(Activity.RESULT_OK, data);

			finish();
		}
	};

	private View.OnClickListener mLayoutTagOnClickListener = new View.OnClickListener() {

		public void onClick(View v) {
			// Tapping any part of the tag area, not only the input, brings up the keyboard on the
			// input.
			AppUtils.showSoftInput(CollectionTagActivity.this);
			mEditTag.requestFocus();
		}
	};

	private View.OnKeyListener mTagOnKeyListener = new View.OnKeyListener() {

		public boolean onKey(View v, int keyCode, KeyEvent event) {
			boolean consumed = false;

			// Delete on an empty input removes the last tag. Acting on key-down, before the input
			// handles the key, means one press removes one tag.
			if (event.getAction() == KeyEvent.ACTION_DOWN
					&& keyCode == KeyEvent.KEYCODE_DEL) {
				String content = mEditTag.getText().toString();

				// The greater-than-one check keeps the input itself from being removed when no
				// tags remain; index count minus 2 is the last tag, so [a, b, input] loses b at
				// index 1.
				if (content.length() == 0
						&& mLayoutTags.getChildCount() > 1) {
					mLayoutTags.removeViewAt(mLayoutTags.getChildCount() - 2);
					// Returning true stops the input from also handling this delete.
					consumed = true;
				}
			}

			return consumed;
		}
	};

	private TextView.OnEditorActionListener mTagOnEditorActionListener = new TextView.OnEditorActionListener() {

		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String content = mEditTag.getText().toString();

			// Empty input adds nothing; the input is cleared before the new tag view is inserted,
			// and every editor action is reported as handled, even when nothing was added.
			if (content.length() != 0) {
				mEditTag.setText("");
				initTagView(mLayoutTags, content);
			}

			return true;
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_tag);

		Intent intent = getIntent();
		String tagList = intent.getStringExtra("tag_list");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

		mLayoutTags = (FlowLayout) findViewById(R.id.layout_tags);
		mLayoutTags.setOnClickListener(mLayoutTagOnClickListener);
		// Runs before mEditTag is looked up; this works because initTagView only indexes against
		// the layout's existing last child, which must already be the input from the inflated
		// layout.
		initTagList(mLayoutTags, DataUtils.splitText(tagList));

		mEditTag = (EditText) findViewById(R.id.edit_tag);
		mEditTag.setOnKeyListener(mTagOnKeyListener);
		mEditTag.setOnEditorActionListener(mTagOnEditorActionListener);
	}

	private void initTagList(FlowLayout tagLayout, List<String> tags) {
		for (int i = 0; i < tags.size(); i++) {
			String tag = tags.get(i);

			initTagView(tagLayout, tag);
		}
	}

	private void initTagView(FlowLayout tagLayout, String tag) {
		// Inflated with attach set to false so the view can then be added at a chosen index rather
		// than appended after the input.
		TextView v = (TextView) getLayoutInflater().inflate(
				R.layout.layout_collection_tag_item, tagLayout, false);
		v.setText(tag);

		// insert before the trailing tag input
		tagLayout.addView(v, tagLayout.getChildCount() - 1);
	}
}
