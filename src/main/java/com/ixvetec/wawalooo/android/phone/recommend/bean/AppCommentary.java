package com.ixvetec.wawalooo.android.phone.recommend.bean;

/**
 * 应用的一条评论
 */
public class AppCommentary {
	private String author;
	private String contents;
	private String date;
	private String star_level;
	private boolean is_friend;

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}

	public String getContents() {
		return contents;
	}

	public void setContents(String contents) {
		this.contents = contents;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getStar_level() {
		return star_level;
	}

	public void setStar_level(String star_level) {
		this.star_level = star_level;
	}

	public void setIs_friend(boolean is_friend) {
		this.is_friend = is_friend;
	}
}
