/*
 * Carries one share record. Two records are equal when their user and product ids match, whatever
 * their content, so duplicates collapse in sets and map keys.
 */
package com.ixvetec.wawalooo.android.phone.bean;

/**
 * 分享记录（Share 表）；按用户与产品比较
 */
public class ShareBean {
	private String user_id;
	private String product_id;
	private String content;

	public ShareBean() {
	}

	public ShareBean(String user_id, String product_id) {
		this.user_id = user_id;
		this.product_id = product_id;
	}

	public ShareBean(String user_id, String product_id, String content) {
		this(user_id, product_id);
		this.content = content;
	}

	public String getUser_id() {
		return user_id;
	}
	public void setUser_id(String user_id) {
		this.user_id = user_id;
	}
	public String getProduct_id() {
		return product_id;
	}
	public void setProduct_id(String product_id) {
		this.product_id = product_id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof ShareBean)) {
			return false;
		}
		ShareBean other = (ShareBean) o;
		// String.valueOf turns a null id into "null". Two null ids are therefore equal, and a null
		// id also matches the literal text "null".
		return String.valueOf(user_id).equals(String.valueOf(other.user_id))
				&& String.valueOf(product_id).equals(String.valueOf(other.product_id));
	}

	@Override
	public int hashCode() {
		// Built from the same two ids as equals, so equal records hash alike. The '#' keeps "1"
		// plus "23" apart from "12" plus "3".
		return (user_id + "#" + product_id).hashCode();
	}
}
