/*
 * Loads images by URL through three tiers: a soft-reference map in memory, a PNG file under
 * ALBUM_PATH_IMG named by the URL's MD5, and an HTTP download on a new thread. A downloaded image
 * is put in the memory map on that thread, then delivered through a Handler on the caller's
 * thread, which also writes it to disk so later calls hit the file tier. A disk hit calls back at
 * once but does not fill the memory map.
 */
package com.talnonia.anyframe.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.util.ImageTools;
import com.talnonia.anyframe.util.MD5;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AsyncImageLoader {
	/**
	 * Keyed by the full URL; a value cleared by the garbage collector makes the lookup fall
	 * through to the disk tier.
	 */
	private Map<String, SoftReference<BitmapDrawable>> imageCache = new HashMap<String, SoftReference<BitmapDrawable>>();
	public interface ImageCallback {
		public void imageLoaded(BitmapDrawable imageDrawable);
	}
	/**
	 * Must be called on a thread with a Looper, because a miss creates a Handler there; a null URL
	 * returns without any callback.
	 */
	public void loadDrawable(final String imageUrl,
			final ImageCallback callback) {
		if(imageUrl==null)return;
		if(imageCache.containsKey(imageUrl)){
			SoftReference<BitmapDrawable> sd=imageCache.get(imageUrl);
			BitmapDrawable d=sd.get();
			if(d!=null){
				callback.imageLoaded(d);
				return;
			}
		}
		//读取本地文件
		//在本地查看
		Bitmap img=readFile(MD5.getMD5(imageUrl));
		if(img!=null){
			BitmapDrawable d=ImageTools.BitmapToDrawable(img);
			callback.imageLoaded(d);
		}else{
			final Handler handler = new Handler() {
				public void handleMessage(Message message) {
					BitmapDrawable d=(BitmapDrawable)message.obj;
					callback.imageLoaded(d);
					try {
						saveFile(ImageTools.DrawableToBitmap(d), MD5.getMD5(imageUrl));
					} catch (IOException e) {
					}
				}
			};
			// 如果本地不存在，下载图片
			new Thread() {
				@Override
				public void run() {
					// A URL equal to the text null, or one not containing http, gets no callback
					// at all.
					if(imageUrl==null || imageUrl.equals("null") || imageUrl.indexOf("http")==-1)return;
					Drawable drawable=getHttpBitmap(imageUrl);
					if(drawable!=null){
						// Once the map holds 11 or more entries, the next download first recycles
						// and drops all of them before adding itself.
						if(imageCache.size()>10)cleanCache();
						SoftReference<BitmapDrawable> sd=new SoftReference<BitmapDrawable>((BitmapDrawable)drawable);
						imageCache.put(imageUrl,sd);
						handler.sendMessage(handler.obtainMessage(0,drawable));						
					}
				}
			}
			.start();
		}
	}

	/**
	 * Checks only the memory map; on a miss or a cleared reference no callback is made.
	 */
	public void loadNewDrawable(final String imageUrl,
			final ImageCallback callback) {
		if(imageCache.containsKey(imageUrl)){
			SoftReference<BitmapDrawable> sd=imageCache.get(imageUrl);
			BitmapDrawable d=sd.get();
			if(d!=null){
				callback.imageLoaded(d);
			}
		}
	}
	
	/**
	 * Returns null on any exception; the second argument is only the source name given to
	 * createFromStream.
	 */
	protected Drawable loadImageFromUrl(String url) {
		Drawable drawable=null;
		try {
			drawable = Drawable.createFromStream(new URL(url).openStream(), ActivityStaticValue.ALBUM_PATH_IMG + "/"+ MD5.getMD5(url) + ".png");
		} catch (Exception e) {
			drawable = null;
		}
		return drawable;
	}
	
	/**
	 * Uses a 6000 ms connect timeout and no caching; any exception yields null, and running out of
	 * memory also empties the memory map before returning null.
	 */
	public BitmapDrawable getHttpBitmap(String url) {
		URL myFileURL;
		BitmapDrawable bitmap = null;
		try {
			myFileURL = new URL(url);
			// 获得连接
			HttpURLConnection conn = (HttpURLConnection) myFileURL
					.openConnection();
			// 设置超时时间为6000毫秒
			conn.setConnectTimeout(6000);
			// 连接设置获得数据流
			conn.setDoInput(true);
			// 不使用缓存
			conn.setUseCaches(false);
			// 得到数据流
			InputStream is = conn.getInputStream();
			// 解析得到图片
			Bitmap img=BitmapFactory.decodeStream(is);
			bitmap = ImageTools.BitmapToDrawable(img);
			// 关闭数据流
			is.close();
		}catch(OutOfMemoryError e){
			System.out.println("内存溢出");
			cleanCache();
		}catch (Exception e) {
			bitmap = null;
		}
		return bitmap;
	}
	
	/**
	 * Writes only when external storage is mounted and both arguments are non-null, creating the
	 * directory on demand.
	 */
	private void saveFile(Bitmap bm, String fileName)throws IOException {
		if(bm!=null && fileName!=null){
			if (android.os.Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				File dirFile = new File(ActivityStaticValue.ALBUM_PATH_IMG);
				if (!dirFile.exists()) {
					dirFile.mkdirs();
				}
				File cacheRoot = new File(ActivityStaticValue.ALBUM_PATH_IMG+ "/" + fileName+".png");
				cacheRoot.createNewFile();
				BufferedOutputStream bos = new BufferedOutputStream(
						new FileOutputStream(ActivityStaticValue.ALBUM_PATH_IMG
								+ "/" + fileName+".png"));
				bm.compress(Bitmap.CompressFormat.PNG, 100, bos);
				bos.flush();
				bos.close();
			}	
		}
	}
	/**
	 * BitmapFactory.decodeFile returns null for an absent or undecodable file, which sends
	 * loadDrawable on to the network.
	 */
	private Bitmap readFile(String fileName){
		Bitmap img=null;
		try{
			img=BitmapFactory.decodeFile(ActivityStaticValue.ALBUM_PATH_IMG+ "/" + fileName+".png");
		}catch(OutOfMemoryError e){
			System.out.println("内存溢出");
			cleanCache();
		}
		
		return img;
	}
	/**
	 * Recycles every bitmap still referenced and then clears the map; the gc and finalization
	 * calls are only requests to the VM.
	 */
	private void cleanCache(){
		Iterator<Map.Entry<String, SoftReference<BitmapDrawable>>> it=imageCache.entrySet().iterator();
		
		while(it.hasNext()){
			Map.Entry<String, SoftReference<BitmapDrawable>> entry=it.next();
			SoftReference<BitmapDrawable> sd=entry.getValue();
			BitmapDrawable d=sd.get();
			if(d!=null){
				Bitmap img=d.getBitmap();
				if(!img.isRecycled()){
					img.recycle();
				}
			}
		}
		imageCache.clear();
		System.gc();
		System.runFinalization();
	}
}
