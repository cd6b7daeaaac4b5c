/*
 * Holds one day together with the usage records found for it. UsageHistoryActivity fills it
 * through the setters, and HistoryAdapter reads it to render a row.
 */
package com.ixvetec.wawalooo.android.phone.box.adapter;

import com.ixvetec.wawalooo.android.phone.bean.UsageHistory;

import java.util.Date;
import java.util.List;

public class HistoryGroup {
	Date day;
	List<UsageHistory> usageHistoryList;
	
	public Date getDay() {
		return day;
	}
	public void setDay(Date day) {
		this.day = day;
	}
	public List<UsageHistory> getUsageHistoryList() {
		return usageHistoryList;
	}
	public void setUsageHistoryList(List<UsageHistory> usageHistoryList) {
		this.usageHistoryList = usageHistoryList;
	}
	
}
