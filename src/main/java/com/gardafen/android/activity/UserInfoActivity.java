/*
 * Edits a profile's name, bio, gender and region, prefilled from the launching intent's extras,
 * and returns the edited values to the caller. The region is picked on a separate screen started
 * for a result, and the returned region replaces mRegionInfo and its label. Pressing complete
 * checks that the name is not blank, then sends all four values back with RESULT_OK. Pressing back
 * finishes without setting a result.
 */
package com.gardafen.android.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.gardafen.android.R;
import com.gardafen.android.api.RegionInfo;
import com.gardafen.android.constant.RegionType;
import com.gardafen.android.util.AppUtils;
import com.gardafen.android.util.DataUtils;

public class UserInfoActivity extends BaseActivity {

	/**
	 * Request code that onActivityResult uses to recognise the region picker's reply.
	 */
	public static final int REQUEST_REGION = 1;
	
	private String mName;
	private String mBio;
	private String mGender;
	/**
	 * Current region; it starts from the caller's extra, may be null, and is updated only by a
	 * confirmed pick.
	 */
	private RegionInfo mRegionInfo;
	
	private EditText mEditName;
	private EditText mEditBio;
	private TextView mTxtRegion;
	private RadioGroup mRadioGroup;

	private OnClickListener mBtnBackOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			finish();
		}
	};

	private OnClickListener mBtnRegionOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			Intent intent = new Intent(UserInfoActivity.this, RegionsActivity.class);
			// The picker is asked for city-level selection and gets the current region as its
			// starting point.
			intent.putExtra("target", RegionType.CITY);
			intent.putExtra("region", mRegionInfo);
			startActivityForResult(intent, REQUEST_REGION);
		}
	};

	private OnClickListener mBtnCompleteOnClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {

			mName = mEditName.getText().toString().trim();
			mBio = mEditBio.getText().toString().trim();
			// A name that is empty after trimming, such as "   ", is refused with an alert and the
			// screen stays open.
			if(TextUtils.isEmpty(mName))
			{
				AppUtils.showAlertDialog(UserInfoActivity.this, R.string.nickname_hint);
			}
			else
			{
				// Any selection other than the male button, including none, is returned as
				// "female".
				mGender = (mRadioGroup.getCheckedRadioButtonId() == R.id.radio_male) ? "male" : "female";
				Intent intent = new Intent();
				intent.putExtra("name", mName);
				intent.putExtra("bio", mBio);
				intent.putExtra("gender", mGender);
				// The region is returned as it stands, even if the user never changed it.
				intent.putExtra("region", mRegionInfo);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_info);

		Intent intent = getIntent();
		mName = intent.getStringExtra("name");
		mBio = intent.getStringExtra("bio");
		mRegionInfo = (RegionInfo) intent.getSerializableExtra("region");
		mGender = intent.getStringExtra("gender");
		// TextUtils.equals accepts null, so a missing gender extra prefills the female button.
		boolean isMale = TextUtils.equals(mGender, "male");

		ImageView btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);

		LinearLayout btnRegion = (LinearLayout) findViewById(R.id.btn_region);
		btnRegion.setOnClickListener(mBtnRegionOnClickListener);
		
		FrameLayout btnComplete = (FrameLayout) findViewById(R.id.btn_complete);
		btnComplete.setOnClickListener(mBtnCompleteOnClickListener);

		mEditName = (EditText) findViewById(R.id.edit_nickname);
		mEditBio = (EditText) findViewById(R.id.edit_bio);
		mTxtRegion = (TextView) findViewById(R.id.txt_region);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);
		
		mEditName.setText(mName);
		mEditBio.setText(mBio);
		mTxtRegion.setText(DataUtils.getUserRegionText(mRegionInfo));
		// Exactly one of the two buttons is checked, so the gender read on completion always has a
		// value.
		mRadioGroup.check(isMale ? R.id.radio_male : R.id.radio_female);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled replies are ignored, so backing out of the picker keeps the previous region.
		if(resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_REGION:
				// The picker must return its choice under the same "region" key that was used to
				// send it.
				mRegionInfo = (RegionInfo) data.getSerializableExtra("region");
				mTxtRegion.setText(DataUtils.getUserRegionText(mRegionInfo));
				break;
			}
		}
	}
}
