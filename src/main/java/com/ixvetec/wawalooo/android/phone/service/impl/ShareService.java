/*
 * Records which user shared which product in the Share table, through one lazily created instance
 * on the shared connection. add inserts only when findById(user, product) finds no row with that
 * pair, so this check keeps pairs unique because the table does not. Update, delete and lookup by
 * user alone throw UnsupportedOperationException.
 */
package com.ixvetec.wawalooo.android.phone.service.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.ixvetec.wawalooo.android.phone.bean.ShareBean;
import com.ixvetec.wawalooo.android.phone.service.IShareService;

import java.util.ArrayList;
import java.util.List;

public class ShareService extends DBService implements IShareService {

	private ShareService() {
	}

	private static ShareService install = null;

	private ShareService(Context context, String password) throws Exception {
		super(context, password);
	}

	public static ShareService getInstall(Context context) throws Exception {
		if (install == null) {
			// Built on the first call only; later contexts are ignored.
			install = new ShareService(context, "DB_PASSWORD_PLACEHOLDER");
		}
		return install;
	}

	@Override
	public boolean add(ShareBean bean) {
		try {
			// A null user or product id makes findById throw IllegalArgumentException, caught
			// below as false; an existing pair also returns false.
			if (!findById(bean.getUser_id(), bean.getProduct_id())) {
				database.insert("Share", null, getShareContentValues(bean));
			} else {
				return false;
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	@Override
	public List<ShareBean> findById(String uid) {
		throw new UnsupportedOperationException("暂不支持只通过Id查询的操作！");
	}

	@Override
	public boolean findById(String user_id, String product_id) {
		Cursor cusor = null;
		// Either id being null is enough to reject the lookup before any query runs.
		boolean flag = (user_id == null) | (product_id == null);
		try {
			if (flag) {
				throw new IllegalArgumentException();
			}
			cusor = database.query("Share",
					new String[] { "user_id", "product_id" },
					"user_id=? and product_id=?", new String[] { user_id,
							product_id }, null, null, null);
			// True if at least one row has both ids.
			return cusor.moveToNext();
		} finally {
			if (cusor != null) {
				cusor.close();
			}
		}
	}

	@Override
	public ArrayList<ShareBean> findAll() {
		Cursor cursor = database.query("Share", null, null, null, null, null,
				null);
		ArrayList<ShareBean> datas = new ArrayList<ShareBean>();
		while (cursor.moveToNext()) {
			ShareBean sb = new ShareBean();
			// Indexes skip _id at 0 and follow table order: user_id, product_id, content.
			sb.setUser_id(cursor.getString(1));
			sb.setProduct_id(cursor.getString(2));
			sb.setContent(cursor.getString(3));
			datas.add(sb);
		}
		cursor.close();
		return datas;
	}

	@Override
	public boolean update(ShareBean sb) {
		throw new UnsupportedOperationException("暂不支持更新操作！");
	}

	@Override
	public boolean delete(ShareBean sb) {
		throw new UnsupportedOperationException("暂不支持删除操作！");
	}

	private ContentValues getShareContentValues(ShareBean bean) {
		// content may be null, since only the two ids are required.
		if (bean == null || bean.getProduct_id() == null
				|| bean.getUser_id() == null) {
			throw new IllegalArgumentException();
		}
		ContentValues contentVaules = new ContentValues();
		contentVaules.put("user_id", bean.getUser_id());
		contentVaules.put("product_id", bean.getProduct_id());
		contentVaules.put("content", bean.getContent());
		return contentVaules;
	}

	@Override
	public boolean add(String user_id, String product_id) {
		ShareBean sb = new ShareBean(user_id, product_id);
		// Same rules as add(ShareBean): false for a duplicate pair or a null id.
		return add(sb);
	}

	@Override
	public boolean add(String user_id, String product_id, String content) {
		ShareBean sb = new ShareBean(user_id, product_id, content);
		return add(sb);
	}

	public static void clear() {
		install = null;
	}
}
