/*
 * Holds the advert table's name, its column names and the SQL to create and drop it; AdvertDAO
 * reads and writes through the same column constants.
 */
package com.gardafen.android.db;

public class AdvertTable {

    public static final String TABLE_NAME = "advert";

    public static final String FIELD_ID = "id";
    public static final String FIELD_IMAGE = "image";
    public static final String FIELD_TARGET_ID = "targetId";
    public static final String FIELD_TARGET_TYPE = "targetType";

    public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
            + TABLE_NAME + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT"
            + ", " + FIELD_IMAGE + " TEXT" + "," + FIELD_TARGET_ID + " TEXT"
            + "," + FIELD_TARGET_TYPE + " TEXT" + ")";

    public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
