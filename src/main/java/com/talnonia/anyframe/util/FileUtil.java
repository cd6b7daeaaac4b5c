/*
 * Deletes a path and, when it is a folder, everything beneath it, children before their parent.
 */
package com.talnonia.anyframe.util;

import java.io.File;

public class FileUtil {

	/**
	 * 删除目录及其下的所有文件
	 * 
	 * @return 目录已不存在时为true
	 */
	public static boolean deleteDirectory(String path) {
		return delete(new File(path));
	}

	private static boolean delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				delete(files[i]);
			}
		}
		// listFiles is null for plain or missing files. The result is also true when the path
		// never existed.
		return file.delete() || !file.exists();
	}
}
