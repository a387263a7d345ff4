/*
 * Edits a collection description: it fills the text box from the "desc" extra and, on complete,
 * returns the trimmed text as the "desc" result with RESULT_OK. Back finishes without setting a
 * result.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;

public class CollectionDescActivity extends BaseActivity {

	private EditText mEditDesc;

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			finish();
		}
	};

	private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// Surrounding whitespace is trimmed, so a blank entry comes back as an empty string
			// rather than null.
			String desc = mEditDesc.getText().toString().trim();
			Intent intent = new Intent();
			intent.putExtra("desc", desc);
			setResult(RESULT_OK, intent);
			finish();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collection_desc);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
		TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

		mEditDesc = (EditText) findViewById(R.id.edit_desc);
		mEditDesc.setText(getIntent().getStringExtra("desc"));
	}

}
