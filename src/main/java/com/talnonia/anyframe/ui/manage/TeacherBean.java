/*
 * Plain data holder for one teacher row in TeacherAdapter: an id, a display name, a portrait path
 * and an isSeled flag that the adapter reads to show a check mark and clears in resetSelTeacher.
 */
package com.talnonia.anyframe.ui.manage;

public class TeacherBean {
	private String teacher_id;
	private String screen_name;
	private String head_portrait_path;
	private boolean isSeled;
	public String getHead_portrait_path() {
		return head_portrait_path;
	}
	public void setHead_portrait_path(String head_portrait_path) {
		this.head_portrait_path = head_portrait_path;
	}
	public String getScreen_name() {
		return screen_name;
	}
	public void setScreen_name(String screen_name) {
		this.screen_name = screen_name;
	}
	public String getTeacher_id() {
		return teacher_id;
	}
	public void setTeacher_id(String teacher_id) {
		this.teacher_id = teacher_id;
	}
	public boolean isSeled() {
		return isSeled;
	}
	public void setSeled(boolean isSeled) {
		this.isSeled = isSeled;
	}
}
