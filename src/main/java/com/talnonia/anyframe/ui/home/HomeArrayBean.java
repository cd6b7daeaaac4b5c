/*
 * Holds one home-screen group: a parent label name and its list of HomeGridBean items, read and
 * written through plain getters and setters.
 */
package com.talnonia.anyframe.ui.home;

import java.util.List;

public class HomeArrayBean {
	private String parent_lable_name;
	private List<HomeGridBean> list;

	public String getParent_lable_name() {
		return parent_lable_name;
	}

	public void setParent_lable_name(String parent_lable_name) {
		this.parent_lable_name = parent_lable_name;
	}

	public List<HomeGridBean> getList() {
		return list;
	}

	public void setList(List<HomeGridBean> list) {
		this.list = list;
	}

}
