/*
 * An empty Serializable type whose fixed serialVersionUID keeps serialized forms compatible.
 */
package com.ixvetec.wawalooo.android.phone.login.qq;

import java.io.Serializable;

/**
 * 腾讯微博授权信息（RequestAPI 的请求凭据类型）
 */
public class OAuth implements Serializable {
	private static final long serialVersionUID = 1L;
}
