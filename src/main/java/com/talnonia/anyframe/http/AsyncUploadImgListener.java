/*
 * Callbacks for MyAsyncHttpClient.uploadFile: response text, failure text, percent progress, or no
 * file.
 */
package com.talnonia.anyframe.http;

public interface AsyncUploadImgListener {
	public void uploadSucc(final String result);
	public void uploadFailure(final String result);
	public void setProgress(final int p);
	public void noFindFile();
	
}
