package com.talnonia.anyframe;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 本地文件目录，都在应用的外部存储目录下，由BaseActivity.onCreate设置
 */
public class ActivityStaticValue {

	/** 课件下载目录，以分隔符结尾 */
	public static String ALBUM_PATH_COURSE;
	/** 图片目录 */
	public static String ALBUM_PATH_IMG;
	/** 设备标识等数据目录；未经BaseActivity（如从资源库的百宝箱启动）时为外部存储下的同一目录 */
	public static String ALBUM_PATH_Data = Environment.getExternalStorageDirectory().getPath()
			+ "/Android/data/com.ixvetec.wawalooo.android.phone/files/data";

	public static void init(Context context) {
		File root = context.getExternalFilesDir(null);
		File course = new File(root, "course");
		File img = new File(root, "img");
		File data = new File(root, "data");
		course.mkdirs();
		img.mkdirs();
		data.mkdirs();
		ALBUM_PATH_COURSE = course.getPath() + File.separator;
		ALBUM_PATH_IMG = img.getPath();
		ALBUM_PATH_Data = data.getPath();
	}
}
