/*
 * Binds a phone number in two steps. First a verification code is requested for the typed number
 * with the "bind" template; then the number and the code are submitted with
 * BindMobilePhoneRequest, and on success the number goes back to the caller as the "phone" extra.
 * After a code is sent, the phone field and the code button stay disabled while CountdownTask runs
 * a 60-second countdown by re-posting itself on mCountdownHandler every second. onDestroy removes
 * any pending tick.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.BindMobilePhoneRequest;
import com.gardafen.android.request.GetVerifyCodeRequest;
import com.gardafen.android.util.AppUtils;

public class BindingPhoneActivity extends BaseActivity {
	private EditText mEditPhone;
	private EditText mEditCode;
	private Button mBtnGetCode;

	/**
	 * Wall-clock time in milliseconds when the last code request succeeded; CountdownTask measures
	 * elapsed time from it.
	 */
	private long mCountdownStartTime;
	private Handler mCountdownHandler;
	private CountdownTask mCountdownTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_binding_phone);

		mCountdownHandler = new Handler();
		mCountdownTask = new CountdownTask();

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		mEditPhone = (EditText) findViewById(R.id.edit_phone);
		mEditCode = (EditText) findViewById(R.id.edit_code);
		mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
		mBtnGetCode.setOnClickListener(mBtnGetCodeOnClickListener);

		FrameLayout btnComplete = (FrameLayout) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);
	}

	@Override
	protected void onDestroy() {
		mCountdownHandler.removeCallbacks(mCountdownTask);

		super.onDestroy();
	}

	private class CountdownTask implements Runnable {
		@Override
		public void run() {
			long currentTime = System.currentTimeMillis();
			long duration = currentTime - mCountdownStartTime;
			// Each tick recomputes the time from the clock rather than counting posts, so late
			// ticks do not drift. For example, at 12,500 ms elapsed the label shows 60 - 12 = 48;
			// at 60,000 ms or more the controls are unlocked.
			if (duration < 60000) {
				int leftTime = 60 - (int) (duration / 1000);
				mBtnGetCode.setText(getString(R.string.second_unit, leftTime));
				// The task re-posts itself until the 60 seconds have passed or onDestroy removes
				// it.
				mCountdownHandler.postDelayed(this, 1000);
			} else {
				mBtnGetCode.setEnabled(true);
				mEditPhone.setEnabled(true);
				mBtnGetCode.setText(R.string.get_verify_code);
			}
		}
	}

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	private View.OnClickListener mBtnGetCodeOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String phone = mEditPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				AppUtils.showAlertDialog(BindingPhoneActivity.this, R.string.phone_hint);
				return;
			}

			showProgressDialog();

			GetVerifyCodeRequest request = new GetVerifyCodeRequest();
			request.setPhone(phone);
			request.setTemplate("bind");
			request.setListener(mOnGetVerifyCodeFinishedListener);
			request.send(BindingPhoneActivity.this);
		}
	};

	private GetVerifyCodeRequest.OnGetVerifyCodeFinishedListener mOnGetVerifyCodeFinishedListener = new GetVerifyCodeRequest.OnGetVerifyCodeFinishedListener() {
		@Override
		public void onGetVerifyCodeFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(BindingPhoneActivity.this, response.getMessage());

				// Locking the phone field keeps the number tied to the code that was sent until
				// the countdown ends.
				mBtnGetCode.setEnabled(false);
				mEditPhone.setEnabled(false);
				mEditCode.requestFocus();

				mCountdownStartTime = System.currentTimeMillis();
				// Removing any queued tick first keeps to one countdown chain if another code
				// request succeeds.
				mCountdownHandler.removeCallbacks(mCountdownTask);
				// The first label update comes one second after the code is sent.
				mCountdownHandler.postDelayed(mCountdownTask, 1000);
			} else {
				AppUtils.handleErrorResponse(BindingPhoneActivity.this, response);
			}

			hideProgressDialog();
		}
	};

	private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The phone is re-read at submit; because the field is disabled after a code is sent,
			// it normally still holds the number the code went to.
			String phone = mEditPhone.getText().toString().trim();
			if (TextUtils.isEmpty(phone)) {
				AppUtils.showAlertDialog(BindingPhoneActivity.this, R.string.phone_hint);
				return;
			}

			String code = mEditCode.getText().toString().trim();
			if (TextUtils.isEmpty(code)) {
				AppUtils.showAlertDialog(BindingPhoneActivity.this, R.string.verify_code_hint);
				return;
			}

			showProgressDialog();

			BindMobilePhoneRequest request = new BindMobilePhoneRequest();
			request.setPhone(phone);
			request.setCaptcha(code);
			request.setListener(mOnBindMobilePhoneFinishedListener);
			request.send(BindingPhoneActivity.this);
		}
	};

	private BindMobilePhoneRequest.OnBindMobilePhoneFinishedListener mOnBindMobilePhoneFinishedListener = new BindMobilePhoneRequest.OnBindMobilePhoneFinishedListener() {
		@Override
		public void onBindMobilePhoneFinished(Response response) {
			if (response.isSuccess()) {
				AppUtils.showToast(BindingPhoneActivity.this, response.getMessage());
				// The returned number is read from the field again, which is still disabled and so
				// unchanged since submit.
				String phone = mEditPhone.getText().toString().trim();
				Intent intent = new Intent();
				intent.putExtra("phone", phone);
				setResult(RESULT_OK, intent);
				finish();
			} else {
				AppUtils.handleErrorResponse(BindingPhoneActivity.this, response);
			}

			hideProgressDialog();
		}
    };
}
