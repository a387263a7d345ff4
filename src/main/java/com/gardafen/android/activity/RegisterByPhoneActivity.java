/*
 * Phone sign-up form with a verification-code step. "Get code" checks that a phone number is
 * present, asks the server to send a code and, on success, locks the phone field and button for 60
 * seconds. During that time a Handler re-posts CountdownTask every second. "Complete" checks the
 * four fields in order, stops at the first empty one, then sends the sign-up request. Success sets
 * RESULT_OK and finishes. A progress dialog is shown before each request and hidden in its
 * listener on both outcomes. onDestroy removes any pending countdown tick.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.api.Session;
import com.gardafen.android.request.GetVerifyCodeRequest;
import com.gardafen.android.request.GetVerifyCodeRequest.OnGetVerifyCodeFinishedListener;
import com.gardafen.android.request.SignUpRequest;
import com.gardafen.android.request.SignUpRequest.OnSignUpFinishedListener;
import com.gardafen.android.util.AppUtils;

public class RegisterByPhoneActivity extends BaseActivity {

    private EditText mEditPhone;
    private EditText mEditCode;
    private EditText mEditNickname;
    private EditText mEditPassword;
    private Button mBtnGetCode;

    private Handler mCountdownHandler;
    private CountdownTask mCountdownTask;
    /**
     * Wall-clock start of the countdown; each tick works out the remaining time from this instead
     * of counting ticks, so late ticks do not make it drift.
     */
    private long mCountdownStartTime;

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnClickListener mBtnRegisterByEmailOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegisterByPhoneActivity.this, RegisterByEmailActivity.class);
            // Same swap as on the email screen: the result is forwarded to this screen's caller,
            // and this screen closes.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }

    };

    private OnClickListener mBtnGetCodeOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String phone = mEditPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showAlertDialog(RegisterByPhoneActivity.this, R.string.phone_hint);
            } else {
                showProgressDialog();
                GetVerifyCodeRequest getVerifyCodeRequest = new GetVerifyCodeRequest();
                getVerifyCodeRequest.setPhone(phone);
                getVerifyCodeRequest.setListener(mOnGetVerifyCodeFinishedListener);
                getVerifyCodeRequest.send(RegisterByPhoneActivity.this);
            }
        }

    };

    private OnGetVerifyCodeFinishedListener mOnGetVerifyCodeFinishedListener = new OnGetVerifyCodeFinishedListener() {

        @Override
        public void onGetVerifyCodeFinished(Response response) {
            if (response.isSuccess()) {
                AppUtils.showToast(RegisterByPhoneActivity.this, response.getMessage());
                // Disabling the phone field keeps the number that got the code from changing until
                // the countdown ends and re-enables it.
                mBtnGetCode.setEnabled(false);
                mEditPhone.setEnabled(false);
                mEditCode.requestFocus();

                mCountdownStartTime = System.currentTimeMillis();
                // Clearing any pending tick first keeps only one countdown chain running if a new
                // code arrives before the old countdown ends.
                mCountdownHandler.removeCallbacks(mCountdownTask);
                mCountdownHandler.postDelayed(mCountdownTask, 1000l);
            } else {
                AppUtils.handleErrorResponse(RegisterByPhoneActivity.this, response);
            }
            hideProgressDialog();
        }

    };

    private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            String phone = mEditPhone.getText().toString().trim();
            if (TextUtils.isEmpty(phone)) {
                AppUtils.showAlertDialog(RegisterByPhoneActivity.this, R.string.phone_hint);
                return;
            }
            String code = mEditCode.getText().toString().trim();
            if (TextUtils.isEmpty(code)) {
                AppUtils.showAlertDialog(RegisterByPhoneActivity.this, R.string.verify_code_hint);
                return;
            }
            String nickname = mEditNickname.getText().toString().trim();
            if (TextUtils.isEmpty(nickname)) {
                AppUtils.showAlertDialog(RegisterByPhoneActivity.this, R.string.nickname_hint);
                return;
            }
            // The password is trimmed like the other fields, so spaces at either end are neither
            // sent nor counted as content.
            String password = mEditPassword.getText().toString().trim();
            if (TextUtils.isEmpty(password)) {
                AppUtils.showAlertDialog(RegisterByPhoneActivity.this, R.string.password_hint);
                return;
            }
            showProgressDialog();
            SignUpRequest signUpRequest = new SignUpRequest();
            signUpRequest.setName(nickname);
            signUpRequest.setPhone(phone);
            signUpRequest.setCaptcha(code);
            signUpRequest.setPassword(password);
            signUpRequest.setListener(mOnSignUpFinishedListener);
            signUpRequest.send(RegisterByPhoneActivity.this);
        }

    };

    private OnSignUpFinishedListener mOnSignUpFinishedListener = new OnSignUpFinishedListener() {

        @Override
        public void onSignUpFinished(Response response, Session session) {
            if (response.isSuccess()) {
                AppUtils.showToast(RegisterByPhoneActivity.this, response.getMessage());
                // No data is attached; because the switch links forward results, this result
                // reaches the screen that first opened either sign-up screen.
                setResult(RESULT_OK);
                finish();
            } else {
                AppUtils.handleErrorResponse(RegisterByPhoneActivity.this, response);
            }
            hideProgressDialog();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_phone);

        mCountdownHandler = new Handler();
        mCountdownTask = new CountdownTask();

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnRegisterByEmail = (TextView) findViewById(R.id.btn_email);
        btnRegisterByEmail.setOnClickListener(mBtnRegisterByEmailOnClickListener);

        mEditPhone = (EditText) findViewById(R.id.edit_phone);
        mEditCode = (EditText) findViewById(R.id.edit_code);
        mEditNickname = (EditText) findViewById(R.id.edit_nickname);
        mEditPassword = (EditText) findViewById(R.id.edit_password);

        mBtnGetCode = (Button) findViewById(R.id.btn_get_code);
        mBtnGetCode.setOnClickListener(mBtnGetCodeOnClickListener);

        FrameLayout btnComplete = (FrameLayout) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(mBtnCompleteOnClickListener);
    }

    @Override
    protected void onDestroy() {
        // Removed before super.onDestroy so that no queued tick touches the button or phone field
        // after the activity is gone.
        mCountdownHandler.removeCallbacks(mCountdownTask);
        super.onDestroy();
    }

    private class CountdownTask implements Runnable {

        @Override
        public void run() {
            long currentTime = System.currentTimeMillis();
            long deltaTime = currentTime - mCountdownStartTime;
            // Example: 12,500 ms elapsed gives 60 - 12 = 48 seconds shown, and 59,999 ms gives 1.
            // From 60,000 ms on, the else branch restores the button and stops re-posting.
            if (deltaTime < 60000) {
                int leftTime = 60 - (int) (deltaTime / 1000);
                mBtnGetCode.setText(getString(R.string.second_unit, leftTime));
                mCountdownHandler.postDelayed(this, 1000l);
            } else {
                mBtnGetCode.setEnabled(true);
                mEditPhone.setEnabled(true);
                mBtnGetCode.setText(R.string.get_verify_code);
            }
        }

    }

}
