package com.ixvetec.wawalooo.android.phone.tool;

import com.ixvetec.wawalooo.android.phone.common.FragmentBean;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 上传头像（multipart，字段 file 加用户参数）；结果交给 HttpListener
 */
public class UpdatePicture {
	private static final String BOUNDARY = "----wawalooo-upload";

	public void PostImgOther(HttpListener listener, String url, String fileName, FragmentBean fBean) {
		try {
			FileInputStream fis = new FileInputStream(new File(fileName));
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len;
			while ((len = fis.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			fis.close();
			PostImg(listener, url, out.toByteArray(), fBean);
		} catch (Exception e) {
			listener.onHttpError(0, "上传头像失败！");
		}
	}

	public void PostImg(HttpListener listener, String url, byte[] datas, FragmentBean fBean) {
		HttpURLConnection conn = null;
		try {
			listener.onHttpStart(0);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setConnectTimeout(7000);
			conn.setReadTimeout(7000);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
			DataOutputStream out = new DataOutputStream(conn.getOutputStream());
			writeField(out, "user_id", fBean.getUid());
			writeField(out, "imei", fBean.getImei());
			writeField(out, "account_type", fBean.getAccountType());
			writeField(out, "terminal_type", Constant.TERMINAL_TYPE_VALUE);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"head.png\"\r\n"
					+ "Content-Type: image/png\r\n\r\n").getBytes("UTF-8"));
			out.write(datas);
			out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
			out.close();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				listener.onHttpError(0, "服务器响应错误!(Code=" + conn.getResponseCode() + ")");
				return;
			}
			InputStream is = conn.getInputStream();
			listener.parser(is, 0);
			is.close();
			listener.onHttpComplete(0);
		} catch (Exception e) {
			listener.onHttpError(0, "上传头像失败！");
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void writeField(DataOutputStream out, String name, String value) throws Exception {
		out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n"
				+ (value == null ? "" : value) + "\r\n").getBytes("UTF-8"));
	}
}
