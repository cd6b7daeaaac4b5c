package com.ixvetec.wawalooo.android.phone.util;

import com.ixvetec.wawalooo.android.phone.service.impl.FriendRecord;

/**
 * 好友记录管理；切换用户时清除
 */
public class FriendManager {

	public static void clear() {
		FriendRecord.clear();
	}
}
