/*
 * Records one use of a resource: which Resources entry was used and when, plus an id that can be
 * set but is not read back here.
 */
package com.ixvetec.wawalooo.android.phone.bean;

import java.util.Date;

/**
 * 资源使用记录（T_USAGE_HISTORY）
 */
public class UsageHistory {
	private int id;
	private Resources resources;
	private Date useTime;

	public void setId(int id) {
		this.id = id;
	}
	public Resources getResources() {
		return resources;
	}
	public void setResources(Resources resources) {
		this.resources = resources;
	}
	public Date getUseTime() {
		return useTime;
	}
	public void setUseTime(Date useTime) {
		this.useTime = useTime;
	}
}
