/*
 * Stores and queries per-product download records in tb_loadcourse, matching rows by product_id
 * rather than by the integer id. A single shared instance comes from getInstance, and every method
 * works through the static myDb connection that the parent constructor opened. The insert methods
 * create a record, and the update methods write progress, byte counts, path and state as a
 * download proceeds. deleteLoadItem marks a record deleted but keeps the row. The read methods map
 * cursor columns onto LoadCourseBean, and the list methods leave out records marked deleted.
 */
package com.talnonia.anyframe.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talnonia.anyframe.dbbean.LoadCourseBean;

import java.util.ArrayList;
import java.util.List;

public class LoadCourseDB extends DBHelper {
	/**
	 * Created on the first getInstance call; later calls return it and ignore their context
	 * argument.
	 */
	public static LoadCourseDB instance;
	public LoadCourseDB(Context context) {
		super(context);
	}
	
	public static LoadCourseDB getInstance(Context context) {
		if (instance == null) {
			instance = new LoadCourseDB(context);
		}
		return instance;
	}

	/**
	 * Writes progress and byte counts to every row with this product_id. Returns true when at
	 * least one row changed and false when no record matches.
	 */
	public boolean upLoadData(String product_id, int loadProgress,
			int loadedBytes, int total) {
		ContentValues args = new ContentValues();
		args.put("loadProgress", loadProgress);
		args.put("loadedBytes", loadedBytes);
		args.put("fileSize", total);
		return myDb
				.update(DB_TABLE[0], args, "product_id=?", new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * Uses the same matching and result as the byte-count overload, but stores the file path along
	 * with the progress.
	 */
	public boolean upLoadData(String product_id, int loadProgress,
			String path) {
		ContentValues args = new ContentValues();
		args.put("loadProgress", loadProgress);
		args.put("path", path);
		return myDb
				.update(DB_TABLE[0], args, "product_id=?", new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * Sets state, progress and both byte counts in a single update.
	 */
	public boolean upLoadSucc(String product_id,int loadstate,int loadProgress,
			double loadedBytes, double total) {
		ContentValues args = new ContentValues();
		args.put("loadstate", loadstate);
		args.put("loadProgress", loadProgress);
		args.put("loadedBytes", loadedBytes);
		args.put("fileSize", total);
		return myDb
				.update(DB_TABLE[0], args, "product_id=?", new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * Changes only state and progress and leaves byte counts and path as they were.
	 */
	public boolean upLoadData(String product_id,int loadstate,int loadProgress) {
		ContentValues args = new ContentValues();
		args.put("loadstate", loadstate);
		args.put("loadProgress", loadProgress);
		return myDb
				.update(DB_TABLE[0], args, "product_id=?", new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * Like upLoadSucc, but leaves loadProgress untouched.
	 */
	public boolean upLoadState(String product_id, double loadstate,
			double loadedBytes, double total) {
		ContentValues args = new ContentValues();
		args.put("loadstate", loadstate);
		args.put("loadedBytes", loadedBytes);
		args.put("fileSize", total);
		return myDb
				.update(DB_TABLE[0], args, "product_id=?", new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * Runs a distinct query over all columns; the caller owns the returned cursor and must close
	 * it.
	 */
	public Cursor fetchBookData(String product_id) {
		Cursor mCursor = myDb.query(true, DB_TABLE[0],
				null, "product_id=?", new String[] { String.valueOf(product_id) }, null, null, null,
				null);

		return mCursor;
	}
	
	/**
	 * Returns null when no row matches, and reads only the first row when several share the
	 * product_id. The id column is not copied. loadedBytes and fileSize are read with getInt, so
	 * any fraction in the stored doubles is dropped.
	 */
	public LoadCourseBean getOneRecord(String product_id) {
		LoadCourseBean record = null;
		Cursor c = fetchBookData(product_id);
		if (c != null && c.moveToFirst()) {
			record = new LoadCourseBean();
			record.setName(c.getString(c.getColumnIndex("name")));
			record.setPath(c.getString(c.getColumnIndex("path")));
			record.setReason(c.getString(c.getColumnIndex("reason")));
			record.setBalance(c.getDouble(c.getColumnIndex("balance")));
			record.setProduct_id(c.getString(c.getColumnIndex("product_id")));
			record.setAdditional_recharge(c.getString(c.getColumnIndex("additional_recharge")));
			record.setIconUrl(c.getString(c.getColumnIndex("iconUrl")));
			record.setLoadProgress(c.getInt(c.getColumnIndex("loadProgress")));
			record.setLoadedBytes(c.getInt(c.getColumnIndex("loadedBytes")));
			record.setPro_type(c.getString(c.getColumnIndex("pro_type")));
			record.setSize(c.getString(c.getColumnIndex("size")));
			record.setVersion(c.getString(c.getColumnIndex("version")));
			record.setStar_level(c.getInt(c.getColumnIndex("star_level")));
			record.setPublishing(c.getString(c.getColumnIndex("publishing")));
			record.setAge(c.getString(c.getColumnIndex("age")));
			record.setPactage_name(c.getString(c.getColumnIndex("pactage_name")));
			record.setFileName(c.getString(c.getColumnIndex("fileName")));
			record.setLoadState(c.getInt(c.getColumnIndex("loadstate")));
			record.setFileSize(c.getInt(c.getColumnIndex("fileSize")));
			record.setIsDeled(c.getInt(c.getColumnIndex("isDeled")));
			record.setLable(c.getString(c.getColumnIndex("lable")));
			

		}
		// Closed here because this cursor came from fetchBookData and is never handed out.
		c.close();
		return record;
	}
	
	 
	/**
	 * Removes the rows outright, unlike deleteLoadItem, which keeps them.
	 */
	public boolean deleteData(String product_id) {
		return myDb.delete(
				DB_TABLE[0], "product_id=?",
				new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * 删除已下载的项，不删除数据库记录，只清空，并更新状态值
	 */
	public boolean deleteLoadItem(String product_id) {
		// isDeled 1 hides the row from getAllLoadJokeData and searchAllLoadJokeData, while
		// loadstate and both byte counts are reset to 0.
		ContentValues args = new ContentValues();
		args.put("isDeled", 1);
		args.put("loadstate", 0);
		args.put("loadedBytes", 0);
		args.put("fileSize", 0);
		return myDb
				.update(DB_TABLE[0], args, "product_id=?", new String[] { String.valueOf(product_id) }) > 0;
	}
	
	/**
	 * Replaces any existing record for the product by deleting the old row and inserting a fresh
	 * one with loadstate 1, so the old progress, byte counts and isDeled flag are not carried
	 * over. Returns the new row id, or -1 if the insert fails.
	 */
	public long insertData(String product_id,
			 String additional_recharge,
			double balance, String fileName,String path,String reason,String iconUrl,String name,String pro_type,String lable) {
		
		LoadCourseBean record = getOneRecord(product_id);
		if(record != null){//如果存在相同的记录，删除
			deleteData(product_id);
		}
		ContentValues args = new ContentValues();
		args.put("product_id", product_id);
		args.put("additional_recharge", additional_recharge);
		args.put("balance", balance);
		args.put("fileName", fileName);
		args.put("path", path);
		args.put("reason", reason);
		args.put("iconUrl", iconUrl);
		args.put("name", name);
		args.put("pro_type", pro_type);
		args.put("loadstate", 1);
		args.put("lable", lable);

		return myDb.insert(DB_TABLE[0], "id", args);
	}
	
	/**
	 * Inserts only when no record for product_id exists and returns -1 otherwise, leaving the
	 * existing row unchanged. size is stored as an int in the text size column, and loadstate is
	 * not set here.
	 */
	public long insertData(String name, int size, String version,
			double balance, String age, String pro_type, String product_id,
			String publishing, String iconUrl,String pactage_name,String lable) {
		
		LoadCourseBean record = getOneRecord(product_id);
		if(record == null){
			ContentValues args = new ContentValues();
			args.put("name", name);
			args.put("size", size);
			args.put("version", version);
			args.put("balance", balance);
			args.put("age", age);
			args.put("pro_type", pro_type);
			args.put("product_id", product_id);
			args.put("publishing", publishing);
			args.put("iconUrl", iconUrl);
			args.put("pactage_name", pactage_name);
			args.put("lable", lable);
			return myDb.insert(DB_TABLE[0], "id", args);
		}
		return -1;
	}
	
	/**
	 * Reads every row and builds a bean for each one whose isDeled is not 1, in the order the
	 * query returns them.
	 */
	public List<LoadCourseBean> getAllLoadJokeData(){
		List<LoadCourseBean> records = new ArrayList<LoadCourseBean>();
		LoadCourseBean record;
		Cursor cursor = myDb.query(true,DB_TABLE[0], null, null, null, null, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			int isDeled = cursor.getInt(cursor.getColumnIndex("isDeled"));
			if(isDeled == 1){
				continue;
			}
			record = new LoadCourseBean();
			record.setName(cursor.getString(cursor.getColumnIndex("name")));
			record.setPath(cursor.getString(cursor.getColumnIndex("path")));
			record.setReason(cursor.getString(cursor.getColumnIndex("reason")));
			record.setBalance(cursor.getDouble(cursor.getColumnIndex("balance")));
			record.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
			record.setAdditional_recharge(cursor.getString(cursor.getColumnIndex("additional_recharge")));
			record.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
			record.setLoadProgress(cursor.getInt(cursor.getColumnIndex("loadProgress")));
			record.setLoadedBytes(cursor.getInt(cursor.getColumnIndex("loadedBytes")));
			record.setPro_type(cursor.getString(cursor.getColumnIndex("pro_type")));
			record.setSize(cursor.getString(cursor.getColumnIndex("size")));
			record.setVersion(cursor.getString(cursor.getColumnIndex("version")));
			record.setStar_level(cursor.getInt(cursor.getColumnIndex("star_level")));
			record.setPublishing(cursor.getString(cursor.getColumnIndex("publishing")));
			record.setAge(cursor.getString(cursor.getColumnIndex("age")));
			record.setPactage_name(cursor.getString(cursor.getColumnIndex("pactage_name")));
			record.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
			record.setLoadState(cursor.getInt(cursor.getColumnIndex("loadstate")));
			record.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
			// Only rows not marked deleted reach this point, so the flag is set to 0 instead of
			// being read.
			record.setIsDeled(0);
			record.setLable(cursor.getString(cursor.getColumnIndex("lable")));
			records.add(record);
		}
		cursor.close();
		
		return records;
	}

	/**
	 * Does a case-sensitive substring match on name over rows not marked deleted; e.g. "ab"
	 * matches "cabin", and an empty string matches every name.
	 */
	public List<LoadCourseBean> searchAllLoadJokeData(String name){
		List<LoadCourseBean> records = new ArrayList<LoadCourseBean>();
		LoadCourseBean record;
		Cursor cursor = myDb.query(true,DB_TABLE[0], null, null, null, null, null, null, null);
		while (cursor != null && cursor.moveToNext()) {
			// A bean is created for every row, but it is added to the list only when the row
			// passes the filter below.
			record = new LoadCourseBean();
			String selectname = cursor.getString(cursor.getColumnIndex("name"));
			int isDeled = cursor.getInt(cursor.getColumnIndex("isDeled"));
			int nInd = selectname.indexOf(name);
			if (isDeled != 1 && nInd >= 0) {
				record.setName(cursor.getString(cursor.getColumnIndex("name")));
				record.setPath(cursor.getString(cursor.getColumnIndex("path")));
				record.setReason(cursor.getString(cursor.getColumnIndex("reason")));
				record.setBalance(cursor.getDouble(cursor.getColumnIndex("balance")));
				record.setProduct_id(cursor.getString(cursor.getColumnIndex("product_id")));
				record.setAdditional_recharge(cursor.getString(cursor.getColumnIndex("additional_recharge")));
				record.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
				record.setLoadProgress(cursor.getInt(cursor.getColumnIndex("loadProgress")));
				record.setLoadedBytes(cursor.getInt(cursor.getColumnIndex("loadedBytes")));
				record.setPro_type(cursor.getString(cursor.getColumnIndex("pro_type")));
				record.setSize(cursor.getString(cursor.getColumnIndex("size")));
				record.setVersion(cursor.getString(cursor.getColumnIndex("version")));
				record.setStar_level(cursor.getInt(cursor.getColumnIndex("star_level")));
				record.setPublishing(cursor.getString(cursor.getColumnIndex("publishing")));
				record.setAge(cursor.getString(cursor.getColumnIndex("age")));
				record.setPactage_name(cursor.getString(cursor.getColumnIndex("pactage_name")));
				record.setFileName(cursor.getString(cursor.getColumnIndex("fileName")));
				record.setLoadState(cursor.getInt(cursor.getColumnIndex("loadstate")));
				record.setFileSize(cursor.getInt(cursor.getColumnIndex("fileSize")));
				record.setIsDeled(0);
				record.setLable(cursor.getString(cursor.getColumnIndex("lable")));
				records.add(record);
			}
		}
		cursor.close();
		return records;
	}
}
