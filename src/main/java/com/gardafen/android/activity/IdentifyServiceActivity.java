/*
 * Lets the user turn an identification service on or off for one item and sends the choice back to
 * the calling screen. The incoming intent gives group and child positions and the current choice.
 * Pressing complete returns the positions unchanged, plus the new choice, under the same keys with
 * RESULT_OK. The member row is always shown as free and selected and has no click handler; only
 * the identify row toggles mIdentifyService.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.constant.AppConstant;
import com.gardafen.android.util.DataUtils;

public class IdentifyServiceActivity extends BaseActivity {

    /**
     * These positions are not used on this screen; they are only returned with the result so it
     * carries which item it refers to.
     */
    private int mGroupPosition;
    private int mChildrenPosition;
    private boolean mIdentifyService;

    private TextView mTxtMemberPrice;
    private ImageView mBtnMemberCheck;

    private TextView mTxtIdentifyPrice;
    private ImageView mBtnIdentifyCheck;

    private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Leaving by back sets no result, so the caller gets RESULT_CANCELED with no data and
            // the choice is dropped.
            finish();
        }

    };

    private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("group_position", mGroupPosition);
            intent.putExtra("children_position", mChildrenPosition);
            intent.putExtra("identify_service", mIdentifyService);
            setResult(RESULT_OK, intent);
            finish();
        }

    };

    private OnClickListener mBtnIdentifyCheckOnClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The new value is the opposite of the view's current selected state, so the field and
            // the check mark stay in step.
            mIdentifyService = !mBtnIdentifyCheck.isSelected();
            mBtnIdentifyCheck.setSelected(mIdentifyService);
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_identify_service);

        Intent intent = getIntent();
        // Missing extras fall back to position 0 and the service turned off.
        mGroupPosition = intent.getIntExtra("group_position", 0);
        mChildrenPosition = intent.getIntExtra("children_position", 0);
        mIdentifyService = intent.getBooleanExtra("identify_service", false);

        ImageView btnBack = (ImageView)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(mBtnBackOnClickListener);

        TextView btnComplete = (TextView)findViewById(R.id.btn_complete);
        btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

        // Both rows use the same child ids, txt_price and btn_check, so each lookup is limited to
        // its own row; a lookup on the whole activity would find only the first match.
        LinearLayout layoutMemberService =
                    (LinearLayout)findViewById(R.id.layout_member_service);
        mTxtMemberPrice = (TextView)layoutMemberService.findViewById(R.id.txt_price);
        mBtnMemberCheck = (ImageView)layoutMemberService.findViewById(R.id.btn_check);

        LinearLayout layoutIdentifyService =
                    (LinearLayout)findViewById(R.id.layout_identify_service);
        mTxtIdentifyPrice = (TextView)layoutIdentifyService.findViewById(R.id.txt_price);
        mBtnIdentifyCheck = (ImageView)layoutIdentifyService.findViewById(R.id.btn_check);
        mBtnIdentifyCheck.setOnClickListener(mBtnIdentifyCheckOnClickListener);

        mTxtMemberPrice.setText(R.string.free);
        mBtnMemberCheck.setSelected(true);
        // The identification fee is a fixed constant, formatted for display by DataUtils.getPrice.
        mTxtIdentifyPrice.setText(DataUtils.getPrice(this, AppConstant.IDENTIFY_SERVICE_FEE));
        mBtnIdentifyCheck.setSelected(mIdentifyService);
    }

}
