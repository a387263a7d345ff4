/*
 * Shows the email sign-up screen with a back button and a link that swaps it for the phone sign-up
 * screen.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;

public class RegisterByEmailActivity extends BaseActivity {

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnClickListener mBtnRegisterByPhoneOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(RegisterByEmailActivity.this, RegisterByPhoneActivity.class);
            // Forwarding the result makes the phone screen answer whoever started this screen.
            // Finishing right after means Back does not return here.
            intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
            startActivity(intent);
            finish();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register_by_email);

        ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnRegisterByPhone = (TextView) findViewById(R.id.btn_phone);
        btnRegisterByPhone.setOnClickListener(mBtnRegisterByPhoneOnClickListener);
    }

}
