package com.ixvetec.wawalooo.android.phone.recommend.bean;

/**
 * 下载验证请求的参数
 */
public class RequestBean {
	private String id;
	private String friend_id;
	private String uid;
	private String imei;
	private String account_type;

	public void setId(String id) {
		this.id = id;
	}

	public void setFriend_id(String friend_id) {
		this.friend_id = friend_id;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public void setAccount_type(String account_type) {
		this.account_type = account_type;
	}
}
