/*
 * Downloads one byte range of a file on its own thread with an HTTP Range request, writing the
 * bytes into a shared random-access file at the range's offset. run repeats down() while reload is
 * set. down resumes from the offset saved in a per-thread progress file, streams data while
 * obeying the shared DownLoad's quit and pause flags, and writes the offset back about every 50 KB
 * and again at the end. On an I/O failure it saves the offset, and reLoading waits before asking
 * for another pass. The first part to see the shared total reach the file size runs deal_loaded,
 * which clears the progress files, records the resource, renames and installs software, and
 * notifies the listener and the manager.
 */
package com.ixvetec.wawalooo.android.phone.download.listener;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.SystemClock;

import com.ixvetec.wawalooo.android.phone.bean.Resources;
import com.ixvetec.wawalooo.android.phone.download.DownLoad;
import com.ixvetec.wawalooo.android.phone.download.DownLoadHelper;
import com.ixvetec.wawalooo.android.phone.download.DownLoadTasKManager;
import com.ixvetec.wawalooo.android.phone.util.ResourcesManager;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.MalformedURLException;
import java.util.Date;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 多线程下载
 */
public class DownLoadTasK extends Thread implements DownLoadState{

	/**
	 * 0-2 ,保存3个临时进度记录的缓存文件
	 */
	private int threadid;

	/**
	 * Current write offset, advanced by each read, so it is also the resume point written to the
	 * progress file.
	 */
	private int startposition;
	
	private Context context;
	/**
	 *  50kb 更新一次  保存到缓存文件
	 */
	private static int appoint = 1024*50;
	/**
	 * Bytes read since the last checkpoint; reset to 0 once it passes appoint.
	 */
	private int tempTotal;

	/**
	 * Inclusive end of this part's Range; the read loop stops once startposition reaches it.
	 */
	private int endpositon;
	
	private String fileUrl;
	/**
	 * tasks任务包装bean
	 */
	private  DownLoad downLoad;
	
	/**
	 * This thread's own helper, used by deal_loaded and clear; down() uses the helper held by
	 * downLoad instead.
	 */
	private DownLoadHelper fileManager;
	
	/**
	 * Monitor that the read loop waits on while paused and that reLoading waits on between
	 * retries; getObj exposes it so other code can notify it and wake the thread early.
	 */
	private Object obj = new Object();
	
	/**
	 * Failures that reached the retry path: the first two wait one minute, the third and later
	 * wait 100 minutes.
	 */
	private int innErrNum;
	
	private boolean isInnerChangeState=false;
	
	/**
	 * Set only by reLoading; run makes another pass while it is true.
	 */
	private boolean reload;
	

	public DownLoadTasK(int threadid,
			int startposition, int endpositon ,DownLoad downLoad
			, Context context) {
		super();
		this.threadid = threadid;
		this.startposition = startposition;
		this.endpositon = endpositon ;
		this.downLoad = downLoad;
		this.context = context;
		this.fileManager = new DownLoadHelper(downLoad.getDownHelper().getAddress());
		this.fileUrl = downLoad.getFileStroe().getAppRecommend().getPath();
	}

	/**
	 * 线程的休眠
	 * @return
	 */
	public Object getObj() {
		return obj;
	}

	/**
	 * Each pass clears reload first, so a pass that finishes, quits or is interrupted ends the
	 * thread.
	 */
	public void run() {
		do {
			reload = false;
			down();
		} while (reload);
	}

	/**
	 * 按Range分段下载，定期把当前位置写入进度文件；
	 * 出错时保存进度并重新下载
	 */
	private RandomAccessFile postionfile = null;
	private void down(){
		RandomAccessFile file = null;
		//构造请求对象
		HttpGet httpGet = null;
		//打开连接
		HttpClient con = null;
		InputStream inputStream = null;
		boolean retry = false;
		try {
				DownLoadHelper fileManager = downLoad.getDownHelper();
				postionfile = fileManager.saveProgressFile(
						downLoad.getFileStroe().getAppRecommend().getDecoderPath(),
						threadid,downLoad.getIdentification());
				// For a resumed task this moves the start to the saved offset and credits those
				// bytes to the shared total.
				startposition = checkProgress(postionfile,startposition);
			
				con = new DefaultHttpClient();
				httpGet = new HttpGet(fileUrl);
				// For example, start 1000 and end 1999 asks the server for 1000 bytes.
				httpGet.addHeader("Range", "bytes="+startposition+"-"+endpositon);  
				HttpResponse response = con.execute(httpGet);
				int responseCode = response.getStatusLine().getStatusCode();
				// Any other status takes the IOException path, so the offset is saved and a retry
				// follows.
				if (responseCode != 206 && responseCode != 200) {
					throw new IOException();
				}
				//通过连接获得文件输入流
				inputStream = response.getEntity().getContent();
				// A 200 answer ignored the Range and starts at byte 0, so this part's start is skipped.
				if (responseCode == 200) {
					inputStream.skip(startposition);
				}
				//获得存放数据的缓冲文件
				file = fileManager.getRandomAccessFile(downLoad.getFileStroe().getAppRecommend());
				//分段下载 指定起始位置
				file.seek(startposition);
				//设置每次读取的最大字节byte
				byte[] buffer = new byte[1024];
				int length = -1;
				// Holding obj during each step lets the pause wait release it so a notify can
				// resume the loop.
				while( (startposition < endpositon) && !isInterrupted()){
					synchronized(obj){
						if(downLoad.getQuit()){
							break;
						}
						if(downLoad.getPause()){
							// Nothing is read while paused; once woken, the loop checks quit and
							// pause again.
							obj.wait();
						}else{
							if((length = inputStream.read(buffer)) != -1){
								//写入到一个文件
								file.write(buffer, 0, length);
								startposition += length;
								tempTotal += length;
								// currentTotal is shared by every part of the download, so each
								// update locks downLoad.
								synchronized (downLoad) {
									downLoad.getFileStroe().setCurrentTotal(downLoad.getFileStroe().getCurrentTotal()+length);
								}
							}else{
								// A stream that ends before the range is done counts as a failure
								// and is retried from the saved offset.
								throw new IOException();
							}
						}
					}

					// With full 1024-byte reads, the 51st read brings tempTotal to 52,224, past
					// 51,200, and triggers a checkpoint.
					if(tempTotal > appoint){
						tempTotal = 0;
						postionfile.seek(0);
						postionfile.writeInt(startposition);
					}
					// Pauses 50 ms after each step, which slows how fast each thread reads.
					SystemClock.sleep(50);
				}
				// Final write, so a quit or finished part resumes from its exact offset.
				postionfile.seek(0);
				postionfile.writeInt(startposition);
				//当下载完成则存储数据
				if( downLoad.getFileStroe().getCurrentTotal() >=
				downLoad.getFileStroe().getTotal()){
					deal_loaded(fileUrl);
				}
		} catch (InterruptedException e) {
			e.printStackTrace();
			saveProgress(postionfile, startposition);
			closeFile(postionfile);
			this.interrupt();
		} catch (MalformedURLException e) {
			e.printStackTrace();
			//重新下载
			saveProgress(postionfile, startposition);
			retry = true;
		} catch (IOException e) {
			//重新下载
			e.printStackTrace();
			saveProgress(postionfile, startposition);
			retry = true;
		}finally{
			closeInputStream(inputStream);
			closeFile(file);
			closeFile(postionfile);
			abortGet(httpGet);
			closeClient(con);
		}
		// Runs after the finally block has closed the stream, files and client, so each retry pass
		// opens them again.
		if(retry){
			reLoading(fileUrl,postionfile);
		}
	}
	
	
	
	public boolean isInnerChangeState() {
		return isInnerChangeState;
	}

	public void setInnerChangeState(boolean isInnerChangeState) {
		this.isInnerChangeState = isInnerChangeState;
	}

	/**
	 * 下载出错后等待一段时间再重新下载，出错3次以上等待更久
	 * @param fileUrl
	 * @param postionfile
	 */
	private void reLoading(String fileUrl,RandomAccessFile postionfile) {
		// Sets reload to true after the wait unless a quit was requested. If other parts have
		// already brought the total to the file size, it finishes the download instead of waiting.
		if( downLoad.getFileStroe().getCurrentTotal() >=
				downLoad.getFileStroe().getTotal()){
			deal_loaded(fileUrl);
		}else{
			innErrNum++;
			try {
				// On quit, reload stays false and the thread ends.
				if(downLoad.getQuit()){
					return;
				}
				if(innErrNum<3){
					if(!checkNetworkState()){
						err_call_back(NETWORK_WEAK);
					}
					synchronized(obj){
						obj.wait(1000*60*1);
					}
				}else{
					if(!checkNetworkState()){
						err_call_back(NETWORK_WEAK);
					}
					synchronized(obj){
						obj.wait(1000*60*100);
					}
				}
				//重新下载
				reload = !downLoad.getQuit();
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				this.interrupt();
			}
		}
	}

	/**
	 * When the task is not new, reads the saved offset and adds the difference to the shared
	 * total. For example, start 0 and saved 30000 add 30000 and return 30000. If the read fails,
	 * the given start is kept.
	 */
	private int checkProgress(RandomAccessFile postionfile
			,  int startposition) {
		if(postionfile!=null){
			try {
				if(!downLoad.isNewTask()){
					int newstartposition = postionfile.readInt();
					synchronized (downLoad) {
						downLoad.getFileStroe().setCurrentTotal(downLoad.getFileStroe().getCurrentTotal()+(newstartposition-startposition));
					}
					if(newstartposition>startposition){
						startposition = newstartposition;
					}
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return startposition;
	}

	/**
	 * 保持进度
	 * @param postionfile
	 * @param startposition
	 */
	private void saveProgress(RandomAccessFile postionfile,
			int startposition) {
		try {
			// When the download is marked deleted, no offset is written.
			if(!downLoad.isDelete()){
				postionfile.seek(0);
				postionfile.writeInt(startposition);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 当文件下载完成
	 */
	private void deal_loaded(String fileUrl){
		// The parts finish on their own threads: only the first to get here completes the download.
		synchronized (downLoad) {
			if (downLoad.getFileStroe().isDealResult()) {
				return;
			}
			downLoad.getFileStroe().setDealResult(true);
		}
		downLoad.setFlag_2(false);
		String type = downLoad.getFileStroe().getAppRecommend().getType();
		try { 
			// The last argument selects the path: true gives the path that is saved and installed,
			// false gives the path the data was written to, which software renames.
			String softwarePath = fileManager.
					getRandomAccessFilePath(downLoad.getFileStroe().
							getAppRecommend(),0,false,true);
			if ("video".equals(type)||"music".equals(type)) {
				// An empty path for media returns early, but the finally block still notifies and
				// removes the task.
				if(softwarePath==null||"".equals(softwarePath)){
					return;
				}
				clear();
				//保存资源信息
				saveMessage(downLoad.getFileStroe().getAppRecommend().getPackage_name(),softwarePath);
			} else if ("software".equals(type)) {
				clear();
				// 数据写在 .media 文件里，安装和启动要用 .apk
				new File(fileManager.getRandomAccessFilePath(downLoad.getFileStroe().getAppRecommend(), 0, false, false))
						.renameTo(new File(softwarePath));
				//保存应用信息
				saveMessage(downLoad.getFileStroe()
						.getAppRecommend().getPackage_name(),softwarePath);
				// install acts only on a path ending in .apk.
				install(softwarePath);
			}else{
				//保存资源信息
				saveMessage(null,softwarePath);
				clear();
			}
			
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			//更新相关控件状态
			downLoad.getFileStroe().getAppRecommend().setFlag(2);
			call_back_completed();
			DownLoadTasKManager mg = DownLoadTasKManager.getInstance();
			mg.removeTask(downLoad,type);
			context = null;
		}
	}
	
	/**
	 * 清除相关文件
	 * @throws IOException
	 */
	public void clear() throws IOException {
		downLoad.isFlag_2();
		// 删除标志位
		deleteFile(downLoad.getFileStroe().getRecodeFile());
		// 删除进度文件
		File con = null;
		// Deletes the progress files for thread ids 0 to 2.
		for (int i = 0; i < 3; i++) {
			con = fileManager.saveProgressFile(
					downLoad.getFileStroe().getAppRecommend().getDecoderPath(), i,
					downLoad.getIdentification(),false);
			if(con!=null && con.exists()){
				con.delete();
			}
		}
	}
	
	/**
	 * 保存应用信息
	 */
	private void saveMessage(String key ,String path) {
		try {
			File file = new File(downLoad.getFileStroe()
					.getIconPath());
			// The resource is recorded only if the icon file exists.
			if (file.exists()) {
				ResourcesManager resourcesManager = ResourcesManager
						.getInstance(context, "test123",
								downLoad.getUid());
				Resources resources = new Resources();
				resources.setResId(downLoad.getFileStroe()
						.getAppRecommend().getProduct_id());
				resources.setIconPath(downLoad.getFileStroe()
						.getIconPath());
				resources.setName(downLoad.getFileStroe()
						.getAppRecommend().getName());
				resources
						.setType(downLoad.getFileStroe()
								.getAppRecommend().getType());
				
				// 应用的路径为 包名#文件路径
				if ("software".equals(downLoad.getFileStroe()
						.getAppRecommend().getType())) {
					// For example, key com.x and path /sdcard/a.apk give com.x#/sdcard/a.apk.
					resources.setPath(key + "#" +
							path);
				}else{
					resources.setPath(path);
				}
				resources.setCreatedDate(new Date());
				resources.setDeleted(false);
				resourcesManager.addResource(resources);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * 安装
	 * @param filePath
	 */
	private void install(String filePath) {
		File file = new File(filePath);
		// The extension check ignores case, so .APK is accepted.
		if (file.getAbsolutePath().toLowerCase().endsWith(".apk")) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			// 非Activity上下文启动需要新任务标志
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			if(context!=null){
				context.startActivity(intent);
			}
		}
	}
	
	@Deprecated
	private String decryptuon(String softwarePath,String type){
		return null;
	}
	
	/**
	 * 下载完成  调用
	 */
	private void call_back_completed(){
		DownLoadTasktListener itemListener = DownLoadTasKManager.getCallBackListener();
		if(itemListener != null){
			itemListener.completeDownload(0,downLoad);
		}
	}
	
	/**
	 * 
	 * @param msg
	 */
	private void err_call_back(String msg){
		// Reports a weak network while the thread waits to retry; nothing is sent if no listener
		// is registered.
		DownLoadTasktListener itemListener = DownLoadTasKManager.getCallBackListener();
		if(itemListener != null){
			itemListener.downloaderr(msg,downLoad);
		}
	}
	
	
	
	/**
	 * 删除文件
	 * @param filec
	 */
	private void deleteFile(File filec){
		if(filec!=null && filec.exists()){
			filec.delete();
		}
	}

	
	private void closeFile(RandomAccessFile file){
		try {
			if(file!=null)
				file.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	
	private void closeClient(HttpClient client){
		if(client != null){
			// Each pass creates its own client, so shutting down its connection manager releases
			// that pass's connections.
			client.getConnectionManager().shutdown();
		}
	}
	
	
	private void abortGet(HttpGet get){
		if(get != null){
			// Abort drops the connection instead of reading the rest of the response body.
			get.abort();
		}
	}
	

	private void closeInputStream(InputStream is){
		try {
			if(is!=null)
				is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 检测网络是否连接可用
	 * 
	 * @return boolean true
	 */
	private boolean checkNetworkState() {
		// Returns true if any WIFI or MOBILE network is both connected and available, and false if
		// no ConnectivityManager is found.
		boolean flag = false;
		// 得到网络连接信息
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager == null) {
			return flag;
		}
		// 去进行判断网络是否连接
		NetworkInfo[] netInfo = manager.getAllNetworkInfo();
		for (NetworkInfo info : netInfo) {
			if ((info.getTypeName().equalsIgnoreCase("WIFI") || info
					.getTypeName().equalsIgnoreCase("MOBILE"))
					&& info.isConnected() && info.isAvailable()) {
				flag = true;
			}
		}
		return flag;
	}
	
}
