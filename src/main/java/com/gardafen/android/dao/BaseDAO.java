/*
 * Generic access to one SQLite table: subclasses convert rows to objects and objects to
 * ContentValues through the onBuild hooks, while this class runs the whole-table query, the
 * inserts and the delete.
 */
package com.gardafen.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class BaseDAO<T> {

    private SQLiteDatabase mSQLiteDatabase;
    private String mTableName;

    public BaseDAO(SQLiteDatabase sqliteDatabase, String tableName) {
        mSQLiteDatabase = sqliteDatabase;
        mTableName = tableName;
    }

    /**
     * On an empty table moveToFirst leaves the cursor after the last row, so the loop is skipped
     * and an empty list is returned.
     */
    public List<T> getList() {
        List<T> list = new ArrayList<T>();
        Cursor cursor = mSQLiteDatabase.query(mTableName, null, null, null,
                null, null, null);
        if (cursor != null) {
            cursor.moveToFirst();
            while (!cursor.isAfterLast()) {
                list.add(onBuild(cursor));
                cursor.moveToNext();
            }
            cursor.close();
        }
        return list;
    }

    public long add(T t) {
        ContentValues values = onBuild(t);
        long ret = mSQLiteDatabase.insert(mTableName, null, values);
        return ret;
    }

    /**
     * All rows go in one transaction, which rolls back only if an exception escapes; insert
     * reports a failed row as -1 rather than throwing.
     */
    public void add(List<T> list) {
        mSQLiteDatabase.beginTransaction();
        try {
            for (T t : list) {
                add(t);
            }
            mSQLiteDatabase.setTransactionSuccessful();
        } finally {
            mSQLiteDatabase.endTransaction();
        }
    }

    public void clear() {
        mSQLiteDatabase.delete(mTableName, null, null);
    }

    protected T onBuild(Cursor cursor) {
        return null;
    }

    protected ContentValues onBuild(T t) {
        return null;
    }

}
