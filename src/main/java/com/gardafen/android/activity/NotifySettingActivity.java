package com.gardafen.android.activity;

import android.os.Bundle;
import android.view.View;

import com.gardafen.android.R;

/**
 * Notify settings, opened from SettingActivity. No request or stored setting exists for it, so it holds
 * only its title and a back button.
 */
public class NotifySettingActivity extends BaseActivity {

	private View.OnClickListener mBtnBackOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notify_setting);

		View btnBack = findViewById(R.id.btn_back);
		btnBack.setOnClickListener(mBtnBackOnClickListener);
	}
}
