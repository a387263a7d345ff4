/*
 * Lets the user change their password. The screen shows the account string from the "account"
 * extra and collects the old, new and confirmation passwords. The Complete click checks that each
 * field is filled, shows a progress dialog and sends an UpdatePasswordRequest. The finished
 * listener then either toasts and closes, or passes the error response to AppUtils, and it hides
 * the dialog in both cases.
 */
package com.gardafen.android.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.Response;
import com.gardafen.android.request.UpdatePasswordRequest;
import com.gardafen.android.util.AppUtils;

public class UpdatePasswordActivity extends BaseActivity {
    private TextView mTxtAccount;
    private EditText mEditOldPassword;
    private EditText mEditNewPassword;
    private EditText mEditConfirmPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update_password);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnComplete = (TextView) findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

        mTxtAccount = (TextView) findViewById(R.id.txt_account);
        // Displays the caller's "account" extra as given; if the extra is missing, getStringExtra
        // returns null and the view shows no text.
        mTxtAccount.setText(getIntent().getStringExtra("account"));

        mEditOldPassword = (EditText) findViewById(R.id.edit_old_password);
        mEditNewPassword = (EditText) findViewById(R.id.edit_new_password);
        mEditConfirmPassword = (EditText) findViewById(R.id.edit_confirm_password);
    }

    /**
     * Listener fields are instance initializers, so they already exist when onCreate wires them to
     * the views.
     */
    private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    private View.OnClickListener mBtnCompleteOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each value is trimmed first, so a field holding only spaces counts as empty. The
            // checks run in the order old, new, confirm; the first empty field shows its hint in
            // an alert and returns, and no request is sent.
            String oldPassword = mEditOldPassword.getText().toString().trim();
            if (TextUtils.isEmpty(oldPassword)) {
                AppUtils.showAlertDialog(UpdatePasswordActivity.this, R.string.old_password_hint);
                return;
            }

            String newPassword = mEditNewPassword.getText().toString().trim();
            if (TextUtils.isEmpty(newPassword)) {
                AppUtils.showAlertDialog(UpdatePasswordActivity.this, R.string.new_password_hint);
                return;
            }

            String confirmPassword = mEditConfirmPassword.getText().toString().trim();
            if (TextUtils.isEmpty(confirmPassword)) {
                AppUtils.showAlertDialog(UpdatePasswordActivity.this, R.string.confirm_password_hint);
                return;
            }

            // The dialog opens before sending and is closed only by the finished listener, so it
            // covers the whole round trip.
            showProgressDialog();
            UpdatePasswordRequest updatePasswordRequest = new UpdatePasswordRequest();
            updatePasswordRequest.setOldPassword(oldPassword);
            updatePasswordRequest.setNewPassword(newPassword);
            updatePasswordRequest.setConfirmPassword(confirmPassword);
            // The listener is attached before send, so the result comes back to this activity's
            // callback.
            updatePasswordRequest.setListener(mOnUpdatePasswordFinishedListener);
            updatePasswordRequest.send(UpdatePasswordActivity.this);
        }
    };

    private UpdatePasswordRequest.OnUpdatePasswordFinishedListener mOnUpdatePasswordFinishedListener = new UpdatePasswordRequest.OnUpdatePasswordFinishedListener() {
        @Override
        public void onUpdatePasswordFinished(Response response) {
            // On success the server's message is toasted and the screen closes. Any other result
            // goes to handleErrorResponse, and the user stays on the screen with their input kept.
            if (response.isSuccess()) {
                AppUtils.showToast(UpdatePasswordActivity.this, response.getMessage());
                finish();
            } else {
                AppUtils.handleErrorResponse(UpdatePasswordActivity.this, response);
            }
            // This runs on both paths; finish() only schedules the close, so the dialog is still
            // dismissed after a success.
            hideProgressDialog();
        }
    };
}
