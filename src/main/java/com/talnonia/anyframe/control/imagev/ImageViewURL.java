/*
 * An ImageView that fetches a picture through AsyncImageLoader and, when the loader calls back,
 * shows it in one of five styles. Each start method first returns early on blank or placeholder
 * addresses. It then stores the chosen style in the type field, puts a fixed image-server base in
 * front of relative paths and passes this view as the callback. imageLoaded reads type at callback
 * time to decide between foreground image and background, and between rounded, plain or partly
 * transparent. If a later start call runs before an earlier result arrives, that earlier result is
 * drawn with the later call's type.
 */
package com.talnonia.anyframe.control.imagev;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.talnonia.anyframe.http.AsyncImageLoader;
import com.talnonia.anyframe.util.ImageTools;
import com.ixvetec.wawalooo.android.phone.R;

/**
 * 从 网络 获取到地址，自动显示图片
 * */
public class ImageViewURL extends ImageView implements AsyncImageLoader.ImageCallback {
	public String img_url;

	/**
	 * 类型：只要图片，不要圆角
	 * */
	public static final byte Type_NoRound_Bitmap = 0x00;
	/**
	 * 类型：只要图片，带圆角
	 * */
	public static final byte Type_Round_Bitmap = 0x01;
	/**
	 * 类型：显示为背景颜色，不要圆角
	 * */
	public static final byte Type_NoRound_Ground = 0x02;
	/**
	 * 类型：显示为背景颜色，带圆角
	 * */
	public static final byte Type_Round_Ground = 0x03;
	/**
	 * 类型：只要图片，透明处理
	 * */
	public static final byte Type_ARGB_A16 = 0x04;
	/**
	 * 获取显示图片的类型
	 * */
	private byte type;

	public ImageViewURL(Context context) {
		super(context);
	}

	public ImageViewURL(Context context, String img_URL) {
		super(context);
		img_url = img_URL;
	}

	public ImageViewURL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 开始显示图片，显示类型：Type_NoRound_Bitmap
	 * */
	public void startGetImg(String img_uri) {
		// Null, empty, a single space, the text "null" and "wu" return at once and leave the
		// current picture untouched; any other string, including other whitespace, is sent on to
		// the loader.
		if (img_uri == null || img_uri.equals("") || img_uri.equals("null")
				|| img_uri.equals(" ") || img_uri.equals("wu"))
			return;

		// Set before the load starts because imageLoaded reads it only when the result arrives;
		// this overload always gives a plain foreground image.
		type = Type_NoRound_Bitmap;
		AsyncImageLoader img_loader = new AsyncImageLoader();
		if (img_uri.startsWith("http") | img_uri.startsWith("Http")
				| img_uri.startsWith("HTTP"))// 如果是网络上的图片头部一定有http，否则就要自己补齐
			img_loader.loadDrawable(img_uri, this);
		else
			img_loader.loadDrawable("http://img-server.example" + img_uri, this);
	}

	/**
	 * 开始显示图片,显示类型：Type_NoRound_Ground
	 * */
	public void startGetImg(String img_uri, int w_px, int h_px) {
		if (img_uri == null || img_uri.equals("") || img_uri.equals("null")
				|| img_uri.equals(" ") || img_uri.equals("wu"))
			return;

		// Selects the background style, so imageLoaded clears the foreground image and sets the
		// loaded drawable as the background.
		type = Type_NoRound_Ground;
		AsyncImageLoader img_loader = new AsyncImageLoader();
		if (img_uri.startsWith("http") | img_uri.startsWith("Http")
				| img_uri.startsWith("HTTP"))// 如果是网络上的图片头部一定有http，否则就要自己补齐
			img_loader.loadDrawable(img_uri, this);
		else
			img_loader.loadDrawable("http://img-server.example" + img_uri, this);

	}

	/**
	 * 开始显示图片,显示类型由type_set指定，加载前先显示默认背景
	 * */
	public void startGetImgGround(String img_uri, byte type_set) {
		if (img_uri == null || img_uri.equals("") || img_uri.equals("null")
				|| img_uri.equals(" ") || img_uri.equals("wu"))
			return;

		// Accepts any of the five type constants; for a value outside them, imageLoaded matches no
		// case and changes nothing.
		type = type_set;
		// Shows the default cover as the background while loading; with a foreground style it
		// stays behind the loaded picture.
		this.setBackgroundResource(R.drawable.default_cover);
		AsyncImageLoader img_loader = new AsyncImageLoader();
		if (img_uri.startsWith("http") | img_uri.startsWith("Http")
				| img_uri.startsWith("HTTP"))// 如果是网络上的图片头部一定有http，否则就要自己补齐
			img_loader.loadDrawable(img_uri, this);
		else
			img_loader.loadDrawable("http://img-server.example" + img_uri, this);
	}

	/**
	 * 开始显示图片,显示类型由type_set指定;type_set:Type_Round_Bitmap,Type_ARGB_A16
	 * */
	public void startGetImgA(String img_uri, byte type_set) {
		if (img_uri == null || img_uri.equals("") || img_uri.equals("null")
				|| img_uri.equals(" ") || img_uri.equals("wu"))
			return;

		// No placeholder is set here, unlike startGetImgGround, so the view keeps its previous
		// content until imageLoaded runs.
		type = type_set;

		AsyncImageLoader img_loader = new AsyncImageLoader();
		if (img_uri.startsWith("http") | img_uri.startsWith("Http")
				| img_uri.startsWith("HTTP"))// 如果是网络上的图片头部一定有http，否则就要自己补齐
			img_loader.loadDrawable(img_uri, this);
		else
			img_loader.loadDrawable("http://img-server.example" + img_uri, this);
	}

	/**
	 * Called by AsyncImageLoader with the result; a null drawable means no image was obtained, and
	 * every style except Type_NoRound_Ground then shows the default cover.
	 */
	public void imageLoaded(BitmapDrawable imageDrawable) {
		Bitmap temp;
		BitmapDrawable drawable_temp;

		switch (type) {
		case Type_NoRound_Bitmap:// 非圆角类型;
			if (imageDrawable == null)
				this.setImageResource(R.drawable.default_cover);
			else
				this.setImageDrawable(imageDrawable);
			break;
		case Type_Round_Bitmap:// 圆角类型;
			if (imageDrawable == null)
				this.setImageResource(R.drawable.default_cover);
			else {
				// Rounding works on a Bitmap, so the drawable is converted, passed to
				// toRoundCorner with 8, and wrapped in a new BitmapDrawable.
				temp = ImageTools.toRoundCorner(ImageTools
						.DrawableToBitmap(imageDrawable), 8);// 圆角处理
				drawable_temp = new BitmapDrawable(temp);
				this.setImageDrawable(drawable_temp);
			}
			break;
		case Type_NoRound_Ground:// 非圆角，使用Background方法
			this.setImageDrawable(null);
			// Null is passed through here, so a failed load leaves no background at all instead of
			// the cover.
			this.setBackgroundDrawable(imageDrawable);

			break;
		case Type_Round_Ground:// 圆角类型,使用Background方法
			// Clearing the foreground first keeps an earlier picture from hiding the new
			// background.
			this.setImageDrawable(null);
			if (imageDrawable == null)
				this.setBackgroundResource(R.drawable.default_cover);
			else {
				temp = ImageTools.toRoundCorner(ImageTools
						.DrawableToBitmap(imageDrawable), 8);// 圆角处理

				drawable_temp = new BitmapDrawable(temp);
				this.setBackgroundDrawable(drawable_temp);
			}
			break;
		case Type_ARGB_A16:// 支持透明值ARGB
			if (imageDrawable == null)
				this.setImageResource(R.drawable.default_cover);
			else {
				// The converted bitmap goes to getTransparentBitmap with 16, and the result
				// replaces the foreground image.
				temp = ImageTools.getTransparentBitmap(ImageTools
						.DrawableToBitmap(imageDrawable), 16);// 透明处理
				drawable_temp = new BitmapDrawable(temp);
				this.setImageDrawable(drawable_temp);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 回收所占用的内存
	 * */
	public void recycle() {
		// The drawing cache is enabled only so that getDrawingCache can return a bitmap of the
		// view's rendering to free; it is switched off again whether or not a bitmap came back.
		setDrawingCacheEnabled(true);
		Bitmap bm = this.getDrawingCache();
		if (bm != null) {

			if (!bm.isRecycled()) {
				bm.recycle();
				System.gc();
				System.runFinalization();
				System.out.println("ImageViewUrl,recycle()");
			}
		}
		setDrawingCacheEnabled(false);
	}
}// end of class ImageViewURL
