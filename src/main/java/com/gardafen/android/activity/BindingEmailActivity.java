/*
 * Asks for an email address and hands it back to the caller as the "email" extra with RESULT_OK.
 * No request is sent from this screen.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.util.AppUtils;

public class BindingEmailActivity extends BaseActivity {
	private EditText mEditEmail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_binding_email);

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mEditEmail = (EditText) findViewById(R.id.edit_email);

		FrameLayout btnComplete = (FrameLayout) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);
	}

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only emptiness after trimming is checked here. A blank entry shows the hint dialog
			// and keeps the screen open.
			String email = mEditEmail.getText().toString().trim();
			if (TextUtils.isEmpty(email)) {
				AppUtils.showAlertDialog(BindingEmailActivity.this, R.string.email_hint);
				return;
			}

			Intent intent = new Intent();
			intent.putExtra("email", email);
			setResult(RESULT_OK, intent);
			finish();
		}
	};
}
