/*
 * Updates download views and the course database in response to messages, dispatched at once by
 * the message's what code through sendMessage. Messages carry a LoadCourseBean in obj, and loading
 * messages also carry a progress percent. A success message for courseware or books marks the bean
 * as awaiting unzip (state 2), saves it and calls sendMessage again with an unzip message, whose
 * listener marks it complete (state 3); other types go straight to state 3. Each view is touched
 * only when not null, so either constructor's subset of views works.
 */
package com.talnonia.anyframe.load;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talnonia.anyframe.ActivityStaticValue;
import com.talnonia.anyframe.BaseActivity;
import com.talnonia.anyframe.control.progress.RoundProgressBar;
import com.talnonia.anyframe.db.LoadCourseDB;
import com.talnonia.anyframe.dbbean.LoadCourseBean;
import com.talnonia.anyframe.ui.main.MainActivity;
import com.talnonia.anyframe.util.AntUnCompressZip;

import java.io.File;

public class MyHandler {
	/**
	 * Loading is 1, pause 2, unzip 3 and success 5; the pause and unzip codes are derived from
	 * loading, so changing it shifts both.
	 */
	public  static final int HandlerWhat_Loading = 1; //下载中handler标志
	public  static final int HandlerWhat_LoadSucc = 5;//下载成功handler标志
	public  static final int HandlerWhat_PauseLoad = HandlerWhat_Loading + 1 ; // 下载暂停handler标志号
	public  static final int HandlerWhat_Upzip = HandlerWhat_Loading + 2 ; // 解压handler标志号
	

	
	private RoundProgressBar roundProgressBar;
	private Button btnLoad;
	private Button detailBtnPricedou;
	private Context context;
	private ImageView imgv_pause;
	
	/**
	 * The TextView argument is not stored; only the progress ring, context and pause icon are
	 * kept.
	 */
	public MyHandler(TextView btn,RoundProgressBar roundProgressBar, Context context, ImageView imgv_pause) {
		this.roundProgressBar = roundProgressBar;
		this.context = context;
		this.imgv_pause = imgv_pause;
	}

	/**
	 * Stores only the two buttons; context stays null until setLoadProgress supplies one, and the
	 * success, pause and unzip cases pass it to LoadCourseDB.
	 */
	public MyHandler(Button lastButton, Button curTextView, Context context) {
		this.btnLoad = lastButton;
		this.detailBtnPricedou = curTextView;
	}
	
	public void setBtnLoad(Button btnLoad) {
		this.btnLoad = btnLoad;
	}
	
	
	public void setDetailBtnLoad(Button detailBtnLoad) {
		this.detailBtnPricedou = detailBtnLoad;
	}

	/**
	 * Fills only fields that are still null, so a view set earlier is never replaced; btn is
	 * unused here as well.
	 */
	public void setLoadProgress(TextView btn,RoundProgressBar roundProgressBar, Context context, ImageView imgv_pause){
		if(this.roundProgressBar == null){
			this.roundProgressBar = roundProgressBar;
		}
		if(this.context == null){
		   this.context = context;
		}
		if(this.imgv_pause == null){
			this.imgv_pause = imgv_pause;
		}
	}
	public void sendMessage(Message msg){
		switch(msg.what){
			case MyHandler.HandlerWhat_Loading:
				// The cast expects obj to be a LoadCourseBean, as Downloader's onProgressUpdate
				// sends.
				LoadCourseBean bean00 =  (LoadCourseBean) msg.obj;
				// 1: 下载中
				if(bean00.getLoadState() == 1)
				{
					if(imgv_pause != null)
					{
						imgv_pause.setVisibility(View.GONE);
					}
					if(btnLoad != null)
					{
						btnLoad.setText("下载中");
					}
					if(detailBtnPricedou != null)
					{
						detailBtnPricedou.setText("下载中");
					}


					// The ring is made visible on the first tick and set to the bundle's percent;
					// a message without the key only updates the labels.
					Bundle b=msg.getData();
					if(b.containsKey("progress")){  
							int progress = b.getInt("progress");
							if(btnLoad != null)
							{
								btnLoad.setText("下载中");
							}
							if(roundProgressBar != null)
							{
								if(!roundProgressBar.isShown())
								{
									roundProgressBar.setVisibility(View.VISIBLE);
								}
								roundProgressBar.setProgress(progress);
							}
					}
					
				}
				else{
					// Any other state shows the pause icon and hides the ring, so a loading
					// message arriving after a pause keeps the paused look.
					if(imgv_pause != null)
					{
						imgv_pause.setVisibility(View.VISIBLE);
					}
					if(btnLoad != null)
					{
						btnLoad.setText("暂停");
					}

					if(detailBtnPricedou != null)
					{
						detailBtnPricedou.setText("暂停");
					}


					if(roundProgressBar != null)
							roundProgressBar.setVisibility(View.GONE);
				}
				break;
			case MyHandler.HandlerWhat_LoadSucc:
				if(imgv_pause != null)
				{
					imgv_pause.setVisibility(View.GONE);
				}
				if(roundProgressBar != null)
				{
					   roundProgressBar.setVisibility(View.VISIBLE);
					   roundProgressBar.setProgress(100);
				}
				LoadCourseBean bean0 =  (LoadCourseBean) msg.obj;
				// Progress is set to 100 before branching, since both branches record the file as
				// fully loaded.
				bean0.setLoadProgress(100);
				String pro_type = bean0.getPro_type();
				// Only the courseware and books types go through unzipping.
				if(pro_type.equals(COURSEWARE) || pro_type.equals(BOOKS)){
					// 2: 待解压
					bean0.setLoadState(2);
					LoadCourseDB db = LoadCourseDB.getInstance(context);
					db.upLoadSucc(bean0.getProduct_id(), 2,100,bean0.getLoadedBytes(),bean0.getFileSize());
					db.close();

					Message messupzip = new Message();
					messupzip.what = MyHandler.HandlerWhat_Upzip;
					messupzip.obj = bean0;
					// Calling sendMessage directly runs the unzip case at once on the same thread,
					// before this case's break.
					sendMessage(messupzip);

				}else{
					//其他类型无需解压，3: 下载完成
					bean0.setLoadState(3);
					LoadCourseDB db = LoadCourseDB.getInstance(context);
					db.upLoadSucc(bean0.getProduct_id(), 3,100,bean0.getLoadedBytes(),bean0.getFileSize());
					db.close();
					if(roundProgressBar != null)
						roundProgressBar.setVisibility(View.GONE);
					if(btnLoad != null)
						btnLoad.setText("打开");
					if(detailBtnPricedou != null)
						detailBtnPricedou.setText("打开");

					MainActivity.showRedPot();//有新的课件下载完成,显示最新下载的红点提示
				}

				break;
			case MyHandler.HandlerWhat_PauseLoad:
					if(imgv_pause != null)
					{
						imgv_pause.setVisibility(View.VISIBLE);
					}
					if(roundProgressBar != null)
						roundProgressBar.setVisibility(View.GONE);
					if(btnLoad != null)
					{
						btnLoad.setText("暂停");
					}
					if(detailBtnPricedou != null)
					{
						detailBtnPricedou.setText("暂停");
					}

				 	LoadCourseBean bean1 =  (LoadCourseBean) msg.obj;
				 	// The copy loop in Downloader stops once it sees state 0 on the same bean.
				 	bean1.setLoadState(0);
				 	
				 	//更新课件数据库的状态
			    	if(bean1.getFileSize() > 0){
			    		// The saved percent is loaded over total, e.g. 250000 of 1000000 bytes
			    		// gives 25; the size check keeps zero out of the division.
			    		LoadCourseDB db1 = LoadCourseDB.getInstance(context);
			    		db1.upLoadSucc(bean1.getProduct_id(), 0,
			    				(int)(100*bean1.getLoadedBytes()/bean1.getFileSize()),bean1.getLoadedBytes(),bean1.getFileSize());
			    		db1.close();
			    	}
			   break;
			case MyHandler.HandlerWhat_Upzip:
				if(imgv_pause != null)
				{
					imgv_pause.setVisibility(View.GONE);
				}
				if(roundProgressBar != null)
				 {
						 roundProgressBar.setVisibility(View.VISIBLE);//开始显示解压进度
						 roundProgressBar.setProgress(100);
				 }

				final LoadCourseBean bean = (LoadCourseBean) msg.obj;
				bean.setLoadProgress(100);
				String fileName = bean.getFileName();
				// The unzip target is this path up to its last dot plus a temp folder, e.g.
				// /x/abc.zip becomes /x/abc/temp; the path must contain a dot or substring throws.
				final String zipfile = ActivityStaticValue.ALBUM_PATH_COURSE + fileName;
				String disFilename = zipfile.substring(0, zipfile.lastIndexOf("."));
				disFilename = disFilename + File.separator+"temp";

					//解压课件文件
				AntUnCompressZip.readByZipInputStream(zipfile, disFilename,new AntUnCompressZip.UpZipListener() {

					// Once extraction succeeds the course is marked complete (state 3) in bean and
					// database and the labels switch to 打开.
					@Override
					public void upzipSucc() {
						bean.setLoadState(3);
						LoadCourseDB db = LoadCourseDB.getInstance(context);
						db.upLoadData(bean.getProduct_id(),3,100);
						db.close();
						if(roundProgressBar != null)
						{
							roundProgressBar.setVisibility(View.GONE);
						}
						//更新图标状态
						if(btnLoad != null)
						{
							btnLoad.setText("打开");
						}

						if(detailBtnPricedou != null)
						{
							detailBtnPricedou.setText("打开");
						}
						if(imgv_pause != null)
						{
							imgv_pause.setVisibility(View.GONE);
						}
						MainActivity.showRedPot();//有新的课件下载完成,显示最新下载的红点提示
					}

					// On failure only the icon is hidden and a toast shown; the bean stays in
					// state 2 and the ring stays visible.
					@Override
					public void upzipFailtrue() {
						if(imgv_pause != null)
						{
							imgv_pause.setVisibility(View.GONE);
						}
						BaseActivity.ToastInfoShort("课程无法解压！");
					}

					// Nothing changes when extraction begins; the ring was already set to 100
					// above.
					@Override
					public void startUpzip() {
					}
				});
				break;
			default:
				break;
		}
	}
	/**
	 * Product type values compared with the bean's pro_type; within this class only BOOKS and
	 * COURSEWARE are tested.
	 */
	public static final String VIDEO = "video";
	public static final String MUSIC = "music";
	public static final String BOOKS = "books";
	public static final String COURSEWARE = "courseware";
	public static final String SOFTWARE = "software";
}
