// Stand-in for the Sina Weibo SDK's Weibo: no Sina service here; no sign-in completes (requests fail with WeiboException) unless a test's own Weibo.signIn call has signed a user in.
package com.sinaweibo;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Weibo {

	public static String SERVER = "http://weibo.example/";

	private static String signedInId;
	private static String signedInName;

	/**
	 * For tests only: the user that a completed sign-in would give (null signs out).
	 */
	public static void signIn(String id, String screenName) {
		signedInId = id;
		signedInName = screenName;
	}

	public String getAccessToken() {
		return signedInId == null ? null : "token-" + signedInId;
	}

	/**
	 * Answers the signed-in user (id, screen_name, name) as the Weibo API does.
	 */
	public String request(Context context, String url, WeiboParameters params,
			String httpMethod, String token) throws WeiboException {
		// url, params and httpMethod are ignored: a matching token always gets the signed-in user,
		// where the SDK's request sends the call to url.
		if (token == null || !token.equals(getAccessToken())) {
			throw new WeiboException("未登录新浪微博");
		}
		try {
			JSONObject user = new JSONObject();
			user.put("id", signedInId);
			user.put("screen_name", signedInName);
			user.put("name", signedInName);
			return user.toString();
		} catch (JSONException e) {
			throw new WeiboException(e.getMessage());
		}
	}
}
