/*
 * Stores short strings as one file per key under one shared cache folder, so every ACache returned
 * by get sees the same values. A write replaces the whole file, and a read returns whatever was
 * written last.
 */
package com.talnonia.anyframe.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 简单的文件缓存：每个key一个文件，放在应用缓存目录的ACache下，值以UTF-8文本保存。
 */
public class ACache {

	private File cacheDir;

	private ACache(File cacheDir) {
		this.cacheDir = cacheDir;
	}

	public static ACache get(Context ctx) {
		File dir = new File(ctx.getCacheDir(), "ACache");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new ACache(dir);
	}

	/**
	 * 保存文本；null删除该key
	 */
	public void put(String key, String value) {
		File file = new File(cacheDir, key);
		if (value == null) {
			// Deleting a key that was never stored does nothing.
			file.delete();
			return;
		}
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(value.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			// Write errors are only printed, so the caller cannot tell that the value was not
			// stored.
			e.printStackTrace();
		}
	}

	/**
	 * 整数按十进制文本保存，getAsString取回同样的数字文本
	 */
	public void put(String key, Integer value) {
		put(key, value == null ? null : value.toString());
	}

	/**
	 * @return 保存的文本，没有时为null
	 */
	public String getAsString(String key) {
		File file = new File(cacheDir, key);
		if (!file.exists()) {
			return null;
		}
		try {
			FileInputStream in = new FileInputStream(file);
			byte[] data = new byte[(int) file.length()];
			int off = 0;
			// Reads until the buffer is full or the stream ends, and decodes only the bytes
			// actually read.
			for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; ) {
				off += n;
			}
			in.close();
			return new String(data, 0, off, "UTF-8");
		} catch (IOException e) {
			// A read error also gives null, the same result as a missing key.
			return null;
		}
	}
}
