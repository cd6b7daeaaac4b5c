/*
 * Base class for the services backed by the encrypted SQLCipher database. The constructor gets the
 * shared DBTool for the context and password, then copies its connection into the protected field
 * that subclasses query. The raw SQL helpers pass straight through to that connection, and close
 * releases it.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.Context;
import android.database.Cursor;

import java.text.SimpleDateFormat;

import net.sqlcipher.database.SQLiteDatabase;

public abstract class DBService {

	protected SQLiteDatabase database;
	private Context context;
	private DBTool dbTool;

	/**
	 * Pattern used by ResourcesService both to write CREATED_DATE as text and to parse it back, so
	 * the two must stay identical.
	 */
	public SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");

	protected DBService() {
	}

	public DBService(Context context, String databasePassword) throws Exception {
		this.context = context;
		dbTool = DBTool.getInstance(this.context, databasePassword);
		// getInstance has already opened the static connection, so this returns that same object;
		// every service holds a reference to one connection.
		database = dbTool.getDatabase(databasePassword);
	}

	/**
	 *
	 * deprecated. 执行sql语句，不能作为查询语句执行。
	 *
	 * @param rawSQL
	 *            sql语句
	 * @throws Exception
	 *             报错提示。
	 */
	@Deprecated
	public void executeRawSQL(String rawSQL) throws Exception {
		try {
			database.execSQL(rawSQL);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * deprecated. 执行查询SQL。
	 *
	 * @param rawSQL
	 *            执行sql
	 * @param selectionArgs
	 *            执行sql参数。
	 * @return 查询结果Cursor类。
	 */
	@Deprecated
	public Cursor rawQuery(String rawSQL, String[] selectionArgs)
			throws Exception {
		try {
			return database.rawQuery(rawSQL, selectionArgs);
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 关闭数据库连接。
	 */
	public void close() {
		// Closing here also closes the connection DBTool and other services hold; the next
		// DBTool.getInstance sees it is not open and rebuilds.
		if (database != null) {
			database.close();
		}
	}
}
