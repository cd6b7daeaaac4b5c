/*
 * Caches the user's share records, read once from ShareService when the first getInstance builds
 * the singleton. The add overloads write through the service and put a record in the cache only
 * when the insert succeeds, skipping duplicates; findById answers from the cache by ShareBean
 * equality. clear drops the instance, cache and service, so the next getInstance reloads from the
 * database.
 */
package com.ixvetec.wawalooo.android.phone.util;

import android.content.Context;
import android.util.Log;

import com.ixvetec.wawalooo.android.phone.bean.ShareBean;
import com.ixvetec.wawalooo.android.phone.service.impl.ShareService;

import java.util.ArrayList;
import java.util.List;

public class ShareManager {

	private static ShareManager sManager;
	private static ShareService ss;
	private static ArrayList<ShareBean> sbDatas;

	private ShareManager() {
	}

	private ShareManager(Context context, String dbPassword) throws Exception {
		ss = ShareService.getInstall(context);
		sbDatas = ss.findAll();
	}

	public static ShareManager getInstance(Context context) throws Exception {
		if (sManager == null) {
			// The password argument is passed along, but this constructor opens ShareService with
			// the context only.
			sManager = new ShareManager(context, "DB_PASSWORD_PLACEHOLDER");
		}
		return sManager;
	}

	public boolean add(ShareBean sb) {
		boolean isinsert = ss.add(sb);
		Log.i("insert", isinsert + "");
		// A failed insert leaves the cache untouched, so findById stays consistent with what was
		// stored.
		if (isinsert) {
			addToList(sb);
			return true;
		} else {
			return false;
		}
	}

	public boolean findById(String uid, String product_id) {
		if (sbDatas != null) {
			// Matching relies on ShareBean's equals for a bean built from just uid and product_id.
			return sbDatas.contains(new ShareBean(uid, product_id));
		}
		// A null cache is replaced by an empty list, so later adds have a list to append to.
		if (sbDatas == null)
			sbDatas = new ArrayList<ShareBean>();
		return false;
	}

	private void addToList(ShareBean sb) {
		// Guards against listing the same share twice when one is stored again.
		if (!sbDatas.contains(sb))
			sbDatas.add(sb);
	}

	public void removeToList(ShareBean sb) {
		throw new UnsupportedOperationException("不支持！");
	}

	public List<ShareBean> getDatas() {
		// Returns the live cache list, not a copy.
		return sbDatas;
	}

	public boolean add(String uid, String product_id) {
		ShareBean sb = new ShareBean(uid, product_id);
		return add(sb);
	}

	public boolean add(String uid, String product_id, String content) {
		ShareBean sb = new ShareBean(uid, product_id, content);
		return add(sb);
	}
	public static void clear(){
		sManager = null;
		sbDatas = null;
		ss = null;
	}

}
