/*
 * Holds one local resource package record, with its paths, type and creation time. Records are
 * ordered newest first by createdDate, so a sorted list puts the latest resources at the top.
 * Records without a date go after all dated ones.
 */
package com.ixvetec.wawalooo.android.phone.bean;

import java.util.Date;

/**
 * 本地资源包（T_RESOURCES）；按时间排序，最近的在前
 */
public class Resources implements Comparable<Resources> {
	private int id;
	private String resId;
	private String name;
	private String type;
	private String iconPath;
	private String path;
	private String play_path;
	private Date createdDate;
	private boolean deleted;

	public void setId(int id) {
		this.id = id;
	}
	public String getResId() {
		return resId;
	}
	public void setResId(String resId) {
		this.resId = resId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public String getPath() {
		return path;
	}
	public void setPath(String path) {
		this.path = path;
	}
	public String getPlay_path() {
		return play_path;
	}
	public void setPlay_path(String play_path) {
		this.play_path = play_path;
	}
	public Date getCreatedDate() {
		return createdDate;
	}
	public void setCreatedDate(Date createdDate) {
		this.createdDate = createdDate;
	}
	public boolean isDeleted() {
		return deleted;
	}
	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}

	@Override
	public int compareTo(Resources another) {
		// Two null dates compare equal, a null date sorts after a dated record, and a dated record
		// sorts before a null one.
		if (createdDate == null || another.createdDate == null) {
			return createdDate == null ? (another.createdDate == null ? 0 : 1) : -1;
		}
		// The arguments are swapped to give descending order. If this was created at 10:00 and
		// another at 09:00, another's date is earlier, the result is negative, and this sorts
		// first.
		return another.createdDate.compareTo(createdDate);
	}
}
