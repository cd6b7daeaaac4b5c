/*
 * Static helpers that each build a new ARGB_8888 bitmap from an input (rounded corners, lower
 * opacity, drawable conversion), or write a bitmap into the ActivityStaticValue album folder. A
 * null input to the bitmap helpers gives null.
 */
package com.talnonia.anyframe.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.talnonia.anyframe.ActivityStaticValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageTools {

	/**
	 * 圆角图片
	 * 
	 * @param pixels 圆角半径
	 */
	public static Bitmap toRoundCorner(Bitmap bitmap, int pixels) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
		// The rounded rectangle is drawn first as a mask. With SRC_IN the bitmap then shows only
		// where the mask is, so the corners stay transparent.
		canvas.drawRoundRect(new RectF(rect), pixels, pixels, paint);
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, rect, rect, paint);
		return output;
	}

	/**
	 * 半透明图片
	 * 
	 * @param number 不透明度，0-100
	 */
	public static Bitmap getTransparentBitmap(Bitmap bitmap, int number) {
		if (bitmap == null) {
			return null;
		}
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// Percent to alpha: 50 gives 50*255/100 = 127, and 100 gives 255.
		paint.setAlpha(number * 255 / 100);
		new Canvas(output).drawBitmap(bitmap, 0, 0, paint);
		return output;
	}

	public static Bitmap DrawableToBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			// A BitmapDrawable hands back its own bitmap, and no new bitmap is drawn.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable without a size, such as a color reporting -1, is drawn at 1x1 instead of
		// failing.
		int w = Math.max(1, drawable.getIntrinsicWidth());
		int h = Math.max(1, drawable.getIntrinsicHeight());
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	@SuppressWarnings("deprecation")
	public static BitmapDrawable BitmapToDrawable(Bitmap bitmap) {
		return new BitmapDrawable(bitmap);
	}

	/**
	 * 保存图片到ALBUM_PATH_IMG
	 * 
	 * @return 保存的文件路径
	 */
	public static String saveFile(Bitmap bitmap, String name, String ext) throws IOException {
		File dir = new File(ActivityStaticValue.ALBUM_PATH_IMG);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// ext is appended as given, so it must carry its own dot: name "a" with ".png" gives
		// a.png. An existing file with that name is overwritten.
		File file = new File(dir, name + ext);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// Only an ext ending in png, in any case, gives PNG; anything else is saved as JPEG at
			// full quality.
			Bitmap.CompressFormat format = ext.toLowerCase().endsWith("png") ? Bitmap.CompressFormat.PNG
					: Bitmap.CompressFormat.JPEG;
			bitmap.compress(format, 100, out);
		} finally {
			out.close();
		}
		return file.getPath();
	}
}
