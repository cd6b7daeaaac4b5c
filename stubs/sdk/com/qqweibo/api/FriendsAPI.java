// Stand-in for the Tencent Weibo SDK's FriendsAPI: with no completed authorisation, following an account fails with an exception.
package com.qqweibo.api;

import com.qqweibo.oauthv2.OAuthV2;

public class FriendsAPI {

	private String oauthVersion;

	public FriendsAPI(String oauthVersion) {
		this.oauthVersion = oauthVersion;
	}

	public String add(OAuthV2 oAuth, String format, String name, String fopenids) throws Exception {
		// Throws whatever oAuth holds; the SDK's add sends the follow request and returns the
		// reply.
		throw new Exception("未授权腾讯微博");
	}

	public void shutdownConnection() {
	}
}
