/*
 * Callbacks that MyAsyncHttpClient.httpPost runs on its handler's thread with the response body or
 * an error message.
 */
package com.talnonia.anyframe.http;

/**
 * 访问HttpClient回调接口
 */

public interface AsyncHttpClientListener {
	public void onSuccess(String result);
	public void onToastInfo(String msg);
	public void onFailure(String result);
}
