/*
 * Downloads one recommended app on its own thread. A HEAD request reads Content-Length, a file of
 * that size is preallocated, and the byte range is split among three DownLoadTasK threads that
 * each receive this object. Before the split, the app icon is fetched through a blocking Callable.
 * Failed attempts are retried after one-minute sleeps and then three-minute waits, and errors go
 * to the listener held by DownLoadTasKManager. Other threads drive pause, quit and delete:
 * resuming notifies worker monitors, quitting interrupts workers and this thread, and deleting
 * removes record, progress and icon files before quitting.
 */
package com.ixvetec.wawalooo.android.phone.download;

import android.content.Context;
import android.os.SystemClock;

import com.ixvetec.wawalooo.android.phone.common.PlayerManager;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadState;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasK;
import com.ixvetec.wawalooo.android.phone.download.listener.DownLoadTasktListener;
import com.ixvetec.wawalooo.android.phone.recommend.bean.AppRecommend;
import com.ixvetec.wawalooo.android.phone.util.NetWorkCheck;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Equality and hashCode use identification and netUrl, so calling setNetUrl after storing an
 * instance in a hash-based collection changes its hash.
 */
public class DownLoad extends Thread implements DownLoadState {
	private boolean pause = false;
	private boolean flag = false;
	/**
	 * Volatile because setQuit is called from other threads while this thread reads the flag at
	 * the start of each attempt.
	 */
	private volatile boolean quit = false;
	private Context context;
	private boolean isNewTask = true;
	private String identification;
	private String netUrl;
	private String uid;

	/**
	 * True only while threadNotify is looping; setPause skips a second notify round during that
	 * window.
	 */
	private boolean changeState = false;
	/**
	 * Monitor used only for the three-minute timed waits in re_start_laod; an interrupt ends such
	 * a wait early.
	 */
	private Object outObj = new Object();
	/**
	 * Stays null until a HEAD request returns 200 with Content-Length; threadNotify and
	 * ThreadsQuit check for null first.
	 */
	private List<DownLoadTasK> tasks;
	/**
	 * Counts long-wait rounds; when the network is available, only the first round leads to a
	 * retry.
	 */
	private int waitCount = 0;
	/**
	 * Failures since the last reset; it returns to 0 on the third.
	 */
	private int errNum = 0;

	private DownLoadHelper downHelper = null;
	private FileStore fileStroe;

	public DownLoad(Context context, AppRecommend appRecommend,
			DownLoadTasktListener dtListener, PlayerManager.Address address,
			boolean isNewTask, String uid) {
		super();

		this.context = context;
		this.identification = appRecommend.getProduct_id();
		this.netUrl = appRecommend.getDecoderPath();

		fileStroe = new FileStore();
		fileStroe.setAppRecommend(appRecommend);
		this.isNewTask = isNewTask;
		this.uid = uid;

		downHelper = new DownLoadHelper(address);

		// The listener goes to the singleton manager, and err_call_back reads it back from there
		// instead of keeping its own reference.
		DownLoadTasKManager.getInstance().addCallBackListener(dtListener);
		// The record file from saveDownLoadMessage2 is the one that clear and setDelete later
		// delete.
		fileStroe.setRecodeFile(downHelper.saveDownLoadMessage2(appRecommend));
	}

	@Override
	public void run() {
		start_laod();
	}

	public String getNetUrl() {
		return netUrl;
	}

	public void setNetUrl(String netUrl) {
		this.netUrl = netUrl;
	}

	public String getIdentification() {
		return identification;
	}

	/**
	 * Runs MyCallabele on a new cached pool and blocks on future.get until the icon download ends;
	 * a path of " " or null is returned unchanged with no request.
	 */
	private String saveIcons(String path) throws Exception {
		String iconsPath = path;
		if (!" ".equals(path) && path != null) {
			ExecutorService eService = Executors.newCachedThreadPool();
			Future<String> future;
			future = eService.submit(new MyCallabele(path));
			iconsPath = future.get();
		}

		return iconsPath;
	}

	/**
	 * 设置是否退出下载
	 * 
	 * @param quit
	 */
	public void setQuit(boolean quit) {
		// quit is written before ThreadsQuit runs, so any start_laod that begins afterwards
		// returns at once.
		this.quit = quit;
		if (quit) {
			ThreadsQuit();
		}
	}

	/**
	 * 获取是否退出下载
	 * 
	 * @return
	 */
	public boolean getQuit() {
		return quit;
	}

	public void start_download() {
	}

	/**
	 * 获取暂停按钮是否按下（true： 处于暂停状态 false:处于运行状态）
	 * 
	 * @return
	 */
	public boolean getPause() {
		return pause;
	}

	/**
	 * 获取下载是否已开始
	 * 
	 * @return
	 */
	public boolean getFlag() {
		return flag;
	}

	/**
	 * 下载异常返回
	 * 
	 * @param message
	 */
	private void err_call_back(String message) {
		// With no listener registered, the error is dropped silently.
		DownLoadTasktListener itemListener = DownLoadTasKManager
				.getCallBackListener();
		if (itemListener != null)
			itemListener.downloaderr(message, this);
	}

	public void setPause(boolean bo) {
		pause = bo;
		// Workers are woken only on resume, and not while a notify pass is already running.
		if (!pause && !changeState) {
			Num = 0;
			threadNotify();
		}
	}

	/**
	 * 关闭InputStream流
	 */
	private void closeInputStream(InputStream input) {
		if (input != null) {
			try {
				input.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 关闭RandomAccessFile流
	 */
	private void closeFile(RandomAccessFile raf) {
		if (raf != null) {
			try {
				raf.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	int CurrentTotal;
	int Num;
	private boolean flag_2 = false;

	/**
	 * 唤醒处于等待状态的下载线程
	 */
	private void threadNotify() {
		// Only tasks in WAITING state are notified, each on its own getObj monitor, which must be
		// held to call notify.
		if (tasks == null)
			return;
		changeState = true;
		for (int i = 0; i < tasks.size(); i++) {
			DownLoadTasK dt = tasks.get(i);
			Thread.State state = dt.getState();
			if (state == Thread.State.WAITING) {
				synchronized (dt.getObj()) {
					dt.getObj().notify();
				}
			}
		}
		changeState = false;
	}

	/**
	 * 负责ThreadQuit（true)
	 */
	private void ThreadsQuit() {
		if (tasks != null) {
			for (int i = 0; i < tasks.size(); i++) {
				if (tasks.get(i) != null) {
					// Workers are interrupted only when the file store's isDealResult is true.
					if (fileStroe.isDealResult()) {
						tasks.get(i).interrupt();
					}
				}
			}
		}
		// setDelete sets this flag before calling setQuit, so the file at index 0 from
		// getRandomAccessFilePath is removed here.
		if (isDelete()) {
			try {
				String recordFilePath = downHelper.getRandomAccessFilePath(
						fileStroe.getAppRecommend(), 0, false, false);
				File recordFile = new File(recordFilePath);
				if (recordFile.exists()) {
					recordFile.delete();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		flag_2 = false;
		Thread.State state = getState();
		// Only WAITING or RUNNABLE triggers the interrupt; a timed sleep or timed wait reports
		// TIMED_WAITING.
		if (state == Thread.State.WAITING || state == Thread.State.RUNNABLE) {
			this.interrupt();
		}
	}

	public List<DownLoadTasK> getTaskList() {
		return tasks;
	}

	public boolean getChangeState() {
		return changeState;
	}

	private void start_laod() {
		if (quit) {
			return;
		}
		// flag records that an attempt has begun; ThreadsQuit clears flag_2 again.
		flag = true;
		flag_2 = true;

		RandomAccessFile threadfile = null;
		HttpClient client = null;
		HttpHead head = null;
		HttpResponse response = null;
		if (fileStroe.getAppRecommend() == null) {
			err_call_back("下载失败，请从新下载！");
			return;
		}
		try {
			client = new DefaultHttpClient();
			head = new HttpHead(fileStroe.getAppRecommend().getPath());
			response = client.execute(head);
			int code = response.getStatusLine().getStatusCode();
			// Any status other than 200 becomes an IOException and goes through re_start_laod.
			if (code == 200) {
				Header[] header = response.getHeaders("Content-Length");
				if (header.length > 0) {
					// 获取内容长度
					try {
						// Icon failures are printed and swallowed, so the main download still goes
						// ahead.
						fileStroe.setIconPath(getIconPath(fileStroe
								.getAppRecommend().getIcon()));
						saveIcons(fileStroe.getAppRecommend().getIcon());
					} catch (Exception e) {
						e.printStackTrace();
					}
					// A non-numeric header value throws NumberFormatException, which is retried
					// the same way.
					int contentlegth = Integer.valueOf(header[0].getValue());
					// 建立与文件大小相同的的实体文件
					threadfile = downHelper.getRandomAccessFile(fileStroe
							.getAppRecommend());
					threadfile.setLength(contentlegth);
					fileStroe.setTotal(contentlegth);
					int threadnumber = 3;
					// Example: 1000 bytes gives a block of 333, so the ranges are 0-333, 333-666
					// and 666-1000, and the last task takes the 1-byte remainder.
					int block = contentlegth / threadnumber;
					tasks = new ArrayList();
					for (int i = 0; i < threadnumber; i++) {
						int startposition = i * block;
						int endpositon = (i + 1) * block;
						if (i == threadnumber - 1) {
							endpositon = contentlegth;
						}
						tasks.add(new DownLoadTasK(i, startposition, endpositon,
								this, context));
						// Each task starts as soon as it is added, so earlier tasks may run while
						// later ones are still being built.
						tasks.get(i).start();
					}
				} else {
					// A 200 response without Content-Length counts as a failure.
					re_start_laod();
				}
			} else {
				throw new IOException();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
			re_start_laod();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			re_start_laod();
		} catch (IOException e) {
			e.printStackTrace();
			re_start_laod();
		} finally {
			closeClient(client);
			closeFile(threadfile);
		}
	}

	/**
	 * Trace: on failures one and two it sleeps 60 s and calls start_laod again. The third failure
	 * resets errNum to 0 and increments waitCount. With no network it reports the error, waits
	 * 180000 ms and retries whatever waitCount is. With the network up, it waits and retries only
	 * while waitCount is 1; otherwise it stops without a callback. Each retry calls start_laod
	 * recursively.
	 */
	private void re_start_laod() {
		try {
			errNum++;
			if (errNum < 3) {
				// SystemClock.sleep ignores interrupts, so ThreadsQuit cannot cut this minute
				// short.
				SystemClock.sleep(60000);
				start_laod();
			} else {
				errNum = 0;
				waitCount++;
				if (!NetWorkCheck.isAvailable(context)) {
					err_call_back("网络状态不好,已暂停下载");
					synchronized (outObj) {
						outObj.wait(60 * 3 * 1000);
					}
					start_laod();
				} else {
					if (waitCount < 2) {
						synchronized (outObj) {
							outObj.wait(60 * 3 * 1000);
						}
						start_laod();
					}
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt status that wait cleared; no further retry is made.
			interrupt();
		}
	}

	/**
	 * 释放HTTPCLIENT资源
	 */
	private void closeClient(HttpClient client) {
		if (client != null) {
			// 关闭连接管理器
			client.getConnectionManager().shutdown();
		}
	}

	/**
	 * 停止请求
	 */
	private void abortGet(HttpGet get) {
		if (get != null) {
			get.abort();
		}
	}

	/**
	 * Builds the local icon file from the address's icon directory, the product id and ".icon";
	 * for example "/icons/" and "42" give "/icons/42.icon".
	 */
	public String getIconPath(String sPath) {
		String icon = ".icon";
		String iconsPath = downHelper.getAddress().getIcon_path()
				+ fileStroe.getAppRecommend().getProduct_id() + icon;
		return iconsPath;
	}

	class MyCallabele implements Callable<String> {
		private String sPath;

		public MyCallabele(String sPath) {
			this.sPath = sPath;
		}

		/**
		 * Returns the cached path if the icon file already exists. Otherwise it creates the file
		 * and downloads it with a GET that accepts 200 or 206. On any exception it deletes the
		 * partial file and returns null.
		 */
		@Override
		public String call() throws Exception {
			File file = null;

			HttpGet get = null;
			HttpClient client = null;
			InputStream in = null;

			try {
				file = new File(fileStroe.getIconPath());
				if (file != null && file.exists()) {
					return fileStroe.getIconPath();
				} else {
					FileOutputStream outfile = null;
					file.createNewFile();
					client = new DefaultHttpClient();
					get = new HttpGet(sPath);
					HttpResponse response = client.execute(get);

					int statCode = response.getStatusLine().getStatusCode();
					if (statCode == 206 || statCode == 200) {
						in = response.getEntity().getContent();
						outfile = new FileOutputStream(file);

						int len = 0;
						byte[] buffer = new byte[1024];
						while ((len = in.read(buffer)) != -1) {
							outfile.write(buffer, 0, len);
						}
						outfile.close();
					} else {
						throw new IOException();
					}
				}
			} catch (Exception e) {
				// 因下载异常，需要删除已生成的文件
				if (file != null && file.exists()) {
					file.delete();
				}
				return null;
			} finally {
				// Runs on every path, including the cached return; the null-checked helpers do
				// nothing when no request was opened.
				closeInputStream(in);
				abortGet(get);
				closeClient(client);
			}
			return fileStroe.getIconPath();
		}

	}

	public FileStore getFileStroe() {
		return fileStroe;
	}

	/**
	 * Uses the same two fields as equals, keeping equal instances' hashes equal.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result
				+ ((identification == null) ? 0 : identification.hashCode());
		result = prime * result + ((netUrl == null) ? 0 : netUrl.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		DownLoad other = (DownLoad) obj;
		if (identification == null) {
			if (other.identification != null)
				return false;
		} else if (!identification.equals(other.identification))
			return false;
		if (netUrl == null) {
			if (other.netUrl != null)
				return false;
		} else if (!netUrl.equals(other.netUrl))
			return false;
		return true;
	}

	public boolean isNewTask() {
		return isNewTask;
	}

	/**
	 * 删除原文件，重新下载
	 */
	public void clear() throws IOException {
		// 删除文件保存信息文件
		File recodefile = fileStroe.getRecodeFile();
		deleteFile(recodefile);
		// 删除各线程的进度文件
		for (int i = 0; i < 3; i++) {
			// One progress file per worker index 0 to 2, matching threadnumber in start_laod.
			File progressFile = downHelper
					.saveProgressFile(fileStroe.getAppRecommend()
							.getDecoderPath(), i, identification, false);
			progressFile.delete();
		}
	}

	/**
	 * 删除文件
	 * 
	 * @param file
	 */
	private void deleteFile(File file) {
		if (file != null && file.exists()) {
			file.delete();
		}
	}

	private boolean delete = false;

	public boolean isDelete() {
		return delete;
	}

	public void setDelete(boolean delete) {
		// Must be set before the setQuit call below, because ThreadsQuit reads it to decide
		// whether to remove the random-access file.
		this.delete = delete;
		try { // 删除文件保存信息文件
			File recodefile = getFileStroe().getRecodeFile();
			deleteFile(recodefile);
			for (int i = 0; i < 3; i++) {
				File progressFile = downHelper
						.saveProgressFile(getFileStroe().getAppRecommend()
								.getDecoderPath(), i, getIdentification(), false);
				if (progressFile != null && progressFile.exists()) {
					progressFile.delete();
				}
			}
			// 下载的图片
			String localIconPath = fileStroe.getIconPath();
			if (localIconPath != null) {
				File dfile = new File(localIconPath);
				if (dfile.exists()) {
					dfile.delete();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Files are removed first; quitting then interrupts the workers and this thread.
		setQuit(true);
	}

	public DownLoadHelper getDownHelper() {
		return downHelper;
	}

	public boolean isFlag_2() {
		return flag_2;
	}

	/**
	 * start_laod sets flag_2 to true and ThreadsQuit sets it to false; this setter lets callers
	 * override it in between.
	 */
	public void setFlag_2(boolean flag_2) {
		this.flag_2 = flag_2;
	}

	public String getUid() {
		return uid;
	}

}
