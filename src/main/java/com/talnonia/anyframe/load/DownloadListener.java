/*
 * Callback contract through which a download task reports its lifecycle events and error text to
 * the caller.
 */
package com.talnonia.anyframe.load;

public interface DownloadListener {
	public void noFindFile();
	public void onSuccess();
	public void onFail();
	public void onCancel();
	public void onStart();
	public void onPause();
	public void errorInfo(String str);
}
