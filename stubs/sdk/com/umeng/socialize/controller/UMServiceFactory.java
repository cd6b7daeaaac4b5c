// Stand-in for the umeng social SDK's UMServiceFactory: gives a plain UMSocialService that holds its settings.
package com.umeng.socialize.controller;

public class UMServiceFactory {

	public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
		return new UMSocialService();
	}
}
