/*
 * Carries one message entry, entirely as text: an id, screen name, avatar address, a time string
 * and three message texts. Values are only stored and returned, never parsed or checked. Time
 * keeps whatever format its source supplied, and any field left unset is null.
 */
package com.ixvetec.wawalooo.android.phone.interaction.bean;

/**
 * 留言：留言箱中的一个好友（最早和最新两条留言），或留言详情中的一条留言
 */
public class MessageBean {
	private String id;
	private String screen_name;
	private String head_address;
	private String message_part;
	private String message_part2;
	private String time;
	private String message;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getScreen_name() {
		return screen_name;
	}

	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}

	public String getHead_address() {
		return head_address;
	}

	public void setHead_address(String head_address) {
		this.head_address = head_address;
	}

	public String getMessage_part() {
		return message_part;
	}

	public void setMessage_part(String message_part) {
		this.message_part = message_part;
	}

	public String getMessage_part2() {
		return message_part2;
	}

	public void setMessage_part2(String message_part2) {
		this.message_part2 = message_part2;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
