/*
 * URL-encodes each name and value as UTF-8 and joins the pairs with '&'.
 */
package com.ixvetec.wawalooo.android.phone.login.qq;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 请求参数拼成查询串 "a=b&c=d"
 */
public class QStrOperate {

	public static String getQueryString(List<NameValuePair> params) {
		StringBuffer sb = new StringBuffer();
		try {
			for (NameValuePair pair : params) {
				// The separator goes only between pairs, so there is never a leading or trailing
				// '&', and an empty list gives "".
				if (sb.length() > 0) {
					sb.append('&');
				}
				// A null value becomes an empty one: name a with a null value gives "a=".
				sb.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(pair.getValue() == null ? "" : pair.getValue(), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return sb.toString();
	}
}
