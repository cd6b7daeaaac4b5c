/*
 * Downloads an installation package from the URL passed in the "ver_path" extra into a file under
 * Constant.VERSION_PATH, named after the app name, and reports its progress in notification 0.
 * onStartCommand sets the shared fields (target file, notification, manager) and then starts
 * updateRunnable on a new thread. The thread streams the file through downloadUpdateFile, which
 * updates the progress notification. It then posts a Message to updateHandler with arg1 1 on a
 * non-empty download or 2 on any exception. The handler runs on the main looper and turns the
 * notification into an install prompt or a failure notice.
 */
package com.ixvetec.wawalooo.android.phone.main;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import com.ixvetec.wawalooo.android.phone.R;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.util.Constant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 后台更新服务类，
 * 能在后台对安装包进行下载，并在下载完成后通过Notification提示安装。
 * 
 */
public class VersionService extends Service {

	/**
	 * Set on every start in onStartCommand and read later by the worker thread and the handler, so
	 * a second start redirects both.
	 */
	private File updateDir = null;
	private File updateFile = null;

	// 通知栏
	private Notification notification = null;
	private NotificationManager notificationManager = null;

	// 通知栏跳转Intent
	private Intent updateIntent = null;
	/**
	 * Stays null until a download succeeds, so the progress and failure notifications open nothing
	 * when tapped.
	 */
	private PendingIntent updatePendingIntent = null;

	// 下载安装包的网络路径
	private String ver_path;
	private String title;

	public DownLoad download;

	public void onStart(Intent intent, int startId) {

		super.onStart(intent, startId);
	}

	public int onStartCommand(Intent intent, int flags, int startId) {
		// A sticky restart after the process was killed brings no intent and so no package path.
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}

		// With an app name of "X", the package is written to VERSION_PATH/X.apk and overwritten on
		// each start.
		this.title = this.getResources().getString(R.string.app_name);
		this.ver_path = intent.getStringExtra("ver_path");

		updateDir = new File(Constant.VERSION_PATH);
		updateFile = new File(updateDir.getPath(), title + ".apk");

		// 设置通知栏显示内容
		notificationManager = (NotificationManager) this
				.getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.drawable.logo_status;
		notification.tickerText = "开始下载";
		notification.setLatestEventInfo(this, this.getResources().getText(
				R.string.app_name), "0%", updatePendingIntent);
		// 发出通知
		notificationManager.notify(0, notification);

		// Network I/O must stay off the main thread, so the download runs here and reports back
		// only through updateHandler.
		new Thread(new updateRunnable()).start();// 这个是下载的重要代码
		return super.onStartCommand(intent, flags, startId);
	}

	public void onDestroy() {
		super.onDestroy();
	}

	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	// ***************************************
	// 软件检测更新开始

	class updateRunnable implements Runnable {
		/**
		 * One Message per runnable, sent at most once, because a size of zero sends nothing and
		 * leaves the last progress text shown.
		 */
		Message msg = Message.obtain();

		public void run() {
			try {
				if (!updateDir.exists()) {
					updateDir.mkdirs();
				}
				if (!updateFile.exists()) {
					updateFile.createNewFile();
				}

				long downloadSize = downloadUpdateFile(ver_path, updateFile);
				if (downloadSize > 0) {

					// 下载成功
					msg.arg1 = 1;
					updateHandler.sendMessage(msg);
				}
			} catch (Exception e) {
				msg.arg1 = 2;
				updateHandler.sendMessage(msg);
			}
		}
	}

	private Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.arg1) {
			case 1:
				Uri uri = Uri.fromFile(updateFile);
				Intent installIntent = new Intent(Intent.ACTION_VIEW);
				installIntent.setDataAndType(uri,
						"application/vnd.android.package-archive");

				// Opens the downloaded file with the package-archive MIME type. It is kept in the
				// field so the same intent is attached to the notification.
				updatePendingIntent = PendingIntent.getActivity(
						VersionService.this, 0, installIntent, 0);
				// 下载完毕后变换通知形式
				notification.defaults = Notification.DEFAULT_SOUND;
				notification.setLatestEventInfo(VersionService.this, title, "下载完成，点击安装。",
						updatePendingIntent);
				notificationManager.notify(0, notification);
				break;
			case 2:
				// 下载失败
				notification.setLatestEventInfo(VersionService.this, title,
						"下载失败", updatePendingIntent);
				notificationManager.notify(0, notification);
				break;
			default:
				stopService(updateIntent);
			}
		}
	};

	/**
	 * 下载函数
	 * 
	 * @param urlStr
	 *            下载文件的url连接
	 * @param file
	 *            下载后保存为本地文件的文件
	 * @return 为下载文件的大小
	 * @throws Exception
	 */
	public long downloadUpdateFile(String urlStr, File file) throws Exception {

		int count = 0;
		int currentSize = 0;
		long totalSize = 0;
		int updateTotalSize = 0;

		HttpURLConnection httpConnection = null;
		InputStream is = null;
		FileOutputStream fos = null;

		try {

			URL url = new URL(urlStr);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection
					.setRequestProperty("User-Agent", "PacificHttpClient");
			if (currentSize > 0) {
				httpConnection.setRequestProperty("RANGE", "bytes="
						+ currentSize + "-");
			}
			httpConnection.setConnectTimeout(10000);
			httpConnection.setReadTimeout(20000);
			// The value comes from the response's Content-Length header and serves as the
			// denominator for every percentage below.
			updateTotalSize = httpConnection.getContentLength();
			// Only 404 is rejected explicitly. For other error codes,
			// HttpURLConnection.getInputStream throws, which also ends in arg1 2.
			if (httpConnection.getResponseCode() == 404) {
				throw new Exception("fail!");
			}
			is = httpConnection.getInputStream();
			// Passing false truncates any earlier partial file instead of appending to it.
			fos = new FileOutputStream(file, false);
			byte buffer[] = new byte[4096];
			int readsize = 0;
			while ((readsize = is.read(buffer)) > 0) {
				fos.write(buffer, 0, readsize);
				totalSize += readsize;
				// 为了防止频繁的通知导致应用吃紧，百分比增加10才通知一次
				if ((count == 0)
						|| (int) (totalSize * 100 / updateTotalSize) - 10 > count) {
					// The first chunk always notifies and sets count to 10. The next notification
					// needs a percentage above 20 (21%), which sets count to 20, then above 30,
					// and so on, giving roughly one update per 10%.
					count += 10;
					// 更新进度
					notification.setLatestEventInfo(this, "正在下载", (totalSize * 100)
							/ updateTotalSize + "%", updatePendingIntent);
					notificationManager.notify(0, notification);
				}
			}
		} finally {
			// Resources are released even when reading throws. The exception still propagates to
			// run, which reports the failure.
			if (httpConnection != null) {
				httpConnection.disconnect();
			}
			if (is != null) {
				is.close();
			}
			if (fos != null) {
				fos.close();
			}
		}
		return totalSize;
	}

}
