/*
 * Owns the app's local SQLite database, which holds a cached advert table. onInit builds the
 * helper, opens a writable database and wraps it in an AdvertDAO; getAdverts, addAdverts and
 * clearAdverts all go through that DAO. onExit closes the database and then the helper. onInit
 * must run before the advert methods, because they dereference mAdvertDAO.
 */
package com.gardafen.android.manager;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.gardafen.android.api.Advert;
import com.gardafen.android.base.GardaFenApplication;
import com.gardafen.android.dao.AdvertDAO;
import com.gardafen.android.interfaces.IManager;

import java.util.List;

public class SQLiteManager implements IManager {

	private SQLiteDatabase mSQLiteDatabase;
	private DatabaseHelper mDatabaseHelper;

	private AdvertDAO mAdvertDAO;

	public SQLiteManager() {
		super();
	}

	@Override
	public void onInit() {

		mDatabaseHelper = new DatabaseHelper(GardaFenApplication.getInstance());
		mSQLiteDatabase = mDatabaseHelper.getWritableDatabase();

		mAdvertDAO = new AdvertDAO(mSQLiteDatabase);

	}

	@Override
	public void onExit() {

		mSQLiteDatabase.close();
		mDatabaseHelper.close();

	}

	public List<Advert> getAdverts() {
		return mAdvertDAO.getList();
	}

	public void addAdverts(List<Advert> advertList) {
		mAdvertDAO.add(advertList);
	}

	public void clearAdverts() {
		mAdvertDAO.clear();
	}

	public class DatabaseHelper extends SQLiteOpenHelper {

		private static final String DB_NAME = "gardafen.db";
		/**
		 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing installs, for
		 * example when a database stored at version 2 is opened against 3.
		 */
		private static final int DB_VERSION = 3;

		public DatabaseHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// 广告表
			db.execSQL("CREATE TABLE IF NOT EXISTS advert (id INTEGER PRIMARY KEY AUTOINCREMENT, image TEXT,targetId TEXT,targetType TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

			// Any upgrade drops the advert table together with its cached rows, and onCreate then
			// rebuilds it empty.
			String sql = "DROP TABLE IF EXISTS advert";
			db.execSQL(sql);
			onCreate(db);

		}
	}

}
