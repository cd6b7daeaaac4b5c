package com.ixvetec.wawalooo.android.phone.tool;

import android.content.Context;
import android.os.Environment;
import android.widget.Toast;

/**
 * 提示信息、格式校验、SD卡路径
 */
public class Tool {

	public static void showMessage(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	/**
	 * 手机号（11位，1开头）或固定电话（区号-号码）
	 */
	public static boolean isPhone(String phone) {
		return phone != null && phone.matches("1\\d{10}|0\\d{2,3}-?\\d{7,8}");
	}

	public static boolean isEmail(String email) {
		return email != null && email.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+");
	}

	/**
	 * SD卡的路径，没有挂载时为null
	 */
	public static String getSDCard(Context context) {
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return Environment.getExternalStorageDirectory().getAbsolutePath();
		}
		return null;
	}
}
