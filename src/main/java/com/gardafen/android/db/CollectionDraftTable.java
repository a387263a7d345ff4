/*
 * Holds the SQLite table and column names for saved collection drafts, plus the SQL that creates
 * and drops that table.
 */
package com.gardafen.android.db;

public class CollectionDraftTable {
	public static final String TABLE_NAME = "collection_drafts";
	public static final String FIELD_ID = "id";
	public static final String FIELD_NAME = "name";
	public static final String FIELD_IDENTIFIABLE = "identifiable";
	public static final String FIELD_TAG_LIST = "tagList";
	/**
	 * The IF NOT EXISTS clause lets this statement run on every database open without failing. The
	 * tag list is kept as a single TEXT value.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + FIELD_ID
			+ " INTEGER PRIMARY KEY AUTOINCREMENT, " + FIELD_NAME + " TEXT," 
			+ FIELD_IDENTIFIABLE + " INTEGER,"
			+ FIELD_TAG_LIST + " TEXT)";
	public static final String DROP_TABLE = "DROP TABLE IF EXISTS " + TABLE_NAME;
}
