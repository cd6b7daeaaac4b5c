/*
 * Loads images whose URL, encoded as GBK, holds a byte with its high bit set, as Chinese
 * characters do, by downloading them with Apache HttpClient instead of Volley. loadImage answers
 * from the caller's LruCache when it holds the URL. Otherwise it downloads on a cached thread
 * pool, then on the main thread stores a non-null result in the cache and calls the listener. A
 * failed download still reaches the listener, as a container with a null bitmap.
 */
package com.ixvetec.wawalooo.android.phone.tool;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 辅助BitmapLoader加载含中文路径图片的类
 */
public class BimapLoaderHelper {
	
	/**
	 * Cached pool: a new thread per concurrent download, with idle threads reused.
	 */
	private ExecutorService eService = Executors.newCachedThreadPool();
	/**
	 * Posts results to the main thread, where the cache update and listener call run.
	 */
	private Handler main = new Handler(Looper.getMainLooper());
	
	/**
	 * 检测字符串是否包含中文
	 */
	public boolean checkChinese(String sUrl){
		// Returned only when GBK encoding is unsupported, so such a URL is sent to the helper.
		boolean isExist = true;
		byte[] bArray;
		try {
			bArray = sUrl.getBytes("GBK");
			return trimGBK(bArray, bArray.length);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return isExist;
	}
	
	/**
	 * Returns true at the first negative byte among the first n; Java bytes are signed, so any
	 * byte of 0x80 or above reads as negative. E.g. "a.png" has none, while each Chinese character
	 * encodes to two bytes with the high bit set.
	 */
	public boolean trimGBK(byte[] buf, int n) {  
        byte c;  
        boolean iszhongwen = false;  
        for (int i = 0; i < n; ++i) {  
            c = buf[i];  
            if (c < 0) { 
            	iszhongwen = true;
            	break;
            }  
        }  
        return iszhongwen;
    }
	
	/**
	 * 加载含有中文路径的图片
	 */
	 public void loadImage(final String url, final ImageLoader.ImageListener listener, final LruCache<String, Bitmap> lruC, final ImageLoader iLoader) {
		// For a URL without such a byte this does nothing, and the listener is never called.
		if(checkChinese(url)){
			Bitmap bitmap = lruC.get(url);
			if(bitmap == null){
				// Downloaded on the pool and answered on the main thread, so the caller doesn't wait.
				eService.submit(new MyCallabele(url) {
					@Override
					public Bitmap call() throws Exception {
						// The download runs here on the pool thread, before anything is posted.
						final Bitmap bitmap2 = super.call();
						main.post(new Runnable() {
							public void run() {
								addBitmap(bitmap2,lruC,url);
								// Called even when the download returned null, so the listener
								// gets a null bitmap rather than an error callback.
								listener.onResponse(iLoader.new ImageContainer(bitmap2, null, null, null), false);
							}
						});
						return bitmap2;
					}
				});
				// Returns early so the cached-image response below isn't sent for an uncached URL.
				return;
			}
			ImageLoader.ImageContainer iComtainer = iLoader.new ImageContainer(bitmap, null, null, null);
			listener.onResponse(iComtainer, false);
		}
	 }
	
	//添加图片到内存中
	private void addBitmap(Bitmap bitmap,LruCache<String, Bitmap> lruC,String url){
		if(bitmap != null){
			lruC.put(url, bitmap);
		}
	}
	
	/**
	 * Fetches one URL: status 200 or 206 is accepted, and any other status or any exception gives
	 * null.
	 */
	private class MyCallabele implements Callable<Bitmap>{

		 private String sPath;
		 
		 public MyCallabele(String path) {
			 this.sPath = path;
		}
		
		@Override
		public Bitmap call() throws Exception {
			 try {
				 HttpClient httpClient = new DefaultHttpClient(); 
				 HttpGet httpGet = new HttpGet(sPath);
				 HttpResponse response = httpClient.execute(httpGet);
				 int respCode = response.getStatusLine().getStatusCode();
				 if(respCode != 206 && respCode != 200){
					 throw new IOException();
				 }
				 HttpEntity entity = response.getEntity();
				 InputStream bis = entity.getContent();
				 // decodeStream returns null for data it can't decode, which also reaches the
				 // listener as a null bitmap.
				 Bitmap bitmap = BitmapFactory.decodeStream(bis);
				 bis.close();
				 return bitmap;
			}catch(Exception e){//若中文路径无法加载图片，则加载无数据的默认图
			}
			return null;
		}	 
	}
}
