package com.gardafen.android.activity;

import android.os.Bundle;
import android.view.View;

import com.gardafen.android.R;

/**
 * Password reset by email, opened from LoginActivity. No email-reset request exists, so it holds only
 * its title and a back button.
 */
public class FindByEmailActivity extends BaseActivity {

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_find_by_email);

		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
	}
}
