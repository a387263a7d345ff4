/*
 * Names the SQLite table of collection photos and its columns, and builds the statements that
 * create and drop it.
 */
package com.gardafen.android.db;

public class CollectionPhotoTable {
	/** 集合照片表 **/
	public static final String TABLE_NAME = "collection_photo";
	public static final String FIELD_ID = "id";
	public static final String FIELD_DATA = "data";
	public static final String FIELD_WIDTH = "width";
	public static final String FIELD_HEIGHT = "height";
	/**
	 * The column itself is named destroy and is created as TEXT.
	 */
	public static final String FIELD_DESTORY = "destroy";
	public static final String FIELD_PHOTO_ID = "photoId";
	public static final String FIELD_OWNER_ID="ownerId";
	/**
	 * The id column is an autoincrement key. The photoId and ownerId columns are plain INTEGER
	 * columns with no foreign key, so only the code that writes rows links them to other tables.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
		+ TABLE_NAME + " (" + FIELD_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
		+ FIELD_DATA + " TEXT,"
		+ FIELD_WIDTH + " INTEGER,"
		+ FIELD_HEIGHT + " INTEGER,"
		+ FIELD_DESTORY + " TEXT,"
		+ FIELD_PHOTO_ID + " INTEGER,"
		+FIELD_OWNER_ID+" INTEGER"
		+ ")";
	/**
	 * IF EXISTS keeps this from failing when the table is absent, so running it and then
	 * CREATE_TABLE leaves an empty table.
	 */
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
