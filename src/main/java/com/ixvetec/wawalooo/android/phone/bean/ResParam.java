/*
 * Holds the table and column names of the SQLite resources table and its CREATE TABLE statement,
 * so queries and schema creation use the same identifiers.
 */
package com.ixvetec.wawalooo.android.phone.bean;

public class ResParam {
	public static final String TABLE_NAME = "T_RESOURCES";
	public static final String ID = "_ID";
	public static final String RES_ID = "RES_ID";
	public static final String NAME = "RES_NAME";
	public static final String TYPE = "RES_TYPE";
	public static final String ICON_PATH = "RES_ICON_PATH";
	public static final String PATH = "RES_PATH";
	public static final String CREATED_DATE = "CREATED_DATE";
	public static final String DELETED = "DELETED";
	public static final String UID = "UID";
	/**
	 * Builds the schema from the constants above. RES_ID is unique and every column is NOT NULL.
	 * IF NOT EXISTS makes a repeated run against an existing database do nothing.
	 */
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ "(["
			+ ID
			+ "] INTEGER PRIMARY KEY AUTOINCREMENT,["
			+ RES_ID
			+ "] VARCHAR(10) NOT NULL UNIQUE,["
			+ NAME
			+ "] VARCHAR(50) NOT NULL,["
			+ TYPE
			+ "] VARCHAR(15) NOT NULL,["
			+ ICON_PATH
			+ "] VARCHAR(50) NOT NULL,["
			+ PATH
			+ "] VARCHAR(50) NOT NULL,["
			+ CREATED_DATE
			+ "] TEXT NOT NULL,["
			+ DELETED
			+ "] CHAR(1) NOT NULL)";

}
