// Stand-in for the Tencent Weibo SDK's OAuthV2: the app's OAuth data; no authorisation completes here, so it holds no signed-in user (getOpenid is null).
package com.qqweibo.oauthv2;

import java.io.Serializable;

public class OAuthV2 implements Serializable {

	private static final long serialVersionUID = 1L;

	private String redirectUri;
	private String clientId;
	private String clientSecret;
	private String openid;

	public OAuthV2(String redirectUri) {
		this.redirectUri = redirectUri;
	}

	public void setClientId(String clientId) {
		this.clientId = clientId;
	}

	public void setClientSecret(String clientSecret) {
		this.clientSecret = clientSecret;
	}

	/**
	 * The signed-in user's id: null, since no authorisation completes here.
	 */
	public String getOpenid() {
		return openid;
	}
}
