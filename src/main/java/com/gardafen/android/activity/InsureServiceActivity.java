/*
 * Lets the user turn an insurance service on or off for one item and returns the choice to the
 * caller. The incoming intent supplies group and child positions, the current choice and the fee
 * to display. Pressing complete returns the positions unchanged with the new choice under the same
 * keys and RESULT_OK; back finishes with no result.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.util.DataUtils;

public class InsureServiceActivity extends BaseActivity {

    private int mGroupPosition;
    private int mChildrenPosition;
    private boolean mInsureService;

    private TextView mTxtPrice;
    private ImageView mBtnCheck;

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            finish();
        }

    };

    private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("group_position", mGroupPosition);
            // The positions are passed back as received, so the caller can match the result to its
            // item.
            intent.putExtra("children_position", mChildrenPosition);
            intent.putExtra("insure_service", mInsureService);
            setResult(RESULT_OK, intent);
            finish();
        }

    };

    private OnClickListener mBtnCheckOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The toggle flips the view's selected state and stores the new value, so the field
            // matches the check mark.
            mInsureService = !mBtnCheck.isSelected();
            mBtnCheck.setSelected(mInsureService);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_insure_service);

        Intent intent = getIntent();
        mGroupPosition = intent.getIntExtra("group_position", 0);
        mChildrenPosition = intent.getIntExtra("children_position", 0);
        mInsureService = intent.getBooleanExtra("insure_service", false);
        // Unlike the identify screen's fixed fee, this price comes from the caller; a missing
        // extra shows a fee of 0.0.
        double insureFee = intent.getDoubleExtra("insure_fee", 0.0);

        ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnComplete = (TextView)findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

        mTxtPrice = (TextView)findViewById(R.id.txt_price);
        mBtnCheck = (ImageView)findViewById(R.id.btn_check);
        mBtnCheck.setOnClickListener(mBtnCheckOnClickListener);

        mTxtPrice.setText(DataUtils.getPrice(this, insureFee));
        mBtnCheck.setSelected(mInsureService);
    }

}
