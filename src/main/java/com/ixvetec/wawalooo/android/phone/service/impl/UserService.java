/*
 * Stores one user profile in the User table of the inherited database and keeps it in a static
 * cache shared by all instances. getUser loads the cache from the first table row on first use,
 * while queryUser always rereads that row and overwrites the cache, setting it to null when the
 * table is empty. saveUser inserts when the table has no row and otherwise updates by the given
 * user's id, then rereads. clear resets both the cache and the shared instance.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.service.IUserService;

public class UserService extends DBService implements IUserService {

	/**
	 * Shared instance returned by getInstance; the public constructor can still create others, and
	 * they share the static cache below.
	 */
	private static UserService userService = null;
	/**
	 * Cached profile; null until loaded, after clear, or while the table is empty.
	 */
	private static User user = null;
	
	private UserService(){
		
	}
	
	public UserService(Context context, String dbPassword) throws Exception {
		super(context, dbPassword);
	}
	
	public static IUserService getInstance(Context context, String dbPassword) throws Exception{
		if(userService == null){
			userService = new UserService(context, dbPassword);
		}
		return userService;
	}

	/**
	 * The table is read only while the cache is null, so with an empty table every call queries
	 * again.
	 */
	@Override
	public User getUser() {
		if(user == null){
			user = queryUser();
		}
		return user;
	}

	/**
	 * Replaces the cache only; nothing is written to the database.
	 */
	@Override
	public void setUser(User user) {
		UserService.user = user;
	}

	/**
	 * A null user throws at once; other failures are printed and rethrown as a generic exception.
	 * The update path matches on user.getId(), so a user whose id has no stored row changes
	 * nothing even though a row exists.
	 */
	@Override
	public void saveUser(User user) throws Exception {
		if(user == null){
			throw new Exception("待保存的User为空");
		}
		try{
			ContentValues contentValues = user2ContentValues(user);
			// queryUser also replaces the cached user with the stored row, so it is run again
			// after the write to load the saved values into the cache.
			if(queryUser() == null){
				database.insert("User", null, contentValues);
			}else{
				updateUser(user);
			}
			queryUser();
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("保存用户信息失败。");
		}
		
	}

	@Override
	public void updateUser(User user) throws Exception {
		ContentValues contentValues = user2ContentValues(user);
		// The id is concatenated into the where clause; when no row has that _id, nothing changes.
		database.update("User", contentValues, "_id="+user.getId(), null);
	}

	@Override
	public User queryUser() {
		// Takes the first row of an unordered full-table query; with more than one row, which one
		// is returned isn't fixed by the query.
		Cursor cursor = database.query("User", null, null, null, null, null, null);
		if(cursor.moveToNext()){
			user = cursor2User(cursor);
		}else{
			user = null;
		}
		cursor.close();
		return user;
	}
	
	/**
	 * Looks up by weibo_id without touching the cache; returns null when no row matches.
	 */
	@Override
	public User queryUserId(String weiboId) throws Exception {
		Cursor cursor = database.query("User", null, "weibo_id=?", new String[]{ String.valueOf(weiboId) }, null, null, null);
		User users = null;
		if(cursor.moveToNext()){
			users = cursor2User(cursor);
		}
		cursor.close();
		return users;
	}

	/**
	 * Reads columns by position, so the table's column order must match these indexes, 0 for _id
	 * through 14 for integral. A null balance becomes "0" and a null integral 0, while non-numeric
	 * integral text makes Integer.parseInt throw.
	 */
	private User cursor2User(Cursor cursor){
		User user = new User();
		user.setId(cursor.getInt(0));
		user.setWeibo_id(cursor.getString(1));
		user.setImei(cursor.getString(2));
		user.setScreen_name(cursor.getString(3));
		user.setName(cursor.getString(4));
		user.setCity(cursor.getString(5));
		user.setKindergarten(cursor.getString(6));
		user.setOther_kindergarten(cursor.getString(7));
		user.setProvince(cursor.getString(8));
		user.setBirthday(cursor.getString(9));
		user.setEmail(cursor.getString(10));
		user.setPhoto(cursor.getBlob(11));
		String balance = cursor.getString(12);
		if(balance==null){
			user.setBalance("0");
		}else{
			user.setBalance(balance);
		}
		user.setIs_student(cursor.getString(13));
		String integral = cursor.getString(14);
		if(integral==null){
			user.setIntegral(0);
		}else{
			user.setIntegral(Integer.parseInt(integral));
		}
		return user;
	}
	
	/**
	 * Every field except the id is written, so an insert lets the database assign _id and an
	 * update keeps it.
	 */
	private ContentValues user2ContentValues(User user){
		ContentValues contentValues = new ContentValues();
		contentValues.put("weibo_id", user.getWeibo_id());
		contentValues.put("imei", user.getImei());
		contentValues.put("scree_name", user.getScreen_name());
		contentValues.put("name", user.getName());
		contentValues.put("city", user.getCity());
		contentValues.put("kindergarten", user.getKindergarten());
		contentValues.put("other_kindergarten", user.getOther_kindergarten());
		contentValues.put("province", user.getProvince());
		contentValues.put("birthday", user.getBirthday());
		contentValues.put("email", user.getEmail());
		contentValues.put("photo", user.getPhoto());
		contentValues.put("balance", user.getBalance());
		contentValues.put("is_student", user.getIs_student());
		contentValues.put("integral", user.getIntegral());
		return contentValues;
	}
	
	/**
	 * Both are reset together; otherwise a later instance would still return the old profile from
	 * the static cache.
	 */
	public static void clear(){
		user = null;
		userService = null;
	}

}
