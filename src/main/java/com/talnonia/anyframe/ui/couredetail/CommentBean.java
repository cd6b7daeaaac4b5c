/*
 * Plain holder for one review: its index, title, text, time and star level, each with a getter and
 * setter and no checks. The time stays as the text given and is never parsed.
 */
package com.talnonia.anyframe.ui.couredetail;

/**
 * 用户评论 (review)
 */
public class CommentBean {
	private int index;
	private String title;
	private String comment;
	private String time;
	private int star_level;
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getComment() {
		return comment;
	}
	public void setComment(String comment) {
		this.comment = comment;
	}
	public String getTime() {
		return time;
	}
	public void setTime(String time) {
		this.time = time;
	}
	public int getStar_level() {
		return star_level;
	}
	public void setStar_level(int star_level) {
		this.star_level = star_level;
	}
}
