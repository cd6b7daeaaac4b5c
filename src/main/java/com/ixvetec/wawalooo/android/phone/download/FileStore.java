/*
 * Plain holder for one download's progress: totals, start and end positions, a completion count,
 * the AppRecommend being fetched, an icon path, a record file and a progress string. Callers share
 * it through getters and setters; it does no I/O, validation or synchronization, so values are
 * stored exactly as given.
 */
package com.ixvetec.wawalooo.android.phone.download;

import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;

import java.io.File;

public class FileStore {
	private String url;
	/**
	 * Counts and positions are int, so each tops out at Integer.MAX_VALUE.
	 */
	private int total;
	private int currentTotal;
	private int startPosition;
	private int endPosition;
	private int completeNum;
	private AppRecommend appRecommend;
	private String iconPath;
	private File recodeFile;
	private String tempProgress;
	/**
	 * Starts false and changes only through setDealResult.
	 */
	private boolean isDealResult = false;
	private Object obj = new Object();
	
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	

	public int getCurrentTotal() {
		return currentTotal;
	}
	public void setCurrentTotal(int currentTotal) {
		this.currentTotal = currentTotal;
	}
	public int getStartPosition() {
		return startPosition;
	}
	public void setStartPosition(int startPosition) {
		this.startPosition = startPosition;
	}
	public int getEndPosition() {
		return endPosition;
	}
	public void setEndPosition(int endPosition) {
		this.endPosition = endPosition;
	}
	public int getCompleteNum() {
		return completeNum;
	}
	public void setCompleteNum(int completeNum) {
		this.completeNum = completeNum;
	}
	public void setAppRecommend(AppRecommend appRecommend) {
		this.appRecommend = appRecommend;
	}
	public AppRecommend getAppRecommend() {
		return appRecommend;
	}
	
	
	public String getIconPath() {
		return iconPath;
	}
	public void setIconPath(String iconPath) {
		this.iconPath = iconPath;
	}
	public boolean isDealResult() {
		return isDealResult;
	}
	public void setDealResult(boolean isDealResult) {
		this.isDealResult = isDealResult;
	}
	public File getRecodeFile() {
		return recodeFile;
	}
	public void setRecodeFile(File recodeFile) {
		this.recodeFile = recodeFile;
	}
	public String getTempProgress() {
		return tempProgress;
	}
	public void setTempProgress(String tempProgress) {
		this.tempProgress = tempProgress;
	}
	
	
}
