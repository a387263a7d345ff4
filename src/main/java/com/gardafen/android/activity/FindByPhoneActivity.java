/*
 * Resets an account password by phone in two steps. The get-code button checks the phone field and
 * sends a verification-code request; on success it locks the phone field and button and starts a
 * countdown on a Handler. The complete button checks phone, code and new password, sends a reset
 * request, and closes the screen on success. Both request listeners hide the progress dialog shown
 * before sending, in either branch. CountdownTask compares the clock with mCountdownStartTime and
 * reposts itself each second until 60 seconds pass, then unlocks the controls; onDestroy cancels
 * any pending tick.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.GetVerifyCodeRequest;
import com.gardafen.android.request.GetVerifyCodeRequest.OnGetVerifyCodeFinishedListener;
import com.gardafen.android.request.ResetPasswordRequest;
import com.gardafen.android.request.ResetPasswordRequest.OnResetPasswordFinishedListener;
import com.gardafen.android.util.AppUtils;

public class FindByPhoneActivity extends BaseActivity {

    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditPassword;
    private Button mBtnGetCode;

    /**
     * Wall-clock time of the last successful code request. The countdown measures elapsed time
     * from it rather than counting ticks, so late posts cannot stretch the 60 seconds.
     */
    private long mCountdownStartTime;
    private Handler mCountdownHandler;
    /**
     * One Runnable instance is reused for every post, which is what lets removeCallbacks cancel a
     * pending tick.
     */
    private CountdownTask mCountdownTask;

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnClickListener mBtnGetCodeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Trimmed before the check, so a phone field holding only spaces counts as empty and
            // no request is sent.
            String phone = mEditPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showAlertDialog(FindByPhoneActivity.this, R.string.phone_hint);
                return;
            }

            showProgressDialog();

            GetVerifyCodeRequest request = new GetVerifyCodeRequest();
            request.setPhone(phone);
            request.setTemplate("reset_password");
            request.setListener(mOnGetVerifyCodeFinishedListener);
            request.send(FindByPhoneActivity.this);
        }

    };

    private OnGetVerifyCodeFinishedListener mOnGetVerifyCodeFinishedListener =
                new OnGetVerifyCodeFinishedListener() {

        @Override
        public void onGetVerifyCodeFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(FindByPhoneActivity.this, response.getMessage());
                // The phone field stays locked while the code is pending, so the number cannot
                // change before the reset; CountdownTask re-enables both controls once 60 seconds
                // have passed.
                mBtnGetCode.setEnabled(false);
                mEditPhone.setEnabled(false);
                mEditCode.requestFocus();
                mCountdownStartTime = System.currentTimeMillis();
                // Drops any tick still queued from an earlier success, so two self-reposting
                // chains never run at once.
                mCountdownHandler.removeCallbacks(mCountdownTask);
                // The first tick comes after one second, so the button keeps its old label until
                // then.
                mCountdownHandler.postDelayed(mCountdownTask, 1000);
            } else {
                AppUtils.handleErrorResponse(FindByPhoneActivity.this, response);
            }

            // Runs after both branches, pairing with the showProgressDialog call in the click
            // listener.
            hideProgressDialog();
        }

    };

    private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Fields are checked in order phone, code, password; the first empty one shows its
            // hint and nothing is sent.
            String phone = mEditPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showAlertDialog(FindByPhoneActivity.this, R.string.phone_hint);
                return;
            }

            String code = mEditCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                AppUtils.showAlertDialog(FindByPhoneActivity.this, R.string.verify_code_hint);
                return;
            }

            String password = mEditPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                AppUtils.showAlertDialog(FindByPhoneActivity.this, R.string.password_hint);
                return;
            }

            showProgressDialog();

            ResetPasswordRequest request = new ResetPasswordRequest();
            request.setPhone(phone);
            // The verification code the user typed is sent as the request's captcha.
            request.setCaptcha(code);
            request.setPassword(password);
            request.setListener(mOnResetPasswordFinishedListener);
            request.send(FindByPhoneActivity.this);
        }

    };

    private OnResetPasswordFinishedListener mOnResetPasswordFinishedListener =
                new OnResetPasswordFinishedListener() {

        @Override
        public void onResetPasswordFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(FindByPhoneActivity.this, response.getMessage());
                // The screen closes only on success; on failure the entered values stay for
                // another try.
                finish();
            } else {
                AppUtils.handleErrorResponse(FindByPhoneActivity.this, response);
            }

            hideProgressDialog();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_find_by_phone);
        // A Handler made with no arguments uses this thread's Looper, so the countdown's view
        // updates run on the UI thread.
        mCountdownHandler = new Handler();
        mCountdownTask = new CountdownTask();

        ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        mEditPhone = (EditText)findViewById(R.id.edit_phone);
        mEditCode = (EditText)findViewById(R.id.edit_code);
        mEditPassword = (EditText)findViewById(R.id.edit_password);
        mBtnGetCode = (Button)findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(mBtnGetCodeOnClickListener);

        FrameLayout btnComplete = (FrameLayout)findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(mBtnCompleteOnClickListener);
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy means no queued tick touches the views after the
        // screen is gone.
        mCountdownHandler.removeCallbacks(mCountdownTask);
        super.onDestroy();
    }

    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            // Example: 12.5 s after the start, period is 12500, seconds = 60 - 12 = 48. Near 59.9
            // s it shows 1, and from 60000 ms on the else branch restores the label and stops
            // reposting.
            long time = System.currentTimeMillis();
            long period = time - mCountdownStartTime;
            if (period < 60 * 1000) {
                int seconds = 60 - (int)(period / 1000);
                mBtnGetCode.setText(getString(R.string.second_unit, seconds));
                mCountdownHandler.postDelayed(this, 1000);
            } else {
                mBtnGetCode.setEnabled(true);
                mEditPhone.setEnabled(true);
                mBtnGetCode.setText(R.string.get_verify_code);
            }
        }

    }

}
