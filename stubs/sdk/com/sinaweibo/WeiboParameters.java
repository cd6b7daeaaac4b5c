// Stand-in for the Sina Weibo SDK's WeiboParameters: the request parameters, kept in order.
package com.sinaweibo;

import java.util.LinkedHashMap;

public class WeiboParameters {

	private LinkedHashMap<String, String> params = new LinkedHashMap<String, String>();

	public void add(String key, String value) {
		params.put(key, value);
	}
}
