package com.ixvetec.wawalooo.android.phone.tool;

import java.text.DecimalFormat;

/**
 * 字符串处理：服务器相对路径、文件大小、下载进度、星级
 */
public class StringUtil {

	/**
	 * 服务器返回的相对路径，去掉开头的"/"，以便接在主机地址后面
	 */
	public static String getAppPath(String path) {
		if (path == null || "null".equals(path)) {
			return "";
		}
		path = removeSpace(path);
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		return path;
	}

	/**
	 * 字节数转为可读的大小，如 "1.5M"；空值原样返回
	 */
	public static String getDataSize(String size) {
		long bytes;
		try {
			bytes = Long.parseLong(size.trim());
		} catch (Exception e) {
			return size;
		}
		DecimalFormat format = new DecimalFormat("0.#");
		if (bytes >= 1024 * 1024) {
			return format.format(bytes / 1024.0 / 1024.0) + "M";
		}
		if (bytes >= 1024) {
			return format.format(bytes / 1024.0) + "K";
		}
		return bytes + "B";
	}

	/**
	 * 下载进度，如 "45%"
	 */
	public static String getProgress(int current, int total) {
		if (total <= 0) {
			return "0%";
		}
		return Math.min(100, (int) (current * 100L / total)) + "%";
	}

	/**
	 * 星级分数，如 "4.5分"
	 */
	public static String getStar_level(String star) {
		if (star == null || "".equals(star.trim()) || "null".equals(star)) {
			star = "0";
		}
		return star.trim() + "分";
	}

	public static String removeSpace(String source) {
		if (source == null) {
			return "";
		}
		return source.replaceAll("\\s", "");
	}
}
