/*
 * Opens the app's SQLite database, creating the download-record table on first use and adding the
 * lable column on upgrade. The constructor opens a writable database and keeps it in the static
 * myDb field, which subclasses use directly for their queries. close is overridden to do nothing,
 * so the connection stays open across calls until closeAll closes it.
 */
package com.talnonia.anyframe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

//该类必须继承自SQLiteOpenHelper
public class DBHelper extends SQLiteOpenHelper {
	//常量，数据库名字
	private static final String DB_NAME = "wawalu.db";
	// 表名
	public static final String[] DB_TABLE = new String[] { "tb_loadcourse" };
	private static final String[] CREATE_TBL = new String[]{
			"create table if not exists tb_loadcourse ( id integer PRIMARY KEY, name text,path text,reason text,balance double,product_id text,additional_recharge text,iconUrl text,loadProgress integer,loadedBytes double,pro_type text,size text,version text,star_level integer,publishing text,age text,fileName text,fileSize double,loadstate integer,isDeled integer,lable text,pactage_name text);"};

	/**
	 * Shared by every instance and subclass; set by the constructor and again by onCreate.
	 */
	public static SQLiteDatabase myDb;

	/**
	 * DBHelper的构造方法，调用父类的构造方法
	 */
	public DBHelper(Context context) {
		// Schema version 2; opening a file created at a different version goes through onUpgrade.
		super(context, DB_NAME, null, 2);
		myDb = getWritableDatabase();
	}

	//创建数据库后，对数据库的操作
	@Override
	public void onCreate(SQLiteDatabase db) {
		myDb = db;
		int length = CREATE_TBL.length;
		for (int i = 0; i < length; i++)
			myDb.execSQL(CREATE_TBL[i]);
	}

	//插入数据
	public void insert(ContentValues values, String TBL_NAME) {

		SQLiteDatabase myDb = getWritableDatabase();
		myDb.insert(TBL_NAME, null, values);
		// Has no effect here, since close is overridden as empty.
		close();
	}

	//查询指定TBL_NAME所有列的数据
	public Cursor query(String TBL_NAME) {
		SQLiteDatabase myDb = getWritableDatabase();
		Cursor c = myDb.query(TBL_NAME, null, null, null, null, null, null);

		return c;
	}

	//查询指定TBL_NAME，多条件的数据
	public Cursor query(String TBL_NAME, String[] columns, String selection, String[] selectionArgs, String groupBy,
			String having, String orderBy) {

		SQLiteDatabase myDb = getWritableDatabase();
		Cursor c = myDb.query(TBL_NAME, columns, selection, selectionArgs, groupBy, having, orderBy);

		return c;
	}

	public void del(int id, String TBL_NAME) {
		if (myDb == null)
			myDb = getWritableDatabase();
		myDb.delete(TBL_NAME, "id=?", new String[] { String.valueOf(id) });

	}

	@Override
	public void close() {
	}

	public void closeAll() {
		if (myDb != null)
			myDb.close();
	}

	//更新数据库的版本时执行
	@Override
	public void onUpgrade(SQLiteDatabase myDb, int oldVersion, int newVersion) {
		if (oldVersion != newVersion) {
			// Runs on any version difference, e.g. opening a version 1 file under version 2 adds
			// the lable column.
			myDb.execSQL("ALTER TABLE tb_loadcourse ADD COLUMN lable text;");
		}
	}
}
