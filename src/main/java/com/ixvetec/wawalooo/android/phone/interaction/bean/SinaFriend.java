/*
 * Holds one int id, which stays 0 until setId is called.
 */
package com.ixvetec.wawalooo.android.phone.interaction.bean;

/**
 * 新浪加好友返回的好友 id
 */
public class SinaFriend {
	private int id;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}
}
