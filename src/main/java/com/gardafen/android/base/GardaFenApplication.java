/*
 * Application subclass that, when the process starts, initializes push, builds the app's managers,
 * restores login state and starts the chat service. The constructor stores the instance in a
 * static field, so getInstance and the static manager getters work once the Application object
 * exists. Managers live in a map keyed by class simple name, and each static getter looks up its
 * entry and casts it. The order in onCreate matters: the managers must exist before initUserLogin
 * reads ConfigManager.
 */
package com.gardafen.android.base;

import android.app.Application;
import android.content.Intent;

import cn.jpush.android.api.JPushInterface;

import com.gardafen.android.interfaces.IManager;
import com.gardafen.android.manager.ConfigManager;
import com.gardafen.android.manager.DownloadManager;
import com.gardafen.android.manager.EmojiManager;
import com.gardafen.android.manager.HttpManager;
import com.gardafen.android.manager.ImageManager;
import com.gardafen.android.manager.MessageManager;
import com.gardafen.android.manager.SQLiteManager;

import java.util.HashMap;
import java.util.Map;

public class GardaFenApplication extends Application {

	/**
	 * Set in the constructor, so it is null only before the Application object is built.
	 */
	private static GardaFenApplication mInstance;

	private Map<String, IManager> mManagerMap;

	public GardaFenApplication() {
		mInstance = this;
		mManagerMap = new HashMap<String, IManager>();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		initJPushInterface();
		initManagers();
		initUserLogin();
		initService();
	}

	@Override
	public void onTerminate() {
		super.onTerminate();
	}

	public static GardaFenApplication getInstance() {
		return mInstance;
	}

	private void initJPushInterface() {
		// Debug mode is hard-wired to true.
		boolean isDebugMode = true;
		JPushInterface.setDebugMode(isDebugMode);
		JPushInterface.init(this);
	}

	private void initManagers() {
		mManagerMap.put(ConfigManager.class.getSimpleName(),
				new ConfigManager());
		mManagerMap.put(HttpManager.class.getSimpleName(), new HttpManager());
		mManagerMap.put(DownloadManager.class.getSimpleName(),
				new DownloadManager());
		mManagerMap.put(EmojiManager.class.getSimpleName(), new EmojiManager());
		mManagerMap.put(ImageManager.class.getSimpleName(), new ImageManager());
		mManagerMap.put(MessageManager.class.getSimpleName(),
				new MessageManager());
		mManagerMap.put(SQLiteManager.class.getSimpleName(), new SQLiteManager());
		// Init managers
		for (IManager manager : mManagerMap.values()) {
			// HashMap iteration order is unspecified, so no onInit may rely on another manager
			// having been initialized first.
			manager.onInit();
		}
	}

	private void initUserLogin() {
		boolean isLogined = getConfigManager().isLogined();
		// Default HTTP headers are set and the message login runs only when already logged in.
		// Otherwise both steps are skipped.
		if (isLogined) {
			getHttpManager().initDefaultHeaders();
			getMessageManager().login();
		}
	}

	private void initService() {
		Intent i = new Intent(this, GotyeService.class);
		startService(i);
	}

	public IManager getManager(Class<?> cls) {
		// Looks up by simple name. A class that was never registered yields null, and the static
		// getters then return null.
		return mManagerMap.get(cls.getSimpleName());
	}

	public static ConfigManager getConfigManager() {
		return (ConfigManager) getInstance().getManager(ConfigManager.class);
	}

	public static HttpManager getHttpManager() {
		return (HttpManager) getInstance().getManager(HttpManager.class);
	}

	public static DownloadManager getDownloadManager() {
		return (DownloadManager) getInstance()
				.getManager(DownloadManager.class);
	}

	public static EmojiManager getEmojiManager() {
		return (EmojiManager) getInstance().getManager(EmojiManager.class);
	}

	public static ImageManager getImageManager() {
		return (ImageManager) getInstance().getManager(ImageManager.class);
	}

	public static MessageManager getMessageManager() {
		return (MessageManager) getInstance().getManager(MessageManager.class);
	}

	public static SQLiteManager getSQLiteManager() {
		return (SQLiteManager) getInstance().getManager(SQLiteManager.class);
	}

}
