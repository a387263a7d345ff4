/*
 * Keeps three pieces of app state in the private "config" SharedPreferences file: the current
 * Session, a login flag and a first-run flag. onInit must run before any other method, because it
 * opens the preferences and loads all three values into fields. After that each getter returns its
 * field, and each setter first updates the field and then saves with apply(), which writes in the
 * background. onExit does nothing.
 */
package com.gardafen.android.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.gardafen.android.api.Session;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.interfaces.IManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * The signed-in session, the login flag and the first-run flag, kept in SharedPreferences and
 * loaded in onInit.
 */
public class ConfigManager implements IManager {

	private static final String PREFERENCES_NAME = "config";
	private static final String KEY_SESSION = "session";
	private static final String KEY_LOGINED = "is_logined";
	private static final String KEY_FIRST_RUN = "is_first_run";

	private SharedPreferences mSharedPreferences;
	private Session mSession;
	private boolean mLogined;
	private boolean mFirstRun;

	@Override
	public void onInit() {
		mSharedPreferences = GardaFenApplication.getInstance().getSharedPreferences(
				PREFERENCES_NAME, Context.MODE_PRIVATE);
		// A missing or unreadable stored session gives an empty Session, so mSession is never null
		// once onInit has run.
		mSession = readSession(mSharedPreferences.getString(KEY_SESSION, null));
		mLogined = mSharedPreferences.getBoolean(KEY_LOGINED, false);
		// Defaults to true, so a fresh install counts as a first run until false has been saved.
		mFirstRun = mSharedPreferences.getBoolean(KEY_FIRST_RUN, true);
	}

	@Override
	public void onExit() {

	}

	/**
	 * Never null: an empty Session stands for no user.
	 */
	public Session getSession() {
		return mSession;
	}

	public void setSession(Session session) {
		// Null is replaced by an empty Session and that empty Session is stored, which keeps
		// getSession non-null.
		mSession = session == null ? new Session() : session;
		mSharedPreferences.edit().putString(KEY_SESSION, writeSession(mSession)).apply();
	}

	public boolean isLogined() {
		return mLogined;
	}

	public void setLogined(boolean logined) {
		mLogined = logined;
		mSharedPreferences.edit().putBoolean(KEY_LOGINED, logined).apply();
	}

	/**
	 * True until setFirstRun(false) ends the first run.
	 */
	public boolean isFirstRun() {
		return mFirstRun;
	}

	public void setFirstRun(boolean firstRun) {
		mFirstRun = firstRun;
		mSharedPreferences.edit().putBoolean(KEY_FIRST_RUN, firstRun).apply();
	}

	private static String writeSession(Session session) {
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			ObjectOutputStream out = new ObjectOutputStream(bytes);
			// The Session is written whole with Java serialization, and the bytes are then turned
			// into Base64 text with no line breaks for putString.
			out.writeObject(session);
			out.close();
			return Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Every decode or read failure, such as bad Base64 or a stream that no longer matches Session,
	 * is printed and becomes an empty Session instead of an exception.
	 */
	private static Session readSession(String text) {
		if (text != null) {
			try {
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(
						Base64.decode(text, Base64.NO_WRAP)));
				Session session = (Session) in.readObject();
				in.close();
				return session;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return new Session();
	}
}
