/*
 * Connects the app to the GotyeAPI messaging service. onInit gets the shared GotyeAPI instance,
 * initializes it with the application context and app key, starts receiving offline messages and
 * registers the delegate. login signs in with the session's user id, and on success the delegate's
 * onLogin pushes the session's name and avatar to the logged-in user through updateUserInfo.
 * onInit must run first, since every other method uses mGotyeAPI.
 */
package com.gardafen.android.manager;

import com.gotye.api.GotyeAPI;
import com.gotye.api.GotyeDelegate;
import com.gotye.api.GotyeUser;
import com.gardafen.android.api.Session;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.interfaces.IManager;

public class MessageManager implements IManager {

	public static final String GOTYE_APP_KEY = "YOUR_GOTYE_APP_KEY";

	private GotyeAPI mGotyeAPI;

	private GotyeDelegate mGotyeDelegate = new GotyeDelegate() {

		@Override
		public void onLogin(int code, GotyeUser user) {
			// 登录时更新用户信息
			if (code != 0) {
				return;
			}
			updateUserInfo();
		}

		@Override
		public void onLogout(int code) {

		}
	};

	@Override
	public void onInit() {
		mGotyeAPI = GotyeAPI.getInstance();
		mGotyeAPI.init(GardaFenApplication.getInstance(), GOTYE_APP_KEY);
		mGotyeAPI.beginReceiveOfflineMessage();
		mGotyeAPI.addListener(mGotyeDelegate);
	}

	@Override
	public void onExit() {

	}

	/**
	 * 登录
	 */
	public void login() {
		Session session = GardaFenApplication.getConfigManager().getSession();
		String userId = session.getUid();
		mGotyeAPI.login(userId, null);
	}

	/**
	 * 退出
	 */
	public void logout() {
		mGotyeAPI.logout();
	}

	public void updateUserInfo() {
		Session session = GardaFenApplication.getConfigManager().getSession();
		GotyeUser gotyeUser = mGotyeAPI.getLoginUser();
		gotyeUser.setNickname(session.getName());
		// The avatar string is stored in the user's info field.
		gotyeUser.setInfo(session.getAvatar());
		mGotyeAPI.reqModifyUserInfo(gotyeUser, null);
	}

}
