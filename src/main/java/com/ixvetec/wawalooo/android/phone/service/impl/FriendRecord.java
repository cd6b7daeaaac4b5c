/*
 * Stores friend relationships in the Friend table through one lazily created instance on the
 * shared connection. add looks the id up with findById and either inserts or updates, and
 * getFriendContentValues builds the row. Reads map only id and screen_name back into Relationship
 * objects.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvetec.wawalooo.android.phone.interaction.bean.Relationship;
import com.ixvetec.wawalooo.android.phone.service.IFriendService;

import java.util.ArrayList;

public class FriendRecord extends DBService implements IFriendService {

	private FriendRecord() {
	}

	private static FriendRecord install = null;

	private FriendRecord(Context context, String password) throws Exception {
		super(context, password);
	}

	public static FriendRecord getInstall(Context context) throws Exception {
		if (install == null) {
			// Built on the first call only; later calls ignore the context they are given.
			install = new FriendRecord(context, "DB_PASSWORD_PLACEHOLDER");
		}
		return install;
	}

	/**
	 * Throws IllegalArgumentException when id or nickname is null; province and city are copied as
	 * given and kindergarten is never written.
	 */
	private ContentValues getFriendContentValues(Relationship rs) {
		if (rs.getId() == null || rs.getmNickname() == null) {
			throw new IllegalArgumentException();
		}
		ContentValues contentValues = new ContentValues();
		contentValues.put("id", rs.getId());
		contentValues.put("province", rs.getProvince());
		contentValues.put("city", rs.getCity());
		contentValues.put("screen_name", rs.getmNickname());
		return contentValues;
	}

	@Override
	public boolean add(Relationship rs) {
		try {
			if (findById(rs.getId()) == null) {
				database.insert("Friend", null, getFriendContentValues(rs));
			} else {
				update(rs);
			}
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
			update(rs);
		} catch (Exception e) {
			throw e;
		}
		return true;
	}

	@Override
	public boolean delete(Relationship rs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public Relationship findByObject(Relationship rs) {
		return findById(rs.getId());
	}

	@Override
	public void update(Relationship rs) {
		ContentValues contentValues = getFriendContentValues(rs);
		// Matches on the id column, not the _id key.
		database.update("Friend", contentValues, "id=?",
				new String[] { rs.getId() });
	}

	@Override
	public ArrayList<Relationship> findAll() {
		Cursor cursor;
		cursor = database.query("Friend", null, null, null, null, null, null);
		ArrayList<Relationship> lists = new ArrayList<Relationship>();
		while (cursor.moveToNext()) {
			Relationship rs = new Relationship();
			// Indexes follow table order with all columns selected: 0 _id, 1 id, 2 screen_name.
			rs.setId(cursor.getString(1));
			rs.setmNickname(cursor.getString(2));
			lists.add(rs);
		}
		cursor.close();
		return lists;
	}

	@Override
	public Relationship findById(String uid) {
		Cursor cursor = null;
		Relationship rs = null;
		try {
			if (uid == null) {
				throw new IllegalArgumentException();
			}
			cursor = database.query("Friend", new String[] { "id",
					"screen_name" }, "id=?", new String[] { uid }, null, null,
					null);
			// id is UNIQUE, so at most one row matches.
			if (cursor.moveToNext()) {
				rs = new Relationship();
				rs.setId(cursor.getString(0));
				rs.setmNickname(cursor.getString(1));
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return rs;
	}

	@Override
	public Relationship findById(Relationship rs) {
		return findById(rs.getId());
	}

	/**
	 * Drops the instance so the next getInstall builds one against the current connection.
	 */
	public static void clear() {
		install = null;
	}
}
