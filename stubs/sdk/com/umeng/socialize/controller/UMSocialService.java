// Stand-in for the umeng social SDK's UMSocialService: only keeps its settings (the SSO handler); no sharing or sign-in service runs here.
package com.umeng.socialize.controller;

public class UMSocialService {

	private Config config = new Config();

	public Config getConfig() {
		return config;
	}

	public static class Config {

		private UMSsoHandler sinaSsoHandler;

		public void setSinaSsoHandler(UMSsoHandler sinaSsoHandler) {
			this.sinaSsoHandler = sinaSsoHandler;
		}

		public UMSsoHandler getSinaSsoHandler() {
			return sinaSsoHandler;
		}
	}
}
