/*
 * Splash screen that initializes the share and analytics libraries and keeps any notification
 * payload from its intent. After a fixed delay it routes to the next screen and finishes. The
 * delayed task is cancelled in onDestroy, so leaving early does not launch the next screen.
 */
package com.gardafen.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.jpush.android.api.JPushInterface;
import cn.sharesdk.framework.ShareSDK;

import com.gardafen.android.R;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.constant.AppConstant;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends BaseActivity {

	private Handler mInitAppHandler;
	private InitAppTask mInitAppTask;
	private String mNotification;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_splash);
		
		ShareSDK.initSDK(this);
		MobclickAgent.updateOnlineConfig(this);
		
		// 获取推送消息
		mNotification = getIntent().getStringExtra("notification");

		// 3秒后开始自动跳转到下一个页面
		mInitAppHandler = new Handler();
		mInitAppTask = new InitAppTask();
		mInitAppHandler.postDelayed(mInitAppTask, AppConstant.SPLASH_DELAY_TIME);
	}

	@Override
	protected void onDestroy() {
		mInitAppHandler.removeCallbacks(mInitAppTask);
		super.onDestroy();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Push library resume tracking, paired with the onPause call below.
		JPushInterface.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(this);
	}

	private void startNextActivity() {
		// 如果已经登录了就跳转到主页面
		boolean isLogined = GardaFenApplication.getConfigManager().isLogined();
		Class<?> cls = isLogined ? MainActivity.class : LoginActivity.class;

		// 如果已经运行过就不显示欢迎页面了
		boolean isFirstRun = GardaFenApplication.getConfigManager().isFirstRun();
		// First run overrides login state: a first run goes to the welcome screen even when logged
		// in. Otherwise a logged-in user goes to the main screen and anyone else to login.
		cls = isFirstRun ? WelcomeActivity.class : cls;

		Intent intent = new Intent(SplashActivity.this, cls);
		// The payload is forwarded unchanged, even when it is null, so the next screen can handle
		// it.
		intent.putExtra("notification", mNotification);
		startActivity(intent);
	}

	private class InitAppTask implements Runnable {
		@Override
		public void run() {
			startNextActivity();
			finish();
		}
	}
}
