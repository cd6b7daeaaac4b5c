/*
 * Plain holder for one province or city entry: id, name and proId as text, with no checks on any
 * of them.
 */
package com.talnonia.anyframe.ui.manage;

/**
 * 省份/城市 (get_pc)
 */
public class ProvinceCityBean {
	private String id;
	private String proId;
	private String name;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public void setProId(String proId) {
		this.proId = proId;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
}
