package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;

/**
 * First-run screen started by SplashActivity. Going on ends the first run and opens the main or
 * the login screen, forwarding the push "notification" as the splash does.
 */
public class WelcomeActivity extends BaseActivity {

	private String mNotification;

	private View.OnClickListener mBtnStartOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startNextActivity();
			// Finishing keeps back navigation from returning to the welcome screen.
			finish();
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_welcome);

		// 获取推送消息
		mNotification = getIntent().getStringExtra("notification");

		View btnStart = findViewById(R.id.btn_start);
		btnStart.setOnClickListener(mBtnStartOnClickListener);
	}

	private void startNextActivity() {
		// 欢迎页面只显示一次
		GardaFenApplication.getConfigManager().setFirstRun(false);

		// 如果已经登录了就跳转到主页面
		boolean isLogined = GardaFenApplication.getConfigManager().isLogined();
		Class<?> cls = isLogined ? MainActivity.class : LoginActivity.class;

		Intent intent = new Intent(WelcomeActivity.this, cls);
		// Forwarded as is, and may be null.
		intent.putExtra("notification", mNotification);
		startActivity(intent);
	}
}
