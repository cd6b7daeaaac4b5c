/*
 * Feeds a Gallery with one ImageView per image address and skips the first list entry. Each bitmap
 * is loaded asynchronously through the shared BitmapLoader. getView reuses the view it is given,
 * tags it with its address and asks the loader to fill it, showing ic_launcher while loading and
 * on failure. getBitmapAtIndex reads back from the same loader using the same address, so it and
 * getView always agree on which entry a position means.
 */
package com.ixvetec.wawalooo.android.phone.appdetail.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.tool.BitmapLoader;

import java.util.List;

/**
 * 应用介绍的图片画廊。datas[0]是介绍文字，后面是图片地址，所以位置 position 对应 datas[position+1]。
 */
public class GalleryAdatper extends BaseAdapter {
	private Context context;
	private List<String> datas;
	private BitmapLoader bitmapLoader;

	public GalleryAdatper(Context context, List<String> datas) {
		this.context = context;
		this.datas = datas;
		bitmapLoader = BitmapLoader.getInstance(context);
	}

	@Override
	public int getCount() {
		// The count excludes the leading text entry, so a list of four strings gives three images.
		return datas.size() - 1;
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = (ImageView) convertView;
		if (iv == null) {
			iv = new ImageView(context);
			iv.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.WRAP_CONTENT, Gallery.LayoutParams.WRAP_CONTENT));
		}
		String url = datas.get(position + 1);
		// The tag records which address this possibly reused view now shows. The listener also
		// receives the url and this adapter.
		iv.setTag(url);
		bitmapLoader.loaderBitmap(url, bitmapLoader.getImageListener(iv,
				R.drawable.ic_launcher, R.drawable.ic_launcher, this, url));
		return iv;
	}

	/**
	 * 已加载的图片，还没有加载时为 null
	 */
	public Bitmap getBitmapAtIndex(int position) {
		return bitmapLoader.getBimtmap(datas.get(position + 1));
	}
}
