/*
 * Downloads one file over HTTP into a local directory with resume support, reporting through a
 * DownloadListener and a shared LoadCourseBean. The caller builds it with the bean, then calls
 * initLoad and setDownloadListener before start. The task requests bytes from the saved offset,
 * writes them into the file at that offset and copies the running total into the bean. The bean's
 * load state is also read by the copy loop: it runs only while the state is 1, so pause stops the
 * task by setting 0.
 */
package com.talnonia.anyframe.load;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.dbbean.LoadCourseBean;

import java.io.File;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;

public class Downloader extends Service{
	private LoadCourseBean loadCourse = null;//课件类
	private DownloadListener downloadListener; 
	private String urlStr;  
	private String filePath;
	private String fileName;
	/**
	 * Byte offset to resume from; kept as a double and truncated to int for the Range header and
	 * to long for the seek.
	 */
	private double  startPos = 0 ;  
	
	
	public Downloader() {
		super();
	}

	public Downloader(LoadCourseBean loadCourseBean) {
		super();
		this.loadCourse = loadCourseBean;
	}

	// 不支持绑定
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}



	//外部来设置监听
	//设置下载的监听  
    public void setDownloadListener(DownloadListener downloadListener) {  
        this.downloadListener = downloadListener ;  
    }  
    
	/**
	 * Takes the course directory from ActivityStaticValue as the target path; the bean is set only
	 * by the one-argument constructor.
	 */
	public Downloader(String urlStr, String fileName, int startPos) {
		this.initLoad(urlStr, ActivityStaticValue.ALBUM_PATH_COURSE, fileName, startPos);
		
	}

	/**
	 * filePath is joined to fileName with no separator added, so it must end with one, e.g.
	 * "/sdcard/course/" + "a.zip".
	 */
	public void initLoad(String urlStr, String filePath, String fileName, double downpos) {
		this.urlStr = urlStr ; 
	    this.filePath = filePath ; 
	    this.startPos = downpos ;  
	    this.fileName = fileName ;
	}
	
	public void start(){
		AccessLoadTask accessLoadTask = new AccessLoadTask();
		// The offset travels as a string and is parsed back with Double.parseDouble in
		// doInBackground.
		accessLoadTask.execute( new String[]{this.urlStr, String.valueOf(this.startPos)}); 
    }

	//暂停下载
	public void pause(){ 
		// Only changes the shared state; the running task sees it at its next loop check and
		// exits, and onPostExecute then reports onPause because the saved bytes fall short of the
		// size.
		loadCourse.setLoadState(0);//设置状态为暂停状态
		
	}
	
	//继续下载
	public void resume(){ 
		// Restarts from the byte count the task last stored in the bean; the copy loop runs only
		// if the bean's state is 1, which this method does not set.
		startPos = loadCourse.getLoadedBytes();
		this.start();
	}
	
	/**
	 * 下载任务   
	 */
	class AccessLoadTask extends AsyncTask<String,Integer,String>
	{  
        public AccessLoadTask()
		{
			
		}

		// 任务之前  
        @Override  
        protected void onPreExecute() { 
            downloadListener.onStart() ; //通知开始 
            super.onPreExecute();  
        }  
  
        // 下载过程 
        @Override  
        protected String doInBackground(String... paths) { 

            URL url = null;  
            String urlStr = paths[0]; //网络下载URL 
            double startPos = Double.parseDouble(paths[1]); //文件开始位置
            //然后打开本地文件，进行断点续传  
            String saveFileName =  filePath + fileName ; 
            HttpURLConnection httpConnection;  
            
            try {  
            	 
                url = new URL(urlStr);  
                httpConnection = (HttpURLConnection) url.openConnection();  
                // Asks for bytes from the offset onward, so getContentLength reports only the
                // remaining bytes.
                httpConnection.setRequestProperty("Range", "bytes=" + (int)startPos + "-" + Integer.MAX_VALUE);  
                httpConnection.setRequestProperty("GET", "HTTP/1.1");  
                // 得到文件大小  
                double fileSize = httpConnection.getContentLength() + startPos;  
                // The total is remaining length plus offset, e.g. offset 300000 with 700000
                // remaining gives 1000000; isEnough is true when that total exceeds free external
                // storage, and the task then returns before reading any body.
                boolean isEnough = (fileSize > getAvailaleSize() ? true : false);
                if(isEnough){
                	downloadListener.errorInfo("您的存储空间不足，请在下载管理里面删除一些已经下载的或者删除卡内其他文件！");
 					return null;
                }

                InputStream is = httpConnection.getInputStream();  
                
                File file = new File(saveFileName);  
                // RandomAccessFile in rw mode would also create the file, so a failed
                // createNewFile is ignored here.
                if (!file.exists()) {  
                	try {
        				file.createNewFile();
        			} catch (Exception e) {
        				// 忽略创建失败
        			}
                }  
                
                RandomAccessFile oSavedFile = new RandomAccessFile(saveFileName, "rw");  
                // Seeking to the offset keeps the bytes already saved before it and overwrites
                // from there on.
                oSavedFile.seek((long) startPos);  
                byte[] b = new byte[1024*50];  
                int nRead;  
                double downloadedSize = startPos ; 
                int mIndexProgress = 0 ; //保存下载的进度显示数   
                //如果还没有下载完且仍处于下载中状态(1)，就继续下载
                while (downloadedSize < fileSize && loadCourse.getLoadState()==1
                		&& (nRead = is.read(b)) > 0 ) {  
                	// Each pass writes one chunk of up to 50 KB; size and state are checked before
                	// read is called, so a pause ends the loop without reading another chunk, and
                	// read returning -1 at end of stream ends it too.
                	oSavedFile.write(b, 0, nRead);  
                	downloadedSize  += (double)nRead; 
                	// Percent of the whole file, e.g. 512000 of 1024000 bytes gives 50.
                	mIndexProgress = (int) (downloadedSize * 100  / fileSize); 
                	 // Storing the count on every pass lets resume restart from the last written
                	 // byte even if the task ends early.
                	 loadCourse.setLoadedBytes(downloadedSize);
                	 this.publishProgress(mIndexProgress);
                	
                }  
                //关闭流文件  
                oSavedFile.close();  
                httpConnection.disconnect();  
                // Only a positive size is written, so otherwise the bean keeps its earlier size
                // and count.
                if(fileSize > 0){
                	loadCourse.setFileSize(fileSize);  
                	loadCourse.setLoadedBytes(downloadedSize);
                }
            } catch (Exception e1) {  
                e1.printStackTrace();  
            }
            return null; 
        }  
  
        // 需要处理的任务 
        @Override  
        protected void onProgressUpdate(Integer... values) 
        {  
        	// Progress is forwarded only while still downloading, so a tick arriving after a pause
        	// does not switch the view back.
        	if(loadCourse.getMhandler() != null && loadCourse.getLoadState()==1)
    		{
        		Message msg = new Message();
    			// The receiver reads the bean from obj and the percent from the progress key.
    			msg.what = MyHandler.HandlerWhat_Loading;
    		    Bundle bb=new Bundle();
    		    msg.obj = loadCourse;
    			bb.putInt("progress", values[0]);
    			msg.setData(bb);
				loadCourse.getMhandler().sendMessage(msg);
    		}
            super.onProgressUpdate(values);  
        } 

        // 任务完成 
        @Override  
        protected void onPostExecute(String result) 
        {
        	// Success is judged from the bean, not from the result, which is null on every path;
        	// any shortfall is reported as onPause.
        	double fileSize = loadCourse.getFileSize();
        	double downloadedSize = loadCourse.getLoadedBytes();
        	if(fileSize > 0 && downloadedSize >= fileSize){
        		downloadListener.onSuccess() ; //通知成功  
        	}else{
        		//如果没有下载完的，那么就说有点的问题，无法进行下载了。
        		downloadListener.onPause();
        	}
            super.onPostExecute(result);  
        }  
        
        // 任务取消  
        @Override  
        protected void onCancelled() { 
            downloadListener.onCancel() ; 
        } 

	}
	
    /**
     * 当前可用存储空间大小
     * */
	public static long getAvailaleSize(){
		// Free bytes on external storage as available blocks times block size, e.g. 1000 blocks of
		// 4096 bytes give 4096000.
		File path = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}
}
