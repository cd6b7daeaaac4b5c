/*
 * Handles per-user app state around a login. clear resets the static state of the managers and
 * services. initPath points the shared Constant paths at one user's directory. initDataBase saves
 * the user on a background thread, and saveRecord writes the user id to a record file. initPath
 * and saveRecord both build on Constant.BASE_PATH, so the paths they produce depend on it already
 * being set.
 */
package com.ixvetec.wawalooo.android.phone.common;

import android.content.Context;

import com.ixvetec.wawalooo.android.phone.bean.User;
import com.ixvetec.wawalooo.android.phone.service.IUserService;
import com.ixvetec.wawalooo.android.phone.service.impl.DBTool;
import com.ixvetec.wawalooo.android.phone.service.impl.FriendRecord;
import com.ixvetec.wawalooo.android.phone.service.impl.ResourcesService;
import com.ixvetec.wawalooo.android.phone.service.impl.ShareService;
import com.ixvetec.wawalooo.android.phone.service.impl.UsageHistoryService;
import com.ixvetec.wawalooo.android.phone.service.impl.UserService;
import com.ixvetec.wawalooo.android.phone.util.Constant;
import com.ixvetec.wawalooo.android.phone.util.FriendManager;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;
import com.ixvetec.wawalooo.android.phone.util.ShareManager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class AppResourceHelper {

	/**
	 * Calls each static clear in turn with no exception handling, so an exception from any one of
	 * them skips all the clears after it.
	 */
	public void clear() {
		ShareManager.clear();
		FriendManager.clear();
		ResourcesManager.ResourcesManagerClear();
		ResourcesService.clear();
		ShareService.clear();
		UserService.clear();
		FriendRecord.clear();
		DBTool.clear();
		UsageHistoryService.clear();
		PlayerManager.clear();
	}

	/**
	 * Returns at once because the work runs on a new thread, so the user may not be saved or set
	 * yet when this method returns.
	 */
	public void initDataBase(final Context context, final User user) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IUserService iuService = null;
				try {
					iuService = UserService.getInstance(context.getApplicationContext(), "test123");
				} catch (Exception e1) {
					// A failure here ends the thread with a RuntimeException that drops the
					// original cause, so saveUser and setUser never run.
					throw new RuntimeException("UserService  Exception");
				}
				try {
					iuService.saveUser(user);
				} catch (Exception e) {
					throw new RuntimeException("saveUser  Exception");
				}
				// Reached only after saveUser succeeded, so the service's current user is always
				// one that was saved.
				iuService.setUser(user);
				try {
					// 使用次数统计表
					UsageHistoryService.getInstance(context.getApplicationContext(), "test123");
				} catch (Exception e) {
					// Unlike the two steps above, a failure to open the usage table is only
					// printed and the thread ends normally.
					e.printStackTrace();
				}
			}
		}).start();
	}

	public void initPath(String uid) {
		Constant.USER_ID=uid;
		// Plain concatenation adds no separator, so BASE_PATH must end with one: "base/" with uid
		// "42" gives "base/42/versionapk/", "base/42/db/" and "base/42/db/backup/".
		Constant.VERSION_PATH = Constant.BASE_PATH + Constant.USER_ID + "/versionapk/";
		Constant.DB_PATH = Constant.BASE_PATH + Constant.USER_ID + "/db/";
		Constant.DB_BACKUP_PATH = Constant.DB_PATH + "backup/";
		// The PlayerManager instance is looked up by the same uid, and its own paths are set to
		// match.
		PlayerManager pm=PlayerManager.getInstall(uid);
		pm.initPath(uid);
	}
	
	public void saveRecord(String uid) {
		FileOutputStream fos;
		try {
			// ——使有可以有保存外部普通文件的地方
			File file = new File(Constant.BASE_PATH);
			// mkdirs also creates any missing parent directories, and its result is not checked.
			if (!file.exists())
				file.mkdirs();
			// 记录当前登录的用户
			File rFile = new File(Constant.BASE_PATH + "RECORD.TEMP");
			if (!rFile.exists())
				rFile.createNewFile();
			// FileOutputStream truncates an existing file, so the record holds only the most
			// recent uid, written as bytes in the platform default charset.
			fos = new FileOutputStream(rFile);
			fos.write(uid.getBytes());
			fos.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

}
