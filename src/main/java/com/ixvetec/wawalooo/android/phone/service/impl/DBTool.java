/*
 * Keeps one process-wide SQLCipher connection in a static field and opens the encrypted file under
 * the app database path, creating the backup directory first. getInstance builds a new tool
 * whenever there is none or the connection is closed. The constructor opens the database and runs
 * checkAndUpdate, which reads the schema version and, at version 0, creates the tables through
 * updateDB. updateDB copies the file to a version-stamped backup before running the scripts and
 * copies it back if one fails. clear closes and drops both statics so the next getInstance starts
 * over.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.Context;

import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

import net.sqlcipher.database.SQLiteDatabase;

public class DBTool {

	private int oldVersion;
	private Context context;
	private static DBTool dbTool = null;
	private static SQLiteDatabase database;
	private File databaseFile;

	private DBTool() {
	}

	private DBTool(Context context, String password) throws Exception {
		this.context = context;
		database = this.getDatabase(password);
		try {
			checkAndUpdate();
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 获取实例。
	 *
	 * @param context
	 *            连接创建的Context
	 * @param password
	 *            数据库密码。
	 * @return 返回DBTool的实例。
	 * @throws Exception
	 *             sql执行错误提示。
	 */
	static DBTool getInstance(Context context, String password)
			throws Exception {
		// A closed connection counts as missing, so the schema check runs again on the rebuilt
		// tool.
		if (dbTool == null || database == null || !database.isOpen()) {
			dbTool = new DBTool(context, password);
		}
		return dbTool;
	}

	/**
	 * 获取数据库连接。
	 *
	 * @param password
	 *            数据库密码。
	 * @return 数据库连接SQLiteDatabase类。
	 */
	SQLiteDatabase getDatabase(String password) {
		// An open connection is returned as it is. The password only matters when the file is
		// first opened.
		if (database != null && database.isOpen()) {
			return database;
		}
		// Native SQLCipher libraries must be loaded before openOrCreateDatabase can run.
		SQLiteDatabase.loadLibs(context);
		// updateDB writes its backup into this directory, so it is created before any upgrade.
		File backupPath = new File(Constant.DB_BACKUP_PATH);
		if (!backupPath.exists()) {
			backupPath.mkdirs();
		}
		// 获得数据文件
		databaseFile = context.getDatabasePath(Constant.DB_PATH
				+ Constant.DB_NAME);
		if (database == null || !database.isOpen()) {
			database = SQLiteDatabase.openOrCreateDatabase(databaseFile,
					password, null);
		}
		return database;
	}

	/**
	 * 关闭数据库连接。
	 */
	static void close() {
		if (database != null) {
			database.close();
		}
	}

	/**
	 * 创建数据库
	 */
	private void checkAndUpdate() throws Exception {

		String[] createSQLStr;
		// getVersion reads SQLite's user_version, which is 0 for a newly created file.
		oldVersion = database.getVersion();

		try {
			// Only version 0 has a script: a fresh file gets the five tables and version 1, and
			// later opens at 1 fall through to default unchanged.
			switch (oldVersion) {
			case 0:
				createSQLStr = new String[] {
						"Create TABLE if not exists User( "
								+ "[_id] integer PRIMARY KEY AUTOINCREMENT UNIQUE,"
								+ "[weibo_id] varchar(50) NOT NULL,"
								+ "[imei] varchar(50),"
								+ "[scree_name] varchar(50) NOT NULL,"
								+ "[name] varchar(50),"
								+ "[city] varchar(50) ,"
								+ "[kindergarten] varchar(50),"
								+ "[other_kindergarten] varchar(50),"
								+ "[province] varchar(50),"
								+ "[birthday] varchar(50),"
								+ "[email] varchar(50) NOT NULL,"
								+ "[photo] BLOB ,"
								+ "[balance] varchar(50),"
								+ "[is_student] varchar(10),"
								+ "[integral] varchar(50),"
								+ "[province_name] varchar(50),"
								+ "[my_teacher_id] varchar(50),"
								+ "[city_name] varchar(50),"
								+ "[kindergarten_name] varchar(50),"
								+ "[teacher_photo] BLOB"
								+ ")",
						"CREATE TABLE IF NOT EXISTS T_RESOURCES("
								+ "[_ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "[RES_ID] VARCHAR(10) NOT NULL UNIQUE,"
								+ "[RES_NAME] VARCHAR(50) NOT NULL,"
								+ "[RES_TYPE] VARCHAR(15) NOT NULL,"
								+ "[RES_ICON_PATH] VARCHAR(50) NOT NULL,"
								+ "[RES_PATH] VARCHAR(50) NOT NULL,"
								+ "[CREATED_DATE] TEXT NOT NULL,"
								+ "[DELETED] CHAR(1) NOT NULL"
								+ ")",
						"CREATE TABLE IF NOT EXISTS T_USAGE_HISTORY("
								+ "[_ID] INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "[F_RES_ID] VARCHAR(10) NOT NULL REFERENCES T_RESOURCES(RES_ID),"
								+ "[USE_TIME] TEXT NOT NULL "
								+ ")",
						"Create TABLE if not exists Share("
								+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "[user_id] varchar(50) NOT NULL,"
								+ "[product_id] varchar(50) NOT NULL,"
								+ "[content] TEXT"
								+ ")",
						"Create TABLE if not exists Friend("
								+ "[_id] INTEGER PRIMARY KEY AUTOINCREMENT,"
								+ "[id] varchar(50) NOT NULL UNIQUE,"
								+ "[screen_name] varchar(50) NOT NULL,"
								+ "[province] varchar(50),"
								+ "[city] varchar(50),"
								+ "[kindergarten] varchar(50)"
								+ ")"
				};
				updateDB(1, createSQLStr);

				break;
			default:
				break;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * 更新数据库
	 */
	private void updateDB(int dbVerion, String[] updateDBSQL) throws Exception {
		// 备份数据文件。
		String backDBFile = null;
		try {
			// The split is on a literal dot and needs exactly one, for example "app.db" at version
			// 0 gives backup name "app0.db"; a name with no dot throws inside this try and is
			// reported as a backup failure.
			String[] temp = Constant.DB_NAME.split("[.]");
			backDBFile = Constant.DB_BACKUP_PATH + temp[0]
					+ database.getVersion() + "." + temp[1];
			// The copy is made before any SQL runs, so a failed backup stops the upgrade with
			// prefix "1_" and leaves the file untouched.
			copy(databaseFile, backDBFile);
		} catch (Exception e1) {
			throw new Exception("1_数据库备份失败。");
		}
		// 执行升级脚本。
		if (updateDBSQL != null) {
			try {
				for (int i = 0; i < updateDBSQL.length; i++) {
					database.execSQL(updateDBSQL[i]);
				}
				// Set only after every statement succeeds, so a partial run keeps the old version
				// and the scripts run again on the next open.
				database.setVersion(dbVerion);
			} catch (Exception e1) {
				// 升级失败时用备份恢复数据文件
				try {
					// Restores the live file from the backup; "3_" means the restore itself
					// failed, "2_" means it was restored.
					copy(new File(backDBFile), databaseFile.getPath());
				} catch (Exception e) {
					throw new Exception("3_数据库执行升级失败，需要手动恢复。");
				}
				throw new Exception("2_数据库执行升级失败。");
			}
		}
	}

	/**
	 * 备份数据文件
	 *
	 * @param olderFile
	 * @param newPath
	 */
	public void copy(File olderFile, String newPath) throws Exception {
		// Streams the file in 8192-byte chunks until read returns -1, overwriting any file at
		// newPath.
		int bytesum = 0;
		int byteread = 0;
		InputStream inStream = new FileInputStream(olderFile);
		FileOutputStream fs = new FileOutputStream(newPath);
		byte[] buffer = new byte[8192];
		while ((byteread = inStream.read(buffer)) != -1) {
			bytesum += byteread; // 字节数
			fs.write(buffer, 0, byteread);
		}
		inStream.close();
		fs.close();
	}

	/**
	 * Service singletons keep their own reference to the old connection; each has its own clear to
	 * drop it.
	 */
	public static void clear() {
		close();
		database = null;
		dbTool = null;
	}
}
