/*
 * Holds one text value that AutoTxtAdapter shows as a row.
 */
package com.talnonia.anyframe.ui.searchrel;

public class AutoTxtBean {
	private String autoTxt;// 文字

	public String getAutoTxt() {
		return autoTxt;
	}

	public void setAutoTxt(String autoTxt) {
		this.autoTxt = autoTxt;
	}
}
