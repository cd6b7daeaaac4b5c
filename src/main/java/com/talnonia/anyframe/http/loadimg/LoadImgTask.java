/*
 * Downloads and decodes one image off the UI thread from the URL given as the first execute
 * argument. The drawable, or null on failure, then goes to the listener on the UI thread.
 */
package com.talnonia.anyframe.http.loadimg;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;

import java.io.InputStream;
import java.net.URL;

/**
 * 后台加载一张网络图片（大图浏览用）；失败时交回null
 */
public class LoadImgTask extends AsyncTask<String, Void, Drawable> {

	public interface LoadImgListener {
		void accesSucc(Drawable datas);

		void onCancelled();
	}

	private LoadImgListener listener;

	public LoadImgTask(LoadImgListener listener) {
		this.listener = listener;
	}

	@Override
	protected Drawable doInBackground(String... params) {
		try {
			InputStream in = new URL(params[0]).openStream();
			try {
				return Drawable.createFromStream(in, params[0]);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			// Any failure ends here as null rather than an exception, including a bad URL or no
			// argument at all.
			return null;
		}
	}

	@Override
	protected void onPostExecute(Drawable result) {
		// Failures arrive here too, so accesSucc must accept null.
		listener.accesSucc(result);
	}

	@Override
	protected void onCancelled() {
		listener.onCancelled();
	}
}
