/*
 * Wraps Volley's ImageLoader as a process-wide singleton whose memory cache is one LruCache,
 * shared with BimapLoaderHelper. loaderBitmap sends URLs with high-bit GBK bytes to the helper and
 * the rest to Volley, and both fill the same cache. getImageListener builds a listener that sets a
 * view's background only while the view's tag still equals the requested URL. maxWidth and
 * maxHeight, 0 by default, are passed to Volley as size limits.
 */
package com.ixvetec.wawalooo.android.phone.tool;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;
import android.view.View;
import android.widget.BaseAdapter;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * volley加载bitmap的包装类
 */
public class BitmapLoader {
	
	private RequestQueue requestQueue;
	private ImageLoader iLoader;
	private LruCache<String, Bitmap> lruC;
	private int maxWidth = 0;
	private int maxHeight = 0;
	private BimapLoaderHelper mblHelper;
	/**
	 * Public and mutable; set by getInstance while holding mLock.
	 */
	public static BitmapLoader mBitmapLoader;
	private static Object mLock = new Object();
	
	private BitmapLoader(Context context){
		// The cache budget is an eighth of the VM heap limit in KB, and sizeOf reports each bitmap
		// in KB, so the units match; e.g. a 65536 KB limit gives an 8192 KB cache.
		int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
		lruC = new LruCache<String, Bitmap>(maxMemory / 8) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Row bytes times height is the pixel buffer size: a 100×100 ARGB_8888 bitmap is
				// 400×100 = 40000 bytes, counted as 39 KB after integer division.
				return value.getRowBytes() * value.getHeight() / 1024;
			}
		};
		init(context);
	}
	
	/**
	 * The lock makes creation happen once, and only the first call's context is used.
	 */
	public static BitmapLoader getInstance(Context context){
		synchronized (mLock) {
			if(mBitmapLoader == null){
				mBitmapLoader = new BitmapLoader(context);
			}
		}
		return mBitmapLoader;
	}
	
    /**
     * Public, so calling it again replaces the queue, loader and helper but keeps the same
     * LruCache.
     */
    public void init(Context context) {
		requestQueue = Volley.newRequestQueue(context);
		iLoader = new ImageLoader(requestQueue, getDefaultCache());
		mblHelper = new BimapLoaderHelper();
	}
	
	/**
	 * Non-ASCII URLs go to the helper, which calls the listener at once for a cached image and on
	 * the main thread after a download, and the result is null. Other URLs return Volley's
	 * container, which can cancel the request.
	 */
	public ImageLoader.ImageContainer loaderBitmap(String url, ImageLoader.ImageListener iListener){
		ImageLoader.ImageContainer container = null;
		if(mblHelper.checkChinese(url)){
			mblHelper.loadImage(url,iListener,lruC,iLoader);
		}else{
			// Volley treats 0 for width and height as no size limit.
			container = iLoader.get(url,iListener, maxWidth, maxHeight);
		}
		return container;
	}
	
	/**
	 * Lets Volley read and write lruC, so both loading paths share one cache.
	 */
	private ImageLoader.ImageCache getDefaultCache() {
		return new ImageLoader.ImageCache() {
			
			@Override
			public void putBitmap(String key, Bitmap value) {
				lruC.put(key, value);
			}
			
			@Override
			public Bitmap getBitmap(String key) {
				return lruC.get(key);
			}
		};
	}
	
    /**
     * The view's tag must hold url before loading starts; a response for a view whose tag now
     * names another URL is ignored, as happens with recycled list rows. A null bitmap or an error
     * shows defaultImageResId.
     */
    public ImageLoader.ImageListener getImageListener(final View view, final int defaultImageResId, final int errorImageResId, final BaseAdapter bAdapter,final String url){

    	return new ImageLoader.ImageListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				String address = (String) view.getTag();
				if(url.equals(address)){
					view.setBackgroundResource(defaultImageResId);
				}
			}
			
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean arg1) {
				// Volley can call onResponse at once with a null bitmap while a request is in
				// flight, so the default image shows until the real one arrives.
				if(response != null){
					String address = (String) view.getTag();
					if(url.equals(address)){
						if(response.getBitmap() == null){
							view.setBackgroundResource(defaultImageResId);
						}else{
						   view.setBackgroundDrawable(new BitmapDrawable(response.getBitmap()));
						}
					}
				}
			}
		};
    }
	
    /**
     * Cancels queued Volley requests carrying this tag; helper downloads run outside the queue and
     * aren't affected.
     */
    public void cancleRequest(String tag){
    	requestQueue.cancelAll(tag);
    }
    
    /**
     * Empties the memory cache shared by both loading paths.
     */
    public void clear(){
    	if(lruC != null){
    		lruC.evictAll();
    	}
    }
    
	public void setMaxWidth(int maxWidth) {
		this.maxWidth = maxWidth;
	}
	
	public void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}
	
	/**
	 * Builds the key Volley's ImageLoader uses for a 0×0 CENTER_INSIDE request, so it finds only
	 * images loaded through Volley with no size limit. Helper-loaded images are stored under the
	 * plain URL and aren't found here.
	 */
	public Bitmap getBimtmap(String url){
		return lruC.get("#W0#H0#S" + android.widget.ImageView.ScaleType.CENTER_INSIDE.ordinal() + url);
	}


}
