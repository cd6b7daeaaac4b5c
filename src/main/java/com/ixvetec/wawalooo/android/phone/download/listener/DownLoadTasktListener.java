/*
 * Callbacks obtained through DownLoadTasKManager.getCallBackListener(); segment threads call
 * completeDownload with type 0 and downloaderr with DownLoadState messages.
 */
package com.ixvetec.wawalooo.android.phone.download.listener;

import com.ixvetec.wawalooo.android.phone.download.DownLoad;

/**
 * 监听器
 */
public interface DownLoadTasktListener {

	void completeDownload(int type , DownLoad thread);
	
	void downLoading( DownLoad thread,int type);
	
	void downloaderr(String msg , DownLoad thread);
	
	void downloadPause();
	
	void downloadProgressUpdate();
	
	/**
	 * 主要排序
	 */
	void onPriorDownload(DownLoad isloading);
	
}
