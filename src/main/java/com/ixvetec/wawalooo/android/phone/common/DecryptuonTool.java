/*
 * Encrypts a string with DesUtils under a fixed key and returns the result upper-cased.
 */
package com.ixvetec.wawalooo.android.phone.common;

import com.talnonia.anyframe.util.DesUtils;

/**
 * 充值订单信息加密：与课程端充值接口（recharge_amount）相同的DES加密，大写十六进制
 */
public class DecryptuonTool {

	public static String stringEncryption(String source) {
		return new DesUtils("s").encrypt(source).toUpperCase();
	}
}
