/*
 * Maps Advert objects to and from rows of the advert table through BaseDAO's two onBuild hooks, so
 * the inherited list, insert and clear calls work on adverts. Only the image, target id and target
 * type columns travel either way.
 */
package com.gardafen.android.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gardafen.android.api.Advert;
import com.gardafen.android.db.AdvertTable;

public class AdvertDAO extends BaseDAO<Advert> {

    public AdvertDAO(SQLiteDatabase sqliteDatabase) {
        super(sqliteDatabase, AdvertTable.TABLE_NAME);
    }

    /**
     * Reads columns by name from the row the cursor is on; BaseDAO.getList calls this once per row
     * and moves the cursor itself.
     */
    @Override
    protected Advert onBuild(Cursor cursor) {
        Advert advert = new Advert();
        advert.setImage(cursor.getString(cursor
                .getColumnIndex(AdvertTable.FIELD_IMAGE)));
        advert.setTargetId(cursor.getString(cursor
                .getColumnIndex(AdvertTable.FIELD_TARGET_ID)));
        advert.setTargetType(cursor.getString(cursor
                .getColumnIndex(AdvertTable.FIELD_TARGET_TYPE)));
        return advert;
    }

    /**
     * The id column is left out so the table's AUTOINCREMENT key assigns it on insert.
     */
    @Override
    protected ContentValues onBuild(Advert advert) {
        ContentValues values = new ContentValues();
        values.put(AdvertTable.FIELD_IMAGE, advert.getImage());
        values.put(AdvertTable.FIELD_TARGET_ID, advert.getTargetId());
        values.put(AdvertTable.FIELD_TARGET_TYPE, advert.getTargetType());
        return values;
    }

}
