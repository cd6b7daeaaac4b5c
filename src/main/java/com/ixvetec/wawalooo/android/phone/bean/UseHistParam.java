/*
 * Names the usage history table and its columns and gives its CREATE TABLE statement. Its F_RES_ID
 * column references RES_ID in the resources table and is paired with a use time.
 */
package com.ixvetec.wawalooo.android.phone.bean;

public class UseHistParam {
	public static final String TABLE_NAME = "T_USAGE_HISTORY";
	public static final String ID = "_ID";
	public static final String USE_TIME = "USE_TIME";
	public static final String RES_ID = "F_RES_ID";
	public static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+TABLE_NAME+"("+"["
			+ ID + "] INTEGER PRIMARY KEY AUTOINCREMENT,[" + RES_ID + "] VARCHAR(10) NOT NULL REFERENCES T_RESOURCES(RES_ID)," +
					"["+ USE_TIME + "] TEXT NOT NULL )";
}
