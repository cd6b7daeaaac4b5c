/*
 * Builds POST HttpAgent objects. getHttpAgent creates an agent with the given listener and URL,
 * copies every key and value from the map into a new HashMap, and hands that map to the agent. One
 * shared instance is reached through getInstall.
 */
package com.ixvetec.wawalooo.android.phone.recommend.bean;

import com.ixvetec.wawalooo.android.phone.tool.HttpAgent;
import com.ixvetec.wawalooo.android.phone.tool.HttpListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class RequestAgent {
	private static RequestAgent install = null;
	private static Object obj = new Object();


	private RequestAgent() {

	}

	public static RequestAgent getInstall() {
		if (install == null) {
			synchronized (obj) {
				install = new RequestAgent();
			}
		}
		return install;
	}

	/**
	 * An empty map yields an agent with an empty parameter map, and a null map throws when keySet
	 * is called. Later changes to paras do not reach the agent, because its map is a separate
	 * copy.
	 */
	public HttpAgent getHttpAgent(Map<String, String> paras, String url,
			HttpListener httpListener) {
		HttpAgent httpAgent = new HttpAgent(httpListener, url);
		httpAgent.setMethod("post");
		HashMap<String, String> postParams = new HashMap<String, String>();
		Set<String> keys = paras.keySet();
		Iterator<String> it = keys.iterator();

		while (it.hasNext()) {
			String key = it.next();
			postParams.put(key, paras.get(key));
		}
		httpAgent.setPostParams(postParams);
		return httpAgent;
	}

}
