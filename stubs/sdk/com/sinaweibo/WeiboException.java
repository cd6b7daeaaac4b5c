// Stand-in for the Sina Weibo SDK's WeiboException: the error every stand-in Weibo request answers with.
package com.sinaweibo;

public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;

	public WeiboException(String msg) {
		super(msg);
	}
}
