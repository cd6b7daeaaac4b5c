// Stand-in for the Sina Weibo SDK's Weibo: no sign-in completes here, so there is no access token and every request fails with WeiboException.
package com.sinaweibo;

import android.content.Context;

public class Weibo {

	public static String SERVER = "http://weibo.example/";

	private String accessToken;

	public String getAccessToken() {
		return accessToken;
	}

	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, String token) throws WeiboException {
		throw new WeiboException("未登录新浪微博");
	}
}
